/*
 * Reads an article-list reply: the XML text is converted to JSON, result.status goes to initBase,
 * and data.articles.article is turned into the Articles list. A single article is accepted as well
 * as an array, and either shape is turned into a list.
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

public class Statuses extends BaseObj{
	private static final long serialVersionUID = 155554412l;
	private List<Article> Articles;
	
	public Statuses(Response res){
		try {
			String xml = res.asString();
			JSONObject josn = XML.toJSONObject(xml);
			JSONArray list;
			if(!josn.isNull("result")){
				JSONObject result = josn.getJSONObject("result");
				if(!result.isNull("status")){
					JSONObject status = result.getJSONObject("status");
					initBase(status);
				}
				if(!result.isNull("data")){
					JSONObject data = result.getJSONObject("data");
					if(!data.isNull("articles")){
						JSONObject articles = data.getJSONObject("articles");
						try{
								 // If article is not an array, getJSONArray throws and the catch
								 // treats it as one object, building a one-element list. If it is
								 // missing as well, the catch's getJSONObject throws to the outer
								 // handler and Articles stays null.
								 list = articles.getJSONArray("article");
								 if(list != null){
									Articles = Article.list(list);	
								 }
						}catch (JSONException e) {
							JSONObject list1 = articles.getJSONObject("article");
							if(list1 != null){
								Article oneObj = new Article(list1);
								Articles = new ArrayList<Article>();
								Articles.add(oneObj);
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

	public List<Article> getArticles() {
		return Articles;
	}

	public void setArticles(List<Article> articles) {
		Articles = articles;
	}
	
}
