package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Thin wrapper over a MIDP Font. All metrics are pixels taken straight from the wrapped font.
 */
public final class FontWrapper 
{
	
	/** The font. */
	Font font;
	
	/**
	 * Instantiates a new font wrapper.
	 *
	 * @param face the face
	 * @param style the style
	 * @param size the size
	 */
	private FontWrapper(int face, int style, int size) 
	{
		this.font = Font.getFont(face, style, size);
	}
	
	/**
	 * Instantiates a new font wrapper.
	 *
	 * @param font the font
	 */
	public FontWrapper(Font font) 
	{
		this.font = font;
	}
	
	/**
	 * Creates a font wrapper for the given face, style and size.
	 *
	 * @param face the face
	 * @param style the style
	 * @param size the size
	 * @return the font wrapper
	 */
	public static FontWrapper create(int face, int style, int size) 
	{
		return new FontWrapper(face, style, size);
	}
	
	/**
	 * Gets the height.
	 *
	 * @return the height
	 */
	public final int getHeight()
	{
		return font.getHeight();
	}
	
	/**
	 * Gets the baseline.
	 *
	 * @return the baseline
	 */
	public final int getBaseline()
	{
		// Distance in pixels from the top of the text to its baseline.
		return font.getBaselinePosition();
	}
	
	/**
	 * Measures the width of the given text.
	 *
	 * @param text the text
	 * @return the width in pixels
	 */
	public final int stringWidth(String text)
	{
		return font.stringWidth(text);
	}
}
