/*
 * Keeps every game image by its index into imagePaths, loads and drops those images in batches,
 * and runs a pool of 64 particle slots drawn each frame. loadImageInfo must run first: it sizes
 * the image tables and fills a per-image area, either from a size file or by reading each PNG's
 * IHDR header. Callers request images by setting bits in 256-bit masks (markForUnload,
 * setHardRef), then commitMarks drops images no longer requested, reloads those whose variant
 * changed and loads the rest, largest first, while driving a progress repaint. drawSprite clips
 * frames out of loaded sheets using spriteLayouts. spawnParticle fills 16.16 fixed-point particles
 * that drawParticles and drawTypeSixParticles move, draw and recycle.
 */
package com.renrolia.SweetBubbles;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import unnamed.ClipPainter;
import unnamed.Image;
import unnamed.ResourceLoader;

public final class SpriteManager {

   /**
    * Bit i set means image i was loaded by the last commit; 8 words of 32 bits cover up to 256
    * images, with index i in word i >> 5 at bit i & 31, the same layout as every mask below.
    */
   private static final int[] loadedMask = new int[8];
   /**
    * Images requested for the next commitMarks; after a commit this set becomes loadedMask and is
    * cleared.
    */
   private static final int[] queuedMask = new int[8];
   /**
    * Per-image variant requests for the next commit: a soft bit makes loadImage copy the image
    * into a new mutable image, a hard bit makes a grayscale copy, and hard wins when both are set.
    */
   private static final int[] softMask = new int[8];
   private static final int[] hardMask = new int[8];
   private static final int[] pinnedMask = new int[8];
   /**
    * The Prev masks record which variant each loaded image actually holds, so commitMarks can see
    * when a new request differs from it.
    */
   private static final int[] softMaskPrev = new int[8];
   private static final int[] pinnedMaskPrev = new int[8];
   private static final int[] hardMaskPrev = new int[8];
   /**
    * Counts queue insertions and sizes the order arrays in commitMarks; only clearMarks resets it.
    */
   private static int queuedCount;
   /**
    * scanPos is the next write slot in ringBuffer, the 6-byte window of the most recent bytes
    * findChunk has read.
    */
   private static int scanPos;
   private static byte[] ringBuffer = new byte[6];
   private static final byte[] chunkTypeIHDR = new byte[]{(byte)73, (byte)72, (byte)68, (byte)82};
   /**
    * Per image {width, height}; set from the size file, then replaced with the real dimensions on
    * each successful load.
    */
   private static short[][] imageSizes;
   private static final String[] imagePaths = new String[]{
         "/renrolia.png",
         "/splash.png",
         "/present.png",
         "/menu_bar.png",
         "/menu_dotted.png",
         "/menu_bg.png",
         "/menu_title.png",
         "/i_play.png",
         "/i_options.png",
         "/i_help.png",
         "/i_about.png",
         "/i_ranking.png",
         "/i_mode_adv.png",
         "/i_mode_zen.png",
         "/i_mode_inf.png",
         "/i_language.png",
         "/i_sound.png",
         "/sk_ok.png",
         "/sk_back.png",
         "/sk_exit.png",
         "/sk_next.png",
         "/sk_prev.png",
         "/sk_pause.png",
         "/sk_retry.png",
         "/sk_nextlv.png",
         "/sk_home.png",
         "/get_money.png",
         "/sweetBarGauge.png",
         "/sweetPhysic.png",
         "/shooter.png",
         "/shooterDot.png",
         "/box_next.png",
         "/box_score.png",
         "/box_dragees.png",
         "/chocoBar.png",
         "/chocoLimit.png",
         "/chocoFrame.png",
         "/chocoeclair.png",
         "/pw_select.png",
         "/pw_back.png",
         "/pwUpLocked.png",
         "/pwUpPriceBox.png",
         "/pw_grageas.png",
         "/pw_bg1.png",
         "/pw_bg2.png",
         "/pw_bg3.png",
         "/pw_bg4.png",
         "/pw_bg5.png",
         "/pw_bg6.png",
         "/pw_bg0.png",
         "/pw_up1.png",
         "/pw_up2.png",
         "/pw_up3.png",
         "/pw_up4.png",
         "/pw_up5.png",
         "/cons_1.png",
         "/cons_2.png",
         "/cons_3.png",
         "/cons_1_nc.png",
         "/cons_2_nc.png",
         "/cons_3_nc.png",
         "/ball_1.png",
         "/ball_2.png",
         "/ball_3.png",
         "/ball_4.png",
         "/ball_5.png",
         "/ball_6.png",
         "/charco.png",
         "/particles.png",
         "/grageasPls.png",
         "/dottedBackground.png",
         "/chocowall.png",
         "/i_vibration.png",
         "/yw_ribb.png",
         "/yw_gretel.png",
         "/yw_cloud2.png",
         "/yw_cloud1.png",
         "/yw_circle.png",
         "/yw_newRecord.png",
         "/yw_points.png",
         "/gm_timer.png",
         "/bg_end.png",
         "/yl_ribbon.png",
         "/yl_hansel.png",
         "/yl_circle.png",
         "/relojarena.png",
         "/sirope_1.png",
         "/sirope_2.png",
         "/sirope_3.png",
         "/sirope_4.png",
         "/sirope_5.png",
         "/sirope_6.png",
         "/bruixa_idle.png",
         "/bruixa_preparing.png",
         "/world_1_layer_1.png",
         "/world_2_layer_1.png",
         "/world_3_layer_1.png",
         "/world_4_layer_1.png",
         "/world_1_layer_2.png",
         "/world_2_layer_2.png",
         "/world_3_layer_2.png",
         "/world_4_layer_2.png",
         "/world_1_layer_3.png",
         "/world_2_layer_3.png",
         "/world_3_layer_3.png",
         "/world_4_layer_3.png",
         "/nubol_1.png",
         "/nubol_2.png",
         "/nubol_3.png",
         "/monguer_walk.png",
         "/monguer_quiet.png",
         "/monguer_float.png",
         "/monguer_jump.png",
         "/zarza.png",
         "/world_lock.png",
         "/arrowleft.png",
         "/arrowright.png",
         "/arrowup.png",
         "/arrowdown.png",
         "/i_score_zen.png",
         "/i_score_inf.png",
         "/candado.png",
         "/world1.png",
         "/world2.png",
         "/world3.png",
         "/world4.png",
         "/chocoFrame_l.png",
         "/chocoFrame_r.png",
         "/chocoFrame_d.png",
         "/Shading.png"};
   /**
    * Each row is {image index, source x, source y, clip width, clip height, anchor x offset,
    * anchor y offset}; drawSprite also accepts rows of 1 or 5 entries. Rows 0 to 7 cut frames out
    * of image 29 (/shooter.png), rows 8 to 10 use images 126 to 128.
    */
   static short[][] spriteLayouts = new short[][]{
         {29, (short)40, (short)16, (short)16, (short)3, (short)8, (short)11},
         {29, (short)40, (short)16, (short)16, (short)3, (short)8, (short)11},
         {29, (short)22, (short)20, (short)21, (short)3, (short)10, (short)11},
         {29, (short)22, (short)13, (short)16, (short)4, (short)8, (short)16},
         {29, (short)0, (short)0, (short)18, (short)11, (short)9, (short)11},
         {29, (short)19, (short)0, (short)18, (short)11, (short)9, (short)11},
         {29, (short)0, (short)12, (short)22, (short)10, (short)11, (short)10},
         {29, (short)41, (short)0, (short)15, (short)16, (short)6, (short)16},
         {(short)126, (short)0, (short)0, (short)6, (short)107, (short)5, (short)0},
         {(short)127, (short)0, (short)0, (short)5, (short)118, (short)0, (short)0},
         {(short)128, (short)0, (short)0, (short)79, (short)21, (short)-1, (short)6}};
   /**
    * Indexed like imagePaths; an entry is null while its image is not loaded or when its load
    * failed.
    */
   public static Image[] images;
   public static int TYPE_NONE = 0;
   public static int TYPE_FIRST = 4;
   public static int TYPE_SECOND = 8;
   public static int TYPE_THIRD = 9;
   public static int TYPE_FOURTH = 10;
   /**
    * width * height per image, used only to order loads in commitMarks.
    */
   private static int[] imageAreas;
   private static short imageCount;
   /**
    * loadTotal, loadProgress and isLoading are set by commitMarks before each forced repaint, so
    * the painted screen can show progress; isLoading stays true for the whole commit.
    */
   public static int loadTotal;
   public static int loadProgress;
   public static boolean isLoading;
   /**
    * If true when a commit starts, that commit repaints synchronously as it loads; each commit
    * resets it at its end.
    */
   public static boolean repaintRequested;
   public static boolean interrupted;
   public static int repaintStep;
   /**
    * Completed commits; commitMarks turns progress on by itself only when this is above zero.
    */
   private static int passCount;
   private static int particleCount = 0;
   /**
    * A permutation of the 64 slot ids: the first particleCount entries are live particles, the
    * rest are free ids.
    */
   private static final byte[] particleOrder = new byte[64];
   /**
    * Per-id particle state; positions, velocities and accelerations are 16.16 fixed point, while
    * size, scale and color change meaning with the particle type.
    */
   private static short[] particleFrame = new short[64];
   private static int[] particleAge = new int[64];
   private static int[] particleLife = new int[64];
   private static int[] particleX = new int[64];
   private static int[] particleY = new int[64];
   private static int[] particleVx = new int[64];
   private static int[] particleVy = new int[64];
   private static int[] particleAx = new int[64];
   private static int[] particleAy = new int[64];
   private static int[] particleSize = new int[64];
   private static int[] particleScale = new int[64];
   private static int[] particleColor = new int[64];
   private static byte[] particleType = new byte[64];
   /**
    * Number of frames a type 4 particle plays before it is removed.
    */
   public static int maxPopFrames = 3;
   /**
    * Rows of {x, y, width, height} regions in /particles.png, in groups of three; a type 4
    * particle stores its group's first row in particleColor.
    */
   private static final byte[][] popFrameRects = new byte[][]{
         {(byte)0, (byte)0, (byte)4, (byte)4},
         {(byte)4, (byte)0, (byte)2, (byte)2},
         {(byte)4, (byte)0, (byte)1, (byte)1},
         {(byte)6, (byte)0, (byte)4, (byte)4},
         {(byte)4, (byte)2, (byte)2, (byte)2},
         {(byte)4, (byte)2, (byte)1, (byte)1},
         {(byte)10, (byte)0, (byte)4, (byte)4},
         {(byte)14, (byte)0, (byte)2, (byte)2},
         {(byte)14, (byte)0, (byte)1, (byte)1},
         {(byte)16, (byte)0, (byte)4, (byte)4},
         {(byte)14, (byte)2, (byte)2, (byte)2},
         {(byte)14, (byte)2, (byte)1, (byte)1},
         {(byte)20, (byte)0, (byte)4, (byte)4},
         {(byte)24, (byte)0, (byte)2, (byte)2},
         {(byte)24, (byte)0, (byte)1, (byte)1},
         {(byte)26, (byte)0, (byte)4, (byte)4},
         {(byte)24, (byte)2, (byte)2, (byte)2},
         {(byte)24, (byte)2, (byte)1, (byte)1},
         {(byte)32, (byte)0, (byte)4, (byte)4},
         {(byte)30, (byte)0, (byte)2, (byte)2},
         {(byte)30, (byte)0, (byte)1, (byte)1}};
   /**
    * Evaluates to 2, so a type 5 line is twice as long as its current step.
    */
   private static final int lineWidth = Math.max(1, 2);

