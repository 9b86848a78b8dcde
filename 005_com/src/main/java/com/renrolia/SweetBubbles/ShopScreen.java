/*
 * Runs several screens as static state plus paired update and paint methods. These are a shop
 * where coins buy three items, a pause menu and yes/no dialogs built on MenuPanel, and result and
 * ranking screens that count the score up into coins. It also shows power-up unlock dialogs and
 * draws tiled backgrounds. Update methods read keys and pointer from GameCanvas, change the static
 * fields and request scenes, and the matching paint methods read those same fields.
 * computeBouncePath must run before a tally and updateBonus before updateSpriteAnim or
 * drawAimLine, since each sets up the state the later ones read.
 */
package com.renrolia.SweetBubbles;

import java.io.IOException;

import unnamed.ImageDialog;
import unnamed.ClipPainter;
import unnamed.SpriteImage;
import unnamed.WorldMap;

/**
 * All members are static, so the class holds no per-instance state and every screen shares the
 * same fields.
 */
public final class ShopScreen extends BubbleGame {
    /**
     * Shop cursor: 0 to 2 are the priced items, and higher values select the bottom button, which
     * is reachable only when GameCanvas.tick is not 2.
     */
    static int selectedItem = 0;
    static int scrollY;
    /**
     * Starts at -1 so that the first shop update differs from selectedItem and shows the banner
     * for the initial selection.
     */
    static int lastSelectedItem = -1;
    /**
     * Baseline Y of the item row for touch hit tests in countBubbles; it is set outside this
     * class.
     */
    static int itemRowY;
    static int spareValue;
    /**
     * Horizontal offset subtracted from every x drawn by drawSpinWheel; countBubbles shrinks it to
     * 0 and ignores input until then.
     */
    public static float slideOffset;
    /**
     * Scene that countBubbles requests once the hud reports state 0. The value -1 keeps input
     * handling active and enables the key 5 and key 6 shortcuts.
     */
    public static int nextScreen = 0;
    /**
     * Score counted up so far by the tally; the result and record screens print it as the score
     * line.
     */
    static int progress = 0;
    /**
     * Coins earned during the tally but not yet added to coins; the screens display coins +
     * bonusScore so the total grows while counting.
     */
    static int bonusScore = 0;
    static int titleY;
    /**
     * Accumulates tickStep; each time it reaches 1000 it resets to 0 and bonusScore gains one
     * coin.
     */
    private static int tickCounter = 0;
    /**
     * Becomes true once the tally has credited its coins; it selects which buttons are drawn and
     * which input the result screens accept.
     */
    private static boolean tallyDone = false;
    /**
     * Amount progress grows per tally step; computeBouncePath sets it from the score.
     */
    private static int tickStep;
    /**
     * Coin price per shop item, indexed like itemCounts, itemOffsets, itemStates and the icons
     * 55+i and 58+i.
     */
    private static final int[] itemPrices = {40, 60, 30};
    public static int savedScore = 0;
    /**
     * Per-item pop animation: the offset is added to the icon scale, and the state is 1 to start,
     * 2 while shrinking and 0 when idle.
     */
    public static int[] itemOffsets = new int[3];
    public static int[] itemStates = new int[3];
    /**
     * Selects which spriteAnims entry plays: 0 normally and 1 while BubbleGame.timeWarning is set.
     */
    private static int activeSprite;
    /**
     * updateBonus fills only entries 0 and 1; updateSpriteAnim and drawAimLine read just those
     * two.
     */
    private static SpriteAnimation[] spriteAnims = new SpriteAnimation[3];
    /**
     * Number of shop entries used by the wrap-around; when tick is not 2 the last entry is the
     * bottom button.
     */
    static int itemCount;
    static int panelY;
    static int panelX;
    static int panelWidth;
    /**
     * Entry pressed on pointer down. A release over the same entry triggers the purchase or the
     * bottom action, and -1 means nothing is armed.
     */
    public static int pendingItem;
    /**
     * Pop animation for five slots, using the same state scheme as itemOffsets and itemStates; cos
     * starts it and markConnected advances it.
     */
    public static int[] slotOffsets = new int[5];
    public static int[] slotStates = new int[5];
    /**
     * Localization indices for the pause menu rows. Row 3 is added only when vibration is
     * supported, and rows 2 and 3 carry the on/off values that updateFlight sets.
     */
    private static final byte[][] menuButtonIds = {
            {20},
            {41},
            {11, 10},
            {16, 15},
            {21}
    };
    /**
     * Rows of the yes/no dialogs; cursor 0 and 1 map to these two rows in aimPath and
     * handleResultInput.
     */
    private static final byte[][] confirmButtonIds = {
            {7},
            {8}
    };
    /**
     * Scene chosen in a menu, applied only after MenuPanel has finished closing so the close
     * animation can play.
     */
    private static int pendingAction = 0;

    /**
     * Ping-pong sideways swing of the two side images on the result screen, advanced once per
     * paintResultScreen call.
     */
    private static boolean swingUp = true;
    private static int swingTimer = 0;
    private static int swingOffset = 0;
    private static int spareTimer = 0;
    /**
     * Vertical bob of the top result image; bouncing tells whether it is currently falling back or
     * rising.
     */
    private static int bounceOffset = 0;
    private static boolean bouncing = false;

    static boolean[] tipShown = {false, false};
    /**
     * One flag per entry of powerUpThresholds, set after its unlock dialog closes in game mode 0
     * and saved to SYSDATA.
     */
    static boolean[] powerUpUnlocked = {false, false, false, false, false};
    /**
     * Levels that trigger a power-up dialog. Index i picks strings 86+i and 91+i and the image
     * /pw_up(i+1).png.
     */
    private static byte[] powerUpThresholds = {2, 4, 6, 8, 10};

    /**
     * Accumulated frameDelta since the power-up dialog opened; past 1000 a one-time message is
     * shown and powerUpExpired is set.
     */
    private static long powerUpTimer;
    private static boolean powerUpExpired;
    /**
     * Random jitter offsets produced by updateState while BubbleGame.timeWarning is set, otherwise
     * 0.
     */
    public static int scrollDeltaX = 0;
    public static int scrollDeltaY = 0;

