/*
 * Converts logical-order Arabic-script text into presentation-form glyphs laid out in display
 * order. shapeArabic first picks each letter's contextual form from glyphTable by checking whether
 * its neighbours connect to it. It then collapses the lam-alef pairs and walks the shaped
 * characters, splitting them into right-to-left and left-to-right runs. Runs gather in inputBuffer
 * and move into outputBuffer through flushReversedWords, which reverses them, or flushBuffer,
 * which keeps their order; because both usually insert at the front, earlier runs end up to the
 * right of later ones. The three StringBuffers are static and shared, and each shapeArabic call
 * clears them before use.
 */
package com.renrolia.SweetBubbles;

import java.util.Vector;

public final class ArabicShaper {
    private static final String lamAlefLigature = new StringBuffer().append(String.valueOf('\ufedf')).append(String.valueOf('\ufe8e')).toString();
    private static final String lamAlefLigatureAlt = new StringBuffer().append(String.valueOf('\ufee0')).append(String.valueOf('\ufe8e')).toString();
    private static final String lamAlefIsolatedMark = String.valueOf('\ufefb');
    private static final String lamAlefFinalMark = String.valueOf('\ufefc');
    /**
     * There is one row per supported letter: the base character followed by four contextual
     * glyphs, read through the letter, finalForm, initialForm, medialForm and isolatedForm fields.
     * shapeArabic searches this table linearly and treats 43, the current row count, as its
     * length, so adding a row also means raising that bound.
     */
    private static ArabicLetterForms[] glyphTable = {
        new ArabicLetterForms('\u0630', '\ufeac', '\ufeab', '\ufeac', '\ufeab'),
        new ArabicLetterForms('\u062f', '\ufeaa', '\ufea9', '\ufeaa', '\ufea9'),
        new ArabicLetterForms('\u062c', '\ufe9e', '\ufe9f', '\ufea0', '\ufe9d'),
        new ArabicLetterForms('\u062d', '\ufea2', '\ufea3', '\ufea4', '\ufea1'),
        new ArabicLetterForms('\u062e', '\ufea6', '\ufea7', '\ufea8', '\ufea5'),
        new ArabicLetterForms('\u0647', '\ufeea', '\ufeeb', '\ufeec', '\ufee9'),
        new ArabicLetterForms('\u0639', '\ufeca', '\ufecb', '\ufecc', '\ufec9'),
        new ArabicLetterForms('\u063a', '\ufece', '\ufecf', '\ufed0', '\ufecd'),
        new ArabicLetterForms('\u0641', '\ufed2', '\ufed3', '\ufed4', '\ufed1'),
        new ArabicLetterForms('\u0642', '\ufed6', '\ufed7', '\ufed8', '\ufed5'),
        new ArabicLetterForms('\u062b', '\ufe9a', '\ufe9b', '\ufe9c', '\ufe99'),
        new ArabicLetterForms('\u0635', '\ufeba', '\ufebb', '\ufebc', '\ufeb9'),
        new ArabicLetterForms('\u0636', '\ufebe', '\ufebf', '\ufec0', '\ufebd'),
        new ArabicLetterForms('\u0637', '\ufec2', '\ufec3', '\ufec4', '\ufec1'),
        new ArabicLetterForms('\u0643', '\ufeda', '\ufedb', '\ufedc', '\ufed9'),
        new ArabicLetterForms('\u0645', '\ufee2', '\ufee3', '\ufee4', '\ufee1'),
        new ArabicLetterForms('\u0646', '\ufee6', '\ufee7', '\ufee8', '\ufee5'),
        new ArabicLetterForms('\u062a', '\ufe96', '\ufe97', '\ufe98', '\ufe95'),
        new ArabicLetterForms('\u0627', '\ufe8e', '\ufe8d', '\ufe8e', '\ufe8d'),
        new ArabicLetterForms('\u0644', '\ufede', '\ufedf', '\ufee0', '\ufedd'),
        new ArabicLetterForms('\u0628', '\ufe90', '\ufe91', '\ufe92', '\ufe8f'),
        new ArabicLetterForms('\u064a', '\ufef2', '\ufef3', '\ufef4', '\ufef1'),
        new ArabicLetterForms('\u0633', '\ufeb2', '\ufeb3', '\ufeb4', '\ufeb1'),
        new ArabicLetterForms('\u0634', '\ufeb6', '\ufeb7', '\ufeb8', '\ufeb5'),
        new ArabicLetterForms('\u0638', '\ufec6', '\ufec7', '\ufec8', '\ufec5'),
        new ArabicLetterForms('\u0632', '\ufeb0', '\ufeaf', '\ufeb0', '\ufeaf'),
        new ArabicLetterForms('\u0648', '\ufeee', '\ufeed', '\ufeee', '\ufeed'),
        new ArabicLetterForms('\u0629', '\ufe94', '\ufe93', '\ufe93', '\ufe93'),
        new ArabicLetterForms('\u0649', '\ufef0', '\ufeef', '\ufef0', '\ufeef'),
        new ArabicLetterForms('\u0631', '\ufeae', '\ufead', '\ufeae', '\ufead'),
        new ArabicLetterForms('\u0624', '\ufe86', '\ufe85', '\ufe86', '\ufe85'),
        new ArabicLetterForms('\u0621', '\ufe80', '\ufe80', '\ufe80', '\ufe80'),
        new ArabicLetterForms('\u0626', '\ufe8a', '\ufe8b', '\ufe8c', '\ufe89'),
        new ArabicLetterForms('\u0623', '\ufe84', '\ufe83', '\ufe84', '\ufe83'),
        new ArabicLetterForms('\u0622', '\ufe82', '\ufe81', '\ufe82', '\ufe81'),
        new ArabicLetterForms('\u0625', '\ufe88', '\ufe87', '\ufe88', '\ufe87'),
        new ArabicLetterForms('\u067e', '\ufb57', '\ufb58', '\ufb59', '\ufb56'),
        new ArabicLetterForms('\u0686', '\ufb7b', '\ufb7c', '\ufb7d', '\ufb7a'),
        new ArabicLetterForms('\u0698', '\ufb8b', '\ufb8a', '\ufb8b', '\ufb8a'),
        new ArabicLetterForms('\u06a9', '\ufb8f', '\ufb90', '\ufb91', '\ufb8e'),
        new ArabicLetterForms('\u06af', '\ufb93', '\ufb94', '\ufb95', '\ufb92'),
        new ArabicLetterForms('\u06cc', '\ufbfd', '\ufef3', '\ufef4', '\ufbfc'),
        new ArabicLetterForms('\u06c0', '\ufba5', '\ufba4', '\ufba5', '\ufba4')
    };