   static {
      new Random();

      // particle slots start in their natural order
      for(int slot = 0; slot < 64; ++slot) {
         particleOrder[slot] = (byte)slot;
      }
   }


   public static String imagePath(int index) {
      return imagePaths[index];
   }

   /**
    * Returns 11 for any index.
    */
   public static int getPopFrameCount(int index) {
      return 11;
   }

   /**
    * Must run before any load or draw: it allocates imageAreas, imageSizes and images for
    * imagePaths.length entries.
    */
   public static void loadImageInfo() {
      DataInputStream stream = null;

      try {
         imageCount = (short)imagePaths.length;
         imageAreas = new int[imageCount];
         imageSizes = new short[imageCount][2];
         stream = new DataInputStream(ResourceLoader.open("/imagecoords.dat"));
         // A non-empty size file holds a short count followed by a width and height short for each
         // image, in imagePaths order.
         if(stream.available() > 0) {
            // If count exceeds imageCount the array write throws, the outer catch ends the read,
            // and later images keep size zero.
            short count = stream.readShort();

            for(int index = 0; index < count; ++index) {
               imageSizes[index][0] = stream.readShort();
               imageSizes[index][1] = stream.readShort();
               imageAreas[index] = imageSizes[index][0] * imageSizes[index][1];
            }

            stream.close();
         } else {
            // no precomputed sizes: read width and height from each PNG's IHDR chunk
            byte[] header = new byte[100];

            for(int index = 0; index < imageCount; ++index) {
               int height = 0;
               int width = 0;
               if(imagePaths[index] != null) {
                  InputStream imageStream;
                  if((imageStream = ResourceLoader.open(imagePaths[index])) != null) {
                     imageStream.read(header, 0, header.length);
                     // For a standard PNG this returns 16, the byte just after "IHDR", where the
                     // width starts, with the height at 20. If the chunk is missing it returns -1,
                     // the read below throws, and the outer catch ends the scan.
                     int offset = findChunk(header, chunkTypeIHDR, 0, 100);
                     // Builds a big-endian 32-bit value; bytes 00 00 01 40 give 320.
                     width = (((char)header[offset] & 255) << 24) + (((char)header[offset + 1] & 255) << 16) + (((char)header[offset + 2] & 255) << 8) + ((char)header[offset + 3] & 255);
                     height = (((char)header[offset + 4] & 255) << 24) + (((char)header[offset + 5] & 255) << 16) + (((char)header[offset + 6] & 255) << 8) + ((char)header[offset + 7] & 255);
                     imageStream.close();
                  }

                  // Stays 0 when the resource cannot be opened, so that image sorts last in
                  // commitMarks.
                  imageAreas[index] = width * height;
               }
            }
         }
      } catch (Exception e) {
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (IOException closeError) {
            ;
         }
      }

      images = new Image[imageCount];
   }

