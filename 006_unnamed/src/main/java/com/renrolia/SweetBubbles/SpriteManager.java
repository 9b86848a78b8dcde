/*
 * Keeps the game's table of bitmaps and a small particle system. Images are known by their
 * position in imagePaths. Callers flag the images the next screen needs with markDirty, plus
 * markForced for a grayscale variant. refreshImages then drops unneeded copies, rebuilds copies
 * whose variant changed, and loads the rest largest first while driving a progress repaint. Bit
 * sets of eight ints, one bit per image index, carry requested, resident and variant state between
 * these calls, and loadImageSizes must run first because it sizes the arrays the others index.
 * drawSprite cuts clipped rectangles out of loaded images, and spawnParticle, drawParticles and
 * drawBonusParticles share one pool of 64 particle slots held in parallel arrays.
 */
package com.renrolia.SweetBubbles;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import unnamed.Canvas2;
import unnamed.ResourceLoader;
import unnamed.SpriteImage;

public final class SpriteManager
{
    /**
     * One bit per image index, in word index >> 5 and bit index & 31, for the images loaded by the
     * last refreshImages. Eight words give 256 bits, enough for every entry of imagePaths.
     * refreshImages copies dirtyMask into it at the end, and releaseImages empties it.
     */
    private static final int[] clearedMask = new int[8];
    /**
     * Images requested for the next refreshImages. markDirty sets bits here, and refreshImages
     * loads each set image that is not already resident, then clears the whole mask.
     */
    private static final int[] dirtyMask = new int[8];
    /**
     * Variant request for the next load: a set bit makes loadImage draw the image into a new
     * SpriteImage of the same size.
     */
    private static final int[] hiddenMask = new int[8];
    /**
     * Variant request for the next load: a set bit makes loadImage build a grayscale copy, and it
     * wins over a hidden bit. markDirty clears it, so set it after markDirty for the same image.
     */
    private static final int[] forceMask = new int[8];
    /**
     * Compared only against prevLockMask in refreshImages, and cleared together with the other
     * request masks.
     */
    private static final int[] lockMask = new int[8];
    /**
     * Variant each resident copy was built with. refreshImages compares these masks with the
     * request masks to decide whether a resident image must be rebuilt.
     */
    private static final int[] prevHiddenMask = new int[8];
    private static final int[] prevLockMask = new int[8];
    private static final int[] prevForceMask = new int[8];
    /**
     * Sizes the sort arrays in refreshImages. It grows by one for each markDirty call that sets a
     * new bit, and by one for each rebuild found in refreshImages' first pass.
     */
    private static int dirtyCount = 0;
    private static int ringIndex = 0;
    /**
     * Last six bytes seen by findChunk. After each write, ringIndex points at the oldest slot.
     */
    private static byte[] ringBuffer = new byte[6];
    /**
     * Chunk type passed to findChunk when image sizes are read from PNG headers.
     */
    private static final byte[] pngIhdrType = { 73, 72, 68, 82 };
    /**
     * Width in [i][0] and height in [i][1] per image index. Filled from imagecoords.dat, and
     * overwritten by loadImage with the size of the image it returns.
     */
    private static short[][] imageSizes;
    /**
     * Resource path per image index. A path's position is the index used by images, the bit masks,
     * effectSpecs and the particle code; index 68 is the image type 4 particles read regions from.
     */
    private static final String[] imagePaths = { "/renrolia.png", "/splash.png", "/present.png", "/menu_bar.png", "/menu_dotted.png", "/menu_bg.png", "/menu_title.png", "/i_play.png", "/i_options.png", "/i_help.png", "/i_about.png", "/i_ranking.png", "/i_mode_adv.png", "/i_mode_zen.png", "/i_mode_inf.png", "/i_language.png", "/i_sound.png", "/sk_ok.png", "/sk_back.png", "/sk_exit.png", "/sk_next.png", "/sk_prev.png", "/sk_pause.png", "/sk_retry.png", "/sk_nextlv.png", "/sk_home.png", "/get_money.png", "/sweetBarGauge.png", "/sweetPhysic.png", "/shooter.png", "/shooterDot.png", "/box_next.png", "/box_score.png", "/box_dragees.png", "/chocoBar.png", "/chocoLimit.png", "/chocoFrame.png", "/chocoeclair.png", "/pw_select.png", "/pw_back.png", "/pwUpLocked.png", "/pwUpPriceBox.png", "/pw_grageas.png", "/pw_bg1.png", "/pw_bg2.png", "/pw_bg3.png", "/pw_bg4.png", "/pw_bg5.png", "/pw_bg6.png", "/pw_bg0.png", "/pw_up1.png", "/pw_up2.png", "/pw_up3.png", "/pw_up4.png", "/pw_up5.png", "/cons_1.png", "/cons_2.png", "/cons_3.png", "/cons_1_nc.png", "/cons_2_nc.png", "/cons_3_nc.png", "/ball_1.png", "/ball_2.png", "/ball_3.png", "/ball_4.png", "/ball_5.png", "/ball_6.png", "/charco.png", "/particles.png", "/grageasPls.png", "/dottedBackground.png", "/chocowall.png", "/i_vibration.png", "/yw_ribb.png", "/yw_gretel.png", "/yw_cloud2.png", "/yw_cloud1.png", "/yw_circle.png", "/yw_newRecord.png", "/yw_points.png", "/gm_timer.png", "/bg_end.png", "/yl_ribbon.png", "/yl_hansel.png", "/yl_circle.png", "/relojarena.png", "/sirope_1.png", "/sirope_2.png", "/sirope_3.png", "/sirope_4.png", "/sirope_5.png", "/sirope_6.png", "/bruixa_idle.png", "/bruixa_preparing.png", "/world_1_layer_1.png", "/world_2_layer_1.png", "/world_3_layer_1.png", "/world_4_layer_1.png", "/world_1_layer_2.png", "/world_2_layer_2.png", "/world_3_layer_2.png", "/world_4_layer_2.png", "/world_1_layer_3.png", "/world_2_layer_3.png", "/world_3_layer_3.png", "/world_4_layer_3.png", "/nubol_1.png", "/nubol_2.png", "/nubol_3.png", "/monguer_walk.png", "/monguer_quiet.png", "/monguer_float.png", "/monguer_jump.png", "/zarza.png", "/world_lock.png", "/arrowleft.png", "/arrowright.png", "/arrowup.png", "/arrowdown.png", "/i_score_zen.png", "/i_score_inf.png", "/candado.png", "/world1.png", "/world2.png", "/world3.png", "/world4.png", "/chocoFrame_l.png", "/chocoFrame_r.png", "/chocoFrame_d.png", "/Shading.png" };
    /**
     * Rows read by drawSprite: image index, source x and y inside that image, clip width and
     * height, then an x and y offset subtracted from the draw point.
     */
    static short[][] effectSpecs = { { 29, 79, 35, 31, 4, 15, 23 }, { 29, 79, 35, 31, 4, 15, 23 }, { 29, 44, 40, 41, 7, 21, 24 }, { 29, 44, 26, 31, 11, 16, 30 }, { 29, 0, 1, 36, 23, 18, 23 }, { 29, 38, 0, 36, 23, 18, 23 }, { 29, 0, 24, 43, 23, 21, 22 }, { 29, 82, 0, 31, 34, 15, 33 }, { 126, 0, 0, 11, 192, 8, 0 }, { 127, 0, 0, 11, 221, 2, 0 }, { 128, 0, 0, 150, 51, -3, 14 } };
    /**
     * Loaded images by index, null when absent. drawSprite and type 4 particles check for null
     * before drawing.
     */
    public static SpriteImage[] images;
    public static int animTime = 0;
    public static int stateIdle = 4;
    public static int stateBurst = 8;
    public static int stateFall = 9;
    public static int stateSpin = 10;
    /**
     * Width times height per image, used only to order loads largest first.
     */
    private static int[] imageAreas;
    private static short imageCount;
    /**
     * Progress values set during refreshImages for repainting: loadProgress counts the images
     * handled so far out of loadedTotal.
     */
    public static int loadedTotal;
    public static int loadProgress;
    public static boolean loading;
    /**
     * When true on entry, refreshImages repaints while it loads. It is set back to false when
     * loading ends.
     */
    public static boolean showProgress;
    public static boolean skipLoad;
    public static int progressStep;
    /**
     * Number of finished refreshImages calls. While it is zero, a fast refresh does not turn
     * progress on.
     */
    private static int loadCount;
    private static int particleCount = 0;
    /**
     * Permutation of the 64 slot numbers. The first particleCount entries are live slots and the
     * rest are free, so spawning takes particleOrder[particleCount] and removal swaps a slot past
     * the live end.
     */
    private static final byte[] particleOrder = new byte[64];
    // Particle positions and velocities are 16.16 fixed point
    private static short[] particleFrame;
    /**
     * Age grows by SweetBubblesCanvas.frameDelta each draw for most types, and by one per draw for
     * type 5. A particle is dropped once its age passes particleLife. Types 1 to 6 divide by
     * particleLife, so it must be nonzero for them.
     */
    private static int[] particleAge;
    private static int[] particleLife;
    private static int[] particleX;
    private static int[] particleY;
    private static int[] particleVx;
    private static int[] particleVy;
    /**
     * Added to velocity after each move. Type 5 instead stores its current per-frame step here.
     */
    private static int[] particleGravX;
    private static int[] particleGravY;
    /**
     * Type dependent. It is the 16.16 rectangle width for type 0, the circle diameter for types 1
     * and 6, and the cross arm scale for type 3.
     */
    private static int[] particleSize;
    /**
     * Rectangle height for type 0, filled from the alpha argument of spawnParticle.
     */
    private static int[] particleParam;
    /**
     * A colour for types 0 to 3, 5 and 6. For type 4 it is the first spriteFrames row, or an
     * offset into Camera.bubbleColors when image 68 is not loaded.
     */
    private static int[] particleImage;
    private static byte[] particleType;
    /**
     * Number of spriteFrames rows a type 4 particle steps through before it is removed.
     */
    public static int maxBounces;
    /**
     * Source rectangles {x, y, width, height} inside image 68 for type 4 particles, read starting
     * at the particle's particleImage row.
     */
    private static final byte[][] spriteFrames;
    /**
     * Multiplier on the type 5 segment length, set to 1 in the static block.
     */
    private static final int pulseScale;
    
