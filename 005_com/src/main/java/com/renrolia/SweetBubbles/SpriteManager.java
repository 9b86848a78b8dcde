/*
 * Keeps the game's images and a pool of particles. loadImageSizes must run first: it allocates the
 * images array and records each image's pixel area. Each cycle, callers mark the images they want
 * with markDirty, plus a grayscale request where needed. refreshImages then loads what is missing,
 * drops what was not requested and rebuilds images whose variant changed, while drawSprite draws
 * from the loaded images. Particles sit in fixed slots listed through particleOrder; addParticle
 * fills a slot, and drawParticles and drawFlyingParticles draw, age, move and retire them in 16.16
 * fixed point.
 */
package com.renrolia.SweetBubbles;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import unnamed.ClipPainter;
import unnamed.SpriteImage;
import unnamed.Resources;

public final class SpriteManager {

    public static String getImagePath(int idx) {
        return imagePaths[idx];
    }

    /**
     * Returns 16 for every colorIndex; the argument does not change the result.
     */
    public static int getBlockSize(int colorIndex) {
        return 16;
    }

    /**
     * Fills imageAreas, and imageSizes when the data file has them, so refreshImages can load the
     * largest images first. A thrown exception is absorbed by the catch below, and any areas not
     * yet filled stay zero.
     */
    public static void loadImageSizes() {
        DataInputStream dis = null;
        try {
            // imageCount is set from the path table, so each per-image array here has one entry
            // per path.
            imageAreas = new int[imageCount = (short) imagePaths.length];
            imageSizes = new short[imageCount][2];
            String imagecoords = "/imagecoords.dat";
            dis = new DataInputStream(Resources.open(imagecoords));
            // A non-empty data file takes the fast path, and the PNG headers are opened only when
            // it is empty.
            if (dis.available() > 0) 
			{
                // The file holds a count, then a width and height pair of shorts per image. A
                // count larger than imageCount makes the array writes throw, and the catch then
                // ends the method's work early.
                short count = dis.readShort();

                for (int i = 0; i < count; i++) 
				{
                    imageSizes[i][0] = dis.readShort();
                    imageSizes[i][1] = dis.readShort();
                    // Areas are kept as plain int products so the sort in refreshImages can
                    // compare them directly. For example, a 40x30 image gives 1200.
                    imageAreas[i] = imageSizes[i][0] * imageSizes[i][1];
                }

                dis.close();
            }
			else 
			{
                // No precomputed sizes: read width and height from each PNG's IHDR header
                byte[] buffer = new byte[100];
                // The header path fills only imageAreas. imageSizes for those images stays zero
                // until loadImage records the real size of each one.
                for (int i = 0; i < imageCount; i++) 
				{
                    int w = 0;
                    int h = 0;
                    if (imagePaths[i] != null) 
					{
                        InputStream in;
                        if ((in = Resources.open(imagePaths[i])) != null) 
						{
                            in.read(buffer, 0, buffer.length);
                            // findChunk returns the index just past the 4-byte chunk type in
                            // chunkTypeBytes, and the width and height follow there as two
                            // big-endian ints. If the type is not found, the result is -1, the
                            // buffer read below throws, and the outer catch stops the loop.
                            int index = findChunk(buffer, chunkTypeBytes, 0, 100);
                            // Assembles a big-endian 32-bit value. For example, the bytes 00 00 01
                            // 40 give 256 + 64 = 320.
                            w = ((buffer[index] & 0xFF) << 24) + ((buffer[index + 1] & 0xFF) << 16) + ((buffer[index + 2] & 0xFF) << 8) + (buffer[index + 3] & 0xFF);

                            h = ((buffer[index + 4] & 0xFF) << 24) + ((buffer[index + 5] & 0xFF) << 16) + ((buffer[index + 6] & 0xFF) << 8) + (buffer[index + 7] & 0xFF);

                            in.close();
                        }
                        // A null path, or a resource that fails to open, leaves w and h at zero,
                        // so that image's area is 0 and it sorts last when loading.
                        imageAreas[i] = w * h;
                    }
                }
            }
        }
        catch (Exception e) 
		{
            try {
                if (dis != null) {
                    dis.close();
                }
            }
            catch (IOException ioex) {
            }
        }
        // Runs after the try as well as after the catch, so images is allocated even when reading
        // the sizes failed.
        images = new SpriteImage[imageCount];
    }

    /**
     * Sets only the gray request bit for index; needsDirty is not read. markDirty clears this bit,
     * so for a grayscale image this call must come after markDirty in the same cycle.
     */
    public static void markUsed(int index, boolean needsDirty) {
        grayMask[index >> 5] |= 1 << (index & 0x1F);
    }

    /**
     * Requests that an image be kept or loaded at the next refreshImages, using word index>>5 and
     * bit index&31. For example, index 68 maps to word 2, bit 4. An index of -1 is ignored.
     */
    public static void markDirty(int index) {
        // Acts only the first time an index is marked in a cycle, so dirtyCount counts distinct
        // requests and a repeat call does not reset the variant bits set after the first one.
        if (index != -1 && (dirtyMask[index >> 5] & 1 << (index & 0x1F)) == 0) {
            dirtyMask[index >> 5] |= 1 << (index & 0x1F);
            scaleMask[index >> 5] &= ~(1 << (index & 0x1F));
            removeMask[index >> 5] &= ~(1 << (index & 0x1F));
            grayMask[index >> 5] &= ~(1 << (index & 0x1F));
            ++dirtyCount;
        }
    }

    /**
     * Drops every pending request for this cycle without touching usedMask or the loaded images.
     */
    public static void clearMasks() {
        for (int i = 0; i < dirtyMask.length; i++) {
            dirtyMask[i] = 0;
            scaleMask[i] = 0;
            removeMask[i] = 0;
            grayMask[i] = 0;
        }

        dirtyCount = 0;
    }

