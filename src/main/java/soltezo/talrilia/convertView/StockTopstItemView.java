/*
 * Inflates R.layout.stocktopstitem into itself and keeps public handles to the name, newprice,
 * follow and increase labels and the iconbtn image.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class StockTopstItemView extends RelativeLayout {
	
	
	public ImageView iconbtn;
	
	public TextView name;
	
	public TextView newprice;
	
	public TextView follow;
	
	public TextView increase;
	
	
	public LinearLayout addlayout;

	public StockTopstItemView(Context context) {
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.stocktopstitem, this);
		name= (TextView)findViewById(R.id.name);
		newprice= (TextView)findViewById(R.id.newprice);
		follow= (TextView)findViewById(R.id.follow);
		increase= (TextView)findViewById(R.id.increase);
		// iconbtn is cast to ImageView; the layout must use that type for this id, or construction
		// throws ClassCastException.
		iconbtn = (ImageView)findViewById(R.id.iconbtn);
		
		
		
	}

}
