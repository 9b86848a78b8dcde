package com.renrolia.SweetBubbles;

import java.util.Vector;

public final class ArabicShaper {
    private static final String lamAlefLigature = new StringBuffer().append(String.valueOf('\ufedf')).append(String.valueOf('\ufe8e')).toString();
    private static final String lamAlefLigatureAlt = new StringBuffer().append(String.valueOf('\ufee0')).append(String.valueOf('\ufe8e')).toString();
    private static final String lamAlefIsolatedMark = String.valueOf('\ufefb');
    private static final String lamAlefFinalMark = String.valueOf('\ufefc');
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

    private static final StringBuffer inputBuffer = new StringBuffer();
    private static final StringBuffer outputBuffer = new StringBuffer();
    private static final StringBuffer wordBuffer = new StringBuffer();

    private static void flushReversedWords() {
        String s = inputBuffer.toString();
        String s1 = " ";
        Vector vector = new Vector();
        for (int i2 = s.indexOf(s1); i2 >= 0; i2 = s.indexOf(s1)) {
            vector.addElement(s.substring(0, i2));
            s = s.substring(i2 + s1.length());
        }

        vector.addElement(s);
        String[] asWordsAT = new String[vector.size()];
        vector.copyInto(asWordsAT);
        String[] asWords = asWordsAT;
        wordBuffer.ensureCapacity(inputBuffer.length());
        wordBuffer.setLength(0);

        for (int i1 = asWords.length; i1-- != 0;) {
            wordBuffer.append((new StringBuffer(asWords[i1].length())).append(asWords[i1]).reverse().toString());
            wordBuffer.append(" ");
        }
        
        outputBuffer.insert(0, wordBuffer);
        inputBuffer.setLength(0);
    }

    private static void flushBuffer(int i) {
        if (i == 0) {
            outputBuffer.insert(0, inputBuffer);
        } else {
            outputBuffer.append(inputBuffer);
        }
        inputBuffer.setLength(0);
    }

    private static int nextNonSpace(char[] ac, int i) {
        int j;
        for (j = i + 1; j < ac.length && ac[j] == ' '; j++) {
            ;
        }
        if (j >= ac.length) {
            return -1;
        } else {
            return j;
        }
    }

    private static int previousNonSpace(char[] ac, int i) {
        int j;
        for (j = i - 1; j > 0 && ac[j] == ' '; j--) {
            ;
        }
        if (j < 0) {
            return -1;
        } else {
            return j;
        }
    }

    private static boolean isDualJoining(char c) {
        char ac[] = {'\u062c', '\u062d', '\u062e', '\u0647', '\u0639', '\u063a', '\u0641', '\u0642', '\u062b', '\u0635', '\u0636', '\u0637', '\u0643', '\u0645', '\u0646', '\u062a', '\u0644', '\u0628', '\u064a', '\u0633', '\u0634', '\u0638', '\u067e', '\u0686', '\u06a9', '\u06af', '\u06cc', '\u0626'};
        for (int i = ac.length; i-- != 0;) {
            if (c == ac[i]) {
                return true;
            }
        }

        return false;
    }

