// Stand-in for the UC game SDK's AliLackActivityException: thrown when no activity was handed to an SDK call.
package cn.uc.gamesdk.exception;

public class AliLackActivityException extends Exception {
	private static final long serialVersionUID = 1L;

	public AliLackActivityException(String message) {
		super(message);
	}
}