    /**
     * Clears images[i] for each image whose used bit is set, then zeroes usedMask. After this,
     * refreshImages treats every image as not loaded.
     */
    public static void releaseUnused() {
        byte maskIdx;
        int m = maskIdx = 0;
        for (int i = 0; i < imageCount; i++) {
            // m and maskIdx walk the bit masks alongside i. m is i%32 and maskIdx is i/32, so
            // image 33 is word 1, bit 1.
            if ((usedMask[maskIdx] & 1 << m) != 0) {
                images[i] = null;
            }

            ++m;
            if (m >= 32) {
                m = 0;
                ++maskIdx;
            }
        }

        for (int j = 0; j < usedMask.length; j++) {
            usedMask[j] = 0;
        }

        System.gc();
    }

    /**
     * Makes the set of loaded images match the requests made since the last call, in three passes:
     * it rebuilds images whose variant changed, drops images that were not requested, then loads
     * the requested images that are missing, largest first. When it ends, usedMask equals the old
     * dirtyMask and every request mask is cleared, so each image must be marked again before every
     * call to stay loaded.
     */
    public static void refreshImages(boolean immediate) {
        int i = 0;
        loading = true;

        // The first call never forces a redraw, because flushCount only grows when a call
        // finishes. Later calls with immediate set show progress through loadedSoFar and
        // totalToLoad.
        if (flushCount > 0 && immediate) {
            forceRedraw = true;
            frameCounter = 0;
        }
        if (forceRedraw) {
            loadedSoFar = 0;
            totalToLoad = 1;
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
        }

        byte maskIdx;
        int m = maskIdx = 0;

        // Pass 1 handles images that are both requested and loaded. If the requested gray, scale
        // or remove bit differs from the state of the loaded image, it drops the image and clears
        // its used bit, so pass 3 reloads it.
        for (i = 0; i < imageCount; i++) {
            int bit = 1 << m;
            if ((dirtyMask[maskIdx] & bit) != 0 && (usedMask[maskIdx] & bit) != 0) {
                boolean stateChanged = false;
                // The bit from 1 << m and the bit from 1 << (i & 0x1F) are the same, because m
                // tracks i%32.
                if ((scaleMask[maskIdx] & bit) != (scaledMask[maskIdx] & bit)) {
                    dirtyMask[maskIdx] |= 1 << (i & 0x1F);
                    scaledMask[maskIdx] &= ~(1 << (i & 0x1F));
                    stateChanged = true;
                }

                if ((removeMask[maskIdx] & bit) != (prevRemoveMask[maskIdx] & bit)) {
                    dirtyMask[maskIdx] |= 1 << (i & 0x1F);
                    prevRemoveMask[maskIdx] &= ~(1 << (i & 0x1F));
                    stateChanged = true;
                }

                if ((grayMask[maskIdx] & bit) != (prevGrayMask[maskIdx] & bit)) {
                    dirtyMask[maskIdx] |= 1 << (i & 0x1F);
                    prevGrayMask[maskIdx] &= ~(1 << (i & 0x1F));
                    stateChanged = true;
                }

                // dirtyCount is raised again here even though the dirty bit was already set. So
                // dirtyCount can exceed the number of dirty images, and the list arrays below then
                // have trailing entries of id 0 and area 0.
                if (stateChanged) {
                    images[i] = null;
                    usedMask[maskIdx] &= ~(1 << (i & 0x1F));
                    ++dirtyCount;
                }
            }
            ++m;
            if (m >= 32) {
                m = 0;
                ++maskIdx;
            }
        }

        System.gc();

        m = maskIdx = 0;
        // Pass 2 frees every loaded image that was not requested this cycle, before the new ones
        // load, so both sets are not held at once.
        for (i = 0; i < imageCount; i++) {
            int bit = 1 << m;
            if ((dirtyMask[maskIdx] & bit) == 0 && (usedMask[maskIdx] & bit) != 0) {
                images[i] = null;
            }

            ++m;
            if (m >= 32) {
                m = 0;
                ++maskIdx;
            }
        }

        System.gc();
        // Both lists are sized by dirtyCount, which bounds the number of dirty bits collected
        // below.
        int[] idImageList = new int[dirtyCount];
        int[] sizeImageList = new int[dirtyCount];

        int listCount = 0;
        m = 0;
        maskIdx = 0;

        for (i = 0; i < imageCount; i++) {
            if ((dirtyMask[maskIdx] & 1 << m) != 0) {
                idImageList[listCount] = i;
                sizeImageList[listCount] = imageAreas[i];
                ++listCount;
            }

            ++m;
            if (m >= 32) {
                m = 0;
                ++maskIdx;
            }
        }

        int auxImageId;
        int auxAreaSize;

        // Sort the pending images by area, largest first
        for (m = 0; m < dirtyCount - 1; m++) {
            // A bubble sort that runs from the end toward m, swapping ids along with areas. For
            // example, areas [100, 400, 50] become [400, 100, 50].
            for (i = dirtyCount - 2; i >= m; i--) {
                if (sizeImageList[i] < sizeImageList[i + 1]) {
                    auxAreaSize = sizeImageList[i];
                    sizeImageList[i] = sizeImageList[i + 1];
                    sizeImageList[i + 1] = auxAreaSize;
                    auxImageId = idImageList[i];
                    idImageList[i] = idImageList[i + 1];
                    idImageList[i + 1] = auxImageId;
                }
            }

        }
        totalToLoad = dirtyCount;
        // Loads in the sorted order, so the largest images are created while the most memory is
        // free.
        for (m = 0; m < dirtyCount; m++) {

            if (forceRedraw) {
                loadedSoFar = m;
                // With 16 or more images to load, the screen repaints only on even steps. For
                // example, 20 images repaint at m = 0, 2, …, 18.
                if (dirtyCount < 16 || m == 0 || m == dirtyCount || m % 2 == 0) {
                    GameCanvas.instance.repaint();
                    GameCanvas.instance.serviceRepaints();
                }
            }

            // Recomputes the word and bit for the id by / and %, reusing the two temporaries from
            // the sort.
            auxAreaSize = 1 << idImageList[m] % 32;
            auxImageId = (byte) (idImageList[m] / 32);
            // Skips images that are already loaded with a matching variant, which pass 1 left with
            // their used bit set. Only dirty images that are not loaded get loaded.
            if ((dirtyMask[auxImageId] & auxAreaSize) != 0 && (usedMask[auxImageId] & auxAreaSize) == 0) {
                images[idImageList[m]] = loadImage(idImageList[m]);
            }
        }
        if (forceRedraw) {
            loadedSoFar = m;
            GameCanvas.instance.repaint();
            GameCanvas.instance.serviceRepaints();
        }

        // The requested set becomes the loaded set, and every request mask is cleared for the next
        // cycle.
        for (m = 0; m < usedMask.length; m++) {
            usedMask[m] = dirtyMask[m];
            dirtyMask[m] = 0;
            scaleMask[m] = 0;
            grayMask[m] = 0;
            removeMask[m] = 0;
        }

        loading = false;
        forceRedraw = false;
        System.gc();
        ++flushCount;
    }

