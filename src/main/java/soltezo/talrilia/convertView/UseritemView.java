/*
 * Inflates R.layout.user into this LinearLayout and keeps public handles to the icon, vip, name,
 * loading bar and arrow views for the code that fills the row.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class UseritemView extends LinearLayout {
	
	public ImageView icon;
	
	public ImageView vip;
	
	public TextView name;
	
	public ProgressBar iconloading;
	
	public ImageView arrow;

	public UseritemView(Context context) {
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Using this as root attaches the inflated views here before the lookups below search for
		// them.
		inflater.inflate(R.layout.user, this);
		
		icon = (ImageView)findViewById(R.id.icon);
		vip= (ImageView)findViewById(R.id.vip);
		name= (TextView)findViewById(R.id.name);
		iconloading = (ProgressBar) findViewById(R.id.iconloading);
		arrow= (ImageView)findViewById(R.id.arrow);
		
		
	}

}
