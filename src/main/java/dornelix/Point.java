/*
 * Mutable integer coordinate pair. Its public fields are written in place, as Car's shared scratch
 * point is, so a held reference can change under its holder.
 */
package dornelix;

//============================================================================
//class Point
//
// Point with integer coordinates.
//============================================================================

final class Point {
	public int x;
	public int y;

	// ---------------------------------------------------------------------------
	// constructor
	// ---------------------------------------------------------------------------
	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point() {
		x = 0;
		y = 0;
	}
}
