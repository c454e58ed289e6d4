/*
 * Reads a reply carrying one article: the XML text becomes JSON, result.status goes to initBase,
 * and data.article, when present, is handed to the Article constructor. Any absent level leaves
 * article null, and transport and parse errors are printed rather than thrown.
 */
package soltezo.talrilia.pojo;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class Status extends BaseObj {

	private static final long serialVersionUID = 12888801l;
	private Article article;
	
	public Status(Response res){
		try {
			String str = res.asString();
			JSONObject josn = XML.toJSONObject(str);
			if(!josn.isNull("result")){
				JSONObject result = josn.getJSONObject("result");		
				if(!result.isNull("status")){
					JSONObject status = result.getJSONObject("status");
					initBase(status);
				}
				if(!result.isNull("data")){
					JSONObject data = result.getJSONObject("data");
					if(!data.isNull("article")){
						JSONObject ar = data.getJSONObject("article");
						// Only the article object is passed on; Article decides how its fields are
						// read.
						article = new Article(ar);
					}
				}
			}		
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	public Article getArticle() {
		return article;
	}

	public void setArticle(Article article) {
		this.article = article;
	}
}
