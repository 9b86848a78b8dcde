/*
 * Runs a full-screen MIDP game on a 128x160 screen. A worker thread runs a tick loop of about 30
 * frames per second: it applies any queued state change, sends the update to the menu (states
 * below 50), the world map (state 50) or the bubble game (above 50), then repaints synchronously.
 * Key presses are folded into a bit mask, and touches go into single-slot pointer arrays that game
 * code polls. State changes queued by requestState take effect at the start of the next tick.
 * hideNotify and showNotify pause and resume play and track the time spent paused. run must have
 * started before repaintNow is called, because run is what sets instance.
 */
package com.renrolia.SweetBubbles;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.ClipPainter;
import unnamed.ProgressPanel;
import unnamed.SoundManager;
import unnamed.FontMetrics;
import unnamed.PopupText;
import unnamed.SpeechBubble;
import unnamed.SplashScreen;
import unnamed.WorldMapScreen;

public final class SweetBubblesCanvas extends FullCanvas implements Runnable {
   public static int stateCounter;
   public static ProgressPanel panel;
   public static SpeechBubble layer;
   public static SplashScreen bubbleLayer;
   public static PopupText sceneLayer;
   public static SoundManager sound;
   public static int gameState;
   /**
    * Target state of a queued switch, which run applies at the start of the next tick.
    */
   private static int nextState;
   public static int previousState;
   private static boolean stateChangePending;
   /**
    * Time since the previous tick, capped at 100 ms so a stall cannot produce a huge step;
    * lastFrameDelta keeps the uncapped value.
    */
   public static long frameDelta;
   public static long lastFrameDelta;
   private static long lastTickTime;
   public static long elapsedTime;
   public static int frameCount;
   public static int stateFrames;
   private static long frameStart;
   private static int fps;
   private static long fpsWindow;
   public static boolean paused;
   public static boolean quit = false;
   public static SweetBubblesCanvas instance;
   private static Midlet midlet;
   private static int baseSize = 20;
   public static long pausedTotal;
   private static long pauseStart;
   private static ClipPainter buffer;
   private static final FontMetrics font;
   private static int barHeight;
   private static int barY;
   private static int boxHeight;
   private static int boxY;
   private static final char[] charBuffer;
   /**
    * Bits 0-4 hold the up, down, left, right and fire game actions; bits 5 and 6 hold key codes -6
    * and -7; bit 9 holds key code -8; bits 10-19 hold the digit keys 0-9.
    */
   private static int keyMask;
   static char keyChar;
   public static boolean hasPointer;
   public static int[] pointerX;
   public static int[] pointerY;
   public static int[] pointerStartX;
   public static int[] pointerStartY;
   /**
    * -1 means cleared, 0 released, 1 pressed, and 2 dragged past the movement threshold.
    */
   public static int[] pointerState;
   private static int[] prevPointerState;
   /**
    * Counts the press plus each drag event past the threshold; it is reset to 0 on release and
    * forced to 5 when a hit is consumed.
    */
   private static int pointerMoves;
   private static boolean leftTap;
   private static boolean rightTap;
   private static boolean fireTap;
   private static int lastRepaintFrame;
   public static boolean vibrateEnabled;
   public static boolean vibrateSupported;
   private static Random random;
   /**
    * Set during changeState so that pointer callbacks arriving while a state initialises are
    * ignored.
    */
   private static boolean inStateSwitch;

   /**
    * Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT, so the images sit in the lower
    * corners. An id of -1 or an unloaded slot is skipped, and nothing is drawn while a state
    * change is pending.
    */
   public static void drawIndicators(ClipPainter painter, int leftImageId, int centerImageId, int rightImageId) {
      if (!stateChangePending) {
         if (leftImageId != -1 && SpriteManager.images[leftImageId] != null) {
            painter.drawImage(SpriteManager.images[leftImageId], 0, 160, 36);
         }

         if (rightImageId != -1 && SpriteManager.images[rightImageId] != null) {
            painter.drawImage(SpriteManager.images[rightImageId], 128, 160, 40);
         }
      }

   }

