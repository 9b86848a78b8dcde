/*
 * Holds the credits pages as a table of strings: each inner array is one page of text lines, and
 * the first page includes the midlet's version string.
 */
package com.renrolia.SweetBubbles;

public final class Credits {
   public static final String[][] entries = new String[][]{{"Sweet & Bubble", (new StringBuffer()).append("v").append(Midlet.ms_zMIDletVersion).toString(), " ", "Brightfold", "Studios", "All rights reserved", "Copyright \u00a9 2015"}, {"Team members", " ", "Alex Rivers", "Sam Taylor", "Jordan Hale", "Casey Wren", "Robin Ellis"}, {"Team members", " ", "Drew Palmer", "Jamie Lane", "Morgan Price", "Taylor Brooks", "Quinn Harper"}};
}