    /**
     * Out-of-range indexes throw ArrayIndexOutOfBoundsException.
     */
    public static String getImagePath(final int index) {
        return SpriteManager.imagePaths[index];
    }
    
    /**
     * Returns 22 whatever the argument.
     */
    public static int getLineHeight(final int i) {
        return 22;
    }
    
    /**
     * Must run before the other image methods. It sets imageCount to the number of paths and
     * allocates imageAreas, imageSizes and images. When imagecoords.dat has data, each image's
     * area comes from that file; otherwise it comes from the width and height in the PNG header.
     */
    public static void loadImageSizes() {
        DataInputStream in = null;
        try {
            SpriteManager.imageCount = (short)SpriteManager.imagePaths.length;
            SpriteManager.imageAreas = new int[SpriteManager.imageCount];
            SpriteManager.imageSizes = new short[SpriteManager.imageCount][2];
            in = new DataInputStream(ResourceLoader.getStream("/imagecoords.dat"));
            // The data file holds a short count, then a width short and a height short per image,
            // in imagePaths order. A count above the number of paths throws inside the loop, and
            // the catch below ends the reading.
            if (in.available() > 0) {
                final short imageNumber = in.readShort();
                for (int i = 0; i < imageNumber; ++i) {
                    SpriteManager.imageSizes[i][0] = in.readShort();
                    SpriteManager.imageSizes[i][1] = in.readShort();
                    // For a 320 by 240 entry the area is 76800.
                    SpriteManager.imageAreas[i] = SpriteManager.imageSizes[i][0] * SpriteManager.imageSizes[i][1];
                }
                in.close();
            }
            else {
                // No size table: read width and height from each PNG's IHDR chunk
                final byte[] buff = new byte[100];
                // This branch fills only imageAreas, so imageSizes stays zero until loadImage
                // records real sizes. A null path or a missing stream leaves area 0, which sorts
                // that image last in refreshImages.
                for (int j = 0; j < SpriteManager.imageCount; ++j) {
                    int x = 0;
                    int y = 0;
                    if (SpriteManager.imagePaths[j] != null) {
                        InputStream input = null;
                        if ((input = ResourceLoader.getStream(SpriteManager.imagePaths[j])) != null) {
                            // Only the first 100 bytes are scanned. In a standard PNG the 8-byte
                            // signature and the 4-byte chunk length come before the IHDR type, so
                            // findChunk returns 16 and the width sits in bytes 16 to 19.
                            input.read(buff, 0, buff.length);
                            final int pos = findChunk(buff, SpriteManager.pngIhdrType, 0, 100);
                            // Each byte is masked to 0..255 and the four bytes are joined
                            // big-endian, so bytes 0, 0, 1, 64 give 320. If findChunk returned -1,
                            // reading buff[-1] throws and the outer catch stops the scan, leaving
                            // later areas at 0.
                            x = ((char)buff[pos] & '\u00ff') << 24;
                            x += ((char)buff[pos + 1] & '\u00ff') << 16;
                            x += ((char)buff[pos + 2] & '\u00ff') << 8;
                            x = (x += ((char)buff[pos + 3] & '\u00ff'));
                            final int n = pos + 4;
                            y = (((char)buff[n] & '\u00ff') << 24);
                            y += ((char)buff[n + 1] & '\u00ff') << 16;
                            y += ((char)buff[n + 2] & '\u00ff') << 8;
                            y = (y += ((char)buff[n + 3] & '\u00ff'));
                            input.close();
                        }
                        SpriteManager.imageAreas[j] = x * y;
                    }
                }
            }
        }
        catch (Exception e) {
            // Any failure is swallowed after the data stream is closed. The images array below is
            // still allocated, so later calls run with whatever sizes were read.
            try {
                if (in != null) {
                    in.close();
                }
            }
            catch (IOException ex) {}
        }
        SpriteManager.images = new SpriteImage[SpriteManager.imageCount];
    }
    
