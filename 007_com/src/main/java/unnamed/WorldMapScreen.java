/*
 * Runs the world-selection map. loadWorld builds the scene for currentWorld from saved progress.
 * After that, updateWorldMap is called each frame with a time delta and paintWorldMap draws the
 * result into a 128 by 160 area. All state is static and shared by these methods, so loadWorld
 * must run first; paintWorldMap returns early until it has finished. Input picks a level along a
 * row of houses spaced 256 units apart, buys an unbought world with coins, or starts a world
 * change that slides the scene out, starts a PreloadThread, fades the background colours and
 * slides the scene back in. The camera eases toward the character while up to three layers of
 * repeating images and the clouds scroll behind it.
 */
package unnamed;

import com.renrolia.SweetBubbles.BitmapFont;
import com.renrolia.SweetBubbles.BubbleGame;
import com.renrolia.SweetBubbles.Game;
import com.renrolia.SweetBubbles.GameScreen;
import com.renrolia.SweetBubbles.SaveStore;
import com.renrolia.SweetBubbles.SoundPlayer;
import com.renrolia.SweetBubbles.SpriteManager;
import com.renrolia.SweetBubbles.SweetBubblesCanvas;

public final class WorldMapScreen
{
    /**
     * Font state 0 as read at the end of loadWorld; paintWorldMap sets state 0 to 1 for its own
     * text and puts this value back afterwards.
     */
    private static int savedFontColor;
	/**
	 * Set to true by loadWorld once the scene is built; nothing in this class clears it.
	 */
	public static boolean levelLoaded = false;
	
    /**
     * Coin price of each world, indexed by currentWorld 0 to 3. World 0 costs nothing and is
     * marked bought at load; buying world 2 with 300 coins leaves 25.
     */
    private static final int[] levelCosts = { 0, 200, 275, 375 };
    /**
     * One flag per background layer (sign0Image, sign1Image, sign2Image). A layer is loaded,
     * placed, scrolled and drawn only when its flag is set, so with these values layer 2 stays
     * off.
     */
    private static final boolean[] worldUnlocked = { true, true, false };
    /**
     * Incremented by loadWorld once for each set flag in worldUnlocked.
     */
    private static int unlockedCount;
    /**
     * Per layer, three copies, each holding x then y; the copies start at x -64, 64 and 192, which
     * is 128 apart, the screen width.
     */
    private static final float[][][] signPositions = new float[3][3][2];
    /**
     * Per cloud: x, y and leftward speed; updateClouds applies the speed per 1000 units of the
     * update delta.
     */
    private static final float[][] cloudPositions = new float[3][3];
    /**
     * Layer images for the current world, loaded by loadWorld and replaceable through the
     * setSign*Image setters.
     */
    private static GameImage sign0Image;
    private static GameImage sign1Image;
    private static GameImage sign2Image;
    /**
     * Drawn for every level house; its size also sets the houses' animation size and the confirm
     * tap box in updateWorldMap.
     */
    public static GameImage houseImage;
    /**
     * Board image used by the decorations.
     */
    public static GameImage boardImage;
    /**
     * Drawn by playerSprite. Its size sets the purchase tap box, the price text row and several
     * nav button offsets.
     */
    public static GameImage placardImage;
    /**
     * One-update input flags, set at the start of updateWorldMap and cleared at its end.
     */
    private static boolean leftPressed;
    private static boolean rightPressed;
    private static boolean backPressed;
    private static boolean forwardPressed;
    private static boolean confirmPressed;
    /**
     * Set when a world is bought. Once the dialog has closed, the cursor hides and the flag
     * clears, so that step runs once per purchase.
     */
    private static boolean justPurchased;
    /**
     * Per-world count: unlockLevels activates the houses whose index is below it, and a right
     * press may move the selection up to it.
     */
    public static byte worldLevelsUnlocked[];
    /**
     * Score per world and level, stored as short and shown unsigned (value & 65535), so values up
     * to 65535 display as positive.
     */
    public static short levelScores[][];
    /**
     * Per world, whether it has been bought; world 0 is set true before the PLYDATA call in
     * loadWorld.
     */
    public static boolean worldBought[];
    /**
     * World shown before the latest change; setTransitionColors fades the background from its
     * colours.
     */
    private static int lastWorld;
    /**
     * Copy of selectedLevels[currentWorld], refreshed whenever the selection or the world changes;
     * -1 means no selection.
     */
    public static int selectedLevel = -1;
    /**
     * Selected house per world, -1 for none. A selection s puts the camera on house s at x (s + 1)
     * * 256.
     */
    public static byte selectedLevels[] = {-1, -1, -1, -1};
    public static int currentWorld = 0;
    /**
     * Load mode read by loadWorld. 0 and 3 start without a selection and show the placard, 1
     * restores the saved selection, and 2 restores it and hides that level's sign. Mode 0 becomes
     * 1 when any world already has unlocked levels.
     */
    public static int progressState;
    /**
     * Extra y for nav button 3 when the placard is down; set to twice the height of image 69.
     */
    private static int menuOffsetY;
    /**
     * Y of the price prompt shown for an unbought world.
     */
    private static int textY;
    private static int lineHeight;
    private static boolean initialized;
    /**
     * False while loadWorld loads images and places clouds, so paintWorldMap draws nothing in the
     * meantime.
     */
    private static boolean drawReady;
    /**
     * World passed to the preload thread, readable through getPendingWorld.
     */
    private static int pendingWorld;
    /**
     * Screen x at which the camera x is drawn; loadWorld sets it to 64, the middle of the 128
     * pixel width.
     */
    private static int viewCenter = 32;
    /**
     * Camera x in world units. At rest the character stands at scrollX - 28, and the camera eases
     * toward levelMap.posX + 28.
     */
    private static float scrollX;
    /**
     * Camera y, eased toward the character's y; reset to 80 on load and on each world change.
     */
    private static float cameraY;
    /**
     * True only for an update in which the camera moved that way; updateScroll moves the layers
     * only then.
     */
    private static boolean scrollingLeft;
    private static boolean scrollingRight;
    /**
     * Last signed horizontal camera step; updateScroll shifts each layer by a multiple of it.
     */
    private static float scrollStep;
    private static float scrollStepY;
    /**
     * Blend weight from transitionColors to worldColors, 0 to 255. setTransitionColors sets it to
     * 0 and each update adds 16, so a fade takes 16 updates.
     */
    private static int fadeAlpha;
    /**
     * Top and bottom background colours of the current world.
     */
    private static final int[] worldColors = new int[2];
    /**
     * Colours of the previous world, blended into worldColors according to fadeAlpha.
     */
    private static final int[] transitionColors = new int[2];
    /**
     * Top and bottom background colours for each of the four worlds, as packed ints.
     */
    private static final int[][] worldColorPairs = new int[][] {
        { -10051633, -1640456 },
        { -6376766, -3829155 },
        { -4161656, -263968 },
        { -6160390, -721184 }
    };
    /**
     * Step of the world change: 0 waits for the character, 1 slides out, 2 waits on menuHidden, 3
     * slides in, 4 finishes.
     */
    private static int transitionState;
    /**
     * True from startTransition until step 4. Meanwhile it blocks the key 6 exit and suppresses
     * the price prompt and some hints.
     */
    private static boolean transitioning;
    /**
     * Set through setMenuHidden. While true, layer 0 is not drawn and step 2 of a world change
     * waits.
     */
    private static boolean menuHidden;
    /**
     * 0 for forward: the scene slides up, then comes back in from below. 1 for back: the scene
     * slides down, then comes back in from above.
     */
    private static int transitionDirection;
    /**
     * Vertical pixel offset added while the scene slides; houses and actors use 1.25 times it,
     * layer 2 uses 1.5 times.
     */
    private static int slideOffset;
    private static float slideSpeed;
    /**
     * Character that walks between houses. At rest its posX is scrollX - 28, positionX holds the
     * world it is in, and moveState 0 means idle.
     */
    private static CharacterActor levelMap;
    /**
     * One house per level, at world x 256 * (i + 1).
     */
    private static Actor[] levelButtons = new Actor[20];
    /**
     * One sign per level, 28 units right of its house.
     */
    private static Actor[] levelSigns = new Actor[20];
    /**
     * Boards at x 128 * (i + 1) - 64 minus half the board width; paintWorldMap draws only index 0
     * and the odd indexes.
     */
    private static Actor[] decorations = new Actor[40];
    /**
     * Actors at the house x positions on the placard's row.
     */
    private static Actor[] pathDots = new Actor[40];
    /**
     * Placard actor drawn with placardImage at the screen centre; it is up when there is no
     * selection or the world is unbought.
     */
    private static Actor playerSprite;
    /**
     * Cursor actor drawn with image 114; each update copies the placard's x into it.
     */
    private static Actor cursorSprite;
    /**
     * Navigation buttons: 0 left, 1 right, 2 back to the previous world, 3 forward to the next.
     * Button i is drawn with image 115 + i.
     */
    private static Actor[] navButtons = new Actor[4];
    /**
     * Ground y for the character, houses, signs and boards.
     */
    private static int baseY;
    /**
     * Extra y given to each nav button at its last paint; the tap boxes in updateWorldMap add the
     * same value so they match the drawn buttons.
     */
    private static float[] navOffsets = new float[4];
    