    /**
     * Loads one image and applies the variant it was asked for: grayscale first, otherwise a copy
     * into a new blank image when its scale bit is set, otherwise the loaded image as it is. It
     * records the size of the result in imageSizes. On any exception it returns null, so
     * drawSprite then skips that image.
     */
    private static SpriteImage loadImage(int imageId) {
        SpriteImage ret = null;
        try {
            SpriteImage srcImage = SpriteImage.load(imagePaths[imageId]);
            int bit = 1 << imageId % 32;
            // Clears the state bits before building the image, so a failed load leaves no stale
            // variant recorded.
            scaledMask[imageId >> 5] &= ~(1 << (imageId & 0x1F));
            prevRemoveMask[imageId >> 5] &= ~(1 << (imageId & 0x1F));
            prevGrayMask[imageId >> 5] &= ~(1 << (imageId & 0x1F));
            // Gray takes priority: when both the gray and scale bits are set, only the grayscale
            // version is built and only prevGrayMask is set.
            if ((grayMask[imageId >> 5] & bit) != 0) {
                int w = srcImage.getWidth();
                int h = srcImage.getHeight();

                int[] rgb = new int[w * h];

                srcImage.readPixels(rgb, 0, w, 0, 0, w, h);

                // Convert every non-transparent pixel to grayscale, keeping its alpha
                for (int i = 0; i < w; i++) {
                    for (int j = 0; j < h; j++) {
                        int index = i + j * w;
                        // Pixels whose value is exactly 0 are left as they are, while every other
                        // pixel, including transparent pixels with color bits, is converted.
                        if (rgb[index] != 0) {
                            int alpha = rgb[index] >>> 24;
                            // Averages the red, green and blue channels. For example, 0xFF3060C0
                            // gives (48 + 96 + 192) / 3 = 112 = 0x70, so the pixel becomes
                            // 0xFF707070.
                            int gray = ((rgb[index] >> 16 & 0xFF) + (rgb[index] >> 8 & 0xFF) + (rgb[index] & 0xFF)) / 3;
                            rgb[index] = (alpha << 24 | gray << 16 | gray << 8 | gray);
                        }
                    }
                }
                int processAlpha = 1;
                if (w <= 0 || h <= 0) {
                    throw new IllegalArgumentException();
                }
                if (w * h > rgb.length) {
                    throw new ArrayIndexOutOfBoundsException();
                }

                ret = new SpriteImage(rgb, w, h, processAlpha != 0);

                prevGrayMask[imageId >> 5] |= 1 << (imageId & 0x1F);
            }
            else if ((scaleMask[imageId >> 5] & bit) != 0) {
                int w = srcImage.getWidth();
                int h = srcImage.getHeight();
                (ret = new SpriteImage(w, h)).getCanvas().drawImage(srcImage, 0, 0, 0);

                scaledMask[imageId >> 5] |= 1 << (imageId & 0x1F);
            } else {
                // With no variant bits set, the loaded image itself is stored and no state bits
                // are set.
                ret = srcImage;
            }
            // Sizes are stored as shorts.
            imageSizes[imageId][0] = (short) ret.getWidth();
            imageSizes[imageId][1] = (short) ret.getHeight();
        } catch (Exception e) {
            System.gc();
            Runtime.getRuntime().gc();
        }
        System.gc();
        return ret;
    }

    // Scans the buffer for the 4-byte chunk type and returns the index just after it, or -1
    private static int findChunk(byte[] image, byte[] chunkName, int offset, int endOffset) {
        boolean exit;
        boolean match;
        int foundIndex = -1;
        for (int i = 0; i < scanBuffer.length; i++) {
            scanBuffer[i] = 0;
        }
        lastIndex = 0;
        // Stops at endOffset or at the first match. offset advances one byte per step, so it
        // returns at the earliest place where the chunk type ends.
        for (exit = false; !exit && foundIndex == -1;) {
            if (offset >= endOffset) {
                exit = true;
            } else {
                // scanBuffer is a ring of 6 bytes. After this write and the step of lastIndex, the
                // last four bytes read sit at positions lastIndex+2 to lastIndex+5, taken mod 6,
                // from oldest to newest.
                scanBuffer[lastIndex] = image[offset];
                lastIndex = (byte) ((lastIndex + 1) % 6);
                for (match = true; match && foundIndex == -1;) {
                    for (int i = 0; match && i < 4; i++) {
                        // Compares those four bytes in order with chunkName, and stops at the
                        // first byte that differs.
                        match = scanBuffer[(lastIndex + 2 + i) % 6] == chunkName[i];
                    }

                    if (match) {
                        // offset is the index of the last matched byte, so offset + 1 points just
                        // past the chunk type. For example, if the type fills bytes 12 to 15, this
                        // returns 16.
                        foundIndex = offset + 1;
                    }
                }
                ++offset;
            }
        }

        return foundIndex;
    }

