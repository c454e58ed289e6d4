/*
 * Inflates R.layout.searchstockitem into itself and keeps public handles to the code, name and
 * type labels and to the plus container with its plusicon image.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class SearchStockItemView extends RelativeLayout {
	
	
	public TextView code;
	
	public TextView name;
	
	public TextView type;
	
	
	public RelativeLayout plus;
	public ImageView plusicon;

	public SearchStockItemView(Context context) {
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.searchstockitem, this);
		code= (TextView)findViewById(R.id.code);
		name= (TextView)findViewById(R.id.name);
		type= (TextView)findViewById(R.id.type);
		
		
		// plus is a RelativeLayout and plusicon a separate ImageView, so a listener or an image
		// has to go on the matching one.
		plus = (RelativeLayout)findViewById(R.id.plus);
		plusicon = (ImageView)findViewById(R.id.plusicon);
		
	}

}
