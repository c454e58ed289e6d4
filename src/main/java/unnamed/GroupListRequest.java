/*
 * GET request that sends the fixed query groupid=0 and carries the user token in url. It returns
 * the response decoded as UTF-8 text for ResponseParser's group parsing.
 */
package unnamed;

public class GroupListRequest extends BaseRequest {

    public GroupListRequest(int type, String userToken) {
        this.type = type;
        this.url = "usertoken=" + userToken;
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
        buffer.append("groupid").append("=").append("0");
        return buffer.toString();
    }

    @Override
    public Object getBody() {
        return StockUtils.bytesToUtf8(this.responseBytes);
    }
}