    /**
     * Returns the recorded width of image 37, which is /chocoeclair.png; id does not affect the
     * result. The value stays 0 until that image's size is read from the data file or its load
     * records it.
     */
    public static int getSpriteWidth(int id) {
        return imageSizes[37][0];
    }

    /**
     * Looks up a row of spriteDrawTable and draws its image. A row of length 1 draws the whole
     * image at the position. A row of length 5 or 7 clips to a window and shifts the image, so a
     * region of an atlas appears inside that window. Images that are not loaded, and rows of any
     * other length, draw nothing.
     */
    static void drawSprite(ClipPainter g, int spriteID, int xPos, int yPos) {
        if (spriteID == -1) {
            return;
        }
        short[] spriteInfo = spriteDrawTable[spriteID];
        if (images[spriteInfo[0]] == null) {
            return;
        }
        try {
            int x;
            int y;
            int x1;
            int y1;
            // For row 0, {29,79,35,31,4,15,23}, at (100,50): the clip is 31x4 at (85,27), and the
            // image is drawn at (6,-8), so its pixel (79,35) lands at the clip origin.
            switch (spriteInfo.length) {
                case 1:
                    x = xPos;
                    y = yPos;
                    x1 = 0;
                    y1 = 0;
                    break;

                case 5:
                    x = xPos - spriteInfo[1];
                    y = yPos - spriteInfo[2];
                    x1 = xPos;
                    y1 = yPos;
                    break;

                case 7:
                    x = xPos - spriteInfo[1] - spriteInfo[5];
                    y = yPos - spriteInfo[2] - spriteInfo[6];
                    x1 = xPos - spriteInfo[5];
                    y1 = yPos - spriteInfo[6];
                    break;

                default:
                    return;
            }
            // The clip is saved and then restored, so the caller's clip is unchanged after the
            // sprite is drawn.
            if (spriteInfo.length != 1) {
                g.saveClip();
                g.clipRect(x1, y1, spriteInfo[3], spriteInfo[4]);
            }
            g.drawImage(images[spriteInfo[0]], x, y, 20);
            if (spriteInfo.length != 1) {
                g.restoreClip();
            }
        } catch (Exception e) {
            // Failures are printed with the image index and not thrown, so one bad sprite does not
            // stop the frame from drawing.
            System.out.println(new StringBuffer().append("").append(e.toString()).toString());
            System.out.println(new StringBuffer().append("").append(spriteInfo[0]).toString());
        }
    }

    /**
     * Only the count is reset. particleOrder keeps its permutation, which stays valid because it
     * lists each slot once.
     */
    public static void resetParticles() {
        particleCount = 0;
    }

    /**
     * Fills the next free slot. Positions are 16.16 fixed point, and lifetime must be nonzero
     * because the draw code divides by it. The ax argument is not read: horizontal acceleration
     * always starts at zero.
     */
    public static void addParticle(int x, int y, int vx, int vy, int ax, int ay, int startSize, int endSize, int lifetime, int color, byte particleType) {
        // Returns without adding while particleCount + 1 reaches 64, so at most 63 particles are
        // live at once.
        if (particleCount + 1 >= 64) {
            return;
        }
        // The first particleCount entries of particleOrder are the live slots, so this entry is
        // the next free slot.
        int i = SpriteManager.particleOrder[particleCount];
        SpriteManager.particleAge[i] = 0;
        SpriteManager.particleLife[i] = lifetime;
        SpriteManager.particleFrame[i] = 0;
        SpriteManager.particleX[i] = x;
        SpriteManager.particleY[i] = y;
        // Integer scaling, where the 30/30 step changes nothing. For example, vx = 65536 gives
        // 65536*176/240 = 48059. Values above about 12.2 million overflow in the multiply.
        SpriteManager.particleVx[i] = vx * 176 / 240 * 30 / 30;
        SpriteManager.particleVy[i] = vy * 176 / 240 * 30 / 30;
        SpriteManager.particleAx[i] = 0;
        SpriteManager.particleAy[i] = ay * 176 / 240 * 30 / 30;
        SpriteManager.particleSize[i] = startSize;
        SpriteManager.particleEndSize[i] = endSize;
        SpriteManager.particleColor[i] = color;
        SpriteManager.particleType[i] = particleType;
        ++particleCount;
    }

