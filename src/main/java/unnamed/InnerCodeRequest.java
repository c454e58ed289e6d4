/*
 * GET request whose query is innercode= followed by the code given at construction, appended
 * unencoded. The response is returned as UTF-8 text, which ResponseParser hands to its
 * attention-list parsing for type 11.
 */
package unnamed;

public class InnerCodeRequest extends BaseRequest {

    private String innerCode;

    public InnerCodeRequest(int type, String innerCode) {
        this.type = type;
        this.innerCode = innerCode;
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
        buffer.append("innercode").append("=").append(this.innerCode);
        return buffer.toString();
    }

    @Override
    public Object getBody() {
        return StockUtils.bytesToUtf8(this.responseBytes);
    }
}
