package soltezo.talrilia.pojo;

import java.util.ArrayList;

/**
 * 我的自选股代码
 */
public class Goods extends BaseObj {

	private static final long serialVersionUID = 12131417L;
	private ArrayList<String> codes;

	public ArrayList<String> getCodes() {
		return codes;
	}

	public void setCodes(ArrayList<String> codes) {
		this.codes = codes;
	}
}
