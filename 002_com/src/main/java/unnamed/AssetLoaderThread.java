/*
 * Loads the map artwork for the world given by WorldMap.getTransitionTarget on a background
 * thread, keeping WorldMap paused while images and node sprites are replaced. Each unlocked world
 * gets its sign from image index 94, 98 or 102 plus the target. The banner, house and sign images
 * are then loaded, and their sizes are copied into the player, level and sign nodes.
 */
package unnamed;

import com.renrolia.SweetBubbles.SpriteManager;

final class AssetLoaderThread extends Thread {
    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            WorldMap.setPaused(true);
            if (WorldMap.getWorldUnlocked()[0]) {
                WorldMap.setWorldSignOne(SpriteImage.load(SpriteManager.getImagePath(94 + WorldMap.getTransitionTarget())));
            }
            if (WorldMap.getWorldUnlocked()[1]) {
                WorldMap.setWorldSignTwo(SpriteImage.load(SpriteManager.getImagePath(98 + WorldMap.getTransitionTarget())));
            }
            if (WorldMap.getWorldUnlocked()[2]) {
                WorldMap.setWorldSignThree(SpriteImage.load(SpriteManager.getImagePath(102 + WorldMap.getTransitionTarget())));
            }
            // The target is zero-based and file numbers start at 1, so target 0 loads
            // /letrero1.png.
            WorldMap.bannerImage = SpriteImage.load(new StringBuffer().append("/letrero").append(WorldMap.getTransitionTarget() + 1).append(".png").toString());
            WorldMap.getPlayerNode().setSprite(0, WorldMap.bannerImage.getWidth(), WorldMap.bannerImage.getHeight(), 100L, 1);
            WorldMap.houseImage = SpriteImage.load(new StringBuffer().append("/casa").append(WorldMap.getTransitionTarget() + 1).append(".png").toString());
            WorldMap.signImage = SpriteImage.load(new StringBuffer().append("/cartel").append(WorldMap.getTransitionTarget() + 1).append(".png").toString());
            for (int i = 0; i < WorldMap.getLevelNodes().length; i++) {
                WorldMap.getLevelNodes()[i].setSprite(0, WorldMap.houseImage.getWidth(), WorldMap.houseImage.getHeight(), 100L, 1);
            }
            for (int i2 = 0; i2 < WorldMap.getSignNodes().length; i2++) {
                WorldMap.getSignNodes()[i2].setSprite(0, WorldMap.signImage.getWidth(), WorldMap.signImage.getHeight(), 100L, 1);
            }
            WorldMap.setPaused(false);
        } catch (Exception e) {
            e.printStackTrace();
            WorldMap.setPaused(false);
        }
    }
}
