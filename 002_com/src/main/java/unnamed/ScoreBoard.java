package unnamed;

import java.util.Vector;

/**
 * The score tables of the last /getOnlineScores reply. Table t (0-based) is "table{t+1}" in the reply,
 * a list of {"name","avatar","score"} rows best first; "position{t+1}" is the player's place in it.
 * Rows the reply does not hold read as an empty name/avatar with score 0.
 */
final class ScoreBoard {

	private static final int TABLES = 5;

	private String[][] names = new String[TABLES][0];
	private String[][] avatars = new String[TABLES][0];
	private int[][] scores = new int[TABLES][0];
	private int[] ranks = {-1, -1, -1, -1, -1};

	static String playerName(ScoreBoard board, int table, int pos) {
		return hasRow(board, table, pos) ? board.names[table][pos] : "";
	}

	static String playerAvatar(ScoreBoard board, int table, int pos) {
		return hasRow(board, table, pos) ? board.avatars[table][pos] : "";
	}

	static int playerScore(ScoreBoard board, int table, int pos) {
		return hasRow(board, table, pos) ? board.scores[table][pos] : 0;
	}

	/**
	 * The player's position in the table (1 = first), or -1 when the reply gave none.
	 */
	static int playerRank(ScoreBoard board, int table) {
		return (table >= 0 && table < TABLES) ? board.ranks[table] : -1;
	}

	static void populate(ScoreBoard board, JsonObject reply) throws JsonException {
		for (int t = 0; t < TABLES; t++) {
			board.names[t] = new String[0];
			board.avatars[t] = new String[0];
			board.scores[t] = new int[0];
			board.ranks[t] = -1;
			String key = new StringBuffer().append("table").append(t + 1).toString();
			Object rows;
			try {
				rows = reply.get(key);
			} catch (JsonException ex) {
				continue; // table not requested
			}
			if (!(rows instanceof Vector)) throw new JsonException(new StringBuffer().append(key).append(" is not a list").toString());
			Vector list = (Vector) rows;
			String[] n = new String[list.size()];
			String[] a = new String[list.size()];
			int[] s = new int[list.size()];
			for (int i = 0; i < list.size(); i++) {
				if (!(list.elementAt(i) instanceof JsonObject)) throw new JsonException(new StringBuffer().append(key).append(" row is not an object").toString());
				JsonObject row = (JsonObject) list.elementAt(i);
				n[i] = row.getString("name");
				a[i] = row.getString("avatar");
				s[i] = row.getInt("score");
			}
			board.names[t] = n;
			board.avatars[t] = a;
			board.scores[t] = s;
			try {
				board.ranks[t] = reply.getInt(new StringBuffer().append("position").append(t + 1).toString());
			} catch (JsonException ex) {
				board.ranks[t] = -1;
			}
		}
	}

	private static boolean hasRow(ScoreBoard board, int table, int pos) {
		return table >= 0 && table < TABLES && pos >= 0 && pos < board.names[table].length;
	}
}