    /**
     * Per-frame shop update. It slides the panel in, animates the coin counter and icon pops, then
     * handles keys and touches while the hud is visible. Once a branch sets nextScreen and
     * retracts the hud, the scene is requested as soon as the hud reports state 0.
     */
    public static void countBubbles() {
        // The panel slides in before any input is handled
        if (slideOffset > 0.0F) {
            // Removes a quarter of the offset plus 0.001 each frame, for example 176 to 131.999 to
            // about 98.998. The extra 0.001 makes it actually cross zero instead of shrinking
            // forever.
            slideOffset = (float) (slideOffset - (slideOffset / 8.0F * 2.0F + 0.001));
            return;
        }
        // Clamps because the last step usually overshoots below zero.
        slideOffset = 0.0F;
        // The displayed counter moves one coin per frame toward the real total, so a 40-coin
        // purchase counts down over 40 frames.
        if(BubbleGame.prevCoins > BubbleGame.coins){
            BubbleGame.prevCoins--;
        }
        else if (BubbleGame.prevCoins < BubbleGame.coins) {
            BubbleGame.prevCoins++;
        }
        computeAimPoints();

        if (GameCanvas.hud.getState() != 0 || nextScreen == -1) {
            // The && binds before ||, so a tap on button 0 always works, while key 5 counts only
            // when nextScreen is -1.
            if((nextScreen == -1) && GameCanvas.takeKey((byte) 5, true) || GameCanvas.isButtonTapped(0)){
                nextScreen = 101;
                GameCanvas.hud.retract();
                return;
            }
            if(((nextScreen == -1) && GameCanvas.takeKey((byte) 6, true)) || GameCanvas.isButtonTapped(1)){
                nextScreen = 50;
                WorldMap.gameMode = 1;
                GameCanvas.hud.retract();
                return;
            }
            if (GameCanvas.takeKey((byte) 3, true) || GameCanvas.takeKey((byte) 16,true)) {
                // Right wraps around. When tick is not 2 the modulus is itemCount - 1, so the
                // bottom entry is skipped; with itemCount 4, item 2 goes to 0.
                selectedItem = (selectedItem + 1) % ((GameCanvas.tick != 2) ? (itemCount - 1) : itemCount);
            }
            if (GameCanvas.takeKey((byte) 2, true) || GameCanvas.takeKey((byte) 14,true)) {
                // Left mirrors the right wrap: from 0 it jumps to itemCount - 2, or to itemCount -
                // 1 when tick is 2.
                selectedItem = (selectedItem == 0) ? ((GameCanvas.tick != 2) ? (itemCount - 2) : (itemCount - 1)) : (selectedItem - 1);
            }
            if ((GameCanvas.takeKey((byte) 0, true) || GameCanvas.takeKey((byte) 12,true)) && GameCanvas.tick != 2) {
                // Up and down both toggle between the bottom entry and item 0: any item jumps to
                // the bottom, and the bottom entry goes back to 0.
                selectedItem = ((selectedItem < itemCount - 1) ? (itemCount - 1) : 0);
            }
            if ((GameCanvas.takeKey((byte) 1, true) || GameCanvas.takeKey((byte) 18, true)) && GameCanvas.tick != 2) {
                selectedItem = ((selectedItem < itemCount - 1) ? (itemCount - 1) : 0);
            }
            boolean buyTapped = false;
            final int touchX = GameCanvas.pointerX[0];
            final int touchY = GameCanvas.pointerY[0];
            // Hit box of the bottom button: half the width of image 38 either side of x 88, and
            // below 220 minus its height.
            if (GameCanvas.tick != 2 && touchX > 88 - (SpriteManager.images[38].getWidth() >> 1)
                    && touchX < 88 + (SpriteManager.images[38].getWidth() >> 1)
                    && touchY > 220 - SpriteManager.images[38].getHeight()) {
                if (GameCanvas.pointerState[0] == 1) {
                    if(selectedItem != 3){
                        pendingItem = -1;
                    }
                    else {
                        pendingItem = selectedItem;
                    }
                    GameCanvas.clearPointers();
                }
                else if(GameCanvas.pointerState[0] == 0 && pendingItem == 3){
                    nextScreen = 4;
                    GameCanvas.hud.retract();
                }
                selectedItem = 3;
            } else {
                // The three items sit at x 88-44, 88 and 88+44, the same positions drawSpinWheel
                // uses.
                for(int i = 0; i < 3; i++){
                    int touchOffset = 0;
                    if(i == 0){
                        touchOffset = -44;
                    }
                    else if(i == 1){
                        touchOffset = 0;
                    }
                    else {
                        touchOffset = 44;
                    }
                    // The vertical band runs from itemRowY - 1.25h to about itemRowY + 0.25h,
                    // where h is the height of image 38. With h 32 that is 40 pixels above to 8
                    // below.
                    if (touchX > touchOffset + 88 - (SpriteManager.images[38].getWidth() >> 1)
                            && touchX < touchOffset + 88 + (SpriteManager.images[38].getWidth() >> 1)
                            && touchY > itemRowY - (SpriteManager.images[38].getHeight() + (SpriteManager.images[38].getHeight() >> 2))
                            && touchY < itemRowY + (SpriteManager.images[38].getHeight() >> 1) - (SpriteManager.images[38].getHeight() >> 2)) {
                        // Only affordable items can be armed; touching one that costs more than
                        // coins disarms but still moves the highlight.
                        if(BubbleGame.coins >= itemPrices[i]){
                            if (GameCanvas.pointerState[0] == 1) {
                                // A press arms the item only if it was already selected, so the
                                // first touch on an item just highlights it.
                                if (selectedItem == i && BubbleGame.coins >= itemPrices[selectedItem]) {
                                    pendingItem = selectedItem;
                                } else {
                                    pendingItem = -1;
                                }
                                GameCanvas.clearPointers();
                            } else if (GameCanvas.pointerState[0] == 0 && pendingItem == i) {
                                buyTapped = true;
                                GameCanvas.clearPointers();
                            }
                        }
                        else {
                            pendingItem = -1;
                            GameCanvas.clearPointers();
                        }
                        selectedItem = i;
                    }
                }
            }
            // The banner changes only when the selection changes; entry n shows
            // Localization.strings[50 + n].
            if (lastSelectedItem != selectedItem) {
                GameCanvas.hud.showBanner(Localization.strings[50 + selectedItem], 1, 88, titleY, panelX, panelWidth, 301980823, 3, 1728053247);
                GameCanvas.hud.dismiss(true);
                lastSelectedItem = selectedItem;
            }
            // Pointer state 1 is passed as press, 2 as the second flag and 0 as release; the other
            // shop branches also treat 1 and 0 as press and release.
            GameCanvas.hud.tick(GameCanvas.elapsedTime, GameCanvas.takeKey((byte) 0,false) || GameCanvas.takeKey((byte) 12,false), GameCanvas.takeKey((byte) 1, false) || GameCanvas.takeKey((byte) 18,false), GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, GameCanvas.pointerState[0] == 0);
            if (buyTapped || GameCanvas.takeKey((byte) 4, true) || GameCanvas.takeKey((byte) 15, true)) {
                // Confirming on the bottom entry leaves for scene 4 instead of buying.
                if (selectedItem == itemCount - 1 && GameCanvas.tick != 2) {
                    nextScreen = 4;
                    GameCanvas.hud.retract();
                    return;
                }
                boolean bought = false;
                // Buying needs enough coins and a count below the cap of 99. For example, 50 coins
                // cannot buy item 1 at 60, and nothing happens.
                if (BubbleGame.coins >= itemPrices[selectedItem] && BubbleGame.itemCounts[selectedItem] < 99) {
                    bought = true;
                    BubbleGame.coins -= itemPrices[selectedItem];
                }
                if (bought) {
                    BubbleGame.itemCounts[selectedItem]++;
                    // After a purchase both PLYDATA and SYSDATA are written, then sin starts the
                    // icon pop.
                    SaveDataStore.transferStore("PLYDATA", 0);
                    SaveDataStore.transferStore("SYSDATA", 0);
                    sin(selectedItem);
                }
            }
            return;
        }
        // Reached only when the hud reports state 0 and nextScreen is not -1.
        GameCanvas.requestScene(nextScreen);
    }

