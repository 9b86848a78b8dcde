/*
 * Draws text for two font slots, "big" and "small", using either a bitmap glyph sheet with its
 * data file or a system font that a legacy file configures. loadFont fills the static per-slot
 * tables for a slot and must run before the slot is measured or drawn. For the bitmap path it
 * turns the sheet rows and the advance tables into one seven-value record per glyph. The slot's
 * state and its charset decide which path getTextWidth and drawText take. findCharIndex passes
 * accent glyphs to both through shared static fields. wrapText fills the shared lines array and
 * line count, which drawLines and drawLinesByIndex centre vertically and draw with an optional
 * cumulative character limit.
 */
package com.renrolia.SweetBubbles;

import java.io.DataInputStream;

import unnamed.ClipPainter;
import unnamed.FontMetrics;
import unnamed.Image;
import unnamed.Resources;

public final class BitmapFont
{
	private static final String[] sizeNames = { "big", "small" };
	private static final byte fontCount = (byte)sizeNames.length;
	private static FontMetrics[] fonts = new FontMetrics[fontCount];
	/**
	 * Per font: [0] size level 0..2, which picks from sizeLevelOffsets; [1] index into
	 * styleIndexes; [2] colour of the main text.
	 */
	private static int[][] metrics = new int[fontCount][3];
	/**
	 * Per font: [0] is the shadow colour; null means no shadow is drawn.
	 */
	private static int[][] shadows = new int[fontCount][];
	/**
	 * Per font: [0] colour, [1] and [2] x and y offsets of the outline copy; null means no
	 * outline.
	 */
	private static int[][] outlines = new int[fontCount][];
	private static final int[] sizeLevelOffsets = {8, 0, 16};
	private static final int[] styleIndexes = {0, 1, 2};
	private static byte[] widths = new byte[fontCount];
	private static byte[] baselines = new byte[fontCount];
	private static byte[] lineHeights = new byte[fontCount];
	// per glyph: source x, width, source y, cell height, y offset, x offset, advance
	private static short[][][] glyphMetrics = new short[fontCount][][];
	/**
	 * Per sheet row: [0] row height, [1] a value compared against row 0's to give each glyph's y
	 * offset; only needed while glyphMetrics is built.
	 */
	private static byte[][][] cellSizes = new byte[fontCount][][];
	/**
	 * Per sheet row: n+1 x boundaries for n glyphs, and glyph k spans boundary k to k+1.
	 */
	private static short[][][] glyphCoords = new short[fontCount][][];
	private static String[] charSets = new String[fontCount];
	private static byte[][] xOffsets = new byte[fontCount][];
	private static byte[][] advances = new byte[fontCount][];
	private static byte[] firstCellWidths = new byte[fontCount];
	/**
	 * Row 0's second cell value; it serves as the bitmap baseline and as the reference for glyph y
	 * offsets.
	 */
	private static byte[] firstCellHeights = new byte[fontCount];
	/**
	 * Largest row height over all rows, returned as the bitmap line height.
	 */
	private static byte[] maxCellWidths = new byte[fontCount];
	private static byte[] letterSpacing = new byte[fontCount];
	private static byte[] widthBuffer = new byte[fontCount];
	private static byte[] baselineBuffer = new byte[fontCount];
	private static byte[] heightBuffer = new byte[fontCount];
	/**
	 * Glyph sheets per font; only slot 0 is loaded here, and drawText picks the slot from align >>
	 * 8.
	 */
	public static Image[][] pages = new Image[fontCount][5];
	/**
	 * Set by findCharIndex for accented letters: charset index of the accent glyph, where 0 means
	 * none, and its upward shift in pixels.
	 */
	private static int accentIndex = 0;
	private static int accentOffset = 0;
	/**
	 * One value for both fonts, so the last .dat file loaded sets it.
	 */
	private static int accentLift;
	private static int[] capHeights = new int[fontCount];
	/**
	 * Evaluates to 1: pixels by which each shadow copy and the extra shadow line height are
	 * offset.
	 */
	private static final int shadowOffset = Math.max(1, 0);
	/**
	 * Accent codes indexed by a letter's offset within its range: row 0 serves five-letter ranges,
	 * row 1 four-letter ranges.
	 */
	private static final char[][] accentChars = new char[][] {{96, 180, 710, 732, 168},{96, 180, 710, 168}};
	/**
	 * 1 selects the bitmap sheet, any other value the system font; savedStates keeps what loadFont
	 * decided.
	 */
	private static int[] states = new int[fontCount];
	private static int[] savedStates = new int[fontCount];
	/**
	 * Output of wrapText, ended by the first null, with room for at most 32 lines.
	 */
	private static String[] lines = new String[32];
	/**
	 * Holds the line count of the latest wrap, not a width; drawLines reuses it when wrap is
	 * false.
	 */
	private static int lastWidth;
	private static int wrappedLength;
	/**
	 * Characters counted so far across drawn lines, compared with the reveal limit.
	 */
	private static int charCount;
	private static int baseY;
	
