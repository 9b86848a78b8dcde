/*
 * Runs the game's single frame loop on a fixed 360x640 portrait back buffer. Each frame's input,
 * update and drawing go to one of three screen groups chosen by gameState: below 50 the menu code,
 * exactly 50 the game screen, above 50 the level screens. Key and touch callbacks only record
 * state in static fields, a key bitmask and single-slot pointer arrays. Screen code polls those
 * fields each frame through isKeyPressed, isPointerInRect and checkButtonTap. State changes are
 * requested with requestState and applied at the top of the next loop iteration, before that
 * frame's update and paint; paint rotates the buffer onto landscape displays, and pointer
 * coordinates are mapped back to match.
 */
package com.renrolia.SweetBubbles;

import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.BitmapFont;
import unnamed.Board;
import unnamed.Dialog;
import unnamed.GfxContext;
import unnamed.ScreenTransition;
import unnamed.SoftKeyBar;
import unnamed.SoundPlayer;

/**
 * Nearly all state is static; instance is set only when run starts, so repaintNow needs run to
 * have begun.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
   public static int screenIndex = 0;
   public static Dialog hud;
   public static Board board;
   public static ScreenTransition menuBar;
   public static SoftKeyBar softKeyBar;
   public static SoundPlayer soundPlayer;
   /**
    * Current state; its range picks the screen group used by run, paint and applyState.
    */
   public static int gameState;
   /**
    * Target of the latest requestState; run compares it with gameState on each iteration.
    */
   private static int pendingState;
   public static int previousState;
   private static boolean stateChangePending;
   /**
    * Milliseconds since the previous updated frame, capped at 100 and zeroed on pause and resume;
    * frameTime keeps the uncapped value.
    */
   public static long frameDelta;
   public static long frameTime;
   private static long lastFrameTime;
   public static long frameStartTime;
   public static int frameCount;
   public static int stateFrameCount;
   private static long lastPaintTime;
   private static int fpsCounter;
   private static long fpsWindowTime;
   public static boolean paused;
   public static boolean exitRequested = false;
   public static GameCanvas instance;
   private static Midlet midlet;
   private static Image backBuffer;
   private static Graphics backGraphics;
   private static int minPanelHeight = 80;
   public static long pausedTotal;
   private static long pauseStartTime;
   /**
    * Wraps the back buffer's Graphics; paint points it at backGraphics again on every frame.
    */
   private static GfxContext renderer = new GfxContext(360, 640);
   private static final BitmapFont font;
   private static int fontHeight;
   private static int barY;
   private static int barWidth;
   private static int barX;
   private static final char[] charBuffer;
   /**
    * Bitmask of held keys: bits 0 to 4 for the up, down, left, right and fire game actions, bits 5
    * and 6 for key codes -6 and -7, bit 9 for -8, and bits 10 to 19 for digit keys 0 to 9.
    */
   static int keyState;
   static char lastKey;
   public static boolean hasPointer = false;
   /**
    * Only index 0 of the pointer arrays is used. pointerStates holds -1 after resetPointers, 1
    * while pressed, 2 once dragged past the threshold and 0 after release, with coordinates in
    * portrait space.
    */
   public static int[] pointerX;
   public static int[] pointerY;
   public static int[] pointerStartX;
   public static int[] pointerStartY;
   public static int[] pointerStates;
   private static int[] prevPointerStates;
   /**
    * Counts the press plus each drag event past the threshold and is reset on release; at 5 or
    * more a drag no longer counts as a tap.
    */
   private static int dragCount;
   private static boolean leftButtonDown;
   private static boolean rightButtonDown;
   private static boolean fireButtonDown;
   private static int lastRepaintFrame;
   public static boolean vibrationEnabled;
   public static boolean vibrationSupported;
   private static Random random;
   private static boolean inStateChange;

   /**
    * Draws soft-key images from GameData.snapToGrid at the bottom corners; anchor 36 is
    * Graphics.BOTTOM|LEFT and 40 is BOTTOM|RIGHT. An index of -1 or a null image skips that side,
    * and nothing is drawn while a state change is pending.
    */
   public static void drawSoftKeys(GfxContext g, int leftIndex, int centerIndex, int rightIndex) {
      if (!stateChangePending) {
         if (leftIndex != -1 && GameData.snapToGrid[leftIndex] != null) {
            g.drawImage(GameData.snapToGrid[leftIndex], 0, 640, 36);
         }

         if (rightIndex != -1 && GameData.snapToGrid[rightIndex] != null) {
            g.drawImage(GameData.snapToGrid[rightIndex], 360, 640, 40);
         }

      }
   }

   /**
    * Loads data and preferences and creates the shared overlay objects before the back buffer. If
    * the buffer cannot be created the error is swallowed and backGraphics stays null; any other
    * failure only prints a stack trace.
    */
   public GameCanvas(Midlet owner) {
      try {
         midlet = owner;
         // Touch counts as available only when the device reports both press and drag events.
         hasPointer = this.hasPointerEvents() && this.hasPointerMotionEvents();
         GameData.init();
         Prefs.load(0);
         Prefs.load(1);
         GameStorage.syncStore("SYSDATA", 1);
         AudioManager.init();
         hud = Dialog.create(640, 15);
         board = Board.create(360, 640, 15);
         menuBar = ScreenTransition.create(360, 640, 15);
         softKeyBar = SoftKeyBar.create(360, 640, 15);
         soundPlayer = SoundPlayer.create(midlet);
         System.gc();
         this.setFullScreenMode(true);

         try {
            backBuffer = Image.createImage(360, 640);
            backGraphics = backBuffer.getGraphics();
            renderer.setGraphics(backGraphics);
         } catch (Exception e) {
            ;
         }

      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void run() {
      // Publishing the instance here lets static helpers such as repaintNow reach the canvas.
      instance = this;
      renderer.dirty = false;
      // Display.vibrate(0) reports whether the vibrator can be controlled. When it says no, a
      // short Nokia DeviceControl pulse is tried, and support is assumed if that throws nothing.
      vibrationSupported = Display.getDisplay(midlet).vibrate(0);
      if (!vibrationSupported) {
         try {
            DeviceControl.startVibra(1, 1L);
            vibrationSupported = true;
         } catch (Exception e) {
            ;
         }

         DeviceControl.stopVibra();
      }

      // The first state is only requested; the loop applies it on its first pass.
      requestState(1);

      while(!exitRequested) {
         frameStartTime = System.currentTimeMillis();
         // While paused, no time is measured, nothing updates or paints and the frame counters
         // stand still; the loop only sleeps 5 ms per pass.
         if (!paused) {
            frameDelta = System.currentTimeMillis() - lastFrameTime;
            frameTime = frameDelta;
            lastFrameTime = System.currentTimeMillis();
            // The cap keeps a long stall, such as the first frame after resume when lastFrameTime
            // is stale, from moving game logic more than 100 ms at once.
            if (frameDelta > 100L) {
               frameDelta = 100L;
            }

            // Any exception from the state change or the update is dropped, and the frame is still
            // painted.
            try {
               // Applying the change here, before the update, means the new screen's enter runs
               // before its first update and paint.
               if (stateChangePending || gameState != pendingState) {
                  applyState(pendingState);
               }

               if (gameState < 50) {
                  RankingMenu.handleInput();
               } else if (gameState == 50) {
                  unnamed.GameScreen.update(frameDelta);
               } else {
                  LevelScreen2.update();
               }

               AudioManager.update();
            } catch (Exception e) {
               ;
            }

            repaintNow();

            // Busy-waits until at least 66 ms have passed since the last paint, which caps the
            // loop at roughly 15 frames per second.
            while(System.currentTimeMillis() - lastPaintTime < 66L) {
               Thread.yield();
            }

            // fpsWindowTime adds up frame durations; frames are counted until the sum reaches 1000
            // ms, then both values reset.
            if ((fpsWindowTime += System.currentTimeMillis() - lastPaintTime) < 1000L) {
               ++fpsCounter;
            } else {
               fpsWindowTime = 0L;
               fpsCounter = 0;
            }

            lastPaintTime = System.currentTimeMillis();
            ++frameCount;
            ++stateFrameCount;
         }

         try {
            Thread.sleep(5L);
         } catch (InterruptedException e) {
            ;
         }
      }

      Midlet.ms_vInstance.quitApp();
   }

   /**
    * Draws everything into the back buffer first, then copies it to the screen in one call.
    */
   public final void paint(Graphics graphics) {
      try {
         renderer.setGraphics(backGraphics);
         GfxContext gfx = renderer;
         if (GameData.loadingActive) {
            // loading screen with a progress bar
            ++GameData.loadingFrames;
            boolean firstFrame = false;
            // The translucent band behind the bar is drawn only on the first loading frame; later
            // frames redraw just the bar and leave the rest of the buffer as it was.
            if (GameData.loadingFrames == 1) {
               firstFrame = true;
            }

            gfx.setClip(0, 0, 360, 640);
            if (firstFrame) {
               gfx.setColor(-23883);
               gfx.setAlpha(200);
               // barX and barWidth are vertical here: the band spans rows barX to barX + barWidth
               // across the full width, centred on row 320.
               gfx.fillRect(0, barX, 360, barWidth);
               gfx.setAlpha(255);
            }

            gfx.setColor(-9219766);
            gfx.fillRect(0, barX, 360, 1);
            gfx.fillRect(0, barX + barWidth, 360, 1);
            gfx.drawRect(118, barY - 2, 123, fontHeight + 3);
            gfx.setColor(-9416640);
            gfx.fillRect(120, barY, 120, fontHeight);
            gfx.setColor(-4658964);
            // The filled width scales barSlots over progressTotal onto 120 pixels, so 3 of 4 slots
            // gives 90. A progressTotal of zero throws, and the outer catch drops the frame.
            gfx.fillRect(120, barY, 120 * GameData.barSlots / GameData.progressTotal, fontHeight);
            // Scales to 360 and then back to a percentage: 3 of 4 slots gives 270, then 75%.
            int progress = GameData.barSlots * 360 / GameData.progressTotal;
            String label = (new StringBuffer()).append(progress * 100 / 360).append("%").toString();
            gfx.setFont(font);
            gfx.setColor(-1091183);
            gfx.drawString(label, 240 - font.stringWidth(label), 320 - (font.getLineHeight() >> 1) - 1, 0);
            // Redrawing the label clipped to the filled part, in the empty bar's colour, keeps the
            // text readable over both the filled and the unfilled part.
            gfx.setClip(120, barY, 120 * GameData.barSlots / GameData.progressTotal, fontHeight);
            gfx.setColor(-9416640);
            gfx.drawString(label, 240 - font.stringWidth(label), 320 - (font.getLineHeight() >> 1) - 1, 0);
            gfx.setClip(0, 0, 640, 640);
            GameData.danger = false;
         } else {
            // The screen group draws first, then the board, the HUD (skipped in state 100), the
            // transition, the soft keys and the cheat overlay on top.
            if (gameState < 50) {
               RankingMenu.render(renderer);
            } else if (gameState == 50) {
               unnamed.GameScreen.render(renderer);
            } else {
               LevelScreen2.render(renderer);
            }

            board.paint(renderer);
            if (gameState != 100) {
               hud.paint(renderer);
            }

            ScreenTransition.paint(renderer);
            softKeyBar.paint(renderer);
            RankingMenu.drawCheatOverlay(renderer);
         }

         // the back buffer is portrait; rotate it on landscape displays
         if (this.getWidth() < this.getHeight()) {
            graphics.drawImage(backBuffer, 0, 0, 0);
         } else {
            // Transform 6 is Sprite.TRANS_ROT270, turning the 360x640 buffer into a 640x360 image;
            // the pointer handlers undo it with x' = 360 - y and y' = x.
            graphics.drawRegion(backBuffer, 0, 0, 360, 640, 6, 0, 0, 0);
         }

      } catch (Exception e) {
         ;
      }
   }

   /**
    * Sets one keyState bit for the key. The first matching branch wins, so raw codes for soft keys
    * and digits take precedence over game actions; key 50 sets bit 12 even where getGameAction
    * maps it to UP.
    */
   public final void keyPressed(int keyCode) {
      int action = 0;

      try {
         // getGameAction may throw for a code without a meaning; action then stays 0 and only the
         // raw key codes below can match.
         action = this.getGameAction(keyCode);
      } catch (Exception e) {
         ;
      }

      if (keyCode == -6) {
         keyState |= 32;
      } else if (keyCode == -7) {
         keyState |= 64;
      } else if (keyCode == 48) {
         keyState |= 1024;
      } else if (keyCode == 49) {
         keyState |= 2048;
      } else if (keyCode == 50) {
         keyState |= 4096;
      } else if (keyCode == 51) {
         keyState |= 8192;
      } else if (keyCode == 52) {
         keyState |= 16384;
      } else if (keyCode == 53) {
         keyState |= 32768;
      } else if (keyCode == 54) {
         keyState |= 65536;
      } else if (keyCode == 55) {
         keyState |= 131072;
      } else if (keyCode == 56) {
         keyState |= 262144;
      } else if (keyCode == 57) {
         keyState |= 524288;
      } else if (keyCode == -8) {
         keyState |= 512;
      } else if (action == 1) {
         keyState |= 1;
      } else if (action == 6) {
         keyState |= 2;
      } else if (action == 2) {
         keyState |= 4;
      } else if (action == 5) {
         keyState |= 8;
      } else if (action == 8 && keyCode != 53) {
         keyState |= 16;
      }

      this.requestRepaint(false);
   }

   /**
    * Clears the bit that keyPressed set, using the same branch order; the negative constants are
    * the complements of those bits, for example -16385 is ~16384.
    */
   public final void keyReleased(int keyCode) {
      int action = 0;

      try {
         action = this.getGameAction(keyCode);
      } catch (Exception e) {
         ;
      }

      if (keyCode == -6) {
         keyState &= ~32;
      } else if (keyCode == -7) {
         keyState &= ~64;
      } else if (keyCode == 48) {
         keyState &= ~1024;
      } else if (keyCode == 49) {
         keyState &= ~2048;
      } else if (keyCode == 50) {
         keyState &= ~4096;
      } else if (keyCode == 51) {
         keyState &= ~8192;
      } else if (keyCode == 52) {
         keyState &= -16385;
      } else if (keyCode == 53) {
         keyState &= -32769;
      } else if (keyCode == 54) {
         keyState &= -65537;
      } else if (keyCode == 55) {
         keyState &= -131073;
      } else if (keyCode == 56) {
         keyState &= -262145;
      } else if (keyCode == 57) {
         keyState &= -524289;
      } else if (keyCode == -8) {
         keyState &= -513;
      } else if (action == 1) {
         keyState &= -2;
      } else if (action == 6) {
         keyState &= -3;
      } else if (action == 2) {
         keyState &= -5;
      } else if (action == 5) {
         keyState &= -9;
      } else if (action == 8 && keyCode != 53) {
         keyState &= -17;
      }

   }

   /**
    * Forgets all held keys; hideNotify and showNotify call it so a key released while the canvas
    * was hidden does not stay set.
    */
   public static void resetKeys() {
      keyState = 0;
      lastKey = 0;
   }

   /**
    * Returns every pointer slot to the idle state -1 with zero coordinates and drops any taps that
    * checkButtonTap has armed.
    */
   public static void resetPointers() {
      for(int index = 0; index < pointerX.length; ++index) {
         pointerX[index] = 0;
         pointerY[index] = 0;
         pointerStartX[index] = 0;
         pointerStartY[index] = 0;
         pointerStates[index] = -1;
      }

      leftButtonDown = false;
      rightButtonDown = false;
      fireButtonDown = false;
   }

   /**
    * Tests bit number bit of keyState, for example 4 for fire or 10 for digit 0. With consume, the
    * xor clears the bit, which is known to be set, so the press is reported once until the key is
    * pressed again.
    */
   public static boolean isKeyPressed(byte bit, boolean consume) {
      boolean pressed;
      if ((pressed = (keyState & 1 << bit) != 0) && consume) {
         keyState ^= 1 << bit;
      }

      return pressed;
   }

   /**
    * Ignored during applyState, so a touch cannot land on a screen that is halfway through
    * entering.
    */
   protected final void pointerPressed(int x, int y) {
      if (!inStateChange) {
         prevPointerStates[0] = pointerStates[0];
         pointerStates[0] = 1;
         pointerX[0] = x;
         pointerY[0] = y;
         ++dragCount;
         // landscape: map touch coordinates into portrait space
         if (this.getWidth() > this.getHeight()) {
            pointerX[0] = 360 - y;
            pointerY[0] = x;
         }

         // The start point is kept in portrait space, so drag distance and button zones compare
         // like with like.
         pointerStartX[0] = pointerX[0];
         pointerStartY[0] = pointerY[0];
         this.requestRepaint(false);
      }
   }

   protected final void pointerDragged(int x, int y) {
      if (!inStateChange) {
         pointerX[0] = x;
         pointerY[0] = y;
         if (this.getWidth() > this.getHeight()) {
            pointerX[0] = 360 - y;
            pointerY[0] = x;
         }

         // A drag becomes state 2 only after moving more than 22 pixels horizontally or 40
         // vertically from the start; smaller moves keep state 1 but still update the position.
         if (Math.abs(pointerStartX[0] - pointerX[0]) > 22 || Math.abs(pointerStartY[0] - pointerY[0]) > 40) {
            prevPointerStates[0] = pointerStates[0];
            pointerStates[0] = 2;
            ++dragCount;
         }

         // Drag events ask for a refresh at most once per frame, while press and release always
         // do.
         this.requestRepaint(true);
      }
   }

   protected final void pointerReleased(int x, int y) {
      if (!inStateChange) {
         prevPointerStates[0] = pointerStates[0];
         pointerStates[0] = 0;
         pointerX[0] = x;
         pointerY[0] = y;
         // Zeroing dragCount lets the next press start as a fresh tap.
         dragCount = 0;
         if (this.getWidth() > this.getHeight()) {
            pointerX[0] = 360 - y;
            pointerY[0] = x;
         }

         this.requestRepaint(false);
      }
   }

   /**
    * True while the pointer is down, pressed or dragged, on a touch device; the two flags do not
    * change the result and nothing is consumed.
    */
   public static boolean isPointerPressed(boolean consume, boolean allowDrag) {
      return (pointerStates[0] == 1 || pointerStates[0] == 2 && dragCount < 5 || pointerStates[0] == 2) && hasPointer;
   }

   /**
    * Hit test against the current position with exclusive bounds. A drag of 5 or more events
    * counts only with allowDrag. With consume and without allowDrag, a hit sets the state to 0 and
    * dragCount to 5, so later tests see no press until the next pointer event and two overlapping
    * areas cannot both react to one tap.
    */
   public static boolean isPointerInRect(int left, int top, int right, int bottom, boolean consume, boolean allowDrag) {
      boolean inside;
      if ((pointerStates[0] == 1 || pointerStates[0] == 2 && dragCount < 5 || pointerStates[0] == 2 && allowDrag) && hasPointer && pointerX[0] > left && pointerX[0] < right && pointerY[0] > top && pointerY[0] < bottom) {
         inside = true;
         if (consume && !allowDrag) {
            prevPointerStates[0] = pointerStates[0];
            pointerStates[0] = 0;
            dragCount = 5;
         }
      } else {
         inside = false;
      }

      return inside;
   }

   /**
    * Two-phase tap on the bottom strip below row 560: left below x 90, fire from 90 to 270, right
    * above 270. While the pointer is down, the zone for button is armed only if the start and
    * current points both lie in it. After release, a call for an armed button returns true once
    * and disarms it, so callers must poll the same button during the press and after release.
    */
   public static boolean checkButtonTap(int button) {
      boolean tapped = false;
      if (pointerStates[0] != 1 && pointerStates[0] != 2) {
         if (pointerStates[0] == 0) {
            if (button == 2 && fireButtonDown) {
               fireButtonDown = false;
               tapped = true;
            } else if (button == 0 && leftButtonDown) {
               leftButtonDown = false;
               tapped = true;
            } else if (button == 1 && rightButtonDown) {
               rightButtonDown = false;
               tapped = true;
            }
         }
      } else if (button == 2) {
         fireButtonDown = pointerX[0] > 90 && pointerX[0] < 270 && pointerY[0] > 560 && pointerStartX[0] > 90 && pointerStartX[0] < 270 && pointerStartY[0] > 560;
      } else if (button == 0) {
         leftButtonDown = pointerX[0] < 90 && pointerY[0] > 560 && pointerStartX[0] < 90 && pointerStartY[0] > 560;
      } else if (button == 1) {
         rightButtonDown = pointerX[0] > 270 && pointerY[0] > 560 && pointerStartX[0] > 270 && pointerStartY[0] > 560;
      }

      return tapped;
   }

   /**
    * True after a release whose start point was not at the origin; resetPointers zeroes the start,
    * so it stays false until the next press.
    */
   public static boolean isPointerActive() {
      boolean active = false;
      if (pointerStartX[0] > 0 || pointerStartY[0] > 0) {
         if (pointerStates[0] == 0) {
            active = true;
         }
      }

      return active;
   }

   /**
    * Does not repaint; it lets the level screens (state 101 and up) react to input. With
    * oncePerFrame set, further calls in the same frame are dropped.
    */
   private static void requestRepaint(boolean oncePerFrame) {
      if (lastRepaintFrame != frameCount || !oncePerFrame) {
         if (gameState >= 101) {
            LevelScreen2.onRefresh();
         }

         lastRepaintFrame = frameCount;
      }

   }

   /**
    * Pulses at fixed intensity 50 for 150 ms when the device supports vibration and it is enabled;
    * device errors are ignored.
    */
   public static void vibrate2(int duration) {
      try {
         if (vibrationSupported && vibrationEnabled) {
            DeviceControl.startVibra(50, 150L);
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * Called by the platform when the canvas is hidden, and showNotify when it is shown again.
    */
   protected final void hideNotify() {
      resetKeys();
      pause();
   }

   protected final void showNotify() {
      resetKeys();
      resume();
   }

   /**
    * A second call while paused does nothing. In state 104 the level screen is paused and state
    * 105 is requested, which the loop applies only after resume. The method then waits in 150 ms
    * steps for AudioManager.busy to clear, giving up after 1500 ms, before pausing audio.
    */
   public static void pause() {
      if (!paused) {
         paused = true;
         pauseStartTime = System.currentTimeMillis();
         frameDelta = 0L;
         if (gameState == 104) {
            LevelScreen2.onPause();
            requestState(105);
         }

         // wait for the audio to settle, at most 1.5 seconds
         while(AudioManager.busy && System.currentTimeMillis() - pauseStartTime < 1500L) {
            try {
               Thread.sleep(150L);
            } catch (Exception e) {
               ;
            }
         }

         AudioManager.pause();
      }
   }

   /**
    * Adds the hidden time to pausedTotal and shifts frameStartTime by it, so time-based code skips
    * the pause. Audio restarts only in states below 105 other than 101 and 103.
    */
   public static void resume() {
      if (paused) {
         renderer.dirty = false;
         paused = false;
         pausedTotal += System.currentTimeMillis() - pauseStartTime;
         frameStartTime += System.currentTimeMillis() - pauseStartTime;
         frameDelta = 0L;
         if (gameState < 105 && gameState != 103 && gameState != 101) {
            AudioManager.resume();
         }
      }
   }

   /**
    * Inclusive range: the span is max + 1 - min, so randomRange(10, 100) takes a remainder in
    * -90..90, uses its absolute value and returns 10..100.
    */
   public static int randomRange(int min, int max) {
      return min + Math.abs(random.nextInt() % (max + 1 - min));
   }

   /**
    * A positive bound gives 0..bound-1 from the absolute draw, and a bound of 0 makes the modulo
    * throw, so 0 is returned. A negative bound keeps the draw's sign, so randomBelow(-5) gives
    * -4..4.
    */
   public static int randomBelow(int bound) {
      if (bound < 0) {
         return random.nextInt() % -bound;
      } else {
         try {
            return Math.abs(random.nextInt()) % bound;
         } catch (Exception e) {
            return 0;
         }
      }
   }

   /**
    * Paints synchronously: serviceRepaints blocks until paint has run, so the loop's pacing
    * includes drawing time.
    */
   public static void repaintNow() {
      instance.repaint();
      instance.serviceRepaints();
   }

   /**
    * Only records the request; run applies it at the start of its next unpaused iteration, and a
    * later call before then replaces it.
    */
   public static void requestState(int state) {
      pendingState = state;
      stateChangePending = true;
   }

   /**
    * Sets inStateChange for the whole switch so pointer callbacks are ignored. The game screen
    * gets leave before gameState changes. The menu and game screens drop BubbleLevelScreen's
    * cached images before entering. Exceptions are caught inside, so inStateChange is always
    * cleared afterward.
    */
   private static void applyState(int state) {
      try {
         inStateChange = true;
         if (gameState == 50) {
            unnamed.GameScreen.leave();
         }

         stateFrameCount = 0;
         previousState = gameState;
         pendingState = state;
         gameState = state;
         stateChangePending = false;
         if (gameState < 50) {
            BubbleLevelScreen.clearCachedImages();
            RankingMenu.updateMenu();
         } else if (gameState == 50) {
            BubbleLevelScreen.clearCachedImages();
            unnamed.GameScreen.enter();
         } else {
            LevelScreen2.enter();
         }
      } catch (Exception e) {
         ;
      }

      inStateChange = false;
   }

   /**
    * Switches at once on the caller's thread, without GameScreen.leave, cache clearing or blocking
    * pointer input. stateChangePending is left unchanged, so if a request was pending the loop
    * then runs applyState with this same state.
    */
   public static void changeStateImmediate(int state) {
      try {
         stateFrameCount = 0;
         previousState = gameState;
         pendingState = state;
         gameState = state;
         if (state < 50) {
            RankingMenu.updateMenu();
         } else if (gameState == 50) {
            unnamed.GameScreen.enter();
         } else {
            LevelScreen2.enter();
         }
      } catch (Exception e) {
         ;
      }
   }

   /**
    * For non-negative values, true when even and false when odd.
    */
   public static boolean isEven(int value) {
      if (value % 2 == 1) {
         return false;
      }

      return true;
   }

   /**
    * True for part of each cycle of period / 4 frames; with the default 50, frames where
    * frameCount % 12 is 5 to 10 are on. A period of 0 or below means 50, and periods 1 to 3 make
    * the divisor 0 and throw.
    */
   public static boolean isBlinkFrame(int period) {
      if (period <= 0) {
         period = 50;
      }

      return frameCount % (period / 4) >= period / 10 && (frameCount % (period / 4) <= period / 5 || frameCount % (period / 4) >= period / 3);
   }

   /**
    * Builds prefix (empty when null) plus seven digits, each the last digit of the clock read
    * after a random 10 to 100 ms sleep, so it blocks the caller for about 70 to 700 ms.
    */
   public static String appendTimeDigits(int seed, String prefix) {
      String result;
      if (prefix != null) {
         result = prefix;
      } else {
         result = "";
      }

      for(int index = 0; index < 7; ++index) {
         int delay = randomRange(10, 100);

         try {
            Thread.sleep((long)delay);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         String time = (new StringBuffer()).append("").append(System.currentTimeMillis()).toString();
         result = (new StringBuffer()).append(result).append(time.charAt(time.length() - 1)).toString();
      }

      return result;
   }

   static {
      // Bar geometry follows the font: for a glyph height of 14, fontHeight is 12, barY 314,
      // barWidth max(20, 80) = 80 and barX 280, which centres both on row 320.
      int[] defaults = new int[]{-1, -1, -1};
      fontHeight = (font = BitmapFont.create(0, 1, 8)).getGlyphHeight() - 2;
      barY = 320 - (fontHeight >> 1);
      barWidth = Math.max(fontHeight + 8, 80);
      barX = 320 - (barWidth >> 1);
      charBuffer = new char[12];
      pointerX = new int[1];
      pointerY = new int[1];
      pointerStartX = new int[1];
      pointerStartY = new int[1];
      pointerStates = new int[1];
      prevPointerStates = new int[1];
      vibrationEnabled = true;
      vibrationSupported = false;
      // The fixed seed 0 gives the same random sequence on every run.
      random = new Random(0L);
   }
}