    /**
     * Paints the shop: a flat background, panel image 5, the title, the animated coin counter, the
     * hud, a blinking selection frame, the bottom button, and three item columns with icon, count
     * and price. Every x is shifted by slideOffset so the whole panel slides in together.
     */
    public static void drawSpinWheel(final ClipPainter g) {
        g.setClip(0, 0, 176, 220);
        g.setArgb(0xffbee2f0);
        g.fillRect(0, 0, 176, 220);
        // Without panel image 5 only the flat background is drawn.
        if(SpriteManager.images[5] == null){
            return;
        }
        g.drawImage(SpriteManager.images[5], 88 - (int) slideOffset, 110, 3);
        BitmapFont.drawString(g, 0, Localization.strings[83], 88, ((220 - SpriteManager.images[5].getHeight()) >> 2), 3, -1);

        // Top edge of panel image 5, which is drawn centred at y 110; item rows and the counter
        // are placed relative to it.
        int counterY = (110 - (SpriteManager.images[5].getHeight() >> 1));
        // Shows prevCoins, the value countBubbles steps toward coins, so the counter animates
        // after a purchase.
        String totalStr = " " + BubbleGame.prevCoins;
        int totalTextWidth = SpriteManager.images[69].getWidth() + BitmapFont.stringWidth(0, totalStr);
        int totalX = 88 - (totalTextWidth >> 1);
        g.drawImage(SpriteManager.images[69], totalX - (int) slideOffset, counterY + (SpriteManager.images[5].getHeight() >> 4), 6);
        totalX += SpriteManager.images[69].getWidth();
        BitmapFont.drawString(g, 0, totalStr, totalX - (int) slideOffset, counterY + (SpriteManager.images[5].getHeight() >> 4), 6, -1);
        int offsetHeightLabel = (SpriteManager.images[38].getHeight() >> 2);
        int lblOffset = 0;
        // When font 1 reports flag 0, the price labels drop by a quarter of its height.
        if(BitmapFont.getFlag(1) == 0){
            lblOffset += BitmapFont.getHeight(1) >> 2;
        }
        GameCanvas.hud.draw(g);
        // The selection frame is drawn only on flashing frames, which makes it blink.
        if (GameCanvas.isFlashing(50)) {
            // An index below itemCount - 1 (or itemCount when tick is 2) is an item, so the frame
            // goes on that column; any other index puts it on the bottom button.
            if(selectedItem < itemCount - ((GameCanvas.tick != 2) ? 1 : 0)){
                g.drawImage(SpriteManager.images[38], (88 - (int) slideOffset) + ((selectedItem == 0) ? -44 : ((selectedItem == 1) ? 0 : 44)), counterY + (SpriteManager.images[5].getHeight() >> 2), 3);
            }
            else {
                g.drawImage(SpriteManager.images[38], (88 - (int) slideOffset), (220 - SpriteManager.images[38].getHeight()) + (SpriteManager.images[38].getHeight()>>1) - offsetHeightLabel, 3);
            }
        }
        if(GameCanvas.tick != 2){
            g.drawImage(SpriteManager.images[26], (88 - (int) slideOffset), (220 - SpriteManager.images[38].getHeight()) + (SpriteManager.images[38].getHeight()>>1) - offsetHeightLabel, 3);
        }
        for(int i = 0; i < 3; i++){
            g.setClip(0, 0, 176, 220);
            // The slot background uses image 48 when the item is affordable or still popping, and
            // image 49 otherwise.
            g.drawImage(((BubbleGame.coins >= itemPrices[i]) || (itemStates[i] != 0)) ? SpriteManager.images[48] : SpriteManager.images[49], (88 - (int) slideOffset) + ((i == 0) ? -44 : ((i == 1) ? 0 : 44)), counterY + (SpriteManager.images[5].getHeight() >> 2), 3);
            // The pop offset from computeAimPoints is added to the base scale 256, which is
            // restored right after, so only this icon grows. It starts at 160 and shrinks by 12
            // per frame.
            g.setScale(256 + itemOffsets[i], 256 + itemOffsets[i]);
            // Affordable items use icon 55+i, the others icon 58+i.
            g.drawImage((BubbleGame.coins >= itemPrices[i]) ? SpriteManager.images[55 + i] : SpriteManager.images[58 + i], (88 - (int) slideOffset) + ((i == 0) ? -44 : ((i == 1) ? 0 : 44)), counterY + (SpriteManager.images[5].getHeight() >> 2), 3);
            g.setScale(256, 256);
            g.setClip(0, 0, 176, 220);
            String tempShopQuant = "X " + BubbleGame.itemCounts[i];
            BitmapFont.drawString(g, 1, tempShopQuant, (88 - (int) slideOffset) + ((i == 0) ? -44 : ((i == 1) ? 0 : 44)), ((counterY + (SpriteManager.images[5].getHeight() >> 2)) + (SpriteManager.images[5].getHeight() >> 4)), 17, -1);
            g.drawImage(SpriteManager.images[69], (88 - (int) slideOffset) + ((i == 0) ? -44 : ((i == 1) ? 0 : 44)), (counterY + (SpriteManager.images[5].getHeight() >> 1)) - (SpriteManager.images[69].getHeight()) + lblOffset, 10);
            BitmapFont.drawString(g, 1, "" + itemPrices[i], (88 - (int) slideOffset) + ((i == 0) ? -44 : ((i == 1) ? 0 : 44)), ((counterY + (SpriteManager.images[5].getHeight() >> 1)) - (SpriteManager.images[69].getHeight())) + (SpriteManager.images[69].getHeight() >> 3) + lblOffset, 6, -1);
        }

        g.setClip(0, 0, 176, 220);
        GameCanvas.drawButtons(g, 20, -1, 0x12);
    }

    /**
     * Starts the pop of one shop icon; the next computeAimPoints call sets its offset to 160 and
     * its state to 2.
     */
    public static void sin(final int item) {
        ShopScreen.itemOffsets[item] = 0;
        ShopScreen.itemStates[item] = 1;
    }

