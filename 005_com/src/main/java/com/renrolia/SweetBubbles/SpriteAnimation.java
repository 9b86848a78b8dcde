/*
 * Steps through the frames of a sprite strip and draws the current frame by clipping to one frame
 * and shifting the whole image. Callers call advance with elapsed milliseconds each frame, then
 * draw, and can check isCycleDone right after advance. The fields are arrays with one entry per
 * row, but advance, reset and draw use only row 0.
 */
package com.renrolia.SweetBubbles;

import unnamed.ClipPainter;
import unnamed.SpriteImage;

public final class SpriteAnimation
{
    private int[] frameWidths;
    private int[] frameHeights;
    private byte[] frameIndices;
    private int startFrame;
    private byte[] framesPerCycle;
    private int[] cycleCounts;
    private long[][] frameDurations;
    private long elapsedTime;
    private boolean cycleDone;
    private int yOffset;

    /**
     * Splits a horizontal strip evenly, with every frame given the same duration. For example, a
     * strip 120 px wide with 4 frames gives frames 30 px wide.
     */
    public SpriteAnimation(int totalWidth, int totalHeight, long frameDuration, int frameCount)
    {
        this.frameWidths = new int[1];
        this.frameWidths[0] = totalWidth / frameCount;
        this.frameHeights = new int[1];
        this.frameHeights[0] = totalHeight;
        this.frameDurations = new long[1][frameCount];
        for (int i = 0; i < this.frameDurations[0].length; i++) {
            this.frameDurations[0][i] = frameDuration;
        }
        this.elapsedTime = 0L;
        this.framesPerCycle = new byte[1];
        this.framesPerCycle[0] = (byte)frameCount;
        this.frameIndices = new byte[1];
        this.frameIndices[0] = 0;
        this.startFrame = 0;
        this.cycleDone = false;
        this.cycleCounts = new int[1];
    }

    public SpriteAnimation(int[] frameWidths, int[] frameHeights, long[][] frameDurations)
    {
        this.frameWidths = frameWidths;
        this.frameHeights = frameHeights;
        // Frame counts come from the length of each row's duration array and are stored as bytes.
        this.framesPerCycle = new byte[frameDurations.length];
        this.frameIndices = new byte[frameDurations.length];
        this.cycleCounts = new int[frameDurations.length];
        this.frameDurations = frameDurations;
        this.elapsedTime = 0L;

        for (int i = 0; i < frameDurations.length; i++) {
            this.framesPerCycle[i] = (byte)frameDurations[i].length;
            this.frameIndices[i] = 0;
        }

        this.startFrame = 0;
        this.cycleDone = false;
    }

    /**
     * Moves at most one frame per call, and any time beyond the current frame's duration is
     * discarded. With 100 ms frames and 40 ms steps, the third call reaches 120 and moves on,
     * leaving 0. cycleDone is true only for the call that wraps back to frame 0.
     */
    public final void advance(long delta)
    {
        this.elapsedTime += delta;
        this.cycleDone = false;

        if (this.elapsedTime >= this.frameDurations[0][this.frameIndices[0]]) {
            this.frameIndices[0] += 1;
            if (this.frameIndices[0] == this.framesPerCycle[0]) {
                this.cycleDone = true;
                this.frameIndices[0] = 0;
                this.cycleCounts[0]++;
            }
            this.elapsedTime = 0L;
        }
    }

    public final void reset()
    {
        this.frameIndices[0] = 0;
        this.cycleDone = false;
        this.frameIndices[0] = 0;
        this.cycleCounts[0] = 0;
        this.elapsedTime = 0L;
    }

    /**
     * The anchor bits move the top-left corner; a later test overrides an earlier one, so vertical
     * centring wins over bottom and horizontal centring over right.
     */
    public final void draw(ClipPainter g, SpriteImage image, int x, int y, int anchor)
    {
        int dx = 0;
        int dy = 0;

        if ((anchor & 0x20) != 0) {
            dy = -this.frameHeights[0];
        }
        if ((anchor & 0x8) != 0) {
            dx = -this.frameWidths[0];
        }
        if ((anchor & 0x2) != 0) {
            dy = -(this.frameHeights[0] >> 1);
        }
        if ((anchor & 0x1) != 0) {
            dx = -(this.frameWidths[0] >> 1);
        }
        int tmpCoordX = x + dx;
        int tmpCoordY = y + dy;

        // clip to one frame, then shift the strip so the current frame lands in it
        g.setClip(tmpCoordX, tmpCoordY, this.frameWidths[0], this.frameHeights[0]);

        this.yOffset = 0;

        // Frame 2 of 30 px frames puts the image 60 px to the left, so its third frame fills the
        // clip.
        g.drawImage(image, tmpCoordX - this.frameWidths[0] * this.frameIndices[0], tmpCoordY - this.yOffset, 0);

        // Resets the clip to the full 176 by 220 screen.
        g.setClip(0, 0, 176, 220);
    }

    public final void setFrame(int index)
    {
        this.frameIndices[0] = (byte)index;
    }

    public final int getFrameWidth()
    {
        return this.frameWidths[0];
    }

    public final int getFrameHeight()
    {
        return this.frameHeights[0];
    }

    public final boolean isCycleDone()
    {
        return this.cycleDone;
    }
}
