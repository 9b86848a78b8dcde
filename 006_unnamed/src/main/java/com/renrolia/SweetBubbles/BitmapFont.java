/*
 * Renders text in two fonts, "big" and "small". Each font is drawn either from a bitmap glyph page
 * described by a .dat file or, when that fails, from a platform font styled by a .syf file. load
 * must run for a font id before any measuring or drawing; it fills per-font static arrays indexed
 * by that id and builds the glyphs table, seven values per character. glyphIndex maps characters,
 * accented Latin-1 letters included, to table entries and leaves accent state in shared fields;
 * drawString uses that state and stringWidth clears it. wrapLines splits strings into the shared
 * wrappedLines buffer, which drawWrapped and drawIndexed reveal a character count at a time.
 */
package com.renrolia.SweetBubbles;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.ClipPainter;
import unnamed.FontWrapper;
import unnamed.Resources;
import unnamed.SpriteImage;

public final class BitmapFont
{
	private static final String[] fontNames = { "big", "small" };

	private static final byte fontCount = ( byte ) fontNames.length;

	/**
	 * Platform font per id, created in load from metrics and used whenever the bitmap path is off
	 * or cannot draw the given text.
	 */
	private static FontWrapper[] fonts = new FontWrapper[ fontCount ];	

	
	/**
	 *  0: font size index
	 *  1: font style index
	 *  2: text color
	 */
	private static int[][] metrics = new int[ fontCount ][ 3 ];

	/**
	 * shadow color of each font (first element)
	 * if an element is null, its corresponding font has no shadow 
	 */
	private static int   [][] shadows = new int[ fontCount ][];
	/**
	 * Outline color followed by the x and y offsets drawString adds when drawing the outline pass;
	 * null means no outline.
	 */
	private static int   [][] outlines = new int[ fontCount ][];
	/**
	 * Indexed by the metrics size index 0..2; the values 8, 0 and 16 equal the MIDP Font small,
	 * medium and large size constants.
	 */
	private static final int [] alignWidths = { 8, 0, 16 };
	private static final int [] alignModes = { 0, 1, 2 };

	/**
	 * Filled in load from the platform font: ascents from getHeight and descents from getBaseline,
	 * so getDefaultHeight reports a baseline through descents.
	 */
	private static byte	   [] ascents = new byte[ fontCount ];
	private static byte	   [] descents = new byte[ fontCount ];
	private static byte	   [] heights = new byte[ fontCount ];

	/**
	 * Per glyph, in char table order: [0] x on the page, [1] width, [2] y of its row, [3] row
	 * height, [4] vertical offset, [5] x bearing, [6] advance.
	 */
	private static short   [][][] glyphs = new short[ fontCount ][][];
	/**
	 * Per page row as read from the .dat: [0] is the row height and [1] is subtracted from
	 * glyphHeights to give each glyph's vertical offset; freed once glyphs is built.
	 */
	private static byte   [][][] glyphRuns = new byte[ fontCount ][][];
	/**
	 * Per page row, n+1 ascending x boundaries that describe n glyphs side by side; freed once
	 * glyphs is built.
	 */
	private static short  [][][] glyphXs = new short[ fontCount ][][];
	private static String  [] charTables = new String[ fontCount ];
		
	private static byte   [][] glyphOffsetX = new byte[ fontCount ][];

	private static byte   [][] glyphAdvances = new byte[ fontCount ][];

	private static byte[] widths = new byte[ fontCount ];
	private static byte[] glyphHeights = new byte[ fontCount ];
	private static byte[] maxWidths = new byte[ fontCount ];
	private static byte[] letterSpacing = new byte[ fontCount ];
	private static byte[] advanceBuffer = new byte[ fontCount ];
	private static byte[] ascentBuffer = new byte[ fontCount ];
	private static byte[] heightBuffer = new byte[ fontCount ];

	/**
	 * Glyph page per font, slot chosen by alignment >> 8 in drawString; load fills slot 0.
	 */
	public static SpriteImage[][] pageImages = new SpriteImage[ fontCount ][ 5 ];
	
	/**
	 * Table index of the accent glyph set by glyphIndex for the current char; 0 means no accent
	 * and -1 means the accent is missing from the table.
	 */
	private static int accentIndex;

	/**
	 * Upward shift of the accent; glyphIndex sets it to accentBounce for capitals and drawString
	 * adds 3 before drawing.
	 */
	private static int accentOffset;

