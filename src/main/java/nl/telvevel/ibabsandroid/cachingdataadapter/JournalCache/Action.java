package nl.telvevel.ibabsandroid.cachingdataadapter.JournalCache;

/**
 * The kind of change a journal entry records; stored in the journal table as its int value.
 */
public enum Action {
	INSERT(1),
	UPDATE(2),
	DELETE(3);

	private final int value;

	Action(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * A stored int outside 1 to 3 throws instead of giving null, so an unknown journal row fails
	 * loudly.
	 */
	public static Action getFromInt(int value) {
		for (Action action : values()) {
			if (action.value == value) {
				return action;
			}
		}
		throw new IllegalArgumentException("Unknown journal action " + value);
	}
}
