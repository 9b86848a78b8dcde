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
	private static int   [][] outlines = new int[ fontCount ][];
	private static final int [] alignWidths = { 8, 0, 16 };
	private static final int [] alignModes = { 0, 1, 2 };

	private static byte	   [] ascents = new byte[ fontCount ];
	private static byte	   [] descents = new byte[ fontCount ];
	private static byte	   [] heights = new byte[ fontCount ];

	private static short   [][][] glyphs = new short[ fontCount ][][];
	private static byte   [][][] glyphRuns = new byte[ fontCount ][][];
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

	public static SpriteImage[][] pageImages = new SpriteImage[ fontCount ][ 5 ];
	
	private static int accentIndex;

	private static int accentOffset;

	private static int accentBounce;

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
	
	private static int[] defaultFlags = new int[ fontCount ];
	
	public static void load( int op )
	{		
		boolean usingBin = loadData( op );
		
		enabledFlags[ op ] = 1;
		defaultFlags[ op ] = 1;
		
		if ( !usingBin )
		{
			loadFallback( op );
			
			// the bitmap font could not be loaded, the system font is used instead
			enabledFlags[ op ] = 0;
			defaultFlags[ op ] = 0;
		}

		fonts[ op ] = FontWrapper.create( 0, alignModes[ metrics[ op ][ 1 ] ], alignWidths[ metrics[ op ][ 0 ] ] );
		
		heights[ op ] = ( byte )fonts[ op ].getHeight();

		ascents[ op ] = ( byte) fonts[ op ].getHeight();
		
		descents[ op ] = ( byte) fonts[ op ].getBaseline();
		
		System.arraycopy( ascents, 0, advanceBuffer, 0, ascents.length );
		
		System.arraycopy( descents, 0, ascentBuffer, 0, descents.length );
		
		System.arraycopy( heights, 0, heightBuffer, 0, heights.length );

		/*
		 * 
		 * font descriptors can be ignored if the font is not being used
		 * 
		 */

		if( enabledFlags[ op ] == 1 )
		{
			widths[ op ] = ( byte )glyphRuns[ op ][ 0 ][ 0 ];
			
			glyphHeights[ op ] = ( byte )glyphRuns[ op ][ 0 ][ 1 ];
			
			maxWidths[ op ] = 0;
	
			for ( int i = 0; i < glyphRuns[ op ].length; i++ )
			{
				if ( glyphRuns[ op ][ i ][ 0 ] > maxWidths[ op ] )
					maxWidths[ op ] = glyphRuns[ op ][ i ][ 0 ];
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

		if( enabledFlags[ op ] == 1 )
		{
			/* LOADING CHARS */
			try
			{
				glyphs[op] = new short[charTables[op].length()][7];
			
				int k = 0;
				
				for ( int i = 0; i < charTables[op].length(); i++ )
			    {		
					int i2 = 0;
					int advance = 0;
					int paragraph = 0;
					
					while (paragraph < glyphXs[op].length && i >= i2 + glyphXs[op][paragraph].length - 1)
					{
						i2 += glyphXs[op][paragraph].length - 1;
						advance += glyphRuns[op][paragraph][0];
						paragraph++;
					}
					
					glyphs[op][i][0] = glyphXs[op][paragraph][i - i2];
					glyphs[op][i][1] = ( short )( glyphXs[op][paragraph][i - i2 + 1] - glyphXs[op][paragraph][i - i2] );
					glyphs[op][i][2] = ( short )advance;
					glyphs[op][i][3] = ( short )glyphRuns[op][paragraph][0];
					glyphs[op][i][4] = ( short )(glyphHeights[op] - glyphRuns[op][paragraph][1]);
					glyphs[op][i][5] = ( short )glyphOffsetX[op][k];
					glyphs[op][i][6] = ( short )glyphAdvances[op][k];
					
					k++;
				}
			}
			catch (Exception e)
			{	
				// ignore malformed glyph data
			}
			
			//free up some mem
			glyphRuns[op] = null;
			glyphXs[op] = null;
		}			
	}

	/**
	 * 
	 * loads .dat fonts...
	 * 
	 * */
	private static boolean loadData( int op )
	{
		String suffix = "-" + Resources.suffixTable[ 2 ][ 0 ];

		try
		{
			try
			{
				pageImages[op][0] = SpriteImage.load( "/" + fontNames[ op ] + suffix + ".png" );
			}
			catch( Exception e )
			{		
				suffix = "";
				
				if ( pageImages[op][0] == null ) 
					pageImages[op][0] = SpriteImage.load( "/" + fontNames[ op ] + ".png" );
			}

			System.gc();
			
			final DataInputStream dds = new DataInputStream( Resources.open( "/" + fontNames[ op ] + suffix + ".dat" ) );
	
			final int skip = dds.readByte() << 1;
			
			// skip an unused block
			dds.skipBytes( skip );
	
			charTables[ op ] = "";
			
			short len = dds.readShort();
						
			for ( int i = 0; i < len; i++ )
				charTables[ op ] += String.valueOf( dds.readChar() );

			len = dds.readShort();
			
			glyphXs[ op ] = new short[ len ][];
			
			for ( int i = 0; i < len; i++ )
			{
				final short len2 = dds.readShort();
				
				glyphXs[ op ][ i ] = new short[ len2 ];
				
				for ( int j = 0; j < len2; j++ )
					glyphXs[ op ][ i ][ j ] = dds.readShort();
			}
			
			len = dds.readShort();
			
			glyphRuns[ op ] = new byte[ len ][];
			
			for ( int i = 0; i < len; i++ )
			{
				final short len2 = dds.readShort();
				
				glyphRuns[ op ][ i ] = new byte[ len2 ];
				
				for ( int j = 0; j < len2; j++ )
					glyphRuns[ op ][ i ][ j ] = dds.readByte();
			}
			
			letterSpacing[ op ] = dds.readByte();
			accentBounce = dds.readByte();
			
			lineHeights[ op ] = dds.readByte();
			lineHeights[ op ] -= lineHeights[ op ] / 4;
			

			/* metrics */
			final short bits = dds.readShort();

			metrics[ op ][ 0 ] =  Math.min( 2, bits / 30 );		
			metrics[ op ][ 1 ] = dds.readByte();
			metrics[ op ][ 2 ] = dds.readInt();
			
			final byte shadowFlag = dds.readByte();
			final byte outlineFlag = dds.readByte();
			final byte outlineMargin = dds.readByte();
			final int shadowColor = dds.readInt();
			final int outlineColor = dds.readInt();
			
			if ( shadowFlag > 0 )
			{
				shadows[ op ] = new int[ 3 ];
				shadows[ op ][ 0 ] = shadowColor;
				shadows[ op ][ 1 ] = -1;
				shadows[ op ][ 2 ] = -1;
			}
			
			if ( outlineFlag != 0 && outlineMargin != 0 )
			{
				outlines[ op ] = new int[ 3 ];
				outlines[ op ][ 0 ] = outlineColor;
				outlines[ op ][ 1 ] = 1;
				outlines[ op ][ 2 ] = 1;
			}

			final short size = dds.readShort();
			
			glyphAdvances[ op ] = new byte[ size ];
			glyphOffsetX[ op ] = new byte[ size ];
			
			for ( int i = 0; i < size; i++ )
			{
				glyphAdvances[ op ][ i ] = dds.readByte();
				glyphOffsetX[ op ][ i ] = dds.readByte();
			}

			dds.close();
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
	private static boolean loadFallback( final int op )
	{
		try
		{
			DataInputStream dds = new DataInputStream(
				Resources.open( "/" + fontNames[ op ] + "-" + Resources.suffixTable[ 2 ][ 0 ] + ".syf" ) 
			);
			
			if ( dds.available() == 0 )
				dds = new DataInputStream( Resources.open( "/" + fontNames[ op ] + ".syf" ) );

			/* metrics */
			final short bits = dds.readShort();
			metrics[ op ][ 0 ] = Math.min( 2, bits / 30 );		
			metrics[ op ][ 1 ] = dds.readByte();
			metrics[ op ][ 2 ] = dds.readInt();
			
			final byte shadowFlag = dds.readByte();
			final byte outlineFlag = dds.readByte();
			final byte outlineMargin = dds.readByte();
			final int shadowColor = dds.readInt();
			final int outlineColor = dds.readInt();
						
			if ( shadowFlag > 0 )
			{
				shadows[ op ] = new int[ 1 ];
				shadows[ op ][ 0 ] = shadowColor;
			}
			
			if ( outlineFlag != 0 && outlineMargin != 0 )
			{
				int d = 1;
				if ( shadowFlag > 0 )
					d = 2;
				
				outlines[ op ] = new int[ 3 ];
				outlines[ op ][ 0 ] = outlineColor;
				outlines[ op ][ 1 ] = outlineFlag > 0 ? d : -1;
				outlines[ op ][ 2 ] = outlineMargin > 0 ? d : -1;
			}

			dds.close();			
		}
		catch ( Exception e )
		{
			metrics[ op ][ 2 ] = -1; // white
			return false;
		}

		return true;
	}
	
	public static int stringWidth( final int op, final String text )
	{
		if ( canRender( op, text ) )
		{
			int w = 0;
			int len = 0;
	
			if( ( len = text.length() ) == 0 )
				return 0;
	
			for ( int k = 0; k < len; k++ ){
				
				final int chr = glyphIndex( op, text.charAt(k)) & 0xFF;
				
				final int gap = glyphs[ op ][ chr ][ 6 ] + letterSpacing[ op ];
													
				w += gap;
			}
	
			accentOffset = accentIndex = 0;
	
			return w;
		}
		else
		{
			return fonts[ op ].stringWidth( text );
		}
	}

	public static int getHeight( int op )
	{
		if( enabledFlags[ op ] == 1 )
			return maxWidths[ op ];
		else
			return heights[ op ] + ( shadows[ op ] != null ? shadowOffset << 1 : 0 );
	}
	
	public static int getDefaultHeight( int op )
	{
		if( enabledFlags[ op ] == 1 )
			return glyphHeights[ op ];
		else
			return descents[ op ];
	}	


	public static void drawString( final ClipPainter g, final int op, String text, int x, int y, final int alignment, final int len )
	{
		if ( canRender( op, text ) )
		{
			final int prevClipX = g.getClipX();
			final int prevClipY = g.getClipY();
			final int prevClipW = g.getClipWidth();
			final int prevClipH = g.getClipHeight();
			
			//handle scaling...
			final int pageScale = alignment >> 8;			
			final int a = alignment;			
						
			int fx = x;
			int fy = y;
			int k = 0;
			int maxIndex = len >= 0 ? Math.min( len, text.length() ) : text.length();															
			
			if ( ( a & Graphics.HCENTER ) != 0 )
			{
				fx = x - ( stringWidth( op, text ) >> 1 );
			}
			else if ( ( a & Graphics.RIGHT ) != 0 )
			{				
				fx = x - stringWidth( op, text );
			}

			if ( ( a & Graphics.BASELINE ) != 0 )
			{
				fy = y - lineHeights[ op ];
			}
			else if ( ( a & Graphics.VCENTER ) != 0 )
			{				
				fy = y - ( lineHeights[ op ] >> 1 );
			}
			
			while ( k < maxIndex )
			{			
				final int index = glyphIndex( op, text.charAt(k) ) & 0xFF;

				g.clipRect( fx + glyphs[ op ][ index ][ 5 ], fy + glyphs[ op ][ index ][ 4 ], glyphs[ op ][ index ][ 1 ], glyphs[ op ][ index ][ 3 ] );
				g.drawImage( pageImages[ op ][ pageScale ], ( fx - glyphs[ op ][ index ][ 0 ] + glyphs[ op ][ index ][ 5 ] ), ( fy - glyphs[ op ][ index ][ 2 ] + glyphs[ op ][ index ][ 4 ] ), Graphics.LEFT | Graphics.TOP );
		
				g.setClip( prevClipX, prevClipY, prevClipW, prevClipH );

				if ( accentIndex < 0 )
					accentIndex = accentOffset = 0;

				if ( accentIndex != 0 )
				{
					accentOffset += 3;

					final int ax = fx + ( glyphs[ op ][ index ][ 1 ] >> 1 ) - ( glyphs[ op ][ accentIndex ][ 1 ] >> 1 );

					g.clipRect( ax, fy + glyphs[ op ][ accentIndex ][ 4 ] - accentOffset, glyphs[ op ][ accentIndex ][ 1 ], glyphs[ op ][ accentIndex ][ 3 ] );
					g.drawImage( pageImages[ op ][ pageScale ], ax - glyphs[ op ][ accentIndex ][ 0 ], fy - glyphs[ op ][ accentIndex ][ 2 ] + glyphs[ op ][ accentIndex ][ 4 ] - accentOffset, Graphics.LEFT | Graphics.TOP  );
		
					accentIndex = accentOffset = 0;
					
					g.setClip( prevClipX, prevClipY, prevClipW, prevClipH );
				}

				fx += glyphs[ op ][ index ][ 6 ] + letterSpacing[ op ];
				
				k++;
			}
			
			g.setClip( prevClipX, prevClipY, prevClipW, prevClipH );
		}
		else
		{		
			int a = alignment;
			
			y += getHeight( op ) / 7;
			
			g.setFont( fonts[ op ] );		

			if ( ( alignment & Graphics.HCENTER ) != 0 )
			{
				x -= fonts[ op ].stringWidth( text ) >> 1;
		
				a ^= Graphics.HCENTER;
			}
	
			if ( ( alignment & Graphics.VCENTER ) != 0 )
			{
				y -= fonts[ op ].getHeight() >> 1;

				a ^= Graphics.VCENTER;

				a |= Graphics.TOP;
			}
		
			if ( len >= 0 )
				text = text.substring( 0, Math.min( len, text.length() ) );
	
			if ( outlines[ op ] != null )
			{
				g.setArgb( outlines[ op ][ 0 ] );
				g.drawText( text, x + outlines[ op ][ 1 ], y + outlines[ op ][ 2 ], a );
			}
	
			if ( shadows[ op ] != null )
			{
				g.setArgb( shadows[ op ][ 0 ] );
		
				g.drawText( text, x + shadowOffset, y + shadowOffset, a );
				g.drawText( text, x + shadowOffset, y - shadowOffset, a );
				g.drawText( text, x - shadowOffset, y + shadowOffset, a );
				g.drawText( text, x - shadowOffset, y - shadowOffset, a );
			}
	
			g.setArgb( metrics[ op ][ 2 ] );
	
			g.drawText( text, x, y, a );
		}
	}

	public static int wrapText( final int op, final String[] strings, final int width )
	{				
		charCount = 0;
		return lineCount = wrapLines( strings, width, op );
	}		

	private static int glyphIndex( final int op, int code )
	{
		int index = charTables[ op ].indexOf( code );

		if ( code >= 0xC0 && code <= 0xC4 )
		{
			index = charTables[ op ].indexOf( 'A' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 0 ][ code - 0xC0 ] );
			
			accentOffset = accentBounce;
		}
		else if ( code >= 0xC8 && code <= 0xCB )
		{
			index = charTables[ op ].indexOf( 'E' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 1 ][ code - 0xC8 ] );

			accentOffset = accentBounce;
		}
		else if ( code >= 0xCC && code <= 0xCF )
		{
			index = charTables[ op ].indexOf( 'I' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 1 ][ code - 0xCC ] );

			accentOffset = accentBounce;
		}
		else if ( code >= 0xD2 && code <= 0xD6 )
		{
			index = charTables[ op ].indexOf( 'O' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 0 ][ code - 0xD2 ] );

			accentOffset = accentBounce;
		}
		else if ( code >= 0xD9 && code <= 0xDC )
		{
			index = charTables[ op ].indexOf( 'U' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 1 ][ code - 0xD9 ] );

			accentOffset = accentBounce;
		}
		else if ( code >= 0xE0 && code <= 0xE4 )
		{
			index = charTables[ op ].indexOf( 'a' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 0 ][ code - 0xE0 ] );
		}
		else if ( code >= 0xE8 && code <= 0xEB )
		{
			index = charTables[ op ].indexOf( 'e' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 1 ][ code - 0xE8 ] );
		}
		else if ( code >= 0xEC && code <= 0xEF )
		{
			index = charTables[ op ].indexOf( 0x0131 );

			accentIndex = charTables[ op ].indexOf( accentChars[ 1 ][ code - 0xEC ] );
		}
		else if ( code >= 0xF2 && code <= 0xF6 )
		{
			index = charTables[ op ].indexOf( 'o' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 0 ][ code - 0xF2 ] );
		}
		else if ( code >= 0xF9 && code <= 0xFC )
		{
			index = charTables[ op ].indexOf( 'u' );

			accentIndex = charTables[ op ].indexOf( accentChars[ 1 ][ code - 0xF9 ] );
		}

		if ( index == -1 )
			index = charTables[ op ].length() - 1;
	
		return index;
	}

	public static void restoreFlags()
	{
		System.arraycopy( defaultFlags, 0, enabledFlags, 0, fontCount );
	}
	
	
	/* font flags */
	
	public static void setFlag( int op, int flag )
	{
		enabledFlags[ op ] = flag;
	}
	
	public static void clearFlags( int op )
	{
		for ( int i = 0 ; i < fontCount ; ++i )
		{
			enabledFlags[ i ] = 0;
		}
	}
	
	public static int getFlag( int op )
	{
		return enabledFlags[ op ];
	}

	private static boolean canRender( int op, String text )
	{
		if ( text.length() == 0 )
			return false;
		char c = text.charAt( 0 );
		boolean add = false;
		
		if ( text.length() > 1 )
		{
			char add_char = text.charAt( 1 );
			
			if( charTables[ op ] != null)
				add = charTables[ op ].indexOf( add_char ) != -1;
		}
		
		if ( enabledFlags[ op ] == 1 && 
			( charTables[ op ].indexOf( c ) != -1 || add ) )
			return true;
		else
			return false;
	}

	private static int lineCount;

	private static int usedChars;

	private static String[] wrappedLines = new String[ 32 ];	

	// counters for teletype support
	private static int charCount;
	private static int startY;
	
	public static void drawWrapped( ClipPainter g, int op, String[] text, int x, int y, int width, int spacing, int anchor, int clipWidth, int delay, boolean ttmode )
	{
		charCount=0;
		startY=y;
		if (ttmode) lineCount = wrapLines( text , width , op );
		
		startY -= ( spacing * lineCount ) >> 1;		
		
		if ( wrappedLines==null )
			return;
		
		y = startY;
		
		for( int i = 0; i < wrappedLines.length && wrappedLines[ i ] != null; i++, y += spacing ) 
		{
			charCount+=wrappedLines[i].length()-1;
			if (999<charCount) 
			{	
				drawString( g , op, wrappedLines[ i ], x, y, Graphics.HCENTER, wrappedLines[i].length()-1-(charCount-999));
				break;
			}
			else {drawString( g , op, wrappedLines[ i ], x, y, Graphics.HCENTER, -1);}
		}		
	}
	
	public static void drawIndexed( ClipPainter g, int op, String[] text, short[] indexes, int anchor, int clipWidth, int width, int spacing, int curLine, int curOffset, int delay, boolean updateLines )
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
			charCount+=wrappedLines[i].length()-1;
			if (delay<charCount) {
				drawString( g, 1, wrappedLines[ i ], 88, y, Graphics.TOP | Graphics.HCENTER, wrappedLines[i].length()-1-(charCount-delay) );	
				break;
			}
			else {drawString( g, 1, wrappedLines[ i ], 88, y, Graphics.TOP | Graphics.HCENTER, -1);}				
		}		
	}	

	private static byte wrapLines( final String[] strings, final int width, final int op )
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
		
		int a1 = 0;
		int a2 = 0;
		int a3 = 0;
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
				boolean dc = Localization.languageCode.equals( "ja" ) && str.charAt( wrapIdx ) > 255; 

				boolean ww = str.charAt( wrapIdx ) == ' ' || str.charAt( wrapIdx ) == '/' || dc;

				if ( ww || wrapIdx + 1 == str.length() )
					a3 = a1 < wrapIdx + 1 ? stringWidth ( op, str.substring( a1, wrapIdx + 1 ) ) : 0;

				if ( ww || wrapIdx + 1 == str.length() )
				{
					if ( a3 < width )
					  a2 = wrapIdx + 1;
				}
				
				if ( ww && a3 >= width || wrapIdx + 1 == str.length() )
				{
					if ( a1 == a2 )
						a2 = wrapIdx;
					
					if ( a1 == a2 )
						a2 = wrapIdx;

					wrappedLines[ lineCount ] = str.substring( a1, a2 );
					
					usedChars += a2 - a1;
					
					lineCount++;
					
					a1 = a2;
					a2 = wrapIdx + 1;
				}
				
				wrapIdx++;
				
				if ( wrapIdx >= str.length() && a1 < wrapIdx )
				{					
					wrappedLines[ lineCount ] = str.substring( a1, wrapIdx );
					usedChars += wrapIdx - a1;
					lineCount++;
				}
			}

			strIdx++;
		
			wrapIdx = 0;
			a1 = a2 = a3 = 0;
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
		
		BitmapFont.lineCount = lineCount;
		return lineCount;
	}	
}
