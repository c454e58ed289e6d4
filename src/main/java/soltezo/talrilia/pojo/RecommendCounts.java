/*
 * Reads a recommendation-statistics reply: the XML text becomes JSON, result.status goes to
 * initBase, and data.recommendcounts.recommendstatistics becomes a single RecommendCount. Errors
 * are printed and leave recommendCount null.
 */
package soltezo.talrilia.pojo;

import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.Response;
import org.json.JSONException;
import org.json.JSONObject;
import soltezo.talrilia.json.XML;

public class RecommendCounts extends BaseObj{				//推荐统计类
	private static final long serialVersionUID = 132112l;
	private RecommendCount recommendCount;	
	
	public RecommendCounts(Response res){
		try {
			String xml = res.asString();
			JSONObject josn = XML.toJSONObject(xml);
			JSONObject list;
			if(!josn.isNull("result")){
				JSONObject result = josn.getJSONObject("result");
				if(!result.isNull("status")){
					JSONObject status = result.getJSONObject("status");
					initBase(status);
				}
				if(!result.isNull("data")){
					JSONObject data = result.getJSONObject("data");
					if(!data.isNull("recommendcounts")){
						// Unlike the outer levels, recommendstatistics is not checked with isNull;
						// if it is absent, getJSONObject throws and the outer catch leaves
						// recommendCount null, even though status has already been applied.
						list = data.getJSONObject("recommendcounts").getJSONObject("recommendstatistics");
						if(list != null){
							recommendCount = new RecommendCount(list);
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
	public RecommendCount getRecommendCount() {
		return recommendCount;
	}
	public void setRecommendCount(RecommendCount recommendCount) {
		this.recommendCount = recommendCount;
	}
	
}