   /**
    * Sets the grayscale request bit. markForUnload clears this bit the first time it queues an
    * index, so call it after markForUnload for the same index.
    */
   public static void setHardRef(int index, boolean flag) {
      hardMask[index >> 5] |= 1 << (index & 31);
   }

   /**
    * Queues an image for the next commit and clears its variant bits; an index already queued, or
    * -1, is ignored, so queuedCount grows once per image per batch.
    */
   public static void markForUnload(int index) {
      if(index != -1 && (queuedMask[index >> 5] & 1 << (index & 31)) == 0) {
         queuedMask[index >> 5] |= 1 << (index & 31);
         softMask[index >> 5] &= ~(1 << (index & 31));
         pinnedMask[index >> 5] &= ~(1 << (index & 31));
         hardMask[index >> 5] &= ~(1 << (index & 31));
         ++queuedCount;
      }

   }

   /**
    * Drops all pending requests and the queue count; loaded images and their loaded bits are kept.
    */
   public static void clearMarks() {
      for(int index = 0; index < queuedMask.length; ++index) {
         queuedMask[index] = 0;
         softMask[index] = 0;
         pinnedMask[index] = 0;
         hardMask[index] = 0;
      }

      queuedCount = 0;
   }

   /**
    * Nulls every image with a loaded bit, not only queued ones, then clears loadedMask, so the
    * next commit loads everything it queues from scratch.
    */
   public static void unloadFlagged() {
      byte word = 0;
      byte bit = 0;

      int index;
      for(index = 0; index < imageCount; ++index) {
         if((loadedMask[word] & 1 << bit) != 0) {
            images[index] = null;
         }

         ++bit;
         if(bit >= 32) {
            bit = 0;
            ++word;
         }
      }

      for(index = 0; index < loadedMask.length; ++index) {
          loadedMask[index] = 0;
      }

      System.gc();
   }

