/*
 * Plays a sprite-strip animation: all frames sit side by side in one image, and draw clips to one
 * frame-sized window and shifts the image left so only the current frame shows. Each row of
 * frameDurations is one sequence with its own frame index and cycle counter, chosen by phase.
 * update moves the index forward by accumulated time, and isCycleDone reports a wrap-around on the
 * latest update only.
 */
package com.renrolia.SweetBubbles;

import javax.microedition.lcdui.Graphics;

import unnamed.GfxContext;
import unnamed.GameImage;

public final class FrameAnimation
{
    private int[] frameWidths = new int[1];
    private int[] frameHeights = new int[1];
    private long[][] frameDurations;
    private long elapsed;
    private byte[] frameIndex;
    private byte[] framesPerCycle;
    private int[] cycleCount;
    private int phase;
    private boolean cycleDone;
	private int offsetY;

	public FrameAnimation( int totalWidth, int frameHeight, long defaultFrameDuration, int numberOfFrames )
	{
		// Frames split the strip evenly, so a 120-pixel strip with 4 frames gives 30-pixel frames;
		// any remainder from the division is dropped.
		this.frameWidths[0] = totalWidth / numberOfFrames;
		this.frameHeights[0] = frameHeight;
		this.frameDurations = new long[1][numberOfFrames];
		for( int w = 0; w < this.frameDurations[0].length; w++ ) { this.frameDurations[0][w] = defaultFrameDuration; }
		this.elapsed = 0L;

		this.framesPerCycle = new byte[1];
		this.framesPerCycle[0] = (byte) numberOfFrames;
		this.frameIndex = new byte[1];
		this.frameIndex[0] = 0;
		this.phase = 0;
		this.cycleDone = false;
		this.cycleCount = new int[1];
	}

	/**
	 * The passed arrays are kept by reference, one entry per sequence; each sequence's frame count
	 * is stored as a byte, so a sequence holds at most 127 frames.
	 */
	public FrameAnimation( int[] frameWidths, int[] frameHeights, long[][] animationSequences )
	{
		this.frameWidths = frameWidths;
		this.frameHeights = frameHeights;
		this.framesPerCycle = new byte[animationSequences.length];
		this.frameIndex = new byte[animationSequences.length];
		this.cycleCount = new int[animationSequences.length];
		this.frameDurations = animationSequences;
		this.elapsed = 0L;

		for( int w = 0; w < animationSequences.length; w++ )
		{
			this.framesPerCycle[w] = (byte)animationSequences[w].length;
			this.frameIndex[w] = 0;
		}
		this.phase = 0;
		this.cycleDone = false;
	}

	public final void update( long customDelta )
	{
		// At most one frame passes per call, and elapsed is zeroed when it does, so leftover time
		// is lost: with a 100 ms frame and deltas of 60 then 60, the second call reaches 120,
		// moves on, and the extra 20 is dropped.
		this.elapsed += customDelta;
        this.cycleDone = false;
        if( this.elapsed >= this.frameDurations[this.phase][ this.frameIndex[this.phase] ] )
        {
            this.frameIndex[this.phase]++;
            if( this.frameIndex[this.phase] == this.framesPerCycle[this.phase] )
            {
                this.cycleDone = true;
                this.frameIndex[this.phase] = 0;
				this.cycleCount[this.phase]++;
            }
            this.elapsed = 0L;
        }
	}

    public final void reset()
    {
		this.frameIndex[this.phase] = 0;
		this.cycleDone = false;

		this.frameIndex[this.phase] = 0;
		this.cycleCount[this.phase] = 0;
		this.elapsed = 0L;
	}

	public final void draw( GfxContext gc, GameImage gfx, int clipX, int clipY, int alignmentAnchor )
	{
		int offsetX = 0;
		int offsetY = 0;

		if( ( alignmentAnchor & Graphics.BOTTOM ) != 0 )
		{
			offsetY = -this.frameHeights[this.phase];
		}
		if( ( alignmentAnchor & Graphics.RIGHT ) != 0 )
		{
			offsetX = -this.frameWidths[this.phase];
		}
		// The centre checks come after BOTTOM and RIGHT, so they override them; a 40-pixel-high
		// frame with VCENTER is raised by 20.
		if( ( alignmentAnchor & Graphics.VCENTER ) != 0 )
		{
			offsetY = -( this.frameHeights[this.phase] >> 1 );
		}
		if( ( alignmentAnchor & Graphics.HCENTER ) != 0 )
		{
			offsetX = -( this.frameWidths[this.phase] >> 1 );
		}

		// Clip to one frame and shift the strip so the current frame shows through
		gc.setClip( clipX + offsetX, clipY + offsetY, this.frameWidths[this.phase], this.frameHeights[this.phase] );
		this.offsetY = 0;
		// Frame 2 of 30-pixel frames is drawn 60 pixels left of the window, which lines it up with
		// the clip.
		gc.drawImage( gfx, (clipX + offsetX) - ( this.frameWidths[this.phase] * (int) this.frameIndex[this.phase] ), (clipY + offsetY) - this.offsetY, 0 );

		// Resets the clip to a 360 by 640 area so later drawing is not confined to this frame.
		gc.setClip( 0, 0, 360, 640 );
	}

	public final void setFrame( int frame ) { this.frameIndex[this.phase] = (byte)frame; }
	public final int getWidth() { return this.frameWidths[this.phase]; }
	public final int getHeight() { return this.frameHeights[this.phase]; }
	public final boolean isCycleDone() { return cycleDone; }
	
}