    /**
     * Requests the grayscale variant for the image at the next load. markDirty clears this bit, so
     * call this after markDirty for the same image.
     */
    public static void markForced(final int index, final boolean immediate) {
        final int[] forceMask = SpriteManager.forceMask;
        final int n = index >> 5;
        forceMask[n] |= 1 << (index & 0x1F);
    }
    
    /**
     * Adds an image to the set refreshImages will keep or load. An index of -1 is ignored. A
     * repeated call for an image already requested does nothing, so it counts once in dirtyCount.
     * A first call also clears the image's hidden, lock and force requests.
     */
    public static void markDirty(final int index) {
        if (index != -1 && (SpriteManager.dirtyMask[index >> 5] & 1 << (index & 0x1F)) == 0x0) {
            final int[] dirtyMask = SpriteManager.dirtyMask;
            final int n = index >> 5;
            dirtyMask[n] |= 1 << (index & 0x1F);
            final int[] hiddenMask = SpriteManager.hiddenMask;
            final int n2 = index >> 5;
            hiddenMask[n2] &= ~(1 << (index & 0x1F));
            final int[] lockMask = SpriteManager.lockMask;
            final int n3 = index >> 5;
            lockMask[n3] &= ~(1 << (index & 0x1F));
            final int[] forceMask = SpriteManager.forceMask;
            final int n4 = index >> 5;
            forceMask[n4] &= ~(1 << (index & 0x1F));
            ++SpriteManager.dirtyCount;
        }
    }
    
    /**
     * Drops all pending requests without touching resident images. clearedMask and the prev masks
     * stay, so a following refreshImages with nothing marked nulls every resident image.
     */
    public static void resetMasks() {
        for (int i = 0; i < SpriteManager.dirtyMask.length; ++i) {
            SpriteManager.dirtyMask[i] = 0;
            SpriteManager.hiddenMask[i] = 0;
            SpriteManager.lockMask[i] = 0;
            SpriteManager.forceMask[i] = 0;
        }
        SpriteManager.dirtyCount = 0;
    }
    
    /**
     * Nulls every image loaded by the last refreshImages and empties clearedMask, so the next
     * refresh treats them as absent and reloads any that are requested. row and col step through
     * the same word and bit as index >> 5 and index & 31.
     */
    public static void releaseImages() {
        byte row = 0;
        byte col = 0;
        for (int i = 0; i < SpriteManager.imageCount; ++i) {
            if ((SpriteManager.clearedMask[row] & 1 << col) != 0x0) {
                SpriteManager.images[i] = null;
            }
            if (++col >= 32) {
                col = 0;
                ++row;
            }
        }
        for (int i = 0; i < SpriteManager.clearedMask.length; ++i) {
            SpriteManager.clearedMask[i] = 0;
        }
        System.gc();
    }
    
