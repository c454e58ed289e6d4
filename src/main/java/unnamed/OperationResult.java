/*
 * Result of an edit request: ResponseParser writes the number from the reply's success field
 * through setSuccess and the reply's message through setMessage, defaulting to an empty message.
 */
package unnamed;

public class OperationResult {

    private String message;

    private int code;

    private int success;

    public OperationResult(int success) {
        this.success = success;
    }

    public int getSuccess() {
        return code;
    }

    public void setSuccess(int success) {
        this.code = success;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

}
