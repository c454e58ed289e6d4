/*
 * Holds the signed-in user's details, either set through setters after the no-argument constructor
 * or parsed from a login response. The response constructor converts the XML body to JSON and
 * reads the wapuser element. The user fields are read only when its error code is 1. None of the
 * public string constants is read anywhere in this class.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class LoginInfo implements Serializable {

	public final static String USERDEFAULT="isdefault";
	public final static String ID="_id";
	public final static String USERID ="userid";
	public final static String USERNAME ="username";
	public final static String USERPWD ="pwd";
	public final static String USERCOOKIE="cookie";
	public final static String USERLOGIN="longin";
	public final static String USEREMAIL="email";
	public final static String USERTOKEN="token";
	public final static String USERTYPE="type";
	private static final long serialVersionUID = 13442111L;
	private long userid;
	private String username;
	private String email;
	private String sessionid;
	private String cookie;
	private int error;
	private UserInfo user;
	/**
	 * user, userpwd and useToken are never set from the response; they change only through their
	 * setters.
	 */
	private boolean useToken = false;
	private String userpwd;

	public LoginInfo() {}

	public LoginInfo(Response res) {
		try {
			String text = res.asString();
			JSONObject obj = XML.toJSONObject(text);
			if (!obj.isNull("wapuser")) {
				JSONObject json = obj.getJSONObject("wapuser");
				// error is stored first and stays set even when it is not 1. In that case userid,
				// username, email, sessionid and cookie keep their defaults.
				this.error = json.getInt("error");
				if (error == 1) {
					this.userid = json.getLong("userid");
					this.username = json.getString("username");
					try {
						// URLDecoder turns each %XX sequence into a byte, reads the bytes as GBK
						// and turns '+' into a space. If GBK were unsupported, the still-encoded
						// username would be kept.
						String newStr = URLDecoder.decode(this.username,
								"GBK");
						this.username = newStr;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// A missing key here throws JSONException, which is caught below, so fields
					// read before it stay set and later ones stay null.
					this.email = json.getString("email");
					this.sessionid = json.getString("sessionid");
					this.cookie = json.getString("cookie");
				}
			}

		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public long getUserid() {
		return userid;
	}
	public void setUserid(long userid) {
		this.userid = userid;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getSessionid() {
		return sessionid;
	}
	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}
	public String getCookie() {
		return cookie;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public String getUserpwd() {
		return userpwd;
	}

	public void setUserpwd(String userpwd) {
		this.userpwd = userpwd;
	}

	public UserInfo getUser() {
		return user;
	}

	public void setUser(UserInfo user) {
		this.user = user;
	}

	public boolean isUseToken() {
		return useToken;
	}

	public void setUseToken(boolean useToken) {
		this.useToken = useToken;
	}

}
