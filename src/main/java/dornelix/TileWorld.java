/*
 * TileWorld is a SceneNode that draws a grid of tiles scrolled inside a screen viewport and then
 * draws its children. offset holds the negated scroll position, which scrollTo clamps to the map
 * and snaps to either side of a ground line. initGrid, setTile for every tile that can come into
 * view, and setViewBounds must all be called before paint. Children are only painted when their
 * bounds overlap the visible area.
 */
package dornelix;

import javax.microedition.lcdui.Graphics;

final class TileWorld
  extends SceneNode
{
  /**
   * Reused on every paint for the child-culling test.
   */
  Rect viewRect = new Rect();
  Rect childRect = new Rect();
  Rect testRect = new Rect();
  protected Tile[][] tiles;
  private int groundLine;
  protected int columns;
  protected int rows;
  protected int tileWidth;
  protected int tileHeight;
  /**
   * Screen rectangle that the tiles are clipped to.
   */
  protected Rect viewport;
  
  TileWorld()
  {
    offset = new Point();
    viewport = new Rect();
  }
  
  public final void initGrid(int columns, int rows, int tileWidth, int tileHeight)
  {
    // Indexed by row and then column, as in tileAt and setTile.
    tiles = new Tile[rows][columns];
    this.columns = columns;
    this.rows = rows;
    this.tileWidth = tileWidth;
    this.tileHeight = tileHeight;
    setSize(this.columns * this.tileWidth, this.rows * this.tileHeight);
  }
  
  public final int columnAt(int x)
  {
    // Integer division truncates toward zero, so x = -1 still gives column 0.
    return x / tileWidth;
  }
  
  public final Tile tileAt(int column, int row)
  {
    return tiles[row][column];
  }
  
  public final int getColumns()
  {
    return columns;
  }
  
  public final int getRows()
  {
    return rows;
  }
  
  public final int rowAt(int y)
  {
    return y / tileHeight;
  }
  
  public final Point tileOrigin(int column, int row)
  {
    return new Point(column * tileWidth, row * tileHeight);
  }
  
  public final void paint(Graphics graphics)
  {
    Rect area = new Rect();
    
    int scrollX = -offset.x;
    int scrollY = -offset.y;
    int firstColumn = scrollX / tileWidth;
    int firstRow = scrollY / tileHeight;
    int column = firstColumn;
    int row = firstRow;
    
    // With 16-pixel tiles and a scroll of 40, drawing starts at column 2, shifted 8 pixels left,
    // so the first tile sits at x = -8.
    int shiftX = scrollX % tileWidth;
    int shiftY = scrollY % tileHeight;
    
    area.left = (-shiftX);
    area.top = (-shiftY);
    area.right = (viewport.getWidth() - 1);
    area.bottom = (viewport.getHeight() - 1);
    int clipX = graphics.getClipX();
    int clipY = graphics.getClipY();
    int clipWidth = graphics.getClipWidth();
    int clipHeight = graphics.getClipHeight();
    graphics.setClip(viewport.left, viewport.top, viewport.getWidth(), viewport.getHeight());
    graphics.clipRect(viewport.left, viewport.top, viewport.getWidth(), viewport.getHeight());
    // Rows and columns are not bounds-checked here; they stay in range only while the scroll keeps
    // the view inside the map.
    for (int y = area.top; y <= area.bottom; y += tileHeight)
    {
      column = firstColumn;
      for (int x = area.left; x <= area.right; x += tileWidth)
      {
        tiles[row][column].paint(graphics, x, y);
        column++;
      }
      row++;
    }
    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
    
    // only paint children that overlap the visible area
    int viewX = -offset.x;
    int viewY = -offset.y;
    // The view rectangle is in map coordinates, the same space as each child's offset.
    viewRect.set(viewX, viewY, viewX + viewport.getWidth() - 1, viewY + viewport.getHeight() - 1);
    for (int i = 0; i < children.size(); i++)
    {
      SceneNode child;
      (child = (SceneNode)children.elementAt(i)).getBoundsInto(childRect);
      if (testRect.intersect(viewRect, childRect)) {
        child.paint(graphics);
      }
    }
  }
  
  public final void scrollTo(int x, int y)
  {
    if (x < 0) {
      x = 0;
    } else if (x > getWidth() - viewport.getWidth()) {
      x = getWidth() - viewport.getWidth() - 1;
    }
    if (y < 0) {
      y = 0;
    } else if (y > getHeight() - viewport.getHeight()) {
      y = getHeight() - viewport.getHeight() - 1;
    } else if (viewport.getHeight() > 2 * tileHeight + 20) {
      // snap the view to either side of the ground line
      if ((y < groundLine - viewport.getHeight() / 2) && (y > groundLine - viewport.getHeight()))
      {
        y = groundLine - viewport.getHeight();
      }
      else if ((y >= groundLine - viewport.getHeight() / 2) && (y < groundLine))
      {
        y = groundLine;
      }
    }
    // Scroll positions are stored negated in offset.
    if ((offset.x != -x) || (offset.y != -y))
    {
      offset.x = (-x);
      offset.y = (-y);
    }
  }
  
  public final void scrollTo(Point point)
  {
    scrollTo(point.x, point.y);
  }
  
  public final void setTile(int column, int row, Tile tile)
  {
    tiles[row][column] = tile;
  }
  
  public final void setViewBounds(int left, int top, int right, int bottom)
  {
    viewport.set(left, top, right, bottom);
  }
  
  public final void setGroundLine(int y)
  {
    groundLine = y;
  }
}
