/*
 * Builds one list row by inflating R.layout.weibo into itself and keeping public handles to its
 * child views. The code that fills the row can then set text, images and loading bars without
 * repeated lookups. The class adds no behaviour beyond this wiring.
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

public class ArticleItemView extends RelativeLayout {
	/**
	 * Each public field is set once in the constructor and holds null if the layout has no view
	 * with the matching id.
	 */
	public ImageView icon;
	
	public ImageView vip;
	
	public TextView name;
	
	public ImageView icon_sign;
	
	public TextView time;
	
	public TextView text;
	
	public LinearLayout rtlayout;
	
	/**
	 * Fields with an r prefix mirror plain ones (text and rtext, image and rimage, source and
	 * rsource) and are looked up from their own ids.
	 */
	public TextView rtext;
	
	public ImageView rimage;
	
	public ImageView image;
	
	public TextView source;
	
	public TextView forward;
	
	public TextView reply;
	
	public TextView sclabel;
	
	public RelativeLayout iconlayout;
	
	public ProgressBar iconloading;
	
	public ProgressBar imageloading;
	
	public ProgressBar rimageloading;
	
	public RelativeLayout forwardlayout;
	
	public ImageView good;
	
	public RelativeLayout rforwardlayout;
	
	public TextView rsource;
	
	public TextView rforward;
	
	public TextView rreply;
	
	public ImageView forwardicon;
	
	public ImageView hf;
	
	public ImageView sc;
	
	public ImageView rforwardicon;
	
	public ImageView rhf;
	
	public ImageView rsc;
	

	public ArticleItemView(Context context) {
		
		
		// super must run first, and only then can the layout be inflated into this view.
		super(context);
		// Passing this as the root attaches the inflated children directly to this row. That is
		// why the findViewById calls below, made on this, find them.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.weibo, this);
		
		// Each cast assumes the view type in the layout; a mismatch throws ClassCastException
		// while the row is being built.
		icon = (ImageView)findViewById(R.id.icon);
		vip= (ImageView)findViewById(R.id.vip);
		name= (TextView)findViewById(R.id.name);
		icon_sign= (ImageView)findViewById(R.id.icon_sign);
		time= (TextView)findViewById(R.id.time);
		text= (TextView)findViewById(R.id.text);
		rtlayout= (LinearLayout)findViewById(R.id.rtlayout);
		rtext= (TextView)findViewById(R.id.rtext);
		rimage= (ImageView)findViewById(R.id.rimage);
		image= (ImageView)findViewById(R.id.image);
		source= (TextView)findViewById(R.id.source);
		forward= (TextView)findViewById(R.id.forward);
		reply= (TextView)findViewById(R.id.reply);
		sclabel= (TextView)findViewById(R.id.sclabel);
		iconlayout = (RelativeLayout) findViewById(R.id.iconlayout);
		iconloading = (ProgressBar) findViewById(R.id.iconloading);
		imageloading = (ProgressBar) findViewById(R.id.imageloading);
		rimageloading = (ProgressBar) findViewById(R.id.rimageloading);
		forwardlayout = (RelativeLayout)findViewById(R.id.forwardlayout);
		good = (ImageView)findViewById(R.id.good);
		rforwardlayout = (RelativeLayout)findViewById(R.id.rforwardlayout);
		rsource= (TextView)findViewById(R.id.rsource);
		rforward= (TextView)findViewById(R.id.rforward);
		rreply= (TextView)findViewById(R.id.rreply);
		forwardicon= (ImageView)findViewById(R.id.forwardicon);
		hf= (ImageView)findViewById(R.id.hf);
		sc= (ImageView)findViewById(R.id.sc);
		rforwardicon= (ImageView)findViewById(R.id.rforwardicon);
		rhf= (ImageView)findViewById(R.id.rhf);
		rsc= (ImageView)findViewById(R.id.rsc);
		
		
	}

}
