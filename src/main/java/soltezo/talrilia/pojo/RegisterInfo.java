package soltezo.talrilia.pojo;

/**
 * 注册结果
 */
public class RegisterInfo extends BaseObj {

	private static final long serialVersionUID = 12131415L;
	private String email;
	private String mobile;
	private String userName;
	private String password;

	public void setEmail(String email) {
		this.email = email;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