    static {
        // Alternate single-byte glyph codes; built but never used.
        ArabicLetterForms[] legacyGlyphTable = {
            new ArabicLetterForms('\u0630', '\u00b5', '\u0082', '\u00b5', '\u0082'),
            new ArabicLetterForms('\u062f', '\u00b4', '\u0081', '\u00b4', '\u0081'),
            new ArabicLetterForms('\u062c', '\u009b', '\u00b1', '\u00f9', '\u00bf'),
            new ArabicLetterForms('\u062d', '\u009c', '\u00b2', '\u00fa', '\u00c0'),
            new ArabicLetterForms('\u062e', '\u009d', '\u00b3', '\u00fe', '\u00c1'),
            new ArabicLetterForms('\u0647', '\u00ac', '\u00e4', '\u0093', '\u00d5'),
            new ArabicLetterForms('\u0639', '\u00c9', '\u00d3', '\u008b', '\u00a4'),
            new ArabicLetterForms('\u063a', '\u00ca', '\u00dd', '\u008c', '\u00a5'),
            new ArabicLetterForms('\u0641', '\u00a6', '\u00de', '\u008d', '\u00cc'),
            new ArabicLetterForms('\u0642', '\u00a7', '\u00df', '\u008e', '\u00ce'),
            new ArabicLetterForms('\u062b', '\u00bd', '\u00af', '\u00ea', '\u0099'),
            new ArabicLetterForms('\u0635', '\u00c4', '\u00c8', '\u0087', '\u00a0'),
            new ArabicLetterForms('\u0636', '\u00c5', '\u00cb', '\u0088', '\u00a1'),
            new ArabicLetterForms('\u0637', '\u00c6', '\u00cd', '\u00cd', '\u00a2'),
            new ArabicLetterForms('\u0643', '\u00cf', '\u00e0', '\u008f', '\u00a8'),
            new ArabicLetterForms('\u0645', '\u00d2', '\u00e2', '\u0091', '\u00aa'),
            new ArabicLetterForms('\u0646', '\u00d4', '\u00e3', '\u0092', '\u00ab'),
            new ArabicLetterForms('\u062a', '\u00bd', '\u00af', '\u00ea', '\u0099'),
            new ArabicLetterForms('\u0627', '\u00bb', '\u0080', '\u00bb', '\u0080'),
            new ArabicLetterForms('\u0644', '\u00d1', '\u00e1', '\u0090', '\u00a9'),
            new ArabicLetterForms('\u0628', '\u00bc', '\u00ae', '\u00e9', '\u0098'),
            new ArabicLetterForms('\u064a', '\u00dc', '\u00e6', '\u0095', '\u00dc'),
            new ArabicLetterForms('\u0633', '\u00c2', '\u00b8', '\u00b8', '\u009e'),
            new ArabicLetterForms('\u0634', '\u00c3', '\u00b9', '\u00b9', '\u009f'),
            new ArabicLetterForms('\u0638', '\u00c7', '\u00cd', '\u00cd', '\u00c7'),
            new ArabicLetterForms('\u0632', '\u00b7', '\u00b7', '\u00b7', '\u00b7'),
            new ArabicLetterForms('\u0648', '\u0094', '\u0094', '\u0094', '\u0094'),
            new ArabicLetterForms('\u0629', '\u00da', '\u00da', '\u00da', '\u00da'),
            new ArabicLetterForms('\u0649', '\u00dc', '\u00e6', '\u0095', '\u00dc'),
            new ArabicLetterForms('\u0631', '\u00b6', '\u00b6', '\u00b6', '\u00b6'),
            new ArabicLetterForms('\u0624', '\u00e7', '\u00e7', '\u00e7', '\u00e7'),
            new ArabicLetterForms('\u0621', '\u00ba', '\u00ba', '\u00ba', '\u00ba'),
            new ArabicLetterForms('\u0626', '\u00d7', '\u00e8', '\u0097', '\u00d7'),
            new ArabicLetterForms('\u0623', '\u0080', '\u0080', '\u0080', '\u0080'),
            new ArabicLetterForms('\u0622', '\u0080', '\u0080', '\u0080', '\u0080'),
            new ArabicLetterForms('\u0625', '\u0080', '\u0080', '\u0080', '\u0080'),
            new ArabicLetterForms('\u067e', '\u00bc', '\u00ae', '\u00e9', '\u0098'),
            new ArabicLetterForms('\u0686', '\u009b', '\u00b1', '\u00f9', '\u00bf'),
            new ArabicLetterForms('\u0698', '\u00b7', '\u00b7', '\u00b7', '\u00b7'),
            new ArabicLetterForms('\u06a9', '\u00cf', '\u00e0', '\u008f', '\u00a8'),
            new ArabicLetterForms('\u06af', '\u00cf', '\u00e0', '\u008f', '\u00a8'),
            new ArabicLetterForms('\u06cc', '\u00dc', '\u00e6', '\u0095', '\u00dc'),
            new ArabicLetterForms('\u06c0', '\u00ac', '\u00e4', '\u0093', '\u00d5')
        };
    }

