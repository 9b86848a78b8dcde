/*
 * Static client for an online score server used by a MIDP game: it builds form-encoded POST
 * bodies, sends them over HttpConnection and reads a JSON reply whose "status" must be "OK".
 * initialize stores the host and MIDlet, creates the ScoreBoard and starts a StartupThread;
 * loadConfig then fills the shared config from /scr.dat, the MIDlet-Version property and the
 * "CON_CONF" record store, and sets initialized. Callers fill scoreQuery or scoreSubmission
 * through the public setters and launch a start* thread, which clears idle. The package helpers
 * expose fetchScores, submitScore and hasInstallationCode, and awaitLock/releaseLock coordinate
 * threads through the LockState monitor.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Main class of the online scores library.
 * Provides the public methods to initialize, store player scores, retrieve the scoreboard and 
 * determine a player's position.
 */
public final class OnlineScores {
	
	/**
	 * Debug switch read from the last segment of /scr.dat in loadConfig; it enables logMessage and
	 * selects the built-in base URL in postRequest when no app property overrides it.
	 */
	private static boolean log = false;
	/**
	 * Comma-separated buffer that logMessage appends to; it grows for as long as logging stays on.
	 */
	private static StringBuffer log2 = new StringBuffer();
	
	/**
	 * Game host given to initialize and handed out through getHost.
	 */
	private static GameHost host;
	/**
	 * MIDlet used for app properties and for locating the /scr.dat resource; it must be set before
	 * loadConfig or postRequest runs.
	 */
	private static MIDlet midlet;
	private static JsonObject scoreSubmission;
	/**
	 * Pending fetch options filled by setResults, setGettableTables and requestCurrentPosition;
	 * fetchScores needs it to be non-null and consumes it.
	 */
	private static JsonObject scoreQuery;
	/**
	 * Settings sent with every request (game code, version, language, family, device data,
	 * installation code, first execution date); created by loadConfig and read by most methods
	 * here.
	 */
	private static JsonObject config;
	
	/**
	 * Becomes true only at the end of loadConfig, so every public setter and getter is inert until
	 * that method has run.
	 */
	private static boolean initialized = false;
	/**
	 * Changed only through setScoresReady; isScoreTableLoaded reports true only while this is set
	 * and idle is true.
	 */
	private static boolean scoresReady = false;
	/**
	 * Cleared by each start* method before its thread begins; only setIdle can set it back to
	 * true.
	 */
	private static boolean idle = true;
	/**
	 * Filled in place by ScoreBoard.populate after a successful fetch; the public getters read it.
	 */
	private static ScoreBoard scores;
	/**
	 * Monitor shared by awaitLock and releaseLock; its signalled state is held by LockState.
	 */
	private static LockState lock = new LockState();
	
	/**
	 * Records msg only once initialized and log are both true, so anything logged while loadConfig
	 * is still running is dropped even in debug mode.
	 */
	static void logMessage(String msg) {
		if (initialized && log) {
			// A separator goes before every entry except the first, and newlines become spaces so
			// that each entry stays on one line; for example "a" then "b\nc" yields "a,b c".
			log2.append((log2.length()!=0)?",":"").append(msg.replace('\n', ' '));
		}
	}

	/**
	 * Returns the name of the player at position <code>pos</code> for the table specified.
	 * Use after <code>boolean isScoreTableLoaded()</code> returns true.
	 * 
	 * @param table Number of score table
	 * @param pos Position of the player on the scoreboard
	 * @return The player name, or "nobody" if no scoreboard is available.
	 */
	public static String getPlayerName(int table, int pos) {
    	// Reading is delegated to ScoreBoard; the fallback value stands for "no data" when the
    	// library is uninitialized or has no board.
    	if (initialized && scores!=null) return ScoreBoard.playerName(scores, table, pos);
    	else return "nobody";
    }
	
	/**
	 * Returns the avatar Id of the player at position <code>pos</code> for the table specified.
	 * Use after <code>boolean isScoreTableLoaded()</code> returns true.
	 * 
	 * @param table Number of score table
	 * @param pos Position of the player on the scoreboard
	 * @return The avatar Id, or "noavatar" if no scoreboard is available.
	 */
	public static String getPlayerAvatar(int table, int pos) {
    	if (initialized && scores!=null) return ScoreBoard.playerAvatar(scores, table, pos);
    	else return "noavatar";
    }
	
