package dornelix;

/**
 * A mutable int pair, used here for node sizes.
 */
final class Point2
{
  public int x = 0;
  public int y = 0;
  
  public Point2() {}
}
