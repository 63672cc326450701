/*
 * Pedestrian is a Walker that carries ammo, a bitmask of flags, an optional Car, a stun deadline
 * and an invincibility switch, and it draws timed muzzle-flash and splat overlays plus a marker
 * above its head. loadPedestrianImages must run before any instance is built, because the
 * constructor reads pedGridImages[0]. loadEffectImages must run before paint or resetState,
 * because both use the effect images. Each tick, update walks the waypoint loop when flag 4 is set
 * and then moves offset by direction and power. paint counts the overlay timers down, so fire and
 * setSplatTimer only take effect through later paints.
 */
package dornelix;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Walker with ammo, a flag bitmask, an optional Car it rides, and timed muzzle-flash and splat
 * overlays. The images are static and shared by every instance.
 */
final class Pedestrian
  extends Walker
{
  private boolean invincible;
  protected static Image arrowImage;
  /**
   * Shared scratch point for every instance's paint; each step overwrites it before use.
   */
  static Point screenPoint = new Point();
  protected static Image deadBodyImage;
  protected static Image flashImage;
  protected static Image[] pedGridImages;
  protected static Image splatImage;
  protected static Image yellowImage;
  protected int ammo;
  protected int flags;
  protected int imageIndex;
  protected int kind;
  protected int maxAmmo;
  protected int muzzleTimer;
  protected int splatTimer;
  /**
   * Defaults to 3600, the square of 60.
   */
  protected int rangeSquared;
  /**
   * Absolute deadline in System.currentTimeMillis time; it starts at 0, so a new pedestrian is not
   * stunned until stunFor is called.
   */
  protected long stunUntil;
  protected Car car;
  
  Pedestrian(int variant)
  {
    // only one pedestrian sprite sheet is loaded
    int index = variant % 1;
    setLayer(1);
    
    flags = 0;
    car = null;
    rangeSquared = 3600;
    kind = 1;
    ammo = 99;
    maxAmmo = 99;
    imageIndex = index;
    muzzleTimer = 0;
    splatTimer = 0;
    
    minPower = 0;
    maxPower = 2;
    frame = 0;
    // The sheet is assigned directly rather than through setImage, because setImage would size the
    // node to the whole sheet; setSize then fixes one 20x20 cell.
    image = pedGridImages[imageIndex];
    setSize(20, 20);
    
    // The radius is a quarter of width plus height: (20 + 20) / 4 = 10.
    setRadius((size.x + size.y) / 4);
  }
  
  public final void addFlags(int mask)
  {
    flags |= mask;
  }
  
  public final void addAmmo(int amount)
  {
    setAmmo(ammo + amount);
  }
  
  public final boolean hasAmmo()
  {
    // A shot is refused while the flash plays, so after fire sets muzzleTimer to 3, three paints
    // pass before hasAmmo is true again.
    if ((ammo > 0) && (!isFlashing())) {
      return true;
    }
    return false;
  }
  
  public static final void releaseImages()
  {
    deadBodyImage = null;
    arrowImage = null;
    yellowImage = null;
    flashImage = null;
    splatImage = null;
  }
  
  public final int getKind()
  {
    return kind;
  }
  
  public final Car getCar()
  {
    return car;
  }
  
  public final int getMaxAmmo()
  {
    return maxAmmo;
  }
  
  public final int getRangeSquared()
  {
    return rangeSquared;
  }
  
  public final int getAmmo()
  {
    return ammo;
  }
  
  public final boolean hasFlag(int mask)
  {
    // Every bit of mask must be set, so hasFlag(5) needs both bits 1 and 4, and a mask of 0 is
    // always true.
    if ((flags & mask) == mask) {
      return true;
    }
    return false;
  }
  
  public final boolean isAlive()
  {
    // Reads bit 1 only, independent of health or isDead.
    return hasFlag(1);
  }
  
  public final boolean isDead()
  {
    // Death is recognized by image identity, so only resetState (which installs deadBodyImage)
    // makes this true.
    if (image == deadBodyImage) {
      return true;
    }
    return false;
  }
  
  public final boolean isInCar()
  {
    if (car != null) {
      return true;
    }
    return false;
  }
  
  public final boolean isFlashing()
  {
    if (muzzleTimer > 0) {
      return true;
    }
    return false;
  }
  
  public final boolean isStunned()
  {
    if (stunUntil > System.currentTimeMillis()) {
      return true;
    }
    return false;
  }
  
  public final void resetState()
  {
    // The minimum z-order re-inserts the body at the front of its parent's child list, so it
    // paints beneath other children.
    setZOrder(Integer.MIN_VALUE);
    resetAnimation();
    health = 0;
    muzzleTimer = 0;
    // setImage resizes the node to the body image and reads its width, so deadBodyImage must have
    // loaded.
    setImage(deadBodyImage);
  }
  
  public static final void loadEffectImages()
  {
    // Each image loads independently; a failed load leaves only that image null.
    try
    {
      deadBodyImage = Image.createImage("/res/deadbody.png");
    }
    catch (IOException ex)
    {
      deadBodyImage = null;
    }
    try
    {
      arrowImage = Image.createImage("/res/arrow.png");
    }
    catch (IOException ex)
    {
      arrowImage = null;
    }
    try
    {
      yellowImage = Image.createImage("/res/yellow.png");
    }
    catch (IOException ex)
    {
      yellowImage = null;
    }
    try
    {
      flashImage = Image.createImage("/res/flash.png");
    }
    catch (IOException ex)
    {
      flashImage = null;
    }
    try
    {
      splatImage = Image.createImage("/res/splat.png");
    }
    catch (IOException ex)
    {
      splatImage = null;
    }
  }
  
  public final void rotateIfPowered(int newDirection)
  {
    if (power > 0) {
      rotate(newDirection);
    }
  }
  
  public final void advanceFrame()
  {
    setFrame(frame + 1);
  }
  
  public final void paint(Graphics graphics)
  {
    // A dead body is drawn whole; any other image is drawn as one cell of the sprite sheet.
    clipToScreen = (image != deadBodyImage);
    super.paint(graphics);
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    if (splatTimer > 0)
    {
      splatTimer -= 1;
      // offset is parent-relative, so the parent's toWorld converts it to the same coordinates
      // super.paint draws at.
      screenPoint.x = offset.x;
      screenPoint.y = offset.y;
      parent.toWorld(screenPoint);
      int splatX = screenPoint.x;
      int splatY = screenPoint.y;
      graphics.setClip(splatX, splatY, 20, 20);
      graphics.clipRect(splatX, splatY, 20, 20);
      // The strip is shifted left so the 20x20 clip shows one cell; with 3 ticks the timer reads
      // 2, 1, 0 after decrementing, giving shifts of 20, 40 and 60. Anchor 20 is Graphics.TOP |
      // Graphics.LEFT.
      graphics.drawImage(splatImage, splatX - (3 - splatTimer) * 20, splatY, 20);
    }
    if (muzzleTimer > 0)
    {
      // Decrementing before drawing shows cells 1 to 3 of the flash strip for the three ticks that
      // fire sets.
      muzzleTimer -= 1;
      int flashX = offset.x;
      int flashY = offset.y;
      // place the muzzle flash at the front of the sprite for each direction
      switch (direction)
      {
      // Directions run clockwise from 0 (up), so each case puts the flash just beyond the matching
      // edge or corner of the 20x20 sprite.
      case 0: 
        flashX = offset.x + size.x / 2;
        flashY = offset.y - 5;
        break;
      case 1: 
        flashX = offset.x + size.x - 3;
        flashY = offset.y + 1;
        break;
      case 2: 
        flashX = offset.x + size.x;
        flashY = offset.y + size.y / 2;
        break;
      case 3: 
        flashX = offset.x + size.x / 2 + 2;
        flashY = offset.y + size.y - 1;
        break;
      case 4: 
        flashX = offset.x + size.x / 2 - 6;
        flashY = offset.y + size.y;
        break;
      case 5: 
        flashX = offset.x - 5;
        flashY = offset.y + size.y / 2 + 3;
        break;
      case 6: 
        flashX = offset.x - 5;
        flashY = offset.y + 4;
        break;
      case 7: 
        flashX = offset.x + 1;
        flashY = offset.y - 5;
      }
      screenPoint.x = flashX;
      screenPoint.y = flashY;
      parent.toWorld(screenPoint);
      flashX = screenPoint.x;
      flashY = screenPoint.y;
      // Flash cells are squares whose side is the strip's height.
      int flashSize = flashImage.getHeight();
      graphics.setClip(flashX, flashY, flashSize, flashSize);
      graphics.clipRect(flashX, flashY, flashSize, flashSize);
      graphics.drawImage(flashImage, flashX - (3 - muzzleTimer) * flashSize, flashY, 20);
    }
    // The clip narrowed for the splat or the flash is restored for the marker and the caller.
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    // Only living, non-dead pedestrians get a marker.
    if ((isDead()) || (!hasFlag(1))) {
      return;
    }
    screenPoint.x = (offset.x + getWidth() / 2);
    screenPoint.y = offset.y;
    parent.toWorld(screenPoint);
    // The marker is centred horizontally on the sprite and sits 5 pixels above its top edge.
    screenPoint.y -= 5 + arrowImage.getHeight();
    if (hasFlag(512))
    {
      // Flag 512 swaps in the yellow marker, which is still centred using the arrow's width.
      graphics.drawImage(yellowImage, screenPoint.x - arrowImage.getWidth() / 2, screenPoint.y, 20);
      return;
    }
    graphics.drawImage(arrowImage, screenPoint.x - arrowImage.getWidth() / 2, screenPoint.y, 20);
  }
  
  public static final void loadPedestrianImages()
  {
    // Only pedgrid0.png is loaded, which matches the variant % 1 in the constructor.
    pedGridImages = new Image[1];
    for (int i = 0; i < 1; i++) {
      try
      {
        pedGridImages[i] = Image.createImage(new StringBuffer().append("/res/pedgrid").append(i).append(".png").toString());
      }
      catch (IOException ex)
      {
        pedGridImages[i] = null;
      }
    }
  }
  
  public final void takeDamage(int amount)
  {
    // An invincible pedestrian ignores damage for the rest of its life, since nothing in this
    // class clears the field.
    if (invincible) {
      return;
    }
    super.takeDamage(amount);
  }
  
  public final void clearFlags(int mask)
  {
    // XOR with all ones equals ~mask, so only the bits in mask are cleared.
    flags &= (mask ^ 0xFFFFFFFF);
  }
  
  public final void releaseAll()
  {
    // Stops the pedestrian, cancels both overlays and drops the car; flags, health and ammo are
    // left unchanged.
    setPower(0);
    muzzleTimer = 0;
    splatTimer = 0;
    car = null;
  }
  
  public final void setFlags(int newFlags)
  {
    flags = newFlags;
  }
  
  public final void setKind(int newKind)
  {
    kind = newKind;
  }
  
  public final void setCar(Car car)
  {
    this.car = car;
  }
  
  public final void setFrame(int newFrame)
  {
    // Adding 4 lets -1 wrap to frame 3; values below -4 would give a negative frame.
    newFrame += 4;
    frame = (newFrame % 4);
  }
  
  public final void setMaxAmmo(int newMaxAmmo)
  {
    maxAmmo = newMaxAmmo;
  }
  
  public final void setRangeSquared(int newRangeSquared)
  {
    rangeSquared = newRangeSquared;
  }
  
  public final void setAmmo(int newAmmo)
  {
    // Only the upper bound is enforced; negative values are stored as given.
    if (newAmmo > maxAmmo) {
      newAmmo = maxAmmo;
    }
    ammo = newAmmo;
  }
  
  public final void fire()
  {
    // fire does not check ammo itself; hasAmmo is the check that covers both the count and a flash
    // already playing.
    ammo -= 1;muzzleTimer = 3;
  }
  
  public final void setSplatTimer(int ticks)
  {
    splatTimer = ticks;
  }
  
  public final void resetAnimation()
  {
    setPower(0);
    setFrame(0);
  }
  
  public final void update()
  {
    // The walk cycle advances only while moving.
    if (power > 0) {
      advanceFrame();
    }
    // With flag 4, arriving within 15 pixels of the target moves to the next waypoint (wrapping to
    // the first) and slows by one; otherwise power rises by one up to maxPower. Either way the
    // pedestrian then faces the current target.
    if ((hasFlag(4)) && 
      (waypoints != null))
    {
      if (isNearTarget())
      {
        waypointIndex += 1;
        waypointIndex %= waypoints.size();
        Point waypoint = (Point)waypoints.elementAt(waypointIndex);
        setTarget(waypoint.x, waypoint.y);
        setPower(getPower() - 1);
      }
      else
      {
        setPower(getPower() + 1);
      }
      faceCurrentTarget();
    }
    // setPower already clamps; this also catches power values written directly.
    if (power < minPower) {
      power = minPower;
    }
    int dx = 0;
    int dy = 0;
    // Diagonals move power on both axes, so diagonal steps cover more ground than straight ones.
    switch (direction)
    {
    case 0: 
      dx = 0;
      dy = -power;
      break;
    case 1: 
      dx = power;
      dy = -power;
      break;
    case 2: 
      dx = power;
      dy = 0;
      break;
    case 3: 
      dx = power;
      dy = power;
      break;
    case 4: 
      dx = 0;
      dy = power;
      break;
    case 5: 
      dx = -power;
      dy = power;
      break;
    case 6: 
      dx = -power;
      dy = 0;
      break;
    case 7: 
      dx = -power;
      dy = -power;
    }
    // Each power unit is 2 pixels, so at maxPower 2 a pedestrian moves 4 pixels per tick on each
    // moving axis.
    offset.x += dx * 2;
    offset.y += dy * 2;
  }
  
  public final void stunFor(int millis)
  {
    stunUntil = (System.currentTimeMillis() + millis);
  }
  
  public final void makeInvincible()
  {
    invincible = true;
  }
  
  public final void nudge(int towards)
  {
    // Pushes along towards (same 0..7 encoding) whatever the facing; at power 2 the step is 4,
    // doubled to 8 pixels.
    int step = 2 + power;
    int dx = 0;
    int dy = 0;
    switch (towards)
    {
    case 0: 
      dx = 0;
      dy = -step;
      break;
    case 1: 
      dx = step;
      dy = -step;
      break;
    case 2: 
      dx = step;
      dy = 0;
      break;
    case 3: 
      dx = step;
      dy = step;
      break;
    case 4: 
      dx = 0;
      dy = step;
      break;
    case 5: 
      dx = -step;
      dy = step;
      break;
    case 6: 
      dx = -step;
      dy = 0;
      break;
    case 7: 
      dx = -step;
      dy = -step;
    }
    offset.x += dx * 2;
    offset.y += dy * 2;
  }
}