    /**
     * Makes the loaded images match the requests. A first pass rebuilds requested resident images
     * whose variant changed, and a second pass nulls resident images no longer requested. The
     * requested images not yet resident are then loaded largest first, and the requests become the
     * new resident set.
     */
    public static void refreshImages(final boolean fast) {
        SpriteManager.loading = true;
        // Progress is turned on here only for a fast call after at least one earlier refresh. A
        // caller may also set showProgress directly before the call.
        if (SpriteManager.loadCount > 0 && fast) {
            SpriteManager.showProgress = true;
            SpriteManager.progressStep = 0;
        }
        if (SpriteManager.showProgress) {
            // Shows 0 of 1 and services the repaint at once, before any work starts.
            SpriteManager.loadProgress = 0;
            SpriteManager.loadedTotal = 1;
            SweetBubblesCanvas.canvasInstance.repaint();
            SweetBubblesCanvas.canvasInstance.serviceRepaints();
        }
        byte row = 0;
        byte col = 0;
        for (int i = 0; i < SpriteManager.imageCount; ++i) {
            final int mask = 1 << col;
            // Only images both requested and resident are checked. If a variant request differs
            // from the variant the copy was built with, the copy is dropped and its resident bit
            // is cleared, so the load loop builds it again. Example: an image loaded plain and now
            // forced has force bit 1 against prevForce 0, so it is reloaded as grayscale.
            if ((SpriteManager.dirtyMask[row] & mask) != 0x0 && (SpriteManager.clearedMask[row] & mask) != 0x0) {
                boolean needsRedraw = false;
                if ((SpriteManager.hiddenMask[row] & mask) != (SpriteManager.prevHiddenMask[row] & mask)) {
                    final int[] dirtyMask = SpriteManager.dirtyMask;
                    final int n = row;
                    // 1 << (i & 0x1F) is the same bit as mask, because col always equals i & 31.
                    dirtyMask[n] |= 1 << (i & 0x1F);
                    final int[] prevHiddenMask = SpriteManager.prevHiddenMask;
                    final int n2 = row;
                    prevHiddenMask[n2] &= ~(1 << (i & 0x1F));
                    needsRedraw = true;
                }
                if ((SpriteManager.lockMask[row] & mask) != (SpriteManager.prevLockMask[row] & mask)) {
                    final int[] dirtyMask2 = SpriteManager.dirtyMask;
                    final int n3 = row;
                    dirtyMask2[n3] |= 1 << (i & 0x1F);
                    final int[] prevLockMask = SpriteManager.prevLockMask;
                    final int n4 = row;
                    prevLockMask[n4] &= ~(1 << (i & 0x1F));
                    needsRedraw = true;
                }
                if ((SpriteManager.forceMask[row] & mask) != (SpriteManager.prevForceMask[row] & mask)) {
                    final int[] dirtyMask3 = SpriteManager.dirtyMask;
                    final int n5 = row;
                    dirtyMask3[n5] |= 1 << (i & 0x1F);
                    final int[] prevForceMask = SpriteManager.prevForceMask;
                    final int n6 = row;
                    prevForceMask[n6] &= ~(1 << (i & 0x1F));
                    needsRedraw = true;
                }
                if (needsRedraw) {
                    SpriteManager.images[i] = null;
                    final int[] clearedMask = SpriteManager.clearedMask;
                    final int n7 = row;
                    clearedMask[n7] &= ~(1 << (i & 0x1F));
                    ++SpriteManager.dirtyCount;
                }
            }
            if (++col >= 32) {
                col = 0;
                ++row;
            }
        }
        System.gc();
        byte row2 = 0;
        byte col2 = 0;
        for (int j = 0; j < SpriteManager.imageCount; ++j) {
            final int mask2 = 1 << col2;
            // Resident images that were not requested are dropped here. Their clearedMask bits are
            // replaced at the end, when dirtyMask is copied over.
            if ((SpriteManager.dirtyMask[row2] & mask2) == 0x0 && (SpriteManager.clearedMask[row2] & mask2) != 0x0) {
                SpriteManager.images[j] = null;
            }
            if (++col2 >= 32) {
                col2 = 0;
                ++row2;
            }
        }
        System.gc();
        // Collects each requested index with its area for sorting, in index order.
        final int[] sortedIndexes = new int[SpriteManager.dirtyCount];
        final int[] areas = new int[SpriteManager.dirtyCount];
        int cachedCount = 0;
        byte row3 = 0;
        byte col3 = 0;
        for (int k = 0; k < SpriteManager.imageCount; ++k) {
            if ((SpriteManager.dirtyMask[row3] & 1 << col3) != 0x0) {
                sortedIndexes[cachedCount] = k;
                areas[cachedCount] = SpriteManager.imageAreas[k];
                ++cachedCount;
            }
            if (++col3 >= 32) {
                col3 = 0;
                ++row3;
            }
        }
        // Load the largest images first
        for (int k = 0; k < SpriteManager.dirtyCount - 1; ++k) {
            // Each outer pass bubbles the largest remaining area down to position k, giving
            // descending order. Example: areas 10, 50, 30 become 50, 30, 10, and the indexes move
            // with them.
            for (int m = SpriteManager.dirtyCount - 2; m >= k; --m) {
                if (areas[m] < areas[m + 1]) {
                    final int tempArea = areas[m];
                    areas[m] = areas[m + 1];
                    areas[m + 1] = tempArea;
                    final int tempIndex = sortedIndexes[m];
                    sortedIndexes[m] = sortedIndexes[m + 1];
                    sortedIndexes[m + 1] = tempIndex;
                }
            }
        }
        // loadedTotal is the number of requested images, and loadProgress runs from 0 up to it.
        SpriteManager.loadedTotal = SpriteManager.dirtyCount;
        int n8;
        for (n8 = 0; n8 < SpriteManager.dirtyCount; ++n8) {
            if (SpriteManager.showProgress) {
                SpriteManager.loadProgress = n8;
                // With 16 or more images, a repaint happens only on even steps. Example: 20 images
                // repaint at steps 0, 2, and so on to 18, then once more after the loop at 20.
                if (SpriteManager.dirtyCount < 16 || n8 == 0 || n8 == SpriteManager.dirtyCount || n8 % 2 == 0) {
                    SweetBubblesCanvas.canvasInstance.repaint();
                    SweetBubblesCanvas.canvasInstance.serviceRepaints();
                }
            }
            final int bitMask = 1 << sortedIndexes[n8] % 32;
            final byte row4 = (byte)(sortedIndexes[n8] / 32);
            // Images still resident from the previous refresh, with an unchanged variant, keep
            // their clearedMask bit and are not reloaded. A failed load stores null.
            if ((SpriteManager.dirtyMask[row4] & bitMask) != 0x0 && (SpriteManager.clearedMask[row4] & bitMask) == 0x0) {
                SpriteManager.images[sortedIndexes[n8]] = loadImage(sortedIndexes[n8]);
            }
        }
        if (SpriteManager.showProgress) {
            SpriteManager.loadProgress = n8;
            SweetBubblesCanvas.canvasInstance.repaint();
            SweetBubblesCanvas.canvasInstance.serviceRepaints();
        }
        // The loaded set becomes the resident set and every request mask is emptied for the next
        // round. The prev masks are kept because they describe the resident copies.
        for (int n9 = 0; n9 < SpriteManager.clearedMask.length; ++n9) {
            SpriteManager.clearedMask[n9] = SpriteManager.dirtyMask[n9];
            SpriteManager.dirtyMask[n9] = 0;
            SpriteManager.hiddenMask[n9] = 0;
            SpriteManager.forceMask[n9] = 0;
            SpriteManager.lockMask[n9] = 0;
        }
        SpriteManager.loading = false;
        SpriteManager.showProgress = false;
        System.gc();
        ++SpriteManager.loadCount;
    }
    
    /**
     * Loads one image from its path and returns the variant asked for. That is a grayscale copy if
     * the force bit is set, else the loaded image drawn into a new SpriteImage if the hidden bit
     * is set, else the loaded image itself. It clears the three prev bits first and sets the prev
     * bit of the variant it built, so refreshImages can later tell whether the copy matches the
     * request. It returns null when an exception occurs before an image is built.
     */
    private static SpriteImage loadImage(final int index) {
        SpriteImage img = null;
        try {
            final SpriteImage origImg = SpriteImage.load(SpriteManager.imagePaths[index]);
            // Same bit as 1 << (index & 31) for a non-negative index.
            final int shiftBit = 1 << index % 32;
            final int[] prevHiddenMask = SpriteManager.prevHiddenMask;
            final int n = index >> 5;
            prevHiddenMask[n] &= ~(1 << (index & 0x1F));
            final int[] prevLockMask = SpriteManager.prevLockMask;
            final int n2 = index >> 5;
            prevLockMask[n2] &= ~(1 << (index & 0x1F));
            final int[] prevForceMask = SpriteManager.prevForceMask;
            final int n3 = index >> 5;
            prevForceMask[n3] &= ~(1 << (index & 0x1F));
            if ((SpriteManager.forceMask[index >> 5] & shiftBit) != 0x0) {
                // Grayscale copy of the image
                int w = origImg.getWidth();
                int h = origImg.getHeight();
                final int[] rgb = new int[w * h];
                origImg.readPixels(rgb, 0, w, 0, 0, w, h);
                for (int x = 0; x < w; ++x) {
                    for (int y = 0; y < h; ++y) {
                        final int index2 = x + y * w;
                        // Pixels equal to 0 are left as they are. Every other pixel keeps its
                        // alpha and gets the plain average of red, green and blue. Example:
                        // 0xFF336699 averages 51, 102 and 153 to 102 and becomes 0xFF666666.
                        if (rgb[index2] != 0) {
                            final int a = rgb[index2] >>> 24;
                            final int r = rgb[index2] >> 16 & 0xFF;
                            final int g = rgb[index2] >> 8 & 0xFF;
                            final int b = rgb[index2] & 0xFF;
                            final int gray = (r + g + b) / 3;
                            rgb[index2] = (a << 24 | gray << 16 | gray << 8 | gray);
                        }
                    }
                }
                if (w <= 0 || h <= 0) {
                    throw new IllegalArgumentException();
                }
                if (w * h > rgb.length) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                img = new SpriteImage(rgb, w, h, true);
                final int[] prevForceMask2 = SpriteManager.prevForceMask;
                final int n4 = index >> 5;
                prevForceMask2[n4] |= 1 << (index & 0x1F);
            }
            else if ((SpriteManager.hiddenMask[index >> 5] & shiftBit) != 0x0) {
                final int w = origImg.getWidth();
                final int h = origImg.getHeight();
                img = new SpriteImage(w, h);
                img.getCanvas().drawImage(origImg, 0, 0, 0);
                final int[] prevHiddenMask2 = SpriteManager.prevHiddenMask;
                final int n5 = index >> 5;
                prevHiddenMask2[n5] |= 1 << (index & 0x1F);
            }
            else {
                img = origImg;
            }
            // Records the size of the image actually returned. This is the only place that fills
            // imageSizes when sizes came from PNG headers.
            SpriteManager.imageSizes[index][0] = (short)img.getWidth();
            SpriteManager.imageSizes[index][1] = (short)img.getHeight();
        }
        catch (Exception e) {
            System.gc();
            Runtime.getRuntime().gc();
        }
        System.gc();
        return img;
    }
    
