package com.renrolia.SweetBubbles;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Resources;

public final class Localization
{
	public static int languageIndex = -1;
	
	public static String languageCode;
	private static String countryCode;
	
	public static String[] strings = new String[ 99 ];
	public static String[] languageNames, languageLabels, languageExtras;
	public static String[] languageFiles = { "/en.lng", "/sp.lng" };
		
	public static boolean rightToLeft;
	public static boolean japaneseActive;
		
	/**
	 * Without Bengali glyphs both characters are expected to fall back to the same width, so equal
	 * widths mean no support.
	 */
	private static boolean bengaliSupported = Font.getDefaultFont().stringWidth( String.valueOf( '\u09F7' ) ) != Font.getDefaultFont().stringWidth( String.valueOf( '\u0985' ) );
	
	/** true if the two Arabic samples render differently in the default font */
	public static final boolean arabicUnshaped = !glyphsMatch( "\u0627\u0644\u0645\u0633\u062D", "\u0627\u0644\u0645\u0633" );
	private static boolean arabicSupported = Font.getDefaultFont().stringWidth( String.valueOf( '\u0627' ) ) != Font.getDefaultFont().stringWidth( String.valueOf( '\u0628' ) );
	
	/** if Japanese glyphs are mapped to the default font */
	private static boolean japaneseSupported = !glyphsMatch( "\u52C9", "\u5F37" ) && !glyphsMatch( "\u30CF", "\u30D2" );
	
	
	/**
	 *	Load available language files and their corresponding friendly names
	 *	by parsing them from file /cf.lng
	 */
	public static void loadLanguageTable() 
	{
		// At most 64 lines, i.e. 16 languages; more lines end readStringFile's read early.
		String[] filenames = new String[64];
		
		// fill the array with lines read from the file
		Localization.readStringFile( "/cf.lng", 0, filenames );

		// find number of non-empty lines
		int languages = 0;
		for ( int i = 0; i < filenames.length; i++ )
			if ( filenames[ i ] != null && filenames[ i ].length() > 0 )
				++languages;

		// Each language takes four lines: file, name, label, extra. E.g. 10 non-empty lines give 2
		// languages and the last 2 lines are dropped. Non-empty lines must come first, since
		// copying starts at index 0.
		int languageCount = languages / 4;
		String[] files  = new String [ languageCount ];
		String[] names  = new String [ languageCount ];
		String[] labels = new String [ languageCount ];
		String[] extras = new String [ languageCount ];
		
		for ( int i = 0; i < languageCount; i++ )
		{
			names[ i ] = "";
			files[ i ] = "";
			labels[ i ] = "";
			extras[ i ] = "";
		}
		
		// copy all existing strings to the new array
		for ( int i = 0; i < languages; i += 4 ) 
		{
			files		[ i / 4] = filenames[ i ];
			names		[ i / 4] = filenames[ i + 1 ];
			labels		[ i / 4] = filenames[ i + 2 ];
			extras		[ i / 4] = filenames[ i + 3 ];
		}

		// drop the last character of the last language label:
		labels[ languageCount - 1 ] = labels[ languageCount - 1 ].substring( 0, labels[ languageCount - 1 ].length() - 1 );

		for ( int i = 0; i < files.length; i++ )
		{
			// exclude Arabic if needed
			if ( files[ i ].startsWith( "ar" ) && !arabicSupported )
			{
				--languageCount;
			}
			// exclude Bengali if needed
			else if ( files[ i ].startsWith( "bn" ) && !bengaliSupported )		
			{
				--languageCount;
			}
			// exclude Russian always
			else if ( files[ i ].startsWith( "ru" ) )		
			{
				--languageCount;
			}
			// exclude Japanese if needed
			else if ( files[ i ].startsWith( "ja" ) && !japaneseSupported )
			{
				--languageCount;
			}
		}
		
		// actual array stored in the class:
		languageFiles	= new String [ languageCount ];
		languageNames	= new String [ languageCount ];
		languageLabels	= new String [ languageCount ];
		languageExtras	= new String [ languageCount ];
		
		int j = 0;
		// Must apply exactly the same exclusions as the counting pass above, or j runs past the
		// arrays or leaves null entries.
		for ( int i = 0; i < files.length; i++ )
		{
			// exclude Arabic if needed
			if ( ( files[ i ].startsWith( "ar" ) && !arabicSupported ) )
				continue;
			
			// exclude Bengali if needed
			if ( files[ i ].startsWith( "bn" ) && !bengaliSupported )
				continue;
			
			// exclude Russian always
			if ( files[ i ].startsWith( "ru" ) )
				continue;			
			
			// exclude Japanese if needed
			if ( files[ i ].startsWith( "ja" ) && !japaneseSupported )
				continue;
			
			// The leading slash is what detectLocale compares against and what readStringFile
			// strips.
			languageFiles	[ j ] = "/" + files[	 i ];
			languageNames	[ j ] = names[ i ];
			languageLabels	[ j ] = labels[ i ];
			languageExtras	[ j ] = extras[ i ];
			j++;		
		}
	}
	

