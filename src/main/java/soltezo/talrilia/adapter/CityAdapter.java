/*
 * Shows a list of strings as city rows, one CityItemView per entry, reusing recycled views of that
 * class. getItemViewType always returns TYPE_1, so every row is a city row.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import soltezo.talrilia.convertView.CityItemView;
import soltezo.talrilia.convertView.NullitemView;

public class CityAdapter extends BaseAdapter {
	private List<String>	list;
	private Context			context;
	LayoutInflater			inflater;

	public int getItemViewType(int position) {
		return TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	public CityAdapter(List<String> list, Context context) {
		this.context = context;
		this.list = list;
	}

	final int	VIEW_TYPE	= 2;
	final int	TYPE_1		= 0;
	final int	TYPE_2		= 1;

	/**
	 * A null or empty list gives zero rows; no placeholder row is added.
	 */
	public int getCount() {
		int n = 0;
		if (list != null) {
			n = list.size();
		}
		return n;
	}

	public Object getItem(int position) {
		Object object = null;
		if (list != null) {
			object = list.get(position);
		}
		return object;
	}

	public long getItemId(int position) {
		// Every row reports id 0, so ids do not tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CityItemView cityItemView = null;
		NullitemView nullItemView = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				cityItemView = new CityItemView(context);
				convertView = cityItemView;
				break;
			case TYPE_2:
				nullItemView = new NullitemView(context);
				convertView = nullItemView;
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				cityItemView = (CityItemView) convertView;
				break;
			case TYPE_2:
				nullItemView = (NullitemView) convertView;
				break;
			}
		}

		String string = null;
		switch (type) {
		case TYPE_1:
			string = list.get(position);
			if (string != null) {
				// The row's tag holds its string, which can be read back from the view.
				convertView.setTag(string);
				cityItemView.name.setText(string);
			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		}
		return convertView;
	}
}
