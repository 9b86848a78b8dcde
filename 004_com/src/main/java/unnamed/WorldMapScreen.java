/*
 * Runs the world-map screen, where the player walks between level houses in one of four worlds,
 * buys a locked world with coins, and starts a level. init restores saved progress through
 * GameStorage and GameScene, loads images, and places every sprite in world coordinates, with
 * level n at x = 480*(n+1). update turns keys and pointer hits into moves of the per-world cursor
 * levelProgress, eases the camera toward the player, and steps a five-stage slide transition when
 * the world changes. draw paints the sky, clouds, parallax layers, sprites and HUD relative to
 * cameraX. All state is static; the accessors at the end expose it to other classes of the
 * package, such as the LoadThread that loadWorldAsync starts, and init must run before update or
 * draw.
 */
package unnamed;

import com.renrolia.SweetBubbles.AudioController;
import com.renrolia.SweetBubbles.BubbleGameScreen;
import com.renrolia.SweetBubbles.GameImages;
import com.renrolia.SweetBubbles.GameScene;
import com.renrolia.SweetBubbles.GameStorage;
import com.renrolia.SweetBubbles.SaveSlots;
import com.renrolia.SweetBubbles.SweetBubblesCanvas;
import com.renrolia.SweetBubbles.TextData;

public final class WorldMapScreen {
    /**
     * Holds the value SaveSlots.getStyle(0) returned at the end of init; draw switches style 0 to
     * 1 for its HUD text and then puts this value back.
     */
    private static int savedSoundState;
    /**
     * Set true at the end of init, after every sprite exists; nothing in this class sets it back
     * to false.
     */
    public static boolean ready = false;
    /**
     * Coin cost of each world, indexed by world number; world 0 costs nothing and init marks it
     * bought anyway, so its price is never shown.
     */
    private static final int[] worldPrices = new int[]{0, 200, 275, 375};
    /**
     * Chooses which of the three parallax layers get a sprite and are moved and drawn; with these
     * values only layers 0 and 1 are loaded.
     */
    private static final boolean[] layerEnabled = new boolean[]{true, true, false};
    /**
     * Incremented once per enabled layer on every init call, so with the current table each init
     * adds 2; nothing here resets it.
     */
    private static int unlockedWorldCount;
    /**
     * Indexed [layer][tile][x or y]: each layer is three copies of its image whose x anchors start
     * at -120, 120 and 360.
     */
    private static final float[][][] layerPositions = new float[3][3][2];
    /**
     * Speed is in pixels per second, because updateClouds multiplies it by delta / 1000.
     */
    private static final float[][] clouds = new float[3][3];
    private static Input worldSprite1;
    private static Input worldSprite2;
    private static Input worldSprite3;
    public static Input houseImage;
    public static Input signImage;
    public static Input letterImage;
    /**
     * This flag and the four below it are recomputed at the start of every update and cleared at
     * its end, so a press counts for one frame only.
     */
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean prevWorldPressed;
    private static boolean nextWorldPressed;
    private static boolean selectPressed;
    /**
     * Set by a successful purchase; update hides the unlocked panel once the side panel has closed
     * and the world is marked bought.
     */
    private static boolean justBought;
    /**
     * Per world, the index up to which the level cursor may move right; unlockLevels also makes
     * every house below this index visible.
     */
    public static byte[] unlockedLevels;
    /**
     * Four worlds by twenty levels; draw masks each entry with 0xffff, so a short is shown as a
     * value from 0 to 65535.
     */
    public static short[][] levelScores;
    public static boolean[] worldBought;
    private static int prevWorld;
    /**
     * Mirrors levelProgress[currentWorld]; it is -1 while the player stands before the first house
     * and no level can be started.
     */
    public static int currentLevel = -1;
    /**
     * Per-world level cursor; -1 puts the player at the world's start (camera x 0), and index n
     * puts the camera on the house at 480*(n+1), for example 2 gives 1440.
     */
    public static byte[] levelProgress = new byte[]{-1, -1, -1, -1};
    public static int currentWorld = 0;
    /**
     * Read by init: 0 and 3 start the world fresh, 1 resumes at the saved level, and 2 resumes
     * with that level's badge fading out over 1800 ms.
     */
    public static int saveState;
    /**
     * Twice the coin icon height; drawButtons adds it to button 3 when the world is bought and the
     * buy panel is hidden.
     */
    private static int buttonExtraOffset;
    /**
     * Y of the price row under the buy panel, built in init from the button image, letter image
     * and text line heights.
     */
    private static int priceY;
    private static int priceLabelOffset;
    /**
     * draw paints nothing until both this and imagesReady are true.
     */
    private static boolean loaded;
    private static boolean imagesReady;
    /**
     * World index handed to the background loader, which can read it through getLoadingWorld.
     */
    private static int loadingWorld;
    /**
     * Added by worldToScreenX; init sets it to 120, half of the 240-pixel screen width, so the
     * world x under the camera appears at screen center.
     */
    private static int viewOffsetX = 60;
    private static float cameraX;
    private static float cameraY;
    /**
     * Set each frame from the direction the camera moved; updateLayers shifts the parallax tiles
     * only while one of the two is true.
     */
    private static boolean scrollingLeft;
    private static boolean scrollingRight;
    private static float scrollSpeedX;
    private static float scrollSpeedY;
    /**
     * Blend weight from fromSkyColors (0) to toSkyColors (255); setupSkyFade drops it to 0 and
     * update adds 16 per frame, so a fade ends after 16 frames (256 clamped to 255).
     */
    private static int fadeAlpha;
    private static final int[] toSkyColors = new int[2];
    private static final int[] fromSkyColors = new int[2];
    /**
     * Two colors per world, top and bottom of the sky gradient, indexed by world number.
     */
    private static final int[][] skyPalette = new int[][]{{-10051633, -1640456}, {-6376766, -3829155}, {-4161656, -263968},
            {-6160390, -721184}};
    /**
     * Transition stage: 0 waits for player mode 5, 1 slides the scene out, 2 waits for loading, 3
     * slides the new world in, 4 finishes.
     */
    private static int transitionStep;
    private static boolean transitioning;
    private static boolean worldLoading;
    /**
     * 0 when moving to the next world, 1 when moving to the previous one; it sets which way
     * slideOffset travels.
     */
    private static int transitionDirection;
    /**
     * Vertical pixel offset added to scenery and sprites during a world change; 0 when the scene
     * is at rest.
     */
    private static int slideOffset;
    private static float slideSpeed;
    private static Touch player;
    /**
     * Index n of houses and badges is level n of the current world, so each array matches the
     * twenty levels per world.
     */
    private static AnimSprite[] houses = new AnimSprite[20];
    private static AnimSprite[] badges = new AnimSprite[20];
    /**
     * Placed every 240 pixels; draw shows only sign 0 and the odd-indexed ones, one beside each
     * house.
     */
    private static AnimSprite[] signs = new AnimSprite[40];
    private static AnimSprite[] markers = new AnimSprite[40];
    private static AnimSprite buyPanel;
    private static AnimSprite unlockedPanel;
    /**
     * Index 0 moves the cursor left, 1 right, 2 to the previous world and 3 to the next world;
     * image 115 + index draws each one.
     */
    private static AnimSprite[] arrowButtons = new AnimSprite[4];
    /**
     * Screen y that the player and ground sprites rest on, taken from the height of image 22.
     */
    private static int groundY;
    /**
     * Written by drawButtons every frame and read by the hit tests in update, so a touch area
     * follows where its button was last drawn.
     */
    private static float[] buttonOffsets = new float[4];

