package unnamed;

/**
 * Callbacks of the game that the scores threads invoke through {@code OnlineScores.getHost()}.
 */
public interface GameHost {

	/** Puts the name, avatar and best scores into the submission (before /addOnlineScore). */
	public void loadText();

	/** Sets the results, tables and position wanted (before /getOnlineScores). */
	public void loadLayout();

	/** Copies the loaded scoreboard into the game (after a successful fetch). */
	public void fillCells();
}
