/*
 * Static helpers that create a RequestParams for a request type and fill a few of its fields. The
 * parameter names often differ from the setters they feed, so callers must follow the assignments
 * rather than the names.
 */
package unnamed;

public class RequestFactory {
    public RequestFactory() {
        super();
    }

    public static RequestParams createRequest(int requestType) {
        return new RequestParams(requestType);
    }

    /**
     * code is stored with setAmount and name with setToken.
     */
    public static RequestParams createWithCodeAndName(int requestType, int code,
            String name) {
        RequestParams request = new RequestParams(requestType);
        request.setAmount(code);
        request.setToken(name);
        return request;
    }

    public static RequestParams createWithTimestamp(int requestType, long timestamp) {
        RequestParams request = new RequestParams(requestType);
        request.setTimestamp(timestamp);
        return request;
    }

    public static RequestParams createWithText(int requestType, String text) {
        RequestParams request = new RequestParams(requestType);
        request.setPid(text);
        return request;
    }

    /**
     * start goes to setSort and end goes to setCount.
     */
    public static RequestParams createWithStockAndRange(int requestType,
            String stocks, int start, int end) {
        RequestParams request = new RequestParams(requestType);
        request.setCodeValue(stocks);
        request.setSort(start);
        request.setCount(end);
        return request;
    }

    /**
     * code becomes pid and name becomes gname. Type 5 stores id as codeValue with an empty
     * groupid, type 6 does the reverse, and any other type leaves both unset.
     */
    public static RequestParams createForType(int requestType, String name, String id, String code){
        RequestParams request = new RequestParams(requestType);
        request.setPid(code);
        request.setGname(name);
        if (requestType == 5) {
            request.setCodeValue(id);
            request.setGroupid("");
        } else if (requestType == 6){
            request.setCodeValue("");
            request.setGroupid(id);
        }
        return request;
    }

    /**
     * The fields are shifted: sort is stored as username, code as password, username as email and
     * password as mobile.
     */
    public static RequestParams createWithFourFields(int requestType,
            String sort, String code, String username, String password) {
        RequestParams request = new RequestParams(requestType);
        request.setUsername(sort);
        request.setPassword(code);
        request.setEmail(username);
        request.setMobile(password);
        return request;
    }

    public static RequestParams createWithValue(int requestType, String value) {
        RequestParams request = new RequestParams(requestType);
        request.setPage(value);
        return request;
    }

    public static RequestParams createWithLabel(int requestType, String label) {
        RequestParams request = new RequestParams(requestType);
        request.setRemark(label);
        return request;
    }

    public static RequestParams createWithCode(int requestType, String code) {
        RequestParams request = new RequestParams(requestType);
        request.setCode(code);
        return request;
    }
}
