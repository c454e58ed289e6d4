package soltezo.talrilia.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import soltezo.talrilia.http.HttpException;

/**
 * 自选股
 */
public class Stock implements Serializable {

	private static final long serialVersionUID = 131313131L;
	private long id;
	private String code;
	private String name;
	private int type;
	private int index;
	/**
	 * 涨幅, "" when there is no quote
	 */
	private String col1;
	/**
	 * 现价
	 */
	private String col2;
	/**
	 * 关注数 (in the database: the user id)
	 */
	private String col3;
	/**
	 * 内码
	 */
	private String stockid;
	private boolean selected;

	public Stock() {

	}

	/**
	 * A missing key is printed and leaves it and the keys after it unset.
	 */
	public Stock(JSONObject json) {
		try {
			this.init(json);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

	private void init(JSONObject json) throws HttpException {
		try {
			id = json.getLong("id");
			code = json.getString("code");
			name = json.getString("name");
		} catch (JSONException je) {
			throw new HttpException(json.toString(), je);
		}
	}

	/**
	 * An empty array gives null, not an empty list.
	 */
	public static List<Stock> list(JSONArray jsons) {
		List<Stock> stocks = null;
		int size = jsons.length();
		for (int i = 0; i < size; i++) {
			if (stocks == null) {
				stocks = new ArrayList<Stock>(size);
			}
			try {
				// An element that is not an object is skipped.
				stocks.add(new Stock(jsons.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return stocks;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getCol1() {
		return col1;
	}

	public void setCol1(String col1) {
		this.col1 = col1;
	}

	public String getCol2() {
		return col2;
	}

	public void setCol2(String col2) {
		this.col2 = col2;
	}

	public String getCol3() {
		return col3;
	}

	public void setCol3(String col3) {
		this.col3 = col3;
	}

	public String getStockid() {
		return stockid;
	}

	public void setStockid(String stockid) {
		this.stockid = stockid;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
