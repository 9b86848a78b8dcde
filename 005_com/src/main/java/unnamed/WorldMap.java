/*
 * Runs a side-scrolling level-select map made of several worlds, each a row of twenty level houses
 * placed 352 units apart in world coordinates. init loads the pictures for the current world and
 * lays out houses, locks, signs, menu buttons and the map sprite. Each frame, update reads keys
 * and pointer taps to step the selected level, switch worlds, buy a locked world with coins or
 * start a level. It also eases the camera toward the map sprite and runs a slide-out, reload,
 * slide-in sequence when the world changes. render draws a two-color gradient sky, parallax
 * layers, map objects, labels and buttons from the same static state. init must therefore run
 * before the first update or render, and releaseImages drops that state until init runs again.
 */
package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;
import com.renrolia.SweetBubbles.SaveDataStore;
import com.renrolia.SweetBubbles.Localization;
import com.renrolia.SweetBubbles.GameCanvas;
import com.renrolia.SweetBubbles.ShopScreen;
import com.renrolia.SweetBubbles.BubbleGame;
import com.renrolia.SweetBubbles.SpriteManager;
import com.renrolia.SweetBubbles.SoundManager;

/**
 * All state is static, so only one map exists at a time and every caller shares it.
 */
public final class WorldMap
{
    public static boolean initialized = false;
    /**
     * Coin price of each world, indexed by currentWorld; world 0 costs nothing and is marked owned
     * in init anyway.
     */
    private static final int[] worldCosts = new int[]{0, 200, 275, 375};
    /**
     * Enables the three parallax layers held in worldSignOne, worldSignTwo and worldSignThree; the
     * index is the layer, not the world.
     */
    private static final boolean[] worldUnlocked = new boolean[]{true, true, false};
    private static int unlockedWorldCount;
    /**
     * Parallax placements as [layer][copy][x, y]; each layer is drawn as three copies 176 units
     * apart so the full view width stays covered while they scroll.
     */
    private static final float[][][] layerOffsets = new float[3][3][2];
    /**
     * Background strips as [layer][x, y, rate]; the rate is half the strip image height and
     * scrollBackground applies it per 1000 units of delta.
     */
    private static final float[][] scrollPositions = new float[3][3];
    private static SpriteImage worldSignOne;
    private static SpriteImage worldSignTwo;
    private static SpriteImage worldSignThree;
    public static SpriteImage houseImage;
    public static SpriteImage signImage;
    public static SpriteImage bannerImage;
    private static boolean prevLevelPressed;
    private static boolean nextLevelPressed;
    private static boolean prevWorldPressed;
    private static boolean nextWorldPressed;
    private static boolean selectPressed;
    private static boolean justPurchased;
    /**
     * Per-world progress that the save store fills: unlocked level count, score per level, and
     * whether each world has been bought.
     */
    public static byte[] maxLevelUnlocked;
    public static short[][] levelScores;
    public static boolean[] worldPurchased;
    /**
     * World shown before the last switch; resetColors fades the sky from its colors to the current
     * world's.
     */
    private static int previousWorld;
    /**
     * Mirrors selectedLevel[currentWorld], so it is -1 when no level is selected.
     */
    public static int currentLevel = -1;
    /**
     * Selected level index per world, -1 meaning none; the camera aims at house slot selectedLevel
     * + 1 of that world.
     */
    public static byte[] selectedLevel = new byte[]{-1, -1, -1, -1};
    public static int currentWorld = 0;
    /**
     * Set by callers before init; 0 and 3 open with no selection, 1 restores the saved selection,
     * and 2 restores it and plays the lock's exit animation.
     */
    public static int gameMode;
    /**
     * shopY and menuY are both twice the coin icon height; hudY is where the price text starts,
     * below the banner.
     */
    private static int shopY;
    private static int hudY;
    private static int menuY;
    /**
     * render draws nothing until both sceneReady and layoutReady are true; init sets them only
     * after all images and nodes exist.
     */
    private static boolean sceneReady;
    private static boolean layoutReady;
    private static int transitionTarget;
    /**
     * Screen column where cameraX lands in toScreenX; 44 until init sets it to 88, the centre of
     * the 176-wide view.
     */
    private static int cameraOffset;
    /**
     * The camera eases toward the map sprite each update; its X target is mapView.posX + 38.
     */
    private static float cameraX;
    private static float cameraY;
    /**
     * Set while the horizontal easing moves the camera, so updateCameraLayers knows to shift the
     * parallax copies.
     */
    private static boolean cameraMovingLeft;
    private static boolean cameraMovingRight;
    private static float cameraSpeedX;
    private static float cameraSpeedY;
    /**
     * Blend weight between toColors and fromColors for the sky, raised by 16 per update up to 255.
     */
    private static int fadeAlpha;
    private static final int[] fromColors = new int[2];
    private static final int[] toColors = new int[2];
    /**
     * Two sky colors per world, indexed by world; render uses the first for the top of the
     * gradient and the second for the bottom.
     */
    private static final int[][] worldColors = new int[][]{{-10051633, -1640456}, {-6376766, -3829155}, {-4161656, -263968}, {-6160390, -721184}};
    /**
     * Step of the world-switch sequence in update: 0 waits for the map sprite, 1 slides out, 2
     * waits while paused, 3 slides in, 4 finishes.
     */
    private static int transitionPhase;
    private static boolean transitioning;
    private static boolean paused;
    /**
     * 0 when moving to the next world and 1 when moving to the previous one; it picks which way
     * the scene slides.
     */
    private static int transitionDirection;
    /**
     * Vertical pixel shift added to most map drawing during a world switch; 0 when idle.
     */
    private static int transitionOffset;
    private static float transitionSpeed;
    private static BubbleSprite mapView;
    private static AnimatedEffect[] levelNodes = new AnimatedEffect[20];
    private static AnimatedEffect[] levelLocks = new AnimatedEffect[20];
    private static AnimatedEffect[] signNodes = new AnimatedEffect[40];
    /**
     * Positioned in init but neither updated nor drawn by this class.
     */
    private static AnimatedEffect[] spareNodes = new AnimatedEffect[40];
    /**
     * The banner node is shown when no level is selected or the world is locked; the follower
     * copies its position and bounce and draws a second image over it.
     */
    private static AnimatedEffect playerNode;
    private static AnimatedEffect followerNode;
    private static AnimatedEffect[] menuButtons;
    private static int baseY;
    /**
     * Written by drawButtons and read by the hit tests in update, so taps are checked against
     * where each button was last drawn.
     */
    private static float[] buttonOffsets;

    /**
     * Holds BitmapFont flag 0 as read at the end of init, so render can restore it after forcing
     * the flag to 1.
     */
    private static int lastTime;
    static
    {
        // init later overwrites cameraOffset with 88.
        cameraOffset = 44;
        menuButtons = new AnimatedEffect[4];
        buttonOffsets = new float[4];
    }