    /**
     * Draws, ages and moves particles of types 0 to 5. Other types are skipped and left unchanged,
     * and type 6 is handled by drawFlyingParticles. updatePositions is not read, so these types
     * always advance. Each particle is drawn at its current position before it moves, so a
     * particle is still drawn on the frame it is removed.
     */
    public static void drawParticles(ClipPainter g, boolean updatePositions) {
        g.saveClip();
        // A removed particle is swapped with the last one, so the same slot is processed again
        int n = 0;
        while (n < particleCount) {
            // n indexes particleOrder and i is the actual data slot. A removal swaps the two, so n
            // only moves forward when the particle survives.
            int i = SpriteManager.particleOrder[n];
            // Type 0 draws a rectangle outline, with width from particleSize and height from
            // particleEndSize, each scaled to pixels.
            if (SpriteManager.particleType[i] == 0) {
                int ppx = SpriteManager.particleX[i] >> 16;
                int ppy = SpriteManager.particleY[i] >> 16;
                int width = SpriteManager.particleSize[i] * 176 / 240 >> 16;
                int height = SpriteManager.particleEndSize[i] * 220 / 320 >> 16;
                g.setArgb(SpriteManager.particleColor[i]);
                g.drawRect(ppx, ppy, width, height);
                SpriteManager.particleAge[i] = (int) (SpriteManager.particleAge[i] + GameCanvas.frameDelta);
                // The test vx >> 16 == 0 holds only for 0 <= vx < 65536, so slow particles with
                // non-negative speed are removed. A small negative speed gives -1 and the particle
                // stays.
                if ((SpriteManager.particleVx[i] >> 16 == 0 && SpriteManager.particleVy[i] >> 16 == 0) || SpriteManager.particleAge[i] > SpriteManager.particleLife[i]) {
                    // Swaps the dead slot to the end of the live range and then shrinks the count,
                    // so the slot becomes the next one addParticle reuses.
                    final byte removed = SpriteManager.particleOrder[n];
                    SpriteManager.particleOrder[n] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = removed;
                    --particleCount;
                    continue;
                }
                // Explicit Euler step: position advances by the old velocity, and then
                // acceleration is added to the velocity.
                SpriteManager.particleX[i] += SpriteManager.particleVx[i];
                SpriteManager.particleY[i] += SpriteManager.particleVy[i];

                SpriteManager.particleVx[i] += SpriteManager.particleAx[i];
                SpriteManager.particleVy[i] += SpriteManager.particleAy[i];
            } else if (SpriteManager.particleType[i] == 1) {
                final int ppx = SpriteManager.particleX[i] >> 16;
                final int ppy = SpriteManager.particleY[i] >> 16;
                // Type 1 draws a filled circle that shrinks linearly. size/life is divided first,
                // so when life exceeds size the circle does not shrink. For example, size 8<<16
                // with life 1000 and age 500 gives (524288 - 524*500) >> 16 = 4 pixels.
                final int size = (SpriteManager.particleSize[i] - SpriteManager.particleSize[i] / SpriteManager.particleLife[i] * SpriteManager.particleAge[i]) >> 16;
                g.setArgb(SpriteManager.particleColor[i]);
                g.fillRoundRect(ppx - (size >> 1), ppy - (size >> 1), size, size, size, size);
                SpriteManager.particleAge[i] += (int) GameCanvas.frameDelta;

                if ((SpriteManager.particleVx[i] >> 16 == 0 && SpriteManager.particleVy[i] >> 16 == 0) || SpriteManager.particleAge[i] > SpriteManager.particleLife[i]) {
                    final byte removed = SpriteManager.particleOrder[n]; SpriteManager.particleOrder[n] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = removed;
                    --particleCount;
                    continue;
                }
                SpriteManager.particleX[i] += SpriteManager.particleVx[i];
                SpriteManager.particleY[i] += SpriteManager.particleVy[i];
                SpriteManager.particleVx[i] += SpriteManager.particleAx[i];
                SpriteManager.particleVy[i] += SpriteManager.particleAy[i];
            } else if (SpriteManager.particleType[i] == 2) {
                // Type 2 draws a trail from the position along twice the velocity, which shrinks
                // to nothing as age reaches life. For example, vx = 65536 gives dx = 131072, a
                // 2-pixel trail, and 1 pixel at half life.
                final int dx = (SpriteManager.particleVx[i] << 2) * 30 / 60;
                final int dy = (SpriteManager.particleVy[i] << 2) * 30 / 60;
                final int tx0 = SpriteManager.particleX[i] >> 16;
                final int ty0 = SpriteManager.particleY[i] >> 16;
                final int tx2 = tx0 + (dx - dx * SpriteManager.particleAge[i] / SpriteManager.particleLife[i] >> 16);
                final int ty2 = ty0 + (dy - dy * SpriteManager.particleAge[i] / SpriteManager.particleLife[i] >> 16);
                g.setArgb(SpriteManager.particleColor[i]);
                g.drawLine(tx0, ty0, tx2, ty2);
                SpriteManager.particleAge[i] += (int) GameCanvas.frameDelta;

                if ((SpriteManager.particleVx[i] >> 16 == 0 && SpriteManager.particleVy[i] >> 16 == 0) || SpriteManager.particleAge[i] > SpriteManager.particleLife[i]) {
                    final byte removed = SpriteManager.particleOrder[n]; SpriteManager.particleOrder[n] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = removed;
                    --particleCount;
                    continue;
                }
                SpriteManager.particleX[i] += SpriteManager.particleVx[i];
                SpriteManager.particleY[i] += SpriteManager.particleVy[i];
                SpriteManager.particleVx[i] += SpriteManager.particleAx[i];
                SpriteManager.particleVy[i] += SpriteManager.particleAy[i];
            } else if (SpriteManager.particleType[i] == 3) {
                g.setArgb(SpriteManager.particleColor[i]);
                // Type 3 draws a rotating cross: the frame counts calls and sets the angle in
                // steps of 16. Each arm uses two SinTable.table entries, wrapped modulo 512.
                ++SpriteManager.particleFrame[i];
                // The multiply comes before the divide here, unlike type 1, so the arm length
                // shrinks smoothly down to zero at the end of life.
                int size = SpriteManager.particleSize[i] - SpriteManager.particleSize[i] * SpriteManager.particleAge[i] / SpriteManager.particleLife[i];
                final int angle = SpriteManager.particleFrame[i] << 4;
                final int len0x = -size * SinTable.table[angle % 512] >> 16;
                final int len0y = -size * SinTable.table[(angle + 127) % 512] >> 16;
                g.drawLine(SpriteManager.particleX[i] + len0x >> 16, SpriteManager.particleY[i] + len0y >> 16, SpriteManager.particleX[i] - len0x >> 16, SpriteManager.particleY[i] - len0y >> 16);
                final int len1x = -size * SinTable.table[(angle + 128) % 512] >> 16;
                final int len1y = -size * SinTable.table[(angle + 255) % 512] >> 16;
                g.drawLine(SpriteManager.particleX[i] + len1x >> 16, SpriteManager.particleY[i] + len1y >> 16, SpriteManager.particleX[i] - len1x >> 16, SpriteManager.particleY[i] - len1y >> 16);
                // The 2x2 center dot is shown only during the first half of life.
                if (SpriteManager.particleAge[i] < (SpriteManager.particleLife[i] >> 1)) {
                    g.fillRect((SpriteManager.particleX[i] >> 16) - 1, (SpriteManager.particleY[i] >> 16) - 1, 2, 2);
                }
                SpriteManager.particleAge[i] += (int) GameCanvas.frameDelta;

                if ((SpriteManager.particleVx[i] >> 16 == 0 && SpriteManager.particleVy[i] >> 16 == 0) || SpriteManager.particleAge[i] > SpriteManager.particleLife[i]) {
                    final byte removed = SpriteManager.particleOrder[n]; SpriteManager.particleOrder[n] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = removed;
                    --particleCount;
                    continue;
                }
                SpriteManager.particleX[i] += SpriteManager.particleVx[i];
                SpriteManager.particleY[i] += SpriteManager.particleVy[i];
                SpriteManager.particleVx[i] += SpriteManager.particleAx[i];
                SpriteManager.particleVy[i] += SpriteManager.particleAy[i];
            } else if (SpriteManager.particleType[i] == 4) {
                final int ppx = SpriteManager.particleX[i] >> 16;
                final int ppy = SpriteManager.particleY[i] >> 16;
                // image 68 is /particles.png
                if (images[68] != null) {
                    // Type 4 uses particleColor as the first row of a run of particleFrameTable
                    // rows, and the frame adds 0 to 2 to it. So the color must keep color + 2
                    // within the table's rows.
                    final int frame = SpriteManager.particleColor[i] + SpriteManager.particleFrame[i];
                    g.drawImageRegion(images[68], SpriteManager.particleFrameTable[frame][0], SpriteManager.particleFrameTable[frame][1], SpriteManager.particleFrameTable[frame][2], SpriteManager.particleFrameTable[frame][3], 0, ppx, ppy, 3);
                } else {
                    final int curSize = SpriteManager.particleFrameTable[0][0] * SpriteManager.particleAge[i] / SpriteManager.particleLife[i];
                    g.setArgb(BubbleGame.palette[SpriteManager.particleColor[i] + 1]);
                    g.drawRoundRect(ppx - (curSize >> 1), ppy - (curSize >> 1), curSize, curSize, curSize, curSize);
                }
                SpriteManager.particleAge[i] += (int) GameCanvas.frameDelta;

                // Maps age to a frame. For example, with life 300: ages 0 to 99 give frame 0, 100
                // to 199 give 1, 200 to 299 give 2, and 300 gives 3. Frame 3 reaches maxFrames,
                // and the test below removes the particle.
                SpriteManager.particleFrame[i] = (short) (SpriteManager.maxFrames * SpriteManager.particleAge[i] / SpriteManager.particleLife[i]);
                if ((SpriteManager.particleVx[i] >> 16 == 0 && SpriteManager.particleVy[i] >> 16 == 0) || SpriteManager.particleFrame[i] >= SpriteManager.maxFrames) {
                    final byte removed = SpriteManager.particleOrder[n]; SpriteManager.particleOrder[n] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = removed;
                    --particleCount;
                    continue;
                }
                SpriteManager.particleX[i] += SpriteManager.particleVx[i];
                SpriteManager.particleY[i] += SpriteManager.particleVy[i];
                SpriteManager.particleVx[i] += SpriteManager.particleAx[i];
                SpriteManager.particleVy[i] += SpriteManager.particleAy[i];
            } else if (SpriteManager.particleType[i] == 5) {
                // Type 5 alternates each frame between its color and 16777215, blended toward
                // 4473924 by 255*age/life.
                g.setBlendedColor((GameCanvas.frameNumber % 2 == 0) ? SpriteManager.particleColor[i] : 16777215, 4473924, 255 * SpriteManager.particleAge[i] / SpriteManager.particleLife[i]);
                // Draws a line centered on the position using the step stored in particleAx and
                // particleAy, before that step is updated. spreadFactor is 2, so each end lies one
                // step away. The first frame draws a point, because addParticle sets ax to 0.
                g.drawLine(SpriteManager.particleX[i] - (SpriteManager.particleAx[i] * SpriteManager.spreadFactor >> 1) >> 16, SpriteManager.particleY[i] - (SpriteManager.particleAy[i] * SpriteManager.spreadFactor >> 1) >> 16, SpriteManager.particleX[i] + (SpriteManager.particleAx[i] * SpriteManager.spreadFactor >> 1) >> 16, SpriteManager.particleY[i] + (SpriteManager.particleAy[i] * SpriteManager.spreadFactor >> 1) >> 16);
                // The step decays linearly from the full velocity at age 0 to zero at life, while
                // particleVx and particleVy keep the starting velocity.
                SpriteManager.particleAx[i] = SpriteManager.particleVx[i] - SpriteManager.particleAge[i] * SpriteManager.particleVx[i] / SpriteManager.particleLife[i];
                SpriteManager.particleAy[i] = SpriteManager.particleVy[i] - SpriteManager.particleAge[i] * SpriteManager.particleVy[i] / SpriteManager.particleLife[i];
                SpriteManager.particleX[i] += SpriteManager.particleAx[i];
                SpriteManager.particleY[i] += SpriteManager.particleAy[i];
                // Type 5 ages by one per call and not by frameDelta. It is removed only when both
                // starting velocities are exactly 0, or when the age before incrementing exceeds
                // life.
                if ((SpriteManager.particleVx[i] == 0 && SpriteManager.particleVy[i] == 0) || SpriteManager.particleAge[i]++ > SpriteManager.particleLife[i]) {
                    final byte removed = SpriteManager.particleOrder[n]; SpriteManager.particleOrder[n] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                    SpriteManager.particleOrder[SpriteManager.particleCount - 1] = removed;
                    --particleCount;
                    continue;
                }
            }
            n++;
        }
        g.restoreClip();
    }

