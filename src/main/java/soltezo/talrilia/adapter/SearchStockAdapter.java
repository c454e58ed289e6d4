/*
 * Backs a stock search result list with a sliding window: list1 holds the stocks shown, up to
 * maxCount; front overflow goes to list0 and is paged to local storage under key plus pnum, back
 * overflow goes to list2, and scrollUp and scrollDown bring them back. Each row shows the stock
 * code and name and, when showAdd is set, an add button. Stocks already selected show a check and
 * a notice, while others report their stock id to the registered listener. remove and insert edit
 * list1 directly without notifying the view.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrilia.weibo.R;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.convertView.SearchStockItemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.storage.Native;
import soltezo.talrilia.ui.AdapterChangeListener2;

public class SearchStockAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private Context context;
	private List<Stock> list1;
	private List<Stock> list0;
	private List<Stock> list2;
	private String key = "";
	private int maxCount = 80;
	final int VIEW_TYPE = 2;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	/**
	 * When false, every row hides its add button.
	 */
	private boolean showAdd = true;
	private AdapterChangeListener2 adapterChangeListener;
	int pnum = 0;
	int nnmu = 0;

	public SearchStockAdapter(List<Stock> list, Context context, String key, boolean showAdd) {
		this.showAdd = showAdd;
		this.context = context;
		this.key = key;
		list1 = list;
	}

	/**
	 * Removes the first stock whose id matches; the break ends the loop right after the removal,
	 * which the for-each iterator needs to avoid a ConcurrentModificationException.
	 */
	public void remove(String code) {
		for (Stock s : list1) {
			if (s.getStockid().equals(code)) {
				list1.remove(s);
				break;
			}
		}
	}

	public void remove(Stock st) {
		if (list1 != null) {
			list1.remove(st);
		}
	}

	/**
	 * List.add throws IndexOutOfBoundsException for a location outside 0..size.
	 */
	public void insert(Stock st, int location) {
		if (list1 != null) {
			list1.add(location, st);
		}
	}

	/**
	 * Brings back the page last trimmed from the front: returns how many rows were prepended (the
	 * new index of the former first row) or -1, then loads the page stored under key+pnum into
	 * list0 while pnum is still above 0.
	 */
	public int scrollUp() {
		if (pnum > 0)
			pnum--;
		int pos = -1;
		if (this.list0 != null && this.list0.size() > 0) {
			pos = this.list0.size();
			this.addList(this.list0, false);
			this.list0.clear();
		}
		if (pnum > 0) {
			List<Stock> st = this.getTemp(new StringBuilder(String.valueOf(key)).append(pnum).toString());
			if (st != null && st.size() > 0) {
				this.list0 = st;
			}
		}
		return pos;
	}

	/**
	 * Re-appends rows trimmed from the back and returns addList's position, which is -1 unless the
	 * append trimmed the front.
	 */
	public int scrollDown() {
		int pos = -1;
		if (this.list2 != null && this.list2.size() > 0) {
			pos = this.addList(this.list2, true);
			this.list2.clear();
		}
		return pos;
	}

	/**
	 * Returns null when nothing is stored under the key or the read throws.
	 */
	public List<Stock> getTemp(final String key) {
		try {
			Native na = new Native(context);
			Object objs = na.getObject(key, key);
			if (objs != null) 
				return (List<Stock>) objs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveTemp(final String key, final List<Stock> list) {
		try {
			Native na = new Native(context);
			na.saveObject(key, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// keeps at most maxCount items in list1; overflow is parked in list0 (front) or list2 (back)
	public int addList(List<Stock> list, boolean atLast) {
		int pos = -1;
		if (list1 != null) {
			int m = this.list1.size();
			int n = list.size();
			// Rows over the cap; with 80 shown and 5 prepended, c = 5 and the last 5 rows move to
			// the front of list2.
			int c = m + n - maxCount;
			if (c > 0) {
				if (atLast) {
					if (this.list0 == null) {
						this.list0 = new ArrayList<Stock>();
					} else {
						if (this.list0.size() > 0)
							this.saveTemp(new StringBuilder(String.valueOf(key)).append(pnum).toString(), this.list0);
						this.list0.clear();
					}
					while (c > 0) {
						Stock s = list1.remove(0);
						this.list0.add(s);
						c--;
					}
					// Index of the first appended row once the front has been trimmed.
					pos = list1.size();
					pnum++;
				} else {
					if (this.list2 == null) {
						this.list2 = new ArrayList<Stock>();
					}
					while (c > 0) {
						Stock s = list1.remove(list1.size() - 1);
						this.list2.add(0, s);
						c--;
					}
				}
			}
			if (atLast) {
				list1.addAll(list);
				notifyDataSetChanged();
			} else {
				list1.addAll(0, list);
				notifyDataSetChanged();
			}
		}
		return pos;
	}

	public int getItemViewType(int position) {
		// Every row is a stock row; getCount reports 0 for an empty list, so no placeholder row
		// appears.
		return TYPE_1;
	}

	// TYPE_1 and TYPE_2,so VIEW_TYPE = 2
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	// return count
	public int getCount() {
		int count = 0;
		if (list1 != null)
			count = list1.size();
		return count;
	}

	public Object getItem(int position) {
		return list1 != null ? list1.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchStockItemView stockitemView = null;
		NullitemView nullItemView = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				stockitemView = new SearchStockItemView(context);
				convertView = stockitemView;
				break;
			case TYPE_2:
				nullItemView = new NullitemView(context);
				convertView = nullItemView;
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				stockitemView = (SearchStockItemView) convertView;
				break;
			case TYPE_2:
				nullItemView = (NullitemView) convertView;
				break;
			}
		}
		switch (type) {
		case TYPE_1:
			final Stock item = list1.get(position);
			if (item != null) {
				convertView.setTag(item);
				stockitemView.code.setText(item.getCode());
				stockitemView.name.setText(item.getName());
				if (showAdd) {
					// The button carries the stock id, which the unselected branch passes to the
					// listener.
					stockitemView.plus.setTag(item.getStockid());
					// The click listener is set again on every bind, so a recycled row drops the
					// previous stock's behavior.
					if (item.isSelected()) {
						stockitemView.plusicon.setImageResource(R.drawable.sel_green_i);
						stockitemView.plus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A stock already selected only shows a notice that it was already
								// added.
								AndroidHelper.showMsg(context, "您已经添加了本股票！");
							}
						});
					} else {
						stockitemView.plusicon.setImageResource(R.drawable.plus);
						stockitemView.plus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String code = (String) v.getTag();
								if (adapterChangeListener != null) {
									// Reports the button, action 1, -1 and the stock id; what the
									// numbers mean is left to the listener.
									adapterChangeListener.onChanged(v, 1, -1, code);
								}
							}
						});
					}
				} else {
					stockitemView.plus.setVisibility(View.GONE);
				}
			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		}
		return convertView;
	}

	public AdapterChangeListener2 getAdapterChangeListener() {
		return adapterChangeListener;
	}

	public void setAdapterChangeListener(AdapterChangeListener2 adapterChangeListener) {
		this.adapterChangeListener = adapterChangeListener;
	}

}
