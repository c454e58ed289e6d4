/*
 * Inflates R.layout.blackuser into this LinearLayout and exposes its icon, vip mark, name, loading
 * bar, delete button and icon container as public fields for the code that fills the row.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class BlackUserItemView extends LinearLayout {
	
	public ImageView icon;
	
	public ImageView vip;
	
	public TextView name;
	
	public Button delbtn;
	
	public RelativeLayout iconlayout;
	
	public ProgressBar iconloading;

	public BlackUserItemView(Context context) {
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.blackuser, this);
		
		icon = (ImageView)findViewById(R.id.icon);
		vip= (ImageView)findViewById(R.id.vip);
		name= (TextView)findViewById(R.id.name);
		iconloading = (ProgressBar) findViewById(R.id.iconloading);
		// No click listener is set on delbtn here; the code using this row has to attach one.
		delbtn= (Button)findViewById(R.id.delbtn);
		iconlayout = (RelativeLayout) findViewById(R.id.iconlayout);
		
		
	}

}