    /**
     * Builds the whole map for currentWorld: it resets the progress arrays and reloads them,
     * chooses the starting camera from gameMode and the saved selection, refreshes the sprite
     * images and loads the world pictures. It then lays out the nodes and buttons before flagging
     * the scene ready. Node objects that already exist are reused and null ones are created, so
     * init can run again after releaseImages.
     */
    public static void init()
    {
        // Clears the pointer so a tap from the previous screen is not read as a map press.
        GameCanvas.clearPointers();
        // The displayed coin counter starts equal to the real balance, so update does not animate
        // it on entry.
        ShopScreen.savedScore = BubbleGame.coins;
        layoutReady = false;
        maxLevelUnlocked = new byte[4];
        levelScores = new short[4][20];
        worldPurchased = new boolean[4];
        worldPurchased[0] = true;
        
        for (int i = 0; i < levelScores.length; i++)
        {
            for (int j = 0; j < levelScores[i].length; j++)
            {
                levelScores[i][j] = 0;
            }
        }

        // Must follow the fresh allocation above, because the loop below reads maxLevelUnlocked to
        // decide whether any progress was saved.
        SaveDataStore.transferStore("PLYDATA", 1);
        BubbleGame.updatePowerUnlocks();
        // Becomes 0 once any world has at least one unlocked level.
        int noSavedData = 1;

        for (int j = 0; j < 4; j++)
        {
            if (maxLevelUnlocked[j] > 0)
            {
                noSavedData = 0;
                break;
            }
        }

        // A standard start with existing progress is treated as mode 1, so the saved selection is
        // restored.
        if (gameMode == 0 && noSavedData == 0)
        {
            gameMode = 1;
            System.out.println("No es standard, hay datos guardados");
        }

        if (gameMode == 0 || gameMode == 3)
        {
            selectedLevel[currentWorld] = -1;
            cameraX = 0 * 352;
            previousWorld = currentWorld;
        }
        else
        {
            // The camera starts on house slot selection + 1; a saved selection of 2 gives cameraX
            // 3 * 352 = 1056, the X of levelNodes[2].
            cameraX = (selectedLevel[currentWorld] + 1) * 352;
            previousWorld = currentWorld;
        }

        sceneReady = false;
        // Marks every sprite image this screen reads before the refreshImages call below.
        SpriteManager.markDirty(18);
        SpriteManager.markDirty(25);
        SpriteManager.markDirty(17);
        SpriteManager.markDirty(109);
        SpriteManager.markDirty(110);
        SpriteManager.markDirty(111);
        SpriteManager.markDirty(112);
        SpriteManager.markDirty(113);
        SpriteManager.markDirty(114);
        SpriteManager.markDirty(115);
        SpriteManager.markDirty(116);
        SpriteManager.markDirty(117);
        SpriteManager.markDirty(118);
        SpriteManager.markDirty(69);
        SpriteManager.markDirty(79);
        
        for (int i = 0; i < worldUnlocked.length; i++)
        {
            if (worldUnlocked[i])
            {
                unlockedWorldCount++;
            }
        }

        SpriteManager.markDirty(106);
        SpriteManager.markDirty(107);
        SpriteManager.markDirty(108);
        SpriteManager.refreshImages(true);
        
        // Each parallax picture is loaded only when its layer is enabled, at a path index offset
        // by currentWorld. Any exception is printed and swallowed, which leaves that field
        // unchanged.
        try
        {
            if (worldUnlocked[0])
            {
                worldSignOne = SpriteImage.load(SpriteManager.getImagePath(94 + currentWorld));
            }
            
            if (worldUnlocked[1])
            {
                worldSignTwo = SpriteImage.load(SpriteManager.getImagePath(98 + currentWorld));
            }
            
            if (worldUnlocked[2])
            {
                worldSignThree = SpriteImage.load(SpriteManager.getImagePath(102 + currentWorld));
            }

            // House, sign and banner files are numbered from 1, so world 0 loads the files ending
            // in 1.png.
            houseImage = SpriteImage.load((new StringBuffer()).append("/casa").append(currentWorld + 1).append(".png").toString());
            signImage = SpriteImage.load((new StringBuffer()).append("/cartel").append(currentWorld + 1).append(".png").toString());
            bannerImage = SpriteImage.load((new StringBuffer()).append("/letrero").append(currentWorld + 1).append(".png").toString());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        
        // Strip i starts 88 units further right per index. Its Y adds i times the first strip's
        // height, half its own height and a quarter of the height of the strip at index 108 - i.
        for (int i = 0; i < scrollPositions.length; i++)
        {
            scrollPositions[i][0] = i * 88;
            scrollPositions[i][1] = SpriteManager.images[106].getHeight() * i + SpriteManager.images[i + 106].getHeight() / 2 + SpriteManager.images[108 - i].getHeight() / 4;
            scrollPositions[i][2] = SpriteManager.images[i + 106].getHeight() / 2;
        }

        sceneReady = true;
        FontWrapper.create(64, 0, 8);
        // 110 is half the 220-pixel view height; resetWorldState uses the same value.
        cameraY = 110F;
        // Full weight, and from and to colors are equal here, so the sky starts in the current
        // world's colors with no fade.
        fadeAlpha = 255;
        fromColors[0] = worldColors[currentWorld][0];
        fromColors[1] = worldColors[currentWorld][1];
        toColors[0] = fromColors[0];
        toColors[1] = fromColors[1];
        // Multiplying and dividing by 220 leaves the block size unchanged unless the product
        // overflows, so baseY is 218 minus that size; houses, locks and signs are centred half
        // their height above it.
        baseY = 218 - (SpriteManager.getBlockSize(22) * 220) / 220;
        
        if (levelNodes == null)
        {
            levelNodes = new AnimatedEffect[20];
        }
        
        if (spareNodes == null)
        {
            spareNodes = new AnimatedEffect[20];
        }
        
        if (levelLocks == null)
        {
            levelLocks = new AnimatedEffect[20];
        }
        
        if (signNodes == null)
        {
            signNodes = new AnimatedEffect[40];
        }
        
        if (menuButtons == null)
        {
            menuButtons = new AnimatedEffect[4];
        }
        
        // Buttons are placed from image heights: index 2 at the top centre, 0 and 1 left and right
        // below the banner, and 3 centred lower. Each gets a bounce and starts inactive until
        // updateButtons reveals it.
        for (int i = 0; i < menuButtons.length; i++)
        {
            if (menuButtons[i] == null)
            {
                menuButtons[i] = new ShakeEffect(7, 1);
            }
            
            int halfButtonHeight = SpriteManager.images[117].getHeight() / 2;
            // A quarter of half the button image height, used as the top margin.
            int buttonMargin = halfButtonHeight >> 2;
            if (i == 2)
            {
                menuButtons[i].posX = 88F;
                menuButtons[i].posY = (float)buttonMargin + 3 + SpriteManager.images[117].getHeight() / 2;
            }
            else if (i == 0)
            {
                menuButtons[i].posX = (float)(SpriteManager.images[115].getWidth() / 2) + SpriteManager.images[115].getWidth() / 4;
                menuButtons[i].posY = (float)buttonMargin + 9 + SpriteManager.images[117].getHeight() + bannerImage.getHeight() / 2;
            }
            else if (i == 1)
            {
                // Mirrors button 0 across the 176-wide view.
                menuButtons[i].posX = 176F - SpriteManager.images[115].getWidth() / 2 - SpriteManager.images[115].getWidth() / 4;
                menuButtons[i].posY = menuButtons[0].posY;
            }
            else if (i == 3)
            {
                menuButtons[i].posX = 88F;
                menuButtons[i].posY = (float)halfButtonHeight + 15 + SpriteManager.images[117].getHeight() + bannerImage.getHeight() + SpriteManager.images[118].getHeight() / 2;
            }
            
            menuButtons[i].addSprite(SpriteManager.images[115].getWidth(), SpriteManager.images[115].getHeight(), 100L, 1);
            menuButtons[i].startBounce(3, SpriteManager.images[115].getHeight() / 6F);
            menuButtons[i].active = false;
        }

        menuY = SpriteManager.images[69].getHeight() << 1;
        hudY = SpriteManager.images[117].getHeight() + bannerImage.getHeight() + 12;
        shopY = SpriteManager.images[69].getHeight() << 1;
        // Unlike the other nodes, the banner node is created anew on every init; it sits centred
        // at button 0's height.
        playerNode = new UnlockEffect(4, 1);
        playerNode.posX = 88F;
        playerNode.posY = menuButtons[0].posY;
        playerNode.addSprite(bannerImage.getWidth(), bannerImage.getHeight(), 100L, 1);
        playerNode.startBounce(3, 3F);
        
        if (followerNode == null)
        {
            followerNode = new FollowerSprite(5, 1);
        }
        
        // The follower starts exactly on the banner; update keeps the two bounces in step.
        followerNode.posX = playerNode.posX;
        followerNode.posY = playerNode.posY;
        followerNode.addSprite(bannerImage.getWidth(), bannerImage.getHeight(), 100L, 1);
        
        if (mapView == null)
        {
            mapView = new BubbleSprite(0, 4);
        }
        
        mapView.addSprite(SpriteManager.images[110].getWidth(), SpriteManager.images[110].getHeight(), 140L, 2);
        mapView.addSprite(SpriteManager.images[109].getWidth(), SpriteManager.images[109].getHeight(), 80L, 4);
        mapView.addSprite(SpriteManager.images[111].getWidth(), SpriteManager.images[111].getHeight(), 160L, 2);
        mapView.addSprite(SpriteManager.images[112].getWidth(), SpriteManager.images[112].getHeight(), 0L, 2);
        // Keeping the sprite 38 units left of cameraX makes the camera target posX + 38 equal
        // cameraX, so no easing happens on entry.
        mapView.posX = cameraX - 38F;
        mapView.posY = baseY;
        ((AnimatedEffect)mapView).speed = 198F;
        // flag carries the world index; render uses it for the level label, the lock threshold and
        // the purchase check.
        mapView.flag = currentWorld;
        
        for (int i = 0; i < levelNodes.length; i++)
        {
            if (levelNodes[i] == null)
            {
                levelNodes[i] = new FlashEffect(1, 1);
            }
            
            levelNodes[i].addSprite(houseImage.getWidth(), houseImage.getHeight(), 100L, 1);
            // House i sits at 352 * (i + 1), so house 0 is at 352 and a camera at 0 shows empty
            // ground left of it.
            levelNodes[i].posX = 352 * (i + 1);
            levelNodes[i].posY = baseY - (houseImage.getHeight() >> 1);
        }

        for (int i = 0; i < spareNodes.length; i++)
        {
            if (spareNodes[i] == null)
            {
                spareNodes[i] = new AnimatedEffect(1, 1);
                spareNodes[i].active = true;
            }
            
            spareNodes[i].posX = 352 * (i + 1);
            spareNodes[i].posY = playerNode.posY;
        }
        
        for (int i = 0; i < levelLocks.length; i++)
        {
            if (levelLocks[i] == null)
            {
                levelLocks[i] = new CoinEffect(2, 1);
            }
            
            levelLocks[i].addSprite(SpriteManager.images[113].getWidth(), SpriteManager.images[113].getHeight(), 100L, 1);
            // Each lock sits 38 units right of its house.
            levelLocks[i].posX = (352 * (i + 1) + 38);
            levelLocks[i].posY = baseY - (SpriteManager.images[113].getHeight() >> 1);
        }
        
        for (int i = 0; i < signNodes.length; i++)
        {
            if (signNodes[i] == null)
            {
                signNodes[i] = new AnimatedEffect(3, 1);
            }
            
            signNodes[i].addSprite(signImage.getWidth(), signImage.getHeight(), 100L, 1);
            // Sign 0 is centred at 88 and sign 1 at 264, which is 88 units left of house 0; render
            // draws sign 0 plus the signs for which GameCanvas.isEven returns false.
            signNodes[i].posX = 176 * (i + 1) - 88 - signImage.getWidth() / 2;
            signNodes[i].posY = baseY - (signImage.getHeight() >> 1);
            signNodes[i].active = true;
        }

        // From here on, toScreenX puts cameraX at the middle column of the view.
        cameraOffset = 88;
        
        // The three copies of each layer start at -88, 88 and 264; layer 0 rests at Y 218, and
        // layers 1 and 2 are raised by fractions of their image heights.
        for (int world = 0; world < worldUnlocked.length; world++)
        {
            if (worldUnlocked[world])
            {
                layerOffsets[world][0][0] = -88F;
                layerOffsets[world][1][0] = 88F;
                layerOffsets[world][2][0] = 264F;
                
                if (world == 0)
                {
                    layerOffsets[world][0][1] = 218F;
                    layerOffsets[world][1][1] = 218F;
                    layerOffsets[world][2][1] = 218F;
                }
                
                if (world == 1)
                {
                    layerOffsets[world][0][1] = 218 - worldSignTwo.getCenterY() - worldSignTwo.getHeight() / 8 - worldSignTwo.getHeight() / 12;
                    layerOffsets[world][1][1] = 218 - worldSignTwo.getCenterY() - worldSignTwo.getHeight() / 8 - worldSignTwo.getHeight() / 12;
                    layerOffsets[world][2][1] = 218 - worldSignTwo.getCenterY() - worldSignTwo.getHeight() / 8 - worldSignTwo.getHeight() / 12;
                }
                
                if (world == 2)
                {
                    layerOffsets[world][0][1] = 218 - worldSignThree.getHeight() / 8;
                    layerOffsets[world][1][1] = 218 - worldSignThree.getHeight() / 8;
                    layerOffsets[world][2][1] = 218 - worldSignThree.getHeight() / 8;
                }
            }
        }

        // Mode 1 with a saved selection shows that house and lock, and without one it brings in
        // the banner. Mode 2 also starts the lock's exit and sets the map sprite counter to -1.
        switch (gameMode)
        {
            case 1: 
                if (selectedLevel[currentWorld] != -1)
                {
                    levelNodes[selectedLevel[currentWorld]].active = true;
                    levelLocks[selectedLevel[currentWorld]].active = true;
                }
                else
                {
                    playerNode.startIn(400L);
                    playerNode.active = true;
                }
                break;
            case 0:
            case 3:
                playerNode.startIn(400L);
                playerNode.active = true;
                break;
            case 2:
                levelNodes[selectedLevel[currentWorld]].active = true;
                levelLocks[selectedLevel[currentWorld]].active = true;
                levelLocks[selectedLevel[currentWorld]].startOut(1800L);
                mapView.counter = -1;
                break;
        }
        
        ImageDialog.cleanup();
        initialized = true;
        layoutReady = true;
        currentLevel = selectedLevel[currentWorld];
        // Activates the houses below the world's saved unlock count.
        unlockLevels(currentWorld);
        
        // Music restarts only when the previous scene is numbered outside 50 to 100, so returning
        // from those scenes keeps the current track.
        if (GameCanvas.previousScene < 50 || GameCanvas.previousScene >= 101)
        {
            SoundManager.stopMusic();
            SoundManager.play((byte)1, true, 0);
        }
        
        lastTime = BitmapFont.getFlag(0);
    }

    /**
     * Records the target world, which getTransitionTarget returns, then starts the loader thread;
     * update calls this once the old world has slid out.
     */
    private static void startTransition(int world)
    {
        transitionTarget = world;
        (new AssetLoaderThread()).start();
    }

    /**
     * Runs one frame in a fixed order: read inputs into the pressed flags, act on them, advance
     * the dialog and nodes, ease the camera and parallax, step the world switch and animate the
     * coin counter. The flags are cleared at the end.
     */
    public static void update(long delta)
    {
        // A press is a key take, or pointer state 0 inside button 0, whose rectangle spans the
        // image centre point each way around its position plus its last drawn offset. && binds
        // tighter than ||, so !transitioning applies only to the first key test.
        prevLevelPressed = !transitioning && GameCanvas.takeKey((byte)2, true) || GameCanvas.takeKey((byte)14, true) || GameCanvas.pointerState[0] == 0 && GameCanvas.pointerX[0] > menuButtons[0].posX - SpriteManager.images[115].getCenterX() && GameCanvas.pointerX[0] < menuButtons[0].posX + SpriteManager.images[115].getCenterX() && GameCanvas.pointerY[0] > menuButtons[0].posY + buttonOffsets[0] - SpriteManager.images[115].getCenterY() && GameCanvas.pointerY[0] < menuButtons[0].posY + buttonOffsets[0] + SpriteManager.images[115].getCenterY();
        // Same test for button 1.
        nextLevelPressed = !transitioning && GameCanvas.takeKey((byte)3, true) || GameCanvas.takeKey((byte)16, true) || GameCanvas.pointerState[0] == 0 && GameCanvas.pointerX[0] > menuButtons[1].posX - SpriteManager.images[115].getCenterX() && GameCanvas.pointerX[0] < menuButtons[1].posX + SpriteManager.images[115].getCenterX() && GameCanvas.pointerY[0] > menuButtons[1].posY + buttonOffsets[1] - SpriteManager.images[115].getCenterY() && GameCanvas.pointerY[0] < menuButtons[1].posY + buttonOffsets[1] + SpriteManager.images[115].getCenterY();
        // The next-world press uses button 3's rectangle.
        nextWorldPressed = !transitioning && GameCanvas.takeKey((byte)18, true) || GameCanvas.takeKey((byte)1, true) || GameCanvas.pointerState[0] == 0 && GameCanvas.pointerX[0] > menuButtons[3].posX - SpriteManager.images[115].getCenterX() && GameCanvas.pointerX[0] < menuButtons[3].posX + SpriteManager.images[115].getCenterX() && GameCanvas.pointerY[0] > menuButtons[3].posY + buttonOffsets[3] - SpriteManager.images[115].getCenterY() && GameCanvas.pointerY[0] < menuButtons[3].posY + buttonOffsets[3] + SpriteManager.images[115].getCenterY();
        // The previous-world press uses button 2's rectangle.
        prevWorldPressed = !transitioning && GameCanvas.takeKey((byte)12, true) || GameCanvas.takeKey((byte)0, true) || GameCanvas.pointerState[0] == 0 && GameCanvas.pointerX[0] > menuButtons[2].posX - SpriteManager.images[115].getCenterX() && GameCanvas.pointerX[0] < menuButtons[2].posX + SpriteManager.images[115].getCenterX() && GameCanvas.pointerY[0] > menuButtons[2].posY + buttonOffsets[2] - SpriteManager.images[115].getCenterY() && GameCanvas.pointerY[0] < menuButtons[2].posY + buttonOffsets[2] + SpriteManager.images[115].getCenterY();
        // Select accepts three keys or a tap on GameCanvas button 0, with no area test.
        selectPressed = !transitioning && GameCanvas.takeKey((byte)4, true) || GameCanvas.takeKey((byte)15, true) || GameCanvas.takeKey((byte)5, true) || GameCanvas.isButtonTapped(0);
        
        // Clearing the pointer after an arrow press stops the same tap from also hitting the house
        // test below or counting again next frame.
        if (prevLevelPressed || nextLevelPressed || nextWorldPressed || prevWorldPressed)
        {
            GameCanvas.clearPointers();
        }
        
        // Once the purchase dialog has closed and the world is owned, the follower plays its exit
        // once.
        if (justPurchased && GameCanvas.overlay.getState() == 0 && worldPurchased[currentWorld])
        {
            followerNode.startOut(400L);
            justPurchased = false;
        }
        
        // Normal navigation runs only in an owned world with no dialog open.
        if (worldPurchased[currentWorld] && GameCanvas.overlay.getState() == 0)
        {
            if (playerNode.active)
            {
                // While the banner is up, any press or any tap in the 176 by 220 view dismisses
                // it, unless it is already leaving (mode 2) or the map sprite counter is 2, 3 or
                // 5.
                if ((prevLevelPressed || nextLevelPressed || nextWorldPressed || prevWorldPressed || selectPressed || GameCanvas.isPointerInRect(0, 0, 176, 220, true, false)) && playerNode.mode != 2 && mapView.counter != 2 && mapView.counter != 3 && mapView.counter != 5)
                {
                    playerNode.startOut(400L);
                }
            }
            else if (prevLevelPressed)
            {
                // Steps back only from index 1 or more, so this never takes the selection below 0,
                // and only while the map sprite counter is 0; each change is saved at once.
                if (selectedLevel[currentWorld] + 1 > 1 && mapView.counter == 0)
                {
                    selectedLevel[currentWorld]--;
                    currentLevel = selectedLevel[currentWorld];
                    SaveDataStore.transferStore("PLYDATA", 0);
                }
            }
            else if (nextLevelPressed)
            {
                // Forward is capped by the unlock count and by the 20 houses; with
                // maxLevelUnlocked 3 the index can rise to 3 but not to 4.
                if (selectedLevel[currentWorld] + 1 <= maxLevelUnlocked[currentWorld] && selectedLevel[currentWorld] + 1 < 20 && mapView.counter == 0)
                {
                    selectedLevel[currentWorld]++;
                    currentLevel = selectedLevel[currentWorld];
                    SaveDataStore.transferStore("PLYDATA", 0);
                }
            }
            else if (prevWorldPressed)
            {
                // Switching saves first and starts the map sprite's state 5; the new world's
                // assets are loaded later, in phase 1 of the transition.
                if (currentWorld > 0 && mapView.counter == 0)
                {
                    previousWorld = currentWorld;
                    currentWorld--;
                    SaveDataStore.transferStore("PLYDATA", 0);
                    mapView.activate(5);
                    beginTransition(1);
                }
            }
            else if (nextWorldPressed)
            {
                // currentWorld tops out at 3, matching the four entries of worldCosts and
                // worldColors.
                if (currentWorld < 3 && mapView.counter == 0)
                {
                    previousWorld = currentWorld;
                    currentWorld++;
                    SaveDataStore.transferStore("PLYDATA", 0);
                    mapView.activate(5);
                    beginTransition(0);
                }
            }
            else if ((selectPressed || GameCanvas.takeKey((byte)5, true) || GameCanvas.isButtonTapped(0) || GameCanvas.isPointerInRect(88 - (houseImage.getWidth() >> 1), (int)levelNodes[0].posY - (houseImage.getHeight() >> 1), 88 + (houseImage.getWidth() >> 1), (int)levelNodes[0].posY + (houseImage.getHeight() >> 1), true, false)) && mapView.counter == 0 && selectedLevel[currentWorld] >= 0)
            {
                // Reached on select, or on a tap on the house image centred at column 88, where a
                // settled camera shows the selected house; levelNodes[0].posY is used because all
                // houses share one Y.
                System.out.println((new StringBuffer()).append("Se va a cargar el nivel: ").append(selectedLevel[currentWorld]).append(" del mundo: ").append(currentWorld).toString());
                // Progress is saved before scene 100 is requested.
                SaveDataStore.transferStore("PLYDATA", 0);
                GameCanvas.requestScene(100);
                BubbleGame.gameMode = 0;
            }
        }
        else if (playerNode.active)
        {
            // Reached when the world is unowned or a dialog is open while the banner is shown;
            // world switching still works here, so a locked world can be passed.
            if (GameCanvas.overlay.getState() == 0)
            {
                if (mapView.counter == 0 && prevWorldPressed)
                {
                    if (currentWorld > 0 && mapView.counter == 0)
                    {
                        previousWorld = currentWorld;
                        currentWorld--;
                        SaveDataStore.transferStore("PLYDATA", 0);
                        mapView.activate(5);
                        beginTransition(1);
                    }
                }
                else if (mapView.counter == 0 && nextWorldPressed)
                {
                    if (currentWorld < 3 && mapView.counter == 0)
                    {
                        previousWorld = currentWorld;
                        currentWorld++;
                        SaveDataStore.transferStore("PLYDATA", 0);
                        mapView.activate(5);
                        beginTransition(0);
                    }
                }
                else if (selectPressed || GameCanvas.takeKey((byte)5, true) || GameCanvas.pointerX[0] > (int)playerNode.posX - bannerImage.getWidth() / 2 && GameCanvas.pointerX[0] < (int)playerNode.posX + bannerImage.getWidth() / 2 && GameCanvas.pointerY[0] > (int)playerNode.posY - bannerImage.getHeight() / 2 && GameCanvas.pointerY[0] < (int)playerNode.posY + bannerImage.getHeight() / 2 && GameCanvas.pointerState[0] == 0 && mapView.counter == 0)
                {
                    GameCanvas.clearPointers();
                    // A purchase deducts the cost, marks the world owned, saves both stores and
                    // shows a dialog. justPurchased then hides the follower once that dialog
                    // closes. With too few coins nothing changes and a dialog with other strings
                    // appears.
                    if (BubbleGame.coins >= worldCosts[currentWorld])
                    {
                        BubbleGame.coins -= worldCosts[currentWorld];
                        worldPurchased[currentWorld] = true;
                        justPurchased = true;
                        SaveDataStore.transferStore("SYSDATA", 0);
                        SaveDataStore.transferStore("PLYDATA", 0);
                        GameCanvas.overlay.showDialog(Localization.strings[43], 1, Localization.strings[48], 1, new SpriteImage[] {
                            null, null, SpriteManager.images[18]
                        }, 88, 110, 154, 193, -1435028440, 301980823, 1728053247);
                    }
                    else
                    {
                        GameCanvas.overlay.showDialog(Localization.strings[49], 1, Localization.strings[46], 1, new SpriteImage[] {
                            null, null, SpriteManager.images[18]
                        }, 88, 110, 154, 193, -1435028440, 301980823, 1728053247);
                    }
                }
            }
            else if ((GameCanvas.overlay.isHovered(ImageDialog.defaultValue) || GameCanvas.takeKey((byte)6, true) || GameCanvas.isButtonTapped(1) || selectPressed) && GameCanvas.overlay.getState() == 2)
            {
                // A dismiss input while the overlay is in state 2 closes the dialog.
                ImageDialog.cleanup();
            }
        }
        
        // Back goes to scene 6 only when the map sprite is idle, no dialog is open and no
        // transition runs, and either the banner is hidden or the world is unowned.
        if ((!playerNode.active || !worldPurchased[currentWorld]) && mapView.counter == 0 && GameCanvas.overlay.getState() == 0 && !transitioning && (GameCanvas.takeKey((byte)6, true) || GameCanvas.isButtonTapped(1)))
        {
            GameCanvas.requestScene(6);
        }
        
        // The overlay receives the first pointer's position, with its state split into three
        // booleans for states 1, 2 and 0.
        GameCanvas.overlay.update(delta, false, false, GameCanvas.pointerX[0], GameCanvas.pointerY[0], GameCanvas.pointerState[0] == 1, GameCanvas.pointerState[0] == 2, GameCanvas.pointerState[0] == 0);
        playerNode.update(delta);
        // The follower takes the banner's bounce before its own update so both move together.
        followerNode.setBounceOffset(playerNode.getBounceOffset());
        followerNode.update(delta);
        // For selection 2 the sprite aims at 3 * 352 - 38 = 1018, so the camera target becomes
        // 1056, the X of house 2; with no selection it aims at -38, putting the camera at 0.
        int targetSlot = selectedLevel[currentWorld] + 1;
        mapView.update(delta, targetSlot * 352 - 38, levelNodes, signNodes);
        
        // Houses and locks animate only while on screen; signs always animate.
        for (int j = 0; j < levelNodes.length; j++)
        {
            if (isOnScreen((int)levelNodes[j].posX, houseImage.getWidth()))
            {
                levelNodes[j].update(delta);
            }
        }

        for (int k = 0; k < levelLocks.length; k++)
        {
            if (isOnScreen((int)levelLocks[k].posX, SpriteManager.images[113].getWidth()))
            {
                levelLocks[k].update(delta);
            }
        }

        for (int i = 0; i < signNodes.length; i++)
        {
            signNodes[i].update(delta);
        }
        
        updateButtons(delta);
        float targetX = mapView.posX + 38F;
        float targetY = mapView.posY;
        cameraMovingLeft = false;
        cameraMovingRight = false;
        float distanceX = Math.abs(targetX - cameraX);
        float distanceY = Math.abs(targetY - cameraY);
        
        // Rightward, the step is distance / 6 + 1, so from 352 away the first step is about 59.7.
        // Leftward, the step is distance + 1, so the clamp lands on the target in one update.
        if (targetX != cameraX)
        {
            if (cameraX < targetX)
            {
                cameraMovingRight = true;
                cameraSpeedX = distanceX / 12F * 2.0F + 1.0F;
                cameraX += cameraSpeedX;
                if (cameraX > targetX)
                {
                    cameraX = targetX;
                }
            }
            else if (cameraX > targetX)
            {
                cameraMovingLeft = true;
                cameraSpeedX = -(distanceX / 2.0F * 2.0F + 1.0F);
                cameraX += cameraSpeedX;
                if (cameraX < targetX)
                {
                    cameraX = targetX;
                }
            }
        }
        
        // Vertically, each step is half the distance plus 1, clamped to the target; from 40 away
        // the first step is 21.
        if (targetY != cameraY)
        {
            if (cameraY < targetY)
            {
                cameraSpeedY = distanceY / 4F * 2.0F + 1.0F;
                cameraY += cameraSpeedY;
                if (cameraY > targetY)
                {
                    cameraY = targetY;
                }
            }
            else if (cameraY > targetY)
            {
                cameraSpeedY = -(distanceY / 4F * 2.0F + 1.0F);
                cameraY += cameraSpeedY;
                if (cameraY < targetY)
                {
                    cameraY = targetY;
                }
            }
        }
        
        // The weight goes from 0 to 255 in 16 updates; the 16th reaches 256 and is clamped.
        if (fadeAlpha < 255)
        {
            fadeAlpha += 16;
        }
        
        if (fadeAlpha > 255)
        {
            fadeAlpha = 255;
        }

        // Uses the camera speeds just computed, so it must come after the easing.
        updateCameraLayers();
        scrollBackground(delta);
        
        // world change: slide the scene out, load the new world, slide it back in
        if (transitioning) 
        {
            switch (transitionPhase)
            {
                // Phase 0 waits until the map sprite reports counter 5.
                case 0:
                    if (mapView.counter == 5)
                    {
                        transitionPhase = 1;
                    }
                    break;

                case 1:
                    // Direction 0 slides the scene up until the offset passes -220, with step |220
                    // - offset| / 8 + 1; from 0 that is 28.5, truncated to -28, and the steps grow
                    // as the offset falls.
                    if (transitionDirection == 0)
                    {
                        if (transitionOffset > -220)
                        {
                            float distance = Math.abs(220 - transitionOffset);
                            transitionSpeed = distance / 16F * 2.0F + 1.0F;
                            transitionOffset = (int)(transitionOffset - transitionSpeed);
                            break;
                        }
                        // With the old world off screen, the loader starts and the sky fade
                        // restarts from the previous world's colors. resetWorldState then jumps
                        // the camera to the new world while nothing is visible.
                        startTransition(currentWorld);
                        resetColors();
                        transitionPhase = 2;
                        resetWorldState();
                        break;
                    }
                    if (transitionDirection == 1)
                    {
                        // Direction 1 slides down until the offset reaches 255 with the same
                        // formula; steps shrink toward 1 near 220 and grow again past it.
                        if (transitionOffset < 255)
                        {
                            float distance = Math.abs(220 - transitionOffset);
                            transitionSpeed = distance / 16F * 2.0F + 1.0F;
                            transitionOffset = (int)(transitionOffset + transitionSpeed);
                            break;
                        }
                        startTransition(currentWorld);
                        resetColors();
                        transitionPhase = 2;
                        resetWorldState();
                    }
                    break;

                case 2:
                    // Waits while paused is true; the new world then starts fully off the opposite
                    // side, 220 below for direction 0 and 220 above for direction 1.
                    if (!paused)
                    {
                        if (transitionDirection == 0)
                        {
                            transitionOffset = 220;
                        }
                        else if (transitionDirection == 1)
                        {
                            transitionOffset = -220;
                        }
                        transitionPhase = 3;
                    }
                    break;

                case 3:
                    if (transitionDirection == 0)
                    {
                        // For direction 0 the step is offset / 12 + 1, so 220 becomes 200 after a
                        // 19.3 step; direction 1 uses offset / 8 + 1 instead.
                        if (transitionOffset > 0)
                        {
                            float distance = Math.abs(0 - transitionOffset);
                            transitionSpeed = distance / 24F * 2.0F + 1.0F;
                            transitionOffset = (int)(transitionOffset - transitionSpeed);
                            break;
                        }
                        transitionOffset = 0;
                        transitionPhase = 4;
                        break;
                    }
                    if (transitionDirection == 1)
                    {
                        if (transitionOffset < 0)
                        {
                            float distance = Math.abs(0 - transitionOffset);
                            transitionSpeed = distance / 16F * 2.0F + 1.0F;
                            transitionOffset = (int)(transitionOffset + transitionSpeed);
                            break;
                        }
                        transitionOffset = 0;
                        transitionPhase = 4;
                    }
                    break;

                case 4:
                    // The banner returns only if the new world has no selection; counter 4 and the
                    // pointer clear end the sequence.
                    if (selectedLevel[currentWorld] == -1)
                    {
                        playerNode.active = true;
                        followerNode.active = false;
                        playerNode.startIn(400L);
                    }
                    transitioning = false;
                    mapView.counter = 4;
                    GameCanvas.clearPointers();
                    break;

                default:
                    break;
            }
        }
        
        // The displayed coins fall by 2 per update toward a lower balance, for example 200 to 195
        // shows 198, 196, then 195 after the clamp; a higher balance shows at once.
        if (ShopScreen.savedScore > BubbleGame.coins)
        {
            ShopScreen.savedScore -= 2;
            if (ShopScreen.savedScore < BubbleGame.coins)
            {
                ShopScreen.savedScore = BubbleGame.coins;
            }
        }
        else if (ShopScreen.savedScore < BubbleGame.coins)
        {
            ShopScreen.savedScore = BubbleGame.coins;
        }
        
        // Clearing the flags makes each press act in exactly one update.
        prevLevelPressed = false;
        nextLevelPressed = false;
        nextWorldPressed = false;
        prevWorldPressed = false;
        selectPressed = false;
    }

    /**
     * Draws back to front: sky, background strips, layer 0, houses, locks, signs, banner and map
     * sprite, layers 1 and 2, level label and score, coin count, buttons, price and soft keys. The
     * banner and map sprite move above the HUD text while the map sprite is in counter 5, unless
     * direction 0 is past phase 1.
     */
    public static void render(ClipPainter g)
    {
        if (!layoutReady || !sceneReady)
        {
            return;
        }
        
        g.setClip(0, 0, 176, 220);
        // Each blended color is read back with getColor to serve as the top and bottom of the
        // gradient.
        g.setBlendedColor(toColors[0], fromColors[0], fadeAlpha);
        int topColor = g.getColor();
        g.setBlendedColor(toColors[1], fromColors[1], fadeAlpha);
        int bottomColor = g.getColor();
        g.fillRect(0, 0, 176, 220);

        // vertical gradient in 64 bands of 3 pixels, channel steps in 16.16 fixed point
        int[] from = {
            topColor >> 16 & 0xff, topColor >> 8 & 0xff, topColor & 0xff
        };
        int[] to = {
            bottomColor >> 16 & 0xff, bottomColor >> 8 & 0xff, bottomColor & 0xff
        };
        // With a top red of 0 and a bottom red of 255, the step is 255 * 65536 / 64 = 261120, so
        // band 32 gets 32 * 261120 >> 16 = 127.
        int[] step = {
            (to[0] - from[0]) * 0x10000 / 64, (to[1] - from[1]) * 0x10000 / 64, (to[2] - from[2]) * 0x10000 / 64
        };
        g.setArgb(topColor);
        g.fillRect(0, 0, 176, 220);
        for (int band = 0; band < 64; band++)
        {
            g.setArgb(from[0] + ((band * step[0]) >> 16) << 16 | from[1] + ((band * step[1]) >> 16) << 8 | from[2] + ((band * step[2]) >> 16));
            // Bands 0 to 62 cover rows 0 to 188; the last band fills the remaining 220 - 189 = 31
            // rows.
            if (band != 63)
            {
                g.fillRect(0, band * 3, 176, 3);
            }
            else
            {
                g.fillRect(0, band * 3, 176, 220 - band * 3);
            }
        }
        
        for (int layer = 0; layer < scrollPositions.length; layer++)
        {
            g.drawImage(SpriteManager.images[layer + 106], (int)scrollPositions[layer][0], (int)scrollPositions[layer][1], 3);
        }
        
        boolean spritesDrawn = false;
        // Layer 0 is skipped while paused. It moves exactly with transitionOffset, while the map
        // objects move 1.25 times as far and layer 2 1.5 times, which gives depth during the
        // slide.
        if (worldUnlocked[0] && !paused)
        {
            g.drawImage(worldSignOne, (int)layerOffsets[0][0][0], (int)layerOffsets[0][0][1] + transitionOffset, 33);
            g.drawImage(worldSignOne, (int)layerOffsets[0][1][0], (int)layerOffsets[0][1][1] + transitionOffset, 33);
            g.drawImage(worldSignOne, (int)layerOffsets[0][2][0], (int)layerOffsets[0][2][1] + transitionOffset, 33);
        }
        
        // Only the first on-screen house is drawn and kept for the label; two houses 352 apart can
        // both reach the 176-wide view only if the image is wider than 176.
        int visibleLevel = -1;
        for (int level = 0; level < levelNodes.length; level++)
        {
            if (!isOnScreen((int)levelNodes[level].posX, houseImage.getWidth()))
            {
                continue;
            }
            int screenX = toScreenX((int)levelNodes[level].posX);
            int houseY = baseY - (houseImage.getHeight() >> 1) + transitionOffset + transitionOffset / 4;
            if (houseImage != null)
            {
                levelNodes[level].drawImage(g, houseImage, screenX, houseY, false, 3);
            }
            
            visibleLevel = level;
            break;
        }
        
        for (int level = 0; level < levelLocks.length; level++)
        {
            if (isOnScreen((int)levelLocks[level].posX, SpriteManager.images[113].getWidth()))
            {
                // Locks are shown when the slot just ahead of the map sprite lies beyond the
                // unlock count, or while a lock plays its exit (mode 2). With the sprite at 1018
                // and a 20-wide lock image, (1018 + 20 + 88) / 352 = 3, so locks show when
                // maxLevelUnlocked is below 3; the test is the same for every lock.
                float aheadX = mapView.posX + SpriteManager.images[113].getWidth() + 88F;
                if ((int)aheadX / 352 > maxLevelUnlocked[mapView.flag] || levelLocks[level].mode == 2)
                {
                    int screenX = toScreenX((int)levelLocks[level].posX);
                    int lockY = (int)levelLocks[level].posY + transitionOffset + transitionOffset / 4;
                    levelLocks[level].drawImage(g, SpriteManager.images[113], screenX, lockY, false, 3);
                }
            }
        }
        
        for (int sign = 0; sign < signNodes.length; sign++)
        {
            if (!GameCanvas.isEven(sign) || sign == 0)
            {
                int signY = (int)signNodes[sign].posY + transitionOffset + transitionOffset / 4;
                if (isOnScreen((int)signNodes[sign].posX, signImage.getWidth()))
                {
                    int screenX = toScreenX((int)signNodes[sign].posX);
                    if (signImage != null)
                    {
                        signNodes[sign].drawImage(g, signImage, screenX, signY, false, 3);
                    }
                }
            }
        }

        // With this condition false, the banner and map sprite are drawn later, after the HUD
        // text.
        if (mapView.counter != 5 || transitionDirection == 0 && transitionPhase > 1)
        {
            if (playerNode != null)
            {
                playerNode.drawImage(g, bannerImage, (int)playerNode.posX, (int)playerNode.posY + transitionOffset + transitionOffset / 4, true, 3);
            }
            
            if (followerNode != null)
            {
                followerNode.drawImage(g, SpriteManager.images[114], (int)followerNode.posX, (int)followerNode.posY + transitionOffset + transitionOffset / 4, true, 3);
            }
            
            mapView.paint(g, 3);
            spritesDrawn = true;
        }
        // Layers 1 and 2 are drawn after the map objects so they overlap them; the added 41 and 20
        // pixels and the different multiples of transitionOffset set their height and slide speed.
        if (worldUnlocked[1])
        {
            g.drawImage(worldSignTwo, (int)layerOffsets[1][0][0], (int)layerOffsets[1][0][1] + 41 + transitionOffset + transitionOffset / 4, 33);
            g.drawImage(worldSignTwo, (int)layerOffsets[1][1][0], (int)layerOffsets[1][1][1] + 41 + transitionOffset + transitionOffset / 4, 33);
            g.drawImage(worldSignTwo, (int)layerOffsets[1][2][0], (int)layerOffsets[1][2][1] + 41 + transitionOffset + transitionOffset / 4, 33);
        }
        
        if (worldUnlocked[2])
        {
            g.drawImage(worldSignThree, (int)layerOffsets[2][0][0], (int)layerOffsets[2][0][1] + 20 + transitionOffset + transitionOffset / 2, 33);
            g.drawImage(worldSignThree, (int)layerOffsets[2][1][0], (int)layerOffsets[2][1][1] + 20 + transitionOffset + transitionOffset / 2, 33);
            g.drawImage(worldSignThree, (int)layerOffsets[2][2][0], (int)layerOffsets[2][2][1] + 20 + transitionOffset + transitionOffset / 2, 33);
        }
        
        // The HUD text uses font flag 1, and the saved value is restored once the coin count is
        // drawn.
        BitmapFont.setFlag(0, 1);
        int minLabelY;
        // The label shows only for an active visible house when the map sprite counter is not 1
        // and the label starts above row 220; minLabelY sits one and a half font heights below
        // button 3.
        if (visibleLevel != -1 && levelNodes[visibleLevel].active && mapView.counter != 1 && (minLabelY = (int)menuButtons[3].posY + (int)buttonOffsets[3] + BitmapFont.getHeight(0) + (BitmapFont.getHeight(0) >> 1)) < 220)
        {
            // The label goes halfway between minLabelY and a font height above the house top, but
            // never above minLabelY.
            int labelY = Math.max(minLabelY, (minLabelY + ((int)levelNodes[visibleLevel].posY - (houseImage.getHeight() >> 1) - BitmapFont.getHeight(0))) >> 1);
            // World flag 0 with house index 2 prints 1-3.
            BitmapFont.drawString(g, 0, (new StringBuffer()).append("").append(mapView.flag + 1).append("-").append(visibleLevel + 1).toString(), 88, labelY + transitionOffset + transitionOffset / 4, 17, -1);
            // & 0xffff reads the stored short as unsigned, so scores up to 65535 never show
            // negative; the score comes from currentLevel rather than visibleLevel.
            int score = levelScores[currentWorld][currentLevel] & 0xffff;
            // The icon and number are centred as one group at column 88 on the bottom edge.
            int scoreWidth = SpriteManager.images[79].getWidth() + BitmapFont.stringWidth(0, (new StringBuffer()).append(" ").append(score).toString());
            g.drawImage(SpriteManager.images[79], 88 - (scoreWidth >> 1), 220 - (SpriteManager.images[79].getHeight() >> 1), 6);
            BitmapFont.drawString(g, 0, (new StringBuffer()).append("").append(score).toString(), 88 - (scoreWidth >> 1) + (SpriteManager.images[79].getWidth() + BitmapFont.stringWidth(0, " ")), 220 - (SpriteManager.images[79].getHeight() >> 1), 6, -1);
        }
        
        // The coin icon sits a quarter of its width from the left edge, and the number follows
        // after the icon plus the width of one space.
        int coinIconSize = SpriteManager.images[69].getWidth();
        g.drawImage(SpriteManager.images[69], coinIconSize >> 2, coinIconSize >> 1, 6);
        BitmapFont.drawString(g, 0, (new StringBuffer()).append("").append(BubbleGame.coins).toString(), (coinIconSize >> 2) + (SpriteManager.images[69].getWidth() + BitmapFont.stringWidth(0, " ")), coinIconSize >> 1, 6, -1);
        BitmapFont.setFlag(0, lastTime);
        
        // Reached only when the earlier draw was skipped, so the banner and map sprite end up
        // above the HUD text.
        if (!spritesDrawn)
        {
            if (playerNode != null)
            {
                playerNode.drawImage(g, bannerImage, (int)playerNode.posX, (int)playerNode.posY + transitionOffset + transitionOffset / 4, true, 3);
            }
            
            if (followerNode != null)
            {
                followerNode.drawImage(g, SpriteManager.images[114], (int)followerNode.posX, (int)followerNode.posY + transitionOffset + transitionOffset / 4, true, 3);
            }
            
            mapView.paint(g, 3);
        }
        
        drawButtons(g);
        // halfLength is the digit count divided by 2 and rounded up; for 275 it is 2, so with a
        // 10-pixel font the icon goes at 88 - 7 = 81 and the number is centred at 95.
        if (!worldPurchased[mapView.flag] && !transitioning && mapView.counter == 0)
        {
            String costText = (new StringBuffer()).append("").append(worldCosts[currentWorld]).toString();
            int halfLength;
            g.drawImage(SpriteManager.images[69], 88 - ((halfLength = costText.length() % 2 != 0 ? costText.length() / 2 + 1 : costText.length() / 2) * BitmapFont.getHeight(0) >> 1) * 3 / 4, hudY, 17);
            BitmapFont.drawString(g, 0, (new StringBuffer()).append("").append(worldCosts[currentWorld]).toString(), 88 + (halfLength * BitmapFont.getHeight(0) >> 1) * 3 / 4, hudY + (SpriteManager.images[69].getHeight() >> 1), 3, -1);
            // The localized line sits shopY below the price.
            BitmapFont.drawString(g, 0, Localization.strings[47], 88, hudY + shopY, 3, -1);
        }
        // With the banner over an owned world, a moving map sprite or an open dialog, only the 17
        // variant is drawn, and only when the banner is up or the world is unowned and no
        // transition runs.
        if (playerNode.active && worldPurchased[currentWorld] || mapView.counter != 0 || GameCanvas.overlay.getState() != 0)
        {
            if ((playerNode.active || !worldPurchased[currentWorld]) && !transitioning)
            {
                GameCanvas.drawButtons(g, 17, -1, -1);
            }
            return;
        }
        // Here the counter is 0, so the first argument is -1 exactly when the world is owned and
        // no level is selected.
        GameCanvas.drawButtons(g, worldPurchased[currentWorld] && (currentLevel < 0 || mapView.counter != 0) ? -1 : 17, -1, 25);
    }

    /**
     * Moves each strip left by its rate times delta / 1000; once a strip is fully off the left
     * edge, it wraps to half its width past the right edge.
     */
    private static void scrollBackground(long delta)
    {
        for (int i = 0; i < scrollPositions.length; i++)
        {
            scrollPositions[i][0] -= (scrollPositions[i][2] * delta) / 1000F;
            if (scrollPositions[i][0] + (float)(SpriteManager.images[i + 106].getWidth() >> 1) < 0.0F)
            {
                scrollPositions[i][0] = 176 + (SpriteManager.images[i + 106].getWidth() >> 1);
            }
        }
    }

    /**
     * With cameraX 1056 and offset 88, a house at 1056 maps to column 88.
     */
    public static int toScreenX(float worldX)
    {
        return (int)(worldX - cameraX + cameraOffset);
    }

    /**
     * True when any part of an object of the given width centred at worldX overlaps columns 0 to
     * 176; with cameraX 0, the house at 352 maps to 440 and would need a width over 528 to show.
     */
    public static boolean isOnScreen(float worldX, int width)
    {
        return toScreenX(worldX) + (width >> 1) > 0 && toScreenX(worldX) - (width >> 1) < 176;
    }

    /**
     * Shifts each enabled layer's copies against the camera, at half, equal and 1.5 times
     * cameraSpeedX for layers 0, 1 and 2, but only on updates where the camera moved. When the
     * middle copy leaves -88 to 264, all three snap back to -88, 88 and 264.
     */
    private static void updateCameraLayers()
    {
        for (int i = 0; i < worldUnlocked.length; i++)
        {
            if (worldUnlocked[i])
            {
                if (cameraMovingLeft || cameraMovingRight)
                {
                    for (int j = 0; j < layerOffsets[i].length; j++)
                    {
                        layerOffsets[i][j][0] -= i != 0 ? i == 1 ? cameraSpeedX : cameraSpeedX + cameraSpeedX / 2F : cameraSpeedX / 2F;
                    }
                }
                
                if (layerOffsets[i][1][0] > 264F || layerOffsets[i][1][0] < -88F)
                {
                    layerOffsets[i][0][0] = -88F;
                    layerOffsets[i][1][0] = 88F;
                    layerOffsets[i][2][0] = 264F;
                }
            }
        }

    }

    /**
     * Only arms the sequence; update advances it from phase 0.
     */
    private static void beginTransition(int direction)
    {
        transitionDirection = direction;
        transitioning = true;
        transitionPhase = 0;
    }

    /**
     * Restarts the fade at weight 0, with toColors from the previous world and fromColors from the
     * current one; update raises the weight back to 255.
     */
    private static void resetColors()
    {
        toColors[0] = worldColors[previousWorld][0];
        toColors[1] = worldColors[previousWorld][1];
        fromColors[0] = worldColors[currentWorld][0];
        fromColors[1] = worldColors[currentWorld][1];
        fadeAlpha = 0;
    }

    /**
     * Applies the new world without easing: the camera and sprite are set together, so the target
     * posX + 38 already equals cameraX. A selection of 4 puts the camera at 1760 and activates
     * that house and lock. With no selection the camera goes to 0 and all houses and locks are
     * cleared before unlockLevels re-activates the unlocked houses.
     */
    private static void resetWorldState()
    {
        cameraY = 110F;
        mapView.posY = baseY;
        mapView.flag = currentWorld;
        playerNode.active = false;
        followerNode.active = false;
        currentLevel = selectedLevel[currentWorld];
        if (selectedLevel[currentWorld] != -1)
        {
            cameraX = (selectedLevel[currentWorld] + 1) * 352;
            mapView.posX = cameraX - 38F;
            levelNodes[selectedLevel[currentWorld]].active = true;
            levelLocks[selectedLevel[currentWorld]].active = true;
        }
        else
        {
            cameraX = 0 * 352;
            mapView.posX = cameraX - 38F;

            for (int i = 0; i < levelNodes.length; i++)
            {
                levelNodes[i].active = false;
            }

            for (int j = 0; j < levelLocks.length; j++)
            {
                levelLocks[j].active = false;
            }
        }

        unlockLevels(currentWorld);
    }

    /**
     * Drops the image and node references. init recreates any null node arrays and objects, so it
     * must run again before update or render, which use them.
     */
    public static void releaseImages()
    {
        if (worldSignOne != null)
        {
            worldSignOne = null;
        }
        if (worldSignTwo != null)
        {
            worldSignTwo = null;
        }
        if (worldSignThree != null)
        {
            worldSignThree = null;
        }
        if (bannerImage != null)
        {
            bannerImage = null;
        }
        if (signImage != null)
        {
            signImage = null;
        }
        if (playerNode != null)
        {
            playerNode = null;
        }
        if (followerNode != null)
        {
            followerNode = null;
        }
        if (houseImage != null)
        {
            houseImage = null;
        }
        if (mapView != null)
        {
            mapView = null;
        }
        if (levelNodes != null)
        {
            levelNodes = null;
        }
        if (spareNodes != null)
        {
            spareNodes = null;
        }
        if (levelLocks != null)
        {
            levelLocks = null;
        }
        if (signNodes != null)
        {
            signNodes = null;
        }
        if (menuButtons != null)
        {
            menuButtons = null;
        }
    }

    /**
     * While the map sprite is idle, reveals buttons with their entry animation. Button 0 needs a
     * selection of 1 or more, button 1 a reachable next level and a hidden banner, and buttons 2
     * and 3 a neighbouring world with the banner hidden or the follower active. Any other counter
     * value sends active buttons out, and buttons 0 and 1 are hidden only that way in this method.
     */
    private static void updateButtons(long delta)
    {
        if (mapView.counter == 0)
        {
            if (selectedLevel[currentWorld] + 1 > 1 && !menuButtons[0].active)
            {
                menuButtons[0].active = true;
                menuButtons[0].startIn(300L);
            }
            
            if (selectedLevel[currentWorld] + 1 <= maxLevelUnlocked[currentWorld] && !playerNode.active && !menuButtons[1].active)
            {
                menuButtons[1].active = true;
                menuButtons[1].startIn(300L);
            }
            
            if (currentWorld > 0 && (!playerNode.active || followerNode.active))
            {
                if (!menuButtons[2].active)
                {
                    menuButtons[2].active = true;
                    menuButtons[2].startIn(300L);
                }
            }
            else if (menuButtons[2].active && (menuButtons[2].getAlphaOffset() == 0 || menuButtons[2].getAlphaOffset() == 0))
            {
                // Button 2 leaves when there is no previous world, while its alpha offset reads 0.
                menuButtons[2].startOut(300L);
            }
            
            if (currentWorld < 3 && (!playerNode.active || followerNode.active))
            {
                if (!menuButtons[3].active)
                {
                    menuButtons[3].active = true;
                    menuButtons[3].startIn(300L);
                }
            }
            else if (menuButtons[3].getAlphaOffset() == 0 || menuButtons[3].getAlphaOffset() == 0)
            {
                // Button 3 leaves the same way, without checking whether it is active.
                menuButtons[3].startOut(300L);
            }
        }
        else
        {
            for (int i = 0; i < menuButtons.length; i++)
            {
                if (menuButtons[i].active && menuButtons[i].mode != 2)
                {
                    menuButtons[i].startOut(300L);
                }
            }

        }
        // Every button is updated each frame, shown or not.
        for (int j = 0; j < menuButtons.length; j++)
        {
            menuButtons[j].update(delta);
        }

    }

    /**
     * Sets each button's vertical offset from 1.25 times the slide offset and from the layout
     * state, stores it for the hit tests in update, and draws image 115 + i.
     */
    private static void drawButtons(ClipPainter g)
    {
        for (int i = 0; i < menuButtons.length; i++)
        {
            if (!worldPurchased[mapView.flag])
            {
                // In an unowned world, button 3 is lowered by the banner's centre Y.
                buttonOffsets[i] = transitionOffset + transitionOffset / 4 + (i == 3 ? bannerImage.getCenterY() : 0);
                menuButtons[i].drawImage(g, SpriteManager.images[i + 115], (int)menuButtons[i].posX, (int)menuButtons[i].posY + (int)buttonOffsets[i], true, 3);
            }
            else if (playerNode.active)
            {
                // playerNode.active is true in this branch, so the middle term is always 0; button
                // 3 is lowered by half the banner height.
                buttonOffsets[i] = (transitionOffset + transitionOffset / 4) - (i != 2 && !playerNode.active ? bannerImage.getHeight() >> 1 : 0) + (i == 3 ? bannerImage.getHeight() >> 1 : 0);
                menuButtons[i].drawImage(g, SpriteManager.images[i + 115], (int)menuButtons[i].posX, (int)menuButtons[i].posY + (int)buttonOffsets[i], true, 3);
            }
            else
            {
                // In an owned world without the banner, buttons other than 2 rise by the banner's
                // centre Y, and button 3 moves by menuY minus the full banner height.
                buttonOffsets[i] = (transitionOffset + transitionOffset / 4) + (i == 3 ? menuY : 0) - (i != 2 ? bannerImage.getCenterY() : 0) - (i == 3 ? bannerImage.getHeight() : 0);
                menuButtons[i].drawImage(g, SpriteManager.images[i + 115], (int)menuButtons[i].posX, (int)menuButtons[i].posY + (int)buttonOffsets[i], true, 3);
            }
        }

    }

    /**
     * Activates houses below the world's unlock count and resets their mode; it never deactivates
     * any, so resetWorldState clears them first when nothing is selected.
     */
    private static void unlockLevels(int world)
    {
        for (int level = 0; level < levelNodes.length; level++)
        {
            if (maxLevelUnlocked[world] > level)
            {
                levelNodes[level].active = true;
                levelNodes[level].mode = 0;
            }
        }
    }

    static AnimatedEffect getFollowerNode()
    {
        return followerNode;
    }

    static BubbleSprite getMapView()
    {
        return mapView;
    }

    /**
     * Returns the value just stored; while it is true, phase 2 of the switch waits and layer 0 is
     * not drawn.
     */
    static boolean setPaused(boolean paused)
    {
        return WorldMap.paused = paused;
    }

    static boolean[] getWorldUnlocked()
    {
        return worldUnlocked;
    }

    static SpriteImage setWorldSignOne(SpriteImage signs)
    {
        return worldSignOne = signs;
    }

    /**
     * The world passed to the most recent startTransition call.
     */
    static int getTransitionTarget()
    {
        return transitionTarget;
    }

    static SpriteImage setWorldSignTwo(SpriteImage signs)
    {
        return worldSignTwo = signs;
    }

    static SpriteImage setWorldSignThree(SpriteImage signs)
    {
        return worldSignThree = signs;
    }

    static AnimatedEffect getPlayerNode()
    {
        return playerNode;
    }

    static AnimatedEffect[] getLevelNodes()
    {
        return levelNodes;
    }

    static AnimatedEffect[] getSignNodes()
    {
        return signNodes;
    }
}
