/*
 * Runs several front-end screens of the game as paired update and draw routines. These are a
 * three-item shop paid for in coins, a main menu and two yes/no menus, a post-round tally that
 * counts the score up and turns it into coins, results, badge and overlay screens, and popups that
 * announce power-ups. Each update routine polls GameController input flags once per frame and
 * changes static state that its matching draw routine reads, such as slide offsets, pulse arrays
 * and the shown score. It then passes a numeric state id to GameController.switchTo or
 * transitionTo. Purchases, finished tallies and level records are saved through DataStore.save
 * under named keys.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.Canvas;
import unnamed.Image;
import unnamed.LevelProgress;
import unnamed.Sound;

/**
 * All members are static and work directly on fields inherited from BaseScreen (coins,
 * displayCoins, ownedCounts, roundScore, menuOffset, mode and several flags), so no instance is
 * needed.
 */
public final class CheatFlags extends BaseScreen {
   /**
    * Horizontal pixel shift that slides the shop in from the right; updateShop ignores all input
    * until it has decayed to zero.
    */
   static float slideOffset;
   /**
    * While -1, the shop's own back and confirm keys are live. Otherwise it holds the state id that
    * updateShop switches to once the menu has closed.
    */
   static int shopExitState;
   /**
    * Pixel gap between item columns: item 0 is drawn 44 px left of centre, item 1 at centre and
    * item 2 44 px right.
    */
   private static int itemSpacing = 44;
   /**
    * Coin price for each item index, read both for buying and for choosing the affordable or
    * unaffordable sprites.
    */
   private static int[] itemPrices = new int[]{40, 60, 30};
   static int selectedItem;
   /**
    * Starts at -1 so the first shop frame always differs from selectedItem and fills in the
    * description text.
    */
   static int lastSelectedItem = -1;
   /**
    * When levelMode is not 2, key navigation wraps over itemCount - 1 entries, and index itemCount
    * - 1 is treated as a close entry rather than an item.
    */
   static int itemCount;
   /**
    * Extra icon scale in 1/256 units added to 256 while drawing; paired with itemPulseState, where
    * 0 means idle, 1 means armed and 2 means shrinking.
    */
   static int[] itemPulse = new int[3];
   static int[] itemPulseState = new int[3];
   /**
    * The same pulse scheme as the item arrays, for five power-up slots; this class only advances
    * them.
    */
   static int[] powerUpPulse = new int[5];
   static int[] powerUpPulseState = new int[5];
   /**
    * Score currently displayed during the tally; it climbs toward roundScore by countStep per
    * frame.
    */
   static int shownScore;
   /**
    * Coins earned so far in the tally that are not yet added to coins; the screens draw coins +
    * bonusCoins so the total appears to grow live.
    */
   static int bonusCoins;
   /**
    * Points counted since the last bonus coin, reset to zero each time it reaches 1000.
    */
   private static int coinCounter;
   private static boolean countDone;
   /**
    * Points added to shownScore per frame, fixed by beginRound.
    */
   private static int countStep;
   /**
    * Each row lists string ids for one menu entry. showMenu uses rows 0, 1, 4 and optionally 3,
    * whose two ids match the two values set through Menu.setOption.
    */
   private static final byte[][] mainMenuItems = new byte[][]{{20}, {41}, {11, 12, 13, 14}, {16, 15}, {21}};
   private static final byte[][] yesNoItems = new byte[][]{{7}, {8}};
   /**
    * State id chosen when a menu starts closing, used only once Menu reports it has finished.
    */
   private static int nextState;
   /**
    * Direction of the side sprites' drift in drawMenu: true moves them outward, false moves them
    * back.
    */
   private static boolean swingOut = true;
   private static int swingTimer = 0;
   private static int swingOffset = 0;
   private static int spareCounter = 0;
   /**
    * Vertical lift of the top banner in drawMenu; it rises 4 px per frame to just above 12, then
    * falls 1 px per frame to below 0.
    */
   private static int bobOffset = 0;
   private static boolean bobFalling = false;
   static boolean[] tutorialShown = new boolean[]{false, false};
   /**
    * Indexed like powerUpIds; set to true once a power-up popup has been closed in mode 0, after
    * which isUnlocked reports false unless unlockAll is set.
    */
   static boolean[] powerUpSeen = new boolean[]{false, false, false, false, false};
   /**
    * Power-up ids. powerUpIndex maps an id to its position, which picks strings 86+i and 91+i and
    * the image pw_up(i+1).png.
    */
   private static byte[] powerUpIds = new byte[]{2, 4, 6, 8, 10};
   /**
    * Milliseconds the reward popup has been open, advanced in handleReward.
    */
   private static long popupTimer;
   private static boolean bannerShown;
   /**
    * Random offsets whose signs flip on each updateBounce call while the bounce flag is set.
    */
   static int bounceDx = 0;
   static int bounceDy = 0;