   /**
    * Turns the queued masks into the loaded set: drop changed variants, drop unrequested images,
    * sort the queue by area, load what is missing, then make loadedMask equal to the queue. The
    * steps run in this order so memory is freed before the big loads start.
    */
   public static void commitMarks(boolean showProgress) {

      isLoading = true;
      // The first commit shows no progress on its own; later ones do when showProgress is true.
      if(passCount > 0 && showProgress) {
        repaintRequested = true;
         repaintStep = 0;
      }

      // Repaints at progress 0 of 1 before any work, so the loading screen is already up during
      // the slow steps.
      if(repaintRequested) {
         loadProgress = 0;
         loadTotal = 1;
         SweetBubblesCanvas.instance.repaint();
         SweetBubblesCanvas.instance.serviceRepaints();
      }

      byte word = 0;
      byte bit = 0;

      int index;
      // First pass: an image that is both queued and loaded, but whose soft, pinned or hard
      // request differs from the variant it holds, has its Prev bit cleared.
      for(index = 0; index < imageCount; ++index) {
         int mask = 1 << bit;
         if((queuedMask[word] & mask) != 0 && (loadedMask[word] & mask) != 0) {
            int changed = 0;
            if((softMask[word] & mask) != (softMaskPrev[word] & mask)) {
               queuedMask[word] |= 1 << (index & 31);
               softMaskPrev[word] &= ~(1 << (index & 31));
               changed = 1;
            }

            if((pinnedMask[word] & mask) != (pinnedMaskPrev[word] & mask)) {
               queuedMask[word] |= 1 << (index & 31);
               pinnedMaskPrev[word] &= ~(1 << (index & 31));
               changed = 1;
            }

            if((hardMask[word] & mask) != (hardMaskPrev[word] & mask)) {
               queuedMask[word] |= 1 << (index & 31);
               hardMaskPrev[word] &= ~(1 << (index & 31));
               changed = 1;
            }

            // Dropping the image and its loaded bit makes the load loop below rebuild it in the
            // newly requested variant.
            if(changed != 0) {
               images[index] = null;
               loadedMask[word] &= ~(1 << (index & 31));
               ++queuedCount;
            }
         }

         ++bit;
         if(bit >= 32) {
            bit = 0;
            ++word;
         }
      }

      System.gc();
      word = 0;
      bit = 0;

      // Second pass: a loaded image that is not queued is released; its loaded bit is fixed when
      // loadedMask is overwritten at the end.
      for(index = 0; index < imageCount; ++index) {
         int mask = 1 << bit;
         if((queuedMask[word] & mask) == 0 && (loadedMask[word] & mask) != 0) {
            images[index] = null;
         }

         ++bit;
         if(bit >= 32) {
            bit = 0;
            ++word;
         }
      }

      System.gc();
      int[] order = new int[queuedCount];
      int[] areas = new int[queuedCount];
      int queued = 0;
      word = 0;
      bit = 0;

      // Gathers queued indices with their areas, in index order.
      for(index = 0; index < imageCount; ++index) {
         if((queuedMask[word] & 1 << bit) != 0) {
            order[queued] = index;
            areas[queued] = imageAreas[index];
            ++queued;
         }

         ++bit;
         if(bit >= 32) {
            bit = 0;
            ++word;
         }
      }

      // load the largest images first
      int inner;
      // Bubble sort into descending area with order swapped alongside; areas {100, 400, 250} end
      // as {400, 250, 100}.
      for(index = 0; index < queuedCount - 1; ++index) {
         for(inner = queuedCount - 2; inner >= index; --inner) {
            if(areas[inner] < areas[inner + 1]) {
               int swap = areas[inner];
               areas[inner] = areas[inner + 1];
               areas[inner + 1] = swap;
               swap = order[inner];
               order[inner] = order[inner + 1];
               order[inner + 1] = swap;
            }
         }
      }

      loadTotal = queuedCount;

      int step;
      for(step = 0; step < queuedCount; ++step) {
         if(repaintRequested) {
            loadProgress = step;
            // With fewer than 16 loads every step repaints; otherwise only even steps do, halving
            // the repaint cost.
            boolean repaintNow = queuedCount < 16 || step == 0 || step == queuedCount || step % 2 == 0;
            if(repaintNow) {
               SweetBubblesCanvas.instance.repaint();
               SweetBubblesCanvas.instance.serviceRepaints();
            }
         }

         int mask = 1 << order[step] % 32;
         word = (byte)(order[step] / 32);
         // Skips images still loaded from an earlier commit with an unchanged variant.
         if((queuedMask[word] & mask) != 0 && (loadedMask[word] & mask) == 0) {
            images[order[step]] = loadImage(order[step]);
         }
      }

      if(repaintRequested) {
         loadProgress = step;
         SweetBubblesCanvas.instance.repaint();
         SweetBubblesCanvas.instance.serviceRepaints();
      }

      // The loaded set becomes exactly what was queued, and the request masks are cleared for the
      // next batch; queuedCount is left as it is.
      for(index = 0; index < loadedMask.length; ++index) {
         loadedMask[index] = queuedMask[index];
         queuedMask[index] = 0;
         softMask[index] = 0;
         hardMask[index] = 0;
         pinnedMask[index] = 0;
      }

      isLoading = false;
      repaintRequested = false;
      System.gc();
      ++passCount;
   }

