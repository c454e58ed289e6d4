/*
 * GET request with an empty query that keeps a long value, such as a timestamp from RequestParams.
 * It exposes the response both as parsed rows and as GBK text.
 */
package unnamed;

public class LongParamRequest extends BaseRequest {

    private long longValue;

    public LongParamRequest(int type, long longValue) {
        this.type = type;
        this.longValue = longValue;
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
        return "";
    }

    @Override
    public Object getBody() {
        return this.parseRows();
    }

    /**
     * Must run before getBody, because parseRows clears responseBytes.
     */
    public String getDecodedText() {
        return StockUtils.bytesToString(this.responseBytes, "GBK");
    }

    public long getLongValue() {
        return longValue;
    }
}