	/**
	 * Wraps without drawing, with param used as the font id; the stored lines and count let a
	 * later drawLines call with wrap false draw them.
	 */
	public static int wrapLines(int param, String[] data, int maxWidth)
	{
		charCount = 0;
		return lastWidth = BitmapFont.wrapText(data, maxWidth, param);
	}
	
	/**
	 * State becomes 1 only if the bitmap data loaded; otherwise the legacy file configures the
	 * system font and both state arrays drop to 0. The system font is created either way, because
	 * text that fails hasAccents is drawn with it.
	 */
	public static void loadFont(int fontId)
	{
		boolean success = loadFontData(fontId);
		states[fontId] = 1;
		savedStates[fontId] = 1;
		if(!success)
		{
			loadLegacyFont(fontId);
			states[fontId] = 0;
			savedStates[fontId] = 0;
		}
		fonts[fontId] = FontMetrics.create(0, styleIndexes[metrics[fontId][1]], sizeLevelOffsets[metrics[fontId][0]]);
		lineHeights[fontId] = (byte)fonts[fontId].getHeight();
		widths[fontId] = (byte)fonts[fontId].getHeight();
		baselines[fontId] = (byte)fonts[fontId].getBaselinePosition();
		// The buffers take whole arrays, so they hold every slot's values; for a bitmap font they
		// are overwritten below with cell values.
		System.arraycopy(widths, 0, widthBuffer, 0, widths.length);
		System.arraycopy(baselines, 0, baselineBuffer, 0, baselines.length);
		System.arraycopy(lineHeights, 0, heightBuffer, 0, lineHeights.length);
		if(states[fontId] == 1)
		{
			firstCellWidths[fontId] = cellSizes[fontId][0][0];
			firstCellHeights[fontId] = cellSizes[fontId][0][1];
			maxCellWidths[fontId] = 0;
			for(int i = 0; i < cellSizes[fontId].length; i++)
			{
				if(cellSizes[fontId][i][0] > maxCellWidths[fontId]){
					maxCellWidths[fontId] = cellSizes[fontId][i][0];}
			}
			System.arraycopy(firstCellWidths, 0, widthBuffer, 0, widthBuffer.length);
			System.arraycopy(firstCellHeights, 0, baselineBuffer, 0, baselineBuffer.length);
			System.arraycopy(maxCellWidths, 0, heightBuffer, 0, heightBuffer.length);
		}
		if(states[fontId] == 1)
		{
			try
			{
				// One record per charset character, built by locating its sheet row and reading
				// that row's boundaries and sizes.
				glyphMetrics[fontId] = new short[charSets[fontId].length()][7];
				int advanceIndex = 0;
				for(int i = 0; i < charSets[fontId].length(); i++)
				{
					int x = 0;
					int charIndex = 0;
					int row;
					// find the row of the sheet that holds this glyph
					for(row = 0; row < glyphCoords[fontId].length && i >= charIndex + glyphCoords[fontId][row].length - 1; row++)
					{
						charIndex += glyphCoords[fontId][row].length - 1;
						x += cellSizes[fontId][row][0];
					}
					glyphMetrics[fontId][i][0] = glyphCoords[fontId][row][i - charIndex];
					glyphMetrics[fontId][i][1] = (short)(glyphCoords[fontId][row][i - charIndex + 1] - glyphCoords[fontId][row][i - charIndex]);
					// The summed heights of the rows above, that is, this row's y on the sheet.
					glyphMetrics[fontId][i][2] = (short)x;
					glyphMetrics[fontId][i][3] = (short)cellSizes[fontId][row][0];
					// A row whose second value is smaller than row 0's is pushed down by the
					// difference, so all rows share row 0's baseline.
					glyphMetrics[fontId][i][4] = (short)(firstCellHeights[fontId] - cellSizes[fontId][row][1]);
					// advanceIndex moves in step with i, so the pair tables are read by charset
					// position.
					glyphMetrics[fontId][i][5] = (short)xOffsets[fontId][advanceIndex];
					glyphMetrics[fontId][i][6] = (short)advances[fontId][advanceIndex];
					advanceIndex++;
				}
			}catch(Exception e) {}
			// The row tables are read only by the loop above; after this a reload has to go
			// through loadFontData again.
			cellSizes[fontId] = null;
			glyphCoords[fontId] = null;
		}
	}
	