	/**
	 * Read from each .dat, so the bitmap font loaded last sets it for both fonts.
	 */
	private static int accentBounce;

	/**
	 * Vertical anchor distance: the .dat value minus a quarter of it by integer division, so 12
	 * becomes 9.
	 */
	private static int[] lineHeights = new int[ fontCount ];

	private static final int shadowOffset = Math.max( 1, 1 );

	private static final char[][] accentChars = 
	{
		/* grave, acute, circumflex, tilde, diaeresis (A, O, a, o) */
		{ 0x0060, 0x00B4, 0x02C6, 0x02DC, 0x00A8 },
		/* grave, acute, circumflex, diaeresis (E, I, U, e, i, u) */
		{ 0x0060, 0x00B4, 0x02C6, 0x00A8 }
	};
	
	/** Whether the bitmap font is being used for each font */
	private static int[] enabledFlags = new int[ fontCount ];
	
	/**
	 * The flag value load chose for each font, copied back by restoreFlags.
	 */
	private static int[] defaultFlags = new int[ fontCount ];
	
	/**
	 * Tries the bitmap font and, if that fails, reads the .syf style and sets both flags to 0; the
	 * platform font is created either way, because text the bitmap table cannot render still goes
	 * through it.
	 */
	public static void load( int fontId )
	{		
		boolean usingBin = loadData( fontId );
		
		enabledFlags[ fontId ] = 1;
		defaultFlags[ fontId ] = 1;
		
		if ( !usingBin )
		{
			loadFallback( fontId );
			
			// the bitmap font could not be loaded, the system font is used instead
			enabledFlags[ fontId ] = 0;
			defaultFlags[ fontId ] = 0;
		}

		fonts[ fontId ] = FontWrapper.create( 0, alignModes[ metrics[ fontId ][ 1 ] ], alignWidths[ metrics[ fontId ][ 0 ] ] );
		
		heights[ fontId ] = ( byte )fonts[ fontId ].getHeight();

		ascents[ fontId ] = ( byte) fonts[ fontId ].getHeight();
		
		descents[ fontId ] = ( byte) fonts[ fontId ].getBaseline();
		
		System.arraycopy( ascents, 0, advanceBuffer, 0, ascents.length );
		
		System.arraycopy( descents, 0, ascentBuffer, 0, descents.length );
		
		System.arraycopy( heights, 0, heightBuffer, 0, heights.length );

		/*
		 * 
		 * font descriptors can be ignored if the font is not being used
		 * 
		 */

		if( enabledFlags[ fontId ] == 1 )
		{
			// The first row's two values seed the default width and glyph height; maxWidths then
			// becomes the largest row height of any row, which getHeight reports.
			widths[ fontId ] = ( byte )glyphRuns[ fontId ][ 0 ][ 0 ];
			
			glyphHeights[ fontId ] = ( byte )glyphRuns[ fontId ][ 0 ][ 1 ];
			
			maxWidths[ fontId ] = 0;
	
			for ( int i = 0; i < glyphRuns[ fontId ].length; i++ )
			{
				if ( glyphRuns[ fontId ][ i ][ 0 ] > maxWidths[ fontId ] )
					maxWidths[ fontId ] = glyphRuns[ fontId ][ i ][ 0 ];
			}
		
			System.arraycopy( widths, 0, advanceBuffer, 0, advanceBuffer.length );
			
			System.arraycopy( glyphHeights, 0, ascentBuffer, 0, ascentBuffer.length );
			
			System.arraycopy( maxWidths , 0, heightBuffer, 0, heightBuffer.length );
		}
		
		/*
		 * 
		 * character table can also be ignored if the font is not being used
		 * 
		 */

		if( enabledFlags[ fontId ] == 1 )
		{
			/* LOADING CHARS */
			try
			{
				// For char i the glyphXs rows are walked to find its row, each row of n+1
				// boundaries holding n glyphs. E.g. rows {0,5,12,20} and {0,6,...}: i = 3 passes
				// row 0's three glyphs, so rowStart = 3, rowY is row 0's height, and the glyph
				// starts at x 0 with width 6.
				glyphs[fontId] = new short[charTables[fontId].length()][7];
			
				int k = 0;
				
				for ( int i = 0; i < charTables[fontId].length(); i++ )
			    {		
					int rowStart = 0;
					int rowY = 0;
					int row = 0;
					
					while (row < glyphXs[fontId].length && i >= rowStart + glyphXs[fontId][row].length - 1)
					{
						rowStart += glyphXs[fontId][row].length - 1;
						rowY += glyphRuns[fontId][row][0];
						row++;
					}
					
					glyphs[fontId][i][0] = glyphXs[fontId][row][i - rowStart];
					glyphs[fontId][i][1] = ( short )( glyphXs[fontId][row][i - rowStart + 1] - glyphXs[fontId][row][i - rowStart] );
					glyphs[fontId][i][2] = ( short )rowY;
					glyphs[fontId][i][3] = ( short )glyphRuns[fontId][row][0];
					glyphs[fontId][i][4] = ( short )(glyphHeights[fontId] - glyphRuns[fontId][row][1]);
					// The bearing and advance arrays are indexed by k, which tracks i, so the .dat
					// must list them in char table order.
					glyphs[fontId][i][5] = ( short )glyphOffsetX[fontId][k];
					glyphs[fontId][i][6] = ( short )glyphAdvances[fontId][k];
					
					k++;
				}
			}
			catch (Exception e)
			{	
				// ignore malformed glyph data
			}
			
			//free up some mem
			glyphRuns[fontId] = null;
			glyphXs[fontId] = null;
		}			
	}

