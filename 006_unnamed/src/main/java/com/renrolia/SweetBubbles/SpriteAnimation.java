/*
 * Steps through the frames of a horizontal sprite strip over time and draws only the current frame
 * by clipping to one frame's rectangle. advance adds elapsed time and moves to the next frame once
 * the current frame's duration has passed; on wrapping to 0 it sets finished for that call. render
 * uses currentFrame to shift the strip into the clip. The arrays can hold several rows, but
 * advance, reset, render and the getters use only row 0.
 */
package com.renrolia.SweetBubbles;

public final class SpriteAnimation {

    private int[] frameWidths;
    private int[] frameHeights;
    /**
     * Frame indexes and counts are bytes, so values above 127 do not fit.
     */
    private byte[] currentFrame;
    private int frameCounter;
    private byte[] frameCounts;
    private int[] cyclesCompleted;
    private long[][] frameDurations;
    private long elapsedTime;
    private boolean finished;
    private int drawOffset;


    /**
     * frameWidth is the whole strip's width, and each cell gets frameWidth / cellCount: 128 and 8
     * give 16. cellCount must be positive, because 0 throws ArithmeticException.
     */
    public SpriteAnimation(int frameWidth, int frameHeight, long timePerCell, int cellCount) {
        this.frameWidths = new int[1];
        frameWidths[0] = frameWidth / cellCount;
        frameHeights = new int[1];
        frameHeights[0] = frameHeight;
        frameDurations = new long[1][cellCount];


        for (int i = 0; i < this.frameDurations[0].length; ++i) {
            this.frameDurations[0][i] = timePerCell;
        }


        elapsedTime = 0L;
        frameCounts = new byte[1];
        frameCounts[0] = (byte) cellCount;
        currentFrame = new byte[1];
        currentFrame[0] = 0;
        frameCounter = 0;
        finished = false;
        cyclesCompleted = new int[1];
    }

    /**
     * Creates one row per entry of frameDurations, taking each row's frame count from that entry's
     * length. The arrays are stored by reference, so later changes by the caller show through.
     */
    public SpriteAnimation(int[] frameWidths, int[] frameHeights, long[][] frameDurations) {
        this.frameWidths = frameWidths;
        this.frameHeights = frameHeights;
        frameCounts = new byte[frameDurations.length];
        currentFrame = new byte[frameDurations.length];
        cyclesCompleted = new int[frameDurations.length];
        this.frameDurations = frameDurations;
        elapsedTime = 0L;


        for (int i = 0; i < frameDurations.length; ++i) {
            frameCounts[i] = (byte) frameDurations[i].length;
            currentFrame[i] = 0;
        }


        frameCounter = 0;
        finished = false;
    }

    /**
     * Moves at most one frame per call and resets elapsedTime to 0 instead of carrying the
     * overshoot. With 100 ms frames and 30 ms steps, the frame changes on the fourth call and the
     * extra 20 ms is dropped.
     */
    public final void advance(long frameDelta) {
        elapsedTime += frameDelta;
        finished = false;
            if (elapsedTime >= frameDurations[0][currentFrame[0]]) {
                currentFrame[0]++;


                if (currentFrame[0] == (frameCounts[0])) {
                    finished = true;
                    currentFrame[0] = 0;
                    cyclesCompleted[0]++;
                }


                elapsedTime = 0L;
            }
    }

    /**
     * Returns row 0 to its first frame and zeroes its cycle count and timer.
     */
    public final void reset() {
            currentFrame[0] = 0;
            finished = false;
            currentFrame[0] = 0;
            cyclesCompleted[0] = 0;


        elapsedTime = 0L;
    }

    /**
     * Anchor bits shift the draw origin: bit 32 by minus the height, bit 8 by minus the width, and
     * bits 2 and 1 by minus half of each. A later bit overrides an earlier one on the same axis.
     */
    public final void render(Canvas2 graphics, SpriteImage image, int x, int y, int anchor) {
        int k = 0;
        int l = 0;


        if ((anchor & 32) != 0) {
            l = -frameHeights[0];
        }


        if ((anchor & 8) != 0) {
            k = -frameWidths[0];
        }


        if ((anchor & 2) != 0) {
            l = -(frameHeights[0] >> 1);
        }


        if ((anchor & 1) != 0) {
            k = -(frameWidths[0] >> 1);
        }


        graphics.setClip(x + k, y + l, frameWidths[0], frameHeights[0]);

        int frameIndex = 0;
        int cx = x + k;
        int cy = y + l;

        SpriteImage img = image;
        Canvas2 g = graphics;

        drawOffset = 0;
        // Example: with 16-pixel frames, frame 3 and x = 100, the strip is drawn at 52, and the
        // clip from 100 to 116 shows the strip's pixels 48 to 64.
        int i = currentFrame[0];

        // shift the strip so only the current frame falls inside the clip
        g.drawImage(img, cx - (frameWidths[frameIndex] * i), cy - drawOffset, 0);

        // Afterwards the clip is set to a fixed 320 by 240 rectangle.
        graphics.setClip(0 , 0 , 320 , 240);
    }

    /**
     * There is no range check: frame must be below row 0's frame count, because advance uses it to
     * index frameDurations.
     */
    public final void setFrame(int frame) {
        currentFrame[0] = (byte) frame;
    }

    public final int getFrameWidth() {
        return frameWidths[0];
    }

    public final int getFrameHeight() {
        return frameHeights[0];
    }

    public final boolean isFinished() {
        return finished;
    }
}