    public static void init() {
        // Drops pointer input left over from the previous scene so a held tap does not act on this
        // screen.
        SweetBubblesCanvas.clearPointerState();
        // The coin counter starts equal to the real total, so no count-down runs on entry.
        BubbleGameScreen.displayedCoins = GameScene.coins;
        loaded = false;
        // Fresh progress arrays are allocated before the storage sync below; world 0 starts bought
        // before any saved data is read.
        unlockedLevels = new byte[4];
        levelScores = new short[4][20];
        worldBought = new boolean[4];
        worldBought[0] = true;

        for(int world = 0; world < levelScores.length; ++world) {
            for(int level = 0; level < levelScores[world].length; ++level) {
                levelScores[world][level] = 0;
            }
        }

        // The noProgress check below reads unlockedLevels after these two calls, so whatever they
        // restore decides which start path is taken.
        GameStorage.sync("PLYDATA", 1);
        GameScene.restoreProgress();
        // Stays true only if every world has no unlocked levels.
        boolean noProgress = true;

        for(int world = 0; world < 4; ++world) {
            if(unlockedLevels[world] > 0) {
                noProgress = false;
                break;
            }
        }

        // A fresh-start state with saved levels present is promoted to the resume state 1.
        if(saveState == 0 && !noProgress) {
            saveState = 1;
            System.out.println("No es standard, hay datos guardados");
        }

        if(saveState != 0 && saveState != 3) {
            // Resume puts the camera on the saved level's house, for example levelProgress 2 gives
            // (2 + 1) * 480 = 1440; otherwise the cursor resets to -1 and the camera to x 0.
            cameraX = (levelProgress[currentWorld] + 1) * 480;
            prevWorld = currentWorld;
        } else {
            levelProgress[currentWorld] = -1;
            cameraX = 0 * 480;
            prevWorld = currentWorld;
        }

        // Kept false while images load, so draw skips frames until the loading below has finished.
        imagesReady = false;
        GameImages.load(18);
        GameImages.load(25);
        GameImages.load(17);
        GameImages.load(109);
        GameImages.load(110);
        GameImages.load(111);
        GameImages.load(112);
        GameImages.load(113);
        GameImages.load(114);
        GameImages.load(115);
        GameImages.load(116);
        GameImages.load(117);
        GameImages.load(118);
        GameImages.load(69);
        GameImages.load(79);

        for(int layer = 0; layer < layerEnabled.length; ++layer) {
            if(layerEnabled[layer]) {
                ++unlockedWorldCount;
            }
        }

        GameImages.load(106);
        GameImages.load(107);
        GameImages.load(108);
        // Loads everything queued by the load calls above; every GameImages.images entry read
        // later in init depends on it.
        GameImages.loadQueued(true);

        // Each layer uses four consecutive image indices, one per world, offset by currentWorld;
        // the house, sign and letter files use currentWorld + 1 in the name, so world 0 uses
        // "/casa1.png". An exception is printed and init continues with whatever the fields held.
        try {
            if(layerEnabled[0]) {
                worldSprite1 = Input.create(GameImages.path(94 + currentWorld));
            }

            if(layerEnabled[1]) {
                worldSprite2 = Input.create(GameImages.path(98 + currentWorld));
            }

            if(layerEnabled[2]) {
                worldSprite3 = Input.create(GameImages.path(102 + currentWorld));
            }

            houseImage = Input.create("/casa" + (currentWorld + 1) + ".png");
            signImage = Input.create("/cartel" + (currentWorld + 1) + ".png");
            letterImage = Input.create("/letrero" + (currentWorld + 1) + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // each cloud: x, y, speed
        for(int cloud = 0; cloud < clouds.length; ++cloud) {
            // Clouds start 120 pixels apart at x 0, 120 and 240; y stacks them by the first
            // cloud's height, and speed is half each cloud's height in pixels per second.
            clouds[cloud][0] = cloud * 120;
            clouds[cloud][1] = GameImages.images[106].height() * cloud + GameImages.images[cloud + 106].height() / 2 + GameImages.images[108 - cloud].height() / 4;
            clouds[cloud][2] = GameImages.images[cloud + 106].height() / 2;
        }

        // Set only after the clouds are placed, since they read image sizes.
        imagesReady = true;
        LetterWheel.init(64, 0, 8);
        // 160 is half the 320-pixel screen height.
        cameraY = 160.0F;
        // Alpha 255 with equal from and to colors shows the current world's sky at once, with no
        // fade on entry.
        fadeAlpha = 255;
        toSkyColors[0] = skyPalette[currentWorld][0];
        toSkyColors[1] = skyPalette[currentWorld][1];
        fromSkyColors[0] = toSkyColors[0];
        fromSkyColors[1] = toSkyColors[1];
        // Ground line sits 317 minus the height of image 22; the * 320 / 320 leaves the value
        // unchanged, for example a height of 60 gives 257.
        groundY = 317 - GameImages.imageHeight(22) * 320 / 320;
        // These checks re-create arrays that release set to null, so init can run again after
        // release.
        if(houses == null) {
            houses = new AnimSprite[20];
        }

        if(markers == null) {
            markers = new AnimSprite[20];
        }

        if(badges == null) {
            badges = new AnimSprite[20];
        }

        if(signs == null) {
            signs = new AnimSprite[40];
        }

        if(arrowButtons == null) {
            arrowButtons = new AnimSprite[4];
        }

        // Buttons 2 and 3 are centered at x 120; 0 and 1 mirror each other, for example an image
        // 115 width of 40 gives x 20 + 10 = 30 and 240 - 20 - 10 = 210.
        for(int button = 0; button < arrowButtons.length; ++button) {
            if(arrowButtons[button] == null) {
                arrowButtons[button] = new ButtonSprite(7, 1);
            }

            int halfHeight = GameImages.images[117].height() / 2;
            int quarterHeight = halfHeight >> 1;
            if(button == 2) {
                arrowButtons[button].x = 120.0F;
                arrowButtons[button].y = quarterHeight + 5 + GameImages.images[117].height() / 2;
            } else if(button == 0) {
                arrowButtons[button].x = GameImages.images[115].width() / 2 + GameImages.images[115].width() / 4;
                arrowButtons[button].y = quarterHeight + 15 + GameImages.images[117].height() + letterImage.height() / 2;
            } else if(button == 1) {
                arrowButtons[button].x = 240 - GameImages.images[115].width() / 2 - GameImages.images[115].width() / 4;
                // Copies button 0's y, which is correct because index 0 is placed earlier in this
                // loop.
                arrowButtons[button].y = arrowButtons[0].y;
            } else if(button == 3) {
                arrowButtons[button].x = 120.0F;
                arrowButtons[button].y = halfHeight + 25 + GameImages.images[117].height() + letterImage.height() + GameImages.images[118].height() / 2;
            }

            arrowButtons[button].setFrames(GameImages.images[115].width(), GameImages.images[115].height(), 100L, 1);
            arrowButtons[button].setEffect(5, GameImages.images[115].height() / 6.0F);
            // Buttons start hidden; updateButtons shows each with a 300 ms animation when its move
            // becomes possible.
            arrowButtons[button].visible = false;
        }

        // With a coin icon height of 20, buttonExtraOffset is 40 and priceLabelOffset is 40 - 10 =
        // 30 pixels below priceY.
        buttonExtraOffset = GameImages.images[69].height() << 1;
        priceY = GameImages.images[117].height() + letterImage.height() + 20;
        priceLabelOffset = GameImages.images[69].height() << 1;
        priceY += SaveSlots.lineHeight(0) >> 1;
        priceLabelOffset -= GameImages.images[69].height() >> 1;
        // The buy panel is centered horizontally on the row of buttons 0 and 1.
        buyPanel = new Progress(4, 1);
        buyPanel.x = 120.0F;
        buyPanel.y = arrowButtons[0].y;
        buyPanel.setFrames(letterImage.width(), letterImage.height(), 100L, 1);
        buyPanel.setEffect(5, 5.0F);
        // The unlocked panel shares the buy panel's spot; update copies the buy panel's progress
        // into it every frame so both animate together.
        if(unlockedPanel == null) {
            unlockedPanel = new Sound(5, 1);
        }

        unlockedPanel.x = buyPanel.x;
        unlockedPanel.y = buyPanel.y;
        unlockedPanel.setFrames(letterImage.width(), letterImage.height(), 100L, 1);
        if(player == null) {
            player = new Touch(0, 4);
        }

        player.setFrames(GameImages.images[110].width(), GameImages.images[110].height(), 140L, 2);
        player.setFrames(GameImages.images[109].width(), GameImages.images[109].height(), 80L, 4);
        player.setFrames(GameImages.images[111].width(), GameImages.images[111].height(), 160L, 2);
        player.setFrames(GameImages.images[112].width(), GameImages.images[112].height(), 0L, 2);
        // The player stands 56 pixels left of the camera, and update aims the camera at player.x +
        // 56, so no easing runs on the first frame.
        player.x = cameraX - 56.0F;
        player.y = groundY;
        player.angle = 270.0F;
        player.world = currentWorld;

        // House n sits at x 480*(n+1), the same value the camera takes for cursor n, resting on
        // the ground line with a 6-pixel overlap.
        for(int house = 0; house < houses.length; ++house) {
            if(houses[house] == null) {
                houses[house] = new Assets(1, 1);
            }

            houses[house].setFrames(houseImage.width(), houseImage.height(), 100L, 1);
            houses[house].x = 480 * (house + 1);
            houses[house].y = groundY - (houseImage.height() >> 1) + 6;
        }

        for(int marker = 0; marker < markers.length; ++marker) {
            if(markers[marker] == null) {
                markers[marker] = new AnimSprite(1, 1);
                markers[marker].visible = true;
            }

            markers[marker].x = 480 * (marker + 1);
            markers[marker].y = buyPanel.y;
        }

        // Each badge sits 56 pixels right of its house, level with the ground.
        for(int badge = 0; badge < badges.length; ++badge) {
            if(badges[badge] == null) {
                badges[badge] = new BadgeSprite(2, 1);
            }

            badges[badge].setFrames(GameImages.images[113].width(), GameImages.images[113].height(), 100L, 1);
            badges[badge].x = 480 * (badge + 1) + 56;
            badges[badge].y = groundY - (GameImages.images[113].height() >> 1);
        }

        for(int sign = 0; sign < signs.length; ++sign) {
            if(signs[sign] == null) {
                signs[sign] = new AnimSprite(3, 1);
            }

            signs[sign].setFrames(signImage.width(), signImage.height(), 100L, 1);
            // Sign k sits at 240*(k+1) - 120 minus half the sign width; the odd ones drawn land
            // 120 pixels left of each house (360, 840, ...), and sign 0 at 120.
            signs[sign].x = 240 * (sign + 1) - 120 - signImage.width() / 2;
            signs[sign].y = groundY - (signImage.height() >> 1);
            signs[sign].visible = true;
        }

        // Centers the camera on screen: a world x equal to cameraX maps to screen x 120.
        viewOffsetX = 120;

        // Three tiles 240 apart cover the screen with one spare on each side; updateLayers snaps
        // them back to these x values when the middle tile drifts out of -120..360.
        for(int layer = 0; layer < layerEnabled.length; ++layer) {
            if(layerEnabled[layer]) {
                layerPositions[layer][0][0] = -120.0F;
                layerPositions[layer][1][0] = 120.0F;
                layerPositions[layer][2][0] = 360.0F;
                if(layer == 0) {
                    layerPositions[layer][0][1] = 317.0F;
                    layerPositions[layer][1][1] = 317.0F;
                    layerPositions[layer][2][1] = 317.0F;
                }

                if(layer == 1) {
                    layerPositions[layer][0][1] = 317 - worldSprite2.halfHeight() - worldSprite2.height() / 8 - worldSprite2.height() / 12;
                    layerPositions[layer][1][1] = 317 - worldSprite2.halfHeight() - worldSprite2.height() / 8 - worldSprite2.height() / 12;
                    layerPositions[layer][2][1] = 317 - worldSprite2.halfHeight() - worldSprite2.height() / 8 - worldSprite2.height() / 12;
                }

                if(layer == 2) {
                    layerPositions[layer][0][1] = 317 - worldSprite3.height() / 8;
                    layerPositions[layer][1][1] = 317 - worldSprite3.height() / 8;
                    layerPositions[layer][2][1] = 317 - worldSprite3.height() / 8;
                }
            }
        }

        // Case 2 needs levelProgress[currentWorld] to be 0 or more, since it indexes houses and
        // badges with it directly.
        switch(saveState) {
            case 0:
            case 3:
                buyPanel.show(400L);
                buyPanel.visible = true;
                break;
            case 1:
                // Resume with a saved level shows that house and badge; with none it falls back to
                // the buy panel, as a fresh start does.
                if(levelProgress[currentWorld] != -1) {
                    houses[levelProgress[currentWorld]].visible = true;
                    badges[levelProgress[currentWorld]].visible = true;
                    break;
                }

                buyPanel.show(400L);
                buyPanel.visible = true;
                break;
            case 2:
                houses[levelProgress[currentWorld]].visible = true;
                badges[levelProgress[currentWorld]].visible = true;
                badges[levelProgress[currentWorld]].hide(1800L);
                player.mode = -1;
                break;
            default:
                break;
        }

        // ready and loaded become true only after every sprite exists, so draw never sees a
        // half-built screen.
        Pad.reset();
        ready = true;
        loaded = true;
        // The cursor copy is synced before unlockLevels reveals the houses of this world.
        currentLevel = levelProgress[currentWorld];
        unlockLevels(currentWorld);
        // Music restarts only when the previous scene id lies outside 50..100, so coming from
        // those scenes keeps the current track playing.
        if(SweetBubblesCanvas.prevSceneId < 50 || SweetBubblesCanvas.prevSceneId >= 101) {
            AudioController.stop();
            AudioController.play((byte)1, true, 0);
        }

        savedSoundState = SaveSlots.getStyle(0);
    }

    private static void loadWorldAsync(int world) {
        // The world index is stored before the thread starts so the loader can read it; transition
        // stage 2 then waits until worldLoading is false, which setWorldLoading controls.
        loadingWorld = world;
        LoadThread loader = new LoadThread();
        loader.start();
    }

    public static void update(long delta) {
        // Each arrow flag is a key check or a new pointer press (state 0) inside a box of image
        // 115's size around the button, shifted by the offset drawButtons last stored.
        leftPressed = !transitioning && SweetBubblesCanvas.checkKey((byte)2, true) || SweetBubblesCanvas.checkKey((byte)14, true) || SweetBubblesCanvas.pointerState[0] == 0 && SweetBubblesCanvas.pointerX[0] > arrowButtons[0].x - GameImages.images[115].halfWidth() && SweetBubblesCanvas.pointerX[0] < arrowButtons[0].x + GameImages.images[115].halfWidth() && SweetBubblesCanvas.pointerY[0] > arrowButtons[0].y + buttonOffsets[0] - GameImages.images[115].halfHeight() && SweetBubblesCanvas.pointerY[0] < arrowButtons[0].y + buttonOffsets[0] + GameImages.images[115].halfHeight();
        rightPressed = !transitioning && SweetBubblesCanvas.checkKey((byte)3, true) || SweetBubblesCanvas.checkKey((byte)16, true) || SweetBubblesCanvas.pointerState[0] == 0 && SweetBubblesCanvas.pointerX[0] > arrowButtons[1].x - GameImages.images[115].halfWidth() && SweetBubblesCanvas.pointerX[0] < arrowButtons[1].x + GameImages.images[115].halfWidth() && SweetBubblesCanvas.pointerY[0] > arrowButtons[1].y + buttonOffsets[1] - GameImages.images[115].halfHeight() && SweetBubblesCanvas.pointerY[0] < arrowButtons[1].y + buttonOffsets[1] + GameImages.images[115].halfHeight();
        nextWorldPressed = !transitioning && SweetBubblesCanvas.checkKey((byte)18, true) || SweetBubblesCanvas.checkKey((byte)1, true) || SweetBubblesCanvas.pointerState[0] == 0 && SweetBubblesCanvas.pointerX[0] > arrowButtons[3].x - GameImages.images[115].halfWidth() && SweetBubblesCanvas.pointerX[0] < arrowButtons[3].x + GameImages.images[115].halfWidth() && SweetBubblesCanvas.pointerY[0] > arrowButtons[3].y + buttonOffsets[3] - GameImages.images[115].halfHeight() && SweetBubblesCanvas.pointerY[0] < arrowButtons[3].y + buttonOffsets[3] + GameImages.images[115].halfHeight();
        prevWorldPressed = !transitioning && SweetBubblesCanvas.checkKey((byte)12, true) || SweetBubblesCanvas.checkKey((byte)0, true) || SweetBubblesCanvas.pointerState[0] == 0 && SweetBubblesCanvas.pointerX[0] > arrowButtons[2].x - GameImages.images[115].halfWidth() && SweetBubblesCanvas.pointerX[0] < arrowButtons[2].x + GameImages.images[115].halfWidth() && SweetBubblesCanvas.pointerY[0] > arrowButtons[2].y + buttonOffsets[2] - GameImages.images[115].halfHeight() && SweetBubblesCanvas.pointerY[0] < arrowButtons[2].y + buttonOffsets[2] + GameImages.images[115].halfHeight();
        // Select comes from keys or from consuming canvas button 0.
        selectPressed = !transitioning && SweetBubblesCanvas.checkKey((byte)4, true) || SweetBubblesCanvas.checkKey((byte)15, true) || SweetBubblesCanvas.checkKey((byte)5, true) || SweetBubblesCanvas.consumeButton(0);
        // Clears the pointer after an arrow hit so the same press is not read again next frame.
        if(leftPressed || rightPressed || nextWorldPressed || prevWorldPressed) {
            SweetBubblesCanvas.clearPointerState();
        }

        // Once the purchase dialog has closed on a bought world, the unlocked panel slides away
        // over 400 ms.
        if(justBought && SweetBubblesCanvas.sidePanel.getState() == 0 && worldBought[currentWorld]) {
            unlockedPanel.hide(400L);
            justBought = false;
        }

        // On a bought world with no dialog open, a visible buy panel is dismissed first by any
        // press or a tap anywhere on the 240x320 screen, unless it is already in state 2 or the
        // player is in mode 2, 3 or 5.
        if(worldBought[currentWorld] && SweetBubblesCanvas.sidePanel.getState() == 0) {
            if(buyPanel.visible) {
                if((leftPressed || rightPressed || nextWorldPressed || prevWorldPressed || selectPressed || SweetBubblesCanvas.isPointerInRect(0, 0, 240, 320, true, false)) && buyPanel.state != 2 && player.mode != 2 && player.mode != 3 && player.mode != 5) {
                    buyPanel.hide(400L);
                }
            } else if(leftPressed) {
                // Left needs the cursor at 1 or more, so it stops at level 0 and cannot return to
                // -1; each move is saved at once.
                if(levelProgress[currentWorld] + 1 > 1 && player.mode == 0) {
                    --levelProgress[currentWorld];
                    currentLevel = levelProgress[currentWorld];
                    GameStorage.sync("PLYDATA", 0);
                }
            } else if(rightPressed) {
                // Right allows the next index while it is at most unlockedLevels and below 20, for
                // example with 2 unlocked the cursor goes 0, 1, 2 and stops.
                if(levelProgress[currentWorld] + 1 <= unlockedLevels[currentWorld] && levelProgress[currentWorld] + 1 < 20 && player.mode == 0) {
                    ++levelProgress[currentWorld];
                    currentLevel = levelProgress[currentWorld];
                    GameStorage.sync("PLYDATA", 0);
                }
            } else if(prevWorldPressed) {
                // prevWorld is kept for the sky fade, player mode 5 starts the walk-off, and
                // beginExit(1) starts the transition, whose stage 0 waits for that mode.
                if(currentWorld > 0 && player.mode == 0) {
                    prevWorld = currentWorld;
                    --currentWorld;
                    GameStorage.sync("PLYDATA", 0);
                    player.setMode(5);
                    beginExit(1);
                }
            } else if(nextWorldPressed) {
                if(currentWorld < 3 && player.mode == 0) {
                    prevWorld = currentWorld;
                    ++currentWorld;
                    GameStorage.sync("PLYDATA", 0);
                    player.setMode(5);
                    beginExit(0);
                }
            } else if((selectPressed || SweetBubblesCanvas.checkKey((byte)5, true) || SweetBubblesCanvas.consumeButton(0) || SweetBubblesCanvas.isPointerInRect(120 - (houseImage.width() >> 1), (int)houses[0].y - (houseImage.height() >> 1), 120 + (houseImage.width() >> 1), (int)houses[0].y + (houseImage.height() >> 1), true, false)) && player.mode == 0 && levelProgress[currentWorld] >= 0) {
                System.out.println("Se va a cargar el nivel: " + levelProgress[currentWorld] + " del mundo: " + currentWorld);
                GameStorage.sync("PLYDATA", 0);
                SweetBubblesCanvas.requestScene(100);
                GameScene.phase = 0;
            }
        } else if(buyPanel.visible) {
            if(SweetBubblesCanvas.sidePanel.getState() == 0) {
                if(player.mode == 0 && prevWorldPressed) {
                    if(currentWorld > 0 && player.mode == 0) {
                        prevWorld = currentWorld;
                        --currentWorld;
                        GameStorage.sync("PLYDATA", 0);
                        player.setMode(5);
                        beginExit(1);
                    }
                } else if(player.mode == 0 && nextWorldPressed) {
                    if(currentWorld < 3 && player.mode == 0) {
                        prevWorld = currentWorld;
                        ++currentWorld;
                        GameStorage.sync("PLYDATA", 0);
                        player.setMode(5);
                        beginExit(0);
                    }
                } else if(selectPressed || SweetBubblesCanvas.checkKey((byte)5, true) || SweetBubblesCanvas.pointerX[0] > (int)buyPanel.x - letterImage.width() / 2 && SweetBubblesCanvas.pointerX[0] < (int)buyPanel.x + letterImage.width() / 2 && SweetBubblesCanvas.pointerY[0] > (int)buyPanel.y - letterImage.height() / 2 && SweetBubblesCanvas.pointerY[0] < (int)buyPanel.y + letterImage.width() / 2 && SweetBubblesCanvas.pointerState[0] == 0 && player.mode == 0) {
                    SweetBubblesCanvas.clearPointerState();
                    // Buys only with enough coins: for example 250 coins against world 2's price
                    // of 275 shows the second dialog and changes nothing; a purchase saves both
                    // records.
                    if(GameScene.coins >= worldPrices[currentWorld]) {
                        GameScene.coins -= worldPrices[currentWorld];
                        worldBought[currentWorld] = true;
                        justBought = true;
                        GameStorage.sync("SYSDATA", 0);
                        GameStorage.sync("PLYDATA", 0);
                        SweetBubblesCanvas.sidePanel.show(TextData.texts[43], 1, TextData.texts[48], 1, new Input[]{null, null, GameImages.images[18]}, 120, 160, 165, 220, -292728, -207917, -1);
                    } else {
                        SweetBubblesCanvas.sidePanel.show(TextData.texts[49], 1, TextData.texts[46], 1, new Input[]{null, null, GameImages.images[18]}, 120, 160, 165, 220, -292728, -207917, -1);
                    }
                }
            } else if((SweetBubblesCanvas.sidePanel.isConfirmed(Pad.confirmKey) || SweetBubblesCanvas.checkKey((byte)6, true) || SweetBubblesCanvas.consumeButton(1) || selectPressed) && SweetBubblesCanvas.sidePanel.getState() == 2) {
                Pad.reset();
            }
        }

        // Back leads to scene 6 while the player is idle with no dialog or transition, except on a
        // bought world whose buy panel is still up, where that press dismisses the panel instead.
        if((!buyPanel.visible || !worldBought[currentWorld]) && player.mode == 0 && SweetBubblesCanvas.sidePanel.getState() == 0 && !transitioning && (SweetBubblesCanvas.checkKey((byte)6, true) || SweetBubblesCanvas.consumeButton(1))) {
            SweetBubblesCanvas.requestScene(6);
        }

        // The side panel gets the pointer position plus three flags for pointer states 1, 2 and 0.
        SweetBubblesCanvas.sidePanel.update(delta, false, false, SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1, SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
        buyPanel.update(delta);
        unlockedPanel.setProgress(buyPanel.getProgress());
        unlockedPanel.update(delta);
        // The player's target x is 56 pixels left of the current house, for example -56 for cursor
        // -1 and 1384 for cursor 2.
        player.update(delta, (levelProgress[currentWorld] + 1) * 480 - 56, houses, signs);

        // Houses and badges are updated only while on screen; signs are updated every frame.
        for(int house = 0; house < houses.length; ++house) {
            if(isOnScreen((int)houses[house].x, houseImage.width())) {
                houses[house].update(delta);
            }
        }

        for(int badge = 0; badge < badges.length; ++badge) {
            if(isOnScreen((int)badges[badge].x, GameImages.images[113].width())) {
                badges[badge].update(delta);
            }
        }

        for(int sign = 0; sign < signs.length; ++sign) {
            signs[sign].update(delta);
        }

        updateButtons(delta);
        // The camera aims at player.x + 56, which is the house x once the player has arrived.
        float targetX = player.x + 56.0F;
        float targetY = player.y;
        scrollingLeft = false;
        scrollingRight = false;
        float distanceX = Math.abs(targetX - cameraX);
        float distanceY = Math.abs(targetY - cameraY);
        // the camera eases towards the player
        if(targetX != cameraX) {
            if(cameraX < targetX) {
                scrollingRight = true;
                // Moving right, the step is distance / 6 + 1, for example 21 pixels for a gap of
                // 120; moving left it is distance + 1, which overshoots and is clamped, so the
                // camera reaches the target in one frame.
                scrollSpeedX = distanceX / 12.0F * 2.0F + 1.0F;
                cameraX += scrollSpeedX;
                if(cameraX > targetX) {
                    cameraX = targetX;
                }
            } else if(cameraX > targetX) {
                scrollingLeft = true;
                scrollSpeedX = -(distanceX / 2.0F * 2.0F + 1.0F);
                cameraX += scrollSpeedX;
                if(cameraX < targetX) {
                    cameraX = targetX;
                }
            }
        }

        if(targetY != cameraY) {
            if(cameraY < targetY) {
                // Vertically the step is distance / 2 + 1 each way, clamped so the camera never
                // passes the target.
                scrollSpeedY = distanceY / 4.0F * 2.0F + 1.0F;
                cameraY += scrollSpeedY;
                if(cameraY > targetY) {
                    cameraY = targetY;
                }
            } else if(cameraY > targetY) {
                scrollSpeedY = -(distanceY / 4.0F * 2.0F + 1.0F);
                cameraY += scrollSpeedY;
                if(cameraY < targetY) {
                    cameraY = targetY;
                }
            }
        }

        // Raises the sky blend by 16 per frame and clamps it at 255.
        if(fadeAlpha < 255) {
            fadeAlpha += 16;
        }

        if(fadeAlpha > 255) {
            fadeAlpha = 255;
        }

        // Must run after the camera step, since it reads this frame's scrollSpeedX and scroll
        // flags.
        updateLayers();
        updateClouds(delta);
        if(transitioning) {
            switch(transitionStep) {
                case 0:
                    if(player.mode == 5) {
                        transitionStep = 1;
                    }
                    break;
                case 1:
                    if(transitionDirection == 0) {
                        // Sliding out toward -320, the step is |320 - offset| / 8 + 1, so the
                        // first step from 0 is 41 pixels and later ones grow.
                        if(slideOffset > -320) {
                            slideSpeed = Math.abs(320 - slideOffset) / 16.0F * 2.0F + 1.0F;
                            slideOffset = (int)(slideOffset - slideSpeed);
                            break;
                        }

                        // At the end of the slide-out the new world starts loading, the sky fades
                        // from prevWorld to currentWorld, and the view jumps to the new world's
                        // saved level.
                        loadWorldAsync(currentWorld);
                        setupSkyFade();
                        transitionStep = 2;
                        resetWorldView();
                        break;
                    }

                    if(transitionDirection == 1) {
                        // Sliding the other way runs until 355, with the step shrinking near 320
                        // and growing again past it.
                        if(slideOffset < 355) {
                            slideSpeed = Math.abs(320 - slideOffset) / 16.0F * 2.0F + 1.0F;
                            slideOffset = (int)(slideOffset + slideSpeed);
                            break;
                        }

                        loadWorldAsync(currentWorld);
                        setupSkyFade();
                        transitionStep = 2;
                        resetWorldView();
                    }
                    break;
                case 2:
                    // Once loading has finished, the scenery is placed on the far side, +320 or
                    // -320, so it slides back in from the opposite edge.
                    if(!worldLoading) {
                        if(transitionDirection == 0) {
                            slideOffset = 320;
                        } else if(transitionDirection == 1) {
                            slideOffset = -320;
                        }

                        transitionStep = 3;
                    }
                    break;
                case 3:
                    if(transitionDirection == 0) {
                        if(slideOffset > 0) {
                            // Sliding in for direction 0 uses |offset| / 12 + 1 with truncation to
                            // int, for example 320 becomes 292; the offset is then set to exactly
                            // 0.
                            slideSpeed = Math.abs(slideOffset) / 24.0F * 2.0F + 1.0F;
                            slideOffset = (int)(slideOffset - slideSpeed);
                            break;
                        }

                        slideOffset = 0;
                        transitionStep = 4;
                        break;
                    }

                    if(transitionDirection == 1) {
                        if(slideOffset < 0) {
                            slideSpeed = Math.abs(slideOffset) / 16.0F * 2.0F + 1.0F;
                            slideOffset = (int)(slideOffset + slideSpeed);
                            break;
                        }

                        slideOffset = 0;
                        transitionStep = 4;
                    }
                    break;
                case 4:
                    // A world with no selected level shows its buy panel again; stage 4 then ends
                    // the transition with player mode 4 and clears the pointer.
                    if(levelProgress[currentWorld] == -1) {
                        buyPanel.visible = true;
                        unlockedPanel.visible = false;
                        buyPanel.show(400L);
                    }

                    transitioning = false;
                    player.mode = 4;
                    SweetBubblesCanvas.clearPointerState();
                    break;
                default:
                    break;
            }
        }

        // The shown coin count falls by 2 per frame toward the real total but jumps straight up to
        // it, for example 300 down to 25 takes 138 frames.
        if(BubbleGameScreen.displayedCoins > GameScene.coins) {
            BubbleGameScreen.displayedCoins -= 2;
            if(BubbleGameScreen.displayedCoins < GameScene.coins) {
                BubbleGameScreen.displayedCoins = GameScene.coins;
            }
        } else if(BubbleGameScreen.displayedCoins < GameScene.coins) {
            BubbleGameScreen.displayedCoins = GameScene.coins;
        }

        // Clears the one-frame flags so a press is not seen twice.
        leftPressed = false;
        rightPressed = false;
        nextWorldPressed = false;
        prevWorldPressed = false;
        selectPressed = false;
    }

    public static void draw(Canvas2 g) {
        // Draws nothing until init has finished.
        if(imagesReady && loaded) {
            g.setClip(0, 0, 240, 320);
            // Each sky color is blended through the canvas and read back with getColor, giving the
            // top and bottom colors for this frame.
            g.blendColor(fromSkyColors[0], toSkyColors[0], fadeAlpha);
            int topColor = g.getColor();
            g.blendColor(fromSkyColors[1], toSkyColors[1], fadeAlpha);
            int bottomColor = g.getColor();
            g.fillRect(0, 0, 240, 320);
            // sky gradient in 64 bands, 16.16 fixed point steps
            int[] from = new int[]{topColor >> 16 & 0xff, topColor >> 8 & 0xff, topColor & 0xff};
            // The bands are 5 pixels tall and the last one fills the rest, 320 - 315 = 5 pixels;
            // for a red going from 0 to 128 the step is (128 << 16) / 64 = 131072, so band 32 gets
            // red 64.
            int[] to = new int[]{bottomColor >> 16 & 0xff, bottomColor >> 8 & 0xff, bottomColor & 0xff};
            int[] step = new int[]{(to[0] - from[0] << 16) / 64, (to[1] - from[1] << 16) / 64, (to[2] - from[2] << 16) / 64};
            g.setColor(topColor);
            g.fillRect(0, 0, 240, 320);

            for(int band = 0; band < 64; ++band) {
                g.setColor(from[0] + (band * step[0] >> 16) << 16 | from[1] + (band * step[1] >> 16) << 8 | from[2] + (band * step[2] >> 16));
                if(band != 63) {
                    g.fillRect(0, band * 5, 240, 5);
                } else {
                    g.fillRect(0, band * 5, 240, 320 - band * 5);
                }
            }

            for(int cloud = 0; cloud < clouds.length; ++cloud) {
                g.drawImage(GameImages.images[cloud + 106], (int)clouds[cloud][0], (int)clouds[cloud][1], 3);
            }

            boolean playerDrawn = false;
            // Layer 0 is skipped while worldLoading is true and moves with the full slideOffset;
            // the sprites use 1.25 times it and layers 1 and 2 use 1.25 and 1.5 times, giving a
            // vertical parallax.
            if(layerEnabled[0] && !worldLoading) {
                g.drawImage(worldSprite1, (int)layerPositions[0][0][0], (int)layerPositions[0][0][1] + slideOffset, 33);
                g.drawImage(worldSprite1, (int)layerPositions[0][1][0], (int)layerPositions[0][1][1] + slideOffset, 33);
                g.drawImage(worldSprite1, (int)layerPositions[0][2][0], (int)layerPositions[0][2][1] + slideOffset, 33);
            }

            int shownHouse = -1;

            // Houses lie 480 pixels apart on a 240-pixel screen, and the loop stops at the first
            // on-screen one; its index feeds the level label below.
            for(int house = 0; house < houses.length; ++house) {
                if(isOnScreen((int)houses[house].x, houseImage.width())) {
                    int screenX = worldToScreenX((float)((int)houses[house].x));
                    int screenY = groundY - (houseImage.height() >> 1) + slideOffset + slideOffset / 4;
                    if(houseImage != null) {
                        houses[house].draw(g, houseImage, screenX, screenY, false, 3);
                    }

                    shownHouse = house;
                    break;
                }
            }

            for(int badge = 0; badge < badges.length; ++badge) {
                // A badge is drawn when (player.x + badge width + 120) / 480 exceeds the world's
                // unlocked count or the badge is in state 2, for example player.x 1384 and width
                // 40 give 1544 / 480 = 3, above an unlocked count of 2.
                if(isOnScreen((int)badges[badge].x, GameImages.images[113].width()) && ((int)(player.x + GameImages.images[113].width() + 120.0F) / 480 > unlockedLevels[player.world] || badges[badge].state == 2)) {
                    int screenX = worldToScreenX((float)((int)badges[badge].x));
                    int screenY = (int)badges[badge].y + slideOffset + slideOffset / 4;
                    badges[badge].draw(g, GameImages.images[113], screenX, screenY, false, 3);
                }
            }

            for(int sign = 0; sign < signs.length; ++sign) {
                // Only sign 0 and the signs for which SweetBubblesCanvas.isEven returns false are
                // drawn.
                if(!SweetBubblesCanvas.isEven(sign) || sign == 0) {
                    int screenY = (int)signs[sign].y + slideOffset + slideOffset / 4;
                    if(isOnScreen((int)signs[sign].x, signImage.width())) {
                        int screenX = worldToScreenX((float)((int)signs[sign].x));
                        if(signImage != null) {
                            signs[sign].draw(g, signImage, screenX, screenY, false, 3);
                        }
                    }
                }
            }

            // Normally the panels and player are drawn between layer 0 and layer 1, so the nearer
            // layers cover them; during a world change with player mode 5 they are drawn after the
            // HUD, unless direction is 0 and the transition is past stage 1.
            if(player.mode != 5 || transitionDirection == 0 && transitionStep > 1) {
                if(buyPanel != null) {
                    buyPanel.draw(g, letterImage, (int)buyPanel.x, (int)buyPanel.y + slideOffset + slideOffset / 4, true, 3);
                }

                if(unlockedPanel != null) {
                    unlockedPanel.draw(g, GameImages.images[114], (int)unlockedPanel.x, (int)unlockedPanel.y + slideOffset + slideOffset / 4, true, 3);
                }

                player.draw(g, 3);
                playerDrawn = true;
            }

            if(layerEnabled[1]) {
                g.drawImage(worldSprite2, (int)layerPositions[1][0][0], (int)layerPositions[1][0][1] + 60 + slideOffset + slideOffset / 4, 33);
                g.drawImage(worldSprite2, (int)layerPositions[1][1][0], (int)layerPositions[1][1][1] + 60 + slideOffset + slideOffset / 4, 33);
                g.drawImage(worldSprite2, (int)layerPositions[1][2][0], (int)layerPositions[1][2][1] + 60 + slideOffset + slideOffset / 4, 33);
            }

            if(layerEnabled[2]) {
                g.drawImage(worldSprite3, (int)layerPositions[2][0][0], (int)layerPositions[2][0][1] + 30 + slideOffset + slideOffset / 2, 33);
                g.drawImage(worldSprite3, (int)layerPositions[2][1][0], (int)layerPositions[2][1][1] + 30 + slideOffset + slideOffset / 2, 33);
                g.drawImage(worldSprite3, (int)layerPositions[2][2][0], (int)layerPositions[2][2][1] + 30 + slideOffset + slideOffset / 2, 33);
            }

            // HUD text uses style 1 of slot 0, and savedSoundState is put back after the coin
            // counter.
            SaveSlots.setStyle(0, 1);
            int labelY;
            // The label shows world and house number, for example world index 1 and house 4 give
            // "2-5"; labelY is worked out inside the condition and the label is drawn only if it
            // stays above y 320.
            if(shownHouse != -1 && houses[shownHouse].visible && player.mode != 1 && (labelY = (int)arrowButtons[3].y + (int)buttonOffsets[3] + SaveSlots.lineHeight(0) + (SaveSlots.lineHeight(0) >> 1)) < 320) {
                // Since + binds tighter than >>, this takes the midpoint of labelY and the line
                // above the house top, and keeps it only if it is lower, for example 100 and 210
                // give 155.
                labelY = Math.max(labelY, labelY + ((int)houses[shownHouse].y - (houseImage.height() >> 1) - SaveSlots.lineHeight(0)) >> 1);
                SaveSlots.drawString(g, 0, "" + (player.world + 1) + "-" + (shownHouse + 1), 120, labelY + slideOffset + slideOffset / 4, 17, -1);
                // The score row at the bottom centers the star icon plus " score" as one unit,
                // using their combined width.
                int score = levelScores[currentWorld][currentLevel] & 0xffff;
                int scoreWidth = GameImages.images[79].width() + SaveSlots.stringWidth(0, " " + score);
                g.drawImage(GameImages.images[79], 120 - (scoreWidth >> 1), 320 - (GameImages.images[79].height() >> 1), 6);
                SaveSlots.drawString(g, 0, "" + score, 120 - (scoreWidth >> 1) + (GameImages.images[79].width() + SaveSlots.stringWidth(0, " ")), 320 - (GameImages.images[79].height() >> 1), 6, -1);
            }

            // The coin counter sits at the top left, a quarter and a half of the icon width from
            // the edges, and shows GameScene.coins rather than the animated value.
            int coinIconWidth = GameImages.images[69].width();
            g.drawImage(GameImages.images[69], coinIconWidth >> 2, coinIconWidth >> 1, 6);
            SaveSlots.drawString(g, 0, "" + GameScene.coins, (coinIconWidth >> 2) + (GameImages.images[69].width() + SaveSlots.stringWidth(0, " ")), coinIconWidth >> 1, 6, -1);
            SaveSlots.setStyle(0, savedSoundState);
            if(!playerDrawn) {
                if(buyPanel != null) {
                    buyPanel.draw(g, letterImage, (int)buyPanel.x, (int)buyPanel.y + slideOffset + slideOffset / 4, true, 3);
                }

                if(unlockedPanel != null) {
                    unlockedPanel.draw(g, GameImages.images[114], (int)unlockedPanel.x, (int)unlockedPanel.y + slideOffset + slideOffset / 4, true, 3);
                }

                player.draw(g, 3);
            }

            drawButtons(g);
            if(!worldBought[player.world] && !transitioning && player.mode == 0) {
                String price = "" + worldPrices[currentWorld];
                // halfDigits is half the digit count rounded up, for example "275" gives 2; with a
                // line height of 16 the icon sits 12 pixels left of 120 and the number 12 pixels
                // right.
                int halfDigits = price.length() % 2 == 0 ? price.length() / 2 : price.length() / 2 + 1;
                g.drawImage(GameImages.images[69], 120 - (halfDigits * SaveSlots.lineHeight(0) >> 1) * 3 / 4, priceY, 17);
                SaveSlots.drawString(g, 0, "" + worldPrices[currentWorld], 120 + (halfDigits * SaveSlots.lineHeight(0) >> 1) * 3 / 4, priceY + (GameImages.images[69].height() >> 1), 3, -1);
                SaveSlots.drawString(g, 0, TextData.texts[47], 120, priceY + priceLabelOffset, 3, -1);
            }

            // Soft keys: with a panel up, the player busy or a dialog open, only key 17 is drawn
            // and only outside transitions; otherwise 17 is hidden on a bought world with no level
            // or a busy player, and 25 is added on the right.
            if(buyPanel.visible && worldBought[currentWorld] || player.mode != 0 || SweetBubblesCanvas.sidePanel.getState() != 0) {
                if((buyPanel.visible || !worldBought[currentWorld]) && !transitioning) {
                    SweetBubblesCanvas.drawSoftKeys(g, 17, -1, -1);
                }
            } else {
                SweetBubblesCanvas.drawSoftKeys(g, worldBought[currentWorld] && (currentLevel < 0 || player.mode != 0) ? -1 : 17, -1, 25);
            }
        }
    }

    private static void updateClouds(long delta) {
        for(int cloud = 0; cloud < clouds.length; ++cloud) {
            // Moves each cloud left by speed * delta / 1000, for example speed 20 over 50 ms moves
            // it 1 pixel.
            clouds[cloud][0] -= clouds[cloud][2] * delta / 1000.0F;
            // A cloud fully past the left edge wraps to just beyond the right edge of the
            // 240-pixel screen.
            if(clouds[cloud][0] + (GameImages.images[cloud + 106].width() >> 1) < 0.0F) {
                clouds[cloud][0] = 240 + (GameImages.images[cloud + 106].width() >> 1);
            }
        }

    }

    public static int worldToScreenX(float worldX) {
        // For example a house at 960 with cameraX 960 lands at screen x 120, the center.
        int screenX = (int)(worldX - cameraX + viewOffsetX);
        return screenX;
    }

    public static boolean isOnScreen(float worldX, int width) {
        // True when any part of a sprite of this width, centered at worldX, overlaps the 0..240
        // screen span.
        if(worldToScreenX(worldX) + (width >> 1) > 0 && worldToScreenX(worldX) - (width >> 1) < 240) {
            return true;
        } else {
            return false;
        }
    }

    // parallax: nearer layers scroll faster
    private static void updateLayers() {
        // Layers 0, 1 and 2 shift by 0.5, 1 and 1.5 times scrollSpeedX, for example 10.5, 21 and
        // 31.5 pixels when the camera steps 21.
        for(int layer = 0; layer < layerEnabled.length; ++layer) {
            if(layerEnabled[layer]) {
                if(scrollingLeft || scrollingRight) {
                    for(int tile = 0; tile < layerPositions[layer].length; ++tile) {
                        float[] position = layerPositions[layer][tile];
                        position[0] -= layer == 0 ? scrollSpeedX / 2.0F : (layer == 1 ? scrollSpeedX : scrollSpeedX + scrollSpeedX / 2.0F);
                    }
                }

                // Snapping the three tiles back to -120, 120 and 360 keeps them covering the
                // screen however far the camera travels.
                if(layerPositions[layer][1][0] > 360.0F || layerPositions[layer][1][0] < -120.0F) {
                    layerPositions[layer][0][0] = -120.0F;
                    layerPositions[layer][1][0] = 120.0F;
                    layerPositions[layer][2][0] = 360.0F;
                }
            }
        }

    }

    private static void beginExit(int direction) {
        // Callers set player mode 5 first; stage 0 of the transition waits for that mode before
        // sliding.
        transitionDirection = direction;
        transitioning = true;
        transitionStep = 0;
    }

    private static void setupSkyFade() {
        // Resetting alpha to 0 makes draw start from the old world's sky and blend into the new
        // one over 16 frames.
        fromSkyColors[0] = skyPalette[prevWorld][0];
        fromSkyColors[1] = skyPalette[prevWorld][1];
        toSkyColors[0] = skyPalette[currentWorld][0];
        toSkyColors[1] = skyPalette[currentWorld][1];
        fadeAlpha = 0;
    }

    private static void resetWorldView() {
        // Called when the slide-out ends, while the scene is off screen, so the jump in camera and
        // player position is not seen.
        cameraY = 160.0F;
        player.y = groundY;
        player.world = currentWorld;
        buyPanel.visible = false;
        unlockedPanel.visible = false;
        currentLevel = levelProgress[currentWorld];
        // With a saved level the camera and player go to its house; with none they go to the world
        // start and every house and badge is hidden before unlockLevels reveals the unlocked
        // houses.
        if(levelProgress[currentWorld] != -1) {
            cameraX = (levelProgress[currentWorld] + 1) * 480;
            player.x = cameraX - 56.0F;
            houses[levelProgress[currentWorld]].visible = true;
            badges[levelProgress[currentWorld]].visible = true;
        } else {
            cameraX = 0 * 480;
            player.x = cameraX - 56.0F;

            for(int house = 0; house < houses.length; ++house) {
                houses[house].visible = false;
            }

            for(int badge = 0; badge < badges.length; ++badge) {
                badges[badge].visible = false;
            }
        }

        unlockLevels(currentWorld);
    }

    public static void release() {
        // Drops the references to the screen's images and sprites; update and draw need init to
        // run again before they are called after this.
        if(worldSprite1 != null) {
            worldSprite1 = null;
        }

        if(worldSprite2 != null) {
            worldSprite2 = null;
        }

        if(worldSprite3 != null) {
            worldSprite3 = null;
        }

        if(letterImage != null) {
            letterImage = null;
        }

        if(signImage != null) {
            signImage = null;
        }

        if(buyPanel != null) {
            buyPanel = null;
        }

        if(unlockedPanel != null) {
            unlockedPanel = null;
        }

        if(houseImage != null) {
            houseImage = null;
        }

        if(player != null) {
            player = null;
        }

        if(houses != null) {
            houses = null;
        }

        if(markers != null) {
            markers = null;
        }

        if(badges != null) {
            badges = null;
        }

        if(signs != null) {
            signs = null;
        }

        if(arrowButtons != null) {
            arrowButtons = null;
        }

    }

    private static void updateButtons(long delta) {
        // While the player is idle, each button is shown with a 300 ms animation once its move is
        // possible, mirroring the conditions update checks.
        if(player.mode == 0) {
            if(levelProgress[currentWorld] + 1 > 1 && !arrowButtons[0].visible) {
                arrowButtons[0].visible = true;
                arrowButtons[0].show(300L);
            }

            if(levelProgress[currentWorld] + 1 <= unlockedLevels[currentWorld] && !buyPanel.visible && !arrowButtons[1].visible) {
                arrowButtons[1].visible = true;
                arrowButtons[1].show(300L);
            }

            // World buttons need the buy panel hidden or the unlocked panel showing; otherwise a
            // visible button 2 is hidden once its animationState is 0.
            if(currentWorld > 0 && (!buyPanel.visible || unlockedPanel.visible)) {
                if(!arrowButtons[2].visible) {
                    arrowButtons[2].visible = true;
                    arrowButtons[2].show(300L);
                }
            } else if(arrowButtons[2].visible && (arrowButtons[2].animationState() == 0 || arrowButtons[2].animationState() == 0)) {
                arrowButtons[2].hide(300L);
            }

            if(currentWorld < 3 && (!buyPanel.visible || unlockedPanel.visible)) {
                if(!arrowButtons[3].visible) {
                    arrowButtons[3].visible = true;
                    arrowButtons[3].show(300L);
                }
            } else if(arrowButtons[3].animationState() == 0 || arrowButtons[3].animationState() == 0) {
                arrowButtons[3].hide(300L);
            }
        } else {
            // When the player is not idle, every visible button that is not already in state 2
            // starts hiding.
            for(int button = 0; button < arrowButtons.length; ++button) {
                if(arrowButtons[button].visible && arrowButtons[button].state != 2) {
                    arrowButtons[button].hide(300L);
                }
            }
        }

        // All four buttons are advanced every frame, whether shown or not.
        for(int button = 0; button < arrowButtons.length; ++button) {
            arrowButtons[button].update(delta);
        }

    }

    private static void drawButtons(Canvas2 g) {
        for(int button = 0; button < arrowButtons.length; ++button) {
            // Offsets depend on the panels: on an unbought world button 3 drops by half the letter
            // image; with the buy panel up button 3 drops by half its height; otherwise buttons 0,
            // 1 and 3 rise by half the letter height, and button 3 rises a full height more but
            // drops by buttonExtraOffset.
            if(!worldBought[player.world]) {
                buttonOffsets[button] = slideOffset + slideOffset / 4 + (button == 3 ? letterImage.halfHeight() : 0);
                arrowButtons[button].draw(g, GameImages.images[button + 115], (int)arrowButtons[button].x, (int)arrowButtons[button].y + (int)buttonOffsets[button], true, 3);
            } else if(buyPanel.visible) {
                buttonOffsets[button] = slideOffset + slideOffset / 4 - (button != 2 && !buyPanel.visible ? letterImage.height() >> 1 : 0) + (button == 3 ? letterImage.height() >> 1 : 0);
                arrowButtons[button].draw(g, GameImages.images[button + 115], (int)arrowButtons[button].x, (int)arrowButtons[button].y + (int)buttonOffsets[button], true, 3);
            } else {
                buttonOffsets[button] = slideOffset + slideOffset / 4 + (button == 3 ? buttonExtraOffset : 0) - (button != 2 ? letterImage.halfHeight() : 0) - (button == 3 ? letterImage.height() : 0);
                arrowButtons[button].draw(g, GameImages.images[button + 115], (int)arrowButtons[button].x, (int)arrowButtons[button].y + (int)buttonOffsets[button], true, 3);
            }
        }

    }

    private static void unlockLevels(int world) {
        for(int house = 0; house < houses.length; ++house) {
            // Houses below the unlocked count become visible with state 0, for example 3 unlocked
            // shows houses 0, 1 and 2; the rest keep their current visibility.
            if(unlockedLevels[world] > house) {
                houses[house].visible = true;
                houses[house].state = 0;
            }
        }

    }

    static AnimSprite getUnlockedPanel() {
        return unlockedPanel;
    }

    static Touch getPlayer() {
        return player;
    }

    /**
     * Returns its argument so a caller can set the flag and use the value in one expression.
     */
    static boolean setWorldLoading(boolean loading) {
        worldLoading = loading;
        return loading;
    }

    static boolean[] getLayerEnabled() {
        return layerEnabled;
    }

    /**
     * This setter and the two like it replace a layer's sprite and return it; draw picks the new
     * image up on its next frame.
     */
    static Input setWorldSprite1(Input sprite) {
        worldSprite1 = sprite;
        return sprite;
    }

    /**
     * The world index stored by the most recent loadWorldAsync call.
     */
    static int getLoadingWorld() {
        return loadingWorld;
    }

    static Input setWorldSprite2(Input sprite) {
        worldSprite2 = sprite;
        return sprite;
    }

    static Input setWorldSprite3(Input sprite) {
        worldSprite3 = sprite;
        return sprite;
    }

    static AnimSprite getBuyPanel() {
        return buyPanel;
    }

    static AnimSprite[] getHouses() {
        return houses;
    }

    static AnimSprite[] getSigns() {
        return signs;
    }
}
