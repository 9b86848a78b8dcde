/*
 * Submits or fetches online scores through OnlineScores, blocking the caller's thread while
 * keeping the GameCanvas repainting. prepareText and prepareCounts store the request data and a
 * mode in type, then call runLoop. runLoop waits for the service to be ready, starts an
 * installation check, waits again, issues an add-score or fetch-scores request, and records the
 * outcome in the static status. loadText, loadLayout and fillCells supply player data to the
 * service and copy fetched rows into results and ranks. getInstance creates one shared instance
 * and initializes OnlineScores with it.
 */
package unnamed;

import com.renrolia.SweetBubbles.GameCanvas;
import javax.microedition.midlet.MIDlet;

public final class ResourceLoader implements GameHost {
    /**
     * Mode for runLoop: 0 adds a score, 1 fetches scores, and -1 (from cancel) issues neither
     * request.
     */
    private int type;
    private boolean busy;
    private static ResourceLoader instance;
    /**
     * Static outcome read by getStatus: 2 when the service timed out or no score table was loaded,
     * 3 once a request was issued.
     */
    private static int status;
    private int tableCount;
    private int entryCount;
    /**
     * Indexed as [table][entry][score, name, avatar]; fillCells fills only the row at tableIndex.
     */
    String[][][] results;
    private String playerName;
    private String playerAvatar;
    private int[] bestScores;
    int[] ranks;
    private int tableIndex;
    private long startTime;
    private long elapsedTime;

    private static MIDlet midlet;

    final synchronized boolean isBusy() {
        return busy;
    }

    /**
     * Only the first call creates the instance and stores its MIDlet; later calls ignore the
     * argument and return the same object.
     */
    public static ResourceLoader getInstance(MIDlet MidletInstance) {
        if (instance == null) {
            instance = new ResourceLoader();
            ResourceLoader.midlet = MidletInstance;
            OnlineScores.initialize(instance, midlet);
        }
        return instance;
    }

    /**
     * Does nothing while a run is busy. Copies the first tables values of scores, so scores must
     * hold at least that many, or arraycopy throws.
     */
    final void prepareText(int tables, int entries, int[] scores, String name, String avatar) {
        if (!busy) {
            this.tableCount = tables;
            this.entryCount = entries;
            this.results = new String[tables][entries][3];
            this.playerName = name;
            this.playerAvatar = avatar;
            this.bestScores = new int[tables];
            System.arraycopy(scores, 0, this.bestScores, 0, tables);
            this.type = 0;
            runLoop();
        }
    }

    /**
     * table picks the row that fillCells fills; ranks gets one slot per table.
     */
    final void prepareCounts(int tables, int entries, int table) {
        if (!busy) {
            this.tableCount = tables;
            this.entryCount = entries;
            this.results = new String[tables][entries][3];
            this.tableIndex = table;
            this.ranks = new int[tables];
            this.type = 1;
            runLoop();
        }
    }

    /**
     * Runs the same waits as a request, including the installation check and the status update,
     * but issues no add or fetch.
     */
    final void cancel() {
        if (!busy) {
            this.type = -1;
            runLoop();
        }
    }

