/*
 * Inflates R.layout.topicitem into this RelativeLayout and exposes its name label as a public
 * field.
 */
package soltezo.talrilia.convertView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.R;

public class TopicItemView extends RelativeLayout {
	
	
	public TextView name;
	
	

	public TopicItemView(Context context) {
		
		
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as root, the inflated views join this row, so the lookup below can find name.
		inflater.inflate(R.layout.topicitem, this);
		
		name= (TextView)findViewById(R.id.name);
		
	}

}
