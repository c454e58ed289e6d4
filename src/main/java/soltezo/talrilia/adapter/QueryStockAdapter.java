/*
 * Shows a list of stocks, with one QueryStockItemView per row showing its code and name and tagged
 * with its Stock. getItemViewType returns TYPE_1 for every position, so getView here never builds
 * the NullitemView branch. An empty or null list gives zero rows and no placeholder row.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.convertView.QueryStockItemView;
import soltezo.talrilia.pojo.Stock;

public class QueryStockAdapter extends BaseAdapter {
	
	private Context context;
	private List<Stock> items;
	
	public QueryStockAdapter(List<Stock> items, Context sourceActivity, String key) {
		this.context = sourceActivity;
		this.items = items;
	}
	
	
	/**
	 * Two view types are declared, but only TYPE_1 is ever returned by getItemViewType.
	 */
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	LayoutInflater inflater;
	
	@Override
	public int getItemViewType(int position) {
		return TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}
	
	@Override
	public int getCount() {
		// Zero for a null or empty list; unlike the other adapters, no no-data row is added.
		int count = 0;
		if(items!= null) {
			count = items.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return  position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		QueryStockItemView stockitemView = null;
		NullitemView nullItemView = null;
		
		int type = getItemViewType(position);
		if(convertView == null) {
			switch (type) {
				case TYPE_1:
					convertView = stockitemView = new QueryStockItemView(context);
					break;
				case TYPE_2:
					convertView = nullItemView = new NullitemView(context);
					break;
			}
		} else {
			switch (type) {
				case TYPE_1:
					stockitemView = (QueryStockItemView)convertView;
					break;
				case TYPE_2:
					nullItemView = (NullitemView)convertView;
					break;
			}
		}
		
		switch (type) {
		case TYPE_1:
			final Stock item = items.get(position);
			if(item != null) {
				// The row is tagged with its Stock, so code that holds only the view can get the
				// item back.
				convertView.setTag(item);
				stockitemView.code.setText(item.getCode());
				stockitemView.name.setText(item.getName());
			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		}
		
		return convertView;
	}

	
}