	public static void readStringFile( String filename, int startIndex, String[] strings ) 
	{
		// Stays 0 if the file cannot be opened, so the shaping loop below does nothing.
		short len = 0;
		
		// invoke GC to recover free heap memory:
		System.gc();

		// result is not used
		filename.equals( "/cf.lng" );

		try
		{
			// open packfile:
			DataInputStream dis;
			dis = new DataInputStream( Resources.open( filename ) );

			// skip file header:
			dis.skip( 0 );

			// get position of string table:
			int stringTablePos = dis.readInt();

			// readInt has already consumed 4 bytes, so the table offset is counted from the start
			// of the file.
			dis.skip( stringTablePos - 4 );

			// read number of strings:
			len = dis.readShort();

			// temporary array for string lengths:
			int[] stringLengths = new int[ len ];

			// allocate array for string data:
			short maxlen = dis.readShort();
			// Every string must fit in maxlen bytes.
			byte[] strData = new byte[ maxlen ];
			
			// read string lengths into temporary array:
			int length, lowByte;
			
			// Each length is one byte when non-negative; a negative byte carries the high bits and
			// is followed by a low byte, e.g. 0xFE 0x05 gives 2, then (2 << 7) | 5 = 261.
			for( int i = 0; i < len; i++ ) 
			{
				length = dis.readByte();

				if ( length < 0 ) 
				{
					length = -1 * length;
					lowByte = dis.readByte();
					length = ( length << 7 ) | lowByte;
				}

				stringLengths[i] = length;
			}

			// read strings one by one:
			for ( int i = 0; i < len; i++ )
			{
				// read data into buffer:
				for ( int j = 0; j < stringLengths[ i ]; j++ )
					strData[ j ] = dis.readByte();

				// make string out of it:
				try
				{
					if ( i == 0 )
					{
						// skip a UTF-8 byte order mark at the start of the first string
						if ( ( strData[ 0 ] == (byte)0xEF )
						  && ( strData[ 1 ] == (byte)0xBB )
						  && ( strData[ 2 ] == (byte)0xBF ) )
						{
							strings[i] = new String( strData, 3, stringLengths[i] - 3, "UTF-8" );
						}
						else
						{
							strings[i] = new String( strData, 0, stringLengths[i], "UTF-8" );
						}
					}
					else
					{
						strings[i] = new String( strData, 0, stringLengths[i], "UTF-8" );
					}
				}
				catch ( Exception e )
				{
					// Falls back to the platform default encoding when UTF-8 decoding throws.
					strings[i] = new String( strData, 0, stringLengths[i] );
				}
			}

			dis.close();
		} catch ( Exception e ) 
	    {
		}

		// The table file is shaped too, since it holds the Arabic language name. A string is
		// shaped once, at its first Arabic-block character.
		if( arabicSupported && !arabicUnshaped )
		{
			if ( filename.startsWith( "/ar" ) || filename.startsWith( "/cf" ) )
			{
				// convert Arabic strings to shaped format:
				for ( int i = 0; i < len; i++ )
				{
					for ( int j = 0; j < strings[i].length(); j++ )
					{
						if ( ( strings[i].charAt( j ) >= '\u0600' && strings[i].charAt( j ) <= '\u06FF' ) || ( strings[i].charAt( j ) >= '\u0750' && strings[i].charAt( j ) <= '\u077F' ) )
						{
							strings[i] = ArabicShaper.shapeArabic( strings[i] );
							break;
						}
					}
				}			
			}
		}
		// Takes the two characters after the leading slash, e.g. "/sp.lng" gives "sp". Loading the
		// table sets it to "cf".
		languageCode = filename.substring( 1, 3 );

		BitmapFont.restoreFlags();

		// Flags are restored for every file and cleared only for scripts the device font can draw.
		if ( ( arabicSupported && languageCode.equals( "ar" ) ) || ( bengaliSupported && languageCode.equals( "bn" ) ) ||
				( japaneseSupported && languageCode.equals( "ja" ) ) )
		{
			BitmapFont.clearFlags( 0 );
		}
		
		rightToLeft = ( arabicSupported && languageCode.equals( "ar" ) );
		japaneseActive = ( japaneseSupported && languageCode.equals( "ja" ) );
		
		// invoke GC to recover free heap memory:
		System.gc();
	}
	