    /**
     * Builds the whole scene for currentWorld and must run before updateWorldMap or paintWorldMap.
     * It resets progress, reads the save, takes the start camera x from progressState and loads
     * the world images. It then places clouds, buttons, houses, signs, boards and layers from
     * image sizes, so the images must be loaded before placement. It ends by setting start
     * visibility, activating unlocked houses and starting music when needed.
     */
    public static void loadWorld() {
        SweetBubblesCanvas.clearPointers();
        // The shown counter starts equal to the real coin count, so no countdown plays on entry.
        GameScreen.bubbleCount = BubbleGame.coins;
        // Cleared first, so paintWorldMap skips frames until the rebuild ends.
        WorldMapScreen.initialized = false;
        WorldMapScreen.worldLevelsUnlocked = new byte[4];
        WorldMapScreen.levelScores = new short[4][20];
        WorldMapScreen.worldBought = new boolean[4];
        // Only world 0 starts bought; the other worlds start false before the PLYDATA call below.
        WorldMapScreen.worldBought[0] = true;
        for (int i = 0; i < WorldMapScreen.levelScores.length; ++i) {
            for (int j = 0; j < WorldMapScreen.levelScores[i].length; ++j) {
                WorldMapScreen.levelScores[i][j] = 0;
            }
        }
        // Called once the arrays exist and before they are read. Elsewhere in this class the same
        // store name is passed with 0 after each selection, world change and purchase.
        SaveStore.process("PLYDATA", 1);
        BubbleGame.unlockPowerUps();
        // Ends false if any world has at least one unlocked level.
        boolean b = true;
        for (int k = 0; k < 4; ++k) {
            if (WorldMapScreen.worldLevelsUnlocked[k] > 0) {
                b = false;
                break;
            }
        }
        // A fresh start (mode 0) with existing progress is handled as a restore (mode 1).
        if (WorldMapScreen.progressState == 0 && !b) {
            WorldMapScreen.progressState = 1;
            System.out.println("No es standard, hay datos guardados");
        }
        // Modes 0 and 3 drop the selection, so the camera starts at x 0, left of house 0 at 256.
        if (WorldMapScreen.progressState == 0 || WorldMapScreen.progressState == 3) {
            WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] = -1;
            WorldMapScreen.scrollX = 0 << 8;
            WorldMapScreen.lastWorld = WorldMapScreen.currentWorld;
        }
        else {
            // Adding binds before shifting, so a saved selection of 2 gives (2 + 1) << 8 = 768,
            // the x of house 2.
            WorldMapScreen.scrollX = WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] + 1 << 8;
            WorldMapScreen.lastWorld = WorldMapScreen.currentWorld;
        }
        WorldMapScreen.drawReady = false;
        // Queues sprite indexes with SpriteManager; commitMarks applies them below. The
        // SpriteManager.images entries read later (17, 18, 25, 69, 79, 106 to 118) are all in this
        // list.
        SpriteManager.markForUnload(18);
        SpriteManager.markForUnload(25);
        SpriteManager.markForUnload(17);
        SpriteManager.markForUnload(109);
        SpriteManager.markForUnload(110);
        SpriteManager.markForUnload(111);
        SpriteManager.markForUnload(112);
        SpriteManager.markForUnload(113);
        SpriteManager.markForUnload(114);
        SpriteManager.markForUnload(115);
        SpriteManager.markForUnload(116);
        SpriteManager.markForUnload(117);
        SpriteManager.markForUnload(118);
        SpriteManager.markForUnload(69);
        SpriteManager.markForUnload(79);
        for (int l = 0; l < WorldMapScreen.worldUnlocked.length; ++l) {
            if (WorldMapScreen.worldUnlocked[l]) {
                ++WorldMapScreen.unlockedCount;
            }
        }
        SpriteManager.markForUnload(106);
        SpriteManager.markForUnload(107);
        SpriteManager.markForUnload(108);
        // Applied after every index is queued; each SpriteManager.images read in this method comes
        // after this call.
        SpriteManager.commitMarks(true);
        try {
            // Layer images depend on the world: layer 0 uses image path 94 + world, layer 1 uses
            // 98 + world and layer 2 uses 102 + world.
            if (WorldMapScreen.worldUnlocked[0]) {
                WorldMapScreen.sign0Image = GameImage.load(SpriteManager.imagePath(94 + WorldMapScreen.currentWorld));
            }
            if (WorldMapScreen.worldUnlocked[1]) {
                WorldMapScreen.sign1Image = GameImage.load(SpriteManager.imagePath(98 + WorldMapScreen.currentWorld));
            }
            if (WorldMapScreen.worldUnlocked[2]) {
                WorldMapScreen.sign2Image = GameImage.load(SpriteManager.imagePath(102 + WorldMapScreen.currentWorld));
            }
            // File names count worlds from 1, so world 0 loads /casa1.png, /cartel1.png and
            // /letrero1.png.
            WorldMapScreen.houseImage = GameImage.load("/casa" + (WorldMapScreen.currentWorld + 1) + ".png");
            WorldMapScreen.boardImage = GameImage.load("/cartel" + (WorldMapScreen.currentWorld + 1) + ".png");
            WorldMapScreen.placardImage = GameImage.load("/letrero" + (WorldMapScreen.currentWorld + 1) + ".png");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Clouds start 64 apart at x 0, 64 and 128, and their y values stack by image heights.
        // Speed is half the cloud's own height, so a taller cloud drifts faster.
        for (int level = 0; level < WorldMapScreen.cloudPositions.length; ++level) {
            WorldMapScreen.cloudPositions[level][0] = level * 64;
            WorldMapScreen.cloudPositions[level][1] = SpriteManager.images[106].getHeight() * level + SpriteManager.images[level + 106].getHeight() / 2 + SpriteManager.images[108 - level].getHeight() / 4;
            WorldMapScreen.cloudPositions[level][2] = SpriteManager.images[level + 106].getHeight() / 2;
        }
        // Images are in place; paintWorldMap draws once initialized is also true.
        WorldMapScreen.drawReady = true;
        FontSetup.configure(64, 0, 8);
        WorldMapScreen.cameraY = 80.0f;
        // Both colour pairs are set equal just below, so no fade shows at load even though the
        // weight is full.
        WorldMapScreen.fadeAlpha = 255;
        WorldMapScreen.worldColors[0] = WorldMapScreen.worldColorPairs[WorldMapScreen.currentWorld][0];
        WorldMapScreen.worldColors[1] = WorldMapScreen.worldColorPairs[WorldMapScreen.currentWorld][1];
        WorldMapScreen.transitionColors[0] = WorldMapScreen.worldColors[0];
        WorldMapScreen.transitionColors[1] = WorldMapScreen.worldColors[1];
        // Ground line from sprite 22's frame count: a count of 40 gives 159 - (40 << 7) / 160 =
        // 159 - 32 = 127.
        WorldMapScreen.baseY = 159 - (SpriteManager.getPopFrameCount(22) << 7) / 160;
        // Arrays set to null by releaseImages are created again here; the actors inside them are
        // created below when an entry is null.
        if (WorldMapScreen.levelButtons == null) {
            WorldMapScreen.levelButtons = new Actor[20];
        }
        if (WorldMapScreen.pathDots == null) {
            WorldMapScreen.pathDots = new Actor[20];
        }
        if (WorldMapScreen.levelSigns == null) {
            WorldMapScreen.levelSigns = new Actor[20];
        }
        if (WorldMapScreen.decorations == null) {
            WorldMapScreen.decorations = new Actor[40];
        }
        if (WorldMapScreen.navButtons == null) {
            WorldMapScreen.navButtons = new Actor[4];
        }
        // Places the four nav buttons from image sizes. Buttons 0 and 1 sit on the same row,
        // mirrored about x 64; button 2 is at the top centre and button 3 below the placard.
        for (int i = 0; i < WorldMapScreen.navButtons.length; ++i) {
            if (WorldMapScreen.navButtons[i] == null) {
                WorldMapScreen.navButtons[i] = new ButtonSprite(7, 1);
            }
            final int halfHeight = SpriteManager.images[117].getHeight() / 2;
            final int quarterHeight = halfHeight >> 2;
            if (i == 2) {
                WorldMapScreen.navButtons[i].posX = 64.0f;
                WorldMapScreen.navButtons[i].posY = quarterHeight + 2 + SpriteManager.images[117].getHeight() / 2;
            }
            else if (i == 0) {
                WorldMapScreen.navButtons[i].posX = SpriteManager.images[115].getWidth() / 2 + SpriteManager.images[115].getWidth() / 4;
                WorldMapScreen.navButtons[i].posY = quarterHeight + 6 + SpriteManager.images[117].getHeight() + WorldMapScreen.placardImage.getHeight() / 2;
            }
            else if (i == 1) {
                // Mirror of button 0: if image 115 is 32 wide, button 0 sits at 16 + 8 = 24 and
                // button 1 at 128 - 24 = 104.
                WorldMapScreen.navButtons[i].posX = 128 - SpriteManager.images[115].getWidth() / 2 - SpriteManager.images[115].getWidth() / 4;
                WorldMapScreen.navButtons[i].posY = WorldMapScreen.navButtons[0].posY;
            }
            else if (i == 3) {
                WorldMapScreen.navButtons[i].posX = 64.0f;
                WorldMapScreen.navButtons[i].posY = halfHeight + 10 + SpriteManager.images[117].getHeight() + WorldMapScreen.placardImage.getHeight() + SpriteManager.images[118].getHeight() / 2;
            }
            WorldMapScreen.navButtons[i].setAnimation(SpriteManager.images[115].getWidth(), SpriteManager.images[115].getHeight(), 100L, 1);
            WorldMapScreen.navButtons[i].setFloatParam(2, SpriteManager.images[115].getHeight() / 6.0f);
            // Buttons start inactive; updateNavButtons activates and shows each one when it
            // applies.
            WorldMapScreen.navButtons[i].active = false;
        }
        // menuOffsetY and lineHeight both equal twice the height of image 69.
        WorldMapScreen.menuOffsetY = SpriteManager.images[69].getHeight() << 1;
        // Price prompt row: the height of image 117 plus the placard height plus 8.
        WorldMapScreen.textY = SpriteManager.images[117].getHeight() + WorldMapScreen.placardImage.getHeight() + 8;
        WorldMapScreen.lineHeight = SpriteManager.images[69].getHeight() << 1;
        (WorldMapScreen.playerSprite = new AvatarSprite(4, 1)).posX = 64.0f;
        WorldMapScreen.playerSprite.posY = WorldMapScreen.navButtons[0].posY;
        WorldMapScreen.playerSprite.setAnimation(WorldMapScreen.placardImage.getWidth(), WorldMapScreen.placardImage.getHeight(), 100L, 1);
        WorldMapScreen.playerSprite.setFloatParam(2, 2.0f);
        if (WorldMapScreen.cursorSprite == null) {
            WorldMapScreen.cursorSprite = new CursorSprite(5, 1);
        }
        // The cursor starts on the placard; each update copies the placard's x into it again.
        WorldMapScreen.cursorSprite.posX = WorldMapScreen.playerSprite.posX;
        WorldMapScreen.cursorSprite.posY = WorldMapScreen.playerSprite.posY;
        WorldMapScreen.cursorSprite.setAnimation(WorldMapScreen.placardImage.getWidth(), WorldMapScreen.placardImage.getHeight(), 100L, 1);
        if (WorldMapScreen.levelMap == null) {
            WorldMapScreen.levelMap = new CharacterActor(0, 4);
        }
        // Adds four frame sets to the character, sized by images 110, 109, 111 and 112.
        WorldMapScreen.levelMap.addFrame(SpriteManager.images[110].getWidth(), SpriteManager.images[110].getHeight(), 140L, 2);
        WorldMapScreen.levelMap.addFrame(SpriteManager.images[109].getWidth(), SpriteManager.images[109].getHeight(), 80L, 4);
        WorldMapScreen.levelMap.addFrame(SpriteManager.images[111].getWidth(), SpriteManager.images[111].getHeight(), 160L, 2);
        WorldMapScreen.levelMap.addFrame(SpriteManager.images[112].getWidth(), SpriteManager.images[112].getHeight(), 0L, 2);
        // At rest the character stands 28 units left of the camera x; updateWorldMap adds the 28
        // back when easing the camera.
        WorldMapScreen.levelMap.posX = WorldMapScreen.scrollX - 28.0f;
        WorldMapScreen.levelMap.posY = WorldMapScreen.baseY;
        WorldMapScreen.levelMap.limitX = 144.0f;
        // positionX holds the world index; paintWorldMap reads it for the caption, the sign test
        // and the bought checks.
        WorldMapScreen.levelMap.positionX = WorldMapScreen.currentWorld;
        // House i at x 256 * (i + 1): house 0 at 256 and house 19 at 5120, each raised by half its
        // height so it stands on the ground line.
        for (int n2 = 0; n2 < WorldMapScreen.levelButtons.length; ++n2) {
            if (WorldMapScreen.levelButtons[n2] == null) {
                WorldMapScreen.levelButtons[n2] = new LevelSprite(1, 1);
            }
            WorldMapScreen.levelButtons[n2].setAnimation(WorldMapScreen.houseImage.getWidth(), WorldMapScreen.houseImage.getHeight(), 100L, 1);
            WorldMapScreen.levelButtons[n2].posX = 256 * (n2 + 1);
            WorldMapScreen.levelButtons[n2].posY = WorldMapScreen.baseY - (WorldMapScreen.houseImage.getHeight() >> 1);
        }
        // A path dot is made active only when it is created; existing entries keep their flag.
        for (int n3 = 0; n3 < WorldMapScreen.pathDots.length; ++n3) {
            if (WorldMapScreen.pathDots[n3] == null) {
                (WorldMapScreen.pathDots[n3] = new Actor(1, 1)).active = true;
            }
            WorldMapScreen.pathDots[n3].posX = 256 * (n3 + 1);
            WorldMapScreen.pathDots[n3].posY = WorldMapScreen.playerSprite.posY;
        }
        // Each sign stands 28 units right of its house, so house 0 at 256 has its sign at 284.
        for (int n4 = 0; n4 < WorldMapScreen.levelSigns.length; ++n4) {
            if (WorldMapScreen.levelSigns[n4] == null) {
                WorldMapScreen.levelSigns[n4] = new SignSprite(2, 1);
            }
            WorldMapScreen.levelSigns[n4].setAnimation(SpriteManager.images[113].getWidth(), SpriteManager.images[113].getHeight(), 100L, 1);
            WorldMapScreen.levelSigns[n4].posX = 256 * (n4 + 1) + 28;
            WorldMapScreen.levelSigns[n4].posY = WorldMapScreen.baseY - (SpriteManager.images[113].getHeight() >> 1);
        }
        // A board every 128 units, shifted left by 64 plus half its width: with a board 20 wide,
        // index 0 lands at 54 and index 1 at 182.
        for (int n5 = 0; n5 < WorldMapScreen.decorations.length; ++n5) {
            if (WorldMapScreen.decorations[n5] == null) {
                WorldMapScreen.decorations[n5] = new Actor(3, 1);
            }
            WorldMapScreen.decorations[n5].setAnimation(WorldMapScreen.boardImage.getWidth(), WorldMapScreen.boardImage.getHeight(), 100L, 1);
            WorldMapScreen.decorations[n5].posX = 128 * (n5 + 1) - 64 - WorldMapScreen.boardImage.getWidth() / 2;
            WorldMapScreen.decorations[n5].posY = WorldMapScreen.baseY - (WorldMapScreen.boardImage.getHeight() >> 1);
            WorldMapScreen.decorations[n5].active = true;
        }
        int signX = 64;
        // Sets the screen anchor to 64, so toScreenX draws the camera x at the middle of the
        // screen.
        WorldMapScreen.viewCenter = 64;
        // Each enabled layer gets three copies at x -64, 64 and 192. Layer 0 sits at y 159; layer
        // 1 is raised by its half height plus 1/8 and 1/12 of its height; layer 2 is raised by 1/8
        // of its height.
        for (int unlocked = 0; unlocked < WorldMapScreen.worldUnlocked.length; ++unlocked) {
            if (WorldMapScreen.worldUnlocked[unlocked]) {
                WorldMapScreen.signPositions[unlocked][0][0] = -64.0f;
                WorldMapScreen.signPositions[unlocked][1][0] = 64.0f;
                WorldMapScreen.signPositions[unlocked][2][0] = 192.0f;
                if (unlocked == 0) {
                    WorldMapScreen.signPositions[unlocked][0][1] = 159.0f;
                    WorldMapScreen.signPositions[unlocked][1][1] = 159.0f;
                    WorldMapScreen.signPositions[unlocked][2][1] = 159.0f;
                }
                if (unlocked == 1) {
                    WorldMapScreen.signPositions[unlocked][0][1] = 159 - WorldMapScreen.sign1Image.getHalfHeight() - WorldMapScreen.sign1Image.getHeight() / 8 - WorldMapScreen.sign1Image.getHeight() / 12;
                    WorldMapScreen.signPositions[unlocked][1][1] = 159 - WorldMapScreen.sign1Image.getHalfHeight() - WorldMapScreen.sign1Image.getHeight() / 8 - WorldMapScreen.sign1Image.getHeight() / 12;
                    WorldMapScreen.signPositions[unlocked][2][1] = 159 - WorldMapScreen.sign1Image.getHalfHeight() - WorldMapScreen.sign1Image.getHeight() / 8 - WorldMapScreen.sign1Image.getHeight() / 12;
                }
                if (unlocked == 2) {
                    WorldMapScreen.signPositions[unlocked][0][1] = 159 - WorldMapScreen.sign2Image.getHeight() / 8;
                    WorldMapScreen.signPositions[unlocked][1][1] = 159 - WorldMapScreen.sign2Image.getHeight() / 8;
                    WorldMapScreen.signPositions[unlocked][2][1] = 159 - WorldMapScreen.sign2Image.getHeight() / 8;
                }
            }
        }
        // Start visibility by progressState. Mode 2 indexes the houses with the stored selection,
        // so it expects a value from 0 to 19.
        switch (WorldMapScreen.progressState) {
            case 0: {
                WorldMapScreen.playerSprite.show(400L);
                WorldMapScreen.playerSprite.active = true;
                break;
            }
            case 3: {
                WorldMapScreen.playerSprite.show(400L);
                WorldMapScreen.playerSprite.active = true;
                break;
            }
            case 1: {
                // With a saved selection, that house and sign start active and the placard stays
                // down; without one, the placard is shown.
                if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] != -1) {
                    WorldMapScreen.levelButtons[WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]].active = true;
                    WorldMapScreen.levelSigns[WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]].active = true;
                    break;
                }
                WorldMapScreen.playerSprite.show(400L);
                WorldMapScreen.playerSprite.active = true;
                break;
            }
            case 2: {
                WorldMapScreen.levelButtons[WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]].active = true;
                WorldMapScreen.levelSigns[WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]].active = true;
                // The restored sign starts hiding over 1800. The character's moveState becomes -1,
                // which is not 0, so input and nav buttons treat it as busy.
                WorldMapScreen.levelSigns[WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]].hide(1800L);
                WorldMapScreen.levelMap.moveState = -1;
                break;
            }
            default: {
                break;
            }
        }
        SpeechBubble.dispose();
        WorldMapScreen.levelLoaded = true;
        WorldMapScreen.initialized = true;
        WorldMapScreen.selectedLevel = WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld];
        // Re-activates each house below the current world's unlocked count.
        unlockLevels(WorldMapScreen.currentWorld);
        // Music restarts only when the previous canvas state is below 50 or at least 101; states
        // 50 to 100 leave the sound as it is.
        if (SweetBubblesCanvas.previousState < 50 || SweetBubblesCanvas.previousState >= 101) {
            SoundPlayer.stopAll();
            SoundPlayer.play((byte)1, true, 0);
        }
        // Saved last, so paintWorldMap can restore it after drawing its text in state 1.
        WorldMapScreen.savedFontColor = BitmapFont.getState(0);
    }
    
    /**
     * Records the world and starts a new PreloadThread on each call; the world can be read back
     * through getPendingWorld. Step 1 of a world change calls this, and step 2 then waits while
     * menuHidden is true.
     */
    private static void preloadWorld(final int worldId) {
        WorldMapScreen.pendingWorld = worldId;
        final PreloadThread preloadThread = new PreloadThread();
        preloadThread.start();
    }
    
    /**
     * Advances the map by one update of n time units. It reads input into one-update flags and
     * applies them to selection, purchase or world change. It then updates actors and nav buttons,
     * eases the camera, scrolls layers and clouds, steps any world change and moves the shown coin
     * counter. The character is updated before the camera step, so the camera follows where the
     * character moved in this update.
     */
    public static void updateWorldMap(final long n) {
        // Each direction is triggered by its keys or by a tap on the matching navigation button.
        WorldMapScreen.leftPressed = !WorldMapScreen.transitioning && SweetBubblesCanvas.consumeKey((byte)2, true) || SweetBubblesCanvas.consumeKey((byte)14, true)
                || SweetBubblesCanvas.pointerState[0] == 0
                && SweetBubblesCanvas.pointerX[0] > WorldMapScreen.navButtons[0].posX - SpriteManager.images[115].getHalfWidth()
                && SweetBubblesCanvas.pointerX[0] < WorldMapScreen.navButtons[0].posX + SpriteManager.images[115].getHalfWidth()
                && SweetBubblesCanvas.pointerY[0] > WorldMapScreen.navButtons[0].posY + WorldMapScreen.navOffsets[0] - SpriteManager.images[115].getHalfHeight()
                && SweetBubblesCanvas.pointerY[0] < WorldMapScreen.navButtons[0].posY + WorldMapScreen.navOffsets[0] + SpriteManager.images[115].getHalfHeight();
        // Each tap box is image 115's half size around the button's x, and around its y plus the
        // navOffsets entry from the last paint, so the box moves with the drawn button.
        WorldMapScreen.rightPressed = !WorldMapScreen.transitioning && SweetBubblesCanvas.consumeKey((byte)3, true) || SweetBubblesCanvas.consumeKey((byte)16, true)
                || SweetBubblesCanvas.pointerState[0] == 0
                && SweetBubblesCanvas.pointerX[0] > WorldMapScreen.navButtons[1].posX - SpriteManager.images[115].getHalfWidth()
                && SweetBubblesCanvas.pointerX[0] < WorldMapScreen.navButtons[1].posX + SpriteManager.images[115].getHalfWidth()
                && SweetBubblesCanvas.pointerY[0] > WorldMapScreen.navButtons[1].posY + WorldMapScreen.navOffsets[1] - SpriteManager.images[115].getHalfHeight()
                && SweetBubblesCanvas.pointerY[0] < WorldMapScreen.navButtons[1].posY + WorldMapScreen.navOffsets[1] + SpriteManager.images[115].getHalfHeight();
        // Forward is tested against button 3 and back against button 2, matching where those
        // buttons are drawn.
        WorldMapScreen.forwardPressed = !WorldMapScreen.transitioning && SweetBubblesCanvas.consumeKey((byte)18, true) || SweetBubblesCanvas.consumeKey((byte)1, true)
                || SweetBubblesCanvas.pointerState[0] == 0
                && SweetBubblesCanvas.pointerX[0] > WorldMapScreen.navButtons[3].posX - SpriteManager.images[115].getHalfWidth()
                && SweetBubblesCanvas.pointerX[0] < WorldMapScreen.navButtons[3].posX + SpriteManager.images[115].getHalfWidth()
                && SweetBubblesCanvas.pointerY[0] > WorldMapScreen.navButtons[3].posY + WorldMapScreen.navOffsets[3] - SpriteManager.images[115].getHalfHeight()
                && SweetBubblesCanvas.pointerY[0] < WorldMapScreen.navButtons[3].posY + WorldMapScreen.navOffsets[3] + SpriteManager.images[115].getHalfHeight();
        WorldMapScreen.backPressed = !WorldMapScreen.transitioning && SweetBubblesCanvas.consumeKey((byte)12, true) || SweetBubblesCanvas.consumeKey((byte)0, true)
                || SweetBubblesCanvas.pointerState[0] == 0
                && SweetBubblesCanvas.pointerX[0] > WorldMapScreen.navButtons[2].posX - SpriteManager.images[115].getHalfWidth()
                && SweetBubblesCanvas.pointerX[0] < WorldMapScreen.navButtons[2].posX + SpriteManager.images[115].getHalfWidth()
                && SweetBubblesCanvas.pointerY[0] > WorldMapScreen.navButtons[2].posY + WorldMapScreen.navOffsets[2] - SpriteManager.images[115].getHalfHeight()
                && SweetBubblesCanvas.pointerY[0] < WorldMapScreen.navButtons[2].posY + WorldMapScreen.navOffsets[2] + SpriteManager.images[115].getHalfHeight();
        // Confirm has no tap box here; besides its keys it accepts tap 0 through consumeButtonTap.
        WorldMapScreen.confirmPressed = !WorldMapScreen.transitioning && SweetBubblesCanvas.consumeKey((byte)4, true) || SweetBubblesCanvas.consumeKey((byte)15, true)
                || SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0);
        // A direction press clears the pointer, so the same tap cannot also hit the whole-screen
        // or house tests further down.
        if (WorldMapScreen.leftPressed || WorldMapScreen.rightPressed || WorldMapScreen.forwardPressed || WorldMapScreen.backPressed) {
            SweetBubblesCanvas.clearPointers();
        }
        // Runs once the purchase dialog has closed and the world reads as bought.
        if (WorldMapScreen.justPurchased && SweetBubblesCanvas.layer.getState() == 0 && WorldMapScreen.worldBought[WorldMapScreen.currentWorld]) {
            WorldMapScreen.cursorSprite.hide(400L);
            WorldMapScreen.justPurchased = false;
        }
        // Bought world with no dialog open. Input either dismisses the placard or does one of
        // move, change world or start level, chosen in the order of this else-if chain.
        if (WorldMapScreen.worldBought[WorldMapScreen.currentWorld] && SweetBubblesCanvas.layer.getState() == 0) {
            if (WorldMapScreen.playerSprite.active) {
                // Any key, or a tap anywhere in the 128 by 160 area, hides the placard. This does
                // not happen while the placard is already in state 2 or the character is in
                // moveState 2, 3 or 5.
                if ((WorldMapScreen.leftPressed || WorldMapScreen.rightPressed || WorldMapScreen.forwardPressed || WorldMapScreen.backPressed || WorldMapScreen.confirmPressed || SweetBubblesCanvas.pointerHitRect(0, 0, 128, 160, true, false)) && WorldMapScreen.playerSprite.state != 2 && WorldMapScreen.levelMap.moveState != 2 && WorldMapScreen.levelMap.moveState != 3 && WorldMapScreen.levelMap.moveState != 5) {
                    WorldMapScreen.playerSprite.hide(400L);
                }
            }
            else if (WorldMapScreen.leftPressed) {
                // Left needs a selection of 1 or more and an idle character; selection 2 becomes 1
                // and is saved at once.
                if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] + 1 > 1 && WorldMapScreen.levelMap.moveState == 0) {
                    --WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld];
                    WorldMapScreen.selectedLevel = WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld];
                    SaveStore.process("PLYDATA", 0);
                }
            }
            else if (WorldMapScreen.rightPressed) {
                // Right lets the selection reach the unlocked count, up to 19: with 3 unlocked,
                // selection 2 can move to 3, but 3 cannot move to 4.
                if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] + 1 <= WorldMapScreen.worldLevelsUnlocked[WorldMapScreen.currentWorld] && WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] + 1 < 20 && WorldMapScreen.levelMap.moveState == 0) {
                    ++WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld];
                    WorldMapScreen.selectedLevel = WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld];
                    SaveStore.process("PLYDATA", 0);
                }
            }
            else if (WorldMapScreen.backPressed) {
                // Back from world 2 to 1 leaves lastWorld at 2 for the colour fade. The character
                // gets activate(5), and step 0 of the transition waits until its moveState reads
                // 5.
                if (WorldMapScreen.currentWorld > 0 && WorldMapScreen.levelMap.moveState == 0) {
                    WorldMapScreen.lastWorld = WorldMapScreen.currentWorld;
                    --WorldMapScreen.currentWorld;
                    SaveStore.process("PLYDATA", 0);
                    WorldMapScreen.levelMap.activate(5);
                    startTransition(1);
                }
            }
            else if (WorldMapScreen.forwardPressed) {
                // Forward stops at world 3, the last entry in the colour pairs and price table.
                if (WorldMapScreen.currentWorld < 3 && WorldMapScreen.levelMap.moveState == 0) {
                    WorldMapScreen.lastWorld = WorldMapScreen.currentWorld;
                    ++WorldMapScreen.currentWorld;
                    SaveStore.process("PLYDATA", 0);
                    WorldMapScreen.levelMap.activate(5);
                    startTransition(0);
                }
            }
            else if ((WorldMapScreen.confirmPressed || SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.consumeButtonTap(0) || SweetBubblesCanvas.pointerHitRect(64 - (WorldMapScreen.houseImage.getWidth() >> 1), (int)WorldMapScreen.levelButtons[0].posY - (WorldMapScreen.houseImage.getHeight() >> 1), 64 + (WorldMapScreen.houseImage.getWidth() >> 1), (int)WorldMapScreen.levelButtons[0].posY + (WorldMapScreen.houseImage.getHeight() >> 1), true, false)) && WorldMapScreen.levelMap.moveState == 0 && WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] >= 0) {
                System.out.println(new StringBuffer().append("Se va a cargar el nivel: ").append(WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]).append(" del mundo: ").append(WorldMapScreen.currentWorld).toString());
                SaveStore.process("PLYDATA", 0);
                // Progress is saved before canvas state 100 is requested and play mode is set to
                // 0.
                SweetBubblesCanvas.requestState(100);
                BubbleGame.playMode = 0;
            }
        }
        else if (WorldMapScreen.playerSprite.active) {
            if (SweetBubblesCanvas.layer.getState() == 0) {
                if (WorldMapScreen.levelMap.moveState == 0 && WorldMapScreen.backPressed) {
                    if (WorldMapScreen.currentWorld > 0 && WorldMapScreen.levelMap.moveState == 0) {
                        WorldMapScreen.lastWorld = WorldMapScreen.currentWorld;
                        --WorldMapScreen.currentWorld;
                        SaveStore.process("PLYDATA", 0);
                        WorldMapScreen.levelMap.activate(5);
                        startTransition(1);
                    }
                }
                else if (WorldMapScreen.levelMap.moveState == 0 && WorldMapScreen.forwardPressed) {
                    if (WorldMapScreen.currentWorld < 3 && WorldMapScreen.levelMap.moveState == 0) {
                        WorldMapScreen.lastWorld = WorldMapScreen.currentWorld;
                        ++WorldMapScreen.currentWorld;
                        SaveStore.process("PLYDATA", 0);
                        WorldMapScreen.levelMap.activate(5);
                        startTransition(0);
                    }
                }
                else if (WorldMapScreen.confirmPressed || SweetBubblesCanvas.consumeKey((byte)5, true) || SweetBubblesCanvas.pointerX[0] > (int)WorldMapScreen.playerSprite.posX - WorldMapScreen.placardImage.getWidth() / 2 && SweetBubblesCanvas.pointerX[0] < (int)WorldMapScreen.playerSprite.posX + WorldMapScreen.placardImage.getWidth() / 2 && SweetBubblesCanvas.pointerY[0] > (int)WorldMapScreen.playerSprite.posY - WorldMapScreen.placardImage.getHeight() / 2 && SweetBubblesCanvas.pointerY[0] < (int)WorldMapScreen.playerSprite.posY + WorldMapScreen.placardImage.getHeight() / 2 && SweetBubblesCanvas.pointerState[0] == 0 && WorldMapScreen.levelMap.moveState == 0) {
                    SweetBubblesCanvas.clearPointers();
                    // Buys only with enough coins. With 250 coins, world 1 (200) is bought leaving
                    // 50, while world 2 (275) opens the other dialog and nothing changes.
                    if (BubbleGame.coins >= WorldMapScreen.levelCosts[WorldMapScreen.currentWorld]) {
                        BubbleGame.coins -= WorldMapScreen.levelCosts[WorldMapScreen.currentWorld];
                        WorldMapScreen.worldBought[WorldMapScreen.currentWorld] = true;
                        WorldMapScreen.justPurchased = true;
                        // Both stores are written at once, so the spent coins and the bought flag
                        // are saved together.
                        SaveStore.process("SYSDATA", 0);
                        SaveStore.process("PLYDATA", 0);
                        SweetBubblesCanvas.layer.show(Game.labels[43], 1, Game.labels[48], 1, new GameImage[] { null, null, SpriteManager.images[18] }, 64, 80, 112, 140, -1435028440, 301980823, 1728053247);
                    }
                    else {
                        SweetBubblesCanvas.layer.show(Game.labels[49], 1, Game.labels[46], 1, new GameImage[] { null, null, SpriteManager.images[18] }, 64, 80, 112, 140, -1435028440, 301980823, 1728053247);
                    }
                }
            }
            else if ((SweetBubblesCanvas.layer.isHovered(SpeechBubble.spacing) || SweetBubblesCanvas.consumeKey((byte)6, true) || SweetBubblesCanvas.consumeButtonTap(1) || WorldMapScreen.confirmPressed) && SweetBubblesCanvas.layer.getState() == 2) {
                SpeechBubble.dispose();
            }
        }
        // Key 6 or tap 1 requests canvas state 6 only when nothing else is in progress: placard
        // down or world unbought, character idle, no dialog and no world change.
        if ((!WorldMapScreen.playerSprite.active || !WorldMapScreen.worldBought[WorldMapScreen.currentWorld]) && WorldMapScreen.levelMap.moveState == 0 && SweetBubblesCanvas.layer.getState() == 0 && !WorldMapScreen.transitioning && (SweetBubblesCanvas.consumeKey((byte)6, true) || SweetBubblesCanvas.consumeButtonTap(1))) {
            SweetBubblesCanvas.requestState(6);
        }
        // Pointer states 1, 2 and 0 are passed, in that order, as the three boolean pointer flags.
        SweetBubblesCanvas.layer.update(n, false, false, SweetBubblesCanvas.pointerX[0], SweetBubblesCanvas.pointerY[0], SweetBubblesCanvas.pointerState[0] == 1, SweetBubblesCanvas.pointerState[0] == 2, SweetBubblesCanvas.pointerState[0] == 0);
        WorldMapScreen.playerSprite.update(n);
        // The cursor first takes the placard's x, then runs its own timed update.
        WorldMapScreen.cursorSprite.update(WorldMapScreen.playerSprite.getPosX());
        WorldMapScreen.cursorSprite.update(n);
        // The character heads for the selected house minus 28: selection 1 gives (2 << 8) - 28 =
        // 484.
        WorldMapScreen.levelMap.update(n, (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] + 1 << 8) - 28, WorldMapScreen.levelButtons, WorldMapScreen.decorations);
        // Only houses and signs whose image overlaps the 128 wide screen are updated; all boards
        // update.
        for (int i = 0; i < WorldMapScreen.levelButtons.length; ++i) {
            if (isOnScreen((int)WorldMapScreen.levelButtons[i].posX, WorldMapScreen.houseImage.getWidth())) {
                WorldMapScreen.levelButtons[i].update(n);
            }
        }
        for (int j = 0; j < WorldMapScreen.levelSigns.length; ++j) {
            if (isOnScreen((int)WorldMapScreen.levelSigns[j].posX, SpriteManager.images[113].getWidth())) {
                WorldMapScreen.levelSigns[j].update(n);
            }
        }
        for (int k = 0; k < WorldMapScreen.decorations.length; ++k) {
            WorldMapScreen.decorations[k].update(n);
        }
        updateNavButtons(n);
        // The camera eases towards the character.
        final float targetX = WorldMapScreen.levelMap.posX + 28.0f;
        final float targetY = WorldMapScreen.levelMap.posY;
        WorldMapScreen.scrollingLeft = false;
        WorldMapScreen.scrollingRight = false;
        final float distanceX = Math.abs(targetX - WorldMapScreen.scrollX);
        final float distanceY = Math.abs(targetY - WorldMapScreen.cameraY);
        if (targetX != WorldMapScreen.scrollX) {
            if (WorldMapScreen.scrollX < targetX) {
                WorldMapScreen.scrollingRight = true;
                // Moving right, each step is a sixth of the gap plus 1, clamped at the target. A
                // gap of 256 gives steps of about 43.7, 36.4, 30.3 and so on.
                WorldMapScreen.scrollStep = distanceX / 12.0f * 2.0f + 1.0f;
                if ((WorldMapScreen.scrollX += WorldMapScreen.scrollStep) > targetX) {
                    WorldMapScreen.scrollX = targetX;
                }
            }
            else if (WorldMapScreen.scrollX > targetX) {
                WorldMapScreen.scrollingLeft = true;
                // Moving left, the step is the whole gap plus 1, so the clamp puts the camera on
                // the target in a single update; scrollStep then holds that large step for
                // updateScroll.
                WorldMapScreen.scrollStep = -(distanceX / 2.0f * 2.0f + 1.0f);
                if ((WorldMapScreen.scrollX += WorldMapScreen.scrollStep) < targetX) {
                    WorldMapScreen.scrollX = targetX;
                }
            }
        }
        if (targetY != WorldMapScreen.cameraY) {
            if (WorldMapScreen.cameraY < targetY) {
                // Vertically the step is half the gap plus 1 in both directions: a gap of 40
                // shrinks to 19, 8.5, 3.25 and 0.625, and then closes.
                WorldMapScreen.scrollStepY = distanceY / 4.0f * 2.0f + 1.0f;
                if ((WorldMapScreen.cameraY += WorldMapScreen.scrollStepY) > targetY) {
                    WorldMapScreen.cameraY = targetY;
                }
            }
            else if (WorldMapScreen.cameraY > targetY) {
                WorldMapScreen.scrollStepY = -(distanceY / 4.0f * 2.0f + 1.0f);
                if ((WorldMapScreen.cameraY += WorldMapScreen.scrollStepY) < targetY) {
                    WorldMapScreen.cameraY = targetY;
                }
            }
        }
        // The fade weight climbs 16 per update from 0: 15 updates give 240, and the 16th gives
        // 256, which is clamped to 255.
        if (WorldMapScreen.fadeAlpha < 255) {
            WorldMapScreen.fadeAlpha += 16;
        }
        if (WorldMapScreen.fadeAlpha > 255) {
            WorldMapScreen.fadeAlpha = 255;
        }
        // Layers move by the scrollStep set above, so this call must follow the camera step.
        updateScroll();
        updateClouds(n);
        // World change: slide the scene out, swap the world, slide it back in.
        if (WorldMapScreen.transitioning) {
            switch (WorldMapScreen.transitionState) {
                case 0: {
                    // Step 0 waits for the character to reach moveState 5 after activate(5).
                    if (WorldMapScreen.levelMap.moveState == 5) {
                        WorldMapScreen.transitionState = 1;
                    }
                    break;
                }
                case 1: {
                    if (WorldMapScreen.transitionDirection == 0) {
                        // Forward slides the scene up to -160 at a speed of |160 - offset| / 8 +
                        // 1, which grows as it goes: from 0 the first step is 21 and the next
                        // about 23.6.
                        if (WorldMapScreen.slideOffset > -160) {
                            final float distance = Math.abs(160 - WorldMapScreen.slideOffset);
                            WorldMapScreen.slideSpeed = distance / 16.0f * 2.0f + 1.0f;
                            WorldMapScreen.slideOffset = (int)(WorldMapScreen.slideOffset - WorldMapScreen.slideSpeed);
                            break;
                        }
                        // Once the scene is off screen, the next world is preloaded, the colour
                        // fade restarts, and onTransitionDone repositions everything for the new
                        // world while it is hidden.
                        preloadWorld(WorldMapScreen.currentWorld);
                        setTransitionColors();
                        WorldMapScreen.transitionState = 2;
                        onTransitionDone();
                        break;
                    }
                    if (WorldMapScreen.transitionDirection == 1) {
                        // Back slides the scene down to 195 at a speed of |160 - offset| / 8 + 1,
                        // which slows to about 1 per update near 160 before passing it.
                        if (WorldMapScreen.slideOffset < 195) {
                            final float distance = Math.abs(160 - WorldMapScreen.slideOffset);
                            WorldMapScreen.slideSpeed = distance / 16.0f * 2.0f + 1.0f;
                            WorldMapScreen.slideOffset = (int)(WorldMapScreen.slideOffset + WorldMapScreen.slideSpeed);
                            break;
                        }
                        preloadWorld(WorldMapScreen.currentWorld);
                        setTransitionColors();
                        WorldMapScreen.transitionState = 2;
                        onTransitionDone();
                    }
                    break;
                }
                case 2: {
                    // Waits while menuHidden is true. Then the scene is moved to the opposite
                    // side, below for forward and above for back, so it can slide in.
                    if (!WorldMapScreen.menuHidden) {
                        if (WorldMapScreen.transitionDirection == 0) {
                            WorldMapScreen.slideOffset = 160;
                        }
                        else if (WorldMapScreen.transitionDirection == 1) {
                            WorldMapScreen.slideOffset = -160;
                        }
                        WorldMapScreen.transitionState = 3;
                    }
                    break;
                }
                case 3: {
                    if (WorldMapScreen.transitionDirection == 0) {
                        if (WorldMapScreen.slideOffset > 0) {
                            final float distance = Math.abs(WorldMapScreen.slideOffset);
                            // Forward slides in from 160 at a speed of offset / 12 + 1, so the
                            // first step is about 14.3 and the int cast leaves 145.
                            WorldMapScreen.slideSpeed = distance / 24.0f * 2.0f + 1.0f;
                            WorldMapScreen.slideOffset = (int)(WorldMapScreen.slideOffset - WorldMapScreen.slideSpeed);
                            break;
                        }
                        // Snaps to exactly 0, so an overshoot past 0 leaves no residue.
                        WorldMapScreen.slideOffset = 0;
                        WorldMapScreen.transitionState = 4;
                        break;
                    }
                    if (WorldMapScreen.transitionDirection == 1) {
                        if (WorldMapScreen.slideOffset < 0) {
                            final float distance = Math.abs(WorldMapScreen.slideOffset);
                            // Back slides in from -160 at a speed of |offset| / 8 + 1, a first
                            // step of 21.
                            WorldMapScreen.slideSpeed = distance / 16.0f * 2.0f + 1.0f;
                            WorldMapScreen.slideOffset = (int)(WorldMapScreen.slideOffset + WorldMapScreen.slideSpeed);
                            break;
                        }
                        WorldMapScreen.slideOffset = 0;
                        WorldMapScreen.transitionState = 4;
                    }
                    break;
                }
                case 4: {
                    // With no saved selection in the new world the placard comes back; otherwise
                    // onTransitionDone has already activated the selected house.
                    if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] == -1) {
                        WorldMapScreen.playerSprite.active = true;
                        WorldMapScreen.cursorSprite.active = false;
                        WorldMapScreen.playerSprite.show(400L);
                    }
                    WorldMapScreen.transitioning = false;
                    // The character's moveState is set to 4, and clearing the pointer drops any
                    // tap made during the slide.
                    WorldMapScreen.levelMap.moveState = 4;
                    SweetBubblesCanvas.clearPointers();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // The shown counter counts down by 2 per update toward the real coin count and never drops
        // below it; when coins rise it jumps straight up.
        if (GameScreen.bubbleCount > BubbleGame.coins) {
            if ((GameScreen.bubbleCount -= 2) < BubbleGame.coins) {
                GameScreen.bubbleCount = BubbleGame.coins;
            }
        }
        else if (GameScreen.bubbleCount < BubbleGame.coins) {
            GameScreen.bubbleCount = BubbleGame.coins;
        }
        // Cleared so that each press acts on one update only.
        WorldMapScreen.leftPressed = false;
        WorldMapScreen.rightPressed = false;
        WorldMapScreen.forwardPressed = false;
        WorldMapScreen.backPressed = false;
        WorldMapScreen.confirmPressed = false;
    }
    
    /**
     * Draws the frame back to front: gradient, clouds, layer 0, the visible house, signs and
     * boards, then the character group, layers 1 and 2, caption and score, coin counter, nav
     * buttons, price prompt and hint. When the character is in moveState 5, outside forward steps
     * 2 and later, the character group is drawn after the coin counter instead. Nothing is drawn
     * until loadWorld has finished.
     */
    public static void paintWorldMap(final ClipPainter clipPainter) {
        if (!WorldMapScreen.drawReady) {
            return;
        }
        if (!WorldMapScreen.initialized) {
            return;
        }
        // All drawing is clipped to the 128 by 160 screen.
        clipPainter.setClip(0, 0, 128, 160);
        // Each gradient end is the blend of the old and new world colour at fadeAlpha, read back
        // through getColor.
        clipPainter.setBlendedColor(WorldMapScreen.transitionColors[0], WorldMapScreen.worldColors[0], WorldMapScreen.fadeAlpha);
        final int color = clipPainter.getColor();
        clipPainter.setBlendedColor(WorldMapScreen.transitionColors[1], WorldMapScreen.worldColors[1], WorldMapScreen.fadeAlpha);
        final int color2 = clipPainter.getColor();
        clipPainter.fillRect(0, 0, 128, 160);
        // The locals below copy the rectangle 0, 0, 128, 160 and the two end colours; n is the
        // band count, 64.
        ClipPainter clipPainter2 = clipPainter;
        final short fill2 = 0;
        final short fill3 = 0;
        final short fill4 = 128;
        short fill5 = 160;
        final int n = 64;
        final int n2 = fill5;
        fill5 = fill4;
        final int n3 = fill3;
        final short n4 = fill2;
        final int n5 = color2;
        final int n6 = color;
        // Vertical gradient between the two background colours, in 16.16 fixed point.
        final int[] array = {n6 >> 16 & 0xFF, n6 >> 8 & 0xFF, n6 & 0xFF};
        final int[] array2 = {n5 >> 16 & 0xFF, n5 >> 8 & 0xFF, n5 & 0xFF};
        // Per-band change of each channel in 16.16 fixed point: red going from 0 to 64 gives (64
        // << 16) / 64 = 65536, so band k gets red k.
        final int[] array3 = {(array2[0] - array[0] << 16) / n, (array2[1] - array[1] << 16) / n, (array2[2] - array[2] << 16) / n};
        clipPainter2.setArgb(n6);
        clipPainter2.fillRect(0, 0, 128, 160);
        // 64 bands of 2 pixels each cover y 0 to 127; the last band stretches to the bottom edge,
        // 160 - 126 = 34 pixels tall.
        for (int n7 = 0; n7 < 64; ++n7) {
            clipPainter2.setArgb(array[0] + (n7 * array3[0] >> 16) << 16 | array[1] + (n7 * array3[1] >> 16) << 8 | array[2] + (n7 * array3[2] >> 16));
            if (n7 != 63) {
                clipPainter2.fillRect(n4, n3 + (n7 << 1), fill5, 2);
            }
            else {
                clipPainter2.fillRect(n4, n3 + (n7 << 1), fill5, n2 - (n4 + (n7 << 1)));
            }
        }
        ClipPainter drawImage = clipPainter;
        // Cloud i is drawn with image 106 + i at its current position.
        for (int i = 0; i < WorldMapScreen.cloudPositions.length; ++i) {
            drawImage.drawImage(SpriteManager.images[i + 106], (int)WorldMapScreen.cloudPositions[i][0], (int)WorldMapScreen.cloudPositions[i][1], 3);
        }
        ClipPainter clipPainter3 = clipPainter;
        boolean b = false;
        // Layer 0 moves by the full slide offset and is left out while menuHidden is set.
        if (WorldMapScreen.worldUnlocked[0] && !WorldMapScreen.menuHidden) {
            clipPainter3.drawImage(WorldMapScreen.sign0Image, (int)WorldMapScreen.signPositions[0][0][0], (int)WorldMapScreen.signPositions[0][0][1] + WorldMapScreen.slideOffset, 33);
            clipPainter3.drawImage(WorldMapScreen.sign0Image, (int)WorldMapScreen.signPositions[0][1][0], (int)WorldMapScreen.signPositions[0][1][1] + WorldMapScreen.slideOffset, 33);
            clipPainter3.drawImage(WorldMapScreen.sign0Image, (int)WorldMapScreen.signPositions[0][2][0], (int)WorldMapScreen.signPositions[0][2][1] + WorldMapScreen.slideOffset, 33);
        }
        // Only the first visible house is drawn; its index is kept for the level caption.
        int n9 = -1;
        int n10 = 0;
        while (n10 < WorldMapScreen.levelButtons.length) {
            if (!isOnScreen((int)WorldMapScreen.levelButtons[n10].posX, WorldMapScreen.houseImage.getWidth())) {
                ++n10;
            }
            else {
                final int screenX = toScreenX((int)WorldMapScreen.levelButtons[n10].posX);
                // Houses, signs, boards and the character group move by 1.25 times the slide
                // offset, using integer division: an offset of -160 moves them by -200.
                final int n11 = WorldMapScreen.baseY - (WorldMapScreen.houseImage.getHeight() >> 1) + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4;
                if (WorldMapScreen.houseImage != null) {
                    WorldMapScreen.levelButtons[n10].draw(clipPainter3, WorldMapScreen.houseImage, screenX, n11, false, 3);
                }
                n9 = n10;
                break;
            }
        }
        for (int j = 0; j < WorldMapScreen.levelSigns.length; ++j) {
            // A sign is drawn when it is on screen and either in state 2 or the character is past
            // the unlocked levels. For example, with 2 unlocked, a character at 740 and a sign 20
            // wide give (740 + 20 + 64) / 256 = 3, which is greater than 2.
            if (isOnScreen((int)WorldMapScreen.levelSigns[j].posX, SpriteManager.images[113].getWidth()) && ((int)(WorldMapScreen.levelMap.posX + SpriteManager.images[113].getWidth() + 64.0f) / 256 > WorldMapScreen.worldLevelsUnlocked[WorldMapScreen.levelMap.positionX] || WorldMapScreen.levelSigns[j].state == 2)) {
                final int screenX2 = toScreenX((int)WorldMapScreen.levelSigns[j].posX);
                final int n11 = (int)WorldMapScreen.levelSigns[j].posY + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4;
                WorldMapScreen.levelSigns[j].draw(clipPainter3, SpriteManager.images[113], screenX2, n11, false, 3);
            }
        }
        for (int k = 0; k < WorldMapScreen.decorations.length; ++k) {
            // Only board 0 and the odd-numbered boards are drawn; all forty still update.
            if (!SweetBubblesCanvas.isEven(k) || k == 0) {
                final int n11 = (int)WorldMapScreen.decorations[k].posY + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4;
                if (isOnScreen((int)WorldMapScreen.decorations[k].posX, WorldMapScreen.boardImage.getWidth())) {
                    final int screenX3 = toScreenX((int)WorldMapScreen.decorations[k].posX);
                    if (WorldMapScreen.boardImage != null) {
                        WorldMapScreen.decorations[k].draw(clipPainter3, WorldMapScreen.boardImage, screenX3, n11, false, 3);
                    }
                }
            }
        }
        // Draws the character group here, under layers 1 and 2 and the text, unless the late-draw
        // case holds; b records that it was drawn.
        if (WorldMapScreen.levelMap.moveState != 5 || (WorldMapScreen.transitionDirection == 0 && WorldMapScreen.transitionState > 1)) {
            if (WorldMapScreen.playerSprite != null) {
                WorldMapScreen.playerSprite.draw(clipPainter3, WorldMapScreen.placardImage, (int)WorldMapScreen.playerSprite.posX, (int)WorldMapScreen.playerSprite.posY + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4, true, 3);
            }
            if (WorldMapScreen.cursorSprite != null) {
                WorldMapScreen.cursorSprite.draw(clipPainter3, SpriteManager.images[114], (int)WorldMapScreen.cursorSprite.posX, (int)WorldMapScreen.cursorSprite.posY + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4, true, 3);
            }
            WorldMapScreen.levelMap.draw(clipPainter3, 3);
            b = true;
        }
        // Layers 1 and 2 are drawn in front of the character. Layer 1 sits 30 lower and moves by
        // 1.25 times the slide offset; layer 2 sits 15 lower and moves by 1.5 times it.
        if (WorldMapScreen.worldUnlocked[1]) {
            clipPainter3.drawImage(WorldMapScreen.sign1Image, (int)WorldMapScreen.signPositions[1][0][0], (int)WorldMapScreen.signPositions[1][0][1] + 30 + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4, 33);
            clipPainter3.drawImage(WorldMapScreen.sign1Image, (int)WorldMapScreen.signPositions[1][1][0], (int)WorldMapScreen.signPositions[1][1][1] + 30 + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4, 33);
            clipPainter3.drawImage(WorldMapScreen.sign1Image, (int)WorldMapScreen.signPositions[1][2][0], (int)WorldMapScreen.signPositions[1][2][1] + 30 + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4, 33);
        }
        if (WorldMapScreen.worldUnlocked[2]) {
            clipPainter3.drawImage(WorldMapScreen.sign2Image, (int)WorldMapScreen.signPositions[2][0][0], (int)WorldMapScreen.signPositions[2][0][1] + 15 + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 2, 33);
            clipPainter3.drawImage(WorldMapScreen.sign2Image, (int)WorldMapScreen.signPositions[2][1][0], (int)WorldMapScreen.signPositions[2][1][1] + 15 + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 2, 33);
            clipPainter3.drawImage(WorldMapScreen.sign2Image, (int)WorldMapScreen.signPositions[2][2][0], (int)WorldMapScreen.signPositions[2][2][1] + 15 + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 2, 33);
        }
        // Text up to the coin counter uses font state 1; the saved state is put back right after.
        BitmapFont.setState(0, 1);
        int n12;
        // The caption needs a visible active house, the character not in moveState 1, and a text
        // line below nav button 3 that still starts above the bottom edge at 160.
        if (n9 != -1 && WorldMapScreen.levelButtons[n9].active && WorldMapScreen.levelMap.moveState != 1 && (n12 = (int)WorldMapScreen.navButtons[3].posY + (int)WorldMapScreen.navOffsets[3] + BitmapFont.getLineHeight(0) + (BitmapFont.getLineHeight(0) >> 1)) < 160) {
            // The shift applies to the sum: the y is the larger of n12 and the midpoint between
            // n12 and a line above the house top, then raised by half a line.
            final int n14 = Math.max(n12, n12 + ((int)WorldMapScreen.levelButtons[n9].posY - (WorldMapScreen.houseImage.getHeight() >> 1) - BitmapFont.getLineHeight(0)) >> 1) - (BitmapFont.getLineHeight(0) >> 1);
            // Caption is world-level counted from 1: world index 1 and house 4 give "2-5".
            BitmapFont.drawText(clipPainter3, 0, new StringBuffer().append("").append(WorldMapScreen.levelMap.positionX + 1).append("-").append(n9 + 1).toString(), 64, n14 + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4, 17, -1);
            // The score is read as unsigned, so a stored short of -1 shows as 65535.
            final int unsignedScore = levelScores[currentWorld][selectedLevel] & 65535;
            // Icon 79 and the score are centred as one block on the bottom edge; n15 is the icon
            // width plus the width of a space and the digits.
            final int n15 = SpriteManager.images[79].getWidth() + BitmapFont.getTextWidth(0, new StringBuffer().append(" ").append(unsignedScore).toString());
            clipPainter3.drawImage(SpriteManager.images[79], 64 - (n15 >> 1), 160 - (SpriteManager.images[79].getHeight() >> 1), 6);
            BitmapFont.drawText(clipPainter3, 0, new StringBuffer().append("").append(unsignedScore).toString(), 64 - (n15 >> 1) + (SpriteManager.images[79].getWidth() + BitmapFont.getTextWidth(0, " ")), 160 - (SpriteManager.images[79].getHeight() >> 1), 6, -1);
        }
        final int width = SpriteManager.images[69].getWidth();
        // Coin icon at a quarter of its width from the left edge, with its y at half its width;
        // the coin count follows after the width of a space.
        clipPainter3.drawImage(SpriteManager.images[69], width >> 2, width >> 1, 6);
        BitmapFont.drawText(clipPainter3, 0, new StringBuffer().append("").append(BubbleGame.coins).toString(), (width >> 2) + (SpriteManager.images[69].getWidth() + BitmapFont.getTextWidth(0, " ")), width >> 1, 6, -1);
        BitmapFont.setState(0, WorldMapScreen.savedFontColor);
        if (!b) {
            if (WorldMapScreen.playerSprite != null) {
                WorldMapScreen.playerSprite.draw(clipPainter3, WorldMapScreen.placardImage, (int)WorldMapScreen.playerSprite.posX, (int)WorldMapScreen.playerSprite.posY + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4, true, 3);
            }
            if (WorldMapScreen.cursorSprite != null) {
                WorldMapScreen.cursorSprite.draw(clipPainter3, SpriteManager.images[114], (int)WorldMapScreen.cursorSprite.posX, (int)WorldMapScreen.cursorSprite.posY + WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4, true, 3);
            }
            WorldMapScreen.levelMap.draw(clipPainter3, 3);
        }
        paintNavButtons(clipPainter);
        // The price prompt shows for an unbought world once the scene is still; the icon and
        // number are spread around x 64 by an estimate of the text width.
        if (!WorldMapScreen.worldBought[WorldMapScreen.levelMap.positionX] && !WorldMapScreen.transitioning && WorldMapScreen.levelMap.moveState == 0) {
            final String string = new StringBuffer().append("").append(WorldMapScreen.levelCosts[WorldMapScreen.currentWorld]).toString();
            // Half-width estimate: "275" has 3 characters, which rounds up to 2 pairs. With a line
            // height of 8, (2 * 8 >> 1) * 3 / 4 = 6, so the icon goes at 58 and the number at 70.
            clipPainter.drawImage(SpriteManager.images[69], 64 - ((((string.length() % 2 == 0) ? (string.length() / 2) : (string.length() / 2 + 1)) * BitmapFont.getLineHeight(0) >> 1) * 3 / 4), WorldMapScreen.textY, 17);
            BitmapFont.drawText(clipPainter, 0, new StringBuffer().append("").append(WorldMapScreen.levelCosts[WorldMapScreen.currentWorld]).toString(), 64 + ((((string.length() % 2 == 0) ? (string.length() / 2) : (string.length() / 2 + 1)) * BitmapFont.getLineHeight(0) >> 1) * 3 / 4), WorldMapScreen.textY + (SpriteManager.images[69].getHeight() >> 1), 3, -1);
            BitmapFont.drawText(clipPainter, 0, Game.labels[47], 64, WorldMapScreen.textY + WorldMapScreen.lineHeight, 3, -1);
        }
        // With the placard up in a bought world, a moving character or an open dialog, hint 17 is
        // drawn only when the placard is up or the world is unbought and no world change is
        // running; then painting ends.
        if ((WorldMapScreen.playerSprite.active && WorldMapScreen.worldBought[WorldMapScreen.currentWorld]) || WorldMapScreen.levelMap.moveState != 0 || SweetBubblesCanvas.layer.getState() != 0) {
            if ((WorldMapScreen.playerSprite.active || !WorldMapScreen.worldBought[WorldMapScreen.currentWorld]) && !WorldMapScreen.transitioning) {
                SweetBubblesCanvas.drawHint(clipPainter, 17, -1, -1);
            }
            return;
        }
        // Otherwise the hint gets -1 in a bought world with no selection or a moving character,
        // and 17 in all other cases.
        SweetBubblesCanvas.drawHint(clipPainter, (WorldMapScreen.worldBought[WorldMapScreen.currentWorld] && (WorldMapScreen.selectedLevel < 0 || WorldMapScreen.levelMap.moveState != 0)) ? -1 : 17, -1, 25);
    }
    
    /**
     * Moves each cloud left by its speed times n / 1000: speed 10 with n of 50 moves it 0.5. Once
     * its right edge passes x 0, the cloud is put back just past the right edge, at 128 plus half
     * its width.
     */
    private static void updateClouds(final long n) {
        for (int i = 0; i < WorldMapScreen.cloudPositions.length; ++i) {
            final float[] array = WorldMapScreen.cloudPositions[i];
            final int n2 = 0;
            array[n2] -= WorldMapScreen.cloudPositions[i][2] * n / 1000.0f;
            if (WorldMapScreen.cloudPositions[i][n2] + (SpriteManager.images[i + 106].getWidth() >> 1) < 0.0f) {
                WorldMapScreen.cloudPositions[i][n2] = 128 + (SpriteManager.images[i + 106].getWidth() >> 1);
            }
        }
    }
    
    /**
     * Maps a world x to a screen x around the camera: with scrollX 512 and viewCenter 64, house 1
     * at 512 is drawn at 64 and house 2 at 768 at 320, off screen.
     */
    public static int toScreenX(final float n) {
        return (int)(n - WorldMapScreen.scrollX + WorldMapScreen.viewCenter);
    }
    
    /**
     * True when an object of width n2, centred at world x n, overlaps the screen range 0 to 128;
     * an object 40 wide at screen x 140 has its left edge at 120, so it counts.
     */
    public static boolean isOnScreen(final float n, final int n2) {
        return toScreenX(n) + (n2 >> 1) > 0 && toScreenX(n) - (n2 >> 1) < 128;
    }
    
    /**
     * Shifts each enabled layer against the camera, but only in updates where the camera moved. A
     * layer snaps back to -64, 64 and 192 once its middle copy leaves the range -64 to 192. The
     * copies stay 128 apart, so the snap moves the row by about one copy spacing.
     */
    private static void updateScroll() {
        for (int i = 0; i < WorldMapScreen.worldUnlocked.length; ++i) {
            if (WorldMapScreen.worldUnlocked[i]) {
                if (WorldMapScreen.scrollingLeft || WorldMapScreen.scrollingRight) {
                    for (int j = 0; j < WorldMapScreen.signPositions[i].length; ++j) {
                        final float[] array = WorldMapScreen.signPositions[i][j];
                        final int n = 0;
                        final float n2 = array[0];
                        final float n3 = WorldMapScreen.scrollStep;
                        float n4;
                        // Each layer moves at its own speed.
                        switch (i) {
                            // Layer 0 moves half the camera step, layer 1 the whole step and layer
                            // 2 one and a half steps: a step of 8 moves them 4, 8 and 12.
                            case 0: {
                                n4 = n3 / 2.0f;
                                break;
                            }
                            case 1: {
                                n4 = n3;
                                break;
                            }
                            default: {
                                n4 = n3 + n3 / 2.0f;
                                break;
                            }
                        }
                        array[n] = n2 - n4;
                    }
                }
                if (WorldMapScreen.signPositions[i][1][0] > 192.0f || WorldMapScreen.signPositions[i][1][0] < -64.0f) {
                    WorldMapScreen.signPositions[i][0][0] = -64.0f;
                    WorldMapScreen.signPositions[i][1][0] = 64.0f;
                    WorldMapScreen.signPositions[i][2][0] = 192.0f;
                }
            }
        }
    }
    
    /**
     * Starts the world-change sequence at step 0 in the given direction, 0 forward or 1 back;
     * updateWorldMap advances it from the next update. Callers set currentWorld and lastWorld
     * first, because later steps read both.
     */
    private static void startTransition(final int transitionDirection) {
        WorldMapScreen.transitionDirection = transitionDirection;
        WorldMapScreen.transitioning = true;
        WorldMapScreen.transitionState = 0;
    }
    
    /**
     * Fades from lastWorld's colours to currentWorld's: the old pair goes into transitionColors,
     * the new pair into worldColors, and fadeAlpha restarts at 0.
     */
    private static void setTransitionColors() {
        WorldMapScreen.transitionColors[0] = WorldMapScreen.worldColorPairs[WorldMapScreen.lastWorld][0];
        WorldMapScreen.transitionColors[1] = WorldMapScreen.worldColorPairs[WorldMapScreen.lastWorld][1];
        WorldMapScreen.worldColors[0] = WorldMapScreen.worldColorPairs[WorldMapScreen.currentWorld][0];
        WorldMapScreen.worldColors[1] = WorldMapScreen.worldColorPairs[WorldMapScreen.currentWorld][1];
        WorldMapScreen.fadeAlpha = 0;
    }
    
    /**
     * Resets the scene for the new world while it is slid out: camera y, character row and world,
     * and the placard and cursor hidden. The camera and character go straight to the saved level,
     * without easing. With no saved level the camera goes to 0, and every house and sign is
     * deactivated before unlockLevels reactivates those below the unlocked count.
     */
    private static void onTransitionDone() {
        WorldMapScreen.cameraY = 80.0f;
        WorldMapScreen.levelMap.posY = WorldMapScreen.baseY;
        WorldMapScreen.levelMap.positionX = WorldMapScreen.currentWorld;
        WorldMapScreen.playerSprite.active = false;
        WorldMapScreen.cursorSprite.active = false;
        WorldMapScreen.selectedLevel = WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld];
        if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] != -1) {
            // Same rule as loadWorld: selection 4 gives (4 + 1) << 8 = 1280, and the character
            // stands 28 to the left, so the camera target matches scrollX.
            WorldMapScreen.scrollX = WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] + 1 << 8;
            WorldMapScreen.levelMap.posX = WorldMapScreen.scrollX - 28.0f;
            WorldMapScreen.levelButtons[WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]].active = true;
            WorldMapScreen.levelSigns[WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld]].active = true;
        }
        else {
            WorldMapScreen.scrollX = 0 << 8;
            WorldMapScreen.levelMap.posX = WorldMapScreen.scrollX - 28.0f;
            for (int i = 0; i < WorldMapScreen.levelButtons.length; ++i) {
                WorldMapScreen.levelButtons[i].active = false;
            }
            for (int j = 0; j < WorldMapScreen.levelSigns.length; ++j) {
                WorldMapScreen.levelSigns[j].active = false;
            }
        }
        unlockLevels(WorldMapScreen.currentWorld);
    }
    
    /**
     * Drops the references to this screen's images, actors and actor arrays. loadWorld creates
     * each of them again, so it must run before the next update or paint.
     */
    public static void releaseImages() {
        if (WorldMapScreen.sign0Image != null) {
            WorldMapScreen.sign0Image = null;
        }
        if (WorldMapScreen.sign1Image != null) {
            WorldMapScreen.sign1Image = null;
        }
        if (WorldMapScreen.sign2Image != null) {
            WorldMapScreen.sign2Image = null;
        }
        if (WorldMapScreen.placardImage != null) {
            WorldMapScreen.placardImage = null;
        }
        if (WorldMapScreen.boardImage != null) {
            WorldMapScreen.boardImage = null;
        }
        if (WorldMapScreen.playerSprite != null) {
            WorldMapScreen.playerSprite = null;
        }
        if (WorldMapScreen.cursorSprite != null) {
            WorldMapScreen.cursorSprite = null;
        }
        if (WorldMapScreen.houseImage != null) {
            WorldMapScreen.houseImage = null;
        }
        if (WorldMapScreen.levelMap != null) {
            WorldMapScreen.levelMap = null;
        }
        if (WorldMapScreen.levelButtons != null) {
            WorldMapScreen.levelButtons = null;
        }
        if (WorldMapScreen.pathDots != null) {
            WorldMapScreen.pathDots = null;
        }
        if (WorldMapScreen.levelSigns != null) {
            WorldMapScreen.levelSigns = null;
        }
        if (WorldMapScreen.decorations != null) {
            WorldMapScreen.decorations = null;
        }
        if (WorldMapScreen.navButtons != null) {
            WorldMapScreen.navButtons = null;
        }
    }
    
    /**
     * While the character is idle, decides which nav buttons to show; while it moves, hides every
     * active button not already in state 2; then updates all four. Left shows with a selection of
     * 1 or more. Right shows while the selection can still grow and the placard is down. Back and
     * forward show while a world exists in their direction and either the placard is down or the
     * cursor is active.
     */
    private static void updateNavButtons(final long n) {
        if (WorldMapScreen.levelMap.moveState == 0) {
            if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] + 1 > 1 && !WorldMapScreen.navButtons[0].active) {
                WorldMapScreen.navButtons[0].active = true;
                WorldMapScreen.navButtons[0].show(300L);
            }
            if (WorldMapScreen.selectedLevels[WorldMapScreen.currentWorld] + 1 <= WorldMapScreen.worldLevelsUnlocked[WorldMapScreen.currentWorld] && !WorldMapScreen.playerSprite.active && !WorldMapScreen.navButtons[1].active) {
                WorldMapScreen.navButtons[1].active = true;
                WorldMapScreen.navButtons[1].show(300L);
            }
            if (WorldMapScreen.currentWorld > 0 && (!WorldMapScreen.playerSprite.active || WorldMapScreen.cursorSprite.active)) {
                if (!WorldMapScreen.navButtons[2].active) {
                    WorldMapScreen.navButtons[2].active = true;
                    WorldMapScreen.navButtons[2].show(300L);
                }
            }
            else if (WorldMapScreen.navButtons[2].active && (WorldMapScreen.navButtons[2].getState() == 0 || WorldMapScreen.navButtons[2].getState() == 0)) {
                WorldMapScreen.navButtons[2].hide(300L);
            }
            if (WorldMapScreen.currentWorld < 3 && (!WorldMapScreen.playerSprite.active || WorldMapScreen.cursorSprite.active)) {
                if (!WorldMapScreen.navButtons[3].active) {
                    WorldMapScreen.navButtons[3].active = true;
                    WorldMapScreen.navButtons[3].show(300L);
                }
            }
            else if (WorldMapScreen.navButtons[3].getState() == 0 || WorldMapScreen.navButtons[3].getState() == 0) {
                WorldMapScreen.navButtons[3].hide(300L);
            }
        }
        else {
            for (int i = 0; i < WorldMapScreen.navButtons.length; ++i) {
                if (WorldMapScreen.navButtons[i].active && WorldMapScreen.navButtons[i].state != 2) {
                    WorldMapScreen.navButtons[i].hide(300L);
                }
            }
        }
        for (int j = 0; j < WorldMapScreen.navButtons.length; ++j) {
            WorldMapScreen.navButtons[j].update(n);
        }
    }
    
    /**
     * Draws button i with image 115 + i at its position plus an offset stored in navOffsets, which
     * the tap boxes in updateWorldMap read on the next update. In an unbought world button 3 drops
     * by half a placard. With the placard down, buttons other than 2 rise by half a placard, and
     * button 3 also moves by menuOffsetY minus 1.25 placard heights.
     */
    private static void paintNavButtons(final ClipPainter clipPainter) {
        for (int i = 0; i < WorldMapScreen.navButtons.length; ++i) {
            if (!WorldMapScreen.worldBought[WorldMapScreen.levelMap.positionX]) {
                WorldMapScreen.navOffsets[i] = WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4 + ((i == 3) ? WorldMapScreen.placardImage.getHalfHeight() : 0);
                WorldMapScreen.navButtons[i].draw(clipPainter, SpriteManager.images[i + 115], (int)WorldMapScreen.navButtons[i].posX, (int)WorldMapScreen.navButtons[i].posY + (int)WorldMapScreen.navOffsets[i], true, 3);
            }
            else if (WorldMapScreen.playerSprite.active) {
                // This branch requires the placard to be active, so the subtracted term is 0 and
                // only button 3 moves, down by half a placard height.
                WorldMapScreen.navOffsets[i] = WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4 - ((i != 2 && !WorldMapScreen.playerSprite.active) ? (WorldMapScreen.placardImage.getHeight() >> 1) : 0) + ((i == 3) ? (WorldMapScreen.placardImage.getHeight() >> 1) : 0);
                WorldMapScreen.navButtons[i].draw(clipPainter, SpriteManager.images[i + 115], (int)WorldMapScreen.navButtons[i].posX, (int)WorldMapScreen.navButtons[i].posY + (int)WorldMapScreen.navOffsets[i], true, 3);
            }
            else {
                WorldMapScreen.navOffsets[i] = WorldMapScreen.slideOffset + WorldMapScreen.slideOffset / 4 + ((i == 3) ? WorldMapScreen.menuOffsetY : 0) - ((i != 2) ? WorldMapScreen.placardImage.getHalfHeight() : 0) - ((i == 3) ? (WorldMapScreen.placardImage.getHeight() + (WorldMapScreen.placardImage.getHeight() >> 2)) : 0);
                WorldMapScreen.navButtons[i].draw(clipPainter, SpriteManager.images[i + 115], (int)WorldMapScreen.navButtons[i].posX, (int)WorldMapScreen.navButtons[i].posY + (int)WorldMapScreen.navOffsets[i], true, 3);
            }
        }
    }
    
    /**
     * Activates and resets to state 0 each house whose index is below the world's unlocked count,
     * so a count of 3 activates houses 0, 1 and 2. Houses at or above the count are left as they
     * are.
     */
    private static void unlockLevels(final int n) {
        for (int i = 0; i < WorldMapScreen.levelButtons.length; ++i) {
            if (WorldMapScreen.worldLevelsUnlocked[n] > i) {
                WorldMapScreen.levelButtons[i].active = true;
                WorldMapScreen.levelButtons[i].state = 0;
            }
        }
    }
    
    /**
     * Package accessors return the current static reference, which is null after releaseImages
     * until loadWorld runs again.
     */
    static Actor getCursorSprite() {
        return WorldMapScreen.cursorSprite;
    }
    
    static CharacterActor getLevelMap() {
        return WorldMapScreen.levelMap;
    }
    
    /**
     * Stores the flag and returns it. While it is true, paintWorldMap leaves out layer 0 and step
     * 2 of a world change waits.
     */
    static boolean setMenuHidden(final boolean hidden) {
        WorldMapScreen.menuHidden = hidden;
        return hidden;
    }
    
    /**
     * Returns the array itself, so a caller's changes decide which layers loadWorld, updateScroll
     * and paintWorldMap handle.
     */
    static boolean[] getWorldUnlocked() {
        return WorldMapScreen.worldUnlocked;
    }
    
    /**
     * Replaces the layer 0 image and returns it, so a caller can assign and use it in one
     * expression; the other two layer setters work the same way.
     */
    static GameImage setSign0Image(final GameImage image) {
        WorldMapScreen.sign0Image = image;
        return image;
    }
    
    /**
     * World recorded by the latest preloadWorld call.
     */
    static int getPendingWorld() {
        return WorldMapScreen.pendingWorld;
    }
    
    static GameImage setSign1Image(final GameImage image) {
        WorldMapScreen.sign1Image = image;
        return image;
    }
    
    static GameImage setSign2Image(final GameImage image) {
        WorldMapScreen.sign2Image = image;
        return image;
    }
    
    static Actor getPlayerSprite() {
        return WorldMapScreen.playerSprite;
    }
    
    static Actor[] getLevelButtons() {
        return WorldMapScreen.levelButtons;
    }
    
    static Actor[] getDecorations() {
        return WorldMapScreen.decorations;
    }
}
