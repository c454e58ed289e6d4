package soltezo.talrilia.http;

/**
 * Failure of a request or of reading its reply.
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = 1213121L;

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
