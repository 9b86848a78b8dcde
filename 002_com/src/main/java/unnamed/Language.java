package unnamed;

/**
 * Language sent to the scores server (form field "language").
 */
public final class Language {

	/** The device's language (microedition.locale). */
	public static final int DEFAULT = 0;
	public static final int defaultLanguage = DEFAULT;

	private final String code;

	public Language(int language) {
		String locale = System.getProperty("microedition.locale");
		code = (locale != null && locale.length() >= 2) ? locale.substring(0, 2).toLowerCase() : "en";
	}

	public String toString() {
		return code;
	}
}
