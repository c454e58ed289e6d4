/*
 * Inflates R.layout.stockitem into itself and keeps public handles to the code, name, newprice,
 * follow and increase labels and the dellayout container.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class StockitemView extends RelativeLayout {
	public TextView code;
	
	public TextView name;
	
	public TextView newprice;
	
	public TextView follow;
	
	public TextView increase;
	
	public LinearLayout dellayout;

	public StockitemView(Context context) {
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stockitem, this);
		
		code= (TextView)findViewById(R.id.code);
		name= (TextView)findViewById(R.id.name);
		newprice= (TextView)findViewById(R.id.newprice);
		follow= (TextView)findViewById(R.id.follow);
		increase= (TextView)findViewById(R.id.increase);
		// dellayout is cast to LinearLayout, so the layout must use that type for this id or the
		// row fails to build.
		dellayout = (LinearLayout)findViewById(R.id.dellayout);
		
		
		
	}

}