    /**
     * These are scratch buffers for a single shapeArabic call. inputBuffer gathers the current run
     * and outputBuffer builds the result. wordBuffer is reused by flushReversedWords and by the
     * bracket and slash handling, which is why each of those clears it before use.
     */
    private static final StringBuffer inputBuffer = new StringBuffer();
    private static final StringBuffer outputBuffer = new StringBuffer();
    private static final StringBuffer wordBuffer = new StringBuffer();

    /**
     * Reverses the pending run and prepends it to outputBuffer. Splitting on single spaces,
     * writing the words last to first and reversing each word amounts to reversing the whole run
     * plus one trailing space, so "ab cd" becomes "dc ba ". An empty run still yields one space,
     * because the split produces one empty word.
     */
    private static void flushReversedWords() {
        String remaining = inputBuffer.toString();
        String separator = " ";
        Vector wordList = new Vector();
        for (int spaceIndex = remaining.indexOf(separator); spaceIndex >= 0; spaceIndex = remaining.indexOf(separator)) {
            wordList.addElement(remaining.substring(0, spaceIndex));
            remaining = remaining.substring(spaceIndex + separator.length());
        }

        // The text after the last space is the final word; it is empty when the run ends in a
        // space.
        wordList.addElement(remaining);
        String[] words = new String[wordList.size()];
        wordList.copyInto(words);
        wordBuffer.ensureCapacity(inputBuffer.length());
        wordBuffer.setLength(0);

        for (int wordIndex = words.length; wordIndex-- != 0;) {
            wordBuffer.append((new StringBuffer(words[wordIndex].length())).append(words[wordIndex]).reverse().toString());
            wordBuffer.append(" ");
        }
        
        // Prepending places this run to the left of everything flushed before it.
        outputBuffer.insert(0, wordBuffer);
        inputBuffer.setLength(0);
    }

