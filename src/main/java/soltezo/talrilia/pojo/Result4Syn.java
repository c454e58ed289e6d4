/*
 * Parses a synchronization reply whose body is decoded as GBK and read directly as JSON, with no
 * XML conversion. init takes the integer success and the strings message and stockno; the first
 * missing key stops it, and each failure is printed, leaving the remaining fields at their
 * defaults.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;

public class Result4Syn implements Serializable {
	
	private static final long serialVersionUID = 142322323L;

	private int success;
	
	private String message;
	
	private String stockno;
	
	public Result4Syn(Response res){
		try {
			String str = res.asString("GBK");
			JSONObject josn = new JSONObject(str);						
			try {
				init(josn);
			} catch (HttpException e) {
				e.printStackTrace();
			}								
		} catch (HttpException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public Result4Syn(JSONObject josn){
		
	}
	
	private void init(JSONObject josn) throws HttpException{
		try{
			// success is read first, so it keeps its value even if message or stockno is missing.
			success = josn.getInt("success");
			message = josn.getString("message");
			stockno = josn.getString("stockno");
		}catch (JSONException je) {
			throw new HttpException(josn.toString(), je);
		}
		
	}

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getStockno() {
		return stockno;
	}

	public void setStockno(String stockno) {
		this.stockno = stockno;
	}
	
}