    /**
     * Advances the icon pops once per shop frame. State 1 becomes 2 with offset 160, then state 2
     * subtracts 12 per call. After 13 calls the offset is 4, and the 14th call drops it below 0,
     * so it is clamped to 0 with state 0.
     */
    public static void computeAimPoints() {
        for (int i = 0; i < 3; ++i) {
            switch (ShopScreen.itemStates[i]) {
                case 1: {
                    ShopScreen.itemOffsets[i] = 160;
                    ShopScreen.itemStates[i] = 2;
                    break;
                }
                case 2: {
                    if (ShopScreen.itemOffsets[i] > 0) {
                        ShopScreen.itemOffsets[i] -= 12;
                        if (ShopScreen.itemOffsets[i] <= 0) {
                            ShopScreen.itemOffsets[i] = 0;
                            ShopScreen.itemStates[i] = 0;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Starts the pop of slot 0; markConnected advances it on later calls.
     */
    public static void cos(final int item) {
        ShopScreen.slotOffsets[0] = 0;
        ShopScreen.slotStates[0] = 1;
    }

    /**
     * Same state scheme as computeAimPoints, applied to the five slots: 160 at start, then 12 less
     * per call until 0.
     */
    public static void markConnected() {
        for (int i = 0; i < 5; ++i) {
            switch (ShopScreen.slotStates[i]) {
                case 1: {
                    ShopScreen.slotOffsets[i] = 160;
                    ShopScreen.slotStates[i] = 2;
                    break;
                }
                case 2: {
                    if (ShopScreen.slotOffsets[i] > 0) {
                        ShopScreen.slotOffsets[i] -= 12;
                        if (ShopScreen.slotOffsets[i] <= 0) {
                            ShopScreen.slotOffsets[i] = 0;
                            ShopScreen.slotStates[i] = 0;
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Prepares the score-to-coin tally for a result screen. A score of 0 finishes at once with no
     * coins. adventureMode adds a flat 10 coins first.
     */
    public static void computeBouncePath(final boolean adventureMode) {
        if(BubbleGame.score == 0){
            progress = 0;
            tallyDone = true;
            return;
        }
        if(adventureMode){
            BubbleGame.coins += 10;
        }
        tickCounter = 0;
        progress = 0;
        bonusScore = 0;
        tallyDone = false;

        // Step is score / 64 clamped to 1 to 16, then doubled. A score of 5000 gives 78, clamped
        // to 16, so 32 per step and about 157 steps. A score of 100 gives 2 per step.
        tickStep = BubbleGame.score / 64;
        if (tickStep <= 0) {
            tickStep = 1;
        } else if (tickStep > 16) {
            tickStep = 16;
        }
        tickStep <<= 1;
    }

    /**
     * One tally step: progress grows by tickStep, and every 1000 accumulated points shows one more
     * bonus coin. Reaching targetScore credits the coins through addRandomBubbles.
     */
    private static void activatePower(final int targetScore) {
        if (!tallyDone && progress < targetScore) {
            progress += tickStep;
            tickCounter += tickStep;
            if (tickCounter >= 1000) {
                tickCounter = 0;
                ++bonusScore;
            }
            if (progress >= targetScore) {
                if (bonusScore < targetScore / 1000) {
                    bonusScore = targetScore / 1000;
                }
                addRandomBubbles(targetScore);
            }
        }
    }

    /**
     * Ends the tally at once, and is also used when the player skips it. It sets progress to the
     * target and credits target / 1000 coins, so 2999 gives 2. It clears bonusScore so coins +
     * bonusScore is not counted twice, and tallyDone stops any second credit.
     */
    private static void addRandomBubbles(final int targetScore) {
        if (!tallyDone) {
            progress = targetScore;
            BubbleGame.coins += targetScore / 1000;
            bonusScore = 0;
            tallyDone = true;
            SaveDataStore.transferStore("SYSDATA", 0);
        }
    }


    /**
     * Outside game mode 1 it builds two frame animations. Image 92 is cut into 2 frames timed
     * {400, 400}, and image 93 into 3 frames timed {120, 120, 100}. Playback starts on the first.
     */
    public static void updateBonus() {
        if (BubbleGame.gameMode != 1) {
            activeSprite = 0;
            spriteAnims[0] = new SpriteAnimation(
                    new int[]{SpriteManager.images[92].getWidth() / 2},
                    new int[]{SpriteManager.images[92].getHeight()},
                    new long[][]{{400, 400}}
            );
            spriteAnims[1] = new SpriteAnimation(
                    new int[]{SpriteManager.images[93].getWidth() / 3},
                    new int[]{SpriteManager.images[93].getHeight()},
                    new long[][]{{120, 120, 100}}
            );
        }
    }

    /**
     * Switches to animation 1 when timeWarning turns on. It switches back only after the warning
     * has ended and animation 1 has completed a cycle, so the warning never cuts off mid-cycle.
     * Each switch resets the new animation before it advances.
     */
    public static void updateSpriteAnim(final long elapsed) {
        if (BubbleGame.gameMode != 1) {
            switch (activeSprite) {
                case 0: {
                    if (BubbleGame.timeWarning) {
                        activeSprite = 1;
                        spriteAnims[activeSprite].reset();
                        break;
                    }
                    break;
                }
                case 1: {
                    if (!BubbleGame.timeWarning && spriteAnims[1].isCycleDone()) {
                        activeSprite = 0;
                        spriteAnims[activeSprite].reset();
                        break;
                    }
                    break;
                }
            }
            spriteAnims[activeSprite].advance(elapsed);
        }
    }

    /**
     * Draws the animation chosen by updateSpriteAnim at x, y with anchor 33, using image 92 or 93
     * to match.
     */
    public static void drawAimLine(final ClipPainter g, final int x, final int y) {
        if (BubbleGame.gameMode != 1) {
            switch (activeSprite) {
                case 0: {
                    spriteAnims[0].draw(g, SpriteManager.images[92], x, y, 33);
                    break;
                }
                case 1: {
                    spriteAnims[1].draw(g, SpriteManager.images[93], x, y, 33);
                    break;
                }
            }
        }
    }

    /**
     * Opens the pause menu with 4 rows, or 5 when vibration is supported. Sound is on row 2 and
     * vibration on row count - 2, which is 3. A running bomb is moved to bombOver, and
     * updateLightning restores it only on resume.
     */
    public static void updateFlight() {
        if (SoundManager.enabled) {
            SoundManager.pauseMusic();
        }
        // The vibration entry only exists when the device supports it
        final byte[][] titles = new byte[3 + 1 + (GameCanvas.vibrationSupported ? 1 : 0)][];
        int count = 0;
        titles[count++] = menuButtonIds[0];
        titles[count++] = menuButtonIds[1];
        titles[count++] = menuButtonIds[2];
        if (GameCanvas.vibrationSupported) {
            titles[count++] = menuButtonIds[3];
        }
        // The last row is always menuButtonIds[4], so its index is count - 1, which
        // updateLightning matches through MenuPanel.rowCount - 1.
        titles[count++] = menuButtonIds[menuButtonIds.length - 1];
        MenuPanel.setup(Localization.strings, titles, (byte) 0x1a, (short) 88, (short) 110, 0, count, 3, 0, 0, TitleScene.rowWidth);
        MenuPanel.setValue(2, SoundManager.enabled ? 1 : 0);
        if (GameCanvas.vibrationSupported) {
            MenuPanel.setValue(count - 2, GameCanvas.vibrationEnabled ? 1 : 0);
        }
        MenuPanel.framed = true;
        if (BubbleGame.bombActive) {
            BubbleGame.bombActive = false;
            BubbleGame.bombOver = true;
        }
        pauseGame();
    }

    /**
     * Opens a yes/no dialog over confirmButtonIds with the cursor on the second row; it differs
     * from fireBall only in the byte 0x36 passed to setup.
     */
    public static void updatePopping() {
        MenuPanel.setup(Localization.strings, confirmButtonIds, (byte) 0x36, (short) 88, (short) 110, 1, confirmButtonIds.length, 3, 0, 0, TitleScene.rowWidth);
        MenuPanel.setSelectedIndex(1);
    }

    /**
     * Same dialog as updatePopping but with the byte 0x15; the cursor also starts on the second
     * row.
     */
    public static void fireBall() {
        MenuPanel.setup(Localization.strings, confirmButtonIds, (byte) 0x15, (short) 88, (short) 110, 1, confirmButtonIds.length, 3, 0, 0, TitleScene.rowWidth);
        MenuPanel.setSelectedIndex(1);
    }

    /**
     * Per-frame pause menu update. Choices are accepted only once the board has slid fully off
     * (boardTop at -220). Cancel or row 0 resumes (104), row 1 gives 106, the last row gives 107,
     * and rows 2 and 3 toggle in place.
     */
    public static void updateLightning() {
        MenuPanel.update();
        if (!MenuPanel.isClosing()) {
            if (MenuPanel.isCancelled() && BubbleGame.boardTop <= -220) {
                pendingAction = 104;
                MenuPanel.close();
            } else if (MenuPanel.isConfirmed() && BubbleGame.boardTop <= -220) {
                if (MenuPanel.cursor == 0) {
                    pendingAction = 104;
                    MenuPanel.close();
                } else if (MenuPanel.cursor == 1) {
                    pendingAction = 106;
                    MenuPanel.close();
                } else if (MenuPanel.cursor == 2) {
                    MenuPanel.activateSelected();
                } else if (GameCanvas.vibrationSupported && MenuPanel.cursor == 3) {
                    MenuPanel.activateSelected();
                } else if (MenuPanel.cursor == MenuPanel.rowCount - 1) {
                    pendingAction = 107;
                    MenuPanel.close();
                }
            } else if (MenuPanel.isChanged()) {
                if (MenuPanel.getSelected() == 2) {
                    // A nonzero row value means sound on; the setting is saved to SYSDATA at once.
                    SoundManager.enabled = MenuPanel.getCurrentValue() != 0;
                    SaveDataStore.transferStore("SYSDATA", 0);
                }
                if (GameCanvas.vibrationSupported && MenuPanel.getSelected() == 3) {
                    GameCanvas.vibrationEnabled = MenuPanel.optionValues[3] != 0;
                    if (GameCanvas.vibrationEnabled) {
                        // A short vibration confirms the option was turned on.
                        GameCanvas.vibrate2(150);
                    }
                    SaveDataStore.transferStore("SYSDATA", 0);
                }
            }
            if (BubbleGame.boardTop > -220) {
                // Slides 220 pixels per 500 units of frameDelta, computed in long and cast back; a
                // delta of 50 moves 22 pixels, so the slide takes 10 frames.
                BubbleGame.boardTop = (int) (BubbleGame.boardTop - 220L * GameCanvas.frameDelta / 500L);
                if (BubbleGame.boardTop < -220) {
                    BubbleGame.boardTop = -220;
                }
            }
        } else {
            // Only resuming slides the board back down to boardTopBase; other actions leave it
            // off-screen.
            if (pendingAction == 104 && BubbleGame.boardTop < BubbleGame.boardTopBase) {
                BubbleGame.boardTop = (int) (BubbleGame.boardTop + 220L * GameCanvas.frameDelta / 500L);
            }
            if (BubbleGame.boardTop >= BubbleGame.boardTopBase) {
                BubbleGame.boardTop = BubbleGame.boardTopBase;
            }
            if (MenuPanel.isClosed()) {
                if (BubbleGame.bombOver && pendingAction == 104) {
                    BubbleGame.bombActive = true;
                    BubbleGame.bombOver = false;
                }
                // On resume the scene changes only after the board is back at its base; other
                // actions switch as soon as the menu has closed.
                if (BubbleGame.boardTop == BubbleGame.boardTopBase) {
                    GameCanvas.setSceneImmediate(pendingAction);
                } else if (pendingAction != 104) GameCanvas.setSceneImmediate(pendingAction);
            }
        }
    }

    /**
     * Paints the pause dialog over a tiled background: body 84 centred at y 110 + offsetY, header
     * 82 with its top aligned to the body (dlgY - h84/2 + h82/2), title string 80 in the header,
     * then image 83 on top.
     */
    public static void paintPauseMenu(final ClipPainter g, final int offsetY) {
        final int dlgY = offsetY + 110;
        final int dlgY2 = dlgY - (SpriteManager.images[84].getHeight() >> 1) + (SpriteManager.images[82].getHeight() >> 1);
        tileBackground(g, SpriteManager.images[70], 0, 0);
        g.drawImage(SpriteManager.images[84], 88, dlgY, 3);
        g.drawImage(SpriteManager.images[82], 88, dlgY2, 3);
        BitmapFont.drawString(g, 0, Localization.strings[80], 88, dlgY2 - (SpriteManager.images[82].getHeight() >> 1) + ((SpriteManager.images[82].getHeight()) >> 2) + (SpriteManager.images[82].getHeight() >> 3), 3, -1);
        g.drawImage(SpriteManager.images[83], 88, dlgY, 3);
        GameCanvas.drawButtons(g, 23, -1, 25);
    }

    /**
     * Any confirm or back key, a tap on button 0 or 1, or isPointerIdle returning true leaves for
     * scene 50 with the first title entry selected.
     */
    public static void updateScroll() {
        if (GameCanvas.takeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.takeKey((byte) 6,true) || GameCanvas.isButtonTapped(1) || GameCanvas.takeKey((byte) 15,true) || GameCanvas.takeKey((byte) 4,true) || GameCanvas.isPointerIdle()) {
            TitleScene.selectedEntry = 0;
            GameCanvas.requestScene(50);
        }
    }

    /**
     * Level result input. While counting, a skip input finishes the tally at once, and otherwise
     * one step runs per frame. Afterwards a confirm saves the best score. On the highest unlocked
     * level it unlocks the next one (mode 2), or at index 19 goes to scene 109 (mode 3); replaying
     * an older level returns to the map in mode 1.
     */
    public static void handleUpdateInput(final boolean active) {
        if (active) {
            if (!tallyDone) {
                if (GameCanvas.takeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.takeKey((byte) 4, true) || GameCanvas.takeKey((byte) 15, true) || GameCanvas.isPointerIdle()) {
                    addRandomBubbles(BubbleGame.score);
                }
                // After a skip, tallyDone is already true, so this call does nothing.
                ShopScreen.activatePower(BubbleGame.score);
                return;
            }
            if (GameCanvas.takeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.takeKey((byte) 4, true) || GameCanvas.takeKey((byte) 15, true)) {
                if (WorldMap.selectedLevel[WorldMap.currentWorld] == WorldMap.maxLevelUnlocked[WorldMap.currentWorld]) {
                    if (WorldMap.selectedLevel[WorldMap.currentWorld] == 19) {
                        saveBestScore();
                        WorldMap.gameMode = 3;
                        GameCanvas.requestScene(109);
                        return;
                    }
                    // maxLevelUnlocked is raised before saveBestScore, but saveBestScore indexes
                    // by selectedLevel, so the record still goes to the level just played.
                    WorldMap.maxLevelUnlocked[WorldMap.currentWorld]++;
                    WorldMap.gameMode = 2;
                    saveBestScore();
                    GameCanvas.requestScene(50);
                } else {
                    saveBestScore();
                    WorldMap.gameMode = 1;
                    GameCanvas.requestScene(50);
                }
            }
        }
    }

    /**
     * Keeps the higher of the stored and current score. The stored short is read as an unsigned
     * 16-bit value from 0 to 65535 and written back by narrowing to short. PLYDATA is saved
     * whether or not the record changed.
     */
    private static void saveBestScore() {
        final int bestScore = WorldMap.levelScores[WorldMap.currentWorld][WorldMap.selectedLevel[WorldMap.currentWorld]] & 0xFFFF;
        if (BubbleGame.score > bestScore) {
            WorldMap.levelScores[WorldMap.currentWorld][WorldMap.selectedLevel[WorldMap.currentWorld]] = (short) BubbleGame.score;
        }
        SaveDataStore.transferStore("PLYDATA", 0);
    }

    /**
     * Paints the level result. The side-image swing and top-image bob advance inside this method,
     * once per paint call. It shows progress and coins + bonusScore, so both count up during the
     * tally.
     */
    public static void paintResultScreen(final ClipPainter gameGraphics, final int offsetY) {
        final int rectIconY = 110 + (SpriteManager.images[74].getHeight() >> 2);
        final int dlgY = (rectIconY) + offsetY;
        final int dlgIconY = (dlgY) - (SpriteManager.images[77].getHeight() >> 1);
        final int dlgIconY2 = dlgY - (SpriteManager.images[77].getHeight() >> 1) + (SpriteManager.images[73].getHeight() >> 1);
        // bombLeft is 88 plus the half widths, so it lies right of centre and bombRight left of
        // it; adding and subtracting swingOffset moves both outward together.
        final int bombLeft = 88 + (SpriteManager.images[74].getWidth() >> 1) + (SpriteManager.images[75].getWidth() >> 1);
        final int bombRight = 88 - (SpriteManager.images[74].getWidth() >> 1) - (SpriteManager.images[75].getWidth() >> 1);
        final int wickY = (dlgIconY) - (SpriteManager.images[75].getHeight() >> 2);

        swingTimer++;
        // swingOffset changes by 1 every 6 calls, and the direction flips every (width of image
        // 75)/2 calls. With a width of 24 it moves +2 over 12 calls, then -2.
        if (swingUp && swingTimer % 6 == 0) {
            ++swingOffset;
        }
        if (!swingUp && swingTimer % 6 == 0) {
            --swingOffset;
        }
        if (swingTimer == SpriteManager.images[75].getWidth() >> 1) {
            swingTimer = 0;
            swingUp = !swingUp;
        }
        if (bouncing) {
            // Math.max(1, 0) is 1, so the fall is 1 pixel per call against a rise of 4. The rise
            // goes 0, 4, 8, 12, 16, then it falls until it drops below 0.
            bounceOffset -= Math.max(1, 0);
            if (bounceOffset < 0) {
                bouncing = false;
            }
        }
        if (!bouncing) {
            bounceOffset += 4;
            if (bounceOffset > 12) {
                bouncing = true;
            }
        }
        tileBackground(gameGraphics, SpriteManager.images[70], 0, 0);
        gameGraphics.drawImage(SpriteManager.images[74], 88, dlgIconY - bounceOffset, 3);
        gameGraphics.drawImage(SpriteManager.images[77], 88, dlgY, 3);
        gameGraphics.drawImage(SpriteManager.images[75], bombLeft + swingOffset, wickY, 3);
        gameGraphics.drawImage(SpriteManager.images[75], bombRight - swingOffset, wickY, 3);
        gameGraphics.drawImage(SpriteManager.images[76], bombRight - swingOffset, dlgIconY, 3);
        gameGraphics.drawImage(SpriteManager.images[76], bombLeft + swingOffset, dlgIconY, 3);
        gameGraphics.drawImage(SpriteManager.images[73], 88, dlgIconY2, 3);
        int ribbonY = (dlgIconY2) + (SpriteManager.images[73].getHeight() >> 1) + (SpriteManager.images[78].getHeight() >> 4);
        gameGraphics.drawImage(SpriteManager.images[78], 88, ribbonY, 3);
        BitmapFont.drawString(gameGraphics, 0, Localization.strings[81], 88, dlgIconY2 - (SpriteManager.images[73].getHeight() >> 1) + (SpriteManager.images[73].getHeight() >> 2) - (SpriteManager.images[73].getHeight() >> 4), 17, -1);

        String scoreStr = " " + progress;
        int scoreWidth = SpriteManager.images[79].getWidth() + BitmapFont.stringWidth(0, scoreStr);
        final int scoreY = dlgY + SpriteManager.images[79].getHeight() + SpriteManager.images[79].getCenterY();
        gameGraphics.drawImage(SpriteManager.images[79], 88 - (scoreWidth >> 1), scoreY, 6);
        BitmapFont.drawString(gameGraphics, 0, scoreStr, 88 - (scoreWidth >> 1) + SpriteManager.images[79].getWidth(), scoreY, 6, -1);

        String totalStr = " " + (BubbleGame.coins + bonusScore);
        int totalCoinsWidth = SpriteManager.images[69].getWidth() + BitmapFont.stringWidth(0, totalStr);
        // + binds before >>, so coinY is (ribbonY + center - fontHeight/2 + scoreY) / 2, halfway
        // between the ribbon text and the score line.
        final int coinY = ribbonY + SpriteManager.images[78].getCenterY() - (BitmapFont.getHeight(0) >> 1) + scoreY >> 1;
        gameGraphics.drawImage(SpriteManager.images[69], 88 - (totalCoinsWidth >> 1), coinY, 6);
        BitmapFont.drawString(gameGraphics, 0, totalStr, 88 - (totalCoinsWidth >> 1) + SpriteManager.images[69].getWidth(), coinY, 6, -1);
        // Button set 17 is shown while counting and 24 once the tally is done.
        if (!ShopScreen.tallyDone) {
            GameCanvas.drawButtons(gameGraphics, 17, -1, -1);
        } else {
            GameCanvas.drawButtons(gameGraphics, 24, -1, -1);
        }
    }

    /**
     * Result menu input. Cancel or row 1 goes straight to scene 105. Row 0 returns to the map
     * (scene 50, map mode 1) when gameMode is 0, and otherwise to scene 6 with the rank view
     * reset. Only 105 switches immediately; the others go through requestScene.
     */
    public static void handleResultInput() {
        MenuPanel.update();
        if (!MenuPanel.isClosing()) {
            if (MenuPanel.isCancelled()) {
                pendingAction = 105;
                MenuPanel.close();
            } else if (MenuPanel.isConfirmed()) {
                if (MenuPanel.cursor == 0) {
                    if (BubbleGame.gameMode == 0) {
                        WorldMap.gameMode = 1;
                        pendingAction = 50;
                    } else {
                        TitleScene.selectedEntry = 0;
                        TitleScene.rankMode = -1;
                        pendingAction = 6;
                    }
                    MenuPanel.close();
                } else if (MenuPanel.cursor == 1) {
                    pendingAction = 105;
                    MenuPanel.close();
                }
            }
        } else if (MenuPanel.isClosed()) {
            if (pendingAction == 105) {
                GameCanvas.setSceneImmediate(pendingAction);
            } else {
                GameCanvas.requestScene(pendingAction);
            }
        }
    }

    /**
     * Paints the ranking result for scene 992 with header image 13 and string 74, and for other
     * scenes with image 14 and string 75. labelTop is a quarter of the space left by half the
     * header plus body 77. Buttons are drawn only while no overlay dialog is up.
     */
    public static void paintRecordScreen(final ClipPainter gameGraphics, final int offsetY) {
        gameGraphics.setClip(0, 0, 176, 220);
        tileBackground(gameGraphics, SpriteManager.images[70], 0, 0);
        int dlgY = 110;
        int labelY = 0;
        if (GameCanvas.currentScene == 992) {
            final int labelTop = (220 - ((SpriteManager.images[13].getHeight() >> 1) + SpriteManager.images[77].getHeight())) >> 2;
            dlgY += (SpriteManager.images[13].getHeight() >> 2) + offsetY;
            labelY = labelTop + offsetY;
        } else {
            final int labelTop = (220 - ((SpriteManager.images[14].getHeight() >> 1) + SpriteManager.images[77].getHeight())) >> 2;
            dlgY += (SpriteManager.images[14].getHeight() >> 2) + offsetY;
            labelY = labelTop + offsetY;
        }
        String title;
        if (GameCanvas.currentScene == 992) {
            title = Localization.strings[74];
            gameGraphics.drawImage(SpriteManager.images[77], 88, dlgY, 3);
            gameGraphics.drawImage(SpriteManager.images[13], 88, dlgY - (SpriteManager.images[77].getHeight() >> 1), 3);
        } else {
            title = Localization.strings[75];
            gameGraphics.drawImage(SpriteManager.images[77], 88, dlgY, 3);
            gameGraphics.drawImage(SpriteManager.images[14], 88, dlgY - (SpriteManager.images[77].getHeight() >> 1), 3);
        }
        BitmapFont.drawString(gameGraphics, 0, title, 88, labelY, 3, -1);
        String totalStr = " " + (BubbleGame.coins + bonusScore);
        final int totalStrWidth = BitmapFont.stringWidth(0, totalStr);
        final int totalCoinsWidth = SpriteManager.images[69].getWidth() + totalStrWidth;
        String scoreStr = " " + progress;
        final int scoreStrWidth = BitmapFont.stringWidth(0, scoreStr);
        final int scoreWidth = SpriteManager.images[79].getWidth() + scoreStrWidth;
        // The vertical spacing here is derived from the width of image 69, half of it above the
        // coin line and a full width below.
        final int coinY = dlgY - (SpriteManager.images[69].getWidth() >> 2);
        gameGraphics.drawImage(SpriteManager.images[69], 88 - (totalCoinsWidth >> 1), coinY, 6);
        BitmapFont.drawString(gameGraphics, 0, totalStr, 88 - (totalCoinsWidth >> 1) + SpriteManager.images[69].getWidth(), coinY, 6, -1);
        final int scoreY = (coinY + SpriteManager.images[79].getHeight()) + (SpriteManager.images[69].getWidth() >> 1);
        gameGraphics.drawImage(SpriteManager.images[79], 88 - (scoreWidth >> 1), scoreY, 6);
        BitmapFont.drawString(gameGraphics, 0, scoreStr, 88 - (scoreWidth >> 1) + SpriteManager.images[79].getWidth(), scoreY, 6, -1);
        if (GameCanvas.overlay.getState() == 0) {
            if (!ShopScreen.tallyDone) {
                GameCanvas.drawButtons(gameGraphics, 17, -1, -1);
            } else {
                GameCanvas.drawButtons(gameGraphics, 23, -1, 0x12);
            }
        }
    }

    /**
     * Ranking result input. While counting it skips or steps like the level result. Once done, a
     * pending win or loss flag shows a dialog, stores the score as TitleScene.localScore or
     * onlineScore, clears both flags and saves RNKDATA. Confirm replays in mode 1 (scene 992) or 2
     * (scene 101), and back opens scene 13 with rankMode 1 for 992 or 2 for 993.
     */
    public static void handleRecordInput(final boolean active) {
        if (active) {
            if (GameCanvas.overlay.getState() == 0) {
                // playerDone is set when the dialog is dismissed, so the first frame after the
                // overlay reports state 0 leaves for scene 4.
                if (playerDone) {
                    playerDone = false;
                    GameCanvas.requestScene(4);
                    return;
                }
                if (!tallyDone) {
                    if (GameCanvas.takeKey((byte) 6, true) || GameCanvas.isButtonTapped(1) || GameCanvas.takeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.takeKey((byte) 4, true)
                            || GameCanvas.takeKey((byte) 15, true) || GameCanvas.isPointerIdle()) {
                        addRandomBubbles(BubbleGame.score);
                    }
                    activatePower(BubbleGame.score);
                } else {
                    if (playerWon || playerLost) {
                        GameCanvas.overlay.showDialog(Localization.strings[77], 1, Localization.strings[78], 1, new SpriteImage[]{SpriteManager.images[17], null, null}, 88, 110, 154, 193, -1435028440, 301980823, 1728053247);
                        if (playerWon) {
                            TitleScene.localScore = BubbleGame.score;
                        } else if (playerLost) {
                            TitleScene.onlineScore = BubbleGame.score;
                        }
                        playerWon = false;
                        playerLost = false;
                        SaveDataStore.transferStore("RNKDATA", 0);
                    }
                    if (!GameCanvas.takeKey((byte) 5, true) && !GameCanvas.isButtonTapped(0) && !GameCanvas.takeKey((byte) 4, true) && !GameCanvas.takeKey((byte) 15, true)) {
                        if (GameCanvas.takeKey((byte) 6, true) || GameCanvas.isButtonTapped(1)) {
                            if (GameCanvas.currentScene == 992) {
                                TitleScene.rankMode = 1;
                            } else if (GameCanvas.currentScene == 993) {
                                TitleScene.rankMode = 2;
                            }
                            TitleScene.selectedEntry = 0;
                            GameCanvas.requestScene(13);
                        }
                    } else {
                        BubbleGame.gameMode = ((GameCanvas.currentScene == 992) ? 1 : 2);
                        GameCanvas.requestScene(101);
                    }
                }
            } else if (GameCanvas.overlay.isHovered(0) || GameCanvas.takeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.takeKey((byte) 4, true) || GameCanvas.takeKey((byte) 15,true)) {
                ImageDialog.cleanup();
                playerDone = true;
            }
            // The overlay receives input every active frame, including the frame its dialog was
            // opened.
            GameCanvas.overlay.update(GameCanvas.frameDelta, GameCanvas.takeKey((byte) 12,false) || GameCanvas.takeKey((byte) 0,false), GameCanvas.takeKey((byte) 18, false) || GameCanvas.takeKey((byte) 1,false), GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, GameCanvas.pointerState[0] == 0);
        }
    }

    /**
     * Scenes 106 and 107 get the tiled background, and other scenes get paintOverlay(11) under the
     * menu. With pointer input the left button is omitted.
     */
    public static void drawPowerItems(final ClipPainter gameGraphics) {
        if (GameCanvas.currentScene > 105 && GameCanvas.currentScene < 108) {
            tileBackground(gameGraphics, SpriteManager.images[70], 0, 0);
        } else {
            paintOverlay(gameGraphics, 11);
        }
        MenuPanel.draw(gameGraphics);
        if (GameCanvas.pointerEnabled) {
            GameCanvas.drawButtons(gameGraphics, -1, -1, 18);
        } else {
            GameCanvas.drawButtons(gameGraphics, 17, -1, 18);
        }
    }

    /**
     * Yes/no dialog input. Row 0 requests scene 101, while cancel or row 1 switches straight to
     * 105 after the close animation.
     */
    public static void aimPath() {
        MenuPanel.update();
        if (!MenuPanel.isClosing()) {
            if (MenuPanel.isCancelled()) {
                pendingAction = 105;
                MenuPanel.close();
            } else if (MenuPanel.isConfirmed()) {
                if (MenuPanel.cursor == 0) {
                    pendingAction = 101;
                    MenuPanel.close();
                } else if (MenuPanel.cursor == 1) {
                    pendingAction = 105;
                    MenuPanel.close();
                }
            }
        } else if (MenuPanel.isClosed()) {
            if (pendingAction == 101) {
                GameCanvas.requestScene(pendingAction);
            } else {
                GameCanvas.setSceneImmediate(pendingAction);
            }
        }
    }

    /**
     * Either choice saves PLYDATA first. Back returns to the map in mode 1, and confirm goes to
     * scene 101.
     */
    public static void handleResultScrollInput(final boolean active) {
        if (active) {
            if (GameCanvas.takeKey((byte) 6, true) || GameCanvas.isButtonTapped(1)) {
                SaveDataStore.transferStore("PLYDATA", 0);
                WorldMap.gameMode = 1;
                GameCanvas.requestScene(50);
                return;
            }
            if (GameCanvas.takeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.takeKey((byte) 4, true) || GameCanvas.takeKey((byte) 15, true)) {
                SaveDataStore.transferStore("PLYDATA", 0);
                GameCanvas.requestScene(101);
            }
        }
    }

    /**
     * Splits the leftover height into three equal gaps around image 81 and the blinking string 43.
     * With an image height of 100 and a font of 12 the gap is 36, so the image is centred at 86
     * and the text at 178.
     */
    public static void paintLoading(final ClipPainter g) {
        g.setClip(0, 0, 176, 220);
        g.setArgb(0xffffffff);
        TitleScene.drawBackground(g, 0, false);
        final int spacing = (220 - (SpriteManager.images[81].getHeight() + BitmapFont.getHeight(1))) / 3;
        g.setArgb(0xffffffff);
        g.drawImage(SpriteManager.images[81], 88, spacing + (SpriteManager.images[81].getHeight() >> 1), 3);
        if (GameCanvas.isFlashing(100)) {
            BitmapFont.drawString(g, 0, Localization.strings[43], 88, (spacing << 1) + SpriteManager.images[81].getHeight() + (BitmapFont.getHeight(1) >> 1), 3, -1);
        }
    }

    /**
     * Maps a level to its position in powerUpThresholds: levels 2, 4, 6, 8 and 10 give 0 to 4, and
     * any other level gives -1.
     */
    private static int indexOfPowerUp(final int level) {
        for (int i = 0; i < ShopScreen.powerUpThresholds.length; ++i) {
            if (level == ShopScreen.powerUpThresholds[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when the level has a power-up that is still locked, or when cheatUnlocked is set. The
     * -1 check short-circuits before the array is indexed.
     */
    public static boolean decrementType(final int level) {
        return indexOfPowerUp(level) != -1 && (!powerUpUnlocked[indexOfPowerUp(level)] || BubbleGame.cheatUnlocked);
    }

    /**
     * Opens the power-up dialog for a level taken from powerUpThresholds, using its title, text
     * and portrait /pw_upN.png. The width is min(175, 190), which is 175. If the portrait fails to
     * load it goes straight to scene 103 without a dialog.
     */
    public static void changeRow(final int level) {
        try {
            final int dialogWidth = Math.min(175, 190);
            GameCanvas.overlay.showDialogWithPortrait(Localization.strings[86 + indexOfPowerUp(level)], 1, Localization.strings[91 + indexOfPowerUp(level)], 1, SpriteImage.load("/pw_up" + (indexOfPowerUp(level) + 1) + ".png"), new SpriteImage[]{SpriteManager.images[17], null, null}, 88, 110, dialogWidth, 193, -1435028440, 301980823, 1728053247);
            ShopScreen.powerUpTimer = 0L;
            powerUpExpired = false;
        } catch (IOException ex) {
            GameCanvas.requestScene(103);
        }
    }

    /**
     * Shows the first tip dialog and marks tipShown[0].
     */
    public static void showTipOne() {
        GameCanvas.overlay.showDialog(Localization.strings[34], 1, Localization.strings[96], 1, new SpriteImage[]{SpriteManager.images[17], null, null}, 88, 110, 178, 193, -1435028440, 301980823, 1728053247);
        ShopScreen.tipShown[0] = true;
    }

    /**
     * Shows the second tip dialog and marks tipShown[1].
     */
    public static void showTipTwo() {
        GameCanvas.overlay.showDialog(Localization.strings[35], 1, Localization.strings[97], 1, new SpriteImage[]{SpriteManager.images[17], null, null}, 88, 110, 178, 193, -1435028440, 301980823, 1728053247);
        ShopScreen.tipShown[1] = true;
    }

    /**
     * Drives the power-up dialog. Input can dismiss it only when the overlay state is 2. In game
     * mode 0, once more than 1000 frameDelta has accumulated, message 98 is shown a single time.
     * When the overlay reports 0, mode 0 marks the power-up unlocked and saves SYSDATA, then scene
     * 103 follows.
     */
    public static void useItem(final int level) {
        if (GameCanvas.overlay.getState() != 0) {
            if ((GameCanvas.overlay.isHovered(0) || GameCanvas.takeKey((byte) 5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.takeKey((byte) 4, true) || GameCanvas.takeKey((byte) 15,true)) && GameCanvas.overlay.getState() == 2) {
                ImageDialog.cleanup();
            }
            GameCanvas.overlay.update(GameCanvas.frameDelta, GameCanvas.takeKey((byte) 12,false) || GameCanvas.takeKey((byte) 0,false), GameCanvas.takeKey((byte) 18,false) || GameCanvas.takeKey((byte) 1,false), GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, GameCanvas.pointerState[0] == 0);
            if (BubbleGame.gameMode == 0) {
                if (ShopScreen.powerUpTimer > 1000L && !ShopScreen.powerUpExpired) {
                    ShopScreen.powerUpExpired = true;
                    GameCanvas.dialog.showMessage(Localization.strings[98], 1, 165, -1435028440, 1728053247);
                } else {
                    ShopScreen.powerUpTimer += GameCanvas.frameDelta;
                }
            }
        } else {
            if (BubbleGame.gameMode == 0) {
                powerUpUnlocked[indexOfPowerUp(level)] = true;
                SaveDataStore.transferStore("SYSDATA", 0);
            }
            GameCanvas.requestScene(103);
        }
    }

    /**
     * Paints whatever dialog GameCanvas.overlay currently holds.
     */
    public static void paint(final ClipPainter gameGraphics) {
        GameCanvas.overlay.draw(gameGraphics);
    }

    /**
     * Drops the reference to BubbleGame.background.
     */
    public static void releaseCache() {
        BubbleGame.background = null;
    }

    /**
     * Creates a blank image sized in whole tiles. Columns are width / tileWidth + 1, so 176 with a
     * 32-pixel tile gives 6 columns (192 pixels). Rows cover the 220-pixel screen height the same
     * way; the height argument is not read.
     */
    public static SpriteImage makeTiledImage(final int width, final int height, final SpriteImage tile) {
        final int columns = width / tile.getWidth() + 1;
        final int rows = 220 / tile.getHeight() + 1;
        return new SpriteImage(columns * tile.getWidth(), rows * tile.getHeight());
    }

    /**
     * Fills target with copies of tile, stepping by the tile width on both axes. The scroll
     * position modulo that width sets the phase, and drawing starts one tile earlier so there is
     * no gap; scrollX 40 with width 32 starts at x -24.
     */
    public static void tileImage(final SpriteImage target, final SpriteImage tile, final int scrollX, final int scrollY) {
        final int width = tile.getWidth();
        final int startX = scrollX % width;
        final int startY = scrollY % width;
        for (int y = startY - width; y < target.getHeight() + width; y += width) {
            for (int x = startX - width; x < target.getWidth() + width; x += width) {
                target.getCanvas().drawImage(tile, x, y, 0);
            }
        }
    }

    /**
     * Same tiling as tileImage but drawn straight to the 176x220 screen; every caller here passes
     * scroll 0, so the tiles start at -width.
     */
    private static void tileBackground(final ClipPainter gameGraphics, final SpriteImage tile, int scrollX, int scrollY) {
        gameGraphics.setClip(0, 0, 176, 220);
        final int width = tile.getWidth();
        final int startX = scrollX % width;
        final int startY = scrollY % width;
        for (int y = startY - width; y < width + 220; y += width) {
            for (int x = startX - width; x < width + 176; x += width) {
                gameGraphics.drawImage(tile, x, y, 0);
            }
        }
    }

    /**
     * While timeWarning is set, each delta gets a new random magnitude from randomInt / 100, using
     * 1 when the tested draw is 0. A positive previous value yields a negative one, and otherwise
     * a positive one, so the offset jitters back and forth.
     */
    public static void updateState() {
        if (BubbleGame.timeWarning) {
            scrollDeltaX = (ShopScreen.scrollDeltaX > 0) ? (-(((GameCanvas.randomInt(225) / 100 > 0) ? (GameCanvas.randomInt(225) / 100) : 1))) : ((GameCanvas.randomInt(225) / 100 > 0) ? (GameCanvas.randomInt(225) / 100) : 1);
            scrollDeltaY = (ShopScreen.scrollDeltaY > 0) ? (-(((GameCanvas.randomInt(150) / 100 > 0) ? (GameCanvas.randomInt(150) / 100) : 1))) : ((GameCanvas.randomInt(150) / 100 > 0) ? (GameCanvas.randomInt(150) / 100) : 1);
        } else {
            scrollDeltaX = 0;
            scrollDeltaY = 0;
        }
    }
}
