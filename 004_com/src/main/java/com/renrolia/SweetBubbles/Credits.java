/*
 * Holds the credit screens as a static table: each inner array is one page of text lines. The
 * first page builds its version line from the MIDlet version string when the class loads.
 */
package com.renrolia.SweetBubbles;

public final class Credits {

    public static final String[][] lines = {

        {
            "Sweet & Bubble", "v" + Midlet.ms_zMIDletVersion, " ", "Maplewood", "Games",
            "All rights reserved", "Copyright \u00a9 2015"
        },

        {
            "Team members", " ", "Alan Brooks", "Nora Hale",
            "Peter Quinn", "Rosa Lind", "Oscar Vane"
        },

        {
            "Team members", " ", "Elena Marsh", "Victor Cole",
            "Irene Shaw", "Hugo Trent", "Dana Frost"
        }
    };
}
