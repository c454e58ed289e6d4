/*
 * A GET request whose flags code 0 makes HttpRequester take the whole reply as the body. getBody
 * returns it after StockUtils.bytesToUtf8.
 */
package unnamed;

public class PriceQueryRequest extends BaseRequest {
    private int type2;
    private String content;

    public PriceQueryRequest(int type, int type2, String content) {
        this.type = type;
        this.type2 = type2;
        this.content = content;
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
        // Content is appended as given: for type2 3 and content abc the query is t=3&c=abc, and
        // trim strips only outer whitespace.
        StringBuffer content = new StringBuffer();
        content.append("t").append("=").append(this.type2).append("&")
                .append("c").append("=").append(this.content);
        return content.toString().trim();
    }
    @Override
    public Object getBody() {
        return StockUtils.bytesToUtf8(this.responseBytes);
    }

    public int getType2() {
        return type2;
    }
    public String getContent() {
        return content;
    }

}
