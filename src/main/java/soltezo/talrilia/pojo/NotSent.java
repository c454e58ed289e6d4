package soltezo.talrilia.pojo;

import java.io.Serializable;
import java.util.Date;

/**
 * 草稿 (a row of the notsent table)
 */
public class NotSent implements Serializable {

	private static final long serialVersionUID = 121313131L;
	private long id;
	private String content;
	private String col1;
	private String col2;
	private String col3;
	private Date time;
	private byte[] img;
	private boolean edit;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCol1(String col1) {
		this.col1 = col1;
	}

	public void setCol2(String col2) {
		this.col2 = col2;
	}

	public void setCol3(String col3) {
		this.col3 = col3;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public byte[] getImg() {
		return img;
	}

	public void setImg(byte[] img) {
		this.img = img;
	}

	public boolean isEdit() {
		return edit;
	}

	public void setEdit(boolean edit) {
		this.edit = edit;
	}
}
