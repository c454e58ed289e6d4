/*
 * Plain holder for the first group read by ResponseParser's type 4 parsing. stockCodes is a
 * comma-joined code list without quotes, the other strings are copied from the reply as read, and
 * id stores the request type.
 */
package unnamed;

public class StockGroup {

    private int id;

    private String stockNo;

    private String stockCodes;

    private String gid;

    private String groupName;

    private String groupId;

    private String groupSort;

    public StockGroup(int id) {
        this.id = id;
    }

    public String getStockCodes() {
        return stockCodes;
    }

    public void setStockCodes(String stockCodes) {
        this.stockCodes = stockCodes;
    }

    public void setStockNo(String stockNo) {
        this.stockNo = stockNo;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupSort(String groupSort) {
        this.groupSort = groupSort;
    }

}
