/*
 * Reads a stock-list reply: the XML text becomes JSON, result.status goes to initBase, and
 * data.stocks.stock becomes the stocks list, through Stock.list for an array or the Stock
 * constructor for a single object. Errors are printed and leave stocks null.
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

public class Stocks extends BaseObj {
	private static final long serialVersionUID = 155554412l;
	private List<Stock> stocks;
	
	/**
	 * Leaves stocks null; no reply is read.
	 */
	public Stocks(){
		
	}
	
	public Stocks(Response res){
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
					if(!data.isNull("stocks")){
						JSONObject sts = data.getJSONObject("stocks");
						// Unlike the article and recommend lists, stock is checked with isNull
						// first, so an absent or null entry leaves stocks null without going
						// through the array-then-object fallback.
						if(!sts.isNull("stock")){
							try{
								 list = sts.getJSONArray("stock");
								 if(list != null){
									stocks = Stock.list(list);	
								 }
							}catch (JSONException e) {
								JSONObject list1 = sts.getJSONObject("stock");
								if(list1 != null){
									Stock oneObj = new Stock(list1);
									stocks = new ArrayList<Stock>();
									stocks.add(oneObj);
								}
								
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

	public List<Stock> getStocks() {
		return stocks;
	}

	public void setStocks(List<Stock> stocks) {
		this.stocks = stocks;
	}

}
