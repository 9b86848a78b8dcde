/*
 * Runs the world map, a horizontal strip of level houses spaced 640 units apart, where the player
 * moves between unlocked levels, switches among four worlds, buys a world that is not yet owned,
 * or starts the selected level. enterWorld loads saved progress and per-world art, then builds and
 * positions every sprite and button, so it must run before update, and before render draws
 * anything. Each frame, update turns keys and touches into one-frame flags, then acts on them. It
 * also eases the camera toward the walking level-menu bubble, drives the world-switch slide as a
 * phase machine, and scrolls clouds and the parallax layers. render paints a blended sky gradient,
 * the layers, the visible house, locks, signs, the plate and the HUD, all shifted by the shared
 * transitionOffset. Each change of level or world is written back with
 * SaveDataStore.transferStore("PLYDATA", 0).
 */
package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;
import com.renrolia.SweetBubbles.BubbleGame;
import com.renrolia.SweetBubbles.BubbleGame2;
import com.renrolia.SweetBubbles.Localization;
import com.renrolia.SweetBubbles.MusicPlayer;
import com.renrolia.SweetBubbles.SaveDataStore;
import com.renrolia.SweetBubbles.SpriteManager;
import com.renrolia.SweetBubbles.SweetBubblesCanvas;

public final class WorldMap {
   /**
    * Set true at the end of enterWorld and not read anywhere in this class.
    */
   public static boolean levelReady = false;
   /**
    * Captures BitmapFont flag 0 when entering; render forces that flag to 1 while drawing HUD
    * text, then puts this value back.
    */
   private static int savedVolume = 0;
   /**
    * Coin price of each world, indexed by currentWorld; world 0 costs nothing and is marked bought
    * on entry anyway.
    */
   private static final int[] worldCosts = new int[]{0, 200, 275, 375};
   /**
    * Says which of the three parallax layers (A, B, C) get their icon loaded, scrolled and drawn.
    */
   private static final boolean[] worldUnlocked = new boolean[]{true, true, false};
   private static int unlockedWorldCount = 0;
   /**
    * Indexed [layer][copy][x or y]; the three copies of each layer start at x -160, 160 and 480,
    * 320 apart, so the 320-wide screen stays covered while they scroll.
    */
   private static final float[][][] bubblePositions = new float[3][3][2];
   /**
    * Indexed [cloud][x, y, speed], where speed is in pixels per second and is subtracted from x in
    * scrollBackground.
    */
   private static final float[][] cloudPositions = new float[3][3];
   private static GameImage worldIconA;
   private static GameImage worldIconB;
   private static GameImage worldIconC;
   public static GameImage houseImage;
   public static GameImage signImage;
   public static GameImage plateImage;
   /**
    * Top and bottom sky colour pair for each of the four worlds, read by render through fromColors
    * and toColors.
    */
   private static final int[][] worldColors = new int[][]{{-10051633, -1640456}, {-6376766, -3829155}, {-4161656, -263968}, {-6160390, -721184}};
   /**
    * Sky colour pair of the world being shown; resetColors loads the new world's pair here.
    */
   private static final int[] fromColors = new int[2];
   /**
    * Sky colour pair that render blends away from as fadeAlpha climbs; resetColors loads the
    * previous world's pair here.
    */
   private static final int[] toColors = new int[2];
   /**
    * This flag and the four after it are computed at the top of update and cleared at its end, so
    * each press lasts one frame.
    */
   private static boolean prevLevelPressed;
   private static boolean nextLevelPressed;
   private static boolean prevWorldPressed;
   private static boolean nextWorldPressed;
   private static boolean confirmPressed;
   /**
    * Set after a purchase; once the dialog panel is back to state 0, update slides the plate
    * overlay out and clears this.
    */
   private static boolean buyPending;
   /**
    * Number of levels open in each world; a house index is reachable while index is at most this
    * count.
    */
   public static byte[] unlockedLevels;
   /**
    * Best score per [world][level]; render reads it masked with 65535, so the stored short is
    * shown as an unsigned value.
    */
   public static short[][] levelScores;
   public static boolean[] worldBought;
   /**
    * Mirrors levelPerWorld[currentWorld]; -1 means no house is selected.
    */
   public static int currentLevel = -1;
   /**
    * Selected house per world; -1 parks the camera at x 0, before the first house, and level n
    * puts the camera at (n + 1) * 640.
    */
   public static byte[] levelPerWorld = new byte[]{-1, -1, -1, -1};
   public static int currentWorld = 0;
   /**
    * Entry mode read by enterWorld: 0 and 3 start at the strip start, 1 restores the saved
    * selection, 2 restores it and plays the lock-opening animation. enterWorld turns 0 into 1 when
    * saved levels exist.
    */
   public static int progressState;
   /**
    * World shown before the last switch; resetColors fades the sky from its colours.
    */
   private static int previousWorld = 0;
   /**
    * Twice the height of image 69, used by renderButtons to push button 3 down when the plate is
    * hidden.
    */
   private static int menuOffset;
   /**
    * Y of the price line: below image 117 and the plate, plus 12, plus half a font line.
    */
   private static int hudY;
   private static boolean ready;
   private static boolean initialized;
   /**
    * World index handed to the loader thread; read through getLoadingWorld.
    */
   private static int loadingWorld;
   /**
    * Screen x that the camera position maps to; enterWorld sets it to 160, the horizontal centre
    * of the 320-wide screen.
    */
   private static int scrollOffset = 80;
   private static float cameraX;
   private static float cameraY;
   private static boolean movingLeft;
   private static boolean movingRight;
   /**
    * Horizontal camera step of the current frame; updateBubbles scales it for each parallax layer.
    */
   private static float scrollStep;
   private static float scrollStepY;
   /**
    * Blend weight for the sky colours; 255 is the resting value and resetColors restarts it at 0.
    */
   private static int fadeAlpha;
   /**
    * Phase 0 waits for the bubble, 1 slides the scene out, 2 waits for loading, 3 slides it back
    * in, 4 finishes.
    */
   private static int transitionPhase;
   private static boolean transitioning;
   /**
    * While true, render skips layer A and phase 2 of the transition does not advance.
    */
   private static boolean hideWorldZero;
   /**
    * 0 when moving to the next world (scene slides up to -240), 1 when moving to the previous one
    * (slides down to 275).
    */
   private static int transitionDir;
   /**
    * Vertical shift added to nearly everything render draws; foreground items add a quarter more
    * and layer C adds half more, which gives parallax during the slide.
    */
   private static int transitionOffset;
   private static float transitionStep;
   /**
    * Bubble that walks between houses; its posX drives the camera, its score field holds the world
    * index, and menuState 0 means idle and accepting input.
    */
   private static PlayerBubble levelMenu;
   /**
    * One house per level, 20 levels per world, placed at x (i + 1) * 640.
    */
   private static AnimatedSprite[] levelNodes = new AnimatedSprite[20];
   /**
    * Lock drawn 42 units right of each house while its level is still closed.
    */
   private static AnimatedSprite[] levelLocks = new AnimatedSprite[20];
   /**
    * Signs placed every 320 units; render draws only the odd indexes and index 0.
    */
   private static AnimatedSprite[] decorations = new AnimatedSprite[40];
   private static AnimatedSprite[] stars = new AnimatedSprite[40];
   /**
    * Plate shown over the map at first entry, or while the current world is not owned; its active
    * flag switches update between moving along the strip and buying.
    */
   private static AnimatedSprite player;
   /**
    * Overlay drawn with image 114 at the plate's position; its bounce is copied from the plate
    * every frame.
    */
   private static AnimatedSprite followSprite;
   /**
    * Arrow buttons: 0 previous level, 1 next level, 2 previous world (top), 3 next world (bottom);
    * button i is drawn with image 115 + i.
    */
   private static AnimatedSprite[] buttons = new AnimatedSprite[4];
   /**
    * Ground line for houses, locks, signs and the bubble: 238 minus the font line height scaled by
    * 320/240.
    */
   private static int baseY;
   /**
    * Per-button y offsets written by renderButtons and read by the next update's hit tests, so a
    * touch area follows where its button was last drawn.
    */
   private static float[] buttonOffsets = new float[4];