	/**
	 * Returns false on any exception, such as a missing file. The .dat name uses the same suffix
	 * as the image that loaded, so a localized sheet is only paired with localized data.
	 */
	private static boolean loadFontData(int fontId)
	{
		String suffix = new StringBuffer().append("-").append(Resources.locales[0][0]).toString();
		try
		{
			DataInputStream in;
			try
			{
				pages[fontId][0] = Image.load(new StringBuffer().append("/").append(sizeNames[fontId]).append(suffix).append(".png").toString());
			}catch(Exception e)
			{
				// fall back to the files without locale suffix
				suffix = "";
				if(pages[fontId][0] == null){
					pages[fontId][0] = Image.load(new StringBuffer().append("/").append(sizeNames[fontId]).append(".png").toString());}
			}
			System.gc();
			in = new DataInputStream(Resources.open(new StringBuffer().append("/").append(sizeNames[fontId]).append(suffix).append(".dat").toString()));
			// The header is a count byte followed by that many two-byte entries, all skipped.
			int skipBytes = in.readByte() << 1;
			in.skipBytes(skipBytes);
			// The position of a character in this string is its glyph index in every other table.
			charSets[fontId] = "";
			short charSetLength = in.readShort();
			for(int i = 0; i < charSetLength; i++){
				charSets[fontId] = new StringBuffer().append(charSets[fontId]).append(String.valueOf(in.readChar())).toString();}
			short coordGroupCount = in.readShort();
			glyphCoords[fontId] = new short[coordGroupCount][];
			for(int i = 0; i < coordGroupCount; i++)
			{
				short coordCount = in.readShort();
				glyphCoords[fontId][i] = new short[coordCount];
				for(int j = 0; j < coordCount; j++){
					glyphCoords[fontId][i][j] = in.readShort();}
			}
			short cellGroupCount = in.readShort();
			cellSizes[fontId] = new byte[cellGroupCount][];
			for(int i = 0; i < cellGroupCount; i++)
			{
				short cellCount = in.readShort();
				cellSizes[fontId][i] = new byte[cellCount];
				for(int j = 0; j < cellCount; j++){
					cellSizes[fontId][i][j] = in.readByte();}
			}
			letterSpacing[fontId] = in.readByte();
			accentLift = in.readByte();
			capHeights[fontId] = in.readByte();
			// Removes a quarter by integer division, e.g. 12 becomes 9.
			capHeights[fontId] -= capHeights[fontId] / 4;
			short sizeValue = in.readShort();
			// Example: 45 gives level 2, 25 gives 1, 10 gives 0.
			metrics[fontId][0] = Math.min(2, sizeValue / 20);
			metrics[fontId][1] = in.readByte();
			metrics[fontId][2] = in.readInt();
			byte shadowFlag = in.readByte();
			byte outlineX = in.readByte();
			byte outlineY = in.readByte();
			int shadowColor = in.readInt();
			int outlineColor = in.readInt();
			if(shadowFlag > 0)
			{
				shadows[fontId] = new int[3];
				shadows[fontId][0] = shadowColor;
				shadows[fontId][1] = -1;
				shadows[fontId][2] = -1;
			}
			// Both outline values must be non-zero; their signs are ignored here, and the copy
			// always sits one pixel right and down.
			if(outlineX != 0 && outlineY != 0)
			{
				outlines[fontId] = new int[3];
				outlines[fontId][0] = outlineColor;
				outlines[fontId][1] = 1;
				outlines[fontId][2] = 1;
			}
			short pairCount = in.readShort();
			advances[fontId] = new byte[pairCount];
			xOffsets[fontId] = new byte[pairCount];
			// Each pair is stored advance first, then x offset.
			for(int i = 0; i < pairCount; i++)
			{
				advances[fontId][i] = in.readByte();
				xOffsets[fontId][i] = in.readByte();
			}
			in.close();
			return true;
		}catch(Exception e) {return false;}
	}
	