	/**
	 * 
	 * loads .dat fonts...
	 * 
	 * */
	private static boolean loadData( int fontId )
	{
		// The .png and .dat share a suffix from Resources.suffixTable; if the suffixed image
		// cannot be loaded, both files are looked up without it.
		String suffix = "-" + Resources.suffixTable[ 2 ][ 0 ];

		try
		{
			try
			{
				pageImages[fontId][0] = SpriteImage.load( "/" + fontNames[ fontId ] + suffix + ".png" );
			}
			catch( Exception e )
			{		
				suffix = "";
				
				if ( pageImages[fontId][0] == null ) 
					pageImages[fontId][0] = SpriteImage.load( "/" + fontNames[ fontId ] + ".png" );
			}

			System.gc();
			
			final DataInputStream in = new DataInputStream( Resources.open( "/" + fontNames[ fontId ] + suffix + ".dat" ) );
	
			// The leading byte counts 16-bit units, hence the shift: a value of 3 skips 6 bytes.
			final int skip = in.readByte() << 1;
			
			// skip an unused block
			in.skipBytes( skip );
	
			charTables[ fontId ] = "";
			
			// The rest is read in fixed order: char table, glyphXs rows, glyphRuns rows, spacing
			// and accent bytes, line height, metrics, shadow and outline settings, then one byte
			// pair per glyph; any read failure makes the method return false.
			short len = in.readShort();
						
			for ( int i = 0; i < len; i++ )
				charTables[ fontId ] += String.valueOf( in.readChar() );

			len = in.readShort();
			
			glyphXs[ fontId ] = new short[ len ][];
			
			for ( int i = 0; i < len; i++ )
			{
				final short len2 = in.readShort();
				
				glyphXs[ fontId ][ i ] = new short[ len2 ];
				
				for ( int j = 0; j < len2; j++ )
					glyphXs[ fontId ][ i ][ j ] = in.readShort();
			}
			
			len = in.readShort();
			
			glyphRuns[ fontId ] = new byte[ len ][];
			
			for ( int i = 0; i < len; i++ )
			{
				final short len2 = in.readShort();
				
				glyphRuns[ fontId ][ i ] = new byte[ len2 ];
				
				for ( int j = 0; j < len2; j++ )
					glyphRuns[ fontId ][ i ][ j ] = in.readByte();
			}
			
			letterSpacing[ fontId ] = in.readByte();
			accentBounce = in.readByte();
			
			lineHeights[ fontId ] = in.readByte();
			lineHeights[ fontId ] -= lineHeights[ fontId ] / 4;
			

			/* metrics */
			final short fontSize = in.readShort();

			// Size index from the point size: 45 gives 1, and 60 or more is capped at 2.
			metrics[ fontId ][ 0 ] =  Math.min( 2, fontSize / 30 );		
			metrics[ fontId ][ 1 ] = in.readByte();
			metrics[ fontId ][ 2 ] = in.readInt();
			
			final byte shadowFlag = in.readByte();
			final byte outlineFlag = in.readByte();
			final byte outlineMargin = in.readByte();
			final int shadowColor = in.readInt();
			final int outlineColor = in.readInt();
			
			if ( shadowFlag > 0 )
			{
				shadows[ fontId ] = new int[ 3 ];
				shadows[ fontId ][ 0 ] = shadowColor;
				shadows[ fontId ][ 1 ] = -1;
				shadows[ fontId ][ 2 ] = -1;
			}
			
			if ( outlineFlag != 0 && outlineMargin != 0 )
			{
				outlines[ fontId ] = new int[ 3 ];
				outlines[ fontId ][ 0 ] = outlineColor;
				outlines[ fontId ][ 1 ] = 1;
				outlines[ fontId ][ 2 ] = 1;
			}

			final short size = in.readShort();
			
			glyphAdvances[ fontId ] = new byte[ size ];
			glyphOffsetX[ fontId ] = new byte[ size ];
			
			for ( int i = 0; i < size; i++ )
			{
				// Each pair holds the advance first, then the x bearing.
				glyphAdvances[ fontId ][ i ] = in.readByte();
				glyphOffsetX[ fontId ][ i ] = in.readByte();
			}

			in.close();
		}
		catch ( Exception e )
		{
			return false;
		}
		
		return true;
	}

