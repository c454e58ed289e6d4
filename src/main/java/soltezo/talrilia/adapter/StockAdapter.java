/*
 * Backs a scrolling stock list with an in-memory window that addList keeps at or below maxCount
 * rows. Rows pushed out by an append go into prevPage and rows pushed out by a prepend go into
 * nextPage; scrollUp and scrollDown merge those buffers back in. Earlier full pages are saved to
 * Native storage under key plus pageNum through saveTemp and read back through getTemp as the user
 * scrolls up. getView draws a fresh row for each stock, or one no-data row when the list is empty.
 * Each row's delete button reports the chosen stock id to adapterChangeListener.
 */
package soltezo.talrilia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talrilia.weibo.R;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.convertView.NoDataItemView;
import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.convertView.StockitemView;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.storage.Native;
import soltezo.talrilia.ui.ScrollOverDragListView;

public class StockAdapter extends BaseAdapter {
	private AsyncImageLoader asyncImageLoader;
	private Context context;
	private List<Stock> stocks;
	private String key = "";
	/**
	 * Upper bound that addList holds stocks to: for example, 70 rows held plus a 20-row page gives
	 * overflow 10, so 10 old rows are moved out and the list ends at exactly 80.
	 */
	private int maxCount = 80;
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	LayoutInflater inflater;

	private AdapterChangeListener adapterChangeListener;
	/**
	 * Holds rows evicted from the front by an appending addList, and scrollUp restores them.
	 */
	private List<Stock> prevPage;
	/**
	 * Holds rows evicted from the back by a prepending addList, in their original order, and
	 * scrollDown restores them.
	 */
	private List<Stock> nextPage;
	private ScrollOverDragListView listView;
	/**
	 * Counts the earlier pages pushed out so far and is appended to key to form the storage key;
	 * for example, key "a" with pageNum 2 gives "a2".
	 */
	int pageNum = 0;

	public StockAdapter(List<Stock> stocks, Context context, String key,
			ScrollOverDragListView listView) {
		this.asyncImageLoader = new AsyncImageLoader(
				context.getApplicationContext());
		this.context = context;
		this.stocks = stocks;
		this.key = key;
		this.listView = listView;
	}

	/**
	 * Removes only the first stock whose id matches, and the break stops the for-each before it
	 * iterates the changed list. No change notification is sent, so the caller refreshes the view.
	 */
	public void remove(String code) {
		for (Stock s : stocks) {
			if (s.getStockid().equals(code)) {
				stocks.remove(s);
				break;
			}
		}
	}

	public void remove(Stock st) {
		if (stocks != null) {
			stocks.remove(st);
		}
	}

	public void insert(Stock st, int location) {
		if (stocks != null) {

			// Clamps location to the list size, so an index past the end appends instead of
			// throwing.
			int i = location > stocks.size() ? stocks.size() : location;
			stocks.add(i, st);
		}
	}

	/**
	 * Moves one page back by lowering pageNum (never below zero), prepending the buffered
	 * prevPage, and returning its size, which is the index where the old first row now sits. It
	 * returns -1 when nothing was buffered, and then preloads the page stored under key plus the
	 * new pageNum into prevPage for the next call.
	 */
	public int scrollUp() {
		if (pageNum > 0)
			pageNum--;
		int pos = -1;
		if (prevPage != null && prevPage.size() > 0) {
			pos = prevPage.size();
			addList(prevPage, false);
			// The buffer is safe to clear here because the prepend branch of addList never touches
			// prevPage.
			prevPage.clear();
		}
		if (pageNum > 0) {
			List<Stock> st = getTemp(key + pageNum);
			if (st != null && st.size() > 0)
				prevPage = st;
		}
		return pos;
	}

	/**
	 * Appends the buffered nextPage and passes on addList's result: the index where the new rows
	 * start when eviction happened, otherwise -1. It also returns -1 when nothing was buffered.
	 */
	public int scrollDown() {
		int pos = -1;
		if (nextPage != null && nextPage.size() > 0) {
			pos = addList(nextPage, true);
			nextPage.clear();
		}
		return pos;
	}