   /**
    * Builds the requested variant of one image and records its real size; on any exception it
    * collects garbage and returns whatever was assigned, normally null.
    */
   private static Image loadImage(int index) {
      Image image = null;

      try {
         Image source = Image.createImage(imagePaths[index]);
         int mask = 1 << index % 32;
         // Prev bits are cleared first so that, afterwards, they show only the variant actually
         // built.
         softMaskPrev[index >> 5] &= ~(1 << (index & 31));
         pinnedMaskPrev[index >> 5] &= ~(1 << (index & 31));
         hardMaskPrev[index >> 5] &= ~(1 << (index & 31));
         int width;
         int height;
         if((hardMask[index >> 5] & mask) != 0) {
            width = source.getWidth();
            height = source.getHeight();
            int[] pixels = new int[width * height];
            source.getRGB(pixels, 0, width, 0, 0, width, height);

            // convert to grayscale, keeping alpha
            for(int px = 0; px < width; ++px) {
               for(int py = 0; py < height; ++py) {
                  int pos = px + py * width;
                  // Pixels equal to 0 stay 0 and are not converted.
                  if(pixels[pos] != 0) {
                     int alpha = pixels[pos] >>> 24;
                     int gray = ((pixels[pos] >> 16 & 255) + (pixels[pos] >> 8 & 255) + (pixels[pos] & 255)) / 3;
                     pixels[pos] = alpha << 24 | gray << 16 | gray << 8 | gray;
                  }
               }
            }

            if(width <= 0 || height <= 0) {
               throw new IllegalArgumentException();
            }

            if(width * height > pixels.length) {
               throw new ArrayIndexOutOfBoundsException();
            }

            image = new Image(pixels, width, height, true);
            hardMaskPrev[index >> 5] |= 1 << (index & 31);
         } else if((softMask[index >> 5] & mask) != 0) {
            width = source.getWidth();
            height = source.getHeight();
            // A soft request draws the source at 0,0 into a new image of the same size.
            image = new Image(width, height);
            image.getGraphics().drawImage(source, 0, 0, 0);
            softMaskPrev[index >> 5] |= 1 << (index & 31);
         } else {
            image = source;
         }

         // Overwrites the size that loadImageInfo stored with the loaded image's own dimensions.
         imageSizes[index][0] = (short)image.getWidth();
         imageSizes[index][1] = (short)image.getHeight();
      } catch (Exception e) {
         System.gc();
         Runtime.getRuntime().gc();
      }

      System.gc();
      return image;
   }

