/*
 * Reads a recommendation-list reply converted from XML to JSON, passes result.status to initBase,
 * and collects data.recommends.recommend into rclist. The recommend entry may be an array or a
 * single object, and either shape is turned into a list.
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

public class Recommends extends BaseObj{
	private static final long serialVersionUID = 1261212121l;
	private List<Recommend> rclist;
	public Recommends(Response res){
		try {
			String xml = res.asString();
			JSONObject josn = XML.toJSONObject(xml);
			if(!josn.isNull("result")){
				JSONObject result = josn.getJSONObject("result");
				if(!result.isNull("status")){
					JSONObject status = result.getJSONObject("status");
					initBase(status);
				}
				if(!result.isNull("data")){
					JSONObject data = result.getJSONObject("data");
					if(!data.isNull("recommends")){
						JSONObject recommends = data.getJSONObject("recommends");
						try{
							// When recommend is not an array, getJSONArray throws and the catch
							// reads it as one object, giving a one-element list. If it is neither,
							// the catch's own JSONException reaches the outer handler and rclist
							// stays null.
							JSONArray list = recommends.getJSONArray("recommend");
							if(list != null){
								rclist = Recommend.list(list);
							}
						}catch (JSONException e) {
							JSONObject list = recommends.getJSONObject("recommend");
							if(list != null){
								Recommend oneObj = new Recommend(list);
								rclist = new ArrayList<Recommend>();
								rclist.add(oneObj);
							}
						}
				}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public List<Recommend> getRclist() {
		return rclist;
	}
	public void setRclist(List<Recommend> rclist) {
		this.rclist = rclist;
	}
	
	

}
