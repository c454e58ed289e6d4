/*
 * GET request with the fixed query ranktype=totalfollow whose response is decoded as GBK.
 * ResponseParser passes that text to its attention-rank parsing for type 9.
 */
package unnamed;

public class RankRequest extends BaseRequest {

    public RankRequest(int type) {
        this.type = type;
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
        buffer.append("ranktype").append("=").append("totalfollow");
        return buffer.toString();
    }

    @Override
    public Object getBody() {
        String body = "";

        try {
            body = new String(this.responseBytes, "GBK");
        } catch (Exception e) {
            ;
        }

        return body;
    }
}
