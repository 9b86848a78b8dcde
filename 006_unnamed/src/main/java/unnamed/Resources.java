package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Opens the resources shipped in the jar and holds the file suffix table.
 */
public final class Resources
{
	/** File suffixes by screen size; BitmapFont reads [ 2 ][ 0 ] (this build's 176x220). */
	public static String[][] suffixTable = { { "128x160" }, { "176x208" }, { "176x220" }, { "240x320" } };

	/**
	 * Opens a resource stream.
	 *
	 * @param path the resource path, starting with '/'
	 * @return the stream; an empty stream if the resource is missing
	 */
	public static InputStream open(String path)
	{
		InputStream is = Resources.class.getResourceAsStream(path);

		if (is == null)
			is = new ByteArrayInputStream(new byte[0]);

		return is;
	}

	/** Leaves the game: the canvas loop ends and closes the MIDlet. */
	public static void quit()
	{
		com.renrolia.SweetBubbles.GameCanvas.quitRequested = true;
	}
}
