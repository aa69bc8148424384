// Stand-in for the UC game SDK's AliNotInitException: thrown when an SDK call came before a successful init.
package cn.uc.gamesdk.exception;

public class AliNotInitException extends Exception {
	private static final long serialVersionUID = 1L;

	public AliNotInitException(String message) {
		super(message);
	}
}