   /**
    * Builds the scene from scratch: it clears and loads progress, picks the start position from
    * progressState, loads art for currentWorld, lays out every sprite, then starts music unless
    * the previous scene id lies in 50..100.
    */
   public static void enterWorld() {
      SweetBubblesCanvas.resetPointers();
      // The HUD coin counter starts equal to the real total, so no count-down animation plays on
      // entry.
      BubbleGame.bubbleCount = BubbleGame2.coins;
      ready = false;
      // The progress arrays are reallocated before the PLYDATA transfer below, and the checks
      // after it read unlockedLevels straight away.
      unlockedLevels = new byte[4];
      levelScores = new short[4][20];
      worldBought = new boolean[4];
      worldBought[0] = true;

      for (int worldIdx = 0; worldIdx < levelScores.length; worldIdx++) {
         for (int levelIdx = 0; levelIdx < levelScores[worldIdx].length; levelIdx++) {
            levelScores[worldIdx][levelIdx] = 0;
         }
      }

      // Direction 1 is used only here, at entry; every later progress change calls this with 0.
      SaveDataStore.transferStore("PLYDATA", 1);
      BubbleGame2.validateProgress();
      boolean isFirstTime = true;

      // Any world with at least one open level counts as saved progress.
      for (int checkIdx = 0; checkIdx < 4; checkIdx++) {
         if (unlockedLevels[checkIdx] > 0) {
            isFirstTime = false;
            break;
         }
      }

      if (progressState == 0 && !isFirstTime) {
         progressState = 1;
         System.out.println("No es standard, hay datos guardados");
      }

      // Modes 0 and 3 clear the selection and start at x 0; otherwise the camera sits over the
      // saved house, e.g. level 2 gives 3 * 640 = 1920.
      if (progressState == 0 || progressState == 3) {
         levelPerWorld[currentWorld] = -1;
         cameraX = 0.0F;
         previousWorld = currentWorld;
      } else {
         cameraX = (float)((levelPerWorld[currentWorld] + 1) * 640);
         previousWorld = currentWorld;
      }

      initialized = false;
      // The images marked here are loaded by refreshImages(true) below; the layout code reads the
      // sizes of 106 to 118, 69 and 79, so those indexes must stay in the set.
      SpriteManager.markDirty(18);
      SpriteManager.markDirty(25);
      SpriteManager.markDirty(17);

      int sprIdx;
      for (sprIdx = 109; sprIdx <= 118; sprIdx++) {
         SpriteManager.markDirty(sprIdx);
      }

      SpriteManager.markDirty(69);
      SpriteManager.markDirty(79);

      for (int countWorld = 0; countWorld < worldUnlocked.length; countWorld++) {
         if (worldUnlocked[countWorld]) {
            unlockedWorldCount++;
         }
      }

      for (sprIdx = 106; sprIdx <= 108; sprIdx++) {
         SpriteManager.markDirty(sprIdx);
      }

      SpriteManager.refreshImages(true);

      // Layer icons come from image paths 94, 98 and 102 plus the world index. A load exception is
      // printed and entry continues.
      try {
         if (worldUnlocked[0]) {
            worldIconA = GameImage.load(SpriteManager.getImagePath(94 + currentWorld));
         }

         if (worldUnlocked[1]) {
            worldIconB = GameImage.load(SpriteManager.getImagePath(98 + currentWorld));
         }

         if (worldUnlocked[2]) {
            worldIconC = GameImage.load(SpriteManager.getImagePath(102 + currentWorld));
         }

         houseImage = GameImage.load("/casa" + (currentWorld + 1) + ".png");
         signImage = GameImage.load("/cartel" + (currentWorld + 1) + ".png");
         plateImage = GameImage.load("/letrero" + (currentWorld + 1) + ".png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Three clouds start 160 apart. Each y stacks on image heights, and each speed is half the
      // image height, so a 40-pixel-tall cloud drifts 20 pixels per second.
      for (int cloudIdx = 0; cloudIdx < cloudPositions.length; cloudIdx++) {
         cloudPositions[cloudIdx][0] = cloudIdx * 160;
         cloudPositions[cloudIdx][1] = SpriteManager.images[106].getHeight() * cloudIdx + SpriteManager.images[cloudIdx + 106].getHeight() / 2 + SpriteManager.images[108 - cloudIdx].getHeight() / 4;
         cloudPositions[cloudIdx][2] = SpriteManager.images[cloudIdx + 106].getHeight() / 2;
      }

      initialized = true;
      Effects.setup(64, 0, 8);
      cameraY = 120.0F;
      // With fadeAlpha at 255 and both colour pairs equal, no sky fade plays on entry.
      fadeAlpha = 255;
      fromColors[0] = worldColors[currentWorld][0];
      fromColors[1] = worldColors[currentWorld][1];
      toColors[0] = fromColors[0];
      toColors[1] = fromColors[1];
      // For example, a line height of 30 gives 238 - 30 * 320 / 240 = 238 - 40 = 198.
      baseY = 238 - SpriteManager.getLineHeight(22) * 320 / 240;
      // release nulls these arrays, so they are rebuilt here; sprites are created only for empty
      // slots, but each one still gets addSprite on every entry.
      if (levelNodes == null) {
         levelNodes = new AnimatedSprite[20];
      }

      if (stars == null) {
         stars = new AnimatedSprite[20];
      }

      if (levelLocks == null) {
         levelLocks = new AnimatedSprite[20];
      }

      if (decorations == null) {
         decorations = new AnimatedSprite[40];
      }

      if (buttons == null) {
         buttons = new AnimatedSprite[4];
      }

      // Button 2 sits at the top centre, buttons 0 and 1 sit left and right at plate height, and
      // button 3 sits at the bottom centre below the plate.
      for (int btnIdx = 0; btnIdx < buttons.length; btnIdx++) {
         if (buttons[btnIdx] == null) {
            buttons[btnIdx] = new ArrowButton(7, 1);
         }

         int btnHalf = SpriteManager.images[117].getHeight() / 2;
         int btnQuarter = btnHalf >> 1;
         if (btnIdx == 2) {
            buttons[btnIdx].posX = 160.0F;
            buttons[btnIdx].posY = btnQuarter + 3 + SpriteManager.images[117].getHeight() / 2;
         } else if (btnIdx == 0) {
            buttons[btnIdx].posX = SpriteManager.images[115].getWidth() / 2 + SpriteManager.images[115].getWidth() / 4;
            buttons[btnIdx].posY = btnQuarter + 9 + SpriteManager.images[117].getHeight() + plateImage.getHeight() / 2;
         } else if (btnIdx == 1) {
            buttons[btnIdx].posX = 320 - SpriteManager.images[115].getWidth() / 2 - SpriteManager.images[115].getWidth() / 4;
            buttons[btnIdx].posY = buttons[0].posY;
         } else if (btnIdx == 3) {
            buttons[btnIdx].posX = 160.0F;
            buttons[btnIdx].posY = btnHalf + 15 + SpriteManager.images[117].getHeight() + plateImage.getHeight() + SpriteManager.images[118].getHeight() / 2;
         }

         // Each button gets one frame the size of image 115 and a bounce of one sixth of its
         // height, and starts hidden; updateButtons fades it in later.
         buttons[btnIdx].addSprite(SpriteManager.images[115].getWidth(), SpriteManager.images[115].getHeight(), 100L, 1);
         buttons[btnIdx].startBounce(3, SpriteManager.images[115].getHeight() / 6.0F);
         buttons[btnIdx].active = false;
      }

      menuOffset = SpriteManager.images[69].getHeight() << 1;
      hudY = SpriteManager.images[117].getHeight() + plateImage.getHeight() + 12;
      hudY += BitmapFont.getHeight(0) >> 1;
      // The plate is created anew on each entry, centred at x 160 on the row of buttons 0 and 1.
      player = new PlateSprite(4, 1);
      player.posX = 160.0F;
      player.posY = buttons[0].posY;
      player.addSprite(plateImage.getWidth(), plateImage.getHeight(), 100L, 1);
      player.startBounce(3, 3.0F);
      if (followSprite == null) {
         followSprite = new PlateOverlay(5, 1);
      }

      followSprite.posX = player.posX;
      followSprite.posY = player.posY;
      followSprite.addSprite(plateImage.getWidth(), plateImage.getHeight(), 100L, 1);
      if (levelMenu == null) {
         levelMenu = new PlayerBubble(0, 4);
      }

      // Four animation strips are added in this order from images 110, 109, 111 and 112, each with
      // its own frame time and frame count.
      levelMenu.addSprite(SpriteManager.images[110].getWidth(), SpriteManager.images[110].getHeight(), 140L, 2);
      levelMenu.addSprite(SpriteManager.images[109].getWidth(), SpriteManager.images[109].getHeight(), 80L, 4);
      levelMenu.addSprite(SpriteManager.images[111].getWidth(), SpriteManager.images[111].getHeight(), 160L, 2);
      levelMenu.addSprite(SpriteManager.images[112].getWidth(), SpriteManager.images[112].getHeight(), 0L, 2);
      // update targets camera x at posX + 42, so starting the bubble 42 left of cameraX means the
      // camera does not scroll on entry.
      levelMenu.posX = cameraX - 42.0F;
      levelMenu.posY = baseY;
      levelMenu.speed = 360.0F;
      // The world index kept here is read by the lock test, renderButtons, the level label and the
      // price line.
      levelMenu.score = currentWorld;

      int decoIdx;
      // House i sits at (i + 1) * 640, so with cameraX at that value and scrollOffset 160 it lands
      // at screen x 160; for level 0, 640 - 640 + 160 = 160.
      for (decoIdx = 0; decoIdx < levelNodes.length; decoIdx++) {
         if (levelNodes[decoIdx] == null) {
            levelNodes[decoIdx] = new HouseSprite(1, 1);
         }

         levelNodes[decoIdx].addSprite(houseImage.getWidth(), houseImage.getHeight(), 100L, 1);
         levelNodes[decoIdx].posX = (decoIdx + 1) * 640;
         levelNodes[decoIdx].posY = baseY - (houseImage.getHeight() >> 1) + 6;
      }

      for (decoIdx = 0; decoIdx < stars.length; decoIdx++) {
         if (stars[decoIdx] == null) {
            stars[decoIdx] = new AnimatedSprite(1, 1);
            stars[decoIdx].active = true;
         }

         stars[decoIdx].posX = (decoIdx + 1) * 640;
         stars[decoIdx].posY = player.posY;
      }

      for (decoIdx = 0; decoIdx < levelLocks.length; decoIdx++) {
         if (levelLocks[decoIdx] == null) {
            levelLocks[decoIdx] = new LockSprite(2, 1);
         }

         levelLocks[decoIdx].addSprite(SpriteManager.images[113].getWidth(), SpriteManager.images[113].getHeight(), 100L, 1);
         levelLocks[decoIdx].posX = (decoIdx + 1) * 640 + 42;
         levelLocks[decoIdx].posY = baseY - (SpriteManager.images[113].getHeight() >> 1);
      }

      // Sign i is centred by subtracting half its width from (i + 1) * 320 - 160; for i = 0 the
      // sign's left edge is at 160 minus half the sign width.
      for (decoIdx = 0; decoIdx < decorations.length; decoIdx++) {
         if (decorations[decoIdx] == null) {
            decorations[decoIdx] = new AnimatedSprite(3, 1);
         }

         decorations[decoIdx].addSprite(signImage.getWidth(), signImage.getHeight(), 100L, 1);
         decorations[decoIdx].posX = (decoIdx + 1) * 320 - 160 - (signImage.getWidth() / 2);
         decorations[decoIdx].posY = baseY - (signImage.getHeight() >> 1);
         decorations[decoIdx].active = true;
      }

      scrollOffset = 160;

      // Each loaded layer resets its three copies to x -160, 160 and 480. Layer A rests on y 238,
      // and layers B and C are raised by amounts derived from their icon sizes.
      for (int bgIdx = 0; bgIdx < worldUnlocked.length; bgIdx++) {
         if (worldUnlocked[bgIdx]) {
            bubblePositions[bgIdx][0][0] = -160.0F;
            bubblePositions[bgIdx][1][0] = 160.0F;
            bubblePositions[bgIdx][2][0] = 480.0F;
            if (bgIdx == 0) {
               bubblePositions[bgIdx][0][1] = 238.0F;
               bubblePositions[bgIdx][1][1] = 238.0F;
               bubblePositions[bgIdx][2][1] = 238.0F;
            }

            if (bgIdx == 1) {
               bubblePositions[bgIdx][0][1] = 238 - worldIconB.getCenterY() - worldIconB.getHeight() / 8 - worldIconB.getHeight() / 12;
               bubblePositions[bgIdx][1][1] = 238 - worldIconB.getCenterY() - worldIconB.getHeight() / 8 - worldIconB.getHeight() / 12;
               bubblePositions[bgIdx][2][1] = 238 - worldIconB.getCenterY() - worldIconB.getHeight() / 8 - worldIconB.getHeight() / 12;
            }

            if (bgIdx == 2) {
               bubblePositions[bgIdx][0][1] = 238 - worldIconC.getHeight() / 8;
               bubblePositions[bgIdx][1][1] = 238 - worldIconC.getHeight() / 8;
               bubblePositions[bgIdx][2][1] = 238 - worldIconC.getHeight() / 8;
            }
         }
      }

      // Mode 2 indexes the arrays with the saved selection, so it needs
      // levelPerWorld[currentWorld] to be 0 or more. It plays the lock leaving over 1800 ms with
      // the bubble in menuState -1.
      switch (progressState) {
         case 0:
         case 3:
            player.startIn(400L);
            player.active = true;
            break;
         case 1:
            if (levelPerWorld[currentWorld] == -1) {
               player.startIn(400L);
               player.active = true;
            } else {
               levelNodes[levelPerWorld[currentWorld]].active = true;
               levelLocks[levelPerWorld[currentWorld]].active = true;
            }
            break;
         case 2:
            levelNodes[levelPerWorld[currentWorld]].active = true;
            levelLocks[levelPerWorld[currentWorld]].active = true;
            levelLocks[levelPerWorld[currentWorld]].startOut(1800L);
            levelMenu.menuState = -1;
      }

      BackgroundLayer.reset();
      levelReady = true;
      ready = true;
      // currentLevel is synced before unlockLevels opens the houses below this world's unlocked
      // count.
      currentLevel = levelPerWorld[currentWorld];
      unlockLevels(currentWorld);
      // Music restarts only when the previous scene id is below 50 or at least 101.
      if (SweetBubblesCanvas.previousSceneId < 50 || SweetBubblesCanvas.previousSceneId >= 101) {
         MusicPlayer.stop();
         MusicPlayer.play((byte)1, true, 0);
      }

      savedVolume = BitmapFont.getFlag(0);
   }

   /**
    * loadingWorld is assigned before start(), so the new thread sees it; the thread is not joined,
    * and transition phase 2 waits on hideWorldZero instead.
    */
   private static void loadWorldAsync(int world) {
      loadingWorld = world;
      WorldLoader loader;
      (loader = new WorldLoader()).start();
   }

   /**
    * Runs one frame: input flags, then purchase or navigation, sprite updates, camera easing, sky
    * fade, parallax, the transition phase machine and the coin counter, in that order.
    */
   public static void update(long elapsed) {
      // Each arrow flag is set by one of its keys or by a pointer state of 0 inside the button
      // rectangle. That rectangle spans image 115's centre offsets around the button, moved by its
      // last drawn offset.
      prevLevelPressed = !transitioning && SweetBubblesCanvas.consumeKeyBit((byte)2, true)
         || SweetBubblesCanvas.consumeKeyBit((byte)14, true)
         || SweetBubblesCanvas.pointerState[0] == 0
            && SweetBubblesCanvas.pointerX[0] > buttons[0].posX - SpriteManager.images[115].getCenterX()
            && SweetBubblesCanvas.pointerX[0] < buttons[0].posX + SpriteManager.images[115].getCenterX()
            && SweetBubblesCanvas.pointerY[0] > buttons[0].posY + buttonOffsets[0] - SpriteManager.images[115].getCenterY()
            && SweetBubblesCanvas.pointerY[0] < buttons[0].posY + buttonOffsets[0] + SpriteManager.images[115].getCenterY();
      nextLevelPressed = !transitioning && SweetBubblesCanvas.consumeKeyBit((byte)3, true)
         || SweetBubblesCanvas.consumeKeyBit((byte)16, true)
         || SweetBubblesCanvas.pointerState[0] == 0
            && SweetBubblesCanvas.pointerX[0] > buttons[1].posX - SpriteManager.images[115].getCenterX()
            && SweetBubblesCanvas.pointerX[0] < buttons[1].posX + SpriteManager.images[115].getCenterX()
            && SweetBubblesCanvas.pointerY[0] > buttons[1].posY + buttonOffsets[1] - SpriteManager.images[115].getCenterY()
            && SweetBubblesCanvas.pointerY[0] < buttons[1].posY + buttonOffsets[1] + SpriteManager.images[115].getCenterY();
      nextWorldPressed = !transitioning && SweetBubblesCanvas.consumeKeyBit((byte)18, true)
         || SweetBubblesCanvas.consumeKeyBit((byte)1, true)
         || SweetBubblesCanvas.pointerState[0] == 0
            && SweetBubblesCanvas.pointerX[0] > buttons[3].posX - SpriteManager.images[115].getCenterX()
            && SweetBubblesCanvas.pointerX[0] < buttons[3].posX + SpriteManager.images[115].getCenterX()
            && SweetBubblesCanvas.pointerY[0] > buttons[3].posY + buttonOffsets[3] - SpriteManager.images[115].getCenterY()
            && SweetBubblesCanvas.pointerY[0] < buttons[3].posY + buttonOffsets[3] + SpriteManager.images[115].getCenterY();
      prevWorldPressed = !transitioning && SweetBubblesCanvas.consumeKeyBit((byte)12, true)
         || SweetBubblesCanvas.consumeKeyBit((byte)0, true)
         || SweetBubblesCanvas.pointerState[0] == 0
            && SweetBubblesCanvas.pointerX[0] > buttons[2].posX - SpriteManager.images[115].getCenterX()
            && SweetBubblesCanvas.pointerX[0] < buttons[2].posX + SpriteManager.images[115].getCenterX()
            && SweetBubblesCanvas.pointerY[0] > buttons[2].posY + buttonOffsets[2] - SpriteManager.images[115].getCenterY()
            && SweetBubblesCanvas.pointerY[0] < buttons[2].posY + buttonOffsets[2] + SpriteManager.images[115].getCenterY();
      // Confirm comes from keys 4, 15 or 5, or soft key 0; a touch on the house or the plate is
      // tested separately below.
      confirmPressed = !transitioning && SweetBubblesCanvas.consumeKeyBit((byte)4, true)
         || SweetBubblesCanvas.consumeKeyBit((byte)15, true)
         || SweetBubblesCanvas.consumeKeyBit((byte)5, true)
         || SweetBubblesCanvas.consumeSoftKey(0);
      // Pointer state is cleared once any arrow fires.
      if (prevLevelPressed || nextLevelPressed || nextWorldPressed || prevWorldPressed) {
         SweetBubblesCanvas.resetPointers();
      }

      if (buyPending && SweetBubblesCanvas.spritePanel.getState() == 0 && worldBought[currentWorld]) {
         followSprite.startOut(400L);
         buyPending = false;
      }

      // The world is owned and no dialog is open. If the plate shows, any input or a tap anywhere
      // sends it out, unless it is already leaving (mode 2) or the bubble is in state 2, 3 or 5.
      // Otherwise the arrows move the selection.
      if (worldBought[currentWorld] && SweetBubblesCanvas.spritePanel.getState() == 0) {
         if (player.active) {
            if ((prevLevelPressed
                  || nextLevelPressed
                  || nextWorldPressed
                  || prevWorldPressed
                  || confirmPressed
                  || SweetBubblesCanvas.isPointerInRect(0, 0, 320, 240, true, false))
               && player.mode != 2
               && levelMenu.menuState != 2
               && levelMenu.menuState != 3
               && levelMenu.menuState != 5) {
               player.startOut(400L);
            }
         } else if (prevLevelPressed) {
            // Going back needs a selection of at least 1, so the selection cannot return to -1
            // from level 0.
            if (levelPerWorld[currentWorld] + 1 > 1 && levelMenu.menuState == 0) {
               levelPerWorld[currentWorld]--;
               currentLevel = levelPerWorld[currentWorld];
               SaveDataStore.transferStore("PLYDATA", 0);
            }
         } else if (nextLevelPressed) {
            // The selection may advance up to unlockedLevels and stays below 20; with 3 levels
            // unlocked, it can go from 2 to 3.
            if (levelPerWorld[currentWorld] + 1 <= unlockedLevels[currentWorld] && levelPerWorld[currentWorld] + 1 < 20 && levelMenu.menuState == 0) {
               levelPerWorld[currentWorld]++;
               currentLevel = levelPerWorld[currentWorld];
               SaveDataStore.transferStore("PLYDATA", 0);
            }
         } else if (prevWorldPressed) {
            // A switch records the old world, changes and saves it, starts bubble state 5, then
            // starts the slide; phase 0 waits until the bubble reports state 5.
            if (currentWorld > 0 && levelMenu.menuState == 0) {
               previousWorld = currentWorld;
               currentWorld--;
               SaveDataStore.transferStore("PLYDATA", 0);
               levelMenu.begin(5);
               startTransition(1);
            }
         } else if (nextWorldPressed) {
            // The limit of 3 allows worlds 0 to 3, matching the four entries in worldColors and
            // worldCosts.
            if (currentWorld < 3 && levelMenu.menuState == 0) {
               previousWorld = currentWorld;
               currentWorld++;
               SaveDataStore.transferStore("PLYDATA", 0);
               levelMenu.begin(5);
               startTransition(0);
            }
         } else if ((confirmPressed
               || SweetBubblesCanvas.consumeKeyBit((byte)5, true)
               || SweetBubblesCanvas.consumeSoftKey(0)
               || SweetBubblesCanvas.isPointerInRect(
                  160 - (houseImage.getWidth() >> 1),
                  (int)levelNodes[0].posY - (houseImage.getHeight() >> 1),
                  160 + (houseImage.getWidth() >> 1),
                  (int)levelNodes[0].posY + (houseImage.getHeight() >> 1),
                  true,
                  false
               ))
            && levelMenu.menuState == 0
            && levelPerWorld[currentWorld] >= 0) {
            System.out.println("Se va a cargar el nivel: " + levelPerWorld[currentWorld] + " del mundo: " + currentWorld);
            SaveDataStore.transferStore("PLYDATA", 0);
            // The level is started by requesting scene 100 with BubbleGame2.loadStep reset to 0.
            SweetBubblesCanvas.requestScene(100);
            BubbleGame2.loadStep = 0;
         }
      } else if (player.active) {
         if (SweetBubblesCanvas.spritePanel.getState() == 0) {
            if (levelMenu.menuState == 0 && prevWorldPressed) {
               if (currentWorld > 0 && levelMenu.menuState == 0) {
                  previousWorld = currentWorld;
                  currentWorld--;
                  SaveDataStore.transferStore("PLYDATA", 0);
                  levelMenu.begin(5);
                  startTransition(1);
               }
            } else if (levelMenu.menuState == 0 && nextWorldPressed) {
               if (currentWorld < 3 && levelMenu.menuState == 0) {
                  previousWorld = currentWorld;
                  currentWorld++;
                  SaveDataStore.transferStore("PLYDATA", 0);
                  levelMenu.begin(5);
                  startTransition(0);
               }
            } else if (confirmPressed
               || SweetBubblesCanvas.consumeKeyBit((byte)5, true)
               || SweetBubblesCanvas.pointerX[0] > (int)player.posX - plateImage.getWidth() / 2
                  && SweetBubblesCanvas.pointerX[0] < (int)player.posX + plateImage.getWidth() / 2
                  && SweetBubblesCanvas.pointerY[0] > (int)player.posY - plateImage.getHeight() / 2
                  && SweetBubblesCanvas.pointerY[0] < (int)player.posY + plateImage.getHeight() / 2
                  && SweetBubblesCanvas.pointerState[0] == 0
                  && levelMenu.menuState == 0) {
               // buy the world if there are enough coins, otherwise tell the player
               SweetBubblesCanvas.resetPointers();
               // For example, buying world 1 for 200 with 250 coins leaves 50. The world is marked
               // bought and both SYSDATA and PLYDATA are written before the success dialog opens.
               if (BubbleGame2.coins >= worldCosts[currentWorld]) {
                  BubbleGame2.coins -= worldCosts[currentWorld];
                  worldBought[currentWorld] = true;
                  buyPending = true;
                  SaveDataStore.transferStore("SYSDATA", 0);
                  SaveDataStore.transferStore("PLYDATA", 0);
                  SweetBubblesCanvas.spritePanel.showDialog(Localization.strings[43], 1, Localization.strings[48], 1,
                     new GameImage[]{null, null, SpriteManager.images[18]}, 160, 120, 220, 165, -292728, -207917, -1);
               } else {
                  SweetBubblesCanvas.spritePanel.showDialog(Localization.strings[49], 1, Localization.strings[46], 1,
                     new GameImage[]{null, null, SpriteManager.images[18]}, 160, 120, 220, 165, -292728, -207917, -1);
               }
            }
         } else if ((SweetBubblesCanvas.spritePanel.handleKey(BackgroundLayer.pressedKey)
               || SweetBubblesCanvas.consumeKeyBit((byte)6, true)
               || SweetBubblesCanvas.consumeSoftKey(1)
               || confirmPressed)
            && SweetBubblesCanvas.spritePanel.getState() == 2) {
            // With a dialog open, BackgroundLayer.reset runs once the panel reports state 2 and
            // the panel accepts the key, or back or confirm is pressed.
            BackgroundLayer.reset();
         }
      }

      // Back goes to scene 6 only when the bubble is idle, no dialog or slide is running, and
      // either the plate is hidden or the world is unowned.
      if ((!player.active || !worldBought[currentWorld]) && levelMenu.menuState == 0 && SweetBubblesCanvas.spritePanel.getState() == 0 && !transitioning
         && (SweetBubblesCanvas.consumeKeyBit((byte)6, true) || SweetBubblesCanvas.consumeSoftKey(1))) {
         SweetBubblesCanvas.requestScene(6);
      }

      SweetBubblesCanvas.spritePanel.update(elapsed, false, false, SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1, SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
      player.update(elapsed);
      // The overlay copies the plate's bounce before its own update, so both move together.
      followSprite.setBounceOffset(player.getBounceOffset());
      followSprite.update(elapsed);
      // The bubble walks toward (selection + 1) * 640 - 42, the same 42-unit shift used at entry,
      // so the camera target posX + 42 lands on the house.
      levelMenu.updateBubbles(elapsed, (levelPerWorld[currentWorld] + 1) * 640 - 42, levelNodes, decorations);

      // Houses and locks update only while on screen; signs update every frame.
      for (int nodeIdx = 0; nodeIdx < levelNodes.length; nodeIdx++) {
         if (isOnScreen((int)levelNodes[nodeIdx].posX, houseImage.getWidth())) {
            levelNodes[nodeIdx].update(elapsed);
         }
      }

      for (int lockIdx = 0; lockIdx < levelLocks.length; lockIdx++) {
         if (isOnScreen((int)levelLocks[lockIdx].posX, SpriteManager.images[113].getWidth())) {
            levelLocks[lockIdx].update(elapsed);
         }
      }

      for (int decoIdx = 0; decoIdx < decorations.length; decoIdx++) {
         decorations[decoIdx].update(elapsed);
      }

      updateButtons(elapsed);
      // the camera eases towards the level menu bubble
      float targetX = levelMenu.posX + 42.0F;
      float targetY = levelMenu.posY;
      movingLeft = false;
      movingRight = false;
      float distX = Math.abs(targetX - cameraX);
      float distY = Math.abs(targetY - cameraY);
      if (targetX != cameraX) {
         if (cameraX < targetX) {
            movingRight = true;
            scrollStep = distX / 12.0F * 4.0F + 1.0F;
            cameraX += scrollStep;
            if (cameraX > targetX) {
               cameraX = targetX;
            }
         } else if (cameraX > targetX) {
            movingLeft = true;
            scrollStep = -(distX / 2.0F * 4.0F + 1.0F);
            cameraX += scrollStep;
            if (cameraX < targetX) {
               cameraX = targetX;
            }
         }
      }

      // The vertical step works out to distY + 1, so the camera always reaches targetY within one
      // frame.
      if (targetY != cameraY) {
         if (cameraY < targetY) {
            scrollStepY = distY / 4.0F * 4.0F + 1.0F;
            cameraY += scrollStepY;
            if (cameraY > targetY) {
               cameraY = targetY;
            }
         } else if (cameraY > targetY) {
            scrollStepY = -(distY / 4.0F * 4.0F + 1.0F);
            cameraY += scrollStepY;
            if (cameraY < targetY) {
               cameraY = targetY;
            }
         }
      }

      // The sky blend rises 32 per frame and clamps at 255, so a fade from 0 takes 8 frames.
      if (fadeAlpha < 255) {
         fadeAlpha += 32;
      }

      if (fadeAlpha > 255) {
         fadeAlpha = 255;
      }

      // Parallax uses this frame's scrollStep, so it has to run after the camera update.
      updateBubbles();
      scrollBackground(elapsed);

      if (transitioning) {
         switch (transitionPhase) {
            case 0:
               if (levelMenu.menuState == 5) {
                  transitionPhase = 1;
               }
               break;
            case 1:
               // Next-world slide, moving up by |240 - offset| / 4 + 1 per step: from 0 it goes to
               // -61, -137, -232 and -351, then the world load starts.
               if (transitionDir == 0) {
                  if (transitionOffset > -240) {
                     transitionStep = Math.abs(240 - transitionOffset) / 16.0F * 4.0F + 1.0F;
                     transitionOffset = (int)(transitionOffset - transitionStep);
                  } else {
                     // The loader starts, the sky fade restarts and the new world is set up while
                     // the scene sits off screen.
                     loadWorldAsync(currentWorld);
                     resetColors();
                     transitionPhase = 2;
                     setupLevel();
                  }
               } else if (transitionDir == 1) {
                  // Previous-world slide toward 275: the step shrinks as the offset nears 240 but
                  // never drops below 1, so 275 is always reached.
                  if (transitionOffset < 275) {
                     transitionStep = Math.abs(240 - transitionOffset) / 16.0F * 4.0F + 1.0F;
                     transitionOffset = (int)(transitionOffset + transitionStep);
                  } else {
                     loadWorldAsync(currentWorld);
                     resetColors();
                     transitionPhase = 2;
                     setupLevel();
                  }
               }
               break;
            case 2:
               // Waits while the loader keeps hideWorldZero set, then moves the scene to the
               // opposite edge so it enters from the other side.
               if (!hideWorldZero) {
                  if (transitionDir == 0) {
                     transitionOffset = 240;
                  } else if (transitionDir == 1) {
                     transitionOffset = -240;
                  }

                  transitionPhase = 3;
               }
               break;
            case 3:
               if (transitionDir == 0) {
                  if (transitionOffset > 0) {
                     // The scene eases back in with step offset / 6 + 1 going up and offset / 4 +
                     // 1 going down, then lands exactly on 0.
                     transitionStep = Math.abs(transitionOffset) / 24.0F * 4.0F + 1.0F;
                     transitionOffset = (int)(transitionOffset - transitionStep);
                  } else {
                     transitionOffset = 0;
                     transitionPhase = 4;
                  }
               } else if (transitionDir == 1) {
                  if (transitionOffset < 0) {
                     transitionStep = Math.abs(transitionOffset) / 16.0F * 4.0F + 1.0F;
                     transitionOffset = (int)(transitionOffset + transitionStep);
                  } else {
                     transitionOffset = 0;
                     transitionPhase = 4;
                  }
               }
               break;
            case 4:
               // A world with no selected house gets its plate back, and the bubble ends in state
               // 4.
               if (levelPerWorld[currentWorld] == -1) {
                  player.active = true;
                  followSprite.active = false;
                  player.startIn(400L);
               }

               transitioning = false;
               levelMenu.menuState = 4;
               SweetBubblesCanvas.resetPointers();
         }
      }

      // The shown coin count falls 4 per frame toward the real total, so spending 200 takes 50
      // frames; a rise is shown at once.
      if (BubbleGame.bubbleCount > BubbleGame2.coins) {
         BubbleGame.bubbleCount -= 4;
         if (BubbleGame.bubbleCount < BubbleGame2.coins) {
            BubbleGame.bubbleCount = BubbleGame2.coins;
         }
      } else if (BubbleGame.bubbleCount < BubbleGame2.coins) {
         BubbleGame.bubbleCount = BubbleGame2.coins;
      }

      prevLevelPressed = false;
      nextLevelPressed = false;
      nextWorldPressed = false;
      prevWorldPressed = false;
      confirmPressed = false;
   }

   /**
    * Draws nothing until enterWorld has finished. It draws back to front: sky, clouds, layer A,
    * the house, locks and signs, then the plate group, layers B and C, HUD text, buttons, the
    * price line and side images.
    */
   public static void render(Canvas2 canvas) {
      if (!initialized || !ready) {
         return;
      }
      canvas.setClip(0, 0, 320, 240);
      // Each sky colour is blended by fadeAlpha between the previous world's pair (toColors) and
      // the current one (fromColors).
      canvas.setBlendedColor(toColors[0], fromColors[0], fadeAlpha);
      int topColor = canvas.getColor();
      canvas.setBlendedColor(toColors[1], fromColors[1], fadeAlpha);
      int bottomColor = canvas.getColor();
      canvas.fillRect(0, 0, 320, 240);

      // sky gradient drawn as 64 bands of 3 pixels
      int steps = 64;
      int endRgb = bottomColor;
      int startRgb = topColor;

      int[] startRgbChannels = new int[]{startRgb >> 16 & 255, startRgb >> 8 & 255, startRgb & 255};
      int[] endRgbChannels = new int[]{endRgb >> 16 & 255, endRgb >> 8 & 255, endRgb & 255};
      // Per-band channel steps are kept in 16.16 fixed point: a channel going from 0 to 128 steps
      // (128 << 16) / 64, so band 10 gets 10 * 2 = 20.
      int[] channelSteps = new int[]{(endRgbChannels[0] - startRgbChannels[0] << 16) / steps, (endRgbChannels[1] - startRgbChannels[1] << 16) / steps, (endRgbChannels[2] - startRgbChannels[2] << 16) / steps};
      canvas.setColor(startRgb);
      canvas.fillRect(0, 0, 320, 240);

      for (int band = 0; band < steps; band++) {
         canvas.setColor(
            startRgbChannels[0] + (band * channelSteps[0] >> 16) << 16 | startRgbChannels[1] + (band * channelSteps[1] >> 16) << 8 | startRgbChannels[2] + (band * channelSteps[2] >> 16)
         );
         // 63 bands of 3 pixels cover rows 0 to 188, and the last band fills the rest, down to row
         // 240.
         if (band != steps - 1) {
            canvas.fillRect(0, 0 + band * 3, 320, 3);
         } else {
            canvas.fillRect(0, 0 + band * 3, 320, 240 - (0 + band * 3));
         }
      }

      for (int cloudIdx = 0; cloudIdx < cloudPositions.length; cloudIdx++) {
         canvas.drawImage(SpriteManager.images[cloudIdx + 106], (int)cloudPositions[cloudIdx][0], (int)cloudPositions[cloudIdx][1], 3);
      }

      // Records whether the plate, overlay and bubble were drawn behind layers B and C; if not,
      // they are drawn after the HUD.
      boolean drawnFront = false;
      // Layer A moves with the plain offset, houses and signs with 1.25 times it, and layer C with
      // 1.5 times it.
      if (worldUnlocked[0] && !hideWorldZero) {
         canvas.drawImage(worldIconA, (int)bubblePositions[0][0][0], (int)bubblePositions[0][0][1] + transitionOffset, 33);
         canvas.drawImage(worldIconA, (int)bubblePositions[0][1][0], (int)bubblePositions[0][1][1] + transitionOffset, 33);
         canvas.drawImage(worldIconA, (int)bubblePositions[0][2][0], (int)bubblePositions[0][2][1] + transitionOffset, 33);
      }

      int visibleNode = -1;

      // only the first visible house is drawn
      for (int nodeIdx = 0; nodeIdx < levelNodes.length; nodeIdx++) {
         if (isOnScreen((int)levelNodes[nodeIdx].posX, houseImage.getWidth())) {
            int screenX = toScreenX((int)levelNodes[nodeIdx].posX);
            int screenY = baseY - (houseImage.getHeight() >> 1) + transitionOffset + transitionOffset / 4;
            if (houseImage != null) {
               levelNodes[nodeIdx].drawImage(canvas, houseImage, screenX, screenY, false, 3);
            }
            visibleNode = nodeIdx;
            break;
         }
      }

      for (int lockIdx = 0; lockIdx < levelLocks.length; lockIdx++) {
         float lockEdge;
         if (isOnScreen((int)levelLocks[lockIdx].posX, SpriteManager.images[113].getWidth())
            && ((int)(lockEdge = levelMenu.posX + SpriteManager.images[113].getWidth() + 160.0F) / 640 > unlockedLevels[levelMenu.score] || levelLocks[lockIdx].mode == 2)) {
            int screenX = toScreenX((int)levelLocks[lockIdx].posX);
            int screenY = (int)levelLocks[lockIdx].posY + transitionOffset + transitionOffset / 4;
            levelLocks[lockIdx].drawImage(canvas, SpriteManager.images[113], screenX, screenY, false, 3);
         }
      }

      for (int decoIdx = 0; decoIdx < decorations.length; decoIdx++) {
         // Only odd sign indexes and index 0 are drawn, which leaves every other 320-unit slot
         // empty.
         if (!SweetBubblesCanvas.isEven(decoIdx) || decoIdx == 0) {
            int screenY = (int)decorations[decoIdx].posY + transitionOffset + transitionOffset / 4;
            if (isOnScreen((int)decorations[decoIdx].posX, signImage.getWidth())) {
               int screenX = toScreenX((int)decorations[decoIdx].posX);
               if (signImage != null) {
                  decorations[decoIdx].drawImage(canvas, signImage, screenX, screenY, false, 3);
               }
            }
         }
      }

      // The plate group is drawn behind layers B and C except while the bubble is in state 5. It
      // stays behind during a next-world slide once that slide is past phase 1; in every other
      // state-5 case it is drawn on top further down.
      if (levelMenu.menuState != 5 || transitionDir == 0 && transitionPhase > 1) {
         if (player != null) {
            player.drawImage(canvas, plateImage, (int)player.posX, (int)player.posY + transitionOffset + transitionOffset / 4, true, 3);
         }

         if (followSprite != null) {
            followSprite.drawImage(canvas, SpriteManager.images[114], (int)followSprite.posX, (int)followSprite.posY + transitionOffset + transitionOffset / 4, true, 3);
         }

         levelMenu.paint(canvas, 3);
         drawnFront = true;
      }

      // Layers B and C are drawn over the houses, lowered by 45 and 22 pixels.
      if (worldUnlocked[1]) {
         canvas.drawImage(worldIconB, (int)bubblePositions[1][0][0], (int)bubblePositions[1][0][1] + 45 + transitionOffset + transitionOffset / 4, 33);
         canvas.drawImage(worldIconB, (int)bubblePositions[1][1][0], (int)bubblePositions[1][1][1] + 45 + transitionOffset + transitionOffset / 4, 33);
         canvas.drawImage(worldIconB, (int)bubblePositions[1][2][0], (int)bubblePositions[1][2][1] + 45 + transitionOffset + transitionOffset / 4, 33);
      }

      if (worldUnlocked[2]) {
         canvas.drawImage(worldIconC, (int)bubblePositions[2][0][0], (int)bubblePositions[2][0][1] + 22 + transitionOffset + transitionOffset / 2, 33);
         canvas.drawImage(worldIconC, (int)bubblePositions[2][1][0], (int)bubblePositions[2][1][1] + 22 + transitionOffset + transitionOffset / 2, 33);
         canvas.drawImage(worldIconC, (int)bubblePositions[2][2][0], (int)bubblePositions[2][2][1] + 22 + transitionOffset + transitionOffset / 2, 33);
      }

      BitmapFont.setFlag(0, 1);
      // The label reads world-house, both counted from 1; world 1 with house 4 visible reads
      // "2-5".
      if (visibleNode != -1 && levelNodes[visibleNode].active && levelMenu.menuState != 1) {
         int labelY = (int)buttons[3].posY
            + (int)buttonOffsets[3]
            + BitmapFont.getHeight(0)
            + (BitmapFont.getHeight(0) >> 1);
         if (labelY < 240) {
            // Addition binds before the shift, so this takes the larger of labelY and the midpoint
            // between labelY and one font height above the house top.
            labelY = Math.max(labelY, labelY + ((int)levelNodes[visibleNode].posY - (houseImage.getHeight() >> 1) - BitmapFont.getHeight(0)) >> 1);
            labelY -= BitmapFont.getHeight(0) >> 1;
            BitmapFont.drawString(
               canvas, 0, "" + (levelMenu.score + 1) + "-" + (visibleNode + 1), 160, labelY + transitionOffset + transitionOffset / 4, 17, -1
            );
            // The score is read from currentLevel, not the visible house, and the icon and number
            // are centred together at the bottom edge.
            int score = levelScores[currentWorld][currentLevel] & 65535;
            int scoreWidth = SpriteManager.images[79].getWidth() + BitmapFont.stringWidth(0, " " + score);
            canvas.drawImage(SpriteManager.images[79], 160 - (scoreWidth >> 1), 240 - (SpriteManager.images[79].getHeight() >> 1), 6);
            BitmapFont.drawString(
               canvas,
               0,
               "" + score,
               160 - (scoreWidth >> 1) + (SpriteManager.images[79].getWidth() + BitmapFont.stringWidth(0, " ")),
               240 - (SpriteManager.images[79].getHeight() >> 1),
               6,
               -1
            );
         }
      }

      // The coin icon and count sit at the top left, spaced by a quarter and a half of the icon
      // width.
      int coinIconWidth = SpriteManager.images[69].getWidth();
      canvas.drawImage(SpriteManager.images[69], coinIconWidth >> 2, coinIconWidth >> 1, 6);
      BitmapFont.drawString(
         canvas,
         0,
         "" + BubbleGame2.coins,
         (coinIconWidth >> 2) + (SpriteManager.images[69].getWidth() + BitmapFont.stringWidth(0, " ")),
         coinIconWidth >> 1,
         6,
         -1
      );
      BitmapFont.setFlag(0, savedVolume);
      if (!drawnFront) {
         if (player != null) {
            player.drawImage(canvas, plateImage, (int)player.posX, (int)player.posY + transitionOffset + transitionOffset / 4, true, 3);
         }

         if (followSprite != null) {
            followSprite.drawImage(canvas, SpriteManager.images[114], (int)followSprite.posX, (int)followSprite.posY + transitionOffset + transitionOffset / 4, true, 3);
         }

         levelMenu.paint(canvas, 3);
      }

      renderButtons(canvas);
      // The price shows only while the world held in levelMenu.score is unowned, the bubble is
      // idle and no slide runs.
      if (!worldBought[levelMenu.score] && !transitioning && levelMenu.menuState == 0) {
         String priceText = "" + worldCosts[currentWorld];
         int halfLength = priceText.length();
         // halfLength rounds half the digit count up. For "275" it is 2, so with a font height of
         // 16 the text sits (2 * 16 >> 1) * 3 / 4 = 12 right of centre.
         halfLength = halfLength % 2 == 0 ? halfLength / 2 : halfLength / 2 + 1;
         int priceWidth = SpriteManager.images[69].getWidth()
            + BitmapFont.stringWidth(0, worldCosts[currentWorld] + " " + Localization.strings[47]);
         canvas.drawImage(SpriteManager.images[69], 160 - (priceWidth >> 1), hudY, 20);
         BitmapFont.drawString(
            canvas,
            0,
            worldCosts[currentWorld] + " " + Localization.strings[47],
            160 + (halfLength * BitmapFont.getHeight(0) >> 1) * 3 / 4,
            hudY + (SpriteManager.images[69].getHeight() >> 1),
            3,
            -1
         );
      }

      // With the plate over an owned world, a busy bubble or an open dialog, side image 17 shows
      // only when the plate is up or the world is unowned, and no slide runs. Otherwise 17 shows
      // only while the world is unowned, or while a house is selected and the bubble is idle,
      // always paired with 25.
      if (player.active && worldBought[currentWorld] || levelMenu.menuState != 0 || SweetBubblesCanvas.spritePanel.getState() != 0) {
         if ((player.active || !worldBought[currentWorld]) && !transitioning) {
            SweetBubblesCanvas.drawSideImages(canvas, 17, -1, -1);
         }
         return;
      }

      SweetBubblesCanvas.drawSideImages(canvas, worldBought[currentWorld] && (currentLevel < 0 || levelMenu.menuState != 0) ? -1 : 17, -1, 25);
   }

   /**
    * Clouds drift left by speed * elapsed / 1000, so 20 px/s over 50 ms moves 1 pixel. A cloud
    * whose right half has left the screen restarts just past the right edge.
    */
   private static void scrollBackground(long elapsed) {
      for (int cloudIdx = 0; cloudIdx < cloudPositions.length; cloudIdx++) {
         cloudPositions[cloudIdx][0] -= cloudPositions[cloudIdx][2] * elapsed / 1000.0F;
         if (cloudPositions[cloudIdx][0] + (SpriteManager.images[cloudIdx + 106].getWidth() >> 1) < 0.0F) {
            cloudPositions[cloudIdx][0] = 320 + (SpriteManager.images[cloudIdx + 106].getWidth() >> 1);
         }
      }
   }

   /**
    * For example, world x 1280 with the camera at 640 and offset 160 maps to screen x 800, off the
    * right edge.
    */
   public static int toScreenX(float worldX) {
      return (int)(worldX - cameraX + scrollOffset);
   }

   /**
    * True when any part of a span of the given width, centred on worldX, overlaps screen x 0 to
    * 320.
    */
   public static boolean isOnScreen(float worldX, int width) {
      return toScreenX(worldX) + (width >> 1) > 0 && toScreenX(worldX) - (width >> 1) < 320;
   }

   /**
    * Layers move against the camera step: layer 0 at half, layer 1 at full, layer 2 at 1.5 times.
    * When a layer's middle copy leaves the -160 to 480 range, all three copies snap back to their
    * start positions.
    */
   private static void updateBubbles() {
      for (int layer = 0; layer < worldUnlocked.length; layer++) {
         if (worldUnlocked[layer]) {
            if (movingLeft || movingRight) {
               // nearer layers scroll faster
               for (int bubbleIdx = 0; bubbleIdx < bubblePositions[layer].length; bubbleIdx++) {
                  bubblePositions[layer][bubbleIdx][0] = bubblePositions[layer][bubbleIdx][0]
                     - (layer == 0 ? scrollStep / 2.0F : (layer == 1 ? scrollStep : scrollStep + scrollStep / 2.0F));
               }
            }

            if (bubblePositions[layer][1][0] > 480.0F || bubblePositions[layer][1][0] < -160.0F) {
               bubblePositions[layer][0][0] = -160.0F;
               bubblePositions[layer][1][0] = 160.0F;
               bubblePositions[layer][2][0] = 480.0F;
            }
         }
      }
   }

   /**
    * Callers run levelMenu.begin(5) just before this, because phase 0 waits for the bubble to
    * reach state 5.
    */
   private static void startTransition(int direction) {
      transitionDir = direction;
      transitioning = true;
      transitionPhase = 0;
   }

   /**
    * The new world's pair goes to fromColors and the old one to toColors; with fadeAlpha back at
    * 0, render fades between them over the next 8 frames.
    */
   private static void resetColors() {
      toColors[0] = worldColors[previousWorld][0];
      toColors[1] = worldColors[previousWorld][1];
      fromColors[0] = worldColors[currentWorld][0];
      fromColors[1] = worldColors[currentWorld][1];
      fadeAlpha = 0;
   }

   /**
    * Puts the new world's saved selection back under the camera and bubble. With no selection it
    * returns to x 0 and deactivates every house and lock first, so that unlockLevels reactivates
    * only the open ones. The plate and overlay are hidden here, and phase 4 shows the plate again
    * when nothing is selected.
    */
   private static void setupLevel() {
      cameraY = 120.0F;
      levelMenu.posY = baseY;
      levelMenu.score = currentWorld;
      player.active = false;
      followSprite.active = false;
      currentLevel = levelPerWorld[currentWorld];
      if (levelPerWorld[currentWorld] != -1) {
         cameraX = (float)((levelPerWorld[currentWorld] + 1) * 640);
         levelMenu.posX = cameraX - 42.0F;
         levelNodes[levelPerWorld[currentWorld]].active = true;
         levelLocks[levelPerWorld[currentWorld]].active = true;
      } else {
         cameraX = 0.0F;
         levelMenu.posX = cameraX - 42.0F;

         for (int nodeIdx = 0; nodeIdx < levelNodes.length; nodeIdx++) {
            levelNodes[nodeIdx].active = false;
         }

         for (int lockIdx = 0; lockIdx < levelLocks.length; lockIdx++) {
            levelLocks[lockIdx].active = false;
         }
      }

      unlockLevels(currentWorld);
   }

   /**
    * Drops the images, sprites and arrays so they can be garbage-collected; enterWorld recreates
    * the arrays that it finds null.
    */
   public static void release() {
      if (worldIconA != null) {
         worldIconA = null;
      }

      if (worldIconB != null) {
         worldIconB = null;
      }

      if (worldIconC != null) {
         worldIconC = null;
      }

      if (plateImage != null) {
         plateImage = null;
      }

      if (signImage != null) {
         signImage = null;
      }

      if (player != null) {
         player = null;
      }

      if (followSprite != null) {
         followSprite = null;
      }

      if (houseImage != null) {
         houseImage = null;
      }

      if (levelMenu != null) {
         levelMenu = null;
      }

      if (levelNodes != null) {
         levelNodes = null;
      }

      if (stars != null) {
         stars = null;
      }

      if (levelLocks != null) {
         levelLocks = null;
      }

      if (decorations != null) {
         decorations = null;
      }

      if (buttons != null) {
         buttons = null;
      }
   }

   /**
    * When idle, buttons 0 and 1 fade in when a previous or next level can be reached, and here
    * they are only faded in. Buttons 2 and 3 fade in when a neighbouring world exists and the
    * plate is hidden or the overlay is active, and start out once fully shown otherwise. When the
    * bubble is busy, every shown button starts out unless it is already leaving (mode 2).
    */
   private static void updateButtons(long elapsed) {
      if (levelMenu.menuState == 0) {
         if (levelPerWorld[currentWorld] + 1 > 1 && !buttons[0].active) {
            buttons[0].active = true;
            buttons[0].startIn(300L);
         }

         if (levelPerWorld[currentWorld] + 1 <= unlockedLevels[currentWorld] && !player.active && !buttons[1].active) {
            buttons[1].active = true;
            buttons[1].startIn(300L);
         }

         if (currentWorld > 0 && (!player.active || followSprite.active)) {
            if (!buttons[2].active) {
               buttons[2].active = true;
               buttons[2].startIn(300L);
            }
         } else if (buttons[2].active && (buttons[2].getAlphaOffset() == 0 || buttons[2].getAlphaOffset() == 0)) {
            buttons[2].startOut(300L);
         }

         if (currentWorld < 3 && (!player.active || followSprite.active)) {
            if (!buttons[3].active) {
               buttons[3].active = true;
               buttons[3].startIn(300L);
            }
         } else if (buttons[3].getAlphaOffset() == 0 || buttons[3].getAlphaOffset() == 0) {
            buttons[3].startOut(300L);
         }
      } else {
         for (int btnIdx = 0; btnIdx < buttons.length; btnIdx++) {
            if (buttons[btnIdx].active && buttons[btnIdx].mode != 2) {
               buttons[btnIdx].startOut(300L);
            }
         }
      }

      for (int btnIdx = 0; btnIdx < buttons.length; btnIdx++) {
         buttons[btnIdx].update(elapsed);
      }
   }

   /**
    * Recomputes each button's y offset from the transition and plate size, then draws it with
    * image 115 + index. With a 40-tall plate, centre 20, menuOffset 60 and no slide, hidden-plate
    * button 3 gets 60 - 20 - 70 = -30.
    */
   private static void renderButtons(Canvas2 canvas) {
      for (int btnIdx = 0; btnIdx < buttons.length; btnIdx++) {
         if (worldBought[levelMenu.score]) {
            if (player.active) {
               buttonOffsets[btnIdx] = transitionOffset
                  + transitionOffset / 4
                  - (btnIdx != 2 && !player.active ? plateImage.getHeight() >> 1 : 0)
                  + (btnIdx == 3 ? plateImage.getHeight() >> 1 : 0);
               buttons[btnIdx].drawImage(canvas, SpriteManager.images[btnIdx + 115], (int)buttons[btnIdx].posX, (int)buttons[btnIdx].posY + (int)buttonOffsets[btnIdx], true, 3);
            } else {
               buttonOffsets[btnIdx] = transitionOffset
                  + transitionOffset / 4
                  + (btnIdx == 3 ? menuOffset : 0)
                  - (btnIdx != 2 ? plateImage.getCenterY() : 0)
                  - (
                     btnIdx == 3 ? plateImage.getHeight() + (plateImage.getHeight() >> 1) + (plateImage.getHeight() >> 2) : 0
                  );
               buttons[btnIdx].drawImage(canvas, SpriteManager.images[btnIdx + 115], (int)buttons[btnIdx].posX, (int)buttons[btnIdx].posY + (int)buttonOffsets[btnIdx], true, 3);
            }
         } else {
            // For an unowned world, only button 3 moves, down by one plate height, to clear the
            // price line and plate.
            buttonOffsets[btnIdx] = transitionOffset
               + transitionOffset / 4
               + (btnIdx == 3 ? plateImage.getHeight() : 0);
            buttons[btnIdx].drawImage(canvas, SpriteManager.images[btnIdx + 115], (int)buttons[btnIdx].posX, (int)buttons[btnIdx].posY + (int)buttonOffsets[btnIdx], true, 3);
         }
      }
   }

   /**
    * Opens houses 0 to count - 1 and resets their mode to 0, so a count of 3 opens houses 0, 1 and
    * 2; it never deactivates a house.
    */
   private static void unlockLevels(int world) {
      for (int nodeIdx = 0; nodeIdx < levelNodes.length; nodeIdx++) {
         if (unlockedLevels[world] > nodeIdx) {
            levelNodes[nodeIdx].active = true;
            levelNodes[nodeIdx].mode = 0;
         }
      }
   }

   static AnimatedSprite getFollowSprite() {
      return followSprite;
   }

   static PlayerBubble getLevelMenu() {
      return levelMenu;
   }

   /**
    * Returns the value it stores; while true, render skips layer A and transition phase 2 keeps
    * waiting.
    */
   static boolean setHideWorldZero(boolean hide) {
      hideWorldZero = hide;
      return hide;
   }

   /**
    * Hands out the array itself, so changes a caller makes are seen by the map.
    */
   static boolean[] getWorldUnlocked() {
      return worldUnlocked;
   }

   /**
    * This setter and the two for icons B and C return the image they store.
    */
   static GameImage setWorldIconA(GameImage image) {
      worldIconA = image;
      return image;
   }

   static int getLoadingWorld() {
      return loadingWorld;
   }

   static GameImage setWorldIconB(GameImage image) {
      worldIconB = image;
      return image;
   }

   static GameImage setWorldIconC(GameImage image) {
      worldIconC = image;
      return image;
   }

   static AnimatedSprite getPlayer() {
      return player;
   }

   static AnimatedSprite[] getLevelNodes() {
      return levelNodes;
   }

   static AnimatedSprite[] getDecorations() {
      return decorations;
   }
}