    // Returns the offset just past the 4-byte chunk type within the first 100 bytes, or -1
    private static int findChunk(final byte[] buffer, final byte[] type, final int start, final int length) {
        int result = -1;
        // The six ring slots are zeroed so bytes from an earlier call cannot join a match. The
        // scan reads buffer[0] to buffer[99], so buffer needs at least 100 bytes.
        for (int i = 0; i < SpriteManager.ringBuffer.length; ++i) {
            SpriteManager.ringBuffer[i] = 0;
        }
        SpriteManager.ringIndex = 0;
        for (int j = 0; result == -1 && j < 100; ++j) {
            SpriteManager.ringBuffer[SpriteManager.ringIndex] = buffer[j];
            SpriteManager.ringIndex = (byte)((SpriteManager.ringIndex + 1) % 6);
            int chars = 0;
            // After byte j is written and ringIndex advances, slot (ringIndex + 2 + k) % 6 holds
            // byte j - 3 + k, so this compares the last four bytes read with type. Example: with
            // IHDR at offsets 12 to 15, the match completes at j = 15 and the result is 16.
            while (chars < 4 && SpriteManager.ringBuffer[(SpriteManager.ringIndex + 2 + chars) % 6] == type[chars]) {
                ++chars;
            }
            if (chars == 4) {
                result = j + 1;
            }
        }
        return result;
    }
    
    /**
     * Returns the width stored for image 37. That width is zero until the image has been loaded
     * when sizes came from PNG headers.
     */
    public static int getSpecialWidth(final int index) {
        return SpriteManager.imageSizes[37][0];
    }
    
    /**
     * Draws one effectSpecs row at (x, y). An index of -1 or an unloaded image draws nothing. The
     * clip is saved and restored around the draw so it does not affect later drawing, and
     * exceptions are printed rather than thrown.
     */
    static void drawSprite(final Canvas2 canvas, final int index, final int x, final int y) {
        if (index == -1) {
            return;
        }
        final short[] frameInfo = SpriteManager.effectSpecs[index];
        if (SpriteManager.images[frameInfo[0]] == null) {
            return;
        }
        try {
            int xCanvas;
            int yCanvas;
            int _x;
            int _y;
            // A 1-element row draws the whole image at (x, y). A 5-element row clips a
            // width-by-height box at (x, y) and shifts the image left and up by the source offset.
            // A 7-element row does the same after also subtracting the extra offset. Any other
            // length draws nothing.
            switch (frameInfo.length) {
                case 1: {
                    xCanvas = x;
                    yCanvas = y;
                    _x = 0;
                    _y = 0;
                    break;
                }
                case 5: {
                    xCanvas = x - frameInfo[1];
                    yCanvas = y - frameInfo[2];
                    _x = x;
                    _y = y;
                    break;
                }
                case 7: {
                    // Example: row 0, {29, 79, 35, 31, 4, 15, 23}, drawn at (100, 50) gives a 31
                    // by 4 clip at (85, 27), and image 29 is drawn at (6, -8), so its pixel (79,
                    // 35) lands on the clip corner.
                    _x = x - frameInfo[5];
                    _y = y - frameInfo[6];
                    xCanvas = x - frameInfo[1] - frameInfo[5];
                    yCanvas = y - frameInfo[2] - frameInfo[6];
                    break;
                }
                default: {
                    return;
                }
            }
            if (frameInfo.length != 1) {
                canvas.save();
                canvas.clipRect(_x, _y, frameInfo[3], frameInfo[4]);
            }
            canvas.drawImage(SpriteManager.images[frameInfo[0]], xCanvas, yCanvas, 20);
            if (frameInfo.length != 1) {
                canvas.restore();
            }
        }
        catch (Exception e) {
            System.out.println(new StringBuffer().append("").append(e.toString()).toString());
            System.out.println(new StringBuffer().append("").append(frameInfo[0]).toString());
        }
    }
    
    /**
     * Forgets every live particle at once. Slot data stays and particleOrder is still a
     * permutation, so spawning reuses slots normally.
     */
    public static void resetParticles() {
        SpriteManager.particleCount = 0;
    }
    
    /**
     * Claims the next free slot and fills it. The call is dropped when 63 particles are live, so
     * at most 63 exist at once. Positions are stored as given, while velX, velY and gravY are
     * doubled, because the 240/240 and 30/15 factors work out to exactly 2. Example: velX 65536 is
     * stored as 131072. The product with 240 must fit in an int, which limits velocities to about
     * 136 pixels per frame in 16.16. gravX is stored as 0.
     */
    public static void spawnParticle(final int x, final int y, final int velX, final int velY, final int gravX, final int gravY, final int size, final int alpha, final int timeLife, final int image, final byte type) {
        if (SpriteManager.particleCount + 1 >= 64) {
            return;
        }
        final int index = SpriteManager.particleOrder[SpriteManager.particleCount];
        SpriteManager.particleAge[index] = 0;
        SpriteManager.particleLife[index] = timeLife;
        SpriteManager.particleFrame[index] = 0;
        SpriteManager.particleX[index] = x;
        SpriteManager.particleY[index] = y;
        SpriteManager.particleVx[index] = velX * 240 / 240 * 30 / 15;
        SpriteManager.particleVy[index] = velY * 240 / 240 * 30 / 15;
        SpriteManager.particleGravX[index] = 0;
        SpriteManager.particleGravY[index] = gravY * 240 / 240 * 30 / 15;
        SpriteManager.particleSize[index] = size;
        SpriteManager.particleParam[index] = alpha;
        SpriteManager.particleImage[index] = image;
        SpriteManager.particleType[index] = type;
        ++SpriteManager.particleCount;
    }
    
