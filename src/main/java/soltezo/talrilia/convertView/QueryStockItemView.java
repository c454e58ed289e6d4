package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

/**
 * Row view for a stock query result: code and name from the querystockitem layout.
 */
public class QueryStockItemView extends RelativeLayout {
	
	public TextView code;
	
	public TextView name;

	public QueryStockItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.querystockitem, this);
		code = (TextView)findViewById(R.id.code);
		name = (TextView)findViewById(R.id.name);
	}

}