    /**
     * Handles only type 6, with the same shrinking filled circle as type 1. The y position is
     * shifted by how far BubbleGame.boardTop has moved from boardTopBase. With updatePositions
     * false, these particles are drawn but not aged or moved, and never removed here.
     */
    public static void drawFlyingParticles(ClipPainter g, boolean updatePositions) {
        g.saveClip();
        int n = 0;
        while (n < particleCount) {
            int i = SpriteManager.particleOrder[n];
            if (SpriteManager.particleType[i] == 6) {
                final int ppx = SpriteManager.particleX[i] >> 16;
                // The shift is applied only when drawing, so the stored position stays in
                // board-relative coordinates.
                final int ppy = (SpriteManager.particleY[i] >> 16) + BubbleGame.boardTop - BubbleGame.boardTopBase;
                final int curSize = (SpriteManager.particleSize[i] - SpriteManager.particleSize[i] / SpriteManager.particleLife[i] * SpriteManager.particleAge[i]) >> 16;
                g.setArgb(SpriteManager.particleColor[i]);
                g.fillRoundRect(ppx - (curSize >> 1), ppy - (curSize >> 1), curSize, curSize, curSize, curSize);
                if (updatePositions) {
                    SpriteManager.particleAge[i] += (int) GameCanvas.frameDelta;

                    if ((SpriteManager.particleVx[i] >> 16 == 0 && SpriteManager.particleVy[i] >> 16 == 0) || SpriteManager.particleAge[i] > SpriteManager.particleLife[i]) {
                        final byte removed = SpriteManager.particleOrder[n]; SpriteManager.particleOrder[n] = SpriteManager.particleOrder[SpriteManager.particleCount - 1];
                        SpriteManager.particleOrder[SpriteManager.particleCount - 1] = removed;
                        --particleCount;
                        continue;
                    }
                    SpriteManager.particleX[i] += SpriteManager.particleVx[i];
                    SpriteManager.particleY[i] += SpriteManager.particleVy[i];
                    SpriteManager.particleVx[i] += SpriteManager.particleAx[i];
                    SpriteManager.particleVy[i] += SpriteManager.particleAy[i];
                }
            }
            n++;
        }
        g.restoreClip();
    }