	/**
	 * The locale-specific .syf file is tried first; if its stream reports nothing available, the
	 * generic file is opened instead.
	 */
	private static boolean loadLegacyFont(int fontId)
	{
		try
		{
			DataInputStream in;
			if((in = new DataInputStream(Resources.open(new StringBuffer().append("/").append(sizeNames[fontId]).append("-").append(Resources.locales[0][0]).append(".syf").toString()))).available() == 0){
				in = new DataInputStream(Resources.open(new StringBuffer().append("/").append(sizeNames[fontId]).append(".syf").toString()));}
			short sizeValue = in.readShort();
			metrics[fontId][0] = Math.min(2, sizeValue / 20);
			metrics[fontId][1] = in.readByte();
			metrics[fontId][2] = in.readInt();
			byte shadowFlag = in.readByte();
			byte outlineX = in.readByte();
			byte outlineY = in.readByte();
			int shadowColor = in.readInt();
			int outlineColor = in.readInt();
			if(shadowFlag > 0)
			{
				shadows[fontId] = new int[1];
				shadows[fontId][0] = shadowColor;
			}
			if(outlineX != 0 && outlineY != 0)
			{
				// The offset grows to 2 when a shadow is also drawn, so the outline stays visible
				// beyond the one-pixel shadow.
				int shadowRadius = 1;
				if(shadowFlag > 0){
					shadowRadius = 2;}
				outlines[fontId] = new int[3];
				outlines[fontId][0] = outlineColor;
				// A positive value gives +radius and any other value -1, e.g. outlineX -1 and
				// outlineY 1 with a shadow give offsets -1 and 2.
				outlines[fontId][1] = outlineX > 0 ? shadowRadius : -1;
				outlines[fontId][2] = outlineY > 0 ? shadowRadius : -1;
			}
			in.close();
			return true;
		}catch(Exception e)
		{
			metrics[fontId][2] = -1;
			return false;
		}
	}
	
	/**
	 * In the bitmap path the width is the sum of advance plus letterSpacing per character, the
	 * same step drawText moves by, so aligned text lines up; e.g. advances 7 and 6 with spacing 1
	 * give 15.
	 */
	public static int getTextWidth(int fontId, String text)
	{
		if(hasAccents(fontId, text))
		{
			int width = 0;
			int length;
			if((length = text.length()) == 0){
				return 0;}
			for(int i = 0; i < length; i++)
			{
				// The mask keeps the index within 0..255.
				int charIndex = findCharIndex(fontId, text.charAt(i)) & 0xff;
				width += glyphMetrics[fontId][charIndex][6] + letterSpacing[fontId];
			}
			// findCharIndex leaves accent state behind for accented letters; clearing it stops
			// drawText from drawing that accent over its first glyph.
			accentIndex = 0;
			accentOffset = 0;
			return width;
		}
		return fonts[fontId].stringWidth(text);
	}
	
	public static int getLineHeight(int fontId){
		if(states[fontId] == 1){
			return maxCellWidths[fontId];}
		// Example: font height 14 with a shadow gives 14 + 2 = 16.
		return lineHeights[fontId] + (shadows[fontId] != null ? shadowOffset << 1 : 0);
	}
	
	public static int getBaseline(int fontId){
		if(states[fontId] == 1){
			return firstCellHeights[fontId];}
		return baselines[fontId];
	}
	
