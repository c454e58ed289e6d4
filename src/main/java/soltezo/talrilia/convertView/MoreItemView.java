/*
 * Inflates R.layout.moreitem into itself and keeps public handles to the moretxt label and the
 * moreloading container.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class MoreItemView extends RelativeLayout {
	
	public TextView moretxt;
	
	public LinearLayout moreloading;
	
	public ProgressBar iconloading;

	public MoreItemView(Context context) {
		
		
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.moreitem, this);
		
		moretxt = (TextView)findViewById(R.id.moretxt);
		
		// moreloading is cast to LinearLayout, so the layout must hold that type under this id or
		// construction throws.
		moreloading = (LinearLayout)findViewById(R.id.moreloading);
	}
}
