package dornelix;

//============================================================================
//class GameEvent
//
// An event type and its action code, queued for the game thread.
//============================================================================

final class GameEvent {
	/**
	 * Nothing in this class changes the fields after construction. They are read through getType
	 * and getAction.
	 */
	protected int type;
	protected int action;

	public final int getAction() {
		return action;
	}

	// --------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------
	public GameEvent(int type, int action) {
		this.type = type;
		this.action = action;
	}

	public final int getType() {
		return type;
	}

}
