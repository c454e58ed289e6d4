/*
 * Builds a follow-relation pair from a server reply whose text is converted from XML to JSON and
 * then walked down result, status and data.ralation. The status object is handed to the inherited
 * initBase, and the source and target objects each fill an id and two int counts. Each level is
 * optional: a missing level leaves the matching fields at their default of 0. Transport and parse
 * failures are printed rather than thrown, so the constructor returns an object that may be only
 * partly filled.
 */
package soltezo.talrilia.pojo;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class Ralation extends BaseObj{
	private static final long serialVersionUID = 1443221L;
	private long source_id;
	private int source_following;
	private int source_followed;
	private long target_id;
	private int target_following;
	private int target_followed;
	public Ralation(Response res){
		try {
			String str = res.asString();
			JSONObject josn = XML.toJSONObject(str);	
			// isNull is true both for an absent key and for a JSON null, so either case skips the
			// whole block.
			if(!josn.isNull("result")){
				JSONObject result = josn.getJSONObject("result");		
				if(!result.isNull("status")){
					JSONObject status = result.getJSONObject("status");
					initBase(status);
				}					
				if(!result.isNull("data")){
					JSONObject data = result.getJSONObject("data");
					if(!data.isNull("ralation")){
						JSONObject ralation = data.getJSONObject("ralation");
						if(!ralation.isNull("source")){
							JSONObject source = ralation.getJSONObject("source");
							// Once source exists, all three keys are required; a missing one
							// throws JSONException, which aborts the rest of the parse, target
							// included.
							this.source_id = source.getLong("id");
							this.source_following = source.getInt("following");
							this.source_followed = source.getInt("followed");
						}
						if(!ralation.isNull("target")){
							JSONObject target = ralation.getJSONObject("target");
							this.target_id = target.getLong("id");
							this.target_following = target.getInt("following");
							this.target_followed = target.getInt("followed");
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
	
	public long getSource_id() {
		return source_id;
	}
	public void setSource_id(long sourceId) {
		source_id = sourceId;
	}
	public int getSource_following() {
		return source_following;
	}
	public void setSource_following(int sourceFollowing) {
		source_following = sourceFollowing;
	}
	public int getSource_followed() {
		return source_followed;
	}
	public void setSource_followed(int sourceFollowed) {
		source_followed = sourceFollowed;
	}
	public long getTarget_id() {
		return target_id;
	}
	public void setTarget_id(long targetId) {
		target_id = targetId;
	}
	public int getTarget_following() {
		return target_following;
	}
	public void setTarget_following(int targetFollowing) {
		target_following = targetFollowing;
	}
	public int getTarget_followed() {
		return target_followed;
	}
	public void setTarget_followed(int targetFollowed) {
		target_followed = targetFollowed;
	}
	
	
	
	
	
}