    /**
     * Draws and advances particle types 0 to 5, and passes over type 6 slots, which
     * drawBonusParticles handles. For types 0 to 4 the order is draw, age, removal test, then
     * move: position gains velocity, and only then does velocity gain gravity, so a speed change
     * shows one frame later.
     */
    public static void drawParticles(final Canvas2 canvas, final boolean isAnimated) {
        canvas.save();
        int i = 0;
        // i advances only when a particle stays. A removed particle is swapped with the last live
        // entry and the loop looks at index i again, so the swapped-in particle is still handled
        // in this pass.
        while (i < SpriteManager.particleCount) {
            final int index = SpriteManager.particleOrder[i];
            if (SpriteManager.particleType[index] == 0) {
                // Type 0 is an outline rectangle at the integer position. Width is size scaled by
                // 320/240 and height is param scaled by 240/320, so size 3.0 (196608) gives 4
                // pixels and param 4.0 gives 3.
                int xCanvas = SpriteManager.particleX[index] >> 16;
                int yCanvas = SpriteManager.particleY[index] >> 16;
                int wCanvas = SpriteManager.particleSize[index] * 320 / 240 >> 16;
                final int hCanvas = SpriteManager.particleParam[index] * 240 / 320 >> 16;
                canvas.setColor(SpriteManager.particleImage[index]);
                canvas.drawRect(xCanvas, yCanvas, wCanvas, hCanvas);
                final int[] particleAge = SpriteManager.particleAge;
                final int n = index;
                particleAge[n] += (int)SweetBubblesCanvas.frameDelta;
                // Removal happens once the age passes the life, or once both velocity components
                // are below one pixel. The >> 16 shift floors toward minus infinity, so -0.5 gives
                // -1 and counts as moving, while 0.5 gives 0.
                if (SpriteManager.particleVx[index] >> 16 == 0 && SpriteManager.particleVy[index] >> 16 == 0 || SpriteManager.particleAge[index] > SpriteManager.particleLife[index]) {
                    final byte tmp = SpriteManager.particleOrder[i];
                    SpriteManager.particleOrder[i] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = tmp;
                    --SpriteManager.particleCount;
                    continue;
                }
                final int[] particleX = SpriteManager.particleX;
                final int n2 = index;
                particleX[n2] += SpriteManager.particleVx[index];
                final int[] particleY = SpriteManager.particleY;
                final int n3 = index;
                particleY[n3] += SpriteManager.particleVy[index];
                final int[] particleVx = SpriteManager.particleVx;
                final int n4 = index;
                particleVx[n4] += SpriteManager.particleGravX[index];
                final int[] particleVy = SpriteManager.particleVy;
                final int n5 = index;
                particleVy[n5] += SpriteManager.particleGravY[index];
            }
            else if (SpriteManager.particleType[index] == 1) {
                int xCanvas = SpriteManager.particleX[index] >> 16;
                int yCanvas = SpriteManager.particleY[index] >> 16;
                // Type 1 is a filled circle centred on the position, with a diameter that shrinks
                // linearly. Example: size 8.0 (524288) and life 400 give a step of 1310 per age
                // unit, so at age 200 the diameter is (524288 - 262000) >> 16 = 4.
                final int size = (SpriteManager.particleSize[index] - SpriteManager.particleSize[index] / SpriteManager.particleLife[index] * SpriteManager.particleAge[index]) >> 16;
                canvas.setColor(SpriteManager.particleImage[index]);
                canvas.fillRoundRect(xCanvas - (size >> 1), yCanvas - (size >> 1), size, size, size, size);
                final int[] particleAge2 = SpriteManager.particleAge;
                final int n6 = index;
                particleAge2[n6] += (int)SweetBubblesCanvas.frameDelta;
                if (SpriteManager.particleVx[index] >> 16 == 0 && SpriteManager.particleVy[index] >> 16 == 0 || SpriteManager.particleAge[index] > SpriteManager.particleLife[index]) {
                    final byte tmp = SpriteManager.particleOrder[i];
                    SpriteManager.particleOrder[i] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = tmp;
                    --SpriteManager.particleCount;
                    continue;
                }
                final int[] particleX2 = SpriteManager.particleX;
                final int n7 = index;
                particleX2[n7] += SpriteManager.particleVx[index];
                final int[] particleY2 = SpriteManager.particleY;
                final int n8 = index;
                particleY2[n8] += SpriteManager.particleVy[index];
                final int[] particleVx2 = SpriteManager.particleVx;
                final int n9 = index;
                particleVx2[n9] += SpriteManager.particleGravX[index];
                final int[] particleVy2 = SpriteManager.particleVy;
                final int n10 = index;
                particleVy2[n10] += SpriteManager.particleGravY[index];
            }
            else if (SpriteManager.particleType[index] == 2) {
                // Type 2 is a streak from the position along the velocity. (v << 2) * 15 / 60
                // equals v, and the streak shortens with age. Example: vx 5.0 at half its life
                // puts the end point (327680 - 163840) >> 16 = 2 pixels to the right.
                final int tempW = (SpriteManager.particleVx[index] << 2) * 15 / 60;
                final int tempH = (SpriteManager.particleVy[index] << 2) * 15 / 60;
                final int xCanvas2 = SpriteManager.particleX[index] >> 16;
                final int yCanvas2 = SpriteManager.particleY[index] >> 16;
                final int _x = xCanvas2 + ((tempW - tempW * SpriteManager.particleAge[index] / SpriteManager.particleLife[index]) >> 16);
                final int _y = yCanvas2 + ((tempH - tempH * SpriteManager.particleAge[index] / SpriteManager.particleLife[index]) >> 16);
                canvas.setColor(SpriteManager.particleImage[index]);
                canvas.drawLine(xCanvas2, yCanvas2, _x, _y);
                final int[] particleAge3 = SpriteManager.particleAge;
                final int n11 = index;
                particleAge3[n11] += (int)SweetBubblesCanvas.frameDelta;
                if (SpriteManager.particleVx[index] >> 16 == 0 && SpriteManager.particleVy[index] >> 16 == 0 || SpriteManager.particleAge[index] > SpriteManager.particleLife[index]) {
                    final byte tmp = SpriteManager.particleOrder[i];
                    SpriteManager.particleOrder[i] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = tmp;
                    --SpriteManager.particleCount;
                    continue;
                }
                final int[] particleX3 = SpriteManager.particleX;
                final int n12 = index;
                particleX3[n12] += SpriteManager.particleVx[index];
                final int[] particleY3 = SpriteManager.particleY;
                final int n13 = index;
                particleY3[n13] += SpriteManager.particleVy[index];
                final int[] particleVx3 = SpriteManager.particleVx;
                final int n14 = index;
                particleVx3[n14] += SpriteManager.particleGravX[index];
                final int[] particleVy3 = SpriteManager.particleVy;
                final int n15 = index;
                particleVy3[n15] += SpriteManager.particleGravY[index];
            }
            else if (SpriteManager.particleType[index] == 3) {
                // Type 3 is two lines crossed through the position, and they turn as particleFrame
                // advances by one per draw. Each draw moves 16 entries in SinTable.values, taken
                // modulo 512, and the second line reads 128 entries further on. range falls
                // linearly from size to 0 over the life.
                canvas.setColor(SpriteManager.particleImage[index]);
                final short[] particleFrame = SpriteManager.particleFrame;
                final int n16 = index;
                ++particleFrame[n16];
                final int range = SpriteManager.particleSize[index] - SpriteManager.particleSize[index] * SpriteManager.particleAge[index] / SpriteManager.particleLife[index];
                final int frame = SpriteManager.particleFrame[index] << 4;
                final int modifier1X = -range * SinTable.values[frame % 512] >> 16;
                final int modifier1Y = -range * SinTable.values[(frame + 127) % 512] >> 16;
                canvas.drawLine(SpriteManager.particleX[index] + modifier1X >> 16, SpriteManager.particleY[index] + modifier1Y >> 16, SpriteManager.particleX[index] - modifier1X >> 16, SpriteManager.particleY[index] - modifier1Y >> 16);
                final int modifier2X = -range * SinTable.values[(frame + 128) % 512] >> 16;
                final int modifier2Y = -range * SinTable.values[(frame + 128 + 127) % 512] >> 16;
                canvas.drawLine(SpriteManager.particleX[index] + modifier2X >> 16, SpriteManager.particleY[index] + modifier2Y >> 16, SpriteManager.particleX[index] - modifier2X >> 16, SpriteManager.particleY[index] - modifier2Y >> 16);
                // The 2 by 2 centre dot shows only during the first half of the life.
                if (SpriteManager.particleAge[index] < SpriteManager.particleLife[index] >> 1) {
                    canvas.fillRect((SpriteManager.particleX[index] >> 16) - 1, (SpriteManager.particleY[index] >> 16) - 1, 2, 2);
                }
                final int[] particleAge4 = SpriteManager.particleAge;
                final int n17 = index;
                particleAge4[n17] += (int)SweetBubblesCanvas.frameDelta;
                if (SpriteManager.particleVx[index] >> 16 == 0 && SpriteManager.particleVy[index] >> 16 == 0 || SpriteManager.particleAge[index] > SpriteManager.particleLife[index]) {
                    final byte tmp = SpriteManager.particleOrder[i];
                    SpriteManager.particleOrder[i] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = tmp;
                    --SpriteManager.particleCount;
                    continue;
                }
                final int[] particleX4 = SpriteManager.particleX;
                final int n18 = index;
                particleX4[n18] += SpriteManager.particleVx[index];
                final int[] particleY4 = SpriteManager.particleY;
                final int n19 = index;
                particleY4[n19] += SpriteManager.particleVy[index];
                final int[] particleVx4 = SpriteManager.particleVx;
                final int n20 = index;
                particleVx4[n20] += SpriteManager.particleGravX[index];
                final int[] particleVy4 = SpriteManager.particleVy;
                final int n21 = index;
                particleVy4[n21] += SpriteManager.particleGravY[index];
            }
            else if (SpriteManager.particleType[index] == 4) {
                // Type 4 draws region spriteFrames[particleImage + particleFrame] of image 68 when
                // that image is loaded. Otherwise it draws an outline circle in
                // Camera.bubbleColors[particleImage + 1].
                final int xCanvas = SpriteManager.particleX[index] >> 16;
                final int yCanvas = SpriteManager.particleY[index] >> 16;
                if (SpriteManager.images[68] != null) {
                    final int index2 = SpriteManager.particleImage[index] + SpriteManager.particleFrame[index];
                    canvas.drawRegion(SpriteManager.images[68], SpriteManager.spriteFrames[index2][0], SpriteManager.spriteFrames[index2][1], SpriteManager.spriteFrames[index2][2], SpriteManager.spriteFrames[index2][3], 0, xCanvas, yCanvas, 3);
                }
                else {
                    final int size2 = SpriteManager.spriteFrames[0][0] * SpriteManager.particleAge[index] / SpriteManager.particleLife[index];
                    canvas.setColor(Camera.bubbleColors[SpriteManager.particleImage[index] + 1]);
                    canvas.drawRoundRect(xCanvas - (size2 >> 1), yCanvas - (size2 >> 1), size2, size2, size2, size2);
                }
                final int[] particleAge5 = SpriteManager.particleAge;
                final int n22 = index;
                particleAge5[n22] += (int)SweetBubblesCanvas.frameDelta;
                // particleFrame becomes maxBounces * age / life, so with 3 it steps 0, 1, 2 over
                // the life and the particle is removed on reaching 3. It is set after drawing, so
                // the first draw uses frame 0. Example: particleImage 6 at half its life draws row
                // 7, {25, 0, 4, 3}.
                SpriteManager.particleFrame[index] = (short)(SpriteManager.maxBounces * SpriteManager.particleAge[index] / SpriteManager.particleLife[index]);
                if (SpriteManager.particleVx[index] >> 16 == 0 && SpriteManager.particleVy[index] >> 16 == 0 || SpriteManager.particleFrame[index] >= SpriteManager.maxBounces) {
                    final byte tmp = SpriteManager.particleOrder[i];
                    SpriteManager.particleOrder[i] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = tmp;
                    --SpriteManager.particleCount;
                    continue;
                }
                final int[] particleX5 = SpriteManager.particleX;
                final int n23 = index;
                particleX5[n23] += SpriteManager.particleVx[index];
                final int[] particleY5 = SpriteManager.particleY;
                final int n24 = index;
                particleY5[n24] += SpriteManager.particleVy[index];
                final int[] particleVx5 = SpriteManager.particleVx;
                final int n25 = index;
                particleVx5[n25] += SpriteManager.particleGravX[index];
                final int[] particleVy5 = SpriteManager.particleVy;
                final int n26 = index;
                particleVy5[n26] += SpriteManager.particleGravY[index];
            }
            else if (SpriteManager.particleType[index] == 5) {
                // Type 5 is a segment centred on the position. Its colour alternates with 16777215
                // on odd frameCount values, and the blend amount passed to setBlendColor rises
                // from 0 toward 255 over the life.
                final int color = (SweetBubblesCanvas.frameCount % 2 == 0) ? SpriteManager.particleImage[index] : 16777215;
                final int transparency = 255 * SpriteManager.particleAge[index] / SpriteManager.particleLife[index];
                canvas.setBlendColor(color, 4473924, transparency);
                final int xCanvas2 = SpriteManager.particleX[index] - (SpriteManager.particleGravX[index] * SpriteManager.pulseScale >> 1) >> 16;
                final int yCanvas2 = SpriteManager.particleY[index] - (SpriteManager.particleGravY[index] * SpriteManager.pulseScale >> 1) >> 16;
                final int wCanvas2 = SpriteManager.particleX[index] + (SpriteManager.particleGravX[index] * SpriteManager.pulseScale >> 1) >> 16;
                final int hCanvas2 = SpriteManager.particleY[index] + (SpriteManager.particleGravY[index] * SpriteManager.pulseScale >> 1) >> 16;
                canvas.drawLine(xCanvas2, yCanvas2, wCanvas2, hCanvas2);
                // gravX and gravY hold the current step, v - age * v / life, which falls linearly
                // from the stored velocity to 0. Example: vx 4.0 with life 10 at age 5 steps 2
                // pixels. The step is drawn before it is recomputed, so the first draw uses the
                // values stored at spawn.
                SpriteManager.particleGravX[index] = SpriteManager.particleVx[index] - SpriteManager.particleAge[index] * SpriteManager.particleVx[index] / SpriteManager.particleLife[index];
                SpriteManager.particleGravY[index] = SpriteManager.particleVy[index] - SpriteManager.particleAge[index] * SpriteManager.particleVy[index] / SpriteManager.particleLife[index];
                final int[] particleX6 = SpriteManager.particleX;
                final int n27 = index;
                particleX6[n27] += SpriteManager.particleGravX[index];
                final int[] particleY6 = SpriteManager.particleY;
                final int n28 = index;
                particleY6[n28] += SpriteManager.particleGravY[index];
                // Unlike the other types, removal needs both raw velocities to be exactly 0. Age
                // grows by one per draw through the post-increment, so life counts draws here. The
                // increment happens only when the velocity test fails.
                if ((SpriteManager.particleVx[index] == 0 && SpriteManager.particleVy[index] == 0) || SpriteManager.particleAge[index]++ > SpriteManager.particleLife[index]) {
                    final byte tmp = SpriteManager.particleOrder[i];
                    SpriteManager.particleOrder[i] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = tmp;
                    --SpriteManager.particleCount;
                    continue;
                }
            }
            ++i;
        }
        canvas.restore();
    }
    
