/*
 * Builds a topic list from a response whose text is XML converted to JSON, walked as result →
 * status and result → data → topics → topic. The status object goes to initBase, and any missing
 * level leaves the list null. HTTP and JSON errors are printed rather than thrown, so a failed
 * parse still yields an object.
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

public class Topics extends BaseObj{
	private static final long serialVersionUID = 22121131L;
	private List<Topic> topics;
	
	public Topics(){
		
	}
	public Topics(Response res){
		try {
			String xml=res.asString();
			JSONObject json=XML.toJSONObject(xml);
			if(!json.isNull("result")){
				JSONObject result=json.getJSONObject("result");
				if(!result.isNull("status")){
					JSONObject status=result.getJSONObject("status");
					initBase(status);
				}
				if(!result.isNull("data")){
					JSONObject data=result.getJSONObject("data");
					if(!data.isNull("topics")){
						JSONObject sts=data.getJSONObject("topics");
						if(!sts.isNull("topic")){
							// One topic arrives as a single object and several as an array;
							// getJSONArray throws in the single case, and the catch wraps that
							// object in a one-element list.
							try{
								JSONArray list=sts.getJSONArray("topic");
								topics=Topic.list(list);
							}catch(JSONException e){
								JSONObject list=sts.getJSONObject("topic");
								if(topics==null){
									topics=new ArrayList<Topic>();
								}
								topics.add(new Topic(list));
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
	public List<Topic> getTopics() {
		return topics;
	}
	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}
}
