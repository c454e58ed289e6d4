/*
 * Parses a comment-list response. The body text is converted by XML.toJSONObject, result.status is
 * passed to initBase inherited from BaseObj, and result.data.comments.comment is turned into
 * Comment objects. Each level is skipped when its key is missing or null. HTTP and JSON errors are
 * printed, which leaves comments null.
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

/**
 * 评论集合
 *
 */
public class Comments extends BaseObj {
	private static final long serialVersionUID = 167412L;
	private List<Comment> comments;

	public Comments(Response res){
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
					if (!data.isNull("comments")) {
						JSONObject cts = data.getJSONObject("comments");
						if(!cts.isNull("comment")){
							// "comment" is an array when several elements arrive and a single
							// object when only one does. The catch handles the single case; if
							// that also fails, the outer catch leaves comments null.
							try {
								JSONArray list = cts
										.getJSONArray("comment");
								this.comments = Comment.list(list);
							} catch (JSONException e) {
								JSONObject oneObj = cts
										.getJSONObject("comment");
								Comment ct = new Comment(
										oneObj);
								this.comments = new ArrayList<Comment>();
								this.comments.add(ct);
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

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
