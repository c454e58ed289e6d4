package soltezo.talrilia.pojo;

import soltezo.talrilia.http.Response;

/**
 * Result of modifypassword.aspx. No caller reads the reply, so nothing is parsed.
 */
public class ReturnInfo {

	public ReturnInfo(Response res) {

	}
}
