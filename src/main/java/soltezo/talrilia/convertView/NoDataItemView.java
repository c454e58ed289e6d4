/*
 * Inflates R.layout.nodataitem into this RelativeLayout and exposes its single text view as
 * nodatatxt.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class NoDataItemView extends RelativeLayout {
	
	
	public TextView nodatatxt;

	public NoDataItemView(Context context) {
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.nodataitem, this);
		
		// Holds null if the layout lacks a view with this id.
		nodatatxt = (TextView)findViewById(R.id.nodatatxt);
	}

}
