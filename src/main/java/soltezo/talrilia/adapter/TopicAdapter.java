/*
 * Shows topic names in a list, with a single no-data row when the topic list is empty. getCount
 * reports at least one row, and getItemViewType maps that lone row to TYPE_3. getView then builds
 * or reuses a view of the matching class and fills in either the topic name or the placeholder
 * text.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import soltezo.talrilia.convertView.NoDataItemView;
import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.convertView.TopicItemView;
import soltezo.talrilia.pojo.Topic;

public class TopicAdapter extends BaseAdapter {
	private Context context;
	private List<Topic> topics;
	private String key = "";

	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	public TopicAdapter(List<Topic> topics, Context context, String key) {
		this.key = key;
		this.context = context;
		this.topics = topics;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 of an empty list is the placeholder, and every other position is TYPE_1.
		return (position == 0 && topics.size() == 0) ? TYPE_3 : TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (topics != null) {
			count = topics.size();
		}
		// Raised from 0 to 1 so that an empty or null list still produces the placeholder row.
		if (count == 0)
			count = 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return topics != null ? topics.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TopicItemView itemView = null;
		NullitemView nullItemView = null;
		NoDataItemView noDataItemView = null;
		final int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				itemView = new TopicItemView(context);
				convertView = itemView;
				break;
			case TYPE_2:
				nullItemView = new NullitemView(context);
				convertView = nullItemView;
				break;
			case TYPE_3:
				noDataItemView = new NoDataItemView(context);
				convertView = noDataItemView;
				break;
			default:
				break;
			}

		} else {
			// Reuse depends on the list handing back only views of the same type, since
			// convertView is cast by the type computed for this position.
			switch (type) {
			case TYPE_1:
				itemView = (TopicItemView) convertView;
				break;
			case TYPE_2:
				nullItemView = (NullitemView) convertView;
				break;
			case TYPE_3:
				noDataItemView = (NoDataItemView) convertView;
				break;

			}
		}
		switch (type) {
		case TYPE_1:
			final Topic topic = topics.get(position);
			if (topic != null) {
				convertView.setTag(topic);
				itemView.name.setText(topic.getName());
			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		case TYPE_3:
			// Clearing the tag leaves the placeholder row carrying no item.
			noDataItemView.setTag(null);
			noDataItemView.nodatatxt.setText("\u6682\u65e0\u8bdd\u9898");
			break;
		}
		return convertView;
	}

}