    /**
     * Draws only type 6 particles: the same shrinking filled circle as type 1, moved down by
     * Camera.playTop - Camera.scrollOffset. When isAnimated is false, they are drawn in place
     * without ageing, moving or being removed. They take slots from the same pool as
     * drawParticles.
     */
    public static void drawBonusParticles(final Canvas2 canvas, final boolean isAnimated) {
        canvas.save();
        int i = 0;
        while (i < SpriteManager.particleCount) {
            final int index = SpriteManager.particleOrder[i];
            if (SpriteManager.particleType[index] == 6) {
                final int xCanvas = SpriteManager.particleX[index] >> 16;
                final int yCanvas = (SpriteManager.particleY[index] >> 16) + Camera.playTop - Camera.scrollOffset;
                final int size = (SpriteManager.particleSize[index] - SpriteManager.particleSize[index] / SpriteManager.particleLife[index] * SpriteManager.particleAge[index]) >> 16;
                canvas.setColor(SpriteManager.particleImage[index]);
                canvas.fillRoundRect(xCanvas - (size >> 1), yCanvas - (size >> 1), size, size, size, size);
                if (isAnimated) {
                    final int[] particleAge = SpriteManager.particleAge;
                    final int n = index;
                    particleAge[n] += (int)SweetBubblesCanvas.frameDelta;
                    if (SpriteManager.particleVx[index] >> 16 == 0 && SpriteManager.particleVy[index] >> 16 == 0 || SpriteManager.particleAge[index] > SpriteManager.particleLife[index]) {
                        final byte tmp = SpriteManager.particleOrder[i];
                        SpriteManager.particleOrder[i] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                        SpriteManager.particleOrder[SpriteManager.particleCount - 1] = tmp;
                        --SpriteManager.particleCount;
                        continue;
                    }
                    final int[] particleX = SpriteManager.particleX;
                    final int n2 = index;
                    particleX[n2] += SpriteManager.particleVx[index];
                    final int[] particleY = SpriteManager.particleY;
                    final int n3 = index;
                    particleY[n3] += SpriteManager.particleVy[index];
                    final int[] particleVx = SpriteManager.particleVx;
                    final int n4 = index;
                    particleVx[n4] += SpriteManager.particleGravX[index];
                    final int[] particleVy = SpriteManager.particleVy;
                    final int n5 = index;
                    particleVy[n5] += SpriteManager.particleGravY[index];
                }
            }
            ++i;
        }
        canvas.restore();
    }
    
