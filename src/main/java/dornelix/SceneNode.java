/*
 * SceneNode forms a tree of drawable nodes, each with a parent-relative offset, a size, an image
 * and a clip rectangle that selects which region of the image is drawn. addChild keeps each child
 * list ordered by z-order, and paint draws the node and then its children in list order, so later
 * children draw on top. toWorld and toLocal walk the parent chain adding or subtracting offsets.
 * The static scratch point is shared by the bounds conversions.
 */
package dornelix;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SceneNode
{
  public static Point scratch = new Point();
  protected boolean visible = true;
  protected Vector children;
  /**
   * Source region inside image, inclusive edges; setSize resets it to the whole image.
   */
  protected Rect clip;
  protected int layer;
  protected Point offset = new Point();
  protected Point size = new Point();
  protected int zOrder;
  protected Image image;
  protected SceneNode parent;
  
  public SceneNode()
  {
    clip = new Rect();
    zOrder = 0;
    layer = 0;
    parent = null;
    children = new Vector();
  }
  
  // children are kept sorted by z-order
  public final void addChild(SceneNode child)
  {
    // MIN_VALUE always goes first and MAX_VALUE always last; any other z-order goes before the
    // first child whose z-order is equal or greater, so with z-orders [0, 5, 5] a new 5 lands at
    // index 1.
    SceneNode existing;
    switch (child.getZOrder())
    {
    case Integer.MIN_VALUE: 
      children.insertElementAt(child, 0);
      break;
    case Integer.MAX_VALUE: 
      children.addElement(child);
      break;
    default: 
      existing = null;
      for (int i = 0; i < children.size(); i++)
      {
        existing = (SceneNode)children.elementAt(i);
        if (child.getZOrder() <= existing.getZOrder())
        {
          children.insertElementAt(child, i);
          break;
        }
        // Cleared so that a null after the loop means no insertion was made and the child belongs
        // at the end.
        existing = null;
      }
      if (existing == null) {
        children.addElement(child);
      }
      break;
    }
    // Only the parent field is set; removing the child from any previous parent is setParent's
    // job.
    child.assignParent(this);
  }
  
  public final void getCenterInto(Point point)
  {
    getAnchorPoint(point, 8);
  }
  
  public final Vector getChildren()
  {
    return children;
  }
  
  public final int getHeight()
  {
    return size.y;
  }
  
  public final void getAnchorPoint(Point point, int anchor)
  {
    // Anchors 0 to 3 are the top-left, top-right, bottom-left and bottom-right corners, 4 to 7 are
    // the left, right, top and bottom edge midpoints, and 8 is the centre; right and bottom use
    // size - 1. Other values leave point unchanged.
    switch (anchor)
    {
    case 0: 
      point.x = offset.x;
      point.y = offset.y;
      break;
    case 1: 
      point.x = (offset.x + size.x - 1);
      point.y = offset.y;
      break;
    case 2: 
      point.x = offset.x;
      point.y = (offset.y + size.y - 1);
      break;
    case 3: 
      point.x = (offset.x + size.x - 1);
      point.y = (offset.y + size.y - 1);
      break;
    case 4: 
      point.x = offset.x;
      point.y = (offset.y + size.y / 2);
      break;
    case 5: 
      point.x = (offset.x + size.x - 1);
      point.y = (offset.y + size.y / 2);
      break;
    case 6: 
      point.x = (offset.x + size.x / 2);
      point.y = offset.y;
      break;
    case 7: 
      point.x = (offset.x + size.x / 2);
      point.y = (offset.y + size.y - 1);
      break;
    case 8: 
      point.x = (offset.x + size.x / 2);
      point.y = (offset.y + size.y / 2);
    }
  }
  
  public final void getBoundsInto(Rect rect)
  {
    rect.set(offset.x, offset.y, offset.x + size.x - 1, offset.y + size.y - 1);
  }
  
  public final int getLayer()
  {
    return layer;
  }
  
  public final int getWidth()
  {
    return size.x;
  }
  
  public final int getZOrder()
  {
    return zOrder;
  }
  
  public final void toLocal(Point point)
  {
    // This node's own offset is included, so point ends up relative to this node's interior.
    SceneNode node;
    for (node = this; node != null; node = node.parent)
    {
      point.x -= node.offset.x;
      point.y -= node.offset.y;
    }
  }
  
  public final void toLocalBounds(Rect rect)
  {
    scratch.x = rect.left;
    scratch.y = rect.top;
    toLocal(scratch);
    // Only the top-left corner is converted; width and height are preserved.
    rect.right = (scratch.x + (rect.right - rect.left));
    rect.bottom = (scratch.y + (rect.bottom - rect.top));
    rect.left = scratch.x;
    rect.top = scratch.y;
  }
  
  public final boolean isVisible()
  {
    return visible;
  }
  
  public final void setParent(SceneNode newParent)
  {
    // Detaching first keeps the node in at most one child list; newParent must not be null.
    detach();
    newParent.addChild(this);
    parent = newParent;
  }
  
  public final void assignParent(SceneNode newParent)
  {
    parent = newParent;
  }
  
  public final void toWorld(Point point)
  {
    SceneNode node;
    for (node = this; node != null; node = node.parent)
    {
      point.x += node.offset.x;
      point.y += node.offset.y;
    }
  }
  
  public final void toWorldBounds(Rect rect)
  {
    scratch.x = rect.left;
    scratch.y = rect.top;
    toWorld(scratch);
    rect.right = (scratch.x + (rect.right - rect.left));
    rect.bottom = (scratch.y + (rect.bottom - rect.top));
    rect.left = scratch.x;
    rect.top = scratch.y;
  }
  
  public void paint(Graphics graphics)
  {
    if (visible)
    {
      // A root node draws at its own offset.
      Point origin = offset;
      if (parent != null)
      {
        origin = new Point(offset.x, offset.y);
        parent.toWorld(origin);
      }
      int clipX = graphics.getClipX();
      int clipY = graphics.getClipY();
      int clipWidth = graphics.getClipWidth();
      int clipHeight = graphics.getClipHeight();
      graphics.setClip(origin.x, origin.y, clip.getWidth(), clip.getHeight());
      graphics.clipRect(origin.x, origin.y, clip.getWidth(), clip.getHeight());
      // The image is shifted by clip.left and clip.top so the selected region lands exactly at
      // origin.
      graphics.drawImage(image, origin.x - clip.left, origin.y - clip.top, 20);
      
      // The saved clip is restored before the children paint.
      graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
      for (int i = 0; i < children.size(); i++) {
        ((SceneNode)children.elementAt(i)).paint(graphics);
      }
    }
  }
  
  public final void removeChild(SceneNode child)
  {
    // Removes the first occurrence only and clears the child's parent.
    children.removeElement(child);
    child.assignParent(null);
  }
  
  public final void placeAt(Point point, int anchor)
  {
    placeAt(point.x, point.y, anchor);
  }
  
  public final void placeAt(int x, int y, int anchor)
  {
    // placeAt is the inverse of getAnchorPoint: a 20x20 node placed at (100,50) with anchor 8 gets
    // offset (90,40), and its centre then reads back as (100,50).
    switch (anchor)
    {
    case 0: 
      offset.x = x;
      offset.y = y;
      break;
    case 1: 
      offset.x = (x - (size.x - 1));
      offset.y = y;
      break;
    case 2: 
      offset.x = x;
      offset.y = (y - (size.y - 1));
      break;
    case 3: 
      offset.x = (x - (size.x - 1));
      offset.y = (y - (size.y - 1));
      break;
    case 4: 
      offset.x = x;
      offset.y = (y - size.y / 2);
      break;
    case 5: 
      offset.x = (x - (size.x - 1));
      offset.y = (y - size.y / 2);
      break;
    case 6: 
      offset.x = (x - size.x / 2);
      offset.y = y;
      break;
    case 7: 
      offset.x = (x - size.x / 2);
      offset.y = (y - (size.y - 1));
      break;
    case 8: 
      offset.x = (x - size.x / 2);
      offset.y = (y - size.y / 2);
    }
  }
  
  public final void setSize(int width, int height)
  {
    size.x = width;
    size.y = height;
    clip.set(0, 0, width - 1, height - 1);
  }
  
  public final void setLayer(int newLayer)
  {
    layer = newLayer;
  }
  
  public final void setVisible(boolean newVisible)
  {
    visible = newVisible;
  }
  
  public final void setZOrder(int newZOrder)
  {
    // The argument to setParent is evaluated before detach clears parent, so the node is removed
    // and re-added to the same parent at its new position.
    zOrder = newZOrder;
    // re-insert so the parent's child list stays sorted
    if (parent != null) {
      setParent(parent);
    }
  }
  
  public final void setImage(Image newImage)
  {
    image = newImage;
    // The node takes the image's size, and the clip becomes the whole image.
    setSize(newImage.getWidth(), newImage.getHeight());
  }
  
  public final void detach()
  {
    if (parent != null) {
      parent.removeChild(this);
    }
    parent = null;
  }
}
