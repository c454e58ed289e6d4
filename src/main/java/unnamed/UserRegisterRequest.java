/*
 * GET request that sends username, password, email and mobile as query parameters. ResponseParser
 * builds it for type 2 and parses its UTF-8 reply as a login result.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserRegisterRequest extends BaseRequest {

    private String username;

    private String password;

    private String email;

    private String mobile;

    public UserRegisterRequest(int type, String username, String password, String email, String mobile) {
        this.type = type;
        this.username = username;
        this.password = password;
        this.email = email;
        this.mobile = mobile;
    }

    @Override
    public int getRequestFlags() {
        return 0;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String buildQuery() {
        StringBuffer buffer = new StringBuffer();
        String encodedName = this.username;

        try {
            // Only the username is percent-encoded, using GBK bytes; if GBK is unsupported the raw
            // name is kept. The other values are appended as they are, and a null value appears as
            // the text null.
            encodedName = URLEncoder.encode(this.username, "GBK");
        } catch (UnsupportedEncodingException e) {
            ;
        }

        buffer.append("username").append("=").append(encodedName).append("&").append("password").append("=").append(this.password).append("&").append("email").append("=").append(this.email).append("&").append("mobile").append("=").append(this.mobile);
        // trim removes whitespace only at the two ends, such as trailing spaces in mobile.
        return buffer.toString().trim();
    }

    @Override
    public Object getBody() {
        return StockUtils.bytesToUtf8(this.responseBytes);
    }
}