   // returns the offset just past the chunk type within the first 100 bytes, or -1
   private static int findChunk(byte[] data, byte[] chunkType, int start, int length) {
      // Scans only the first 100 bytes of data from index 0, whatever start and length are passed.
      int found = -1;

      int pos;
      for(pos = 0; pos < ringBuffer.length; ++pos) {
         ringBuffer[pos] = 0;
      }

      scanPos = 0;

      // Each byte is written at scanPos, then scanPos moves on, so it always points at the oldest
      // of the last six bytes.
      for(pos = 0; found == -1 && pos < 100; ++pos) {
         ringBuffer[scanPos] = data[pos];
         scanPos = (byte)((scanPos + 1) % ringBuffer.length);

         int matched;
         // Slots scanPos + 2 to scanPos + 5 hold the last four bytes read, oldest first; a match
         // means data[pos - 3 .. pos] equals chunkType.
         for(matched = 0; matched < 4 && ringBuffer[(scanPos + 2 + matched) % ringBuffer.length] == chunkType[matched]; ++matched) {
            ;
         }

         if(matched == 4) {
            found = pos + 1;
         }
      }

      return found;
   }

   /**
    * Returns the stored width of image 37 (/chocoeclair.png) for any index.
    */
   public static int getRefImageWidth(int index) {
      return imageSizes[37][0];
   }

   /**
    * Draws one spriteLayouts row with its anchor at (x, y); -1 draws nothing, and so does a row
    * whose image is not loaded.
    */
   static void drawSprite(ClipPainter painter, int sprite, int x, int y) {
      if(sprite != -1) {
         short[] layout = spriteLayouts[sprite];
         if(images[layout[0]] != null) {
            try {
               int drawX;
               int drawY;
               int clipX;
               int clipY;
               switch(layout.length) {
               // A 1-entry row draws the whole image at (x, y), unclipped.
               case 1:
                  drawX = x;
                  drawY = y;
                  clipX = 0;
                  clipY = 0;
                  break;
               case 5:
                  // A 5-entry row clips a width × height box at (x, y) and shifts the sheet so the
                  // source point lands there.
                  drawX = x - layout[1];
                  drawY = y - layout[2];
                  clipX = x;
                  clipY = y;
                  break;
               case 7:
                  // With row 0 at (100, 50), the clip is 16 × 3 at (92, 39) and the sheet is drawn
                  // at (52, 23), so source (40, 16) lands on the clip corner.
                  clipX = x - layout[5];
                  clipY = y - layout[6];
                  drawX = x - layout[1] - layout[5];
                  drawY = y - layout[2] - layout[6];
                  break;
               default:
                  return;
               }

               // save and restore keep the clip from leaking into later drawing.
               if(layout.length != 1) {
                  painter.save();
                  painter.clipRect(clipX, clipY, layout[3], layout[4]);
               }

               painter.drawImage(images[layout[0]], drawX, drawY, 20);
               if(layout.length != 1) {
                  painter.restore();
               }
            } catch (Exception e) {
               System.out.println("" + e.toString());
               System.out.println("" + layout[0]);
            }
         }
      }

   }


   /**
    * Forgets all live particles at once; the slot order is kept, and the ids are reused by later
    * spawns.
    */
   public static void resetParticles() {
      particleCount = 0;
   }

   /**
    * Takes the first free id and stores position and acceleration as passed, velocity scaled, and
    * age and frame reset to 0.
    */
   public static void spawnParticle(int x, int y, int velocityX, int velocityY, int accelerationX, int accelerationY, int size, int scale, int life, int color, byte type) {
      // At most 63 particles are live; a spawn at that count is dropped.
      if(particleCount + 1 >= 64) {
         ;
      } else {
         byte id = particleOrder[particleCount];
         particleAge[id] = 0;
         particleLife[id] = life;
         particleFrame[id] = 0;
         particleX[id] = x;
         particleY[id] = y;
         // Scales by 128/240; a velocity of 15.0 (983040) becomes 8.0 (524288). The trailing * 30
         // / 30 changes nothing unless the product overflows.
         particleVx[id] = (velocityX << 7) / 240 * 30 / 30;
         particleVy[id] = (velocityY << 7) / 240 * 30 / 30;
         particleAx[id] = 0;
         particleAy[id] = (accelerationY << 7) / 240 * 30 / 30;
         particleSize[id] = size;
         particleScale[id] = scale;
         particleColor[id] = color;
         particleType[id] = type;
         ++particleCount;
      }
   }

