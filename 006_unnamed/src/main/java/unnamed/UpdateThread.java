package unnamed;

final class UpdateThread extends Thread 
{
	
	/** The message popup. */
	private final MessagePopup messagePopup;
		
	/**
	 * Instantiates a new update thread.
	 *
	 * @param messagePopup the message popup
	 */
	UpdateThread(MessagePopup messagePopup) 
	{
		this.messagePopup = messagePopup;
	}
	
	/**
	 * Keeps updating the popup until it has closed.
	 */
	public final void run() 
	{
		while(MessagePopup.getState() != 0)
		{
			messagePopup.update();
		}
	}
}
