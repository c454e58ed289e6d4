/*
 * Inflates R.layout.nullitem into this RelativeLayout and, unlike the other row classes here,
 * keeps no field.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.talrilia.weibo.R;

public class NullitemView extends RelativeLayout {

	public NullitemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.nullitem, this);
	}

}
