/*
 * Holds recommendation counts for one user, read by init with strict getters for userid,
 * recommend_count and recommend_me_count. A missing or mistyped key is wrapped in HttpException,
 * which carries the whole object's text, and the constructor prints it, leaving the remaining
 * fields at their defaults.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;

import soltezo.talrilia.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendCount implements Serializable{
	private static final long serialVersionUID = 231321L;
	private String userid;				//被推荐人ID
	private int recommend_count;	//呗推荐次数
	private int recommend_me_count;		//推荐别人的次数
	
	public RecommendCount(JSONObject josn){
		try {
			this.init(josn);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	
	private void init(JSONObject josn) throws HttpException{
		try{
			userid = josn.getString("userid");
			recommend_count = josn.getInt("recommend_count");
			// This key is read last, so its failure keeps the two earlier values.
			recommend_me_count = josn.getInt("recommend_me_count");
		}catch (JSONException je) {
			throw new HttpException(josn.toString(), je);
		}
		
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public int getRecommend_count() {
		return recommend_count;
	}

	public void setRecommend_count(int recommendCount) {
		recommend_count = recommendCount;
	}

	public int getRecommend_me_count() {
		return recommend_me_count;
	}

	public void setRecommend_me_count(int recommendMeCount) {
		recommend_me_count = recommendMeCount;
	}
	
	
}