   /**
    * Loads sprite info, two fonts, saved data and audio, then creates the overlay singletons. Any
    * exception is printed and swallowed, so the canvas is still built even if some of these are
    * left unset.
    */
   public SweetBubblesCanvas(Midlet midlet) {
      try {
         this.midlet = midlet;
         // Touch is enabled only when the device reports both press and motion events.
         this.hasPointer = this.hasPointerEvents() && this.hasPointerMotionEvents();
         SpriteManager.loadImageInfo();
         BitmapFont.loadFont(0);
         BitmapFont.loadFont(1);
         SaveStore.load("SYSDATA", 1);
         AudioPlayer.init();
         panel = ProgressPanel.getInstance(160, 30);
         layer = SpeechBubble.getInstance(128, 160, 30);
         bubbleLayer = SplashScreen.getInstance(128, 160, 30);
         sceneLayer = PopupText.getInstance(128, 160, 30);
         sound = SoundManager.getInstance(this.midlet);
         System.gc();
         this.setFullScreenMode(true);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void run() {
      instance = this;
      buffer.ready = false;
      // vibrate(0) reports whether vibration is supported. If it is not, a 1 ms DeviceControl
      // pulse probes for Nokia vibration, and stopVibra runs whether or not the probe threw.
      this.vibrateSupported = Display.getDisplay(midlet).vibrate(0);
      if (!this.vibrateSupported) {
         try {
            DeviceControl.startVibra(1, 1L);
            this.vibrateSupported = true;
         } catch (Exception e) {
         }

         DeviceControl.stopVibra();
      }

      // Queued rather than applied, so the first tick enters state 1 through changeState.
      requestState(1);

      while(!quit) {
         elapsedTime = System.currentTimeMillis();
         if (!paused) {
            // On the first tick lastTickTime is still 0, so the delta is enormous and gets capped
            // to 100. A 250 ms stall likewise leaves 250 in lastFrameDelta but 100 in frameDelta.
            lastFrameDelta = frameDelta = System.currentTimeMillis() - lastTickTime;
            lastTickTime = System.currentTimeMillis();
            if (frameDelta > 100L) {
               frameDelta = 100L;
            }

            try {
               if (stateChangePending || gameState != nextState) {
                  changeState(nextState);
               }

               // The state number alone selects the module: below 50 is the menu, exactly 50 is
               // the world map, and anything higher is the bubble game.
               if (gameState < 50) {
                  ModeMenu.update();
               } else if (gameState == 50) {
                  WorldMapScreen.updateWorldMap(frameDelta);
               } else {
                  BubbleGame.updateGame();
               }

               AudioPlayer.update();
            } catch (Exception e) {
            }

            // serviceRepaints blocks until paint has run, so update and paint never overlap.
            repaintNow();

            // Cap the frame rate at roughly 30 frames per second
            while(System.currentTimeMillis() - frameStart < 33L) {
               Thread.yield();
            }

            // Frame times are summed over a window of about one second. At 33 ms per frame, the
            // 31st frame pushes the sum to 1023, which resets both the sum and the counter.
            fpsWindow += System.currentTimeMillis() - frameStart;
            if (fpsWindow < 1000L) {
               ++fps;
            } else {
               fpsWindow = 0L;
               fps = 0;
            }

            // Taken after the wait, so the next cap measures update plus paint plus waiting from
            // this point.
            frameStart = System.currentTimeMillis();
            ++frameCount;
            ++stateFrames;
         }

         try {
            // Also runs while paused, which keeps the paused loop from spinning.
            Thread.sleep(5L);
         } catch (InterruptedException e) {
         }
      }

      Midlet.ms_vInstance.quitApp();
   }

   public final void paint(Graphics graphics) {
      try {
         buffer.bind(graphics);
         ClipPainter g = buffer;
         // Draws the loading overlay instead of the scene. Only the first step draws the
         // translucent box; later steps redraw just the bar and text over it.
         if (SpriteManager.repaintRequested) {
            // Loading screen with progress bar and percentage
            ++SpriteManager.repaintStep;
            boolean newStep = SpriteManager.repaintStep == 1;
            buffer.setClip(0, 0, 128, 160);
            if (newStep) {
               buffer.setArgb(-23883);
               buffer.setAlpha(200);
               buffer.fillRect(0, boxY, 128, boxHeight);
               buffer.setAlpha(255);
            }

            buffer.setArgb(-9219766);
            buffer.fillRect(0, boxY, 128, 1);
            buffer.fillRect(0, boxY + boxHeight, 128, 1);
            buffer.drawRect(41, barY - 2, 46, barHeight + 3);
            buffer.setArgb(-9416640);
            buffer.fillRect(43, barY, 43, barHeight);
            buffer.setArgb(-4658964);
            // For example, progress 3 of 12 gives a fill of 43*3/12 = 10 px. The percentage below
            // goes 3*360/12 = 90 degrees, then 90*100/360 = 25%.
            buffer.fillRect(43, barY, 43 * SpriteManager.loadProgress / SpriteManager.loadTotal, barHeight);
            int angle = SpriteManager.loadProgress * 360 / SpriteManager.loadTotal;
            int percent = angle * 100 / 360;
            String msg = Integer.toString(percent) + "%";
            buffer.setFont(font);
            buffer.setArgb(-1091183);
            // The text is right-aligned to end at x 85 and vertically centred on y 80.
            buffer.drawText(msg, 85 - font.stringWidth(msg), 80 - (font.getGlyphHeight() >> 1) - 1, 0);
            // The text is drawn a second time in the track colour, clipped to the filled part, so
            // the digits over the fill appear inverted.
            buffer.setClip(43, barY, 43 * SpriteManager.loadProgress / SpriteManager.loadTotal, barHeight);
            buffer.setArgb(-9416640);
            buffer.drawText(msg, 85 - font.stringWidth(msg), 80 - (font.getGlyphHeight() >> 1) - 1, 0);
            buffer.setClip(0, 0, 160, 160);
            SpriteManager.interrupted = false;
         } else {
            // The state's painter goes first, and the overlays follow in a fixed order. The
            // progress panel is skipped in state 100.
            if (gameState < 50) {
               ModeMenu.paint(g);
            } else if (gameState == 50) {
               WorldMapScreen.paintWorldMap(g);
            } else {
               BubbleGame.render(g);
            }

            layer.draw(g);
            if (gameState != 100) {
               panel.draw(g);
            }

            SplashScreen.draw(g);
            sceneLayer.draw(g);
            ModeMenu.paintOverlay(g);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Explicit key codes are tested before game actions, so a digit key that also maps to an action
    * sets only its digit bit. Afterwards, touch handling is forwarded to the game when in state
    * 101 or higher.
    */
   public final void keyPressed(int keyCode) {
      int action = 0;

      try {
         action = this.getGameAction(keyCode);
      } catch (Exception e) {
      }

      if (keyCode == -6) {
         keyMask |= 32;
      } else if (keyCode == -7) {
         keyMask |= 64;
      } else if (keyCode == 48) {
         keyMask |= 1024;
      } else if (keyCode == 49) {
         keyMask |= 2048;
      } else if (keyCode == 50) {
         keyMask |= 4096;
      } else if (keyCode == 51) {
         keyMask |= 8192;
      } else if (keyCode == 52) {
         keyMask |= 16384;
      } else if (keyCode == 53) {
         // This char literal equals 32768, which is bit 15 for key 5.
         keyMask |= '\u8000';
      } else if (keyCode == 54) {
         keyMask |= 65536;
      } else if (keyCode == 55) {
         keyMask |= 131072;
      } else if (keyCode == 56) {
         keyMask |= 262144;
      } else if (keyCode == 57) {
         keyMask |= 524288;
      } else if (keyCode == -8) {
         keyMask |= 512;
      } else if (action == 1) {
         keyMask |= 1;
      } else if (action == 6) {
         keyMask |= 2;
      } else if (action == 2) {
         keyMask |= 4;
      } else if (action == 5) {
         keyMask |= 8;
      } else if (action == 8 && keyCode != 53) {
         keyMask |= 16;
      }

      requestRepaint(false);
   }

   /**
    * Clears the same bit that keyPressed set, using its complement (for example, -33 is ~32).
    * Unlike keyPressed, it does not forward to touch handling.
    */
   public final void keyReleased(int keyCode) {
      int action = 0;

      try {
         action = this.getGameAction(keyCode);
      } catch (Exception e) {
      }

      if (keyCode == -6) {
         keyMask &= -33;
      } else if (keyCode == -7) {
         keyMask &= -65;
      } else if (keyCode == 48) {
         keyMask &= -1025;
      } else if (keyCode == 49) {
         keyMask &= -2049;
      } else if (keyCode == 50) {
         keyMask &= -4097;
      } else if (keyCode == 51) {
         keyMask &= -8193;
      } else if (keyCode == 52) {
         keyMask &= -16385;
      } else if (keyCode == 53) {
         keyMask &= -32769;
      } else if (keyCode == 54) {
         keyMask &= -65537;
      } else if (keyCode == 55) {
         keyMask &= -131073;
      } else if (keyCode == 56) {
         keyMask &= -262145;
      } else if (keyCode == 57) {
         keyMask &= -524289;
      } else if (keyCode == -8) {
         keyMask &= -513;
      } else if (action == 1) {
         keyMask &= -2;
      } else if (action == 6) {
         keyMask &= -3;
      } else if (action == 2) {
         keyMask &= -5;
      } else if (action == 5) {
         keyMask &= -9;
      } else if (action == 8 && keyCode != 53) {
         keyMask &= -17;
      }

   }

   public static void resetInput() {
      keyMask = 0;
      keyChar = 0;
   }

   /**
    * State -1 keeps a cleared pointer from reading as a release, and all armed taps are dropped.
    */
   public static void clearPointers() {
      for(int i = 0; i < pointerX.length; ++i) {
         pointerX[i] = pointerY[i] = pointerStartX[i] = pointerStartY[i] = 0;
         pointerState[i] = -1;
      }

      leftTap = rightTap = fireTap = false;
   }

   /**
    * keyCode is a bit index into keyMask, for example 4 for fire (value 16). XOR clears the bit
    * because it is known to be set.
    */
   public static boolean consumeKey(byte keyCode, boolean consume) {
      boolean present = (keyMask & 1 << keyCode) != 0;
      if (present && consume) {
         keyMask ^= 1 << keyCode;
      }

      return present;
   }

   /**
    * Records the start position that the drag thresholds and tap zones compare against.
    */
   protected final void pointerPressed(int x, int y) {
      if (!inStateSwitch) {
         prevPointerState[0] = pointerState[0];
         pointerState[0] = 1;
         pointerX[0] = x;
         pointerY[0] = y;
         ++pointerMoves;
         pointerStartX[0] = pointerX[0];
         pointerStartY[0] = pointerY[0];
         requestRepaint(false);
      }
   }

   /**
    * The state becomes 2 only after moving more than 8 px horizontally or 10 px vertically from
    * the start. Passing true limits touch forwarding to once per frame.
    */
   protected final void pointerDragged(int x, int y) {
      if (!inStateSwitch) {
         pointerX[0] = x;
         pointerY[0] = y;
         if (Math.abs(pointerStartX[0] - pointerX[0]) > 8 || Math.abs(pointerStartY[0] - pointerY[0]) > 10) {
            prevPointerState[0] = pointerState[0];
            pointerState[0] = 2;
            ++pointerMoves;
         }

         requestRepaint(true);
      }
   }

   /**
    * The position is kept after release, so consumeButtonTap can still read it.
    */
   protected final void pointerReleased(int x, int y) {
      if (!inStateSwitch) {
         prevPointerState[0] = pointerState[0];
         pointerState[0] = 0;
         pointerX[0] = x;
         pointerY[0] = y;
         pointerMoves = 0;
         requestRepaint(false);
      }
   }

   /**
    * True while the pointer is pressed or dragged, on a device that supports touch.
    */
   public static boolean isPointerDown(boolean ignoreDrag, boolean allowHold) {
      boolean down = (pointerState[0] == 1 || pointerState[0] == 2 && pointerMoves < 5 || pointerState[0] == 2) && hasPointer;
      return down;
   }

   /**
    * Bounds are exclusive: with x1 32 and x2 96, x 32 misses and x 33 hits. A drag counts only
    * while pointerMoves < 5, unless ignoreSwipe is set. Consuming a hit sets the state to 0 and
    * moves to 5 so the same touch cannot hit twice.
    */
   public static boolean pointerHitRect(int x1, int y1, int x2, int y2, boolean consume, boolean ignoreSwipe) {
      boolean hit = (pointerState[0] == 1 || pointerState[0] == 2 && pointerMoves < 5 || pointerState[0] == 2 && ignoreSwipe) && hasPointer && pointerX[0] > x1 && pointerX[0] < x2 && pointerY[0] > y1 && pointerY[0] < y2;
      if (hit && consume && !ignoreSwipe) {
         prevPointerState[0] = pointerState[0];
         pointerState[0] = 0;
         pointerMoves = 5;
      }

      return hit;
   }

   /**
    * Works in two phases. While the pointer is down, a flag is armed only if both the start and
    * the current point lie in a zone of the strip below y 140: left is x < 32, fire is 32-96,
    * right is x > 96. Once released, the call returns true once and clears the flag. A tap
    * registers only if this is polled both while down and after release.
    */
   public static boolean consumeButtonTap(int action) {
      if (pointerState[0] == 1 || pointerState[0] == 2) {
         if (action == 2) {
            fireTap = pointerX[0] > 32 && pointerX[0] < 96 && pointerY[0] > 140 && pointerStartX[0] > 32 && pointerStartX[0] < 96 && pointerStartY[0] > 140;
         } else if (action == 0) {
            leftTap = pointerX[0] < 32 && pointerY[0] > 140 && pointerStartX[0] < 32 && pointerStartY[0] > 140;
         } else if (action == 1) {
            rightTap = pointerX[0] > 96 && pointerY[0] > 140 && pointerStartX[0] > 96 && pointerStartY[0] > 140;
         }
      } else if (pointerState[0] == 0) {
         if (action == 2 && fireTap) {
            fireTap = false;
            return true;
         }

         if (action == 0 && leftTap) {
            leftTap = false;
            return true;
         }

         if (action == 1 && rightTap) {
            rightTap = false;
            return true;
         }
      }

      return false;
   }

   public static boolean hasNoPointerStart() {
      // True after a release whose recorded start is not (0,0); clearPointers makes it false
      // again.
      return (pointerStartX[0] > 0 || pointerStartY[0] > 0) && pointerState[0] == 0 ? true : false;
   }

   /**
    * The name aside, this only calls BubbleGame.handleTouch in states 101 and above. With the flag
    * true, a second call in the same frame is skipped.
    */
   private static void requestRepaint(boolean skipTouchIfSameFrame) {
      if ((lastRepaintFrame != frameCount || !skipTouchIfSameFrame) && gameState >= 101) {
         BubbleGame.handleTouch();
      }

      lastRepaintFrame = frameCount;
   }

   /**
    * Starts a fixed 150 ms vibration at intensity 50 when it is both supported and enabled;
    * exceptions are swallowed.
    */
   public static void vibrate2(int ms) {
      try {
         if (vibrateSupported && vibrateEnabled) {
            DeviceControl.startVibra(50, 150L);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Clearing the input first keeps keys from staying held across the pause.
    */
   protected final void hideNotify() {
      resetInput();
      pauseGame();
   }

   protected final void showNotify() {
      resetInput();
      resumeGame();
   }

   /**
    * In state 104 it pauses the chrono and queues state 105. It then blocks the calling thread,
    * polling every 150 ms for up to 1.5 s while audio is busy, before pausing the audio.
    */
   public static void pauseGame() {
      if (!paused) {
         paused = true;
         pauseStart = System.currentTimeMillis();
         frameDelta = 0L;
         if (gameState == 104) {
            BubbleGame.pauseChrono();
            requestState(105);
         }

         // Wait while audio is busy, for at most 1.5 seconds
         while(true) {
            if (AudioPlayer.busy && System.currentTimeMillis() - pauseStart < 1500L) {
               try {
                  Thread.sleep(150L);
                  continue;
               } catch (Exception e) {
                  continue;
               }
            }

            AudioPlayer.pause();
            return;
         }
      }
   }

   /**
    * Both totals advance by the paused span; pausing at 10000 ms and resuming at 13000 ms adds
    * 3000 to each. Audio resumes only in states below 105, and not in 101 or 103.
    */
   public static void resumeGame() {
      if (paused) {
         buffer.ready = false;
         paused = false;
         pausedTotal += System.currentTimeMillis() - pauseStart;
         elapsedTime += System.currentTimeMillis() - pauseStart;
         frameDelta = 0L;
         if (gameState < 105 && gameState != 103 && gameState != 101) {
            AudioPlayer.resume();
         }
      }
   }

   /**
    * Inclusive at both ends. For 10..100 the modulus is 91, the absolute remainder is 0..90, and
    * the result is 10..100. The fixed seed makes the sequence the same on every run.
    */
   public static int randomInRange(int min, int max) {
      return min + Math.abs(random.nextInt() % (max + 1 - min));
   }

   /**
    * For negative n the signed remainder ranges from -(|n|-1) to |n|-1. For n of 0 the division
    * throws, the exception is caught, and 0 is returned.
    */
   public static int randomBelow(int n) {
      if (n < 0) {
         return random.nextInt() % -n;
      } else {
         try {
            return Math.abs(random.nextInt()) % n;
         } catch (Exception e) {
            return 0;
         }
      }
   }

   public static void repaintNow() {
      instance.repaint();
      instance.serviceRepaints();
   }

   /**
    * Only the most recent request before a tick takes effect.
    */
   public static void requestState(int nextState) {
      SweetBubblesCanvas.nextState = nextState;
      stateChangePending = true;
   }

   /**
    * When leaving state 50 it releases the world map images, and it clears GameScreen's cache
    * before the menu or map starts. inStateSwitch is reset even if initialisation throws.
    */
   private static void changeState(int stateId) {
      try {
         inStateSwitch = true;
         if (gameState == 50) {
            WorldMapScreen.releaseImages();
         }

         stateFrames = 0;
         previousState = gameState;
         nextState = stateId;
         gameState = stateId;
         stateChangePending = false;
         if (gameState < 50) {
            GameScreen.clearCache();
            ModeMenu.init();
         } else if (gameState == 50) {
            GameScreen.clearCache();
            WorldMapScreen.loadWorld();
         } else {
            BubbleGame.init();
         }
      } catch (Exception e) {
      }

      inStateSwitch = false;
   }

   /**
    * Switches synchronously, without releasing images, clearing the cache or blocking pointer
    * events. Because stateChangePending is left as it is, a pending request makes the next tick
    * re-enter stateId through changeState.
    */
   public static void setStateImmediate(int stateId) {
      try {
         stateFrames = 0;
         previousState = gameState;
         nextState = stateId;
         gameState = stateId;
         if (gameState < 50) {
            ModeMenu.init();
         } else if (gameState == 50) {
            WorldMapScreen.loadWorld();
         } else {
            BubbleGame.init();
         }
      } catch (Exception e) {
      }

   }

   public static boolean isEven(int value) {
      // The remainder must not be 1, so 0 and negative odd values, whose remainder is -1, both
      // return true.
      return value % 2 != 1;
   }

   /**
    * With the default period of 50, the phase is frameCount % 25. It returns true for phases 5-10
    * and 16-24, and false for 0-4 and 11-15.
    */
   public static boolean isBlinking(int period) {
      if (period <= 0) {
         period = 50;
      }

      return frameCount % (period / 2) >= period / 10 && (frameCount % (period / 2) <= period / 5 || frameCount % (period / 2) >= period / 3) ? true : false;
   }

   /**
    * Appends seven digits, each the last digit of the clock after a random sleep of 10-100 ms, so
    * the call blocks for roughly 70-700 ms. A null existing is treated as empty.
    */
   public static String buildRandomTag(int count, String existing) {
      String result = existing != null ? existing : "";

      for(int i = 0; i < 7; ++i) {
         int delay = randomInRange(10, 100);
         System.out.println(new StringBuffer().append("Random: ").append(delay).toString());

         try {
            Thread.sleep((long)delay);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         String ts = new StringBuffer().append("").append(System.currentTimeMillis()).toString();
         result = new StringBuffer().append(result).append(ts.charAt(ts.length() - 1)).toString();
      }

      return result;
   }

   static {
      // The bar and box are centred on y 80, with the box at least 20 high. A line height of 10
      // gives barHeight 13, barY 74, boxHeight 21 and boxY 70. The pointer arrays have one slot,
      // so only a single touch is tracked.
      buffer = new ClipPainter(128, 160);
      font = FontMetrics.create(0, 1, 8);
      barHeight = font.getLineHeight() + 3;
      barY = 80 - (barHeight >> 1);
      boxHeight = Math.max(barHeight + 8, 20);
      boxY = 80 - (boxHeight >> 1);
      charBuffer = new char[12];
      hasPointer = false;
      pointerX = new int[1];
      pointerY = new int[1];
      pointerStartX = new int[1];
      pointerStartY = new int[1];
      pointerState = new int[1];
      prevPointerState = new int[1];
      vibrateEnabled = true;
      vibrateSupported = false;
      random = new Random(0L);
   }
}
