package soltezo.talrilia.pojo;

import android.graphics.Bitmap;

/**
 * 股票图
 */
public class BitmapChart extends BaseObj {

	private static final long serialVersionUID = 12131418L;
	/**
	 * A Bitmap is not Serializable, so it is not kept when the object is serialised.
	 */
	private transient Bitmap bmp;

	public Bitmap getBmp() {
		return bmp;
	}

	public void setBmp(Bitmap bmp) {
		this.bmp = bmp;
	}
}
