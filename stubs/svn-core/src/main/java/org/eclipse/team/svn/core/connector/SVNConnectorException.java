/*
 * Stand-in for Subversive (not served by any registry): the error of a failed SVN call.
 */
package org.eclipse.team.svn.core.connector;

/**
 * Thrown when the SVN client cannot answer.
 */
public class SVNConnectorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message what failed
	 */
	public SVNConnectorException(String message) {
		super(message);
	}
}