    /**
     * A bit per image: set when images[i] holds the image loaded by the last refreshImages. Eight
     * words allow image indices up to 255.
     */
    private static final int[] usedMask = new int[8];
    /**
     * A bit per image: requested since the last refresh. refreshImages copies it into usedMask and
     * then clears it.
     */
    private static final int[] dirtyMask = new int[8];
    /**
     * Requested variant bits. They are compared with scaledMask, prevRemoveMask and prevGrayMask,
     * which record the variant the loaded image actually has.
     */
    private static final int[] scaleMask = new int[8];
    private static final int[] grayMask = new int[8];
    private static final int[] removeMask = new int[8];
    private static final int[] scaledMask = new int[8];
    private static final int[] prevRemoveMask = new int[8];
    private static final int[] prevGrayMask = new int[8];
    /**
     * Raised by markDirty and by the rebuilds in pass 1 of refreshImages. It sizes the load lists.
     */
    private static int dirtyCount = 0;
    /**
     * The ring position and buffer for findChunk. Both are reset at the start of each call, so
     * nothing carries over between calls.
     */
    private static int lastIndex = 0;
    private static byte[] scanBuffer = new byte[6];
    /**
     * The four bytes findChunk looks for, in order.
     */
    private static final byte[] chunkTypeBytes = {
        73, 72, 68, 82
    };
    /**
     * Width in [i][0] and height in [i][1] for each image, filled by loadImageSizes or by
     * loadImage.
     */
    private static short[][] imageSizes;
    /**
     * The order of these paths fixes each image's index. spriteDrawTable, the mask bits and the
     * index 68 used for particles all depend on it.
     */
    private static final String imagePaths[] = {
        "/renrolia.png", "/splash.png", "/present.png", "/menu_bar.png", "/menu_dotted.png", "/menu_bg.png", "/menu_title.png", "/i_play.png", "/i_options.png", "/i_help.png", 
        "/i_about.png", "/i_ranking.png", "/i_mode_adv.png", "/i_mode_zen.png", "/i_mode_inf.png", "/i_language.png", "/i_sound.png", "/sk_ok.png", "/sk_back.png", "/sk_exit.png", 
        "/sk_next.png", "/sk_prev.png", "/sk_pause.png", "/sk_retry.png", "/sk_nextlv.png", "/sk_home.png", "/get_money.png", "/sweetBarGauge.png", "/sweetPhysic.png", "/shooter.png", 
        "/shooterDot.png", "/box_next.png", "/box_score.png", "/box_dragees.png", "/chocoBar.png", "/chocoLimit.png", "/chocoFrame.png", "/chocoeclair.png", "/pw_select.png", "/pw_back.png", 
        "/pwUpLocked.png", "/pwUpPriceBox.png", "/pw_grageas.png", "/pw_bg1.png", "/pw_bg2.png", "/pw_bg3.png", "/pw_bg4.png", "/pw_bg5.png", "/pw_bg6.png", "/pw_bg0.png", 
        "/pw_up1.png", "/pw_up2.png", "/pw_up3.png", "/pw_up4.png", "/pw_up5.png", "/cons_1.png", "/cons_2.png", "/cons_3.png", "/cons_1_nc.png", "/cons_2_nc.png", 
        "/cons_3_nc.png", "/ball_1.png", "/ball_2.png", "/ball_3.png", "/ball_4.png", "/ball_5.png", "/ball_6.png", "/charco.png", "/particles.png", "/grageasPls.png", 
        "/dottedBackground.png", "/chocowall.png", "/i_vibration.png", "/yw_ribb.png", "/yw_gretel.png", "/yw_cloud2.png", "/yw_cloud1.png", "/yw_circle.png", "/yw_newRecord.png", "/yw_points.png", 
        "/gm_timer.png", "/bg_end.png", "/yl_ribbon.png", "/yl_hansel.png", "/yl_circle.png", "/relojarena.png", "/sirope_1.png", "/sirope_2.png", "/sirope_3.png", "/sirope_4.png", 
        "/sirope_5.png", "/sirope_6.png", "/bruixa_idle.png", "/bruixa_preparing.png", "/world_1_layer_1.png", "/world_2_layer_1.png", "/world_3_layer_1.png", "/world_4_layer_1.png", "/world_1_layer_2.png", "/world_2_layer_2.png", 
        "/world_3_layer_2.png", "/world_4_layer_2.png", "/world_1_layer_3.png", "/world_2_layer_3.png", "/world_3_layer_3.png", "/world_4_layer_3.png", "/nubol_1.png", "/nubol_2.png", "/nubol_3.png", "/monguer_walk.png", 
        "/monguer_quiet.png", "/monguer_float.png", "/monguer_jump.png", "/zarza.png", "/world_lock.png", "/arrowleft.png", "/arrowright.png", "/arrowup.png", "/arrowdown.png", "/i_score_zen.png", 
        "/i_score_inf.png", "/candado.png", "/world1.png", "/world2.png", "/world3.png", "/world4.png", "/chocoFrame_l.png", "/chocoFrame_r.png", "/chocoFrame_d.png", "/Shading.png"
    };
    // Each entry: image index, offset x, offset y, clip width, clip height, clip offset x, clip offset y
    static short spriteDrawTable[][] = {
       { 29, 79, 35, 31, 4, 15, 23 }, { 29, 79, 35, 31, 4, 15, 23 }, { 29, 44, 40, 41, 7, 21, 24 }, { 29, 44, 26, 31, 11, 16, 30 }, { 29, 0, 1, 36, 23, 18, 23 }, { 29, 38, 0, 36, 23, 18, 23 }, { 29, 0, 24, 43, 23, 21, 22 }, { 29, 82, 0, 31, 34, 15, 33 }, { 126, 0, 0, 10, 180, 8, 0 }, { 127, 0, 0, 11, 199, 2, 0 }, 
      { 128, 0, 0, 134, 37, -2, 11 }
    };
    /**
     * One entry per path. An entry is null until refreshImages loads the image, and again after it
     * is dropped.
     */
    public static SpriteImage images[];
    public static int modeNone = 0;
    public static int modeFour = 4;
    public static int modeEight = 8;
    public static int modeNine = 9;
    public static int modeTen = 10;
    private static int imageAreas[];
    private static short imageCount;
    /**
     * Progress values read while the screen repaints during a forced refresh.
     */
    public static int totalToLoad;
    public static int loadedSoFar;
    /**
     * True only while refreshImages runs.
     */
    public static boolean loading;
    public static boolean forceRedraw;
    public static boolean paused;
    public static int frameCounter;
    /**
     * Counts completed refreshImages calls. It is zero during the first call, so that call never
     * forces a redraw.
     */
    private static int flushCount;
    /**
     * The number of live particles, which is also the length of the live prefix of particleOrder.
     */
    private static int particleCount;
    private static final int maxParticles = 64;
    /**
     * A permutation of the slot indices 0 to 63. The prefix of length particleCount lists the live
     * slots, and the rest are free.
     */
    private static final byte particleOrder[];
    private static short particleFrame[];
    private static int particleAge[];
    private static int particleLife[];
    private static int particleX[];
    private static int particleY[];
    private static int particleVx[];
    private static int particleVy[];
    private static int particleAx[];
    private static int particleAy[];
    private static int particleSize[];
    private static int particleEndSize[];
    private static int particleColor[];
    private static byte particleType[];
    public static int maxFrames = 3;
    /**
     * Each row holds the four region values that type 4 particles pass to drawImageRegion from the
     * particles image, grouped three frames per starting row.
     */
    private static final byte particleFrameTable[][] = {
        {0, 0, 5, 5}, 
        {6, 0, 2, 2}, 
        {6, 0, 1, 1}, 
        {8, 0, 6, 5},
        {5, 2, 3, 2},
        {6, 2, 1, 1},
        {14, 0, 5, 5}, 
        {19, 0, 2, 2}, 
        {19, 0, 1, 1}, 
        {21, 0, 5, 5},
        {19, 3, 2, 2},
        {19, 3, 1, 1},
        {26, 0, 5, 5}, 
        {31, 0, 2, 2}, 
        {31, 0, 1, 1}, 
        {33, 0, 6, 5},
        {31, 3, 2, 2},
        {31, 3, 1, 1},
        {42, 0, 5, 5}, 
        {39, 0, 3, 2}, 
        {39, 0, 1, 1}
    };
    /**
     * Scales the half-length of type 5 lines. At 2, each end of the line lies one full step from
     * the center.
     */
    private static final int spreadFactor;

    static {
        new Random();
        particleCount = 0;
        // Starts as the identity, so slot i sits at position i until swaps reorder it.
        particleOrder = new byte[maxParticles];
        for(int i = 0; i < particleOrder.length; ++i) {
            particleOrder[i] = (byte) i;
        }
        particleFrame = new short[maxParticles];
        particleAge = new int[maxParticles];
        particleLife = new int[maxParticles];
        particleX = new int[maxParticles];
        particleY = new int[maxParticles];
        particleVx = new int[maxParticles];
        particleVy = new int[maxParticles];
        particleAx = new int[maxParticles];
        particleAy = new int[maxParticles];
        particleSize = new int[maxParticles];
        particleEndSize = new int[maxParticles];
        particleColor = new int[maxParticles];
        particleType = new byte[maxParticles];
        // Math.max(1, 2) always gives 2.
        spreadFactor = Math.max(1, 2);
    }
}
