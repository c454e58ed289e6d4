/*
 * Serializable bag of inputs for one request. ResponseParser.sendRequest reads type to pick a
 * request class, then pulls only the fields that class needs, so all other fields are ignored for
 * that type. The fields used by each type are noted below.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestParams implements Serializable {

    private int type;

    /**
     * Read for type 1 as the stock code of a list request, and for types 5 and 6 as the codes to
     * add in a group edit.
     */
    private String codeValue;

    /**
     * Passed as the queryType of a type 1 list request and sent as its type= parameter.
     */
    private int count;

    private String username;

    private String password;

    private String email;

    private String mobile;

    /**
     * Read only for type 3, together with amount.
     */
    private String token;

    /**
     * Sent as the user token: for types 5 and 6 in the group edit request, and for type 4 in the
     * group list request.
     */
    private String pid;

    /**
     * For types 5 and 6, passed as the codes to delete.
     */
    private String groupid;

    /**
     * For types 5 and 6, passed into the group id position of the edit request, where an empty or
     * null value is sent as 0.
     */
    private String gname;

    /**
     * Kept as the long value of the request for types 7 and 12.
     */
    private long timestamp;

    /**
     * For type 10, sent as the pid query value.
     */
    private String remark;

    private int amount;

    /**
     * For type 11, sent as the innercode query value.
     */
    private String code;

    private List items = new ArrayList();

    /**
     * For type 8, sent as the stockCode query value.
     */
    private String page;

    private int sort;

    public RequestParams(int type) {
        this.type = type;
    }

    public String getGname() {
        return gname;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setGname(String gname) {
        this.gname = gname;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getType() {
        return type;
    }

    public int getSort() {
        return sort;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getPid() {
        return pid;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getPage() {
        return page;
    }

    public int getCount() {
        return count;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public long getTimestamp() {
        return timestamp;

    }

    public int getAmount() {

        return amount;

    }

}