	/**
	 * Draws both texts into a square one font height per side and compares the pixels; anything
	 * drawn past that square is ignored. Identical fallback glyphs also count as a match.
	 */
	private static boolean glyphsMatch( String firstText, String secondText )
	{
		Image firstImage = Image.createImage( Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight() );
		Image secondImage = Image.createImage( Font.getDefaultFont().getHeight(), Font.getDefaultFont().getHeight() );
		
		Graphics firstGraphics = firstImage.getGraphics();
		firstGraphics.drawString( firstText, 0, 0, 0 );
		
		Graphics secondGraphics = secondImage.getGraphics();
		secondGraphics.drawString( secondText, 0, 0, 0 );
		
		int [] firstPixels = new int[ firstImage.getWidth() * firstImage.getHeight() ];
		int [] secondPixels = new int[ secondImage.getWidth() * secondImage.getHeight() ];
		
		firstImage.getRGB( firstPixels, 0, firstImage.getWidth(), 0, 0, firstImage.getWidth(), firstImage.getHeight() );
		secondImage.getRGB( secondPixels, 0, secondImage.getWidth(), 0, 0, secondImage.getWidth(), secondImage.getHeight() );
		
		boolean match = true;
		for ( int i = 0; i < firstPixels.length; i++ )
		{
			if ( firstPixels[ i ] != secondPixels[ i ] )
			{
				match = false;
				break;
			}
		}
				
		return match;
	}
	
	public static boolean detectLocale()
	{
		// A language already chosen is kept; -1 means none yet.
		if ( languageIndex != -1 )
			return true;
	
		String locale = System.getProperty( "microedition.locale" );
		if ( locale != null )
		{
			int separatorIndex = locale.indexOf( '-' );
			if ( separatorIndex == -1 )
				separatorIndex = locale.indexOf( '_' );
			if ( separatorIndex != -1 )
			{
				languageCode = locale.substring( 0, separatorIndex );
				locale = locale.substring( separatorIndex + 1 );
				separatorIndex = locale.indexOf( '-' );
				if ( separatorIndex == -1 )
					separatorIndex = locale.indexOf( '_' );
				// Only the first part after the separator is kept and cut to two letters, e.g.
				// "pt_BRA" gives "BR".
				countryCode = separatorIndex == -1 ? locale : locale.substring( 0, separatorIndex );
				if ( countryCode != null && countryCode.length() > 2 )
					countryCode = countryCode.substring( 0, 2 );
			}
			else
			{
				languageCode = locale;
			}
		}
		// With no locale property, the earlier languageCode is used as is.
		if ( languageCode  == null || languageCode.length() == 0 )
			return false;

		// look for language-region match:
		languageIndex = -1;
		for ( int n = 0; n < languageFiles.length; n++ )
		{
			if ( ( "/" + languageCode + "-" + countryCode + ".lng" ).equals( languageFiles[ n ] ) )
			{
				languageIndex = n;
				break;
			}
		}
			
		// language found?
		if ( languageIndex == -1 )
		{
			// look for language-only match:
			for ( int n = 0; n < languageFiles.length; n++ )
			{
				if ( ( "/" + languageCode + ".lng" ).equals( languageFiles[ n ] ) )
				{
					languageIndex = n;
					break;
				}
			}
		}

		// language found?
		if ( languageIndex == -1 )
			return false;

		// all done
		return true;
		
	}
}