	/**
	 * A negative charLimit draws the whole text, otherwise only its first charLimit characters.
	 * The bitmap branch handles align bits 1 and 8 for x and 0x40 and 2 for y itself; the system
	 * branch passes the remaining bits to drawString.
	 */
	public static void drawText(ClipPainter canvas, int fontId, String text, int x, int y, int align, int charLimit)
	{
		if(hasAccents(fontId, text))
		{
			int maxChars = charLimit;
			int alignment = align;
			int centerY = y;
			int centerX = x;
			String displayText = text;
			int fontIndex = fontId;
			int clipX = canvas.getClipX();
			int clipY = canvas.getClipY();
			int clipW = canvas.getClipWidth();
			int clipH = canvas.getClipHeight();
			int pageIndex = alignment >> 8;
			int drawX = centerX;
			int drawY = centerY;
			int limit = maxChars >= 0 ? Math.min(maxChars, displayText.length()) : displayText.length();
			if((alignment & 1) != 0){
				// Example: width 40 at x 64 starts the text at 44.
				drawX = centerX - (getTextWidth(fontIndex, displayText) >> 1);}
			else if((alignment & 8) != 0){
				drawX = centerX - getTextWidth(fontIndex, displayText);}
			if((alignment & 0x40) != 0){
				drawY = centerY - capHeights[fontIndex];}
			else if((alignment & 2) != 0){
				drawY = centerY - (capHeights[fontIndex] >> 1);}
			for(int i = 0; i < limit; i++)
			{
				int charIndex = findCharIndex(fontIndex, displayText.charAt(i)) & 0xff;
				// clipRect narrows the clip to the glyph cell, then the whole sheet is drawn
				// shifted so the glyph's source corner lands there. The saved clip is restored
				// after each glyph, because clipRect only intersects with the current clip.
				canvas.clipRect(drawX + glyphMetrics[fontIndex][charIndex][5], drawY + glyphMetrics[fontIndex][charIndex][4], glyphMetrics[fontIndex][charIndex][1], glyphMetrics[fontIndex][charIndex][3]);
				canvas.drawImage(pages[fontIndex][pageIndex], drawX - glyphMetrics[fontIndex][charIndex][0] + glyphMetrics[fontIndex][charIndex][5], drawY - glyphMetrics[fontIndex][charIndex][2] + glyphMetrics[fontIndex][charIndex][4], 20);
				canvas.setClip(clipX, clipY, clipW, clipH);
				// draw the accent set by findCharIndex above the base letter
				if(accentIndex < 0){
					accentIndex = accentOffset = 0;}
				if(accentIndex != 0)
				{
					// Uppercase letters arrive with accentLift and lowercase with 0; both get 2
					// more pixels of lift.
					accentOffset += 2;
					// Centres the accent over the base glyph, e.g. base width 8 and accent width 4
					// put it at drawX + 2.
					int accentX = drawX + (glyphMetrics[fontIndex][charIndex][1] >> 1) - (glyphMetrics[fontIndex][accentIndex][1] >> 1);
					canvas.clipRect(accentX, drawY + glyphMetrics[fontIndex][accentIndex][4] - accentOffset, glyphMetrics[fontIndex][accentIndex][1], glyphMetrics[fontIndex][accentIndex][3]);
					canvas.drawImage(pages[fontIndex][pageIndex], accentX - glyphMetrics[fontIndex][accentIndex][0], drawY - glyphMetrics[fontIndex][accentIndex][2] + glyphMetrics[fontIndex][accentIndex][4] - accentOffset, 20);
					accentIndex = 0;
					accentOffset = 0;
					canvas.setClip(clipX, clipY, clipW, clipH);
				}
				drawX += glyphMetrics[fontIndex][charIndex][6] + letterSpacing[fontIndex];
			}
			canvas.setClip(clipX, clipY, clipW, clipH);
		}else
		{
			int maxChars = charLimit;
			int alignment = align;
			int centerY = y;
			int centerX = x;
			String displayText = text;
			int fontIndex = fontId;
			canvas.setFont(fonts[fontIndex]);
			// Centring is done here and the bit cleared, so drawString does not centre the text
			// again.
			if((alignment & 1) != 0){
				centerX -= fonts[fontIndex].stringWidth(displayText) >> 1;
				alignment ^= 1;
			}
			// After moving up by half the font height, bit 2 is replaced by 0x10 for drawString.
			if((alignment & 2) != 0){
				centerY -= fonts[fontIndex].getHeight() >> 1;
				alignment ^= 2;
				alignment |= 0x10;
			}
			if(maxChars >= 0){
				displayText = displayText.substring(0, Math.min(maxChars, displayText.length()));}
			// Order matters: the outline, then four diagonal shadow copies one pixel away, then
			// the main colour, each pass covering the earlier ones.
			if(outlines[fontIndex] != null)
			{
				canvas.setArgb(outlines[fontIndex][0]);
				canvas.drawString(displayText, centerX + outlines[fontIndex][1], centerY + outlines[fontIndex][2], alignment);
			}
			if(shadows[fontIndex] != null)
			{
				canvas.setArgb(shadows[fontIndex][0]);
				canvas.drawString(displayText, centerX + shadowOffset, centerY + shadowOffset, alignment);
				canvas.drawString(displayText, centerX + shadowOffset, centerY - shadowOffset, alignment);
				canvas.drawString(displayText, centerX - shadowOffset, centerY + shadowOffset, alignment);
				canvas.drawString(displayText, centerX - shadowOffset, centerY - shadowOffset, alignment);
			}
			canvas.setArgb(metrics[fontIndex][2]);
			canvas.drawString(displayText, centerX, centerY, alignment);
		}
	}
	
