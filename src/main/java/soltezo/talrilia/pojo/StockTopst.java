package soltezo.talrilia.pojo;

/**
 * 关注排行中的一只股票
 */
public class StockTopst {

	private String code;
	private String fllowCount;
	private String id;
	private String lastesFllowCount;
	private String price;
	private String priceUpDownRate;
	private String stockCode;
	private String stockMarket;
	private String stockName;
	/**
	 * 内码
	 */
	private String stockid;
	private boolean selected;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getFllowCount() {
		return fllowCount;
	}

	public void setFllowCount(String fllowCount) {
		this.fllowCount = fllowCount;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastesFllowCount(String lastesFllowCount) {
		this.lastesFllowCount = lastesFllowCount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceUpDownRate() {
		return priceUpDownRate;
	}

	public void setPriceUpDownRate(String priceUpDownRate) {
		this.priceUpDownRate = priceUpDownRate;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public void setStockMarket(String stockMarket) {
		this.stockMarket = stockMarket;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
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
