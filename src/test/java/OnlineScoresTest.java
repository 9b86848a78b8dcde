import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;

import com.renrolia.SweetBubbles.ScoresStandIn;

import unnamed.GameHost;
import unnamed.OnlineScores;

/**
 * The online scores client (unnamed.OnlineScores) against the stand-in server of stubs/scores-server on 127.0.0.1.
 * ResourceLoader needs the canvas, so the host here is a small double doing what its callbacks do.
 */
public class OnlineScoresTest {

    /**
     * Read on every getAppProperty call of the emulator below, so a change here reaches later
     * lookups; any key not put here gives null.
     */
    private static final Map<String, String> appProperties = new HashMap<String, String>();
    /**
     * Kept so tearDown can put the bridge back for other test classes in the same JVM.
     */
    private static MicroEmulator previousEmulator;
    private static HttpServer server;
    /**
     * One Host for the whole class; tests change its fields, so each test resets what it checks.
     */
    private static final Host host = new Host();

    /** What ResourceLoader does in its GameHost callbacks, for two tables of five rows. */
    static final class Host implements GameHost {
        /**
         * Eight characters with two trailing spaces; the assertions expect this padded form back
         * from the server.
         */
        String name = "TESTER  ";
        String avatar = "11234567";
        /**
         * Table 1: 4000 is under the rival's 5000, so rank 2; table 2: 700 is over the rival's
         * 500, so rank 1.
         */
        int[] best = {4000, 700};
        /**
         * Set only by fillCells; cleared before a fetch so an assertion shows whether that fetch
         * reached it.
         */
        boolean filled;

        public void loadText() {
            OnlineScores.setLanguage(new unnamed.Language(unnamed.Language.defaultLanguage));
            OnlineScores.setPlayerAvatar(avatar);
            OnlineScores.setPlayerName(name);
            OnlineScores.setBestScore1(best[0]);
            OnlineScores.setBestScore2(best[1]);
        }

        public void loadLayout() {
            // Five rows per table; the server holds two entries, so rows 2 to 4 stay blank.
            OnlineScores.setResults(5);
            OnlineScores.setGettableTables(true, true, true, true, true);
            // Asks for the player's own position, which getPlayerRank reads.
            OnlineScores.requestCurrentPosition(true);
        }

        public void fillCells() {
            filled = true;
        }
    }

