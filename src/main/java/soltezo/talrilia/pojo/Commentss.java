/*
 * Parses a response holding exactly one comment. result.status goes to initBase inherited from
 * BaseObj, and result.data.comment becomes a Comment. Each step is skipped when its key is missing
 * or null, and HTTP or JSON errors are printed, so comment may remain null.
 */
package soltezo.talrilia.pojo;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class Commentss extends BaseObj {
	private static final long serialVersionUID = 16733412L;
	private Comment comment;
	public Commentss(Response res){
		try {
			String xml = res.asString();
			JSONObject json = XML.toJSONObject(xml);
			if(!json.isNull("result")){
				JSONObject result = json.getJSONObject("result");
				if(!result.isNull("status")){
					JSONObject stus = result.getJSONObject("status");
					initBase(stus);
				}
				if (!result.isNull("data")) {
					JSONObject data = result.getJSONObject("data");
					if (!data.isNull("comment")) {
						JSONObject oneObj = data.getJSONObject("comment");
						this.comment = new Comment(oneObj);
					}
				}
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public Comment getComment() {
		return comment;
	}
	public void setComment(Comment comment) {
		this.comment = comment;
	}
	

}
