package org.lanririx.breathe.connection;

/**
 * Enum for HTTPRequest methods
 */
public enum RequestMethod {
	/**
	 * Only these two methods are defined here.
	 */
	GET, POST
}
