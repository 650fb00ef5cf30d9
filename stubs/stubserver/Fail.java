/*
 * Part of the backend server stand-in (see StubServer): a call's error. Thrown by a handler, it
 * becomes the envelope's error_code/error_msg (HttpConnection then calls onFail(msg, code)).
 */
package stubserver;

public class Fail extends RuntimeException {

	/** Sign-in missing, unknown or expired. */
	public static final int SIGNIN = 99;

	public final int code;

	public Fail(int code, String msg) {
		super(msg);
		this.code = code;
	}
}