    /**
     * Moves the pending run into outputBuffer without reversing it. Mode 0 prepends it, as a
     * right-to-left flush does, and any other value appends it. shapeArabic switches to 1 after a
     * bracket group that closes a left-to-right run.
     */
    private static void flushBuffer(int appendMode) {
        if (appendMode == 0) {
            outputBuffer.insert(0, inputBuffer);
        } else {
            outputBuffer.append(inputBuffer);
        }
        inputBuffer.setLength(0);
    }

    /**
     * Returns the index of the first non-space after index, or -1 when only spaces or nothing
     * follow.
     */
    private static int nextNonSpace(char[] chars, int index) {
        int j;
        for (j = index + 1; j < chars.length && chars[j] == ' '; j++) {
            ;
        }
        if (j >= chars.length) {
            return -1;
        } else {
            return j;
        }
    }

    /**
     * Looks backwards for the nearest non-space before index. The loop stops at position 0 without
     * testing it, so 0 can come back even when it holds a space; -1 is returned only when index is
     * 0.
     */
    private static int previousNonSpace(char[] chars, int index) {
        int j;
        for (j = index - 1; j > 0 && chars[j] == ' '; j--) {
            ;
        }
        if (j < 0) {
            return -1;
        } else {
            return j;
        }
    }

    /**
     * Returns true for letters that connect on both sides. A letter is drawn joined to a preceding
     * letter only if that letter is in this list; letters that join only what precedes them are
     * listed inside shapeArabic instead.
     */
    private static boolean isDualJoining(char c) {
        char dualJoiningLetters[] = {'\u062c', '\u062d', '\u062e', '\u0647', '\u0639', '\u063a', '\u0641', '\u0642', '\u062b', '\u0635', '\u0636', '\u0637', '\u0643', '\u0645', '\u0646', '\u062a', '\u0644', '\u0628', '\u064a', '\u0633', '\u0634', '\u0638', '\u067e', '\u0686', '\u06a9', '\u06af', '\u06cc', '\u0626'};
        for (int i = dualJoiningLetters.length; i-- != 0;) {
            if (c == dualJoiningLetters[i]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the shaped, display-ordered text, or an empty string for null. It works in two
     * passes: contextual shaping into the parallel shaped array, then run reordering over the
     * shaped characters.
     */
    public static String shapeArabic(String text) {
        if (text == null) {
            return "";
        }
        char chars[] = text.toCharArray();
        char shaped[] = new char[chars.length];

        // Shaping pass. Characters outside U+0621..U+064A that are not one of the seven listed
        // extra letters are copied unchanged. The pass runs from the end, but each decision reads
        // only the unchanged neighbours in chars, so the visiting order does not affect the
        // result.
        for (int i = text.length(); i-- != 0;) {
            if (chars[i] < '\u0621' || chars[i] > '\u064a') {
                if (chars[i] != '\u067e' && chars[i] != '\u0686' && chars[i] != '\u0698' && chars[i] != '\u06a9' && chars[i] != '\u06af' && chars[i] != '\u06cc' && chars[i] != '\u06c0') {
                    shaped[i] = chars[i];
                    continue;
                }
            }
            int glyphIndex;
            // When a letter has no row, the search stops at 43 and the letter is copied unchanged
            // further down.
            for (glyphIndex = 0; glyphIndex < 43 && glyphTable[glyphIndex].letter != chars[i]; glyphIndex++) {
                ;
            }
            // The letter connects forward when the next character is dual-joining; the last
            // character never connects forward.
            boolean joinsNext = i != text.length() - 1 ? isDualJoining(chars[i + 1]) ? true : false : false;
            char rightJoiningLetters[] = {'\u0627', '\u0623', '\u0625', '\u0622', '\u062f', '\u0630', '\u0631', '\u0632', '\u0648', '\u0624', '\u0629', '\u0649', '\u0698', '\u06c0',  };
            // a following right-joining letter also connects to this one
            if (i != text.length() - 1 && !joinsNext) {
                char nextChar = chars[i + 1];
                // Each mismatch resets joinsNext to false and a match breaks out, so joinsNext
                // ends true exactly when nextChar is in the list.
                for (int j = rightJoiningLetters.length; j-- != 0;) {
                    if (nextChar == rightJoiningLetters[j]) {
                        joinsNext = true;
                        break;
                    }

                    joinsNext = false;
                }

            }
            // Only dual-joining letters connect forward, so the previous character counts only if
            // it is in that list. For example, in a three-letter word of dual-joining letters the
            // first gets initialForm, the middle medialForm and the last finalForm.
            boolean joinsPrevious = i != 0 ? isDualJoining(chars[i - 1]) : false;
            if (glyphIndex < 43) {
                if (joinsPrevious && joinsNext) {
                    shaped[i] = glyphTable[glyphIndex].medialForm;
                    continue;
                }
                if (joinsPrevious && !joinsNext) {
                    shaped[i] = glyphTable[glyphIndex].finalForm;
                    continue;
                }
                if (!joinsPrevious && joinsNext) {
                    shaped[i] = glyphTable[glyphIndex].initialForm;
                } else {
                    shaped[i] = glyphTable[glyphIndex].isolatedForm;
                }
            } else {
                shaped[i] = chars[i];
            }
        }

        String shapedText = String.valueOf(shaped);
        // Zero-width non-joiners become plain spaces, and then the lam-alef pairs collapse into
        // their single glyphs.
        shapedText = replaceAll(shapedText, String.valueOf('\u200c'), " ");
        shapedText = replaceAll(shapedText, String.valueOf(lamAlefLigature), String.valueOf(lamAlefIsolatedMark));
        shapedText = replaceAll(shapedText, String.valueOf(lamAlefLigatureAlt), String.valueOf(lamAlefFinalMark));
        // direction 0 marks a right-to-left run, which is flushed reversed; 1 marks a
        // left-to-right run, which is flushed as is. appendMode decides whether a left-to-right
        // flush prepends (0) or appends (1). Starting at 0 makes leading neutral characters part
        // of a right-to-left run.
        int direction = 0;
        int appendMode = 0;
        outputBuffer.setLength(0);
        inputBuffer.setLength(0);
        chars = shapedText.toCharArray();

        // Reordering pass. Example: shaped Arabic letters X Y, a space, then "abc". X, Y and the
        // space gather in inputBuffer, and at 'a' flushReversedWords prepends " YX ". Then "abc"
        // gathers, and the final flushBuffer(0) prepends it, giving "abc YX ".
        for (int index = 0; index < chars.length; index++) {
            // A Latin letter or digit after right-to-left text closes that run and starts a
            // left-to-right one; further Latin characters fall through to the last else and
            // collect there.
            if (isAsciiAlnum(chars[index]) && direction != 1) {
                direction = 1;
                flushReversedWords();
                inputBuffer.append(chars[index]);
                appendMode = 0;
            } else if (isArabicChar(chars[index]) && direction != 0) {
                direction = 0;
                flushBuffer(appendMode);
                inputBuffer.append(chars[index]);
            } else if (chars[index] == ':' || chars[index] == '/' || chars[index] == '.' || chars[index] == '?' || isBracket(chars[index]))
            {
                // A bracket opens a group that runs to the next bracket and is flushed as one
                // unit.
                if (isBracket(chars[index])) {
                    int nextIndex = nextNonSpace(chars, index);
                    int prevIndex = previousNonSpace(chars, index);
                    // A bracket that is the last character is simply added to the current run,
                    // mirrored unless it follows a Latin letter or digit.
                    if (prevIndex != -1 && isBracket(chars[index]) && index == chars.length - 1) {

                        if (!isAsciiAlnum(chars[prevIndex])) {
                            chars[index] = mirrorBracket(chars[index]);
                        }
                        inputBuffer.append(chars[index]);
                        continue;
                    }
                    // Flush the run that precedes the bracket. After a left-to-right flush,
                    // appendMode becomes 1 so that the group is appended after that run.
                    if (direction == 0) {
                        flushReversedWords();
                        appendMode = 0;
                    } else {
                        flushBuffer(appendMode);
                        appendMode = 1;
                    }
                    // The group's direction follows the first non-space after the opening bracket.
                    // In a right-to-left group both brackets are mirrored because the group is
                    // reversed when flushed: "(X)" is stored as ")X(" and comes out as "(X)".
                    if (nextIndex != -1 && isArabicChar(chars[nextIndex])) {
                        direction = 0;
                        chars[index] = mirrorBracket(chars[index]);
                    } else {
                        direction = 1;
                    }
                    wordBuffer.setLength(0);
                    // Copies the opening bracket and everything up to the next bracket. index
                    // stops on that bracket, or at chars.length when none follows, so the loop's
                    // increment resumes just after the group.
                    for (wordBuffer.append(chars[index]); ++index < chars.length && !isBracket(chars[index]);) {
                        wordBuffer.append(chars[index]);
                    }

                    if (index < chars.length && isBracket(chars[index])) {
                        if (direction == 0) {
                            chars[index] = mirrorBracket(chars[index]);
                        }
                        wordBuffer.append(chars[index]);
                    }
                    inputBuffer.append(wordBuffer.toString());
                    // The group is flushed at once so it does not merge with the text that follows
                    // it.
                    if (direction == 0) {
                        flushReversedWords();
                    } else {
                        flushBuffer(appendMode);
                    }
                } else if (chars[index] == '/') {
                    // A slash followed by Arabic closes the current run first, so the slash starts
                    // the next run.
                    int nextIndex = nextNonSpace(chars, index);
                    int prevIndex = previousNonSpace(chars, index);
                    if (nextIndex != -1 && isArabicChar(chars[nextIndex])) {
                        if (direction == 0) {
                            flushReversedWords();
                        } else {
                            flushBuffer(0);
                        }
                        inputBuffer.setLength(0);
                    }
                    wordBuffer.setLength(0);
                    inputBuffer.append(chars[index]);
                    // When a non-digit comes before the slash and a number follows, the spaces in
                    // between and the number (digits and dots) are taken in one step. The number
                    // is stored reversed so that a right-to-left flush, which reverses each word
                    // again, prints it in reading order: "12.5" is stored as "5.21".
                    if (prevIndex != -1 && !Character.isDigit(chars[prevIndex]) && nextIndex != -1 && Character.isDigit(chars[nextIndex])) {
                        for (int spaceCount = nextIndex - index - 1; spaceCount > 0;) {
                            spaceCount--;
                            inputBuffer.append(' ');
                        }

                        for (index = nextIndex; index < chars.length && (Character.isDigit(chars[index]) || chars[index] == '.'); index++) {
                            wordBuffer.append(chars[index]);
                        }

                        inputBuffer.append(wordBuffer.reverse());
                        // the character after the number is handled in the next pass
                        index--;
                    }
                } else {
                    // Colons, dots and question marks, and slashes not followed by a number, join
                    // the current run unchanged.
                    inputBuffer.append(chars[index]);
                }
            } else
            {
            	// Everything else, including spaces and characters that match the run's own
            	// direction, joins the current run.
            	inputBuffer.append(chars[index]);	
            }
        }

        // Flush the last run using the rule for its direction.
        if (direction == 0) {
            flushReversedWords();
        } else {
            flushBuffer(appendMode);
        }
        return outputBuffer.toString();
    }

    /**
     * Accepts A–Z, a–z and anything Character.isDigit accepts, which includes non-ASCII digits
     * such as Arabic-Indic ones, so those also start a left-to-right run. The non-short-circuit &
     * and | give the same result as && and ||.
     */
    private static boolean isAsciiAlnum(char c) {
        return c >= 'A' & c <= 'Z' | c >= 'a' & c <= 'z' | Character.isDigit(c);
    }

    /**
     * Swaps each bracket with its partner; any other character returns a double quote. Every
     * caller passes a bracket.
     */
    private static char mirrorBracket(char c) {
        switch (c) {
            case '(':
                return ')';

            case ')':
                return '(';

            case '{':
                return '}';

            case '}':
                return '{';

            case '[':
                return ']';

            case ']':
                return '[';
        }
        return '"';
    }

    private static boolean isBracket(char c) {
        return c == '(' || c == ')' || c == '[' || c == ']' || c == '{' || c == '}';
    }

    /**
     * Any char from U+0621 upward counts. That covers the presentation forms produced by shaping,
     * but also every higher code point.
     */
    private static boolean isArabicChar(char c) {
        return c >= 'ء';
    }

    /**
     * Replaces every occurrence of target, rebuilding the string at each match. After a
     * replacement, i is set to 0 and then incremented, so the scan restarts at index 1. target
     * must be non-empty whenever text is, because charAt(0) is read.
     */
    private static String replaceAll(String text, String target, String replacement) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == target.charAt(0) && text.substring(i).startsWith(target)) {
                text = (new StringBuffer()).append(text.substring(0, i)).append(replacement).append(text.substring(i + target.length(), text.length())).toString();
                i = 0;
            }
        }

        return text;
    }
}