    /**
     * Runs on the caller's thread. busy stays true until the end, so prepareText, prepareCounts
     * and cancel refuse to start an overlapping run. For example, a service that never becomes
     * ready ends the first wait after just over 7.5 s with status 2.
     */
    private synchronized void runLoop() {
        ResourceLoader resourceLoader;
        System.out.println("Other thread is prepared");
        busy = true;
        resourceLoader = this;
        resourceLoader.startTime = System.currentTimeMillis();
        this.elapsedTime = 0;
        // each step waits up to 7.5 s for the score service while the screen keeps repainting
        while (true) {
            if (OnlineScores.isReady() || this.elapsedTime >= 7500) {
                OnlineScores.startInstallationCheck();
                resourceLoader.startTime = System.currentTimeMillis();
                this.elapsedTime = 0;
                while (true) {
                    if (OnlineScores.isReady() || this.elapsedTime >= 7500) {
                        // Chooses the outcome: if a table is loaded the request for type is sent
                        // and status becomes 3, otherwise status becomes 2 and nothing is sent.
                        if (OnlineScores.isScoreTableLoaded()) {
                            if (this.type == 0) {
                                OnlineScores.startAddScore();
                            } else if (this.type == 1) {
                                OnlineScores.startFetchScores();
                            }
                            status = 3;
                        } else {
                            status = 2;
                        }
                        resourceLoader.startTime = System.currentTimeMillis();
                        this.elapsedTime = 0;
                        // keep repainting for 5 s after the request was issued
                        while (this.elapsedTime < 5000) {
                            this.elapsedTime = System.currentTimeMillis() - resourceLoader.startTime;
                            GameCanvas.repaintNow();
                        }
                        break;
                    }
                    GameCanvas.repaintNow();
                    this.elapsedTime = System.currentTimeMillis() - this.startTime;
                    if (this.elapsedTime > 7500 && !OnlineScores.isReady()) {
                        status = 2;
                        break;
                    }
                }
                break;
            } else {
                GameCanvas.repaintNow();
                this.elapsedTime = System.currentTimeMillis() - this.startTime;
                if (this.elapsedTime > 7500 && !OnlineScores.isReady()) {
                    status = 2;
                    break;
                }
            }
        }
        busy = false;
    }

    final synchronized int getStatus() {
        return status;
    }

    public final void loadText() {
        OnlineScores.setLanguage(new Language(Language.defaultLanguage));
        OnlineScores.setPlayerAvatar(this.playerAvatar);
        OnlineScores.setPlayerName(this.playerName);
        // Forwards best scores only for 1 to 5 tables; any other count sets none, and bestScores
        // must have at least tableCount entries.
        if (this.tableCount == 1) {
            OnlineScores.setBestScore1(this.bestScores[0]);
        } else if (this.tableCount == 2) {
            OnlineScores.setBestScore1(this.bestScores[0]);
            OnlineScores.setBestScore2(this.bestScores[1]);
        } else if (this.tableCount == 3) {
            OnlineScores.setBestScore1(this.bestScores[0]);
            OnlineScores.setBestScore2(this.bestScores[1]);
            OnlineScores.setBestScore3(this.bestScores[2]);
        } else if (this.tableCount == 4) {
            OnlineScores.setBestScore1(this.bestScores[0]);
            OnlineScores.setBestScore2(this.bestScores[1]);
            OnlineScores.setBestScore3(this.bestScores[2]);
            OnlineScores.setBestScore4(this.bestScores[3]);
        } else if (this.tableCount == 5) {
            OnlineScores.setBestScore1(this.bestScores[0]);
            OnlineScores.setBestScore2(this.bestScores[1]);
            OnlineScores.setBestScore3(this.bestScores[2]);
            OnlineScores.setBestScore4(this.bestScores[3]);
            OnlineScores.setBestScore5(this.bestScores[4]);
        }
    }

    public final void loadLayout() {
        OnlineScores.setResults(this.entryCount);
        // Requests all five tables, whatever tableCount is.
        OnlineScores.setGettableTables(true, true, true, true, true);
        OnlineScores.requestCurrentPosition(true);
    }

    public final void fillCells() {
        for (int i = 0; i < this.entryCount; i++) {
            // The score is converted to its decimal text by appending it to an empty string.
            this.results[this.tableIndex][i][0] = new StringBuffer().append("").append(OnlineScores.getPlayerScore(this.tableIndex, i)).toString();
            this.results[this.tableIndex][i][1] = OnlineScores.getPlayerName(this.tableIndex, i);
            this.results[this.tableIndex][i][2] = OnlineScores.getPlayerAvatar(this.tableIndex, i);
        }
        // Stores the player's rank for the selected table only; other slots of ranks keep 0.
        this.ranks[this.tableIndex] = OnlineScores.getPlayerRank(this.tableIndex);
    }
}
