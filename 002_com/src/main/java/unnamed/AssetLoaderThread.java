package unnamed;

import com.renrolia.SweetBubbles.GameData;

final class AssetLoaderThread extends Thread {
    @Override // java.lang.Thread, java.lang.Runnable
    public final void run() {
        try {
            LevelScene.requestRepaint(true);
            if (LevelScene.getFlags()[0]) {
                LevelScene.setLetter(GameImage.load(GameData.getText(94 + LevelScene.getLevel())));
            }
            if (LevelScene.getFlags()[1]) {
                LevelScene.setLetter2(GameImage.load(GameData.getText(98 + LevelScene.getLevel())));
            }
            if (LevelScene.getFlags()[2]) {
                LevelScene.setLetter3(GameImage.load(GameData.getText(102 + LevelScene.getLevel())));
            }
            LevelScene.boardImage = GameImage.load(new StringBuffer().append("/letrero").append(LevelScene.getLevel() + 1).append(".png").toString());
            LevelScene.getCache().prepare(0, LevelScene.boardImage.getHeight(), LevelScene.boardImage.getWidth(), 100L, 1);
            LevelScene.houseImage = GameImage.load(new StringBuffer().append("/casa").append(LevelScene.getLevel() + 1).append(".png").toString());
            LevelScene.signImage = GameImage.load(new StringBuffer().append("/cartel").append(LevelScene.getLevel() + 1).append(".png").toString());
            for (int i = 0; i < LevelScene.getHouseAnimations().length; i++) {
                LevelScene.getHouseAnimations()[i].prepare(0, LevelScene.houseImage.getHeight(), LevelScene.houseImage.getWidth(), 100L, 1);
            }
            for (int i2 = 0; i2 < LevelScene.getSignAnimations().length; i2++) {
                LevelScene.getSignAnimations()[i2].prepare(0, LevelScene.signImage.getHeight(), LevelScene.signImage.getWidth(), 100L, 1);
            }
            LevelScene.requestRepaint(false);
        } catch (Exception e) {
            e.printStackTrace();
            LevelScene.requestRepaint(false);
        }
    }
}
