/*
 * Static screen logic for the game: a shop where coins buy three items at fixed prices, a count-up
 * of the round's points that converts each thousand into a coin, options and confirmation screens
 * driven by SelectorMenu, result, ranking, help and pause screens, power-up popups keyed by level
 * codes, and tiled-background helpers. Each screen has an update method that reads input and picks
 * the next scene, and a render method that draws it. They share this class's statics and the
 * inherited ones such as coins, displayedCoins, itemCounts, roundPoints and gameMode. Some calls
 * must come in order: startGame before tickCountdown, loadPanels before drawPanelsTick and
 * drawPanels, and setupMenu, enterMenuScreen or enterSecondScreen before the matching SelectorMenu
 * update.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.BackgroundLayer;
import unnamed.Canvas2;
import unnamed.SpriteImage;
import unnamed.WorldMap;

public final class BubbleGame extends Camera {
  /**
   * Scene the shop requests once the HUD panel is back at phase 0. The value -1 keeps the shop
   * interactive and also enables the key-bit shortcuts for its two soft keys.
   */
  public static int screenState;

  public static int bubbleCount;

  /**
   * Horizontal offset subtracted from every x coordinate in renderScreen. While it is positive,
   * updateMenu only decays it and ignores input.
   */
  public static float shakeOffset;

  /**
   * Index of the button a pointer press armed, or -1. A release over that same button confirms it.
   */
  public static int pendingSelection;

  /**
   * Per-item slide position, driven by updateBubbles.
   */
  public static int[] bubbleOffsets = new int[3];

  /**
   * Per-item slide state: 0 idle, 1 just launched, 2 sliding back to 0.
   */
  public static int[] bubbleStates = new int[3];

  /**
   * Same slide scheme as bubbleOffsets and bubbleStates, for five candy slots driven by
   * updateCandies.
   */
  public static int[] candyOffsets = new int[5];

  public static int[] candyStates = new int[5];

  /**
   * Set by showHintOne and showHintTwo once their dialogs have been shown.
   */
  static boolean[] tipShown = new boolean[2];

  /**
   * Indexed by a level's position in levelCodes. updateQuit sets an entry in game mode 0, and
   * isLevelUnlocked reads it.
   */
  static boolean[] unlockedLevels = new boolean[5];

  /**
   * Starts at -1 so the shop label is shown on the first frame whatever the cursor is.
   */
  static int lastCursorIndex = -1;

  /**
   * Coin price for each shop item. The item index also picks the button column: -80, 0 or +80 from
   * the screen centre.
   */
  private static final int[] bubbleCosts = {
    40, 60, 30
  };

  static int menuTopY;

  static int menuCenterY;

  static int buttonY;

  static int buttonGap;

  static int labelX;

  static int labelY;

  static int labelWidth;

  /**
   * Amount added to roundScore per count-up tick, set by startGame.
   */
  private static int tickStep;

  /**
   * Running total of the points counted since the last coin was credited to bonusScore.
   */
  private static int tickAccumulator;

  /**
   * Score value shown on the finish screens; it climbs towards roundPoints.
   */
  static int roundScore;

  /**
   * Coins earned so far during the count-up. Screens show coins + bonusScore, so the coin total
   * rises alongside the score.
   */
  static int bonusScore;

  /**
   * True once the count-up is finished or skipped. commitScore checks it, so the reward is only
   * added once.
   */
  private static boolean roundOver;

  /**
   * Selects the panel animation: 0 plays the idle one, 1 plays the shaking one.
   */
  private static int panelIndex;

  private static SpriteAnimation[] panels = new SpriteAnimation[3];

  /**
   * Entries handed to SelectorMenu by setupMenu. Row 3 is included only when vibration is
   * supported.
   */
  private static final byte[][] animationFrames = {
    {
     20
    }, {
      41
    }, {
        11, 10
      }, {
          16, 15
        }, {
           21
          }
  };

  private static final byte[][] introFrames = {
    {
     7
    }, {
      8
    }
  };

  /**
   * Scene chosen in a SelectorMenu screen. It is applied only after the menu's hide animation
   * finishes.
   */
  private static int nextScreen;

  /**
   * State for the side-image wobble in renderFinish. The offset moves one pixel every 6 frames.
   */
  private static boolean wobbleDirection = true;

  private static int wobbleTimer = 0;

  private static int wobbleOffset = 0;

  private static int unusedCounter = 0;

  /**
   * Vertical bob of the title image in renderFinish. It rises 4 per frame and falls 1 per frame.
   */
  private static int flashOffset = 0;

  private static boolean flashUp = false;

  /**
   * Level values that have a power-up popup. A value's position here indexes unlockedLevels, the
   * popup strings and the image name.
   */
  private static byte[] levelCodes = {
    2, 4, 6, 8, 10
  };

  /**
   * Milliseconds the power-up dialog has been open, counted in updateQuit.
   */
  private static long popupTimer;

  private static boolean popupShown;

  /**
   * Number of shop options. The last one is the bottom button, which exists only when pendingScene
   * is not 2.
   */
  static int optionCount;

  static int cursorIndex;

  public static int shakeSpeed = 0;

  public static int shakeVelocity = 0;

  /**
   * Runs one frame of the shop. While shakeOffset is positive it only decays. After that it steps
   * the shown coins, advances the item slides, then handles keys and the pointer to move the
   * cursor, buy an item or leave. When the HUD panel has closed and screenState is not -1, it
   * requests that scene instead.
   */
  public static void updateMenu() {
    if (shakeOffset > 0.0F) {
      // shakeOffset / 8 * 4 is half the offset, plus a small constant so the value reaches zero.
      // Example: 8.0 becomes 3.999, then about 1.9985, and so on.
      shakeOffset -= shakeOffset / 8.0F * 4.0F + 0.001;
    } else {
      shakeOffset = 0.0F;
      // the shown coin count steps one unit per frame towards the real count
      if (displayedCoins > coins) {
        displayedCoins--;
      } else if (displayedCoins < coins) {
        displayedCoins++;
      }

      updateBubbles();

      // Input is handled while the panel is open, or always when screenState is -1. Otherwise the
      // scene chosen earlier is requested.
      if (SweetBubblesCanvas.hudPanel.getPhase() != 0 ||
        screenState == -1) {

        // Soft key 0 leaves for scene 101. Key bit 5 does the same, but only while screenState is
        // -1.
        if ((screenState == -1 && SweetBubblesCanvas.consumeKeyBit((byte) 5, true)) || SweetBubblesCanvas.consumeSoftKey(0)) {
          screenState = 101;
          SweetBubblesCanvas.hudPanel.reset();
          return;
        }
        if ((screenState == -1 && SweetBubblesCanvas.consumeKeyBit((byte) 6, true)) || SweetBubblesCanvas.consumeSoftKey(1)) {
          screenState = 50;
          WorldMap.progressState = 1;
          SweetBubblesCanvas.hudPanel.reset();
          return;
        }
        if (SweetBubblesCanvas.consumeKeyBit((byte) 3, true)
          || SweetBubblesCanvas.consumeKeyBit((byte) 16, true)) {
          // Moves forward with wrap-around. Without scene 2 the bottom button is left out of the
          // cycle. Example: optionCount 4 cycles through 0, 1, 2.
          cursorIndex = (cursorIndex + 1) %
            ((SweetBubblesCanvas.pendingScene != 2) ? (optionCount - 1) : optionCount);
        }

        if (SweetBubblesCanvas.consumeKeyBit((byte) 2, true)
          || SweetBubblesCanvas.consumeKeyBit((byte) 14, true)) {
          // Moves backward. From 0 it wraps to the last item that can be cycled, which is
          // optionCount - 2 when the bottom button exists.
          cursorIndex = (cursorIndex == 0) ?
            ((SweetBubblesCanvas.pendingScene != 2) ? (optionCount - 2) : (optionCount - 1)) : (
              cursorIndex - 1);
        }

        if ((SweetBubblesCanvas.consumeKeyBit((byte) 0, true)
          || SweetBubblesCanvas.consumeKeyBit((byte) 12, true)) &&
          SweetBubblesCanvas.pendingScene != 2) {
          // These keys jump between the item row and the bottom button. Example: optionCount 4,
          // cursor 1 goes to 3, and cursor 3 goes to 0.
          cursorIndex = (cursorIndex < optionCount - 1) ? (optionCount - 1) : 0;
        }
        if ((SweetBubblesCanvas.consumeKeyBit((byte) 1, true)
          || SweetBubblesCanvas.consumeKeyBit((byte) 18, true)) &&
          SweetBubblesCanvas.pendingScene != 2) {
          cursorIndex = (cursorIndex < optionCount - 1) ? (optionCount - 1) : 0;
        }
        boolean select = false;
        int lx = SweetBubblesCanvas.pointerX[0];
        int ly = SweetBubblesCanvas.pointerY[0];
        // Pointer is over the bottom-centre button, which is as wide as image 38 and sits within
        // one image height of the bottom edge.
        if (SweetBubblesCanvas.pendingScene != 2 && lx > 160 - (SpriteManager.images[38].getWidth() >> 1) &&
          lx < 160 + (SpriteManager.images[38].getWidth() >> 1) && ly > 240 -
          SpriteManager.images[38].getHeight()) {

          // A press arms the button only if the cursor is already on it. The first tap only moves
          // the cursor there.
          if (SweetBubblesCanvas.pointerState[0] == 1) {
            if (cursorIndex != 3) {
              pendingSelection = -1;
            } else {

              pendingSelection = cursorIndex;
            }
            SweetBubblesCanvas.resetPointers();
          } else if (SweetBubblesCanvas.pointerState[0] == 0 && pendingSelection == 3) {

            screenState = 4;
            SweetBubblesCanvas.hudPanel.reset();
          }

          cursorIndex = 3;
        }
        else {

          for (int i = 0; i < 3; i++) {
            // Button centres are at x 80, 160 and 240.
            int bx = (i == 0) ? -80 : ((i == 1) ? 0 : 80);
            // The vertical hit box runs from menuCenterY minus 1.25 image heights to menuCenterY
            // plus a quarter image height.
            if (lx > bx + 160 - (SpriteManager.images[38].getWidth() >> 1) && lx <
              bx + 160 + (
                SpriteManager.images[38].getWidth() >> 1) && ly > menuCenterY -
              (SpriteManager.images[38].getHeight()
                +
                (SpriteManager.images[38].getHeight() >>
                2)) && ly <
              menuCenterY + (
                SpriteManager.images[38].getHeight() >> 1) -
              (SpriteManager.images[38].getHeight() >> 2)) {

              // Only affordable items can be armed. Touching one the player cannot afford clears
              // the arming and discards the pointer event.
              if (coins >= bubbleCosts[i]) {

                if (SweetBubblesCanvas.pointerState[0] == 1) {

                  if (cursorIndex == i && coins >= bubbleCosts[cursorIndex]) {

                    pendingSelection = cursorIndex;

                  } else {


                    pendingSelection = -1;
                  }
                  SweetBubblesCanvas.resetPointers();
                } else if (SweetBubblesCanvas.pointerState[0] == 0 && pendingSelection == i) {


                  select = true;
                  SweetBubblesCanvas.resetPointers();
                }
              } else {


                pendingSelection = -1;
                SweetBubblesCanvas.resetPointers();
              }

              // The cursor follows the pointer even over items the player cannot afford, so their
              // label still shows.
              cursorIndex = i;
            }
          }
        }

        // The label text, string 50 + cursorIndex, is rebuilt only when the cursor changes.
        if (lastCursorIndex != cursorIndex) {


          SweetBubblesCanvas.hudPanel.showLabel(Localization.strings[50 + cursorIndex], 1, 160, buttonY, labelY, labelWidth, -207917, 4, -1);
          SweetBubblesCanvas.hudPanel.setVisible(true);

          lastCursorIndex = cursorIndex;
        }
        SweetBubblesCanvas.hudPanel.update(SweetBubblesCanvas.frameTime,
          (SweetBubblesCanvas.consumeKeyBit((byte) 0, false) || SweetBubblesCanvas.consumeKeyBit((byte) 12, false)), (SweetBubblesCanvas.consumeKeyBit((byte) 1, false) || SweetBubblesCanvas.consumeKeyBit((byte) 18, false)), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], (SweetBubblesCanvas.pointerState[0] == 1), (SweetBubblesCanvas.pointerState[0] == 2), (SweetBubblesCanvas.pointerState[0] == 0));

        if (select || SweetBubblesCanvas.consumeKeyBit((byte) 4, true)
          || SweetBubblesCanvas.consumeKeyBit((byte) 15, true)) {
          // Confirming the bottom button leaves the shop instead of buying anything.
          if (cursorIndex == optionCount - 1 && SweetBubblesCanvas.pendingScene != 2) {

            screenState = 4;
            SweetBubblesCanvas.hudPanel.reset();
            return;
          }
          boolean purchased = false;
          // A purchase needs enough coins, and the item count must stay within 99.
          if (coins >= bubbleCosts[cursorIndex] && itemCounts[cursorIndex] < 99) {
            coins -= bubbleCosts[cursorIndex];
            purchased = true;
          }
          if (purchased) {
            itemCounts[cursorIndex]++;
            // Both stores are saved right after a purchase, because coins and the item count
            // changed together.
            SaveDataStore.transferStore("PLYDATA", 0);
            SaveDataStore.transferStore("SYSDATA", 0);


            // Starts the item's slide animation as feedback for the purchase.
            launchBubble(cursorIndex);
          }
        }

      } else {
        SweetBubblesCanvas.requestScene(screenState);
      }

    }
  }

  /**
   * Draws the shop on a 320x240 screen: background, title, coin total, a blinking cursor, the
   * bottom button and three item columns with count and price. Every x coordinate is shifted left
   * by shakeOffset.
   */
  public static void renderScreen(Canvas2 g) {
    g.setClip(0, 0, 320, 240);

    g.setColor(-4267280);

    g.fillRect(0, 0, 320, 240);

    // Returns after clearing the screen if background image 5 is not loaded, because the layout
    // below depends on its size.
    if (SpriteManager.images[5] == null) {
      return;
    }

    g.drawImage(SpriteManager.images[5], 160 - (int) shakeOffset, 120, 3);

    // The shift binds looser than the minus, so y is (240 - height) >> 2. Example: height 160
    // gives y 20.
    BitmapFont.drawString(g, 0, Localization.strings[83], 160, 240 -
      SpriteManager.images[5].getHeight() >>
      2, 3, -1);

    int oy = 120 - (SpriteManager.images[5].getHeight() >> 1);
    // The coin icon and the text are centred together. The icon's left edge is at 160 - width/2,
    // and the text starts right after it.
    int scoreWidth = SpriteManager.images[69].getWidth() +
      BitmapFont.stringWidth(0, new StringBuffer().append(" ").append(displayedCoins).toString());
    g.drawImage(SpriteManager.images[69], 160 - (scoreWidth >> 1) -
      (int) shakeOffset, oy + (SpriteManager.images[5].getHeight() >>
      4), 6);

    BitmapFont.drawString(g, 0, (new StringBuffer()).append(" ").append(displayedCoins).toString(), 160 - (int) shakeOffset - (scoreWidth >>
      1) +
      SpriteManager.images[69].getWidth(), oy + (SpriteManager.images[5].getHeight() >>
      4), 6, -1);

    int softKeyPad = SpriteManager.images[38].getHeight() >> 2;
    int hudOffset = 0;
    // When font flag 1 is 0, the price rows move down by a quarter of the height of font 1.
    if (BitmapFont.getFlag(1) == 0) {
      hudOffset += BitmapFont.getHeight(1) >> 2;
    }

    SweetBubblesCanvas.hudPanel.draw(g);

    // The highlight blinks. It sits under the item column or the bottom button, using the same
    // range as the keyboard cycle.
    if (SweetBubblesCanvas.isPulsing(50)) {


      int limit = (SweetBubblesCanvas.pendingScene != 2) ? (optionCount - 1) : optionCount;
      if (cursorIndex < limit) {
        g.drawImage(SpriteManager.images[38], 160 -
          (int) shakeOffset +
          (
            (cursorIndex == 0) ? -80 : ((cursorIndex == 1) ? 0 : 80)), oy +
          (SpriteManager.images[5].getHeight() >>
          2), 3);
      } else {

        g.drawImage(SpriteManager.images[38], 160 -
          (int) shakeOffset, 240 -
          SpriteManager.images[38].getHeight() +
          (SpriteManager.images[38].getHeight() >>
          1) - softKeyPad, 3);
      }

    }

    if (SweetBubblesCanvas.pendingScene != 2) {
      g.drawImage(SpriteManager.images[26], 160 -
        (int) shakeOffset, 240 -
        SpriteManager.images[38].getHeight() +
        (SpriteManager.images[38].getHeight() >>
        1) - softKeyPad, 3);
    }

    for (int i = 0; i < 3; i++) {
      g.setClip(0, 0, 320, 240);
      // Frame image 49 marks an item the player cannot afford while it is idle; image 48 is used
      // otherwise.
      g.drawImage((coins < bubbleCosts[i] && bubbleStates[i] == 0) ? SpriteManager.images[49] :


        SpriteManager.images[48], 160 -
        (int) shakeOffset + (
          (i == 0) ? -80 : ((i == 1) ? 0 : 80)), oy +
        (SpriteManager.images[5]
        .getHeight() >> 2), 3);

      // Item icons come from images 55 to 57 when affordable and 58 to 60 when not.
      g.drawImage((coins >= bubbleCosts[i]) ?
        SpriteManager.images[i + 55] :
        SpriteManager.images[i + 58], 160 -
        (int) shakeOffset + (
          (i == 0) ? -80 : ((i == 1) ? 0 : 80)), oy +
        (SpriteManager.images[5]
        .getHeight() >> 2), 3);

      g.setClip(0, 0, 320, 240);
      BitmapFont.drawString(g, 1, "X " + itemCounts[i], 160 -
        (int) shakeOffset + (
          (i == 0) ? -80 : ((i == 1) ? 0 : 80)), oy +
        (SpriteManager.images[5]
        .getHeight() >> 2) +
        (SpriteManager.images[5]
        .getHeight() >> 4), 17, -1);

      g.drawImage(SpriteManager.images[69], 160 -
        (int) shakeOffset + (
          (i == 0) ? -80 : ((i == 1) ? 0 : 80)), oy +
        (SpriteManager.images[5]
        .getHeight() >> 1) -
        SpriteManager.images[69].getHeight() + hudOffset, 10);


      BitmapFont.drawString(g, 1,
        (new StringBuffer()).append("").append(bubbleCosts[i]).toString(), 160 -
        (int) shakeOffset + (
          (i == 0) ? -80 : ((i == 1) ? 0 : 80)), oy +
        (SpriteManager.images[5]
        .getHeight() >> 1) -
        SpriteManager.images[69].getHeight() +
        (SpriteManager.images[69].getHeight() >> 3) + hudOffset, 6, -1);
    }

    g.setClip(0, 0, 320, 240);

    SweetBubblesCanvas.drawSideImages(g, 20, -1, 18);
  }

  /**
   * Puts the item into state 1. The next updateBubbles call moves it to offset 160 and starts the
   * slide.
   */
  public static void launchBubble(int itemIndex) {
    bubbleOffsets[itemIndex] = 0;
    bubbleStates[itemIndex] = 1;
  }

  /**
   * Advances every item's slide by one frame. The offset drops 24 per frame from 160: after 6
   * frames it is 16, and the 7th frame clamps it at 0 and returns the item to idle.
   */
  public static void updateBubbles() {
    for (int itemIndex = 0; itemIndex < 3; itemIndex++) {
      switch (bubbleStates[itemIndex]) {
        case 1:
          bubbleOffsets[itemIndex] = 160;
          bubbleStates[itemIndex] = 2;
          break;
        case 2:
          if (bubbleOffsets[itemIndex] > 0) {
            bubbleOffsets[itemIndex] -= 24;
            if (bubbleOffsets[itemIndex] <= 0) {
              bubbleOffsets[itemIndex] = 0;
              bubbleStates[itemIndex] = 0;
            }
          }
      }
    }
  }

  /**
   * Starts the slide of candy slot 0, which updateCandies then runs like the item slides.
   */
  public static void resetCandy(int itemIndex) {
    candyOffsets[0] = 0;
    candyStates[0] = 1;
  }

  /**
   * Same state machine as updateBubbles, applied to the five candy slots.
   */
  public static void updateCandies() {
    for (int i = 0; i < 5; i++) {
      switch (candyStates[i]) {
        case 1:
          candyOffsets[i] = 160;
          candyStates[i] = 2;
          break;

        case 2:
          if (candyOffsets[i] > 0) {
            candyOffsets[i] -= 24;
            if (candyOffsets[i] <= 0) {
              candyOffsets[i] = 0;
              candyStates[i] = 0;
            }
          }
          break;
      }

    }
  }

  /**
   * Prepares the count-up for roundPoints. A zero result ends the round at once and skips the
   * 10-coin bonus. Example: 2000 points gives 31, clamped to 16, then multiplied by 4 for 64 per
   * tick; 300 points gives 16 per tick.
   */
  public static void startGame(boolean addBonus) {
    if (roundPoints == 0) {
      roundScore = 0;
      roundOver = true;
      return;
    }
    if (addBonus) {
      coins += 10;
    }


    // count-up speed grows with the round's points, clamped to 4..64 per tick
    tickStep = roundPoints / 64;
    if (tickStep <= 0) {
      tickStep = 1;
    } else if (tickStep > 16) {
      tickStep = 16;
    }
    tickStep <<= 2;
    tickAccumulator = 0;
    bonusScore = 0;
    roundScore = 0;
    roundOver = false;
  }

  /**
   * Advances the count-up one tick towards score, crediting a coin to bonusScore each time the
   * running total passes 1000. Because the running total resets to 0 instead of subtracting, the
   * credit can lag. The bonus is therefore raised to score / 1000 before the final commit.
   */
  private static void tickCountdown(int score) {
    if (!roundOver && roundScore < score) {
      roundScore += tickStep;
      tickAccumulator += tickStep;
      if (tickAccumulator >= 1000) {
        tickAccumulator = 0;
        bonusScore++;
      }
      if (roundScore >= score) {
        if (bonusScore < score / 1000) {
          bonusScore = score / 1000;
        }
        commitScore(score);
      }
    }
  }

  /**
   * Ends the count-up: it shows the final score, adds score / 1000 coins (2500 gives 2) and moves
   * the bonus into coins. The shown coins + bonusScore stays the same through this. Later calls do
   * nothing once the round is over.
   */
  private static void commitScore(int score) {
    if (roundOver) {
      return;
    }
    roundScore = score;
    coins += score / 1000;
    bonusScore = 0;
    roundOver = true;
    SaveDataStore.transferStore("SYSDATA", 0);
  }

  /**
   * Builds the two panel animations. Image 92 is split into 2 frames of 400 ms each, and image 93
   * into 3 frames of 120, 120 and 100 ms. This is skipped in game mode 1, and the other panel
   * methods then return early too.
   */
  public static void loadPanels() {
    if (gameMode == 1) {
      return;
    }
    panelIndex = 0;
    panels[0] = new SpriteAnimation(new int[] {
        SpriteManager.images[92].getWidth() / 2
      }, new int[] {
        SpriteManager.images[92].getHeight()
      }, new long[][] {
        {
          400L, 400L
        }
      });
    panels[1] = new SpriteAnimation(new int[] {
        SpriteManager.images[93].getWidth() / 3
      }, new int[] {
        SpriteManager.images[93].getHeight()
      }, new long[][] {
        {
          120L, 120L, 100L
        }
      });
  }

  /**
   * Switches to the shaking animation as soon as shaking starts. It goes back to idle only once
   * shaking has stopped and the shaking animation has played through. Then it advances whichever
   * animation is active.
   */
  public static void drawPanelsTick(long delta) {
    if (gameMode == 1) {
      return;
    }
    switch (panelIndex) {
      case 0:
        if (shaking) {
          panelIndex = 1;
          panels[1].reset();
        }
        break;
      case 1:
        if (!shaking && panels[1].isFinished()) {
          panelIndex = 0;
          panels[0].reset();
        }
        break;
    }

    panels[panelIndex].advance(delta);
  }

  /**
   * Draws the animation chosen by the last drawPanelsTick with the matching sprite sheet.
   */
  public static void drawPanels(Canvas2 g, int x, int y) {
    if (gameMode == 1) {
      return;
    }
    switch (panelIndex) {
      case 0:
        panels[0].render(g, SpriteManager.images[92], x, y, 33);
        return;
      case 1:
        panels[1].render(g, SpriteManager.images[93], x, y, 33);
        break;
    }
  }

  /**
   * Builds the options menu with four entries, or five when vibration is supported; the vibration
   * entry goes in before the last one. It fills in the sound and vibration switches, then moves a
   * pending restart into the armed state.
   */
  public static void setupMenu() {
    if (SoundManager.isPlaying) {
      SoundManager.stop();
    }
    int count = 3;
    count++;
    if (SweetBubblesCanvas.vibrateSupported) {
      count++;
    }
    byte[][] frames = new byte[count][];
    int idx = 0;
    frames[idx++] = animationFrames[0];
    frames[idx++] = animationFrames[1];
    frames[idx++] = animationFrames[2];
    if (SweetBubblesCanvas.vibrateSupported) {
      frames[idx++] = animationFrames[3];
    }
    frames[idx++] = animationFrames[4];
    SelectorMenu.setup(Localization.strings, frames, (byte) 26, (short) 160, (short) 120, 0, idx, 3, 0, 0, GameScreenManager.layoutHeight);

    SelectorMenu.setValue(2, (!SoundManager.isPlaying) ? 0 : 1);
    if (SweetBubblesCanvas.vibrateSupported) {
      // With vibration supported, idx is 5, so this sets entry 3, the vibration entry.
      SelectorMenu.setValue(idx - 2, (!SweetBubblesCanvas.vibrateEnabled) ? 0 : 1);
    }
    SelectorMenu.needsRedraw = true;
    if (pendingRestart) {
      pendingRestart = false;
      restartArmed = true;
    }
    onMenuOpened();
  }

  /**
   * Runs the options menu. Selections are ignored until the menu has slid fully in to scrollY
   * -240. Entry 0 or back goes to scene 104, entry 1 to 106, the last entry to 107, and entries 2
   * and 3 open the sound and vibration switches. After the hide animation, the scene is switched.
   */
  public static void updateResult() {
    SelectorMenu.update();
    if (!SelectorMenu.isAnimating()) {
      if (SelectorMenu.isBackTapped() && scrollY <= -240) {
        nextScreen = 104;
        SelectorMenu.hide();
      } else if (SelectorMenu.isSelectTapped() && scrollY <= -240) {
        if (SelectorMenu.selected == 0) {
          nextScreen = 104;
          SelectorMenu.hide();
        } else if (SelectorMenu.selected == 1) {
          nextScreen = 106;
          SelectorMenu.hide();
        } else if (SelectorMenu.selected == 2) {
          SelectorMenu.openSubmenu();
        } else if (SweetBubblesCanvas.vibrateSupported && SelectorMenu.selected == 3) {
          SelectorMenu.openSubmenu();
        } else if (SelectorMenu.selected == SelectorMenu.itemCount - 1) {

          nextScreen = 107;
          SelectorMenu.hide();
        }
      } else if (SelectorMenu.isOptionTapped()) {
        // The submenu's item count tells the two switches apart: 2 items for sound, 3 for
        // vibration.
        if (SelectorMenu.getItemCount() == 2) {
          SoundManager.isPlaying = (SelectorMenu.getSelection() != 0);
          SaveDataStore.transferStore("SYSDATA", 0);
        }
        if (SweetBubblesCanvas.vibrateSupported && SelectorMenu.getItemCount() == 3) {
          SweetBubblesCanvas.vibrateEnabled = (SelectorMenu.optionFlags[3] != 0);
          if (SweetBubblesCanvas.vibrateEnabled) {
            SweetBubblesCanvas.startVibration(150);
          }
          SaveDataStore.transferStore("SYSDATA", 0);
        }
      }
      // slide the menu in: 240 pixels per 500 ms
      if (scrollY > -240) {
        // Example: a 50 ms frame moves the menu 24 pixels, so it arrives in 10 frames.
        scrollY = (int) (scrollY - 240L * SweetBubblesCanvas.frameDelta / 500L);
        if (scrollY < -240) {
          scrollY = -240;
        }
      }
    } else {
      // When returning to scene 104, the view scrolls back down to scrollLimit. The scene changes
      // only once it gets there.
      if (nextScreen == 104 && scrollY < scrollLimit) {
        scrollY = (int) (scrollY + 240L * SweetBubblesCanvas.frameDelta / 500L);
      }
      if (scrollY >= scrollLimit) {
        scrollY = scrollLimit;
      }
      if (SelectorMenu.isFinished()) {
        // A restart armed by setupMenu becomes pending again only when leaving through scene 104.
        if (restartArmed && nextScreen == 104) {
          pendingRestart = true;
          restartArmed = false;
        }
        if (scrollY == scrollLimit || nextScreen != 104) {
          SweetBubblesCanvas.switchScene(nextScreen);
        }
      }
    }
  }

  /**
   * Scenes 106 and 107 get a tiled background; other scenes draw the game behind the menu.
   */
  public static void renderResult(Canvas2 g) {
    if (SweetBubblesCanvas.sceneId > 105 && SweetBubblesCanvas.sceneId < 108) {
      tileScreen(g, SpriteManager.images[70], 0, 0);
    } else {
      drawGameScene(g, 11);
    }
    SelectorMenu.draw(g);
    if (SweetBubblesCanvas.softKeysHidden) {
      SweetBubblesCanvas.drawSideImages(g, -1, -1, 18);
    } else {
      SweetBubblesCanvas.drawSideImages(g, 17, -1, 18);
    }
  }

  /**
   * Sets up a two-entry confirmation menu with the cursor starting on entry 1.
   */
  public static void enterMenuScreen() {
    SelectorMenu.setup(Localization.strings, introFrames, (byte) 54, (short) 160, (short) 120, 1, introFrames.length, 3, 0, 0, GameScreenManager.layoutHeight);

    SelectorMenu.setCursor(1);
  }

  /**
   * Entry 0 requests scene 101. Entry 1 or back switches to scene 105 once the hide animation has
   * finished.
   */
  public static void updateConfirm() {
    SelectorMenu.update();
    if (!SelectorMenu.isAnimating()) {
      if (SelectorMenu.isBackTapped()) {
        nextScreen = 105;
        SelectorMenu.hide();
        return;
      }
      if (SelectorMenu.isSelectTapped()) {
        if (SelectorMenu.selected == 0) {
          nextScreen = 101;
          SelectorMenu.hide();
        } else if (SelectorMenu.selected == 1) {
          nextScreen = 105;
          SelectorMenu.hide();
        }

      }
    } else if (SelectorMenu.isFinished()) {
      if (nextScreen == 101) {
        SweetBubblesCanvas.requestScene(nextScreen);
        return;
      }
      SweetBubblesCanvas.switchScene(nextScreen);
    }
  }

  /**
   * Same two-entry menu as enterMenuScreen, with a different title string.
   */
  public static void enterSecondScreen() {
    SelectorMenu.setup(Localization.strings, introFrames, (byte) 21, (short) 160, (short) 120, 1, introFrames.length, 3, 0, 0, GameScreenManager.layoutHeight);

    SelectorMenu.setCursor(1);
  }

  /**
   * Entry 0 goes to the world map (scene 50) in game mode 0, or to scene 6 with rankMode -1
   * otherwise. Entry 1 or back returns to scene 105.
   */
  public static void updateSelect() {
    SelectorMenu.update();
    if (!SelectorMenu.isAnimating()) {
      if (SelectorMenu.isBackTapped()) {
        nextScreen = 105;
        SelectorMenu.hide();
        return;
      }
      if (SelectorMenu.isSelectTapped()) {
        if (SelectorMenu.selected == 0) {
          if (gameMode == 0) {
            WorldMap.progressState = 1;
            nextScreen = 50;
          } else {
            GameScreenManager.rankMode = -1;
            GameScreenManager.lastSelection = 0;
            nextScreen = 6;
          }
          SelectorMenu.hide();
          return;
        }
        if (SelectorMenu.selected == 1) {
          nextScreen = 105;
          SelectorMenu.hide();
        }

      }
    } else if (SelectorMenu.isFinished()) {
      if (nextScreen == 105) {
        SweetBubblesCanvas.switchScene(nextScreen);
        return;
      }
      SweetBubblesCanvas.requestScene(nextScreen);
    }
  }

  /**
   * Keeps the higher of the stored score and roundPoints for the current level. The mask reads the
   * stored short as unsigned, 0 to 65535. The store is saved even when the score did not improve.
   */
  private static void saveBest() {
    int oldBest = WorldMap.levelScores[WorldMap.currentWorld][WorldMap.levelPerWorld[WorldMap.currentWorld]] & 0xFFFF;

    if (roundPoints > oldBest) {
      WorldMap.levelScores[WorldMap.currentWorld][WorldMap.levelPerWorld[WorldMap.currentWorld]] = (short) roundPoints;
    }
    SaveDataStore.transferStore("PLYDATA", 0);
  }

  /**
   * Finish-screen logic for world mode. While counting, a confirm key or tap skips straight to the
   * final score. After that, confirm saves the best score and picks the map state: 3 and scene 109
   * after level 19, 2 when a new level was unlocked, 1 when replaying an older level.
   */
  public static void updateGameplay(boolean bonus) {
    if (bonus) {
      if (!roundOver) {
        if (SweetBubblesCanvas.consumeKeyBit((byte) 5, true) ||
          SweetBubblesCanvas.consumeSoftKey(0) ||
          SweetBubblesCanvas.consumeKeyBit((byte) 4, true) ||
          SweetBubblesCanvas.consumeKeyBit((byte) 15, true) ||
          SweetBubblesCanvas.wasPointerTapped()) {
          commitScore(roundPoints);
        }
        tickCountdown(roundPoints);
      } else if (SweetBubblesCanvas.consumeKeyBit((byte) 5, true) ||
        SweetBubblesCanvas.consumeSoftKey(0) ||
        SweetBubblesCanvas.consumeKeyBit((byte) 4, true) ||
        SweetBubblesCanvas.consumeKeyBit((byte) 15, true)) {
        // Progress moves on only when the level just played is the highest unlocked one.
        if (WorldMap.levelPerWorld[WorldMap.currentWorld] == WorldMap.unlockedLevels[WorldMap.currentWorld]) {


          if (WorldMap.levelPerWorld[WorldMap.currentWorld] == 19) {
            saveBest();
            WorldMap.progressState = 3;
            SweetBubblesCanvas.requestScene(109);
            return;
          }
          WorldMap.unlockedLevels[WorldMap.currentWorld]++;
          WorldMap.progressState = 2;
          saveBest();
          SweetBubblesCanvas.requestScene(50);
        } else {
          saveBest();
          WorldMap.progressState = 1;
          SweetBubblesCanvas.requestScene(50);
        }

      }
    }
  }

  /**
   * Draws the world-mode finish screen: a tiled background, the bobbing title, side images that
   * wobble outward and back, then the score row and the coin total. Soft key 17 shows during the
   * count-up and soft key 24 after it.
   */
  public static void renderFinish(Canvas2 g, int dy) {
    int similarity = 120 + (SpriteManager.images[74].getHeight() >> 2) + dy;

    int gameOverImageY = similarity - (SpriteManager.images[77].getHeight() >> 1);

    int finalScoreTextImageY = similarity -
      (SpriteManager.images[77].getHeight() >> 1) + (
        SpriteManager.images[73].getHeight() >> 1);

    int fsx = 160 + (SpriteManager.images[74].getWidth() >> 1) +
      (SpriteManager.images[75].getWidth() >> 1);
    int fx = 160 - (SpriteManager.images[74].getWidth() >> 1) -
      (SpriteManager.images[75].getWidth() >> 1);
    int fy = gameOverImageY - (SpriteManager.images[75].getHeight() >> 2);

    // The wobble changes direction each time the timer reaches half the width of image 75.
    // Example: width 60 gives a flip every 30 frames, for a 5-pixel swing.
    wobbleTimer++;
    if (wobbleDirection && wobbleTimer % 6 == 0) {
      wobbleOffset++;
    }
    if (!wobbleDirection && wobbleTimer % 6 == 0) {
      wobbleOffset--;
    }
    if (wobbleTimer == SpriteManager.images[75].getWidth() >> 1) {
      wobbleTimer = 0;
      wobbleDirection = !wobbleDirection;
    }

    // Math.max(1, 0) is 1, so the title falls one pixel per frame. Traced: it climbs 0, 4, 8, 12,
    // 16, then falls from 15 to -1, then jumps to 3.
    if (flashUp) {
      int fr = Math.max(1, 0);
      if ((flashOffset -= fr) < 0) {
        flashUp = false;
      }
    }
    if (!flashUp && (flashOffset += 4) > 13) {
      flashUp = true;
    }

    tileScreen(g, SpriteManager.images[70], 0, 0);

    g.drawImage(SpriteManager.images[74], 160,
      gameOverImageY - flashOffset, 3);

    g.drawImage(SpriteManager.images[77], 160, similarity, 3);
    g.drawImage(SpriteManager.images[75], fsx + wobbleOffset, fy, 3);
    g.drawImage(SpriteManager.images[75], fx - wobbleOffset, fy, 3);

    g.drawImage(SpriteManager.images[76], fx - wobbleOffset, gameOverImageY, 3);

    g.drawImage(SpriteManager.images[76], fsx + wobbleOffset, gameOverImageY, 3);

    g.drawImage(SpriteManager.images[73], 160, finalScoreTextImageY, 3);

    int ao = finalScoreTextImageY + (SpriteManager.images[73].getHeight() >> 1) +
      (SpriteManager.images[78].getHeight() >> 4);
    g.drawImage(SpriteManager.images[78], 160, ao, 3);
    int finalScoreTextYTextY = finalScoreTextImageY -
      (SpriteManager.images[73].getHeight() >> 1) + (
        SpriteManager.images[73].getHeight() >> 2) - (
        SpriteManager.images[73].getHeight() >> 4);

    BitmapFont.drawString(g, 0, Localization.strings[81], 160, finalScoreTextYTextY, 17, -1);


    int scoreWidth = SpriteManager.images[79].getWidth() +
      BitmapFont.stringWidth(0, new StringBuffer().append(" ").append(roundScore).toString());
    int ly = similarity + SpriteManager.images[79].getHeight() +
      SpriteManager.images[79].getCenterY();

    g.drawImage(SpriteManager.images[79], 160 -
      (scoreWidth >> 1), ly, 6);

    BitmapFont.drawString(g, 0, (new StringBuffer()).append(" ").append(roundScore).toString(), 160 -
      (scoreWidth >> 1) +
      SpriteManager.images[79].getWidth(), ly, 6, -1);

    int totalWidth = SpriteManager.images[69].getWidth() +
      BitmapFont.stringWidth(0, new StringBuffer().append(" ").append(coins + bonusScore).toString());

    // The shift binds last, so ao becomes the midpoint between the text line below image 78 and
    // the score row at ly.
    ao = (ao + SpriteManager.images[78].getCenterY()) - (BitmapFont.getHeight(0) >> 1) + ly >> 1;
    g.drawImage(SpriteManager.images[69], 160 - (totalWidth >> 1), ao, 6);


    BitmapFont.drawString(g, 0, (new StringBuffer()).append(" ").append(coins + bonusScore).toString(), 160 -
      (totalWidth >> 1) +
      SpriteManager.images[69].getWidth(), ao, 6, -1);

    if (!roundOver) {
      SweetBubblesCanvas.drawSideImages(g, 17, -1, -1);
      return;
    }
    SweetBubblesCanvas.drawSideImages(g, 24, -1, -1);
  }

  /**
   * Finish-screen logic for the ranked modes, scenes 992 and 993. It counts up, skips on any key
   * or tap, then records a pending rank score once behind a dialog. Dismissing the dialog sets
   * pendingReturn, which opens the ranking (scene 13) on the next idle frame. Confirm replays
   * through scene 101, and back opens the ranking for this scene's mode.
   */
  public static void updateLevel(boolean bonus) {
    if (!bonus) {
      return;
    }
    if (SweetBubblesCanvas.spritePanel.getPhase() == 0) {
      if (pendingReturn) {
        pendingReturn = false;
        int mode = (gameMode == 1) ? 0 : 2;
        GameScreenManager.rankMode = mode;
        SweetBubblesCanvas.requestScene(13);
        return;
      }
      if (!roundOver) {
        if (SweetBubblesCanvas.consumeKeyBit((byte) 6, true) ||
          SweetBubblesCanvas.consumeSoftKey(1) ||
          SweetBubblesCanvas.consumeKeyBit((byte) 5, true) ||
          SweetBubblesCanvas.consumeSoftKey(0) ||
          SweetBubblesCanvas.consumeKeyBit((byte) 4, true) ||
          SweetBubblesCanvas.consumeKeyBit((byte) 15, true) ||
          SweetBubblesCanvas.wasPointerTapped()) {
          commitScore(roundPoints);
        }
        tickCountdown(roundPoints);
      } else {
        // Only one rank flag is used; both are cleared so the dialog and the save happen once.
        if (zRankPending || eRankPending) {
          SweetBubblesCanvas.spritePanel.showDialog(Localization.strings[77], 1, Localization.strings[78], 1, new SpriteImage[] {
              SpriteManager.images[17], null, null
            }, 160, 120, 220, 165, -292728, -207917, -1);

          if (zRankPending) {
            GameScreenManager.zScore = roundPoints;
          } else if (eRankPending) {
            GameScreenManager.eScore = roundPoints;
          }
          zRankPending = false;
          eRankPending = false;
          SaveDataStore.transferStore("RNKDATA", 0);
        }

        if (SweetBubblesCanvas.consumeKeyBit((byte) 5, true) ||
          SweetBubblesCanvas.consumeSoftKey(0) ||
          SweetBubblesCanvas.consumeKeyBit((byte) 4, true) ||
          SweetBubblesCanvas.consumeKeyBit((byte) 15, true)) {

          // The game mode for the replay comes from the current scene: 992 gives 1, and anything
          // else gives 2.
          gameMode = (SweetBubblesCanvas.sceneId == 992) ? 1 : 2;
          SweetBubblesCanvas.requestScene(101);
        } else if (SweetBubblesCanvas.consumeKeyBit((byte) 6, true) ||
          SweetBubblesCanvas.consumeSoftKey(1)) {

          if (SweetBubblesCanvas.sceneId == 992) {
            GameScreenManager.rankMode = 1;
          } else if (SweetBubblesCanvas.sceneId == 993) {
            GameScreenManager.rankMode = 2;
          }
          GameScreenManager.lastSelection = 0;
          SweetBubblesCanvas.requestScene(13);
        }

      }
    } else if (SweetBubblesCanvas.spritePanel.wasPressed(0) || SweetBubblesCanvas.consumeKeyBit((byte) 5, true) || SweetBubblesCanvas.consumeSoftKey(0) || SweetBubblesCanvas.consumeKeyBit((byte) 4, true) || SweetBubblesCanvas.consumeKeyBit((byte) 15, true)) {

      BackgroundLayer.reset();
      pendingReturn = true;
    }

    // The dialog panel is updated on every call, including frames where it is closed.
    SweetBubblesCanvas.spritePanel.update(SweetBubblesCanvas.frameDelta, SweetBubblesCanvas.consumeKeyBit((byte) 12, false) || SweetBubblesCanvas.consumeKeyBit((byte) 0, false), SweetBubblesCanvas.consumeKeyBit((byte) 18, false) || SweetBubblesCanvas.consumeKeyBit((byte) 1, false), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], (SweetBubblesCanvas.pointerState[0] == 1), (SweetBubblesCanvas.pointerState[0] == 2), (SweetBubblesCanvas.pointerState[0] == 0));
  }

  /**
   * Draws the ranked finish screen. Scene 992 uses image 13 and string 74; others use image 14 and
   * string 75. Then come the coin row and the score row under it. Soft keys are drawn only while
   * no dialog is open.
   */
  public static void renderAbout(Canvas2 g, int dy) {
    g.setClip(0, 0, 320, 240);

    tileScreen(g, SpriteManager.images[70], 0, 0);

    int th;
    int ah;
    if (SweetBubblesCanvas.sceneId == 992) {
      // The title sits a quarter of the way down the space left over by the two images, moved by
      // dy.
      th = (240 - ((SpriteManager.images[13].getHeight() >> 1) + SpriteManager.images[77].getHeight()) >> 2) + dy;
      ah = SpriteManager.images[13].getHeight();
    } else {
      th = (240 - ((SpriteManager.images[14].getHeight() >> 1) + SpriteManager.images[77].getHeight()) >> 2) + dy;
      ah = SpriteManager.images[14].getHeight();
    }

    int score = 120 + (ah >> 2) + dy;
    String str;
    if (SweetBubblesCanvas.sceneId == 992) {
      str = Localization.strings[74];
      g.drawImage(SpriteManager.images[77], 160, score, 3);

      g.drawImage(SpriteManager.images[13], 160, score -
        (SpriteManager.images[77].getHeight() >> 1), 3);
    } else {
      str = Localization.strings[75];
      g.drawImage(SpriteManager.images[77], 160, score, 3);

      g.drawImage(SpriteManager.images[14], 160, score -
        (SpriteManager.images[77].getHeight() >> 1), 3);
    }

    BitmapFont.drawString(g, 0, str, 160, th, 3, -1);

    int totalWidth = SpriteManager.images[69].getWidth() +
      BitmapFont.stringWidth(0, new StringBuffer().append(" ").append(coins + bonusScore).toString());
    int sw = SpriteManager.images[79].getWidth() +
      BitmapFont.stringWidth(0, new StringBuffer().append(" ").append(roundScore).toString());

    int c = score - (SpriteManager.images[69].getWidth() >> 2);
    g.drawImage(SpriteManager.images[69], 160 - (totalWidth >> 1), c, 6);


    BitmapFont.drawString(g, 0, (new StringBuffer()).append(" ").append(coins + bonusScore).toString(), 160 -
      (totalWidth >> 1) +
      SpriteManager.images[69].getWidth(), c, 6, -1);

    c += SpriteManager.images[79].getHeight() +
      (SpriteManager.images[69].getWidth() >> 1);
    g.drawImage(SpriteManager.images[79], 160 - (sw >> 1), c, 6);


    BitmapFont.drawString(g, 0, (new StringBuffer()).append(" ").append(roundScore).toString(), 160 - (sw >>
      1) +
      SpriteManager.images[79].getWidth(), c, 6, -1);

    if (SweetBubblesCanvas.spritePanel.getPhase() == 0) {
      if (!roundOver) {
        SweetBubblesCanvas.drawSideImages(g, 17, -1, -1);
        return;
      }

      SweetBubblesCanvas.drawSideImages(g, 23, -1, 18);
    }
  }

  /**
   * Leaves the help screen: back goes to the world map in state 1, and confirm goes to scene 101.
   * Player data is saved either way.
   */
  public static void updateHelp(boolean bonus) {
    if (!bonus) {
      return;
    }
    if (SweetBubblesCanvas.consumeKeyBit((byte) 6, true) || SweetBubblesCanvas.consumeSoftKey(1)) {
      SaveDataStore.transferStore("PLYDATA", 0);
      WorldMap.progressState = 1;
      SweetBubblesCanvas.requestScene(50);
    } else if (SweetBubblesCanvas.consumeKeyBit((byte) 5, true) || SweetBubblesCanvas.consumeSoftKey(0) || SweetBubblesCanvas.consumeKeyBit((byte) 4, true) || SweetBubblesCanvas.consumeKeyBit((byte) 15, true)) {

      SaveDataStore.transferStore("PLYDATA", 0);
      SweetBubblesCanvas.requestScene(101);
    }
  }

  /**
   * Draws a static screen of three images stacked on the centre line, with string 80 placed in the
   * upper part of image 82.
   */
  public static void renderOverlay(Canvas2 g, int dy) {
    int score = 120 + dy;
    int pf = score -
      (SpriteManager.images[84].getHeight() >> 1) + (
        SpriteManager.images[82].getHeight() >> 1);

    tileScreen(g, SpriteManager.images[70], 0, 0);

    g.drawImage(SpriteManager.images[84], 160, score, 3);

    g.drawImage(SpriteManager.images[82], 160, pf, 3);
    BitmapFont.drawString(g, 0, Localization.strings[80], 160, pf - (SpriteManager.images[82].getHeight() >> 1) + (SpriteManager.images[82].getHeight() >> 2) + (
      SpriteManager.images[82].getHeight() >> 3), 3, -1);


    g.drawImage(SpriteManager.images[83], 160, score, 3);

    SweetBubblesCanvas.drawSideImages(g, 23, -1, 25);
  }

  /**
   * Any confirm, back or tap returns to the world map with the first entry selected.
   */
  public static void updateLocked() {
    if (SweetBubblesCanvas.consumeKeyBit((byte) 5, true) ||
      SweetBubblesCanvas.consumeSoftKey(0) ||
      SweetBubblesCanvas.consumeKeyBit((byte) 6, true) ||
      SweetBubblesCanvas.consumeSoftKey(1) ||
      SweetBubblesCanvas.consumeKeyBit((byte) 15, true) ||
      SweetBubblesCanvas.consumeKeyBit((byte) 4, true) ||
      SweetBubblesCanvas.wasPointerTapped()) {

      GameScreenManager.lastSelection = 0;
      SweetBubblesCanvas.requestScene(50);
    }
  }

  /**
   * Draws the pause screen. Image 81 sits a third of the way into the free space, and the blinking
   * text sits at two thirds.
   */
  public static void renderPause(Canvas2 g) {
    g.setClip(0, 0, 320, 240);
    g.setColor(-1);

    GameScreenManager.paintPanel(g, 0, false);

    int freeSpace = 240 - (
      SpriteManager.images[81].getHeight() + BitmapFont.getHeight(1));

    g.setColor(-1);
    g.drawImage(SpriteManager.images[81], 160,
      (SpriteManager.images[81].getHeight() >>
      1) + freeSpace / 3, 3);

    if (SweetBubblesCanvas.isPulsing(100)) {
      BitmapFont.drawString(g, 0, Localization.strings[43], 160,
        SpriteManager.images[81].getHeight() + (freeSpace / 3 << 1) +
        (BitmapFont.getHeight(1) >> 1), 3, -1);
    }
  }

  /**
   * Linear search for value in levelCodes, returning -1 if it is absent. Example: 6 gives index 2.
   */
  private static int findLevelCodeIndex(int value) {
    for (int i = 0; i < levelCodes.length; i++) {
      if (value == levelCodes[i]) {
        return i;
      }
    }
    return -1;
  }

  /**
   * True when level is one of the codes and either its unlockedLevels entry is still false or
   * bonusMode is set. Example: level 4 with entry 1 false gives true.
   */
  public static boolean isLevelUnlocked(int level) {
    if (findLevelCodeIndex(level) != -1 && (!unlockedLevels[findLevelCodeIndex(level)] ||
      bonusMode)) {

      return true;
    }
    return false;
  }

  /**
   * Opens the power-up dialog for a level from levelCodes, loading its image as "/pw_up" + (index
   * + 1) + ".png"; level 2 loads /pw_up1.png. It resets the timer that updateQuit uses. If the
   * image cannot be loaded, it goes straight to scene 103.
   */
  public static void showPopup(int level) {
    try {
      SweetBubblesCanvas.spritePanel.showDialog(Localization.strings[86 + findLevelCodeIndex(level)], 1, Localization.strings[91 + findLevelCodeIndex(level)], 1, SpriteImage.load(new StringBuffer().append("/pw_up").append(findLevelCodeIndex(level) + 1).append(".png").toString()), new SpriteImage[] {
          SpriteManager.images[17], null, null
        }, 160, 120, Math.min(319, 272), 165, -292728, -207917, -1);

      popupTimer = 0L;
      popupShown = false;
    } catch (IOException e) {
      SweetBubblesCanvas.requestScene(103);
    }
  }

  public static void showHintOne() {
    SweetBubblesCanvas.spritePanel.showDialog(Localization.strings[34], 1, Localization.strings[96], 1, new SpriteImage[] {
        SpriteManager.images[17], null, null
      }, 160, 120, 255, 165, -292728, -207917, -1);
    tipShown[0] = true;
  }

  public static void showHintTwo() {
    SweetBubblesCanvas.spritePanel.showDialog(Localization.strings[35], 1, Localization.strings[97], 1, new SpriteImage[] {
        SpriteManager.images[17], null, null
      }, 160, 120, 255, 165, -292728, -207917, -1);
    tipShown[1] = true;
  }

  /**
   * Runs the power-up dialog. While it is open, confirm resets the background only in phase 2. In
   * game mode 0, a one-time message appears after a second. Once the dialog has closed, game mode
   * 0 records the code's entry and saves system data, then scene 103 is requested.
   */
  public static void updateQuit(int level) {
    if (SweetBubblesCanvas.spritePanel.getPhase() != 0) {
      if ((SweetBubblesCanvas.spritePanel.wasPressed(0) ||
        SweetBubblesCanvas.consumeKeyBit((byte) 5, true) ||
        SweetBubblesCanvas.consumeSoftKey(0) ||
        SweetBubblesCanvas.consumeKeyBit((byte) 4, true) ||
        SweetBubblesCanvas.consumeKeyBit((byte) 15, true)) &&
        SweetBubblesCanvas.spritePanel.getPhase() == 2) {


        BackgroundLayer.reset();
      }
      SweetBubblesCanvas.spritePanel.update(SweetBubblesCanvas.frameDelta, SweetBubblesCanvas.consumeKeyBit((byte) 12, false) || SweetBubblesCanvas.consumeKeyBit((byte) 0, false), SweetBubblesCanvas.consumeKeyBit((byte) 18, false) || SweetBubblesCanvas.consumeKeyBit((byte) 1, false), SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], (SweetBubblesCanvas.pointerState[0] == 1), (SweetBubblesCanvas.pointerState[0] == 2), (SweetBubblesCanvas.pointerState[0] == 0));


      if (gameMode == 0) {
        // after one second of showing the dialog, show the extra message once
        if (popupTimer > 1000L && !popupShown) {
          popupShown = true;
          SweetBubblesCanvas.overlayPanel.showMessage(Localization.strings[98], 1, 300, -292728, -1);


          // Returning here skips adding frame time on the frame the message appears.
          return;
        }
        popupTimer += SweetBubblesCanvas.frameDelta;
      }


      return;
    }
    if (gameMode == 0) {
      unlockedLevels[findLevelCodeIndex(level)] = true;
      SaveDataStore.transferStore("SYSDATA", 0);
    }
    SweetBubblesCanvas.requestScene(103);
  }

  public static void renderOverlayFrame(Canvas2 g) {
    SweetBubblesCanvas.spritePanel.draw(g);
  }

  /**
   * Drops the reference to the shared game buffer.
   */
  public static void clearImageCache() {
    gameBuffer = null;
  }

  /**
   * Makes an image of whole tiles at least one tile larger than the area. The height always covers
   * 240 pixels. Example: width 320 with a 48-pixel tile gives 336 x 288.
   */
  public static SpriteImage makeTileImage(int imgW, int imgH, SpriteImage tile) {
    int cols = imgW / tile.getWidth() + 1;
    int rows = 240 / tile.getHeight() + 1;
    return new SpriteImage(cols * tile.getWidth(), rows * tile.getHeight());
  }

  /**
   * Tiles target with the tile's width as the step on both axes. Drawing starts one tile before
   * the scroll phase so the edges are covered. Example: scrollX 70 and size 32 give x positions
   * -26, 6, 38, and so on.
   */
  public static void tileBackground(SpriteImage target, SpriteImage tile, int scrollX, int scrollY) {
    int size = tile.getWidth();
    int startX = scrollX % size;
    int startY = scrollY % size;
    for (int y = startY - size; y < target.getHeight() + size; y += size) {
      for (int x = startX - size; x < target.getWidth() + size; x += size) {
        target.getCanvas().drawImage(tile, x, y, 0);
      }
    }
  }

  /**
   * Same tiling as tileBackground, drawn straight onto the 320x240 screen.
   */
  private static void tileScreen(Canvas2 g, SpriteImage tile, int scrollX, int scrollY) {
    g.setClip(0, 0, 320, 240);
    int size = tile.getWidth();
    int startX = scrollX % size;
    int startY = scrollY % size;
    for (int y = startY - size; y < 240 + size; y += size) {
      for (int x = startX - size; x < 320 + size; x += size) {
        g.drawImage(tile, x, y, 0);
      }
    }

  }

  /**
   * While shaking, flips the sign of shakeSpeed and shakeVelocity on every call. The size comes
   * from randomBelow(300) / 100 and randomBelow(200) / 100. Each test and its value use separate
   * draws, and 1 is used only when the tested draw's quotient is 0. When shaking stops, both are
   * reset to 0.
   */
  public static void updatePanels() {
    if (shaking) {
      shakeSpeed = (shakeSpeed > 0) ?
        -((SweetBubblesCanvas.randomBelow(300) / 100 > 0) ? (SweetBubblesCanvas.randomBelow(300) / 100) : 1) : (
          (SweetBubblesCanvas.randomBelow(300) / 100 > 0) ?
          (SweetBubblesCanvas.randomBelow(300) / 100) : 1);
      if (shakeVelocity > 0) {
        shakeVelocity = -((SweetBubblesCanvas.randomBelow(200) / 100 > 0) ? (SweetBubblesCanvas.randomBelow(200) / 100) : 1);
        return;
      }
      shakeVelocity = (SweetBubblesCanvas.randomBelow(200) / 100 > 0) ? (SweetBubblesCanvas.randomBelow(200) / 100) : 1;

      return;
    }
    shakeSpeed = 0;
    shakeVelocity = 0;
  }
}
