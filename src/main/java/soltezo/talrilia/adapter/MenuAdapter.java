/*
 * Shows menu entries as rows inflated from the groupitem layout, each showing and tagged with its
 * entry's title. A null list gives zero rows.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrilia.weibo.R;

import java.util.List;

import soltezo.talrilia.pojo.IconText;

public class MenuAdapter extends BaseAdapter {
	private List<IconText>	iconTextList;
	private Context			context;

	public MenuAdapter(List<IconText> iconTextList, Context context) {
		this.context = context;
		this.iconTextList = iconTextList;
	}

	public int getCount() {
		int n = 0;
		if (iconTextList != null) {
			n = iconTextList.size();
		}
		return n;
	}

	public Object getItem(int position) {
		Object object = null;
		if (iconTextList != null) {
			object = iconTextList.get(position);
		}
		return object;
	}

	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on each call and convertView is never reused; with a null parent,
		// layout parameters from the list are not applied to the root.
		View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.groupitem, null);
		TextView text = (TextView) view.findViewById(R.id.text);
		IconText bt = null;
		bt = iconTextList.get(position);
		if (bt != null) {
			// The tag holds the title, so a row's entry can be told from its view.
			view.setTag(bt.getTitle());
			text.setText(bt.getTitle());
		}
		return view;
	}
}
