package dornelix;

//============================================================================
//class Coordinate
//
// Point with integer coordinates.
//============================================================================

final class Coordinate {
	/**
	 * Nothing in this class changes the fields after construction. They are read through getX and
	 * getY.
	 */
	protected int x;
	protected int y;

	public final int getY() {
		return y;
	}

	// --------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------
	public Coordinate(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final int getX() {
		return x;
	}

}
