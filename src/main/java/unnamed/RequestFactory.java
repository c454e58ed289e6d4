package unnamed;

public class RequestFactory {
    public RequestFactory() {
        super();
    }

    public static RequestParams createRequest(int requestType) {
        return new RequestParams(requestType);
    }

    public static RequestParams createWithCodeAndName(int requestType, int code,
            String name) {
        RequestParams request = new RequestParams(requestType);
        request.setType(code);
        request.setCount(name);
        return request;
    }

    public static RequestParams createWithTimestamp(int requestType, long timestamp) {
        RequestParams request = new RequestParams(requestType);
        request.setTimestamp(timestamp);
        return request;
    }

    public static RequestParams createWithText(int requestType, String text) {
        RequestParams request = new RequestParams(requestType);
        request.setEmail(text);
        return request;
    }

    public static RequestParams createWithStockAndRange(int requestType,
            String stocks, int start, int end) {
        RequestParams request = new RequestParams(requestType);
        request.setMobile(stocks);
        request.setRangeStart(start);
        request.setRangeEnd(end);
        return request;
    }

    public static RequestParams createForType(int requestType, String name, String id, String code){
        RequestParams request = new RequestParams(requestType);
        request.setEmail(code);
        request.setGname(name);
        if (requestType == 5) {
            request.setMobile(id);
            request.setGroupid("");
        } else if (requestType == 6){
            request.setMobile("");
            request.setGroupid(id);
        }
        return request;
    }

    public static RequestParams createWithFourFields(int requestType,
            String sort, String code, String username, String password) {
        RequestParams request = new RequestParams(requestType);
        request.setSort(sort);
        request.setCode(code);
        request.setUsername(username);
        request.setPassword(password);
        return request;
    }

    public static RequestParams createWithValue(int requestType, String value) {
        RequestParams request = new RequestParams(requestType);
        request.setPid(value);
        return request;
    }

    public static RequestParams createWithLabel(int requestType, String label) {
        RequestParams request = new RequestParams(requestType);
        request.setCodeValue(label);
        return request;
    }

    public static RequestParams createWithCode(int requestType, String code) {
        RequestParams request = new RequestParams(requestType);
        request.setType(code);
        return request;
    }
}
