/*
 * Inflates R.layout.notsentitem into itself and exposes its txt and time labels and its delbtn
 * button as public fields.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class NotSentItemView extends RelativeLayout {
	public TextView txt;
	public TextView time;
	
	public Button delbtn;
	
	
	public NotSentItemView(Context context) {
		
		
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.notsentitem, this);
		txt = (TextView)findViewById(R.id.txt);
		time= (TextView)findViewById(R.id.time);
		// No listener is attached to delbtn here; the caller has to wire it up.
		delbtn = (Button)findViewById(R.id.delbtn);
		
	}

}
