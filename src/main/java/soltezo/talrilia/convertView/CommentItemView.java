/*
 * Inflates R.layout.commentitem into itself and keeps public handles to the icon, vip, name,
 * icon_sign, time and text views, plus the icon's loading bar.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class CommentItemView extends RelativeLayout {
	
	public ImageView icon;
	
	public ImageView vip;
	
	public TextView name;
	
	public ImageView icon_sign;
	
	public TextView time;
	
	public TextView text;
	
	public ProgressBar iconloading;
	

	public CommentItemView(Context context) {
		
		
		super(context);
		// With this as root, the inflated views become children of this row, so the lookups below
		// find them.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.commentitem, this);
		
		icon = (ImageView)findViewById(R.id.icon);
		vip= (ImageView)findViewById(R.id.vip);
		name= (TextView)findViewById(R.id.name);
		icon_sign= (ImageView)findViewById(R.id.icon_sign);
		time= (TextView)findViewById(R.id.time);
		text= (TextView)findViewById(R.id.text);
		// The ProgressBar cast throws ClassCastException if the layout uses another view type for
		// this id.
		iconloading = (ProgressBar) findViewById(R.id.iconloading);
		
		
	}

}
