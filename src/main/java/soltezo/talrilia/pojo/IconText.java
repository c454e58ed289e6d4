package soltezo.talrilia.pojo;

/**
 * 菜单项
 */
public class IconText {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
