/*
 * POST request for a stock list whose getBody returns the response split into rows by parseRows.
 * ResponseParser reads pageCount and totalCount from it to number and flag the resulting records.
 */
package unnamed;

public class StockListRequest extends BaseRequest {

    private String code;

    private int sort;

    private int queryType;

    private int pageCount;

    private int totalCount;

    public StockListRequest(int type, String code, int sort, int queryType) {
        this.type = type;
        this.code = code;
        this.sort = sort;
        this.queryType = queryType;
    }

    @Override
    public int getRequestFlags() {
        return 3;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String buildQuery() {
        StringBuffer buffer = new StringBuffer();
        // Only type 1 gets a query; any other type sends an empty one. For code "X", sort 2 and
        // queryType 5, the result is code=X&sort=2&type=5.
        if(this.type == 1) {
            buffer.append("code").append("=").append(this.code).append("&").append("sort").append("=").append(this.sort).append("&").append("type").append("=").append(this.queryType);
        }

        return buffer.toString();
    }

    @Override
    public Object getBody() {
        return this.parseRows();
    }

    public int getPageCount() {
        return pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