   /**
    * Runs one shop frame. It first finishes the slide-in, then eases the displayed coin count,
    * advances pulses and handles navigation, purchase and exit. Once the menu reports state 0 with
    * an exit state pending, it switches to that state.
    */
   static void updateShop() {
      if (slideOffset > 0.0F) {
         // Each frame removes a quarter of the offset plus 0.001, for example 100 becomes 74.999.
         // The constant makes the offset reach zero in a finite number of frames instead of
         // shrinking forever.
         slideOffset = (float)(slideOffset - (slideOffset / 8.0F * 2.0F + 0.001));
         return;
      }

      slideOffset = 0.0F;
      // Moves the shown balance one coin per frame toward the real one, so a purchase plays as a
      // countdown.
      if (displayCoins > coins) {
         displayCoins--;
      } else if (displayCoins < coins) {
         displayCoins++;
      }

      updateItemPulses();
      // Input is handled while the menu is open, or while no exit is pending even if it has
      // closed.
      if (GameController.mainMenu.getState() != 0 || shopExitState == -1) {
         // && binds tighter than ||, so key 5 only counts when shopExitState is -1, while soft key
         // 0 always triggers. The same holds for key 6 and soft key 1 below.
         if (shopExitState == -1 && GameController.isPressed((byte)5, true) || GameController.isSoftKeyPressed(0)) {
            shopExitState = 101;
            GameController.mainMenu.close();
            return;
         }

         if (shopExitState == -1 && GameController.isPressed((byte)6, true) || GameController.isSoftKeyPressed(1)) {
            shopExitState = 50;
            GameController.mainMenu.close();
            return;
         }

         if (GameController.isPressed((byte)3, true) || GameController.isPressed((byte)16, true)) {
            // Wraps forward over the reachable entries. With itemCount 4 and levelMode not 2, the
            // count is 3, so index 2 goes to 0.
            selectedItem = (selectedItem + 1) % (GameController.levelMode != 2 ? itemCount - 1 : itemCount);
         }

         if (GameController.isPressed((byte)2, true) || GameController.isPressed((byte)14, true)) {
            // Moving back from 0 wraps to the last reachable index; this is 2 in the itemCount 4
            // case when levelMode is not 2.
            selectedItem = selectedItem == 0 ? (GameController.levelMode != 2 ? itemCount - 2 : itemCount - 1) : selectedItem - 1;
         }

         // The description text is reset only when the selection changes, so the menu is not
         // rebuilt every frame.
         if (lastSelectedItem != selectedItem) {
            GameController.mainMenu.setText(Resources.entries[50 + selectedItem], 1, 88, 154, 88, 55, -207917, 3, -1);
            GameController.mainMenu.show(true);
            lastSelectedItem = selectedItem;
         }

         GameController.mainMenu.processInput(GameController.pointerX, GameController.isPressed((byte)0, false) || GameController.isPressed((byte)12, false), GameController.isPressed((byte)1, false) || GameController.isPressed((byte)18, false), GameController.keyCodes[0], GameController.keyHeld[0], GameController.keyState[0] == 1, GameController.keyState[0] == 2, GameController.keyState[0] == 0);
         if (GameController.isPressed((byte)4, true) || GameController.isPressed((byte)15, true)) {
            // The close entry shuts the menu without buying anything and without setting
            // shopExitState.
            if (selectedItem == itemCount - 1 && GameController.levelMode != 2) {
               GameController.mainMenu.close();
               return;
            }

            boolean bought = false;
            // A purchase needs enough coins and fewer than 99 already owned; if either test fails,
            // nothing changes. For example, 50 coins cannot buy item 1, which costs 60.
            if (coins >= itemPrices[selectedItem] && ownedCounts[selectedItem] < 99) {
               coins -= itemPrices[selectedItem];
               bought = true;
            }

            if (bought) {
               ++ownedCounts[selectedItem];
               // Saved right after the count is raised, so the spent coins and the new count are
               // stored together; the pulse then gives visual feedback.
               DataStore.save("PLYDATA", 0);
               animateItem(selectedItem);
            }
         }

         return;
      }

      // Reached only when the menu has closed and an exit state was chosen.
      GameController.switchTo(shopExitState);
   }

   /**
    * Draws the shop in layers: background fill, panel, title, coin balance, blinking cursor, the
    * three item columns, then the menu text and soft keys. Everything is shifted left by
    * slideOffset, and nothing but the fill is drawn until sprite 5 exists.
    */
   static void drawShop(Canvas canvas) {
      canvas.setColor(-4267280);
      canvas.fillRect(0, 0, 176, 220);
      if (SpriteBank.sprites[5] == null) {
         return;
      }

      canvas.drawImage(SpriteBank.sprites[5], 88 - (int)slideOffset, 110, 3);
      // Subtraction happens before the shift, so y is (220 - panelHeight) / 4; a 140 px panel puts
      // the title at y 20.
      TextRenderer.drawText(canvas, 0, Resources.entries[83], 88, 220 - SpriteBank.sprites[5].getHeight() >> 2, 3, -1);
      int top = 110 - (SpriteBank.sprites[5].getHeight() >> 1);
      int coinWidth = SpriteBank.sprites[69].getWidth() + TextRenderer.measureText(0, " " + displayCoins);
      canvas.drawImage(SpriteBank.sprites[69], 88 - (coinWidth >> 1) - (int)slideOffset, top + (SpriteBank.sprites[5].getHeight() >> 4), 6);
      TextRenderer.drawText(canvas, 0, " " + displayCoins, 88 - (int)slideOffset - (coinWidth >> 1) + SpriteBank.sprites[69].getWidth(), top + (SpriteBank.sprites[5].getHeight() >> 4), 6, -1);
      int cursorOffset = SpriteBank.sprites[38].getHeight() >> 2;
      if (GameController.blink(50)) {
         // The cursor sits over an item column, or at the bottom of the screen when the close
         // entry is selected.
         if (selectedItem < (GameController.levelMode != 2 ? itemCount - 1 : itemCount)) {
            canvas.drawImage(SpriteBank.sprites[38], 88 - (int)slideOffset + (selectedItem == 0 ? -itemSpacing : selectedItem == 1 ? 0 : itemSpacing), top + (SpriteBank.sprites[5].getHeight() >> 2), 3);
         } else {
            canvas.drawImage(SpriteBank.sprites[38], 88 - (int)slideOffset, 220 - SpriteBank.sprites[38].getHeight() + (SpriteBank.sprites[38].getHeight() >> 1) - cursorOffset, 3);
         }
      }

      for (int item = 0; item < 3; ++item) {
         int itemX = 88 - (int)slideOffset + (item == 0 ? -itemSpacing : item == 1 ? 0 : itemSpacing);
         canvas.setClip(0, 0, 176, 220);
         // An unaffordable item that is not pulsing uses the alternate frame (49) and icon
         // (58+item); otherwise sprites 48 and 55+item are used.
         canvas.drawImage(coins < itemPrices[item] && itemPulseState[item] == 0 ? SpriteBank.sprites[49] : SpriteBank.sprites[48], itemX, top + (SpriteBank.sprites[5].getHeight() >> 2), 3);
         // item icon grows while its purchase pulse runs
         canvas.setScale(256 + itemPulse[item], 256 + itemPulse[item]);
         canvas.drawImage(coins < itemPrices[item] && itemPulseState[item] == 0 ? SpriteBank.sprites[item + 58] : SpriteBank.sprites[item + 55], itemX, top + (SpriteBank.sprites[5].getHeight() >> 2), 3);
         canvas.setScale(256, 256);
         canvas.setClip(0, 0, 176, 220);
         TextRenderer.drawText(canvas, 1, "X " + ownedCounts[item], itemX, top + (SpriteBank.sprites[5].getHeight() >> 2) + (SpriteBank.sprites[5].getHeight() >> 4), 17, -1);
         canvas.drawImage(SpriteBank.sprites[69], itemX, top + (SpriteBank.sprites[5].getHeight() >> 1) - SpriteBank.sprites[69].getHeight(), 10);
         TextRenderer.drawText(canvas, 1, "" + itemPrices[item], itemX, top + (SpriteBank.sprites[5].getHeight() >> 1) - SpriteBank.sprites[69].getHeight() + (SpriteBank.sprites[69].getHeight() >> 3), 6, -1);
      }

      GameController.mainMenu.draw(canvas);
      canvas.setClip(0, 0, 176, 220);
      GameController.drawSoftKeys(canvas, 20, -1, 18);
   }