	// Maps accented Latin-1 letters to their base glyph and remembers the accent glyph to draw on top.
	private static int findCharIndex(int fontId, int charCode)
	{
		int index = charSets[fontId].indexOf(charCode);
		// Characters outside these ranges keep their charset position and leave the accent state
		// untouched. Example: 194 maps to 'A' with accent accentChars[0][2] and lift accentLift.
		if(charCode >= 192 && charCode <= 196)
		{
			index = charSets[fontId].indexOf("A");
			accentIndex = charSets[fontId].indexOf(accentChars[0][charCode - 192]);
			accentOffset = accentLift;
		}else if(charCode >= 200 && charCode <= 203)
		{
			index = charSets[fontId].indexOf("E");
			accentIndex = charSets[fontId].indexOf(accentChars[1][charCode - 200]);
			accentOffset = accentLift;
		}else if(charCode >= 204 && charCode <= 207)
		{
			index = charSets[fontId].indexOf("I");
			accentIndex = charSets[fontId].indexOf(accentChars[1][charCode - 204]);
			accentOffset = accentLift;
		}else if(charCode >= 210 && charCode <= 214)
		{
			index = charSets[fontId].indexOf("O");
			accentIndex = charSets[fontId].indexOf(accentChars[0][charCode - 210]);
			accentOffset = accentLift;
		}else if(charCode >= 217 && charCode <= 220)
		{
			index = charSets[fontId].indexOf("U");
			accentIndex = charSets[fontId].indexOf(accentChars[1][charCode - 217]);
			accentOffset = accentLift;
		}else if(charCode >= 224 && charCode <= 228)
		{
			index = charSets[fontId].indexOf("a");
			accentIndex = charSets[fontId].indexOf(accentChars[0][charCode - 224]);
		}else if(charCode >= 232 && charCode <= 235)
		{
			index = charSets[fontId].indexOf("e");
			accentIndex = charSets[fontId].indexOf(accentChars[1][charCode - 232]);
		}else if(charCode >= 236 && charCode <= 239)
		{
			index = charSets[fontId].indexOf(305);
			accentIndex = charSets[fontId].indexOf(accentChars[1][charCode - 236]);
		}else if(charCode >= 242 && charCode <= 246)
		{
			index = charSets[fontId].indexOf("o");
			accentIndex = charSets[fontId].indexOf(accentChars[0][charCode - 242]);
		}else if(charCode >= 249 && charCode <= 252)
		{
			index = charSets[fontId].indexOf("u");
			accentIndex = charSets[fontId].indexOf(accentChars[1][charCode - 249]);
		}
		// Unknown characters, or a base letter missing from the charset, fall back to the last
		// glyph.
		if(index == -1){
			index = charSets[fontId].length() - 1;}
		return index;
	}
	
