/*
 * Inflates R.layout.cityitem into this RelativeLayout and keeps its name view as a public field.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class CityItemView extends RelativeLayout {
	
	public TextView follow;
	
	public TextView name;
	
	
	public LinearLayout dellayout;

	public CityItemView(Context context) {
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cityitem, this);
		
		// findViewById returns null here if the layout has no view with this id.
		name= (TextView)findViewById(R.id.name);
		
		
		
	}

}
