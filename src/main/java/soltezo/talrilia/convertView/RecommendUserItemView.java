/*
 * Inflates R.layout.recommenduser2 into this LinearLayout and exposes the icon, vip, name, loading
 * bar, num and desc views. It also exposes the icon container and a button area, so the code
 * filling the row can set each part.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class RecommendUserItemView extends LinearLayout {
	
	public ImageView icon;
	
	public ImageView vip;
	
	public TextView name;
	
	public TextView num;
	
	public TextView desc;
	
	public RelativeLayout iconlayout;
	
	public ProgressBar iconloading;
	
	public RelativeLayout btn;
	
	public TextView btntxt;
	

	public RecommendUserItemView(Context context) {
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.recommenduser2, this);
		
		icon = (ImageView)findViewById(R.id.icon);
		vip= (ImageView)findViewById(R.id.vip);
		name= (TextView)findViewById(R.id.name);
		iconloading = (ProgressBar) findViewById(R.id.iconloading);
		
		num= (TextView)findViewById(R.id.num);
		desc= (TextView)findViewById(R.id.desc);
		iconlayout = (RelativeLayout) findViewById(R.id.iconlayout);
		
		// btn is a RelativeLayout rather than a Button, and its label sits in the separate btntxt
		// view, so text changes go through btntxt.
		btn = (RelativeLayout) findViewById(R.id.btn);
		btntxt= (TextView)findViewById(R.id.btntxt);
		
		 
		
	}

}
