/*
 * Adds a StockTopst list, filled only through setList, to the status fields inherited from
 * BaseObj.
 */
package soltezo.talrilia.pojo;

import java.util.List;

/**
 * 关注排行
 */
public class AttentionRank extends BaseObj {

	private static final long serialVersionUID = 1213231231L;

	private List<StockTopst> list;

	public List<StockTopst> getList() {
		return list;
	}

	public void setList(List<StockTopst> list) {
		this.list = list;
	}

}