	/**
	 * Returns the score of the player at position <code>pos</code> for the table specified.
	 * Use after <code>boolean isScoreTableLoaded()</code> returns true.
	 * 
	 * @param table Number of score table
	 * @param pos Position of the player on the scoreboard
	 * @return The score, or {@code Integer.MIN_VALUE} if no scoreboard is available.
	 */
	public static int getPlayerScore(int table, int pos) {
    	if (initialized && scores!=null) return ScoreBoard.playerScore(scores, table, pos);
    	else return Integer.MIN_VALUE;
    }
	
	/**
	 * Returns the position of the player on the score table for the specified score.
	 * 
	 * @param score The player score
	 * @return The position in the table for the given {@code score}, or -1 if no scoreboard is available.
	 */
	public static int getPlayerRank(int score) {
    	// Ranking is delegated to ScoreBoard.playerRank over the loaded board; -1 is returned only
    	// when there is no board or the library is not initialized.
    	if (initialized && scores!=null) return ScoreBoard.playerRank(scores, score);
    	else return -1;
    }
	
	/**
	 * Stores the host and the MIDlet and starts the background startup thread.
	 * The {@code MIDlet} is used to read the game version from the jar properties and the
	 * configuration resource /scr.dat (family, game code and debug option).
	 * 
	 * @param host The {@code GameHost} of the game.
	 * @param midlet A valid MIDlet instance of the game.
	 */
	public static void initialize(GameHost host, MIDlet midlet) {
		// A second call after a successful first one does nothing, because initialized is set
		// later by loadConfig; until then a repeated call replaces host and midlet and starts
		// another StartupThread.
		if (!initialized) {
			try {
				// Null arguments are reported as parameter errors "1" and "2" and only printed, so
				// in that case no state is stored and no thread starts.
				if (host == null) throw new ScoresException(ScoresException.TYPE_PARAMETER, "1");
				if (midlet == null) throw new ScoresException(ScoresException.TYPE_PARAMETER, "2");
				OnlineScores.host = host;
				OnlineScores.midlet = midlet;
				// The board is created here, before any fetch, so the getters find a non-null
				// board as soon as initialized turns true.
				OnlineScores.scores = new ScoreBoard();
				StartupThread st;
				(st = new StartupThread()).start();
				return;
			} catch (ScoresException ex) {ex.printStackTrace();}
		}
	}
	
	private static String bytesToString(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (int c=0; c<bytes.length; c++) result.append((char) bytes[c]);
		return result.toString();
	}
	
