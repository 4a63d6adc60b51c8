/*
 * Single-method contract that reports, as a Boolean, whether a given URL is allowed.
 */
package jalvotia.robots;

public interface Rule {
	
	public Boolean isAllowed( String url );

}
