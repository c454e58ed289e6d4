/*
 * Bridges request parameters and parsed results. sendRequest turns a RequestParams into the
 * matching BaseRequest subclass by its type. After the response bytes are stored on that request
 * with setResponseBytes, queryList reads getBody and dispatches on the same type to a parser that
 * returns an ArrayList. Types 1 and 7 yield StockRecord lists, 2 a LoginResult, 4 a StockGroup, 5
 * and 6 an OperationResult, and the rest raw text or values built by StockUtils. Type 4 also
 * writes the group id into the static groupid field of TalriLiaStockInterface.
 */
package unnamed;

import android.util.Log;

import com.talrilia.stock.TalriLiaStockInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser implements RemoteService {

    /**
     * Type 10: wraps the whole response text as the single element of a list, or returns null when
     * it is empty. String.valueOf turns a null body into the text "null".
     */
    private ArrayList parseStringResult(int requestType, BaseRequest request) {
        String body = "";

        try {
            body = String.valueOf(request.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList list;
        if (StockUtils.isEmpty(body)) {
            list = null;
        } else {
            list = new ArrayList();
            list.add(body);
        }
        return list;
    }

    /**
     * Null rows and rows with no fields are skipped by parseStockRecords.
     */
    private static final boolean isEmptyRow(String[] row) {
        return row == null || row.length == 0;
    }

    /**
     * Type 9: the GBK text from RankRequest is handed whole to StockUtils.parseAttentionRank; a
     * failure reading the body leaves it as the empty string.
     */
    private ArrayList parseAttentionRanks(int requestType, BaseRequest request) {
        String body = "";

        try {
            body = String.valueOf(request.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StockUtils.parseAttentionRank(body);

    }

    /**
     * Type 8: always returns a one-element list holding whatever StockUtils.parseFollowCount
     * yields, even for an empty body.
     */
    private ArrayList parseFollowCount(int requestType, BaseRequest request) {
        String body = "";

        try {
            body = String.valueOf(request.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList list = new ArrayList();
        list.add(StockUtils.parseFollowCount(body));
        return list;
    }

    /**
     * Type 11: the response text goes straight to StockUtils.parseAttentionList.
     */
    private ArrayList parseAttentionList(int requestType, BaseRequest request) {
        String body = "";

        try {
            body = String.valueOf(request.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StockUtils.parseAttentionList(body);
    }

    /**
     * Type 2: scans the reply for <state>, <userid> and <usertoken> tags without an XML parser.
     * For example, "<state>200</state><userid>42</userid>" gives tagStart 0, value start 7 and
     * valueEnd 10 at the next '<', so status is 200 and userId is "42". With no <usertoken> tag,
     * the token stays null.
     */
    private ArrayList parseLoginResult(int requestType, BaseRequest request) {
        String body = String.valueOf(request.getBody());
        LoginResult loginResult;
        ArrayList list;
        int tagStart;
        int valueEnd;
        if(StockUtils.isEmpty(body)) {
            list = null;
        } else {
            loginResult = new LoginResult(request.getType());
            list = new ArrayList(1);
            // each value runs from the end of its tag to the next '<'
            tagStart = body.indexOf("<state>");
            if(tagStart != -1) {
                valueEnd = body.indexOf(60, "<state>".length() + tagStart);
                if(valueEnd != -1) {
                    // A non-numeric state throws NumberFormatException, which queryList turns into
                    // a null result.
                    loginResult.setStatus(Integer.parseInt(body.substring(tagStart + "<state>".length(), valueEnd)));
                }

                // If the state tag has no following '<', status keeps its default 0 and is
                // returned like any other non-200 status, without user data.
                if(loginResult.getStatus() != 200) {
                    list.add(loginResult);
                } else {
                    tagStart = body.indexOf("<userid>");
                    if(tagStart != -1) {
                        valueEnd = body.indexOf(60, "<userid>".length() + tagStart);
                        if(valueEnd != -1) {
                            loginResult.setUserId(body.substring(tagStart + "<userid>".length(), valueEnd));
                        }
                    }

                    tagStart = body.indexOf("<usertoken>");
                    if(tagStart != -1) {
                        valueEnd = body.indexOf(60, "<usertoken>".length() + tagStart);
                        if(valueEnd != -1) {
                            loginResult.setUserToken(body.substring(tagStart + "<usertoken>".length(), valueEnd));
                        }
                    }

                    list.add(loginResult);
                }
            } else {
                // A reply with no <state> tag at all is reported as status 109.
                loginResult.setStatus(109);
                list.add(loginResult);
            }
        }

        return list;
    }

    /**
     * Types 1 and 7: getBody must yield the String[][] from parseRows, or the cast throws and
     * queryList returns null. Each non-empty row becomes a StockRecord through StockRecordFactory.
     * The factory returns null, dropping the row, when the type has no field list or the row's
     * field count differs.
     */
    private ArrayList parseStockRecords(int requestType, BaseRequest request) {
        String[][] rows = (String[][])request.getBody();
        ArrayList list;
        if(rows != null && rows.length != 0) {
            int rowCount = rows.length;
            list = new ArrayList();
            // Without a StockListRequest, records get page offset 0 and flag -1.
            int pageCount = 0;
            int totalCount = -1;
            if(request instanceof StockListRequest) {
                StockListRequest listRequest = (StockListRequest)request;
                pageCount = listRequest.getPageCount();
                totalCount = listRequest.getTotalCount();
            }

            StockRecord record;
            for(int row = 0; row < rowCount; ++row) {
                if(!isEmptyRow(rows[row])) {
                    record = StockRecordFactory.createRecord(requestType, rows[row]);
                    if(record != null) {
                        record.setFlag(totalCount);
                        // Type 1 records keep the index set from their field 51; other types get
                        // pageCount plus the row position. Skipped rows still advance row, so with
                        // pageCount 0 the rows [a, empty, c] give indices 0 and 2.
                        if(requestType != 1) {
                            record.setIndex(pageCount + row);
                        }


                        list.add(record);
                    }
                }
            }
        } else {
            list = null;
        }

        return list;
    }

    /**
     * Type 3: the request must be a PriceQueryRequest. getType2 of 1 or 2 selects which StockUtils
     * JSON extraction is applied with getContent. Any other value, or another request class,
     * returns an empty but non-null list.
     */
    private ArrayList parsePriceQuery(int requestType, BaseRequest request) {
        String body = String.valueOf(request.getBody());
        ArrayList list;
        if(StockUtils.isEmpty(body)) {
            list = null;
        } else {
            list = new ArrayList();
            if(request instanceof PriceQueryRequest) {
                PriceQueryRequest priceRequest = (PriceQueryRequest)request;
                if(priceRequest.getType2() == 1) {
                    list.add(StockUtils.getJsonValues(body, priceRequest.getContent()));
                } else if(priceRequest.getType2() == 2) {
                    list.add(StockUtils.getTrimmedJsonValues(body, priceRequest.getContent()));
                }
            }
        }

        return list;
    }

    /**
     * Type 4: expects JSON whose stockdata field is a JSON array held as a string. It reads
     * stockno, then code, gid, gname, groupid and gsort from the first group only.
     */
    private ArrayList parseStockGroup(int requestType, BaseRequest request) {
        String body = String.valueOf(request.getBody());
        Log.v("weibo...", "responseData=" + body);
        ArrayList list;
        if(StockUtils.isEmpty(body)) {
            list = null;
        } else {
            String stockCodes = "";
            String stockNo = "";
            String gid = "";
            String groupName = "";
            String groupSort = "";
            String groupId = "";

            try {
                JSONObject json = new JSONObject(body);
                String stockData = json.getString("stockdata");
                stockNo = json.getString("stockno");
                JSONArray groups = new JSONArray(stockData);

                for(int index = 0; index < groups.length(); ++index) {
                    // only the first group is read
                    if(index > 0) {
                        break;
                    }

                    String groupText = groups.getString(index);
                    JSONObject group = new JSONObject(groupText);
                    stockCodes = group.getString("code");
                    JSONArray codeArray = new JSONArray(stockCodes);
                    // org.json join quotes string elements, so ["600000","000001"] joins to
                    // "600000","000001", and the loop below strips the quotes to give
                    // 600000,000001.
                    stockCodes = codeArray.join(",");
                    StringBuffer buffer = new StringBuffer();
                    String[] codes = stockCodes.split(",");
                    int codeCount = codes.length;

                    for(int codeIndex = 0; codeIndex < codeCount; ++codeIndex) {
                        String code = codes[codeIndex].replace("\"", "");
                        buffer.append(code);
                        if(codeIndex != codeCount - 1) {
                            buffer.append(",");
                        }
                    }

                    stockCodes = buffer.toString();
                    gid = group.getString("gid");
                    groupName = group.getString("gname");
                    groupId = group.getString("groupid");
                    groupSort = group.getString("gsort");
                }
            } catch (Exception e) {
                // A parse failure keeps whatever values were read so far, empty strings otherwise,
                // and a StockGroup is still returned.
                e.printStackTrace();
            }

            list = new ArrayList(1);
            StockGroup stockGroup = new StockGroup(requestType);
            stockGroup.setStockCodes(stockCodes);
            stockGroup.setStockNo(stockNo);
            stockGroup.setGid(gid);
            stockGroup.setGroupName(groupName);
            stockGroup.setGroupId(groupId);
            stockGroup.setGroupSort(groupSort);
            // Shared static state: every type 4 parse that reaches here overwrites the global
            // group id, with an empty string when groupid was not read.
            TalriLiaStockInterface.groupid = groupId;
            list.add(stockGroup);
        }

        return list;
    }

    /**
     * Types 5 and 6: read success and message from a JSON reply. If the body is not JSON or lacks
     * success, success stays "0". A missing message alone still keeps the success already read.
     */
    private ArrayList parseOperationResult(int requestType, BaseRequest request) {
        String body = String.valueOf(request.getBody());
        ArrayList list;
        if(StockUtils.isEmpty(body)) {
            list = null;
        } else {
            String success = "0";
            String message = "";

            try {
                JSONObject json = new JSONObject(body);
                success = json.getString("success");
                message = json.getString("message");
            } catch (Exception e) {
                ;
            }

            list = new ArrayList(1);
            OperationResult result = new OperationResult(requestType);
            if(!StockUtils.isEmpty(success)) {
                // A non-numeric success throws here, and queryList then returns null.
                result.setSuccess(Integer.parseInt(success));
            }

            result.setMessage(message);
            list.add(result);
        }

        return list;
    }


    /**
     * Type 7 shares the row-to-record path with type 1.
     */
    private ArrayList parseStockRecordList(int requestType, BaseRequest request) {
        return this.parseStockRecords(requestType, request);
    }

    @Override
    public ArrayList queryList(BaseRequest request) {
        ArrayList result = null;
        // A null request, or a type with no case such as 12, returns null.
        if(request != null) {
            int type = request.getType();
            // a parse failure leaves the result null
            switch(type) {
                case 1:
                    try {
                        result = this.parseStockRecords(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 2:
                    try {
                        result = this.parseLoginResult(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 3:
                    try {
                        result = this.parsePriceQuery(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 4:
                    try {
                        result = this.parseStockGroup(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 5:
                case 6:
                    try {
                        result = this.parseOperationResult(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 7:
                    try {
                        result = parseStockRecordList(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 8:
                    try {
                        result = this.parseFollowCount(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 9:
                    try {
                        result = this.parseAttentionRanks(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 10:
                    try {
                        result = this.parseStringResult(type, request);
                    } catch (Exception e) {
                    }
                    break;
                case 11:
                    try {
                        result = this.parseAttentionList(type, request);
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;

            }
        }

        return result;
    }

    @Override
    public BaseRequest sendRequest(RequestParams params) {
        BaseRequest request = null;
        if (params != null) {
            int type = params.getType();
            switch (type) {
                case 1:
                    request = new StockListRequest(type, params.getCodeValue(), params.getSort(),
                            params.getCount());
                    break;
                case 2:
                    request = new UserRegisterRequest(type, params.getUsername(),
                            params.getPassword(), params.getEmail(), params.getMobile());
                    break;
                case 3:
                    request = new PriceQueryRequest(type, params.getAmount(),
                            params.getToken());
                    break;
                case 4:
                    request = new GroupListRequest(type, params.getPid());
                    break;
                case 5:
                case 6:
                    request = new StockGroupEditRequest(type, params.getGname(),
                            params.getCodeValue(), params.getGroupid(), params.getPid());
                    break;
                case 11:
                    request = new InnerCodeRequest(type, params.getCode());
                    break;
                case 9:
                    request = new RankRequest(type);
                    break;
                case 7:
                    request = new LongParamRequest(type, params.getTimestamp());
                    break;
                // Builds the same request class as type 7, but queryList has no case for 12, so
                // parsing its result gives null.
                case 12:
                    request = new LongParamRequest(type, params.getTimestamp());
                    break;
                case 10:
                    request = new PidRequest(type, params.getRemark());
                    break;
                case 8:
                    // Falls through into default, which only breaks, so this request is still
                    // returned.
                    request = new StockQuoteRequest(type, params.getPage());

                default:
                    break;
            }
        }
        return request;
    }

}
