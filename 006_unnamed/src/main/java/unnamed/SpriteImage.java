package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The Class SpriteImage.
 * <p>
 * This is basically a wrapper/helper for the MIDP image. Holds
 * image information and provides helper functions to obtain such information.
 */
public final class SpriteImage 
{
	
	/** The Canvas 2. This is used to store the graphics canvas used to draw on the image. It is lazy initialized. */
	private ClipPainter canvas;
	
	/** MIDP image. */
	Image image;
	
	/** image width. */
	private int width;
	
	/**  image height. */
	private int height;
	
	/** image center point */
	private int centerX;
	
	/** image center point */
	private int centerY;
	
	/** current frame index */
	private int frame;
	/**
	 * Instantiates a new sprite image from the given resource name.
	 *
	 * @param resourceName the resource name
	 */
	private SpriteImage(String resourceName) throws IOException
	{
		// MIDP throws IOException when the resource is missing or cannot be decoded.
		image = Image.createImage(resourceName);
		width = image.getWidth();
		height = image.getHeight();
		// Centres are halved widths, so width 65 gives 32.
		centerX = (short)(width >> 1);
		centerY = (short)(height >> 1);
		frame = 0;
	}
	
	/**
	 * Instantiates a new sprite image with the given width and height.
	 *
	 * @param width the width
	 * @param height the height
	 */
	public SpriteImage(int width, int height)
	{
		// MIDP creates a mutable image, initially white.
		image = Image.createImage(width, height);
		this.width = image.getWidth();
		this.height = image.getHeight();
		centerX = (short)(this.width >> 1);
		centerY = (short)(this.height >> 1);
		this.frame = 0;
	}
	
	/**
	 * Instantiates a new sprite image using the given <code>rgb</code>data, in a <code>width</code> x <code>height</code> dimension.
	 *
	 * @param rgb the rgb data
	 * @param width the width
	 * @param height the height
	 * @param processAlpha the process alpha
	 */
	public SpriteImage(int[] rgb, int width, int height, boolean processAlpha)
	{
		// With processAlpha false, MIDP treats every pixel as fully opaque.
		image = Image.createRGBImage(rgb, width, height, processAlpha);
		this.width = image.getWidth();
		this.height = image.getHeight();
		centerX = (short)(this.width >> 1);
		centerY = (short)(this.height >> 1);
		frame = 0;
	}

	public final ClipPainter getCanvas()
	{
		// Created lazily. Only the width/height constructor yields a mutable image; for the other
		// images MIDP getGraphics throws IllegalStateException.
		if (canvas == null)
		{
			canvas = new ClipPainter(width, height);
			canvas.bind(this.image.getGraphics());
		}
		return canvas;
	}
	
	/**
	 * Gets the height of the image.
	 *
	 * @return the height
	 */
	public final int getHeight() 
	{
		return this.height;
	}
	
	/**
	 * Gets the width of the image.
	 *
	 * @return the width
	 */
	public final int getWidth() 
	{
		return this.width;
	}
	
	public final int getCenterX()
	{
		return this.centerX;
	}
	
	public final int getCenterY()
	{
		return this.centerY;
	}
	
	/**
	 * Reads the sprite pixels, returning data in <code>rgb</code> variable.
	 *
	 * @param rgb the rgb data to read pixels to
	 * @param offset the offset
	 * @param scanlength the scanlength
	 * @param x the x
	 * @param y the y
	 * @param width the width
	 * @param height the height
	 */
	public final void readPixels(int[] rgb, int offset, int scanlength, int x, int y, int width, int height)
	{
		// rgb must hold offset + (height - 1) * scanlength + width entries, or MIDP throws
		// ArrayIndexOutOfBoundsException.
		image.getRGB(rgb, offset, scanlength, x, y, width, height);
	}
	
	/**
	 * Loads the sprite image from resource.
	 *
	 * @param resourceName the resource name
	 * @return the sprite image with the given <code>resourceName</code>
	 */
	public static SpriteImage load(String resourceName) throws IOException
	{
		return new SpriteImage(resourceName);
	}
}