    public static String shapeArabic(String s) {
        if (s == null) {
            return "";
        }
        char ac[] = s.toCharArray();
        char ac1[] = new char[ac.length];

        for (int i = s.length(); i-- != 0;) {
            if (ac[i] < '\u0621' || ac[i] > '\u064a') {
                if (ac[i] != '\u067e' && ac[i] != '\u0686' && ac[i] != '\u0698' && ac[i] != '\u06a9' && ac[i] != '\u06af' && ac[i] != '\u06cc' && ac[i] != '\u06c0') {
                    ac1[i] = ac[i];
                    continue;
                }
            }
            int k;
            for (k = 0; k < 43 && glyphTable[k].letter != ac[i]; k++) {
                ;
            }
            boolean flag = i != s.length() - 1 ? isDualJoining(ac[i + 1]) ? true : false : false;
            char ac2[] = {'\u0627', '\u0623', '\u0625', '\u0622', '\u062f', '\u0630', '\u0631', '\u0632', '\u0648', '\u0624', '\u0629', '\u0649', '\u0698', '\u06c0',  };
            // a following right-joining letter also connects to this one
            if (i != s.length() - 1 && !flag) {
                char c = ac[i + 1];
                for (int j = ac2.length; j-- != 0;) {
                    if (c == ac2[j]) {
                        flag = true;
                        break;
                    }

                    flag = false;
                }

            }
            boolean flag1 = i != 0 ? isDualJoining(ac[i - 1]) : false;
            if (k < 43) {
                if (flag1 && flag) {
                    ac1[i] = glyphTable[k].medialForm;
                    continue;
                }
                if (flag1 && !flag) {
                    ac1[i] = glyphTable[k].finalForm;
                    continue;
                }
                if (!flag1 && flag) {
                    ac1[i] = glyphTable[k].initialForm;
                } else {
                    ac1[i] = glyphTable[k].isolatedForm;
                }
            } else {
                ac1[i] = ac[i];
            }
        }

        String s1 = String.valueOf(ac1);
        s1 = replaceAll(s1, String.valueOf('\u200c'), " ");
        s1 = replaceAll(s1, String.valueOf(lamAlefLigature), String.valueOf(lamAlefIsolatedMark));
        s1 = replaceAll(s1, String.valueOf(lamAlefLigatureAlt), String.valueOf(lamAlefFinalMark));
        int i1 = 0;
        int l = 0;
        outputBuffer.setLength(0);
        inputBuffer.setLength(0);
        ac = s1.toCharArray();

        for (int k1 = 0; k1 < ac.length; k1++) {
            if (isAsciiAlnum(ac[k1]) && i1 != 1) {
                i1 = 1;
                flushReversedWords();
                inputBuffer.append(ac[k1]);
                l = 0;
            } else if (isArabicChar(ac[k1]) && i1 != 0) {
                i1 = 0;
                flushBuffer(l);
                inputBuffer.append(ac[k1]);
            } else if (ac[k1] == ':' || ac[k1] == '/' || ac[k1] == '.' || ac[k1] == '?' || isBracket(ac[k1]))
            {
                if (isBracket(ac[k1])) {
                    int i2 = nextNonSpace(ac, k1);
                    int j2 = previousNonSpace(ac, k1);
                    if (j2 != -1 && isBracket(ac[k1]) && k1 == ac.length - 1) {

                        if (!isAsciiAlnum(ac[j2])) {
                            ac[k1] = mirrorBracket(ac[k1]);
                        }
                        inputBuffer.append(ac[k1]);
                        continue;
                    }
                    if (i1 == 0) {
                        flushReversedWords();
                        l = 0;
                    } else {
                        flushBuffer(l);
                        l = 1;
                    }
                    if (i2 != -1 && isArabicChar(ac[i2])) {
                        i1 = 0;
                        ac[k1] = mirrorBracket(ac[k1]);
                    } else {
                        i1 = 1;
                    }
                    wordBuffer.setLength(0);
                    for (wordBuffer.append(ac[k1]); ++k1 < ac.length && !isBracket(ac[k1]);) {
                        wordBuffer.append(ac[k1]);
                    }

                    if (k1 < ac.length && isBracket(ac[k1])) {
                        if (i1 == 0) {
                            ac[k1] = mirrorBracket(ac[k1]);
                        }
                        wordBuffer.append(ac[k1]);
                    }
                    inputBuffer.append(wordBuffer.toString());
                    if (i1 == 0) {
                        flushReversedWords();
                    } else {
                        flushBuffer(l);
                    }
                } else if (ac[k1] == '/') {
                    int l1 = nextNonSpace(ac, k1);
                    int k2 = previousNonSpace(ac, k1);
                    if (l1 != -1 && isArabicChar(ac[l1])) {
                        if (i1 == 0) {
                            flushReversedWords();
                        } else {
                            flushBuffer(0);
                        }
                        inputBuffer.setLength(0);
                    }
                    wordBuffer.setLength(0);
                    inputBuffer.append(ac[k1]);
                    if (k2 != -1 && !Character.isDigit(ac[k2]) && l1 != -1 && Character.isDigit(ac[l1])) {
                        for (int i3 = l1 - k1 - 1; i3 > 0;) {
                            i3--;
                            inputBuffer.append(' ');
                        }

                        for (k1 = l1; k1 < ac.length && (Character.isDigit(ac[k1]) || ac[k1] == '.'); k1++) {
                            wordBuffer.append(ac[k1]);
                        }

                        inputBuffer.append(wordBuffer.reverse());
                        // the character after the number is handled in the next pass
                        k1--;
                    }
                } else {
                    inputBuffer.append(ac[k1]);
                }
            } else
            {
            	inputBuffer.append(ac[k1]);	
            }
        }

        if (i1 == 0) {
            flushReversedWords();
        } else {
            flushBuffer(l);
        }
        String s2 = outputBuffer.toString();
        return s2;
    }

    private static boolean isAsciiAlnum(char c) {
        return c >= 'A' & c <= 'Z' | c >= 'a' & c <= 'z' | Character.isDigit(c);
    }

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

    private static boolean isArabicChar(char c) {
        return c >= 'ء';
    }

    private static String replaceAll(String s, String s1, String s2) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == s1.charAt(0) && s.substring(i).startsWith(s1)) {
                s = (new StringBuffer()).append(s.substring(0, i)).append(s2).append(s.substring(i + s1.length(), s.length())).toString();
                i = 0;
            }
        }

        return s;
    }
}
