package unnamed;

/**
 * Error of the scores library: a type (where it happened) and the detail (a parameter number or
 * the server's status_details).
 */
final class ScoresException extends Exception {

	static final int TYPE_PARAMETER = 1;
	static final int TYPE_FETCH = 2;
	static final int TYPE_GET_SCORES = 3;
	static final int TYPE_SUBMIT = 4;
	static final int TYPE_ADD = 5;
	static final int TYPE_INSTALL = 6;

	private static final String[] TYPES = {"connection", "parameter", "fetch", "get scores", "submit", "add score", "installation"};

	ScoresException() {
		super("no response");
	}

	ScoresException(int type, String detail) {
		super(new StringBuffer().append(TYPES[type]).append(" error: ").append(detail).toString());
	}
}
