package unnamed;

/**
 * Error while reading or writing a {@link JsonObject}.
 */
public class JsonException extends Exception {

	public JsonException(String message) {
		super(message);
	}
}
