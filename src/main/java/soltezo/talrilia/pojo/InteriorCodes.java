/*
 * Serializable holder for a code buffer, an int success flag and a status code string. Nothing
 * here parses or checks these values; they are filled only through the setters.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;

public class InteriorCodes implements Serializable{
	private static final long serialVersionUID = 122121L;
	private StringBuffer codes;
	private int is_success;
	private String status_code;
	
	public StringBuffer getCodes() {
		return codes;
	}
	public void setCodes(StringBuffer codes) {
		this.codes = codes;
	}
	public int getIs_success() {
		return is_success;
	}
	public void setIs_success(int is_success) {
		this.is_success = is_success;
	}
	public String getStatus_code() {
		return status_code;
	}
	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

}