    static {
        // Sets up the particle pool. particleOrder starts as 0 to 63, so the first spawn takes
        // slot 0, and each per-slot array holds 64 entries to match.
        new Random();
        for (int i = 0; i < 64; ++i) {
            particleOrder[i] = (byte)i;
        }
        particleFrame = new short[64];
        particleAge = new int[64];
        particleLife = new int[64];
        particleX = new int[64];
        particleY = new int[64];
        particleVx = new int[64];
        particleVy = new int[64];
        particleGravX = new int[64];
        particleGravY = new int[64];
        particleSize = new int[64];
        particleParam = new int[64];
        particleImage = new int[64];
        particleType = new byte[64];
        maxBounces = 3;
        spriteFrames = new byte[][] { { 0, 0, 7, 7 }, { 7, 0, 4, 3 }, { 7, 0, 2, 2 }, { 11, 0, 7, 7 }, { 7, 3, 4, 4 }, { 7, 3, 2, 2 }, { 18, 0, 7, 7 }, { 25, 0, 4, 3 }, { 25, 0, 2, 2 }, { 29, 0, 7, 7 }, { 25, 4, 4, 3 }, { 25, 4, 2, 2 }, { 36, 0, 7, 7 }, { 43, 0, 4, 3 }, { 43, 0, 2, 2 }, { 47, 0, 7, 7 }, { 44, 4, 3, 3 }, { 44, 4, 2, 2 }, { 58, 0, 7, 7 }, { 54, 0, 4, 3 }, { 54, 0, 2, 2 } };
        pulseScale = Math.max(1, 1);
    }
}
