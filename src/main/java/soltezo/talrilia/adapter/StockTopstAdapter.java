/*
 * Shows a list of StockTopst entries, one row per item, with no placeholder for an empty list.
 * getView reuses a passed convertView when one is given, otherwise it builds a new row. It then
 * fills the name, rate, price and follow count, and colours rate and price by the sign of the
 * up/down rate. For an item marked selected, the icon button shows a fixed message; for other
 * items it reports the stock id to adapterChangeListener.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrilia.weibo.R;

import java.util.List;

import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.convertView.StockTopstItemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.StockTopst;

public class StockTopstAdapter extends BaseAdapter {
	private Context context;
	private List<StockTopst> items;
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	LayoutInflater inflater;

	private AdapterChangeListener adapterChangeListener;

	public StockTopstAdapter(List<StockTopst> items, Context context, String key) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Removes the first item with a matching id, and breaking right after the removal keeps the
	 * for-each off the changed list. No change notification is sent.
	 */
	public void remove(String code) {
		for (StockTopst s : items) {
			if (s.getStockid().equals(code)) {
				items.remove(s);
				break;
			}
		}
	}

	public void remove(Stock st) {
		if (items != null) {
			items.remove(st);
		}
	}

	/**
	 * Unlike StockAdapter.insert, location is not clamped, so an index above the size throws
	 * IndexOutOfBoundsException.
	 */
	public void insert(StockTopst st, int location) {
		if (items != null) {
			items.add(location, st);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Every row is TYPE_1, so the reuse branch of getView always casts convertView to
		// StockTopstItemView.
		return TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null) {
			count = items.size();
		}

		// An empty or null list yields zero rows.
		return count;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StockTopstItemView stockitemView = null;
		NullitemView nullItemView = null;
		final int type = getItemViewType(position);
		// A recycled view keeps its old contents, so the code below resets every field and
		// listener on each call.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				stockitemView = new StockTopstItemView(context);
				convertView = stockitemView;
				break;
			case TYPE_2:
				nullItemView = new NullitemView(context);
				convertView = nullItemView;

			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				stockitemView = (StockTopstItemView) convertView;
				break;
			case TYPE_2:
				nullItemView = (NullitemView) convertView;
			default:
				break;
			}
		}

		switch (type) {
		case TYPE_1:

			final StockTopst item = items.get(position);

			if (item != null) {

				convertView.setTag(item);
				stockitemView.name.setText(item.getStockName().trim());
				stockitemView.increase.setText(item.getPriceUpDownRate());
				stockitemView.newprice.setText(item.getPrice());

				// One sign test on the rate colours both the rate and the price: a rate not
				// starting with "-" gets the first colour, otherwise the second.
				if (!item.getPriceUpDownRate().startsWith("-")) {
					stockitemView.increase.setTextColor(Color.rgb(158, 55, 55));
					stockitemView.newprice.setTextColor(Color.rgb(158, 55, 55));
				} else {
					stockitemView.increase.setTextColor(Color.rgb(55, 158, 55));
					stockitemView.newprice.setTextColor(Color.rgb(55, 158, 55));
				}

				stockitemView.follow.setText(item.getFllowCount() + "  ");

				stockitemView.iconbtn.setTag(item.getStockid());

				// Both branches set the image and the listener every time, which matters because a
				// recycled view still holds the previous item's state.
				if (item.isSelected()) {
					stockitemView.iconbtn.setImageResource(R.drawable.sel_green_i);
					stockitemView.iconbtn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									AndroidHelper.showMsg(context, "\u60a8\u5df2\u7ecf\u6dfb\u52a0\u4e86\u672c\u80a1\u7968\uff01");
								}
							});
				} else {

					stockitemView.iconbtn.setImageResource(R.drawable.plus);
					stockitemView.iconbtn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The id is read from the button tag set above, so the
									// listener gets the item currently bound to this view.
									final String code = (String) v.getTag();
									if (adapterChangeListener != null)
										adapterChangeListener.onChanged(1, -1,
												code);
								}
							});
				}

			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		default:
			break;
		}
		return convertView;
	}

	public AdapterChangeListener getAdapterChangeListener() {
		return adapterChangeListener;
	}

	public void setAdapterChangeListener(
			AdapterChangeListener adapterChangeListener) {
		this.adapterChangeListener = adapterChangeListener;
	}
}
