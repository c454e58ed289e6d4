/*
 * Holds a topic name read from a JSON object, plus helpers that build a list of topics from a JSON
 * array or from a reply body read as one. A missing name is wrapped in HttpException and printed
 * by the constructor, which leaves name null.
 */
package soltezo.talrilia.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * "话题"
 */
public class Topic implements Serializable{
	
	private static final long serialVersionUID = 121212112l;	
	private String name;
	public Topic(){
		
	}
	public Topic(JSONObject josn){
		try {
			this.init(josn);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	
	private void init(JSONObject josn) throws HttpException{
		try {
			name = josn.getString("name");        //话题名
		}catch (JSONException je) {
			throw new HttpException(josn.toString(), je);
		}
	}
	
	/**
	 * Returns null if the body cannot be read as a JSON array.
	 */
	public static List<Topic> list(Response res){
		List<Topic> messages = null;		
		try {
			JSONArray json = res.asJSONArray();
			messages = Topic.list(json);
		} catch (HttpException e) {
			e.printStackTrace();
		}
		return messages;
	}
	/**
	 * jsons must be non-null. An empty array gives null, and elements that are not objects are
	 * skipped.
	 */
	public static List<Topic> list(JSONArray jsons){
		List<Topic> messages = null;
		int size = jsons.length();
		for (int i = 0; i < size; i++) {
			if (messages == null) {
				messages = new ArrayList<Topic>(size);
			}
			try {
				messages.add(new Topic(jsons.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return messages;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}	
}
