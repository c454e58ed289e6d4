/*
 * Contract for sending RequestParams, which yields a BaseRequest, and for querying a raw list by
 * BaseRequest.
 */
package unnamed;

import java.util.ArrayList;

public interface RemoteService {
	public BaseRequest sendRequest(RequestParams params);
	public ArrayList queryList(BaseRequest request);
}