	/**
	 * 
	 * loads .syf fonts
	 * 
	 * */
	private static boolean loadFallback( final int fontId )
	{
		// Reads just the style block, laid out like the metrics section of a .dat; the suffixed
		// file is tried first, and an empty stream switches to the unsuffixed one.
		try
		{
			DataInputStream in = new DataInputStream(
				Resources.open( "/" + fontNames[ fontId ] + "-" + Resources.suffixTable[ 2 ][ 0 ] + ".syf" ) 
			);
			
			if ( in.available() == 0 )
				in = new DataInputStream( Resources.open( "/" + fontNames[ fontId ] + ".syf" ) );

			/* metrics */
			final short fontSize = in.readShort();
			metrics[ fontId ][ 0 ] = Math.min( 2, fontSize / 30 );		
			metrics[ fontId ][ 1 ] = in.readByte();
			metrics[ fontId ][ 2 ] = in.readInt();
			
			final byte shadowFlag = in.readByte();
			final byte outlineFlag = in.readByte();
			final byte outlineMargin = in.readByte();
			final int shadowColor = in.readInt();
			final int outlineColor = in.readInt();
						
			if ( shadowFlag > 0 )
			{
				shadows[ fontId ] = new int[ 1 ];
				shadows[ fontId ][ 0 ] = shadowColor;
			}
			
			if ( outlineFlag != 0 && outlineMargin != 0 )
			{
				// The outline offset is 2 with a shadow and 1 without; a negative flag or margin
				// sets that axis to -1. E.g. shadow on, flag 1, margin -1 gives offsets (2, -1).
				int outlineOffset = 1;
				if ( shadowFlag > 0 )
					outlineOffset = 2;
				
				outlines[ fontId ] = new int[ 3 ];
				outlines[ fontId ][ 0 ] = outlineColor;
				outlines[ fontId ][ 1 ] = outlineFlag > 0 ? outlineOffset : -1;
				outlines[ fontId ][ 2 ] = outlineMargin > 0 ? outlineOffset : -1;
			}

			in.close();			
		}
		catch ( Exception e )
		{
			metrics[ fontId ][ 2 ] = -1; // white
			return false;
		}

		return true;
	}
	
	/**
	 * Sums advance plus letterSpacing per char: advances 5 and 6 with spacing 1 give 13.
	 * glyphIndex leaves accent state set, so it is cleared before returning; otherwise a later
	 * drawString would draw a stale accent.
	 */
	public static int stringWidth( final int fontId, final String text )
	{
		if ( canRender( fontId, text ) )
		{
			int w = 0;
			int len = 0;
	
			if( ( len = text.length() ) == 0 )
				return 0;
	
			for ( int k = 0; k < len; k++ ){
				
				final int index = glyphIndex( fontId, text.charAt(k)) & 0xFF;
				
				final int gap = glyphs[ fontId ][ index ][ 6 ] + letterSpacing[ fontId ];
													
				w += gap;
			}
	
			accentOffset = accentIndex = 0;
	
			return w;
		}
		else
		{
			return fonts[ fontId ].stringWidth( text );
		}
	}

	/**
	 * Bitmap height is the largest row height; platform height adds 2 when a shadow is drawn, one
	 * pixel on each side.
	 */
	public static int getHeight( int fontId )
	{
		if( enabledFlags[ fontId ] == 1 )
			return maxWidths[ fontId ];
		else
			return heights[ fontId ] + ( shadows[ fontId ] != null ? shadowOffset << 1 : 0 );
	}
	
