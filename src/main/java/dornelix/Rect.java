/*
 * Rectangle with inclusive edges, so width is right - left + 1; the no-argument constructor gives
 * an empty 0x0 rectangle.
 */
package dornelix;

final class Rect
{
  public int bottom;
  public int left;
  public int right;
  public int top;
  
  public Rect(int left, int top, int right, int bottom)
  {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
  
  public Rect()
  {
    left = 0;
    top = 0;
    right = -1;
    bottom = -1;
  }
  
  public final int getHeight()
  {
    return bottom - top + 1;
  }
  
  public final boolean intersect(Rect first, Rect second)
  {
    // Stores the overlap of first and second in this rectangle and reports whether it is
    // non-empty; (0,0,9,9) with (5,5,20,20) gives (5,5,9,9) and true, while touching-free
    // rectangles give a width or height of 0 or less and false.
    left = first.left;
    if (second.left > first.left) {
      left = second.left;
    }
    top = first.top;
    if (second.top > first.top) {
      top = second.top;
    }
    right = first.right;
    if (second.right < first.right) {
      right = second.right;
    }
    bottom = first.bottom;
    if (second.bottom < first.bottom) {
      bottom = second.bottom;
    }
    if ((right - left + 1 > 0) && (bottom - top + 1 > 0)) {
      return true;
    }
    return false;
  }
  
  public final void set(int left, int top, int right, int bottom)
  {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }
  
  public final int getWidth()
  {
    return right - left + 1;
  }
}
