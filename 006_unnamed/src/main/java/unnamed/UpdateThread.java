package unnamed;

final class UpdateThread extends Thread 
{
	
	/** The message popup. */
	private final TextPopup messagePopup;
		
	/**
	 * Instantiates a new update thread.
	 *
	 * @param messagePopup the message popup
	 */
	UpdateThread(TextPopup messagePopup) 
	{
		this.messagePopup = messagePopup;
	}
	
	/**
	 * Keeps updating the popup until it has closed.
	 */
	public final void run() 
	{
		// Calls update back to back until the state returns to 0, then the thread ends.
		while(TextPopup.getState() != 0)
		{
			messagePopup.update();
		}
	}
}