	public static void restoreStates(){
		// Undoes setState and resetStates by restoring what loadFont decided.
		System.arraycopy(savedStates, 0, states, 0, fontCount);}
	
	public static void setState(int fontId, int state){
		states[fontId] = state;}
	
	/**
	 * param is ignored; every font switches to the system font until restoreStates.
	 */
	public static void resetStates(int param)
	{
		for(int i = 0; i < fontCount; i++){
			states[i] = 0;}
	}
	
	public static int getState(int fontId){
		return states[fontId];}
	
	/**
	 * Decides whether the bitmap path is used: the font must be in state 1 and the first or second
	 * character must be in its charset, e.g. "1x" qualifies if only 'x' is. Empty text always
	 * takes the system path.
	 */
	private static boolean hasAccents(int fontId, String text)
	{
		if(text.length() == 0){
			return false;}
		char firstChar = text.charAt(0);
		boolean supportsSpecial = false;
		if(text.length() > 1)
		{
			char secondChar = text.charAt(1);
			if(charSets[fontId] != null){
				supportsSpecial = charSets[fontId].indexOf(secondChar) != -1;}
		}
		return states[fontId] == 1 && (charSets[fontId].indexOf(firstChar) != -1 || supportsSpecial);
	}
	
	/**
	 * Draws the wrapped lines centred at x, one lineHeight apart, as a block centred vertically on
	 * y.
	 */
	public static void drawLines(ClipPainter canvas, int fontId, String[] text, int x, int y, int maxWidth, int lineHeight, int minLines, int maxLines, int param, boolean wrap)
	{
		charCount = 0;
		baseY = y;
		if(wrap){
			lastWidth = BitmapFont.wrapText(text, maxWidth, fontId);}
		// Example: 3 lines of height 12 start 18 pixels above y.
		baseY -= lineHeight * lastWidth >> 1;
		if(lines == null){
			return;}
		int lineY = baseY;
		for(int i = 0; i < lines.length && lines[i] != null; i++)
		{
			// Each line adds its length minus one; once the total passes 999, that line is cut to
			// the remaining count and nothing after it is drawn.
			charCount += lines[i].length() - 1;
			if(999 < charCount)
			{
				BitmapFont.drawText(canvas, fontId, lines[i], x, lineY, 1, lines[i].length() - 1 - (charCount - 999));
				return;
			}
			BitmapFont.drawText(canvas, fontId, lines[i], x, lineY, 1, -1);
			lineY += lineHeight;
		}
	}
	
	/**
	 * Picks the lines named by indices, wraps them with font 1, and draws them at x 64 with align
	 * 17 around y 80. centerX is the reveal limit here: negative means 999, and zero draws
	 * nothing.
	 */
	public static void drawLinesByIndex(ClipPainter canvas, int fontId, String[] lines, short[] indices, int x, int y, int maxWidth, int lineHeight, int minLines, int maxLines, int centerX, boolean wrap)
	{
		charCount = 0;
		baseY = 80;
		if(wrap)
		{
			String[] wrappedLines = new String[indices.length];
			for(int i = 0; i < indices.length; i++){
				wrappedLines[i] = lines[indices[i]];}
			lastWidth = BitmapFont.wrapText(wrappedLines, maxWidth, 1);
		}
		baseY -= lineHeight * lastWidth >> 1;
		if(centerX < 0){
			centerX = 999;}
		if(BitmapFont.lines == null || centerX == 0){
			return;}
		int lineY = baseY;
		for(int i = 0; i < BitmapFont.lines.length && BitmapFont.lines[i] != null; i++)
		{
			// Example: limit 12 with lines of length 10 and 8: the first adds 9 and is drawn
			// whole, the second brings the total to 16 and shows 7 - 4 = 3 characters.
			charCount += BitmapFont.lines[i].length() - 1;
			if(centerX < charCount)
			{
				BitmapFont.drawText(canvas, 1, BitmapFont.lines[i], 64, lineY, 17, BitmapFont.lines[i].length() - 1 - (charCount - centerX));
				return;
			}
			BitmapFont.drawText(canvas, 1, BitmapFont.lines[i], 64, lineY, 17, -1);
			lineY += lineHeight;
		}
	}
	
