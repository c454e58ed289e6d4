/*
 * GET request with query stockCode= followed by the given value, built for type 8 from the params'
 * page. Its UTF-8 response text goes to ResponseParser's follow-count parsing.
 */
package unnamed;

public class StockQuoteRequest extends BaseRequest {

    private String stockCode;

    public StockQuoteRequest(int type, String stockCode) {
        this.type = type;
        this.stockCode = stockCode;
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
        buffer.append("stockCode").append("=").append(this.stockCode);
        return buffer.toString();
    }

    @Override
    public Object getBody() {
        return StockUtils.bytesToUtf8(this.responseBytes);
    }
}