	/**
	 * Uses the same string for both storage arguments. Any exception is printed and treated as a
	 * miss, so the result is null.
	 */
	public List<Stock> getTemp(String key) {
		try {
			Native na = new Native(context);
			Object objs = na.getObject(key, key);
			if (objs != null) {
				return (List<Stock>) objs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void saveTemp(String key, List<Stock> list) {
		try {
			Native na = new Native(context);
			na.saveObject(key, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example: with 75 rows held and 10 appended, overflow is 5, so the first 5 rows move into
	 * prevPage, pageNum rises and 70 is returned as the index of the first new row. When
	 * prepending instead, the last 5 rows move to the front of nextPage in their order and -1 is
	 * returned.
	 */
	public int addList(List<Stock> list, boolean atLast) {
		int pos = -1;
		if (stocks != null) {
			int currentSize = stocks.size();
			int newSize = list.size();
			int overflow = (currentSize + newSize) - maxCount;
			if (overflow > 0) {
				if (atLast) {
					if (prevPage == null) {
						prevPage = new ArrayList<Stock>();
					} else {
						// The old buffer is saved under the current pageNum before it is reused,
						// so scrollUp can reload it; pageNum is incremented only after this save.
						if (prevPage.size() > 0) {
							saveTemp(key + pageNum, prevPage);
						}
						prevPage.clear();
					}
					while (overflow > 0) {
						Stock s = stocks.remove(0);
						prevPage.add(s);
						overflow--;
					}
					pos = stocks.size();
					pageNum++;
				} else {
					if (nextPage == null) {
						nextPage = new ArrayList<Stock>();
					}
					while (overflow > 0) {
						Stock s = stocks.remove(stocks.size() - 1);
						nextPage.add(0, s);
						overflow--;
					}
				}
			}
			if (atLast) {
				stocks.addAll(list);
				notifyDataSetChanged();
			} else {
				stocks.addAll(0, list);
				notifyDataSetChanged();
			}
		}

		return pos;
	}

	int unusedCount = 0;

	@Override
	public int getItemViewType(int position) {
		// Only position 0 of an empty list becomes the TYPE_3 placeholder, and every other
		// position is TYPE_1.
		return (position == 0 && stocks.size() == 0) ? TYPE_3 : TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (stocks != null) {
			count = stocks.size();
		}
		// Reports one row for an empty or null list so that the no-data placeholder is drawn.
		if (count == 0)
			count = 1;
		return count;
	}

	@Override
	public Object getItem(int position) {
		return stocks != null ? stocks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StockitemView stockitemView = null;
		NullitemView nullItemView = null;
		NoDataItemView noDataItemView = null;
		// A new row view is built on every call and the passed convertView is overwritten, so no
		// row state carries over between items.
		final int type = getItemViewType(position);
		switch (type) {
		case TYPE_1:
			stockitemView = new StockitemView(context);
			convertView = stockitemView;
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
		switch (type) {
		case TYPE_1:

			final Stock item = stocks.get(position);

			if (item != null) {
				convertView.setTag(item);

				stockitemView.code.setText(item.getCode());
				stockitemView.name.setText(item.getName());

				// Empty fields show "--" in a grey colour. A non-empty follow value keeps the
				// view's default colour.
				if (item.getCol3().equals("")) {
					stockitemView.follow.setText("--  ");
					stockitemView.follow.setTextColor(Color.rgb(63, 63, 63));
				} else
					stockitemView.follow.setText(item.getCol3() + "  ");

				if (item.getCol1().equals("")) {
					stockitemView.increase.setText("--");
					stockitemView.increase.setTextColor(Color.rgb(63, 63, 63));
				} else {
					stockitemView.increase.setText(item.getCol1() + "%");
					// The sign picks the colour: any value not starting with "-", whether unsigned
					// or "+", gets the first colour, and negatives get the second.
					if (!item.getCol1().startsWith("-"))
						stockitemView.increase.setTextColor(Color.rgb(158, 55,
								55));
					else
						stockitemView.increase.setTextColor(Color.rgb(55, 158,
								55));
				}
				if (item.getCol2().equals("")) {
					stockitemView.newprice.setText("--");
					stockitemView.newprice.setTextColor(Color.rgb(63, 63, 63));
				} else if (!item.getCol2().startsWith("-")) {
					stockitemView.newprice.setText(item.getCol2().replace("+",
							""));
					stockitemView.newprice.setTextColor(Color.rgb(158, 55, 55));
				} else {
					stockitemView.newprice.setText(item.getCol2().replace("-",
							""));
					stockitemView.newprice.setTextColor(Color.rgb(55, 158, 55));
				}

				// The stock id is stored on the tag so that the click handler reads it back from
				// the clicked view.
				stockitemView.dellayout.setTag(item.getStockid());
				stockitemView.dellayout
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								listView.resetTouch();
								final String code = (String) v.getTag();

								LayoutInflater factory = LayoutInflater
										.from(context);

								final View view = factory.inflate(
										R.layout.alertdelbtns, null);
								final AlertDialog dialog = new AlertDialog.Builder(
										context).setTitle("\u9009\u62e9\u64cd\u4f5c").setView(view)
										.show();

								Button delbtn = (Button) view
										.findViewById(R.id.delbtn);
								delbtn.setText("\u5220\u9664");

								delbtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// Confirming only reports onChanged(1, -1, code) to the
										// listener; removing the row from stocks is left to the
										// listener.
										if (adapterChangeListener != null)
											adapterChangeListener.onChanged(1,
													-1, code);
									}
								});

								Button cancelbtn = (Button) view
										.findViewById(R.id.cancelbtn);
								cancelbtn
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});

							}
						});

			}
			break;
		case TYPE_2:

			nullItemView.setTag("null");
			break;
		case TYPE_3:
			noDataItemView.setTag(null);
			noDataItemView.nodatatxt.setText("\u6682\u65e0\u80a1\u7968");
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
