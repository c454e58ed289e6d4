/*
 * Inflates R.layout.messageitem into this LinearLayout and exposes the icon, vip, name, time, text
 * and loading bar views. Unlike the comment rows, it looks up no icon_sign.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class MessageItemView extends LinearLayout {
	
	public ImageView icon;
	
	public ImageView vip;
	
	public TextView name;
	
	public TextView time;
	
	public TextView text;
	
	public ProgressBar iconloading;
	

	public MessageItemView(Context context) {
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout's views to this row, which the findViewById calls below depend on.
		inflater.inflate(R.layout.messageitem, this);
		
		icon = (ImageView)findViewById(R.id.icon);
		vip= (ImageView)findViewById(R.id.vip);
		name= (TextView)findViewById(R.id.name);
		time= (TextView)findViewById(R.id.time);
		text= (TextView)findViewById(R.id.text);
		iconloading = (ProgressBar) findViewById(R.id.iconloading);
		
		
	}

}
