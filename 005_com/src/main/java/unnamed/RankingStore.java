package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Online ranking as the game sees it: one instance held by the canvas (request state) and static
 * requests and readers, all passed on to the scores host {@link ResourceLoader}.
 */
public final class RankingStore
{
    private static RankingStore instance;
    private static ResourceLoader loader;

    private RankingStore()
    {
    }

    public static RankingStore create(MIDlet m)
    {
        if (instance == null) {
            loader = ResourceLoader.getInstance(m);
            instance = new RankingStore();
        }
        return instance;
    }

    // no request running
    public boolean isReady()
    {
        return !loader.isBusy();
    }

    // 3 = success, 2 = failure
    public int getStatus()
    {
        return loader.getStatus();
    }

    // fetch the tables; fills table 'table'
    public static void requestNameEntry(int tables, int rows, int table)
    {
        loader.prepareCounts(tables, rows, table);
    }

    public static void submit(int tables, int rows, String name, String id, int[] best)
    {
        loader.prepareText(tables, rows, best, name, id);
    }

    public static void checkInstall()
    {
        loader.cancel();
    }

    // col 0 score, 1 name, 2 avatar (player id)
    public static String readEntry(int table, int row, int col)
    {
        return loader.results[table][row][col];
    }

    public static int playerPos(int table)
    {
        return loader.ranks[table];
    }
}
