/*
 * POST request that adds and removes stock codes in a group. The constructor defaults an empty
 * group id to 0 and stores the user token in url. buildQuery writes a one-element stockdata array,
 * and getBody decodes the reply as GBK for ResponseParser's operation-result parsing.
 */
package unnamed;

public class StockGroupEditRequest extends BaseRequest {

    private String groupId = "0";

    private String addCode;

    private String delCode;

    public StockGroupEditRequest(int type, String groupId, String addCode, String delCode, String userToken) {
        this.type = type;
        if(StockUtils.isEmpty(groupId)) {
            this.groupId = "0";
        } else {
            this.groupId = groupId;
        }

        this.addCode = addCode;
        this.delCode = delCode;
        this.url = "usertoken=" + userToken;
    }

    @Override
    public int getRequestFlags() {
        return 0;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String buildQuery() {
        StringBuffer buffer = new StringBuffer();
        // Values go in unescaped, with gid and gsort fixed at 0 and a fixed group name. For
        // groupId "3", addCode "A" and delCode "B", the text ends with
        // groupid:3,addcode:'A',delcode:'B'}]; a null code appears as null inside its quotes.
        buffer.append("stockdata").append("=").append("[{").append("gid").append(":").append("0").append(",").append("gname").append(":").append("\'自选股\'").append(",").append("gsort").append(":").append("0").append(",").append("groupid").append(":").append(this.groupId).append(",").append("addcode").append(":").append("\'").append(this.addCode).append("\'").append(",").append("delcode").append(":").append("\'").append(this.delCode).append("\'").append("}]");
        return buffer.toString();
    }

    @Override
    public Object getBody() {
        return StockUtils.bytesToString(this.responseBytes, "gbk");
    }
}
