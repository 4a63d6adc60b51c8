/*
 * Checked exception that carries a text message.
 */
package jalvotia.robots;

public class NoRobotException extends Exception {
	
	public NoRobotException( String message ) {
		super( message );
	}
	
	/**
	 * Keeps only the cause's message text, appended after a " :::: " separator.
	 */
	public NoRobotException( String message, Throwable t ) {
		super( message + " :::: " + t.getMessage() );
	}

}
