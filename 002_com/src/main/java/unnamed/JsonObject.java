package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Small JSON object for CLDC: string keys; values are String, Integer, Long, Double, Boolean,
 * JsonObject, Vector (arrays) or {@link #NULL}. getString gives any value as text.
 */
public class JsonObject {

	/** The JSON null value. */
	public static final Object NULL = new Object() {
		// write's fallback branch emits this as the JSON literal, and getString returns "null".
		public String toString() {
			return "null";
		}
	};

	/**
	 * Hashtable enumeration order is unspecified, so toString may write keys in a different order
	 * than they were parsed or put.
	 */
	private final Hashtable map = new Hashtable();

	// parser state
	private String text;
	/**
	 * Index of the next unread character of text; used only while the parsing constructor runs.
	 */
	private int pos;

	public JsonObject() {
	}

	/**
	 * Parses a JSON object text.
	 */
	public JsonObject(String source) throws JsonException {
		if (source == null) throw new JsonException("Null source");
		text = source;
		pos = 0;
		readObject(this);
		skipBlanks();
		// Trailing blanks are allowed, anything else fails: for "{} x" the object ends at 2, the
		// blank is skipped, and the error reports character 3.
		if (pos < text.length()) throw error("Text after the object");
		text = null;
	}

	public void put(String key, String value) throws JsonException {
		putValue(key, value);
	}

	public void put(String key, int value) throws JsonException {
		putValue(key, new Integer(value));
	}

	private void putValue(String key, Object value) throws JsonException {
		if (key == null) throw new JsonException("Null key");
		// Hashtable rejects null values, so a null removes the key and a later get throws
		// not-found.
		if (value == null) map.remove(key);
		else map.put(key, value);
	}

	/**
	 * Returns the value of the key (a String, Integer, Long, Double, Boolean, JsonObject, Vector or NULL).
	 */
	public Object get(String key) throws JsonException {
		// A null key is turned into the not-found error instead of being passed to Hashtable.get,
		// which rejects it.
		Object value = key == null ? null : map.get(key);
		if (value == null) throw new JsonException(new StringBuffer().append("JsonObject[\"").append(key).append("\"] not found").toString());
		return value;
	}

	/**
	 * Returns the value of the key as text (numbers too).
	 */
	public String getString(String key) throws JsonException {
		return get(key).toString();
	}

	/**
	 * Returns the value of the key as an int: a number, or a text holding an integer.
	 */
	public int getInt(String key) throws JsonException {
		Object value = get(key);
		if (value instanceof Integer) return ((Integer) value).intValue();
		// Longs keep only their low 32 bits, and Doubles truncate toward zero, so 2.9 gives 2.
		if (value instanceof Long) return (int) ((Long) value).longValue();
		if (value instanceof Double) return (int) ((Double) value).doubleValue();
		try {
			// Strings, Booleans and the rest go through their text: " 42 " parses to 42 after
			// trim, while true fails.
			return Integer.parseInt(value.toString().trim());
		} catch (NumberFormatException ex) {
			throw new JsonException(new StringBuffer().append("JsonObject[\"").append(key).append("\"] is not a number").toString());
		}
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		write(sb, this);
		return sb.toString();
	}

	// ---- writer ----

	private static void write(StringBuffer sb, Object value) {
		if (value instanceof JsonObject) {
			sb.append('{');
			Enumeration keys = ((JsonObject) value).map.keys();
			boolean first = true;
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// A comma goes before every key except the first.
				if (!first) sb.append(',');
				first = false;
				quote(sb, key);
				sb.append(':');
				write(sb, ((JsonObject) value).map.get(key));
			}
			sb.append('}');
		} else if (value instanceof Vector) {
			Vector list = (Vector) value;
			sb.append('[');
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) sb.append(',');
				write(sb, list.elementAt(i));
			}
			sb.append(']');
		} else if (value instanceof String) {
			quote(sb, (String) value);
		} else {
			sb.append(value.toString());
		}
	}

	private static void quote(StringBuffer sb, String s) {
		String hex = "0123456789abcdef";
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c == '\n') {
				sb.append("\\n");
			} else if (c == '\r') {
				sb.append("\\r");
			} else if (c == '\t') {
				sb.append("\\t");
			} else if (c < 0x20 || c > 0x7E) {
				// plain ASCII out: the text is stored and sent as single bytes
				sb.append("\\u").append(hex.charAt((c >> 12) & 15)).append(hex.charAt((c >> 8) & 15))
						.append(hex.charAt((c >> 4) & 15)).append(hex.charAt(c & 15));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
	}

	// ---- parser ----

	private JsonException error(String message) {
		// pos is the index just past the character that next() consumed.
		return new JsonException(new StringBuffer().append(message).append(" at character ").append(pos).toString());
	}

	/**
	 * Every char up to and including the space counts as blank, control characters too.
	 */
	private void skipBlanks() {
		while (pos < text.length() && text.charAt(pos) <= ' ') pos++;
	}

	private char next() throws JsonException {
		skipBlanks();
		// Because next() skips blanks first, whitespace between tokens is ignored everywhere.
		if (pos >= text.length()) throw error("Unexpected end of text");
		return text.charAt(pos++);
	}

	private void readObject(JsonObject target) throws JsonException {
		if (next() != '{') throw error("A JSON object must begin with '{'");
		skipBlanks();
		// Handles "{}" and "{ }" before the loop, which would otherwise demand a key.
		if (pos < text.length() && text.charAt(pos) == '}') {
			pos++;
			return;
		}
		while (true) {
			if (next() != '"') throw error("Expected a key");
			String key = readString();
			if (next() != ':') throw error("Expected ':' after a key");
			// A duplicate key keeps its last value, since put replaces the earlier one.
			target.map.put(key, readValue());
			char c = next();
			if (c == '}') return;
			if (c != ',') throw error("Expected ',' or '}'");
		}
	}

	private Object readValue() throws JsonException {
		char c = next();
		if (c == '"') return readString();
		if (c == '{') {
			// Steps back onto the '{' because readObject reads it itself through next().
			pos--;
			JsonObject obj = new JsonObject();
			readObject(obj);
			return obj;
		}
		if (c == '[') {
			Vector list = new Vector();
			skipBlanks();
			if (pos < text.length() && text.charAt(pos) == ']') {
				pos++;
				return list;
			}
			while (true) {
				list.addElement(readValue());
				c = next();
				if (c == ']') return list;
				if (c != ',') throw error("Expected ',' or ']'");
			}
		}
		// literal: true, false, null or a number
		int start = pos - 1;
		while (pos < text.length() && ",:]}\"[{".indexOf(text.charAt(pos)) < 0 && text.charAt(pos) > ' ') pos++;
		// start is pos - 1 because next() already consumed the first character; the scan stops at
		// a delimiter or blank, so in "12]" the word is "12".
		String word = text.substring(start, pos);
		if (word.equals("true")) return Boolean.TRUE;
		if (word.equals("false")) return Boolean.FALSE;
		if (word.equals("null")) return NULL;
		try {
			// Any '.', 'e' or 'E' makes a Double, so 1e3 reads as 1000.0, not an Integer.
			if (word.indexOf('.') >= 0 || word.indexOf('e') >= 0 || word.indexOf('E') >= 0) return Double.valueOf(word);
			long n = Long.parseLong(word);
			// Whole numbers that fit in 32 bits become Integer, larger ones Long: 3000000000 gives
			// a Long.
			if (n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE) return new Integer((int) n);
			return new Long(n);
		} catch (NumberFormatException ex) {
			throw error(new StringBuffer().append("Bad value '").append(word).append("'").toString());
		}
	}

	private String readString() throws JsonException {
		StringBuffer sb = new StringBuffer();
		while (true) {
			// The end of text before a closing quote fails.
			if (pos >= text.length()) throw error("Unterminated string");
			char c = text.charAt(pos++);
			if (c == '"') return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length()) throw error("Unterminated string");
			c = text.charAt(pos++);
			switch (c) {
			case 'b': sb.append('\b'); break;
			case 'f': sb.append('\f'); break;
			case 'n': sb.append('\n'); break;
			case 'r': sb.append('\r'); break;
			case 't': sb.append('\t'); break;
			case 'u':
				// Needs four more characters, read as radix 16: 00e9 becomes the char 0xE9.
				if (pos + 4 > text.length()) throw error("Bad \\u escape");
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (NumberFormatException ex) {
					throw error("Bad \\u escape");
				}
				pos += 4;
				break;
			// Any other escaped character is kept as it is, which covers \", \\ and \/.
			default: sb.append(c);
			}
		}
	}
}
