/*
 * Steps a frame-based sprite animation and draws its current frame cut out of a sheet whose frames
 * sit side by side. The constructors set up one or more sequences, each with its own frame size
 * and per-frame durations. advance() adds elapsed time and moves to the next frame, raising
 * finished when a sequence wraps. paint() turns the anchor into an offset, clips to one frame and
 * shifts the sheet so the current frame lands inside the clip. All per-sequence state is looked up
 * through loopIndex.
 */
package com.renrolia.SweetBubbles;

import javax.microedition.lcdui.Graphics;

import unnamed.Painter;
import unnamed.Picture;

public final class Animation
{
	/**
	 * Builds one sequence by splitting the strip width evenly with integer division, so width 100
	 * and 3 frames gives 33-pixel frames and the remainder is ignored; frameCount is stored as a
	 * byte.
	 */
	public Animation(int width, int height, long frameDurationMs, int frameCount)
	{
		frameWidths = new int[1];
		frameWidths[0] = width / frameCount;
		frameHeights = new int[1];
		frameHeights[0] = height;

		frameDurations = new long[1][frameCount];
		for (int i = 0; i < frameDurations[0].length; i++)
			frameDurations[0][i] = frameDurationMs;

		elapsed = 0L;

		frameCounts = new byte[1];
		frameCounts[0] = (byte)frameCount;
		frameIndex = new byte[1];
		frameIndex[0] = 0;
		loopIndex = 0;
		finished = false;
		loopCounts = new int[1];
	}

	/**
	 * Each row of frameDurations is one sequence, and its length becomes that sequence's frame
	 * count.
	 */
	public Animation(int[] frameWidths, int[] frameHeights, long[][] frameDurations)
	{
		this.frameWidths = frameWidths;
		this.frameHeights = frameHeights;
		frameCounts = new byte[frameDurations.length];
		frameIndex = new byte[frameDurations.length];
		loopCounts = new int[frameDurations.length];
		this.frameDurations = frameDurations;
		elapsed = 0L;

		for (int i = 0; i < frameDurations.length; i++)
		{
			frameCounts[i] = (byte)frameDurations[i].length;
			frameIndex[i] = 0;
		}

		loopIndex = 0;
		finished = false;
	}

	/**
	 * Moves at most one frame per call, and resets elapsed to zero instead of carrying the excess;
	 * with 100 ms frames a 250 ms delta still moves just one frame. finished is true only after
	 * the call that wraps, and the next call clears it.
	 */
	public final void advance(long deltaMs)
	{
		elapsed += deltaMs;
		finished = false;

		if (elapsed >= frameDurations[loopIndex][frameIndex[loopIndex]])
		{
			frameIndex[loopIndex]++;
			if (frameIndex[loopIndex] == frameCounts[loopIndex])
			{
				finished = true;
				frameIndex[loopIndex] = 0;
				loopCounts[loopIndex]++;
			}
			elapsed = 0L;
		}
	}

	public final void reset()
	{
		frameIndex[loopIndex] = 0;
		finished = false;
		frameIndex[loopIndex] = 0;
		loopCounts[loopIndex] = 0;
		elapsed = 0L;
	}

	/**
	 * Centre flags are tested after BOTTOM and RIGHT, so they win. A 30x40 frame anchored
	 * BOTTOM|HCENTER at (88,200) is clipped to (73,160,30,40); frame 2 draws the sheet at x
	 * 73-60=13.
	 */
	public final void paint(Painter g, Picture sheet, int x, int y, int anchor)
	{
		int xOffset = 0;
		int yOffset = 0;

		if ((anchor & Graphics.BOTTOM) != 0) yOffset = -frameHeights[loopIndex];
		if ((anchor & Graphics.RIGHT) != 0) xOffset = -frameWidths[loopIndex];
		if ((anchor & Graphics.VCENTER) != 0) yOffset = -(frameHeights[loopIndex] >> 1);
		if ((anchor & Graphics.HCENTER) != 0) xOffset = -(frameWidths[loopIndex] >> 1);

		// the sheet holds the frames side by side; clip to the current one
		g.setClip(x + xOffset, y + yOffset, frameWidths[loopIndex], frameHeights[loopIndex]);
		this.yOffset = 0;

		g.drawImage(sheet,
			x + xOffset - frameWidths[loopIndex] * frameIndex[loopIndex],
			y + yOffset - this.yOffset,
			0);

		g.setClip(0, 0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
	}

	public final void setFrame(int index)
	{
		// Takes no range check, and the index is narrowed to a byte.
		frameIndex[loopIndex] = (byte)index;
	}

	public final int getFrameWidth()
	{
		return frameWidths[loopIndex];
	}

	public final int getFrameHeight()
	{
		return frameHeights[loopIndex];
	}

	public final boolean isFinished()
	{
		return finished;
	}

	/**
	 * Selects which sequence the per-sequence arrays are read from.
	 */
	private int loopIndex;
	private byte[] frameIndex;
	/**
	 * Counts how many times each sequence has wrapped.
	 */
	private int[] loopCounts;
	private byte[] frameCounts;
	private int[] frameWidths;
	private int[] frameHeights;
	private long[][] frameDurations;
	private long elapsed;
	private boolean finished;
	private int yOffset;
}
