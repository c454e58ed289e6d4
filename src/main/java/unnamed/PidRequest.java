/*
 * GET request with query pid= followed by the value given at construction. ResponseParser builds
 * it for type 10 from the params' remark and returns the UTF-8 response text as a one-element
 * list.
 */
package unnamed;

public class PidRequest extends BaseRequest {

    private String pid;

    public PidRequest(int type, String pid) {
        this.type = type;
        separator = "$|";
        fieldSeparator = "";
        this.pid = pid;
    }

    @Override
    public int getRequestFlags() {
        return 0;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String buildQuery() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("pid").append("=").append(this.pid);
        return buffer.toString();
    }

    @Override
    public Object getBody() {
        return StockUtils.bytesToUtf8(this.responseBytes);
    }


}
