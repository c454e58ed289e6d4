package soltezo.talrilia.pojo;

import java.util.List;

/**
 * 地区树的一个节点
 */
public class CityInfo {

	private String name;
	private List<CityInfo> children;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<CityInfo> getChildren() {
		return children;
	}

	public void setChildren(List<CityInfo> children) {
		this.children = children;
	}
}
