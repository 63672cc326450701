/*
 * Walker is a sprite that faces one of eight directions and draws a frame from a grid sheet: row 0
 * holds the straight-facing frames and row 1 the diagonal ones, and DirectGraphics rotates the
 * sheet for the other directions. power and health are kept within their bounds by their setters.
 * target and waypoints feed faceToward and isNearTarget. update and hasFlag do nothing here for
 * subclasses to override.
 */
package dornelix;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A grid-animated sprite facing one of eight directions. power sets movement per tick. health is
 * a separate value, capped at maxHealth, that takeDamage lowers.
 */
class Walker
  extends SceneNode
{
  public boolean pushed = false;
  /**
   * When true, paint selects one frame cell from the sheet; when false, it draws the whole image.
   */
  protected boolean clipToScreen;
  
  /**
   * Indexed by direction / 2; these are counter-clockwise DirectGraphics rotations, so direction 2
   * (right) turns the up-facing sheet 270 degrees.
   */
  private static final int[] ANGLES = { 0, 270, 180, 90 };
  protected int direction;
  protected int frame;
  protected int maxPower;
  protected int maxHealth;
  protected int minPower;
  protected int power;
  protected Point target;
  public int health;
  protected int stepId;
  protected int radius;
  protected int waypointIndex = 0;
  protected Vector waypoints = null;
  
  Walker()
  {
    target = new Point();
    minPower = 0;
    maxPower = 0;
    direction = 0;
    // Health starts at its maximum of 2.
    maxHealth = 2;
    health = maxHealth;
    radius = 1;
    power = minPower;
  }
  
  public final int getDirection()
  {
    return direction;
  }
  
  public final int distanceSquaredTo(Point point)
  {
    // Measured from the sprite's centre, and squared, so no square root is needed.
    int dx = point.x - (offset.x + size.x / 2);
    int dy = point.y - (offset.y + size.y / 2);
    
    return dx * dx + dy * dy;
  }
  
  public final int getStepId()
  {
    return stepId;
  }
  
  public final int getMaxHealth()
  {
    return maxHealth;
  }
  
  public final int getMaxPower()
  {
    return maxPower;
  }
  
  public final int getRadius()
  {
    return radius;
  }
  
  public final int getPower()
  {
    return power;
  }
  
  public final Vector getWaypoints()
  {
    return waypoints;
  }
  
  public final void getTargetInto(Point point)
  {
    point.x = target.x;
    point.y = target.y;
  }
  
  public boolean hasFlag(int mask)
  {
    // Base walkers report no flags.
    return false;
  }
  
  public final void setWaypoints(Vector newWaypoints)
  {
    waypoints = newWaypoints;
  }
  
  public final void setTarget(int x, int y)
  {
    // target is the point used for facing and by isNearTarget, not where the sprite is drawn;
    // offset holds the drawn position.
    target.x = x;
    target.y = y;
  }
  
  // directions 0..7 run clockwise starting from up
  public final void faceToward(Point target)
  {
    int targetX = target.x;
    int targetY = target.y;
    int dx = targetX - (offset.x + size.x / 2);
    int dy = targetY - (offset.y + size.y / 2);
    // ratio is 100 times |dx| / |dy|: above 200 counts as horizontal, below 50 as vertical, and
    // anything between as diagonal. dx = 30, dy = -10 gives 300, so right (2); dx = 10, dy = -10
    // gives 100, so up-right (1); a target exactly at the centre hits dy == 0 with dx 0 and faces
    // left (6).
    int ratio = 0;
    if (dy != 0) {
      ratio = 100 * Math.abs(dx) / Math.abs(dy);
    }
    if ((ratio > 200) || (dy == 0))
    {
      if (dx > 0) {
        direction = 2;
      } else {
        direction = 6;
      }
      return;
    }
    if ((ratio < 50) || (dx == 0))
    {
      if (dy > 0) {
        direction = 4;
      } else {
        direction = 0;
      }
      return;
    }
    if (dx > 0)
    {
      if (dy > 0) {
        direction = 3;
      } else {
        direction = 1;
      }
    }
    else if (dy > 0) {
      direction = 5;
    } else {
      direction = 7;
    }
  }
  
  public void setPower(int newPower)
  {
    // The maximum is checked first, so a value above maxPower never reaches the minimum check.
    power = newPower;
    if (power > maxPower)
    {
      power = maxPower;
      return;
    }
    if (power < minPower) {
      power = minPower;
    }
  }
  
  public final void heal(int amount)
  {
    setHealth(health + amount);
  }
  
  public void takeDamage(int amount)
  {
    // Health is clamped, so damage larger than the remaining health stops at 0.
    setHealth(health - amount);
  }
  
  public final void rotate(int newDirection)
  {
    // Adding 8 lets -1 wrap to 7. Values below -8 would leave a negative direction.
    newDirection += 8;
    direction = (newDirection % 8);
  }
  
  public final void setHealthToMax()
  {
    setHealth(getMaxHealth());
  }
  
  public final void aimAtFirstWaypoint()
  {
    if (waypoints == null) {
      return;
    }
    // Only the target changes; waypointIndex keeps its value.
    setTarget(((Point)waypoints.firstElement()).x, ((Point)waypoints.firstElement()).y);
  }
  
  public final void faceCurrentTarget()
  {
    faceToward(target);
  }
  
  public final void setHealth(int newHealth)
  {
    // Health is clamped to 0..maxHealth.
    if (newHealth > maxHealth) {
      newHealth = maxHealth;
    } else if (newHealth < 0) {
      newHealth = 0;
    }
    health = newHealth;
  }
  
  public final void setStepId(int newStepId)
  {
    stepId = newStepId;
  }
  
  public final void setMaxHealth(int newMaxHealth)
  {
    maxHealth = newMaxHealth;
  }
  
  public final void setMaxPower(int newMaxPower)
  {
    maxPower = newMaxPower;
  }
  
  public final void setMinPower(int newMinPower)
  {
    minPower = newMinPower;
  }
  
  public final void setRadius(int newRadius)
  {
    radius = newRadius;
  }
  
  public final boolean isNearTarget()
  {
    int centerX = offset.x + size.x / 2;
    int centerY = offset.y + size.y / 2;
    int dx = centerX - target.x;
    int dy = centerY - target.y;
    
    // Near means strictly closer than 15 pixels (225 = 15 squared) from the centre.
    if (dx * dx + dy * dy < 225) {
      return true;
    }
    return false;
  }
  
  public void paint(Graphics graphics)
  {
    // odd directions use the diagonal row; the rest is done by rotating the sheet
    int row = direction % 2;
    int rotation = ANGLES[(direction / 2)];
    int width = getWidth();
    int height = getHeight();
    Point origin;
    if (clipToScreen)
    {
      // The cell's position in the unrotated sheet is turned into the region it occupies after
      // rotation. On an 80x40 sheet with 20x20 cells, frame 1 of row 0 is at (20,0), and under a
      // 90-degree rotation it becomes left 0, top 80 - 20 - 20 = 40.
      int cellX = frame * width;
      int cellY = row * height;
      int left = 0;
      int top = 0;
      int sheetWidth = image.getWidth();
      int sheetHeight = image.getHeight();
      // map the frame cell into the rotated sheet's coordinates
      switch (rotation)
      {
      case 0: 
        left = cellX;
        top = cellY;
        break;
      case 90: 
        left = cellY;
        top = sheetWidth - cellX - width;
        break;
      case 180: 
        left = sheetWidth - cellX - width;
        top = sheetHeight - cellY - height;
        break;
      case 270: 
        left = sheetHeight - cellY - height;
        top = cellX;
      }
      clip.set(left, top, left + width - 1, top + height - 1);
    }
    else
    {
      clip.set(0, 0, width - 1, height - 1);
    }
    if (visible)
    {
      origin = offset;
      if (parent != null)
      {
        origin = new Point(offset.x, offset.y);
        parent.toWorld(origin);
      }
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      // The clip is the cell's size at origin, and the image is offset so the cell's region lands
      // there; anchor 20 is top-left.
      graphics.setClip(origin.x, origin.y, clip.getWidth(), clip.getHeight());
      directGraphics.drawImage(image, origin.x - clip.left, origin.y - clip.top, 20, rotation);
      
      // Children are painted with the saved clip.
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      for (int i = 0; i < children.size(); i++) {
        ((SceneNode)children.elementAt(i)).paint(graphics);
      }
    }
  }
  
  /**
   * Does nothing here; subclasses override it to move each tick.
   */
  public void update() {}
}