   /**
    * Draws, ages and moves every live particle of types 0 to 5; type 6 particles are skipped here
    * and left to drawTypeSixParticles.
    */
   public static void drawParticles(ClipPainter painter, boolean flag) {
      painter.save();
      int slot = 0;

      while(slot < particleCount) {
         byte id = particleOrder[slot];
         // Type 0 draws a rectangle outline, with width scaled by 128/240 and height at half the
         // scale value.
         if(particleType[id] == 0) {
            int x = particleX[id] >> 16;
            int y = particleY[id] >> 16;
            int width = (particleSize[id] << 7) / 240 >> 16;
            int height = particleScale[id] * 160 / 320 >> 16;
            painter.setColor(particleColor[id]);
            painter.drawRect(x, y, width, height);
            particleAge[id] += (int)SweetBubblesCanvas.frameDelta;
            // A particle dies when both velocities are under one pixel per frame or its age passes
            // its life.
            if(particleVx[id] >> 16 == 0 && particleVy[id] >> 16 == 0 || particleAge[id] > particleLife[id]) {
               // Swap-remove: the last live id moves into this slot, and continue skips ++slot so
               // that particle is processed in this same frame.
               byte last = particleOrder[slot];
               particleOrder[slot] = particleOrder[particleCount - 1];
               particleOrder[particleCount - 1] = last;
               --particleCount;
               continue;
            }

            // Position moves with the old velocity, then acceleration is added to it.
            particleX[id] += particleVx[id];
            particleY[id] += particleVy[id];
            particleVx[id] += particleAx[id];
            particleVy[id] += particleAy[id];
         } else if(particleType[id] == 1) {
            int x = particleX[id] >> 16;
            int y = particleY[id] >> 16;
            int size = particleSize[id] - particleSize[id] / particleLife[id] * particleAge[id] >> 16;
            painter.setColor(particleColor[id]);
            painter.fillRoundRect(x - (size >> 1), y - (size >> 1), size, size, size, size);
            particleAge[id] += (int)SweetBubblesCanvas.frameDelta;
            if(particleVx[id] >> 16 == 0 && particleVy[id] >> 16 == 0 || particleAge[id] > particleLife[id]) {
               byte last = particleOrder[slot];
               particleOrder[slot] = particleOrder[particleCount - 1];
               particleOrder[particleCount - 1] = last;
               --particleCount;
               continue;
            }

            particleX[id] += particleVx[id];
            particleY[id] += particleVy[id];
            particleVx[id] += particleAx[id];
            particleVy[id] += particleAy[id];
         } else if(particleType[id] == 2) {
            // Type 2 is a streak along the velocity, twice the velocity long, shortening to
            // nothing over its life; a velocity of 3.0 draws a 6-pixel line at age 0.
            int dx = (particleVx[id] << 2) * 30 / 60;
            int dy = (particleVy[id] << 2) * 30 / 60;
            int x = particleX[id] >> 16;
            int y = particleY[id] >> 16;
            int endX = x + (dx - dx * particleAge[id] / particleLife[id] >> 16);
            int endY = y + (dy - dy * particleAge[id] / particleLife[id] >> 16);
            painter.setColor(particleColor[id]);
            painter.drawLine(x, y, endX, endY);
            particleAge[id] += (int)SweetBubblesCanvas.frameDelta;
            if(particleVx[id] >> 16 == 0 && particleVy[id] >> 16 == 0 || particleAge[id] > particleLife[id]) {
               byte last = particleOrder[slot];
               particleOrder[slot] = particleOrder[particleCount - 1];
               particleOrder[particleCount - 1] = last;
               --particleCount;
               continue;
            }

            particleX[id] += particleVx[id];
            particleY[id] += particleVy[id];
            particleVx[id] += particleAx[id];
            particleVy[id] += particleAy[id];
         } else if(particleType[id] == 3) {
            // Type 3 is a rotating cross of two lines whose half-length shrinks linearly from
            // size.
            painter.setColor(particleColor[id]);
            ++particleFrame[id];
            int radius = particleSize[id] - particleSize[id] * particleAge[id] / particleLife[id];
            // The angle advances 16 steps per drawn frame, so the cross turns once every 32 frames
            // of the 512-step table.
            int angle = particleFrame[id] << 4;
            int offsetX = -radius * SineTable.values[angle % 512] >> 16;
            int offsetY = -radius * SineTable.values[(angle + 127) % 512] >> 16;
            painter.drawLine(particleX[id] + offsetX >> 16, particleY[id] + offsetY >> 16, particleX[id] - offsetX >> 16, particleY[id] - offsetY >> 16);
            // Adding 128, a quarter of the 512-step cycle, makes the second line perpendicular to
            // the first.
            angle += 128;
            offsetX = -radius * SineTable.values[angle % 512] >> 16;
            offsetY = -radius * SineTable.values[(angle + 127) % 512] >> 16;
            painter.drawLine(particleX[id] + offsetX >> 16, particleY[id] + offsetY >> 16, particleX[id] - offsetX >> 16, particleY[id] - offsetY >> 16);
            // A 2 × 2 centre dot shows only during the first half of life.
            if(particleAge[id] < particleLife[id] >> 1) {
               painter.fillRect((particleX[id] >> 16) - 1, (particleY[id] >> 16) - 1, 2, 2);
            }

            particleAge[id] += (int)SweetBubblesCanvas.frameDelta;
            if(particleVx[id] >> 16 == 0 && particleVy[id] >> 16 == 0 || particleAge[id] > particleLife[id]) {
               byte last = particleOrder[slot];
               particleOrder[slot] = particleOrder[particleCount - 1];
               particleOrder[particleCount - 1] = last;
               --particleCount;
               continue;
            }

            particleX[id] += particleVx[id];
            particleY[id] += particleVy[id];
            particleVx[id] += particleAx[id];
            particleVy[id] += particleAy[id];
         } else if(particleType[id] == 4) {
            // Type 4 plays a three-frame pop from /particles.png; base 3 at age 150 of life 300
            // gives frame 3 * 150 / 300 = 1, so row 4, a 2 × 2 region at (4, 2).
            int x = particleX[id] >> 16;
            int y = particleY[id] >> 16;
            if(images[68] != null) {
               int frame = particleColor[id] + particleFrame[id];
               painter.drawRegion(images[68], popFrameRects[frame][0], popFrameRects[frame][1], popFrameRects[frame][2], popFrameRects[frame][3], 0, x, y, 3);
            } else {
               int size = popFrameRects[0][0] * particleAge[id] / particleLife[id];
               // Without the sheet it falls back to an outline circle in BubbleGame.colors[base +
               // 1].
               painter.setColor(BubbleGame.colors[particleColor[id] + 1]);
               painter.drawRoundRect(x - (size >> 1), y - (size >> 1), size, size, size, size);
            }

            particleAge[id] += (int)SweetBubblesCanvas.frameDelta;
            // Removal here goes by frame count instead of age, so the pop ends once age reaches
            // life.
            particleFrame[id] = (short)(maxPopFrames * particleAge[id] / particleLife[id]);
            if(particleVx[id] >> 16 == 0 && particleVy[id] >> 16 == 0 || particleFrame[id] >= maxPopFrames) {
               byte last = particleOrder[slot];
               particleOrder[slot] = particleOrder[particleCount - 1];
               particleOrder[particleCount - 1] = last;
               --particleCount;
               continue;
            }

            particleX[id] += particleVx[id];
            particleY[id] += particleVy[id];
            particleVx[id] += particleAx[id];
            particleVy[id] += particleAy[id];
         } else if(particleType[id] == 5) {
            // Type 5 alternates each frame between its color and 0xFFFFFF, passed to
            // setBlendedColor with 0x444444 and a weight of 255 * age / life.
            painter.setBlendedColor(SweetBubblesCanvas.frameCount % 2 == 0?particleColor[id]:16777215, 4473924, 255 * particleAge[id] / particleLife[id]);
            painter.drawLine(particleX[id] - (particleAx[id] * lineWidth >> 1) >> 16, particleY[id] - (particleAy[id] * lineWidth >> 1) >> 16, particleX[id] + (particleAx[id] * lineWidth >> 1) >> 16, particleY[id] + (particleAy[id] * lineWidth >> 1) >> 16);
            // The acceleration fields hold the current step, velocity * (1 - age / life), so the
            // particle slows linearly to a stop; the line drawn above is centred on the position,
            // two steps long.
            particleAx[id] = particleVx[id] - particleAge[id] * particleVx[id] / particleLife[id];
            particleAy[id] = particleVy[id] - particleAge[id] * particleVy[id] / particleLife[id];
            particleX[id] += particleAx[id];
            particleY[id] += particleAy[id];
            // Unlike the other types, age grows by 1 per draw instead of frameDelta, and the check
            // uses the age before that increment.
            if(particleVx[id] == 0 && particleVy[id] == 0 || particleAge[id]++ > particleLife[id]) {
               byte last = particleOrder[slot];
               particleOrder[slot] = particleOrder[particleCount - 1];
               particleOrder[particleCount - 1] = last;
               --particleCount;
               continue;
            }
         }

         ++slot;
      }

      painter.restore();
   }

