package com.renrolia.SweetBubbles;

// Sine in 16.16 fixed point, 512 steps per turn: table[i] = 65536 * sin(2 * PI * i / 512)
public final class SinTable {

    public static final int[] table = new int[512];

    static {
        for (int i = 0; i < table.length; i++) {
            table[i] = (int) Math.floor(Math.sin(Math.PI * i / 256.0) * 65536.0 + 0.5);
        }
    }
}