   /**
    * Only arms the pulse. updateItemPulses sets it to 160 on its next call.
    */
   static void animateItem(int item) {
      itemPulse[item] = 0;
      itemPulseState[item] = 1;
   }

   /**
    * For each item, turns an armed pulse into 160 and then removes 12 per frame until it reaches 0
    * or less, where it clamps to 0 and goes idle. From 160 this takes 14 frames, ending at -8
    * clamped to 0.
    */
   static void updateItemPulses() {
      for (int item = 0; item < 3; ++item) {
         switch (itemPulseState[item]) {
         case 1:
            itemPulse[item] = 160;
            itemPulseState[item] = 2;
            break;
         case 2:
            if (itemPulse[item] > 0) {
               itemPulse[item] -= 12;
               if (itemPulse[item] <= 0) {
                  itemPulse[item] = 0;
                  itemPulseState[item] = 0;
               }
            }
            break;
         default:
            break;
         }
      }

   }

   static void animatePowerUp(int slot) {
      powerUpPulse[slot] = 0;
      powerUpPulseState[slot] = 1;
   }

   /**
    * Same countdown as updateItemPulses, for the five power-up slots.
    */
   static void updatePowerUpPulses() {
      for (int slot = 0; slot < 5; ++slot) {
         switch (powerUpPulseState[slot]) {
         case 1:
            powerUpPulse[slot] = 160;
            powerUpPulseState[slot] = 2;
            break;
         case 2:
            if (powerUpPulse[slot] > 0) {
               powerUpPulse[slot] -= 12;
               if (powerUpPulse[slot] <= 0) {
                  powerUpPulse[slot] = 0;
                  powerUpPulseState[slot] = 0;
               }
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Prepares the score tally. A zero score is marked done at once, with no coin bonus. Otherwise
    * the counters are cleared and the step is roundScore / 64, clamped to 1..16 and then doubled.
    * For example, 5000 gives 78, clamped to 16, doubled to 32 per frame, which takes 157 frames.
    */
   public static void beginRound(boolean addBonus) {
      if (roundScore == 0) {
         shownScore = 0;
         countDone = true;
         return;
      }

      if (addBonus) {
         // The flat 10-coin bonus goes straight into coins and is not saved here; finishCount
         // saves later.
         coins += 10;
      }

      coinCounter = 0;
      bonusCoins = 0;
      shownScore = 0;
      countDone = false;
      countStep = roundScore / 64;
      if (countStep <= 0) {
         countStep = 1;
      } else if (countStep > 16) {
         countStep = 16;
      }

      countStep <<= 1;
   }

   /**
    * Adds one step to the shown score and counts a bonus coin for every 1000 counted points. When
    * the target is reached, it raises bonusCoins to target / 1000 to cover overshoot lost by
    * resetting coinCounter, then completes the tally.
    */
   private static void countScore(int target) {
      if (!countDone && shownScore < target) {
         shownScore += countStep;
         coinCounter += countStep;
         // one bonus coin per 1000 points counted
         if (coinCounter >= 1000) {
            coinCounter = 0;
            ++bonusCoins;
         }

         if (shownScore >= target) {
            if (bonusCoins < target / 1000) {
               bonusCoins = target / 1000;
            }

            finishCount(target);
         }

      }
   }

   /**
    * Credits score / 1000 coins, for example 2 coins for 2500, and clears bonusCoins so the drawn
    * coins + bonusCoins total stays the same. The countDone guard means a skip key and the natural
    * end in the same frame credit coins only once.
    */
   private static void finishCount(int score) {
      if (!countDone) {
         shownScore = score;
         coins += score / 1000;
         bonusCoins = 0;
         countDone = true;
         DataStore.save("SYSDATA", 0);
      }

   }

   /**
    * Builds the main menu rows: [0], [1], [4] normally, or [0], [1], [3], [4] when hasExtra is
    * set. In the four-row case, the toggle sits at filled - 2, which is index 2, and starts from
    * extraOn.
    */
   static void showMenu() {
      int count = 3;
      if (GameController.hasExtra) {
         count++;
      }

      byte[][] items = new byte[count][];
      int filled = 0;
      items[0] = mainMenuItems[0];
      filled++;
      items[1] = mainMenuItems[1];
      filled++;
      if (GameController.hasExtra) {
         items[2] = mainMenuItems[3];
         filled++;
      }

      items[filled] = mainMenuItems[4];
      filled++;
      Menu.open(Resources.entries, items, (byte)26, (short)88, (short)110, 0, filled, 3, 0, 0, SpriteBank.sprites[3].getFrameHeight() + (SpriteBank.sprites[3].getFrameHeight() >> 1));
      if (GameController.hasExtra) {
         Menu.setOption(filled - 2, !GameController.extraOn ? 0 : 1);
      }

      Menu.visible = true;
      // A pending replay becomes ready when the menu is shown; updateScreen turns it back to
      // pending if the player leaves through state 104.
      if (replayPending) {
         replayPending = false;
         replayReady = true;
      }

      onMenuShown();
   }

   /**
    * Has two phases. While open, it handles input and slides menuOffset up to -220 at 220 px per
    * 500 ms, so a 50 ms frame moves 22 px. While closing, it slides back toward menuTarget only
    * for state 104 and transitions once the menu has finished.
    */
   static void updateScreen() {
      Menu.update();
      if (!Menu.isClosing()) {
         // Input is accepted only after the slide-in has fully reached -220.
         if (Menu.backPressed() && menuOffset <= -220) {
            nextState = 104;
            Menu.close();
         } else if (Menu.selectPressed() && menuOffset <= -220) {
            // Index 0 and the back key both lead to state 104; index 1 leads to 106 and the last
            // row to 107.
            if (Menu.selectedIndex == 0) {
               nextState = 104;
               Menu.close();
            } else if (Menu.selectedIndex == 1) {
               nextState = 106;
               Menu.close();
            } else if (GameController.hasExtra && Menu.selectedIndex == 2) {
               Menu.toggleSelected();
            } else if (Menu.selectedIndex == Menu.itemCount - 1) {
               nextState = 107;
               Menu.close();
            }
         } else if (Menu.togglePressed() && GameController.hasExtra && Menu.getFocusedIndex() == 2) {
            GameController.extraOn = !GameController.extraOn;
            if (GameController.extraOn) {
               GameController.vibrate(150);
            }

            DataStore.save("SYSDATA", 0);
         }

         if (menuOffset > -220) {
            menuOffset = (int)(menuOffset - 220L * GameController.frameMs / 500L);
            if (menuOffset < -220) {
               menuOffset = -220;
               return;
            }
         }
      } else {
         if (nextState == 104 && menuOffset < menuTarget) {
            menuOffset = (int)(menuOffset + 220L * GameController.frameMs / 500L);
         }

         if (menuOffset >= menuTarget) {
            menuOffset = menuTarget;
         }

         if (Menu.isFinished()) {
            if (replayReady && nextState == 104) {
               replayPending = true;
               replayReady = false;
            }

            // For state 104 the transition waits until the slide-back reaches menuTarget; other
            // states transition as soon as the menu finishes.
            if (menuOffset == menuTarget || nextState != 104) {
               GameController.transitionTo(nextState);
            }
         }
      }

   }

   static void drawScreen(Canvas canvas) {
      // When the last key was 106 or 107, the tiled background is used; any other value shows the
      // gold stars.
      if (GameController.lastKey > 105 && GameController.lastKey < 108) {
         tileBackground(canvas, SpriteBank.sprites[70], 0, 0);
      } else {
         drawGoldStars(canvas, 11);
      }

      Menu.draw(canvas);
      GameController.drawSoftKeys(canvas, 17, -1, 18);
   }

   static void showPauseMenu() {
      // Opens the shared yes/no rows under title string 54 and sets layout 1; showConfirm differs
      // only in the title id.
      Menu.open(Resources.entries, yesNoItems, (byte)54, (short)88, (short)110, 1, yesNoItems.length, 3, 0, 0, SpriteBank.sprites[3].getFrameHeight() + (SpriteBank.sprites[3].getFrameHeight() >> 1));
      Menu.setLayout(1);
   }

   /**
    * Back or row 1 leads to state 105 through a transition, and row 0 leads to state 101 through a
    * direct switch once the menu has finished.
    */
   static void updateOptions() {
      Menu.update();
      if (!Menu.isClosing()) {
         if (Menu.backPressed()) {
            nextState = 105;
            Menu.close();
            return;
         }

         if (Menu.selectPressed()) {
            if (Menu.selectedIndex == 0) {
               nextState = 101;
               Menu.close();
               return;
            }

            if (Menu.selectedIndex == 1) {
               nextState = 105;
               Menu.close();
               return;
            }
         }
      } else if (Menu.isFinished()) {
         if (nextState == 101) {
            GameController.switchTo(nextState);
            return;
         }

         GameController.transitionTo(nextState);
      }

   }

   static void showConfirm() {
      Menu.open(Resources.entries, yesNoItems, (byte)21, (short)88, (short)110, 1, yesNoItems.length, 3, 0, 0, SpriteBank.sprites[3].getFrameHeight() + (SpriteBank.sprites[3].getFrameHeight() >> 1));
      Menu.setLayout(1);
   }

   /**
    * Back or row 1 returns to state 105 with a transition. Row 0 goes to state 50 in mode 0;
    * otherwise it resets the Progress selection and rank and goes to state 6, both by direct
    * switch.
    */
   static void updateConfirm() {
      Menu.update();
      if (!Menu.isClosing()) {
         if (Menu.backPressed()) {
            nextState = 105;
            Menu.close();
            return;
         }

         if (Menu.selectPressed()) {
            if (Menu.selectedIndex == 0) {
               if (mode == 0) {
                  nextState = 50;
               } else {
                  Progress.selectedIndex = 0;
                  Progress.rankIndex = -1;
                  nextState = 6;
               }

               Menu.close();
               return;
            }

            if (Menu.selectedIndex == 1) {
               nextState = 105;
               Menu.close();
               return;
            }
         }
      } else if (Menu.isFinished()) {
         if (nextState == 105) {
            GameController.transitionTo(nextState);
            return;
         }

         GameController.switchTo(nextState);
      }

   }

   private static void recordLevel() {
      // The best score is stored as a short and read back masked with 0xffff, so values up to
      // 65535 round-trip; for example 40000 is stored as -25536 and read as 40000.
      int best = LevelProgress.levels[LevelProgress.currentLevel][LevelProgress.levelIndex] & 0xffff;
      if (roundScore > best) {
         LevelProgress.levels[LevelProgress.currentLevel][LevelProgress.levelIndex] = (short)roundScore;
      }

      // Saved even when the score is not a new best.
      DataStore.save("PLYDATA", 0);
   }

   /**
    * During the tally, a confirm key or fire jumps straight to the end, and countScore then does
    * nothing. After the tally, confirm unlocks the next level if this was the newest unlocked one,
    * records the score and returns to state 50. Finishing level index 19 goes to state 109
    * instead.
    */
   static void handleInput(boolean active) {
      if (active) {
         if (!countDone) {
            if (GameController.isPressed((byte)5, true) || GameController.isSoftKeyPressed(0) || GameController.isPressed((byte)4, true) || GameController.isPressed((byte)15, true) || GameController.isFire()) {
               finishCount(roundScore);
            }

            countScore(roundScore);
            return;
         }

         if (GameController.isPressed((byte)5, true) || GameController.isSoftKeyPressed(0) || GameController.isPressed((byte)4, true) || GameController.isPressed((byte)15, true)) {
            if (LevelProgress.levelIndex == LevelProgress.unlockedLevels[LevelProgress.currentLevel]) {
               if (LevelProgress.levelIndex == 19) {
                  recordLevel();
                  GameController.switchTo(109);
                  return;
               }

               // For example, with levelIndex 5 equal to unlocked 5, the unlock count becomes 6.
               LevelProgress.unlockedLevels[LevelProgress.currentLevel]++;
            }

            recordLevel();
            GameController.switchTo(50);
         }
      }

   }

   /**
    * Draws the round-end panel and also advances its animation counters, so the animation speed
    * follows the draw rate. Positions come from sprite sizes around a centre 110 px plus a quarter
    * of the banner height, moved by offsetY.
    */
   static void drawMenu(Canvas canvas, int offsetY) {
      int centerY = 110 + (SpriteBank.sprites[74].getHeight() >> 2) + offsetY;
      int bannerY = centerY - (SpriteBank.sprites[77].getHeight() >> 1);
      int panelY = centerY - (SpriteBank.sprites[77].getHeight() >> 1) + (SpriteBank.sprites[73].getHeight() >> 1);
      int rightX = 88 + (SpriteBank.sprites[74].getWidth() >> 1) + (SpriteBank.sprites[75].getWidth() >> 1);
      int leftX = 88 - (SpriteBank.sprites[74].getWidth() >> 1) - (SpriteBank.sprites[75].getWidth() >> 1);
      int sideY = bannerY - (SpriteBank.sprites[75].getHeight() >> 2);
      swingTimer++;
      // The side sprites move 1 px every 6 ticks. The direction flips when swingTimer reaches half
      // the width of sprite 75; with a width of 36, that is 3 px out and then 3 px back.
      if (swingOut && swingTimer % 6 == 0) {
         swingOffset++;
      }

      if (!swingOut && swingTimer % 6 == 0) {
         swingOffset--;
      }

      if (swingTimer == SpriteBank.sprites[75].getWidth() >> 1) {
         swingTimer = 0;
         swingOut = !swingOut;
      }

      if (bobFalling && (bobOffset -= Math.max(1, 0)) < 0) {
         bobFalling = false;
      }

      if (!bobFalling && (bobOffset += 4) > 12) {
         bobFalling = true;
      }

      tileBackground(canvas, SpriteBank.sprites[70], 0, 0);
      canvas.drawImage(SpriteBank.sprites[74], 88, bannerY - bobOffset, 3);
      canvas.drawImage(SpriteBank.sprites[77], 88, centerY, 3);
      canvas.drawImage(SpriteBank.sprites[75], rightX + swingOffset, sideY, 3);
      canvas.drawImage(SpriteBank.sprites[75], leftX - swingOffset, sideY, 3);
      canvas.drawImage(SpriteBank.sprites[76], leftX - swingOffset, bannerY, 3);
      canvas.drawImage(SpriteBank.sprites[76], rightX + swingOffset, bannerY, 3);
      canvas.drawImage(SpriteBank.sprites[73], 88, panelY, 3);
      int ribbonY = panelY + (SpriteBank.sprites[73].getHeight() >> 1) + (SpriteBank.sprites[78].getHeight() >> 4);
      canvas.drawImage(SpriteBank.sprites[78], 88, ribbonY, 3);
      int titleY = panelY - (SpriteBank.sprites[73].getHeight() >> 1) + (SpriteBank.sprites[73].getHeight() >> 2) - (SpriteBank.sprites[73].getHeight() >> 4);
      TextRenderer.drawText(canvas, 0, Resources.entries[81], 88, titleY, 17, -1);
      int scoreWidth = SpriteBank.sprites[79].getWidth() + TextRenderer.measureText(0, " " + shownScore);
      int scoreY = centerY + SpriteBank.sprites[79].getHeight() + SpriteBank.sprites[79].getFrameHeight();
      canvas.drawImage(SpriteBank.sprites[79], 88 - (scoreWidth >> 1), scoreY, 6);
      TextRenderer.drawText(canvas, 0, " " + shownScore, 88 - (scoreWidth >> 1) + SpriteBank.sprites[79].getWidth(), scoreY, 6, -1);
      int coinWidth = SpriteBank.sprites[69].getWidth() + TextRenderer.measureText(0, " " + (coins + bonusCoins));
      // + binds before >>, so the coin row sits at the midpoint between the ribbon text line and
      // the score line.
      int coinY = ribbonY + SpriteBank.sprites[78].getFrameHeight() - (TextRenderer.fontHeight(0) >> 1) + scoreY >> 1;
      canvas.drawImage(SpriteBank.sprites[69], 88 - (coinWidth >> 1), coinY, 6);
      TextRenderer.drawText(canvas, 0, " " + (coins + bonusCoins), 88 - (coinWidth >> 1) + SpriteBank.sprites[69].getWidth(), coinY, 6, -1);
      // Soft key label 17 is shown while counting and 24 once the tally is done.
      if (!countDone) {
         GameController.drawSoftKeys(canvas, 17, -1, -1);
         return;
      }

      GameController.drawSoftKeys(canvas, 24, -1, -1);
   }

   /**
    * Runs the results screen, where a popup state of 0 means no popup is open. After a popup has
    * been dismissed, the next frame goes to state 13. Otherwise it runs the tally; once done, it
    * shows a one-time ranking popup, then confirm replays through state 101 and back opens state
    * 13 with a rank chosen from lastKey.
    */
   public static void handleTouch(boolean active) {
      if (active) {
         if (GameController.popupMenu.getState() == 0) {
            if (wasLevelDone) {
               wasLevelDone = false;
               // Rank 0 is used in mode 1 and rank 2 in any other mode.
               Progress.rankIndex = mode == 1 ? 0 : 2;
               GameController.switchTo(13);
               return;
            }

            if (!countDone) {
               if (GameController.isPressed((byte)6, true) || GameController.isSoftKeyPressed(1) || GameController.isPressed((byte)5, true) || GameController.isSoftKeyPressed(0) || GameController.isPressed((byte)4, true) || GameController.isPressed((byte)15, true) || GameController.isFire()) {
                  finishCount(roundScore);
               }

               countScore(roundScore);
            } else {
               if (hasBonus || hasRank) {
                  // The popup opens only once per result, because both flags are cleared and the
                  // rank data is saved straight after.
                  GameController.popupMenu.showPopup(Resources.entries[77], 1, Resources.entries[78], 1, new Image[]{SpriteBank.sprites[17], null, null}, 88, 110, 154, 193, -292728, -207917, -1);
                  if (hasBonus) {
                     Progress.lastScore = roundScore;
                  } else if (hasRank) {
                     Progress.currentScore = roundScore;
                  }

                  hasBonus = false;
                  hasRank = false;
                  DataStore.save("RNKDATA", 0);
               }

               if (!GameController.isPressed((byte)5, true) && !GameController.isSoftKeyPressed(0) && !GameController.isPressed((byte)4, true) && !GameController.isPressed((byte)15, true)) {
                  if (GameController.isPressed((byte)6, true) || GameController.isSoftKeyPressed(1)) {
                     if (GameController.lastKey == 992) {
                        Progress.rankIndex = 1;
                     } else if (GameController.lastKey == 993) {
                        Progress.rankIndex = 2;
                     }

                     Progress.selectedIndex = 0;
                     GameController.switchTo(13);
                  }
               } else {
                  // lastKey 992 selects mode 1; any other value selects mode 2.
                  BaseScreen.mode = GameController.lastKey == 992 ? 1 : 2;
                  GameController.switchTo(101);
               }
            }
         } else if (GameController.popupMenu.isButtonPressed(0) || GameController.isPressed((byte)5, true) || GameController.isSoftKeyPressed(0) || GameController.isPressed((byte)4, true) || GameController.isPressed((byte)15, true)) {
            Sound.play();
            wasLevelDone = true;
         }

         // The popup receives input every frame while the screen is active, whether or not it is
         // showing.
         GameController.popupMenu.processInput(GameController.frameMs, GameController.isPressed((byte)12, false) || GameController.isPressed((byte)0, false), GameController.isPressed((byte)18, false) || GameController.isPressed((byte)1, false), GameController.keyCodes[0], GameController.keyHeld[0], GameController.keyState[0] == 1, GameController.keyState[0] == 2, GameController.keyState[0] == 0);
      }
   }

   /**
    * lastKey 992 picks title 74 and header sprite 13; other values pick title 75 and sprite 14,
    * with the panel 1 px lower. The coin row is placed above the panel centre and the score row
    * below it by h/4 - h/8; a panel height of 80 gives 10 px.
    */
   static void drawResults(Canvas canvas, int offsetY) {
      canvas.setClip(0, 0, 176, 220);
      canvas.fillRect(0, 0, 176, 220);
      tileBackground(canvas, SpriteBank.sprites[70], 0, 0);
      int top = menuOffset + 60 + offsetY;
      String title;
      int panelY;
      if (GameController.lastKey == 992) {
         title = Resources.entries[74];
         panelY = top + 17 + 35;
         canvas.drawImage(SpriteBank.sprites[77], 88, panelY, 3);
         if (SpriteBank.sprites[13] != null) {
            canvas.drawImage(SpriteBank.sprites[13], 88, top - 10, 3);
         }
      } else {
         title = Resources.entries[75];
         panelY = top + 17 + 36;
         canvas.drawImage(SpriteBank.sprites[77], 88, panelY, 3);
         if (SpriteBank.sprites[14] != null) {
            canvas.drawImage(SpriteBank.sprites[14], 88, top - 10, 3);
         }
      }

      TextRenderer.drawText(canvas, 0, title, 88, offsetY + 27, 3, -1);
      int coinWidth = SpriteBank.sprites[69].getWidth() + TextRenderer.measureText(0, " " + (coins + bonusCoins));
      int scoreWidth = SpriteBank.sprites[79].getWidth() + TextRenderer.measureText(0, " " + shownScore);
      canvas.drawImage(SpriteBank.sprites[69], 88 - (coinWidth >> 1), panelY - ((SpriteBank.sprites[77].getHeight() >> 2) - (SpriteBank.sprites[77].getHeight() >> 3)), 6);
      TextRenderer.drawText(canvas, 0, " " + (coins + bonusCoins), 88 - (coinWidth >> 1) + SpriteBank.sprites[69].getWidth(), panelY - ((SpriteBank.sprites[77].getHeight() >> 2) - (SpriteBank.sprites[77].getHeight() >> 3)), 6, -1);
      canvas.drawImage(SpriteBank.sprites[79], 88 - (scoreWidth >> 1), panelY + ((SpriteBank.sprites[77].getHeight() >> 2) - (SpriteBank.sprites[77].getHeight() >> 3)), 6);
      TextRenderer.drawText(canvas, 0, " " + shownScore, 88 - (scoreWidth >> 1) + SpriteBank.sprites[79].getWidth(), panelY + ((SpriteBank.sprites[77].getHeight() >> 2) - (SpriteBank.sprites[77].getHeight() >> 3)), 6, -1);
      if (GameController.popupMenu.getState() == 0) {
         GameController.drawSoftKeys(canvas, 23, -1, 18);
      }

   }

   /**
    * Both exits save the player data first. Back goes to state 50, and confirm goes to state 101.
    */
   static void handleBack(boolean active) {
      if (active) {
         if (GameController.isPressed((byte)6, true) || GameController.isSoftKeyPressed(1)) {
            DataStore.save("PLYDATA", 0);
            GameController.switchTo(50);
            return;
         }

         if (GameController.isPressed((byte)5, true) || GameController.isSoftKeyPressed(0) || GameController.isPressed((byte)4, true) || GameController.isPressed((byte)15, true)) {
            DataStore.save("PLYDATA", 0);
            GameController.switchTo(101);
         }
      }

   }

   static void drawOverlay(Canvas canvas, int offsetY) {
      int centerY = offsetY + 110;
      int bannerY = centerY - (SpriteBank.sprites[84].getHeight() >> 1) + (SpriteBank.sprites[82].getHeight() >> 1);
      tileBackground(canvas, SpriteBank.sprites[70], 0, 0);
      canvas.drawImage(SpriteBank.sprites[84], 88, centerY, 3);
      canvas.drawImage(SpriteBank.sprites[82], 88, bannerY, 3);
      // Vertical bob of the overlay text, taken from SpriteBank.getFrame(8).
      int bob = SpriteBank.getFrame(8);
      TextRenderer.drawText(canvas, 0, Resources.entries[80], 88, bannerY - (SpriteBank.sprites[82].getHeight() >> 2) + bob, 3, -1);
      canvas.drawImage(SpriteBank.sprites[83], 88, centerY, 3);
      GameController.drawSoftKeys(canvas, 23, -1, 25);
   }

   /**
    * Despite its name, it shows nothing: any confirm, back or fire input clears the Progress
    * selection and switches to state 6.
    */
   static void showUpgradePopup() {
      if (GameController.isPressed((byte)5, true) || GameController.isSoftKeyPressed(0) || GameController.isPressed((byte)6, true) || GameController.isSoftKeyPressed(1) || GameController.isPressed((byte)15, true) || GameController.isPressed((byte)4, true) || GameController.isFire()) {
         Progress.selectedIndex = 0;
         GameController.switchTo(6);
      }

   }

   static void drawBadge(Canvas canvas) {
      canvas.setClip(0, 0, 176, 220);
      Progress.drawFrame(canvas, 0, false);
      // The space left after the image and one text line is split into thirds. With a 100 px image
      // and 20 px font, space is 100, the image centre is at 83 and the blinking text at 176.
      int space = 220 - (SpriteBank.sprites[81].getHeight() + TextRenderer.fontHeight(1));
      canvas.drawImage(SpriteBank.sprites[81], 88, (SpriteBank.sprites[81].getHeight() >> 1) + space / 3, 3);
      if (GameController.blink(100)) {
         TextRenderer.drawText(canvas, 0, Resources.entries[43], 88, SpriteBank.sprites[81].getHeight() + (space / 3 << 1) + (TextRenderer.fontHeight(1) >> 1), 3, -1);
      }

   }

   /**
    * Linear search of powerUpIds that returns the position, for example id 6 gives 2, or -1 for an
    * id not in the table.
    */
   private static int powerUpIndex(int id) {
      for (int index = 0; index < powerUpIds.length; ++index) {
         if (id == powerUpIds[index]) {
            return index;
         }
      }

      return -1;
   }

   public static boolean isUnlocked(int id) {
      // True for a known id that has not been seen yet, or for any known id when unlockAll is set.
      // && short-circuits for an unknown id, so powerUpSeen is never indexed with -1.
      if (powerUpIndex(id) != -1 && (!powerUpSeen[powerUpIndex(id)] || BaseScreen.unlockAll)) {
         return true;
      }

      return false;
   }

   /**
    * Opens the power-up popup with the title, text and image picked by powerUpIndex, loading the
    * image from the resources on each call. If the load throws IOException, it returns before
    * resetting the timer and banner flag.
    */
   static void showUpgradePopup2(int id) {
      try {
         if (false) {
            throw (IOException)null;
         }

         GameController.popupMenu.showImagePopup(Resources.entries[86 + powerUpIndex(id)], 1, Resources.entries[91 + powerUpIndex(id)], 1, Image.load("/pw_up" + (powerUpIndex(id) + 1) + ".png"), new Image[]{SpriteBank.sprites[17], null, null}, 88, 110, 178, 193, -292728, -207917, -1);
         popupTimer = 0L;
         bannerShown = false;
      } catch (IOException e) {
         return;
      }

   }

   static void showTutorialA() {
      GameController.popupMenu.showPopup(Resources.entries[34], 1, Resources.entries[96], 1, new Image[]{SpriteBank.sprites[17], null, null}, 88, 110, 154, 193, -292728, -207917, -1);
      tutorialShown[0] = true;
   }

   static void showTutorialB() {
      GameController.popupMenu.showPopup(Resources.entries[35], 1, Resources.entries[97], 1, new Image[]{SpriteBank.sprites[17], null, null}, 88, 110, 154, 193, -292728, -207917, -1);
      tutorialShown[1] = true;
   }

   /**
    * While the popup is open, a confirm plays a sound only in popup state 2 and the input is
    * passed on. In mode 0, once the popup has been open over 1000 ms, the banner is shown and the
    * timer stops advancing. When the popup closes, the power-up is marked seen (mode 0, not
    * unlockAll) and the screen switches to state 103.
    */
   static void handleReward(int id) {
      if (GameController.popupMenu.getState() != 0) {
         if ((GameController.popupMenu.isButtonPressed(0) || GameController.isPressed((byte)5, true) || GameController.isSoftKeyPressed(0) || GameController.isPressed((byte)4, true) || GameController.isPressed((byte)15, true)) && GameController.popupMenu.getState() == 2) {
            Sound.play();
         }

         GameController.popupMenu.processInput(GameController.frameMs, GameController.isPressed((byte)12, false) || GameController.isPressed((byte)0, false), GameController.isPressed((byte)18, false) || GameController.isPressed((byte)1, false), GameController.keyCodes[0], GameController.keyHeld[0], GameController.keyState[0] == 1, GameController.keyState[0] == 2, GameController.keyState[0] == 0);
         if (mode == 0) {
            // after one second show the banner once
            if (popupTimer > 1000L && !bannerShown) {
               // With unlockAll set, bannerShown stays false, so the banner message is sent again
               // on every frame after the first second.
               if (!BaseScreen.unlockAll) {
                  bannerShown = true;
               }

               GameController.banner.showMessage(Resources.entries[98], 1, 165, -292728, -1);
               return;
            }

            popupTimer += GameController.frameMs;
            return;
         }
      } else {
         if (mode == 0 && !BaseScreen.unlockAll) {
            powerUpSeen[powerUpIndex(id)] = true;
            DataStore.save("SYSDATA", 0);
         }

         GameController.switchTo(103);
      }

   }

   static void drawHud(Canvas canvas) {
      GameController.popupMenu.draw(canvas);
   }

   static void clearSprites() {
      // Drops the reference to the cached image so it can be collected.
      BaseScreen.cachedImage = null;
   }

   /**
    * One extra column and row cover any remainder. Rows come from the fixed 220 px screen height,
    * so width 176 with a 40 px tile gives 5 columns, 200 px wide.
    */
   static Image createTiledImage(int width, int height, Image tile) {
      int columns = width / tile.getWidth() + 1;
      int rows = 220 / tile.getHeight() + 1;
      return new Image(columns * tile.getWidth(), rows * tile.getHeight());
   }

   /**
    * Starts one tile before the wrapped offset and runs one tile past each edge, so any startX or
    * startY shift leaves no gap. The icon width is the step in both directions.
    */
   public static void tileImage(Image image, Image icon, int startX, int startY) {
      int tileWidth = icon.getWidth();
      int offsetX = startX % tileWidth;
      int offsetY = startY % tileWidth;

      for (int y = offsetY - tileWidth; y < image.getHeight() + tileWidth; y += tileWidth) {
         for (int x = offsetX - tileWidth; x < image.getWidth() + tileWidth; x += tileWidth) {
            image.getGraphics().drawImage(icon, x, y, 0);
         }
      }
   }

   /**
    * The same tiling straight onto the 176 x 220 screen, after resetting the clip so earlier
    * clipping cannot cut the background.
    */
   private static void tileBackground(Canvas canvas, Image tile, int startX, int startY) {
      canvas.setClip(0, 0, 176, 220);
      int tileWidth = tile.getWidth();
      int offsetX = startX % tileWidth;
      int offsetY = startY % tileWidth;

      for (int y = offsetY - tileWidth; y < tileWidth + 220; y += tileWidth) {
         for (int x = offsetX - tileWidth; x < tileWidth + 176; x += tileWidth) {
            canvas.drawImage(tile, x, y, 0);
         }
      }

   }

   /**
    * While bounce is set, each call flips the sign of both offsets. The magnitudes come from
    * nextRandom(225) / 100 and nextRandom(150) / 100, with 1 used when the first draw gives 0.
    * When bounce is cleared, both offsets reset to 0.
    */
   static void updateBounce() {
      if (bounce) {
         bounceDx = bounceDx > 0 ? -(GameController.nextRandom(225) / 100 > 0 ? GameController.nextRandom(225) / 100 : 1) : (GameController.nextRandom(225) / 100 > 0 ? GameController.nextRandom(225) / 100 : 1);
         if (bounceDy > 0) {
            bounceDy = -(GameController.nextRandom(150) / 100 > 0 ? GameController.nextRandom(150) / 100 : 1);
            return;
         }

         bounceDy = GameController.nextRandom(150) / 100 > 0 ? GameController.nextRandom(150) / 100 : 1;
         return;
      }

      bounceDx = 0;
      bounceDy = 0;
   }
}