	public static int getDefaultHeight( int fontId )
	{
		if( enabledFlags[ fontId ] == 1 )
			return glyphHeights[ fontId ];
		else
			return descents[ fontId ];
	}	


	/**
	 * Draws up to len chars (negative means all), choosing per call between the bitmap page and
	 * the platform font with canRender; on the bitmap path the clip in force on entry is restored
	 * after each glyph and at the end.
	 */
	public static void drawString( final ClipPainter g, final int fontId, String text, int x, int y, final int alignment, final int len )
	{
		if ( canRender( fontId, text ) )
		{
			final int prevClipX = g.getClipX();
			final int prevClipY = g.getClipY();
			final int prevClipW = g.getClipWidth();
			final int prevClipH = g.getClipHeight();
			
			//handle scaling...
			final int pageScale = alignment >> 8;			
						
			int fx = x;
			int fy = y;
			int k = 0;
			int maxIndex = len >= 0 ? Math.min( len, text.length() ) : text.length();															
			
			// Alignment is measured on the full text even when len cuts it short, so a line being
			// revealed stays where the full line will sit.
			if ( ( alignment & Graphics.HCENTER ) != 0 )
			{
				fx = x - ( stringWidth( fontId, text ) >> 1 );
			}
			else if ( ( alignment & Graphics.RIGHT ) != 0 )
			{				
				fx = x - stringWidth( fontId, text );
			}

			if ( ( alignment & Graphics.BASELINE ) != 0 )
			{
				fy = y - lineHeights[ fontId ];
			}
			else if ( ( alignment & Graphics.VCENTER ) != 0 )
			{				
				fy = y - ( lineHeights[ fontId ] >> 1 );
			}
			
			while ( k < maxIndex )
			{			
				final int index = glyphIndex( fontId, text.charAt(k) ) & 0xFF;

				// The clip is narrowed to the glyph's box and the whole page is drawn shifted, so
				// that the glyph's page position lands inside that box.
				g.clipRect( fx + glyphs[ fontId ][ index ][ 5 ], fy + glyphs[ fontId ][ index ][ 4 ], glyphs[ fontId ][ index ][ 1 ], glyphs[ fontId ][ index ][ 3 ] );
				g.drawImage( pageImages[ fontId ][ pageScale ], ( fx - glyphs[ fontId ][ index ][ 0 ] + glyphs[ fontId ][ index ][ 5 ] ), ( fy - glyphs[ fontId ][ index ][ 2 ] + glyphs[ fontId ][ index ][ 4 ] ), Graphics.LEFT | Graphics.TOP );
		
				g.setClip( prevClipX, prevClipY, prevClipW, prevClipH );

				// A missing accent glyph leaves -1 here; resetting it means no accent is drawn.
				if ( accentIndex < 0 )
					accentIndex = accentOffset = 0;

				if ( accentIndex != 0 )
				{
					accentOffset += 3;

					// The accent is centered over the base glyph: base width 8 and accent width 4
					// give ax = fx + 2. It is then drawn accentOffset pixels higher.
					final int ax = fx + ( glyphs[ fontId ][ index ][ 1 ] >> 1 ) - ( glyphs[ fontId ][ accentIndex ][ 1 ] >> 1 );

					g.clipRect( ax, fy + glyphs[ fontId ][ accentIndex ][ 4 ] - accentOffset, glyphs[ fontId ][ accentIndex ][ 1 ], glyphs[ fontId ][ accentIndex ][ 3 ] );
					g.drawImage( pageImages[ fontId ][ pageScale ], ax - glyphs[ fontId ][ accentIndex ][ 0 ], fy - glyphs[ fontId ][ accentIndex ][ 2 ] + glyphs[ fontId ][ accentIndex ][ 4 ] - accentOffset, Graphics.LEFT | Graphics.TOP  );
		
					accentIndex = accentOffset = 0;
					
					g.setClip( prevClipX, prevClipY, prevClipW, prevClipH );
				}

				fx += glyphs[ fontId ][ index ][ 6 ] + letterSpacing[ fontId ];
				
				k++;
			}
			
			g.setClip( prevClipX, prevClipY, prevClipW, prevClipH );
		}
		else
		{		
			int anchor = alignment;
			
			// Platform path: y is moved down by a seventh of getHeight.
			y += getHeight( fontId ) / 7;
			
			g.setFont( fonts[ fontId ] );		

			// Centering is done by shifting x and clearing HCENTER; VCENTER is likewise turned
			// into TOP after moving y up by half the font height.
			if ( ( alignment & Graphics.HCENTER ) != 0 )
			{
				x -= fonts[ fontId ].stringWidth( text ) >> 1;
		
				anchor ^= Graphics.HCENTER;
			}
	
			if ( ( alignment & Graphics.VCENTER ) != 0 )
			{
				y -= fonts[ fontId ].getHeight() >> 1;

				anchor ^= Graphics.VCENTER;

				anchor |= Graphics.TOP;
			}
		
			if ( len >= 0 )
				text = text.substring( 0, Math.min( len, text.length() ) );
	
			// The outline goes first, then four diagonal shadow copies, then the text color, so
			// each later pass covers the earlier ones.
			if ( outlines[ fontId ] != null )
			{
				g.setArgb( outlines[ fontId ][ 0 ] );
				g.drawText( text, x + outlines[ fontId ][ 1 ], y + outlines[ fontId ][ 2 ], anchor );
			}
	
			if ( shadows[ fontId ] != null )
			{
				g.setArgb( shadows[ fontId ][ 0 ] );
		
				g.drawText( text, x + shadowOffset, y + shadowOffset, anchor );
				g.drawText( text, x + shadowOffset, y - shadowOffset, anchor );
				g.drawText( text, x - shadowOffset, y + shadowOffset, anchor );
				g.drawText( text, x - shadowOffset, y - shadowOffset, anchor );
			}
	
			g.setArgb( metrics[ fontId ][ 2 ] );
	
			g.drawText( text, x, y, anchor );
		}
	}