	private static String urlEncode(String value) {
		if (value == null) return null;
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			bytes = value.getBytes();
		}
		String hex = "0123456789ABCDEF";
		StringBuffer result = new StringBuffer();
		for (int c=0; c<bytes.length; c++) {
			// Masking with 0xFF makes the byte non-negative so that b >> 4 indexes the hex table
			// from 0 to 15; without it a byte such as 0xC3 would be negative.
			int b = bytes[c] & 0xFF;
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
					|| b == '-' || b == '_' || b == '.' || b == '*') {
				result.append((char) b);
			} else if (b == ' ') {
				result.append('+');
			} else {
				result.append('%').append(hex.charAt(b >> 4)).append(hex.charAt(b & 0x0F));
			}
		}
		return result.toString();
	}
	
	/**
	 * Keeps only the low 8 bits of each char, so a char above 255 loses its high byte (0x263A is
	 * stored as 0x3A); saveConfig relies on this to write the configuration JSON.
	 */
	private static byte[] stringToBytes(String string) {
		byte[] bytes = new byte[string.length()];
		for (int c=0; c<bytes.length; c++) bytes[c] = (byte) string.charAt(c);
		return bytes;
	}
	
	private OnlineScores() {}
	
	/**
	 * Determines the game's main language.
	 * 
	 * @param language A Language object.
	 */
	public static void setLanguage(Language language) {
		// The language goes into config, and from there into the installation request and every
		// score submission.
		if (initialized) {
			try {
				config.put("language", language.toString());
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Defines the number of results the returned score table will retrieve.
	 * 
	 * @param results Results to return. Values not greater than 0 are ignored.
	 */
	public static void setResults(int results) {
		if (initialized) {
			// Zero or negative counts are ignored and leave any earlier value in scoreQuery.
			if (results > 0) {
				if (scoreQuery == null) scoreQuery = new JsonObject();
				try {
					scoreQuery.put("results", results);
				} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
			}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Requests the ranking tables for the next score fetch. All five tables are requested.
	 * 
	 * @param get1 Table 1 score getting on/off.
	 * @param get2 Table 2 score getting on/off.
	 * @param get3 Table 3 score getting on/off.
	 * @param get4 Table 4 score getting on/off.
	 * @param get5 Table 5 score getting on/off.
	 */
	public static void setGettableTables(boolean get1, boolean get2, boolean get3, boolean get4, boolean get5) {
		if (initialized) {
			
			// The same query object collects every fetch option until fetchScores sends it and
			// clears it.
			if (scoreQuery == null) scoreQuery = new JsonObject();
			try {
				scoreQuery.put("gettable1", "yes");
				scoreQuery.put("gettable2", "yes");
				scoreQuery.put("gettable3", "yes");
				scoreQuery.put("gettable4", "yes");
				scoreQuery.put("gettable5", "yes");
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Asks the server to return the current position of the player with the next score fetch.
	 * 
	 * @param positioning Position calculation on/off.
	 */
	public static void requestCurrentPosition(boolean positioning) {
		if (initialized) {
			if (scoreQuery == null) scoreQuery = new JsonObject();
			try {
				scoreQuery.put("getcurrentposition", "yes");
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Checks if the library is initialized and no request is being processed.
	 * 
	 * @return true if the library is ready for another operation, false otherwise.
	 */
	public static boolean isReady() {
		// Only initialized and idle are checked; scoresReady plays no part.
		if (!initialized || !idle) return false; else return true;
	}
	
	/**
	 * Checks if the score retrieval process has finished and the scoreboard is ready for querying.
	 * 
	 * @return true if the score table is loaded, false otherwise.
	 */
	public static boolean isScoreTableLoaded() {
		// All three flags must be true, so a board left over from an earlier fetch is not reported
		// as loaded while a new request is running.
		if (!initialized || !idle || !scoresReady) return false; else return true;
	}
	
	/**
	 * Starts fetching the score tables from the server in a background thread.
	 */
	public static void startFetchScores() {
		// idle is cleared before the thread starts, so isReady turns false at once, even if the
		// thread has not run yet.
		idle = false;
		FetchScoresThread thr;
		(thr = new FetchScoresThread()).start();
	}
	
	/**
	 * Sends the pending scoreQuery to /getOnlineScores and fills the board from the reply. It
	 * returns true only when the server answers with status "OK" and populate does not throw; a
	 * missing query, an empty reply or any error yields false.
	 */
	private static boolean fetchScores() {
		try {
			// A fetch without any query option set through the setters ends here with a TYPE_FETCH
			// error.
			if (scoreQuery == null) throw new ScoresException(ScoresException.TYPE_FETCH, "0");
			// Ensures an installation code exists first; if that request fails, config still holds
			// "-1" and that value is sent below.
			requestInstallationCode();
			StringBuffer js = new StringBuffer();
			// Each body parameter begins with "&", so the body also starts with "&", as in
			// "&installationcode=...&gamecode=...&results=10".
			js.append("&installationcode=").append(config.getString("installationcode"));
			js.append("&jsonadditionaldata=").append(config.getString("jsonadditionaldata"));
			js.append("&gamecode=").append(config.getString("gamecode"));
			String s;
			// Options are sent only when the corresponding setter stored them; absent keys are
			// left out of the body.
			if ((s = scoreQuery.getString("results")) != null) 
				js.append("&results=").append(s);
			if ((s = scoreQuery.getString("gettable1")) != null) 
				js.append("&gettable1=").append(s);
			if ((s = scoreQuery.getString("gettable2")) != null) 
				js.append("&gettable2=").append(s);
			if ((s = scoreQuery.getString("gettable3")) != null) 
				js.append("&gettable3=").append(s);
			if ((s = scoreQuery.getString("gettable4")) != null) 
				js.append("&gettable4=").append(s);
			if ((s = scoreQuery.getString("gettable5")) != null) 
				js.append("&gettable5=").append(s);
			if ((s = scoreQuery.getString("getcurrentposition")) != null) 
				js.append("&getcurrentposition=").append(s);
			// The query is consumed before the post, so a failed fetch needs the options to be set
			// again before the next try.
			scoreQuery = null;
			s = postRequest("/getOnlineScores", js.toString());
			try {
				if (s == null) throw new ScoresException();
				JsonObject obj = new JsonObject(s);
				// Any status other than "OK" throws with the server's status_details as the
				// message, and the method returns false.
				if (!(s = obj.getString("status")).equals("OK")) {
					s = obj.getString("status_details");
					throw new ScoresException(ScoresException.TYPE_GET_SCORES, s);
				}
				// populate receives the whole reply object and writes into the existing board
				// instance.
				ScoreBoard.populate(scores, obj);
			} catch (ScoresException ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		} catch (ScoresException ex) {ex.printStackTrace(); logMessage("KitConException => "+ex.getMessage());} 
		catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		return false;
	}
	
	/**
	 * Starts submitting the stored score data to the server in a background thread.
	 */
	public static void startAddScore() {
		// As with startFetchScores, idle is false from this call until setIdle(true) is called.
		idle = false;
		AddScoreThread thr;
		(thr = new AddScoreThread()).start();
	}

	/**
	 * Posts the pending scoreSubmission to /addOnlineScore and returns true only on a reply with
	 * status "OK". A name and a table 1 score are required; scores for tables 2 to 5 are optional.
	 */
	private static boolean submitScore() {
		if (hasSubmitData()) {
			try {
				// hasSubmitData already returns false for a null form, so this check adds a
				// TYPE_SUBMIT error only if the form is cleared in between.
				if (scoreSubmission == null) throw new ScoresException(ScoresException.TYPE_SUBMIT, "0");
				requestInstallationCode();
				StringBuffer js = new StringBuffer();
				js.append("&installationcode=").append(config.getString("installationcode"));
				js.append("&gamecode=").append(config.getString("gamecode"));
				// Player name and avatar are the only free-text values, and they are the only ones
				// passed through urlEncode.
				js.append("&name=").append(urlEncode(scoreSubmission.getString("name")));
				js.append("&avatar=").append(urlEncode(scoreSubmission.getString("avatar")));
				js.append("&totalgames=").append(config.getInt("totalgames"));
				js.append("&bestscoretable1=").append(scoreSubmission.getString("bestscoretable1"));
				try {
					int aux;
					// A stored -1 leaves a table out of the body; a missing key throws
					// JsonException, which is caught per table so the remaining tables are still
					// checked.
					if ((aux = scoreSubmission.getInt("bestscoretable2")) != -1)
						js.append("&bestscoretable2=").append(aux);
				} catch (JsonException ex) {logMessage("JSON exception => "+ex.getMessage());}
				try {
					int aux;
					if ((aux = scoreSubmission.getInt("bestscoretable3")) != -1)
						js.append("&bestscoretable3=").append(aux);
				} catch (JsonException ex) {logMessage("JSON exception => "+ex.getMessage());}
				try {
					int aux;
					if ((aux = scoreSubmission.getInt("bestscoretable4")) != -1)
						js.append("&bestscoretable4=").append(aux);
				} catch (JsonException ex) {logMessage("JSON exception => "+ex.getMessage());}
				try {
					int aux;
					if ((aux = scoreSubmission.getInt("bestscoretable5")) != -1)
						js.append("&bestscoretable5=").append(aux);
				} catch (JsonException ex) {logMessage("JSON exception => "+ex.getMessage());}
				js.append("&language=").append(config.getString("language"));
				js.append("&jsonadditionaldata=").append(config.getString("jsonadditionaldata"));
				// The form is consumed before the post, so a failed submission is not retried with
				// the same data.
				scoreSubmission = null;
				String s = postRequest("/addOnlineScore", js.toString());
				try {
					// postRequest returns null for an empty reply or a failed connection, which
					// counts here as a failed submission.
					if (s == null) throw new ScoresException();
					JsonObject obj = new JsonObject(s);
					if (!(s = obj.getString("status")).equals("OK")) {
						s = obj.getString("status_details");
						throw new ScoresException(ScoresException.TYPE_ADD, s);
					}
				} catch (ScoresException ex) {
					ex.printStackTrace();
					return false;
				}
				return true;
			} catch (ScoresException ex) {ex.printStackTrace(); logMessage("KitConException => "+ex.getMessage());} 
			catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		}
		return false;
	}
	
	/**
	 * Starts the installation code check in a background thread.
	 */
	public static void startInstallationCheck() {
		idle = false;
		InstallationCheckThread thr;
		(thr = new InstallationCheckThread()).start();
	}
	
	/**
	 * Calls requestInstallationCode first, then reports whether config now holds a code other than
	 * the "-1" sentinel.
	 */
	private static boolean hasInstallationCode() {
		requestInstallationCode();
		try {
			String s;
			if ((s = config.getString("installationcode")) != null && !s.equals("-1"))
				return true;
		} catch (JsonException ex) {ex.printStackTrace();logMessage("JSON exception => "+ex.getMessage());}
		return false;
	}
	
	/**
	 * Validates the form for submitScore: false if no form exists, or if either "name" or
	 * "bestscoretable1" cannot be read. The finally block checks the score even when the name is
	 * missing, so both problems are printed in a single pass.
	 */
	private static boolean hasSubmitData() {
		boolean result = true;
		if (scoreSubmission != null) {
			try {
				scoreSubmission.getString("name");
			} catch (JsonException ex) {
				ex.printStackTrace();
				System.err.println("No name for score specified.");
				logMessage("JSON exception => "+ex.getMessage());
				result = false;
			} finally {
				try {
					scoreSubmission.getInt("bestscoretable1");
				} catch (JsonException ex) {
					ex.printStackTrace();
					System.err.println("No score for ranking table number 1 specified.");
					logMessage("JSON exception => "+ex.getMessage());
					result = false;
				}
			}
		} else {
			// With no form at all, the method returns at once without logging a JSON error.
			System.err.println("No information specified for submit score form");
			return false;
		}
		return result;
	}

	/**
	 * Indicates the name to store for the score.
	 * @param name The player name.
	 */
	public static void setPlayerName(String name) {
		if (initialized) {
			if (scoreSubmission == null) scoreSubmission = new JsonObject();
			try {
				scoreSubmission.put("name", name);
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Indicates the avatar Id to store for the score.
	 * @param avatar A valid avatar Id.
	 */
	public static void setPlayerAvatar(String avatar) {
		if (initialized) {
			if (scoreSubmission == null) scoreSubmission = new JsonObject();
			try {
				scoreSubmission.put("avatar", avatar);
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Indicates the score for ranking table 1.
	 * @param score The score for table 1.
	 */
	public static void setBestScore1(int score) {
		if (initialized) {
			if (scoreSubmission == null) scoreSubmission = new JsonObject();
			try {
				scoreSubmission.put("bestscoretable1", score);
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Indicates the score for ranking table 2.
	 * @param score The score for table 2.
	 */
	public static void setBestScore2(int score) {
		if (initialized) {
			if (scoreSubmission == null) scoreSubmission = new JsonObject();
			try {
				scoreSubmission.put("bestscoretable2", score);
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Indicates the score for ranking table 3.
	 * @param score The score for table 3.
	 */
	public static void setBestScore3(int score) {
		if (initialized) {
			if (scoreSubmission == null) scoreSubmission = new JsonObject();
			try {
				scoreSubmission.put("bestscoretable3", score);
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Indicates the score for ranking table 4.
	 * @param score The score for table 4.
	 */
	public static void setBestScore4(int score) {
		if (initialized) {
			if (scoreSubmission == null) scoreSubmission = new JsonObject();
			try {
				scoreSubmission.put("bestscoretable4", score);
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Indicates the score for ranking table 5.
	 * @param score The score for table 5.
	 */
	public static void setBestScore5(int score) {
		if (initialized) {
			if (scoreSubmission == null) scoreSubmission = new JsonObject();
			try {
				scoreSubmission.put("bestscoretable5", score);
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
		} else try {throw new ScoresException(ScoresException.TYPE_PARAMETER, "0");} catch (ScoresException ex) {ex.printStackTrace();}
	}
	
	/**
	 * Asks the server for an installation code only when config has none or holds the "-1"
	 * sentinel that loadConfig writes for a fresh record store; otherwise it does nothing.
	 */
	private static void requestInstallationCode() {
		try {
			String inscode;
			if ((inscode = config.getString("installationcode")) == null || inscode.equals("-1")) {
				StringBuffer js = new StringBuffer();
				// The values are copied from config into a temporary JSON object and then read
				// back from it to build the body, so a key missing from config throws
				// JsonException before any request is sent.
				JsonObject obj = new JsonObject();
				obj.put("gamecode", config.getString("gamecode"));
				obj.put("gameversion", config.getString("gameversion"));
				obj.put("language", config.getString("language"));
				obj.put("totalgames", config.getInt("totalgames"));
				obj.put("family", config.getString("family"));
				obj.put("devicedata", config.getString("devicedata"));
				obj.put("firstexecutiondate", config.getString("firstexecutiondate"));
				obj.put("jsonadditionaldata", config.getString("jsonadditionaldata"));
				js.append("&gamecode=").append(obj.getString("gamecode"));
				js.append("&gameversion=").append(obj.getString("gameversion"));
				js.append("&language=").append(obj.getString("language"));
				js.append("&totalgames=").append(obj.getInt("totalgames"));
				js.append("&family=").append(obj.getString("family"));
				js.append("&devicedata=").append(obj.getString("devicedata"));
				js.append("&firstexecutiondate=").append(obj.getString("firstexecutiondate"));
				js.append("&jsonadditionaldata=").append(obj.getString("jsonadditionaldata"));
				// The same eight fields are always sent, each prefixed with "&".
				final String responseJson = postRequest("/getInstallationCode", js.toString());
				try {
					if (responseJson == null) throw new ScoresException();
					JsonObject readEntity = new JsonObject(responseJson);
					// On a non-"OK" status, a null reply or a missing code, config keeps its old
					// value, so the next call tries the request again.
					if (!(inscode = readEntity.getString("status")).equals("OK")) {
						inscode = readEntity.getString("status_details");
						throw new ScoresException(ScoresException.TYPE_INSTALL, inscode);
					}
					inscode = readEntity.getString("installationcode");
					// The new code is stored only in memory here; saveConfig writes it to the
					// record store.
					config.put("installationcode", inscode);
				} catch (ScoresException ex) {
					ex.printStackTrace();
				}
			}
		} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
	}

	/**
	 * Posts message as form data to path url and returns the response body, or null when no byte
	 * was read. The base address is the app property when it is set, otherwise one of two built-in
	 * hosts chosen by the log flag.
	 */
	private static String postRequest(String url, String message) {
		HttpConnection conn = null;
		DataInputStream dis = null;
		OutputStream os = null;
		StringBuffer b = new StringBuffer();
		try {
			// A URL that does not open an HttpConnection fails the cast; that case is turned into
			// IllegalArgumentException below and is the only failure this method lets reach its
			// caller.
			conn = (HttpConnection) Connector.open(new StringBuffer().append(midlet.getAppProperty("SweetBubbles-ScoresURL") != null ? midlet.getAppProperty("SweetBubbles-ScoresURL") : (log?"http://staging.scores.example":"http://www.scores.example")).append(url).toString());
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The length is computed from the same default-charset encoding that is written below,
			// so header and body size agree.
			conn.setRequestProperty("Content-Length", String.valueOf(message.getBytes().length));
			os = conn.openOutputStream();
			os.write(message.getBytes());
			os.flush();
			int responseCode = conn.getResponseCode();
			// A status other than 200 becomes an IOException before the body is read, so b stays
			// empty and the method returns null.
			if (responseCode != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP response code: " + responseCode);
			}
			dis = new DataInputStream( ((HttpConnection) conn).openInputStream());
			// The body is read one byte at a time until EOFException, and each byte becomes one
			// char, so multi-byte UTF-8 text arrives as separate chars, in the same way
			// bytesToString reads stored data.
			try {
				while (true) b.append((char) dis.readUnsignedByte());
			} catch (EOFException ex) {
				logMessage("EOF exception => "+ex.getMessage());
				try {
					dis.close();
				} catch (Exception ex2) {
					ex2.printStackTrace();
					logMessage("General exception => "+ex2.getMessage());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				logMessage("General exception => "+ex.getMessage());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
			logMessage("IO exception => "+ex.getMessage());
		} catch (ClassCastException cce) {
			logMessage("Class cast exception => "+cce.getMessage());
			// The original exception is logged and replaced by an unchecked one, which skips the
			// null return below.
			throw new IllegalArgumentException("Not an HTTP URL");
		} catch (Exception ex){
			ex.printStackTrace();
		} finally {
			try {
				if (dis != null) {
					dis.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				logMessage("IO exception on DataInputStream for connection process => "+ex.getMessage());
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				logMessage("IO exception on OutputStream for connection process => "+ex.getMessage());
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				logMessage("IO exception on HttpConnection for connection process => "+ex.getMessage());
			}
		}
		// An empty body and an early failure both give null, the value callers test for; a read
		// that stops partway returns the bytes received so far.
		return b.length()==0?null:b.toString();
	}
	
	/*package*/ static void awaitLock() {
		// Blocks the calling thread until LockState reports the lock as signalled; the loop checks
		// again after every wake-up, including an interrupt, which is only logged.
		synchronized (lock) {
			while (!LockState.isSignalled(lock))
				try {
					lock.wait();
				} catch (InterruptedException ex) {ex.printStackTrace();logMessage("Thread exception => "+ex.getMessage());}
		}
	}
	
	/*package*/ static boolean isInitialized() {
		return initialized;
	}
	
	/*package*/ static boolean setScoresReady(boolean ready) {
		return scoresReady = ready;
	}
	
	/*package*/ static boolean setIdle(boolean isIdle) {
		return idle = isIdle;
	}
	
	/*package*/ static void releaseLock() {
		// Marks the lock as signalled before notify, so a waiter that arrives after this call sees
		// the signal at once instead of blocking.
		synchronized (lock) {
			LockState.signal(lock);
			// notify wakes a single waiter; any other threads in awaitLock stay blocked until
			// another notify.
			lock.notify();
		}
	}

	/*package*/ static void loadConfig(){
		// Builds config, then sets initialized at the end; repeated calls after that do nothing.
		// Failures in each source fall back to defaults and never stop initialization.
		if (!initialized) {
			config = new JsonObject();
			DataInputStream dis = null;
			try {
				String gamecode = null, version = null;
				String family = null;
				try {
					try {
						InputStream res = midlet.getClass().getResourceAsStream("/scr.dat");
						if (res == null) throw new IOException("/scr.dat not found");
						dis = new DataInputStream(res);
						// Up to 200 bytes are read into a zero-filled buffer; in a shorter file
						// the unused zero bytes supply the NUL at which the text is cut below.
						byte[] data = new byte[200];
						dis.read(data);
						String aux = new String(data, 0, data.length, "UTF-8"), aux2;
						int barIndex;
						// Reading family data...
						aux2 = (aux = aux.substring(0, aux.indexOf((char)0))).substring(0, barIndex = aux.indexOf("_"));
						// Segments are split on underscores: for "fam_abc_001_DEBUG" the family is
						// "fam", the game code is "abc_001" (it ends at the second underscore
						// after the family) and the rest is "DEBUG".
						family = aux2;
						try {
							// The parameter errors here are printed and logged only; parsing
							// continues with the value as read.
							if (family.equals("")) throw new ScoresException(ScoresException.TYPE_PARAMETER, "3");
						} catch (ScoresException ex) {ex.printStackTrace(); logMessage("Parameter error => "+ex.getMessage());}
						// Reading game code...
						aux2 = (aux = aux.substring(barIndex+1, aux.length())).substring(0, barIndex = aux.indexOf("_", aux.indexOf("_")+1));
						gamecode = aux2;
						try {
							if (gamecode.equals("test_000")) throw new ScoresException(ScoresException.TYPE_PARAMETER, "5");
						} catch (ScoresException ex) {ex.printStackTrace(); logMessage("Parameter error => "+ex.getMessage());}
						// Reading debug option...
						aux = aux.substring(barIndex+1, aux.length());
						// Only a final segment exactly equal to "DEBUG" turns logging on; any
						// other text turns it off.
						log = aux.equals("DEBUG");
						try {
							if (!log && gamecode.equals("test_000")) throw new ScoresException(ScoresException.TYPE_PARAMETER, "6");
						} catch (ScoresException ex) {ex.printStackTrace(); logMessage("Configuration error => "+ex.getMessage());}
						dis.close(); dis = null;
					} catch (IOException ex) {
						// A missing or unreadable resource falls back to game code "test_000",
						// family "nofamily" and logging off.
						ex.printStackTrace();
						logMessage("Error reading source file => "+ex.getMessage());
						gamecode = "test_000";
						log = false;
						family = "nofamily";
					}
				} finally {
					if (dis != null) try {dis.close();} catch (Exception ex) {ex.printStackTrace();}
				}
				// The game version comes from the jar manifest; "0.0.0" is used when it is absent.
				version = midlet.getAppProperty("MIDlet-Version");
				String dataPlatform = System.getProperty("microedition.platform");
				config.put("gamecode", gamecode!=null?gamecode:"");
				config.put("gameversion", version!=null?version:"0.0.0");
				// The language starts at Language.DEFAULT until setLanguage replaces it.
				config.put("language", new Language(Language.DEFAULT).toString());
				config.put("totalgames", 0);
				config.put("family", family!=null?family:"nofamily");
				config.put("devicedata", dataPlatform!=null?dataPlatform:"null");
				config.put("jsonadditionaldata", "");
			} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
			
			// The record store holds the values kept between runs: the installation code and the
			// first execution date.
			RecordStore configStore = null;
			try {
				// The store is opened without create, so on a first run this throws
				// RecordStoreNotFoundException and the fresh-install branch below runs.
				configStore = RecordStore.openRecordStore("CON_CONF", false);
				// A single record is expected, the one saveConfig writes as record 1; with any
				// other count the store is deleted and the not-found path is forced.
				if (configStore.getNumRecords() == 1) {
					byte[] data = configStore.getRecord(1);
					try {
						JsonObject conf = new JsonObject(bytesToString(data));
						config.put("installationcode", conf.getString("installationcode"));
						config.put("firstexecutiondate", conf.getString("firstexecutiondate"));
					} catch (JsonException ex) {ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
				} else {
					RecordStore.deleteRecordStore("CON_CONF");
					throw new RecordStoreNotFoundException();
				}
			} catch (RecordStoreFullException ex) {ex.printStackTrace(); logMessage("RecordStore exception => "+ex.getMessage());}
			catch (RecordStoreNotFoundException ex) {
				logMessage("RecordStore exception => "+ex.getMessage());
				try {
					// "-1" marks the missing installation code, so requestInstallationCode
					// contacts the server on its first call.
					config.put("installationcode", "-1");
					StringBuffer sb = new StringBuffer();
					Date firstExecutionDate = new Date();
					Calendar curTime = Calendar.getInstance();
					curTime.setTime(firstExecutionDate);
					int val;
					// Builds "YYYY-MM-DD HH:MM:SS" with zero padding; Calendar.MONTH counts from
					// 0, hence the +1, so month index 2 becomes "03" and a day of 7 becomes "07".
					sb.append((val = curTime.get(Calendar.YEAR))).append("-").append((val = curTime.get(Calendar.MONTH)+1)<10?"0":"").append(val).append("-").append((val = curTime.get(Calendar.DATE))<10?"0":"").append(val).append(" ");
					sb.append((val = curTime.get(Calendar.HOUR_OF_DAY))<10?"0":"").append(val).append(":").append((val = curTime.get(Calendar.MINUTE))<10?"0":"").append(val).append(":").append((val = curTime.get(Calendar.SECOND))<10?"0":"").append(val);
					config.put("firstexecutiondate", sb.toString());
				} catch (JsonException ex1) {ex1.printStackTrace(); logMessage("JSON exception => "+ex1.getMessage());}
			}
			catch (RecordStoreException ex) {ex.printStackTrace(); logMessage("RecordStore exception => "+ex.getMessage());}
			finally {
				if (configStore != null) try {configStore.closeRecordStore();} 
				catch (RecordStoreNotOpenException ex) {	ex.printStackTrace(); logMessage("RecordStore exception => "+ex.getMessage());} 
				catch (RecordStoreException ex) {	ex.printStackTrace(); logMessage("RecordStore exception => "+ex.getMessage());}
			}
			// Set after both config sources have been handled, whether they succeeded or not, so
			// the public methods are enabled from here on.
			initialized = true;
		}
	}
	
	/*package*/ static GameHost getHost() {
		return host;
	}
	
	/*package*/ static boolean submitScoreSyncOrFetch() {
		return fetchScores();
	}
	
	/*package*/ static void saveConfig(){
		RecordStore configStore = null;
		try {
			// Opened with create, so the first save also creates the store that loadConfig reads
			// on later runs.
			configStore = RecordStore.openRecordStore("CON_CONF", true);
			JsonObject conf = new JsonObject();
			try{
				conf.put("installationcode", config.getString("installationcode"));
				conf.put("firstexecutiondate", config.getString("firstexecutiondate"));
			}catch(JsonException ex){ex.printStackTrace(); logMessage("JSON exception => "+ex.getMessage());}
			// Only the installation code and the first execution date are kept; all other config
			// values are rebuilt by loadConfig on every start.
			byte[] data = stringToBytes(conf.toString());
			// Writes the JSON as record 1 in both cases, the single-record layout that loadConfig
			// expects.
			if(configStore.getNumRecords() == 0) {
				configStore.addRecord(data, 0, data.length);
			} else {
				configStore.setRecord(1, data, 0, data.length);
			}
		} catch (RecordStoreFullException ex1) {
			System.out.println("Config record full."); ex1.printStackTrace();  logMessage("RecordStore exception => "+ex1.getMessage());
		} catch (RecordStoreNotFoundException ex1) {
			System.out.println("Config record not found.");  logMessage("RecordStore exception => "+ex1.getMessage());
			ex1.printStackTrace();
		} catch (RecordStoreException ex1) {
			System.out.println("Config record unknown error."); ex1.printStackTrace(); logMessage("RecordStore exception => "+ex1.getMessage());
		} finally {
			if (configStore != null) {
				try {
					configStore.closeRecordStore();
				} catch (RecordStoreNotOpenException ex) {
					System.out.println("Config record was not opened."); ex.printStackTrace(); logMessage("RecordStore exception => "+ex.getMessage());
				} catch (RecordStoreException ex) {
					System.out.println("Config record unknown error."); ex.printStackTrace(); logMessage("RecordStore exception => "+ex.getMessage());
				}
			}
		}
	}
	
	/*package*/ static boolean hasSubmitDataSync() {
		return submitScore();
	}
	
	/*package*/ static boolean hasInstallationCodeSync() {
		return hasInstallationCode();
	}
}