    @BeforeClass
    public static void setUp() throws Exception {
        server = ScoresStandIn.start();
        appProperties.put("SweetBubbles-ScoresURL", "http://127.0.0.1:" + server.getAddress().getPort());
        appProperties.put("MIDlet-Version", "1.0.0");

        // In-memory record store, shared with RecordStore.openRecordStore in the first test, so it
        // can read back the configuration the client wrote.
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        previousEmulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return rms; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return appProperties.get(key); }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public void notifyDestroyed(MIDletContext c) { }
            public void destroyMIDletContext(MIDletContext c) { }
            // 1 grants any permission, the network included, without a prompt.
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        // Lifecycle methods do nothing; the MIDlet only serves as the context for initialize.
        MIDlet midlet = new MIDlet() {
            protected void startApp() { }
            protected void pauseApp() { }
            protected void destroyApp(boolean unconditional) { }
        };
        OnlineScores.initialize(host, midlet);
        // initialize may leave a request running; tests must start from an idle client.
        waitIdle();
    }

    @AfterClass
    public static void tearDown() {
        server.stop(0);
        MIDletBridge.setMicroEmulator(previousEmulator);
    }

    /**
     * Sleeps 20 ms before each check, up to 10 s; the assertion fails the test if the client is
     * still busy then.
     */
    private static void waitIdle() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        do {
            Thread.sleep(20);
        } while (!OnlineScores.isReady() && System.currentTimeMillis() < end);
        assertTrue("client still busy", OnlineScores.isReady());
    }

    /** A request of another installation, sent straight to the stand-in. */
    private static String post(String path, String form) throws Exception {
        // A request of another installation: it goes straight to the server, not through
        // OnlineScores.
        HttpURLConnection c = (HttpURLConnection) new URL(appProperties.get("SweetBubbles-ScoresURL") + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write(form.getBytes("ISO-8859-1"));
        os.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Reads byte by byte; ISO-8859-1 maps each byte to one char both ways.
        for (int n; (n = in.read()) >= 0; ) b.write(n);
        return b.toString("ISO-8859-1");
    }

    @Test
    public void installsSubmitsAndFetchesBothTables() throws Exception {
        // a rival: first in table 1, behind the player in table 2
        String reply = post("/getInstallationCode", "&gamecode=sweet_bubbles&family=renrolia");
        // Takes the code from the first "IC" up to the last double quote, e.g. a reply ending in
        // "IC42"} gives IC42.
        String rival = reply.substring(reply.indexOf("IC"), reply.lastIndexOf('"'));
        post("/addOnlineScore", "&installationcode=" + rival + "&gamecode=sweet_bubbles&name=RIVAL&avatar=19999999"
                + "&bestscoretable1=5000&bestscoretable2=500");

        OnlineScores.startInstallationCheck();
        waitIdle();
        // The check ends with the tables loaded.
        assertTrue(OnlineScores.isScoreTableLoaded());
        // Opened with false, so it throws if the installation check did not create the store.
        RecordStore conf = RecordStore.openRecordStore("CON_CONF", false);
        assertTrue(new String(conf.getRecord(1), "ISO-8859-1").contains("\"installationcode\":\"IC"));
        conf.closeRecordStore();

        OnlineScores.startAddScore();
        waitIdle();
        // Cleared after the submit so assertion 302 proves the fetch itself filled the cells.
        host.filled = false;
        OnlineScores.startFetchScores();
        waitIdle();

        assertTrue(OnlineScores.isScoreTableLoaded());
        assertTrue(host.filled);
        // Rows come in descending score order: the rival's 5000 above the player's 4000.
        assertEquals("RIVAL", OnlineScores.getPlayerName(0, 0));
        assertEquals(5000, OnlineScores.getPlayerScore(0, 0));
        assertEquals("TESTER  ", OnlineScores.getPlayerName(0, 1));
        assertEquals("11234567", OnlineScores.getPlayerAvatar(0, 1));
        assertEquals(4000, OnlineScores.getPlayerScore(0, 1));
        // Ranks count from 1.
        assertEquals(2, OnlineScores.getPlayerRank(0));
        assertEquals("TESTER  ", OnlineScores.getPlayerName(1, 0));
        assertEquals(700, OnlineScores.getPlayerScore(1, 0));
        assertEquals(500, OnlineScores.getPlayerScore(1, 1));
        assertEquals(1, OnlineScores.getPlayerRank(1));
        // rows the server does not have are blank, never "nobody"
        assertEquals("", OnlineScores.getPlayerName(0, 4));
    }

    @Test
    public void fetchFromServerThatDoesNotKnowTheInstallationFails() throws Exception {
        // Makes sure the client holds an installation code from the original server first.
        OnlineScores.startInstallationCheck();
        waitIdle();
        assertTrue(OnlineScores.isScoreTableLoaded());
        // a fresh server (data lost) answers {"status":"ERROR",...} to the stored installation code
        HttpServer fresh = ScoresStandIn.start();
        String url = appProperties.get("SweetBubbles-ScoresURL");
        // A newly started server knows no installation, so the stored code is rejected.
        appProperties.put("SweetBubbles-ScoresURL", "http://127.0.0.1:" + fresh.getAddress().getPort());
        try {
            host.filled = false;
            OnlineScores.startFetchScores();
            waitIdle();
            // A failed fetch leaves the tables not loaded and never calls fillCells.
            assertFalse(OnlineScores.isScoreTableLoaded());
            assertFalse(host.filled);
        } finally {
            // Restored in finally so the other test, whatever the run order, still reaches the
            // original server.
            appProperties.put("SweetBubbles-ScoresURL", url);
            fresh.stop(0);
        }
    }
}