   /**
    * Handles only type 6 particles: shrinking circles like type 1, drawn in the scrolled board
    * frame.
    */
   public static void drawTypeSixParticles(ClipPainter painter, boolean advance) {
      byte id = 0;
      painter.save();
      int slot = 0;

      while(slot < particleCount) {
         id = particleOrder[slot];
         if(particleType[id] == 6) {
            int x = particleX[id] >> 16;
            // Shifts by the board's current scroll so these particles stay fixed to the board.
            int y = (particleY[id] >> 16) + BubbleGame.scrollY - BubbleGame.topOffset;
            int size = particleSize[id] - particleSize[id] / particleLife[id] * particleAge[id] >> 16;
            painter.setColor(particleColor[id]);
            painter.fillRoundRect(x - (size >> 1), y - (size >> 1), size, size, size, size);
            // With advance false the particles are drawn but do not age or move, so they freeze in
            // place.
            if(advance) {
               particleAge[id] += (int)SweetBubblesCanvas.frameDelta;
               if(particleVx[id] >> 16 == 0 && particleVy[id] >> 16 == 0 || particleAge[id] > particleLife[id]) {
                  byte last = particleOrder[slot];
                  particleOrder[slot] = particleOrder[particleCount - 1];
                  particleOrder[particleCount - 1] = last;
                  --particleCount;
                  continue;
               }

               particleX[id] += particleVx[id];
               particleY[id] += particleVy[id];
               particleVx[id] += particleAx[id];
               particleVy[id] += particleAy[id];
            }
         }

         ++slot;
      }

      painter.restore();
   }
}