	/**
	 * Breaks each raw line into pieces that fit maxWidth as measured by getTextWidth, stores them
	 * in lines and returns how many there are; each raw line starts a new piece.
	 */
	private static byte wrapText(String[] rawLines, int maxWidth, int fontId)
	{
		// right-to-left text is wrapped in reverse order and flipped back afterwards
		if(Game.rightToLeft && !Game.nativeRtl)
		{
			// The caller's array is reversed in place.
			for(int i = 0; i < rawLines.length / 2; i++)
			{
				String temp = rawLines[i];
				rawLines[i] = rawLines[rawLines.length - 1 - i];
				rawLines[rawLines.length - 1 - i] = temp;
			}
		}
		int charIndex = 0;
		int lineStart = 0;
		int lastBreak = 0;
		int lineWidth = 0;
		int lineCount = 0;
		byte lineIndex = 0;
		BitmapFont.wrappedLength = 0;
		for(int i = 0; i < BitmapFont.lines.length; i++){
			BitmapFont.lines[i] = null;}
		while(lineCount < rawLines.length)
		{
			String currentLine = rawLines[lineCount];
			while(currentLine != null && charIndex < currentLine.length())
			{
				boolean isCJK = false;
				// For Japanese every character above 255 is a break point, so text may wrap
				// between any two of them.
				if(Game.language.equals("ja") && currentLine.charAt(charIndex) > 255){
					isCJK = true;}
				boolean isBreakPoint;
				// Width is measured only at break points and at the last character, from lineStart
				// up to and including the current character.
				if((isBreakPoint = currentLine.charAt(charIndex) == ' ' || currentLine.charAt(charIndex) == '/' || isCJK) || charIndex + 1 == currentLine.length()){
					lineWidth = lineStart < charIndex + 1 ? BitmapFont.getTextWidth(fontId, currentLine.substring(lineStart, charIndex + 1)) : 0;}
				if(isBreakPoint || charIndex + 1 == currentLine.length())
				{
					if(lineWidth < maxWidth){
						lastBreak = charIndex + 1;}
				}
				// Example: "ab cd" where "ab " fits and the whole does not: lastBreak stays 3, so
				// "ab " is emitted, and the tail check below then emits "cd".
				if((isBreakPoint && lineWidth >= maxWidth) || charIndex + 1 == currentLine.length())
				{
					// No break has fitted since lineStart, so the piece is cut just before the
					// current character and an over-long word still moves forward.
					if(lineStart == lastBreak){
						lastBreak = charIndex;}
					if(lineStart == lastBreak){
						lastBreak = charIndex;}
					BitmapFont.lines[lineIndex] = currentLine.substring(lineStart, lastBreak);
					BitmapFont.wrappedLength += lastBreak - lineStart;
					lineIndex++;
					lineStart = lastBreak;
					lastBreak = charIndex + 1;
				}
				charIndex++;
				// Emits whatever follows the last cut when the raw line ends.
				if(charIndex >= currentLine.length() && lineStart < charIndex)
				{
					BitmapFont.lines[lineIndex] = currentLine.substring(lineStart, charIndex);
					BitmapFont.wrappedLength += charIndex - lineStart;
					lineIndex++;
				}
			}
			lineCount++;
			charIndex = lineWidth = lineStart = lastBreak = 0;
		}
		// A final piece consisting only of that punctuation mark is left out of the count.
		if(Game.eastAsian && lineIndex > 1 && BitmapFont.lines[lineIndex - 1].equals("\u3002")){
			lineIndex--;}
		if(Game.rightToLeft && !Game.nativeRtl && lineIndex > 1)
		{
			// Puts the pieces back in reading order after the input was reversed above.
			for(int i = 0; i < lineIndex / 2; i++)
			{
				if(lineIndex - 1 - i != i)
				{
					String temp = BitmapFont.lines[lineIndex - 1 - i];
					BitmapFont.lines[lineIndex - 1 - i] = BitmapFont.lines[i];
					BitmapFont.lines[i] = temp;
				}
			}
		}
		lastWidth = lineIndex;
		return lineIndex;
	}
}
