/*
 * Parses a blacklist response that arrives as XML. The text is converted with XML.toJSONObject,
 * result/status goes to BaseObj.initBase, and result/data/blacklists/blacklist becomes BlackUser
 * objects.
 */
package soltezo.talrilia.pojo;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

/**
 * 黑名单用户列表 blacklists
 */
public class BlackUsers extends BaseObj {

	private static final long serialVersionUID = 16741232L;

	private List<BlackUser> blackUsers;

	public BlackUsers(Response res) {
		try {
			String xml = res.asString();

			JSONObject json = XML.toJSONObject(xml);
			// Each level is checked with isNull, so a response missing result, data, blacklists or
			// blacklist leaves blackUsers null rather than failing.
			if (!json.isNull("result")) {
				JSONObject result = json.getJSONObject("result");

				if (!result.isNull("status")) {
					JSONObject status = result.getJSONObject("status");
					super.initBase(status);
				}
				if (!result.isNull("data")) {
					JSONObject data = result.getJSONObject("data");
					if (!data.isNull("blacklists")) {
						JSONObject blacklists = data.getJSONObject("blacklists");
						if (!blacklists.isNull("blacklist")) {
							// a single entry comes as an object instead of an array
							try {
								JSONArray list = blacklists.getJSONArray("blacklist");
								blackUsers = BlackUser.list(list);
							} catch (JSONException e) {
								// If blacklist is neither an array nor an object, this call throws
								// too. The outer catch then prints the error, and blackUsers stays
								// null.
								JSONObject oneObj = blacklists.getJSONObject("blacklist");
								BlackUser blackUser = new BlackUser(oneObj);
								blackUsers = new ArrayList<BlackUser>();
								blackUsers.add(blackUser);
							}
						}
					}
				}
			}
		} catch (HttpException e) {
			// Every failure, including one from initBase, is only printed. The object keeps any
			// status fields set before the failure, and blackUsers may be null.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<BlackUser> getBlackUsers() {
		return blackUsers;
	}

	public void setBlackUsers(List<BlackUser> blackUsers) {
		this.blackUsers = blackUsers;
	}

}