	/**
	 * Wraps without drawing; the lines stay in wrappedLines and lineCount for drawWrapped or
	 * drawIndexed to use.
	 */
	public static int wrapText( final int fontId, final String[] strings, final int width )
	{				
		charCount = 0;
		return lineCount = wrapLines( strings, width, fontId );
	}		

	/**
	 * Returns the char's position in the font's char table, or the last entry if it is absent.
	 * Latin-1 accented vowels map to their base letter and put the accent in accentIndex: 0xC9
	 * gives 'E' with the acute 0x00B4, and accented i uses the dotless i 0x0131. Capitals also set
	 * accentOffset to accentBounce so the accent clears the taller letter.
	 */
	private static int glyphIndex( final int fontId, int code )
	{
		int index = charTables[ fontId ].indexOf( code );

		if ( code >= 0xC0 && code <= 0xC4 )
		{
			index = charTables[ fontId ].indexOf( 'A' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 0 ][ code - 0xC0 ] );
			
			accentOffset = accentBounce;
		}
		else if ( code >= 0xC8 && code <= 0xCB )
		{
			index = charTables[ fontId ].indexOf( 'E' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 1 ][ code - 0xC8 ] );

			accentOffset = accentBounce;
		}
		else if ( code >= 0xCC && code <= 0xCF )
		{
			index = charTables[ fontId ].indexOf( 'I' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 1 ][ code - 0xCC ] );

			accentOffset = accentBounce;
		}
		else if ( code >= 0xD2 && code <= 0xD6 )
		{
			index = charTables[ fontId ].indexOf( 'O' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 0 ][ code - 0xD2 ] );

			accentOffset = accentBounce;
		}
		else if ( code >= 0xD9 && code <= 0xDC )
		{
			index = charTables[ fontId ].indexOf( 'U' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 1 ][ code - 0xD9 ] );

			accentOffset = accentBounce;
		}
		else if ( code >= 0xE0 && code <= 0xE4 )
		{
			index = charTables[ fontId ].indexOf( 'a' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 0 ][ code - 0xE0 ] );
		}
		else if ( code >= 0xE8 && code <= 0xEB )
		{
			index = charTables[ fontId ].indexOf( 'e' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 1 ][ code - 0xE8 ] );
		}
		else if ( code >= 0xEC && code <= 0xEF )
		{
			index = charTables[ fontId ].indexOf( 0x0131 );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 1 ][ code - 0xEC ] );
		}
		else if ( code >= 0xF2 && code <= 0xF6 )
		{
			index = charTables[ fontId ].indexOf( 'o' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 0 ][ code - 0xF2 ] );
		}
		else if ( code >= 0xF9 && code <= 0xFC )
		{
			index = charTables[ fontId ].indexOf( 'u' );

			accentIndex = charTables[ fontId ].indexOf( accentChars[ 1 ][ code - 0xF9 ] );
		}

		if ( index == -1 )
			index = charTables[ fontId ].length() - 1;
	
		return index;
	}

	/**
	 * Returns each font to the flag load chose, undoing setFlag and clearFlags.
	 */
	public static void restoreFlags()
	{
		System.arraycopy( defaultFlags, 0, enabledFlags, 0, fontCount );
	}
	
	
	/* font flags */
	
	public static void setFlag( int fontId, int flag )
	{
		enabledFlags[ fontId ] = flag;
	}
	
	/**
	 * Turns off the bitmap path for every font.
	 */
	public static void clearFlags( int fontId )
	{
		for ( int i = 0 ; i < fontCount ; ++i )
		{
			enabledFlags[ i ] = 0;
		}
	}
	
	public static int getFlag( int fontId )
	{
		return enabledFlags[ fontId ];
	}

	/**
	 * The bitmap path is taken when the font is enabled and its table holds the first or the
	 * second char; empty text goes to the platform font.
	 */
	private static boolean canRender( int fontId, String text )
	{
		if ( text.length() == 0 )
			return false;
		char firstChar = text.charAt( 0 );
		boolean secondFound = false;
		
		if ( text.length() > 1 )
		{
			char secondChar = text.charAt( 1 );
			
			if( charTables[ fontId ] != null)
				secondFound = charTables[ fontId ].indexOf( secondChar ) != -1;
		}
		
		if ( enabledFlags[ fontId ] == 1 && 
			( charTables[ fontId ].indexOf( firstChar ) != -1 || secondFound ) )
			return true;
		else
			return false;
	}

	private static int lineCount;

	private static int usedChars;

	/**
	 * Output of wrapLines, ended by the first null; at most 32 lines fit.
	 */
	private static String[] wrappedLines = new String[ 32 ];	

	// counters for teletype support
	private static int charCount;
	private static int startY;
	
	/**
	 * Draws the lines centered on x, with the block centered on y: 3 lines at spacing 20 start 30
	 * above y. ttmode rewraps text first; otherwise the last wrap is reused.
	 */
	public static void drawWrapped( ClipPainter g, int fontId, String[] text, int x, int y, int width, int spacing, int anchor, int clipWidth, int delay, boolean ttmode )
	{
		charCount=0;
		startY=y;
		if (ttmode) lineCount = wrapLines( text , width , fontId );
		
		startY -= ( spacing * lineCount ) >> 1;		
		
		if ( wrappedLines==null )
			return;
		
		y = startY;
		
		for( int i = 0; i < wrappedLines.length && wrappedLines[ i ] != null; i++, y += spacing ) 
		{
			// Each line adds its length minus one to charCount; once the total passes 999, that
			// line is cut to the remaining count and drawing stops.
			charCount+=wrappedLines[i].length()-1;
			if (999<charCount) 
			{	
				drawString( g , fontId, wrappedLines[ i ], x, y, Graphics.HCENTER, wrappedLines[i].length()-1-(charCount-999));
				break;
			}
			else {drawString( g , fontId, wrappedLines[ i ], x, y, Graphics.HCENTER, -1);}
		}		
	}
	
	/**
	 * Shows the strings picked by indexes as a reveal of delay chars, centered at x 88 around y
	 * 110; with updateLines they are first rewrapped in font 1. A negative delay shows all the
	 * text and zero shows nothing.
	 */
	public static void drawIndexed( ClipPainter g, int fontId, String[] text, short[] indexes, int anchor, int clipWidth, int width, int spacing, int curLine, int curOffset, int delay, boolean updateLines )
	{
		charCount=0;
		startY=110;
		if ( updateLines )
		{
			final String[] textPortion = new String[ indexes.length ];
		
			for ( int i = 0; i < indexes.length; i++ )
				textPortion[ i ] = text[ indexes[ i ] ];
			
			lineCount = wrapLines( textPortion, width, 1 );
		}
		
		startY -= ( spacing * lineCount ) >> 1;
		int y = startY;

		if ( delay < 0 ) 		
			delay = 999;
		if ( wrappedLines==null || delay==0 ) return;
		
		
		for ( int i = 0; i < wrappedLines.length && wrappedLines[ i ] != null; i++, y += spacing )
		{
			// E.g. delay 15 with two 11-char lines: after the first, charCount is 10 and the line
			// is drawn whole; after the second it is 20, so 11-1-5 = 5 chars are drawn and the
			// loop stops.
			charCount+=wrappedLines[i].length()-1;
			if (delay<charCount) {
				drawString( g, 1, wrappedLines[ i ], 88, y, Graphics.TOP | Graphics.HCENTER, wrappedLines[i].length()-1-(charCount-delay) );	
				break;
			}
			else {drawString( g, 1, wrappedLines[ i ], 88, y, Graphics.TOP | Graphics.HCENTER, -1);}				
		}		
	}	

	/**
	 * Greedy word wrap. Break points are spaces, '/', and in Japanese every char above 255; at
	 * each break or last char, the width from lineStart through that char is measured, and while
	 * it stays under width lineEnd moves past it. For right-to-left text without unshaped Arabic,
	 * the caller's array is reversed in place before wrapping and the output lines are reversed
	 * back afterwards.
	 */
	private static byte wrapLines( final String[] strings, final int width, final int fontId )
	{			
		if ( Localization.rightToLeft && !Localization.arabicUnshaped )
		{
			for ( int i = 0 ; i < strings.length / 2; i++ )
			{
				String temp = strings[ i ];
				strings[ i ] = strings[ strings.length - 1 - i ];
				strings[ strings.length - 1 - i ] = temp;
			}
		}
		
		int lineStart = 0;
		int lineEnd = 0;
		int lineWidth = 0;
		int strIdx = 0;
		int wrapIdx = 0;
		
		byte lineCount = 0;
		
		usedChars = 0;

		for ( int i=0; i<wrappedLines.length; i++ )
			wrappedLines[i]=null;										
		
		while ( strIdx < strings.length )
		{
			String str = strings[ strIdx ];

			while ( str != null && wrapIdx < str.length() )
			{
				boolean isWide = Localization.languageCode.equals( "ja" ) && str.charAt( wrapIdx ) > 255; 

				boolean isBreak = str.charAt( wrapIdx ) == ' ' || str.charAt( wrapIdx ) == '/' || isWide;

				if ( isBreak || wrapIdx + 1 == str.length() )
					lineWidth = lineStart < wrapIdx + 1 ? stringWidth ( fontId, str.substring( lineStart, wrapIdx + 1 ) ) : 0;

				if ( isBreak || wrapIdx + 1 == str.length() )
				{
					if ( lineWidth < width )
					  lineEnd = wrapIdx + 1;
				}
				
				// E.g. width 20, 5 px per char, "ab cd": the space measures 15, so lineEnd = 3;
				// the last char measures 25, so "ab " is emitted and the tail check below emits
				// "cd". With width 30 the whole string fits on one line.
				if ( isBreak && lineWidth >= width || wrapIdx + 1 == str.length() )
				{
					// If nothing fitted, the line ends at the current char, so an overlong word
					// still yields a line.
					if ( lineStart == lineEnd )
						lineEnd = wrapIdx;
					
					if ( lineStart == lineEnd )
						lineEnd = wrapIdx;

					wrappedLines[ lineCount ] = str.substring( lineStart, lineEnd );
					
					usedChars += lineEnd - lineStart;
					
					lineCount++;
					
					lineStart = lineEnd;
					lineEnd = wrapIdx + 1;
				}
				
				wrapIdx++;
				
				if ( wrapIdx >= str.length() && lineStart < wrapIdx )
				{					
					wrappedLines[ lineCount ] = str.substring( lineStart, wrapIdx );
					usedChars += wrapIdx - lineStart;
					lineCount++;
				}
			}

			strIdx++;
		
			wrapIdx = 0;
			lineStart = lineEnd = lineWidth = 0;
		}
		
		// Disregard last 。 if it's on another line
		if ( Localization.japaneseActive && lineCount > 1 && wrappedLines[ lineCount - 1 ].equals("。") )
		{
			lineCount--;
		}

		// Swap back lines 
		if ( Localization.rightToLeft && !Localization.arabicUnshaped && lineCount > 1 )
		{
			for ( int i = 0; i < lineCount / 2; i++ )
			{
				if ( lineCount - 1 - i != i )
				{
					String temp = wrappedLines[ lineCount - 1 - i ];
					
					wrappedLines[ lineCount - 1 - i ] = wrappedLines[ i ];
					
					wrappedLines[ i ] = temp;
				}
			}
		}
		
		// Stored as well as returned, since drawWrapped and drawIndexed read it when they do not
		// rewrap.
		BitmapFont.lineCount = lineCount;
		return lineCount;
	}	
}
