/*
 * Holds the status block shared by responses. A subclass such as BlackUsers passes the status JSON
 * object to initBase before parsing its own data, and reads the outcome through these getters.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;

import soltezo.talrilia.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常用状态
 */
public class BaseObj implements Serializable {

	private static final long serialVersionUID = 13121212L;
	/**
	 * 是否成功 1or0
	 */
	private int is_success;
	/**
	 * 是否有记录
	 */
	private int has_record;
	/**
	 * 状态码
	 */
	private String status_code;
	/**
	 * 记录数
	 */
	private int record_count;
	/**
	 * 是否成功 1or0
	 */
	private int is_success2;
	/**
	 * 状态码
	 */
	private String status_code2;

	/**
	 * Reads exactly four keys. is_success2 and status_code2 are never set here and change only
	 * through their setters. A missing or non-numeric key makes org.json throw JSONException,
	 * which is rethrown as HttpException carrying the full status JSON. Fields read before the
	 * failing key keep their new values.
	 */
	public void initBase(JSONObject json) throws HttpException {
		try {
			is_success = json.getInt("is_success");
			has_record = json.getInt("has_record");
			status_code = json.getString("status_code");
			record_count = json.getInt("record_count");
		} catch (JSONException je) {
			throw new HttpException(json.toString(), je);
		}
	}

	public int getIs_success() {
		return is_success;
	}

	public void setIs_success(int is_success) {
		this.is_success = is_success;
	}

	public int getHas_record() {
		return has_record;
	}

	public void setHas_record(int has_record) {
		this.has_record = has_record;
	}

	public String getStatus_code() {
		return status_code;
	}

	public void setStatus_code(String status_code) {
		this.status_code = status_code;
	}

	public int getRecord_count() {
		return record_count;
	}

	public void setRecord_count(int record_count) {
		this.record_count = record_count;
	}

	public int getIs_success2() {
		return is_success2;
	}

	public void setIs_success2(int is_success2) {
		this.is_success2 = is_success2;
	}

	public String getStatus_code2() {
		return status_code2;
	}

	public void setStatus_code2(String status_code2) {
		this.status_code2 = status_code2;
	}

}
