/*
 * Feeds a list view with blocked-user rows while keeping at most maxCount rows in memory. addList
 * appends or prepends a batch and trims the opposite end of list1 into list0 or list2. scrollUp
 * and scrollDown move those trimmed rows back in, and older top pages go to Native storage under
 * key plus the page counter pnum. getView shows cached icons at once and marks the other icons
 * with tag 0, which onStopScroll then fetches for the visible rows. An empty list1 still yields
 * one row, a no-data placeholder.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrilia.weibo.R;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.convertView.BlackUserItemView;
import soltezo.talrilia.convertView.NoDataItemView;
import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.BlackUser;
import soltezo.talrilia.storage.Native;

public class BlackUserAdapater extends BaseAdapter {
	/**
	 * Window of rows the list view currently shows; getView, getCount, getItem and getItemViewType
	 * all read it.
	 */
	private List<BlackUser>	list1;
	/**
	 * Rows trimmed from the top by the latest overflowing append; earlier top blocks are held in
	 * storage instead.
	 */
	private List<BlackUser>	list0;
	/**
	 * Rows trimmed from the bottom by prepends, kept in display order so scrollDown can append
	 * them back as one block.
	 */
	private List<BlackUser>	list2;
	private Context				context;
	LayoutInflater				inflater;
	private String				key						= "";
	/**
	 * Visible range handled by the last icon pass; onStopScroll compares it with the current range
	 * so it does not repeat a pass.
	 */
	private int					lastfirstVisibleItem	= -1;
	private int					lastvisibleItemCount	= -1;
	private int					firstVisibleItem		= -1;
	private int					visibleItemCount		= -1;
	private int					maxCount				= 80;

	/**
	 * The first call that supplies a list view stores it and runs an icon pass at once, so rows
	 * shown before any scroll still get icons.
	 */
	public void setFirstVisibleItem(AbsListView view, int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
		if (this.view == null) {
			this.view = view;
			onStopScroll();
		}
	}

	public void setVisibleItemCount(int visibleItemCount) {
		this.visibleItemCount = visibleItemCount;
	}

	public void onStopScroll() {
		// The recorded range is updated only inside the network check, so a pass skipped while
		// offline is retried on the next stop even if the range has not moved.
		if (lastfirstVisibleItem != firstVisibleItem || lastvisibleItemCount != visibleItemCount) {
			if (AndroidHelper.haveNetWork(context)) {
				if (view != null) {
					int n = view.getChildCount();
					BlackUser recommend = null;
					View v = null;
					Object t = null;
					for (int i = 0; i < n; i++) {
						v = view.getChildAt(i);
						t = v.getTag();
						// Rows tagged null, "null" or "more" are not user rows, so they are
						// skipped before the casts below.
						if (t != null && !t.equals("null") && !t.equals("more")) {
							final BlackUserItemView wh = (BlackUserItemView) v;
							recommend = (BlackUser) t;
							if (recommend.getUser_logo() != null) {
								final String imgUrl = recommend.getUser_logo();
								Object tag = wh.icon.getTag();
								// tag 0 marks an icon that has not been loaded yet
								if (tag.equals(0)) {
									asyncImageLoader.loadFromNet(imgUrl, -1, wh.icon, true, new AsyncImageLoader.ImageCallback() {
										public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
											Object cur = wh.getTag();
											// Row views are recycled, so the image is dropped if
											// the row now holds a user whose logo differs from the
											// one fetched.
											if (!(cur instanceof BlackUser) || !imgUrl.equals(((BlackUser) cur).getUser_logo())) {
												return;
											}
											imageView.setImageDrawable(imageDrawable);
											imageView.setTag(1);
											imageView.setVisibility(View.VISIBLE);
											wh.iconloading.setVisibility(View.GONE);
										}
									});
								}
							}
						}
					}
				}
				lastfirstVisibleItem = firstVisibleItem;
				lastvisibleItemCount = visibleItemCount;
			}
		}
	}

	/**
	 * pnum is stepped back first, then list0 is prepended, which may push bottom rows into list2.
	 * Then the next older block is read from storage into list0. Returns how many rows were added
	 * at the top, or -1. Example: after two overflowing appends pnum is 2 and key+"1" holds the
	 * first block; scrollUp prepends list0, sets pnum to 1 and reloads that block.
	 */
	public int scrollUp() {
		if (pnum > 0) {
			pnum = pnum - 1;
		}
		int pos = -1;
		if (list0 != null && list0.size() > 0) {
			pos = list0.size();
			addList(list0, false);
			// Clearing after the prepend is allowed because addAll copied the elements into list1.
			list0.clear();
		}
		if (pnum > 0) {
			List<BlackUser> st = getTemp(key + pnum);
			if (st != null && st.size() > 0) {
				list0 = st;
			}
		}
		return pos;
	}

	public int scrollDown() {
		int pos = -1;
		if (list2 != null && list2.size() > 0) {
			// pos is the row where the appended block starts when trimming happened, else -1.
			pos = addList(list2, true);
			list2.clear();
		}
		return pos;
	}

	/**
	 * Uses the key as both arguments to Native; returns null when nothing is stored or the read
	 * throws.
	 */
	public List<BlackUser> getTemp(String key) {
		try {
			Native na = new Native(context);
			Object objs = na.getObject(key, key);
			if (objs != null) {
				List<BlackUser> temps = (List<BlackUser>) objs;
				return temps;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Failures are only printed, so a block that fails to save cannot be restored by scrollUp.
	 */
	public void saveTemp(String key, List<BlackUser> list) {
		try {
			Native na = new Native(context);
			na.saveObject(key, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Keeps at most maxCount items in list1; overflow is moved to list0 (top) or list2 (bottom)
	public int addList(List<BlackUser> list, boolean atLast) {
		int pos = -1;
		if (list1 != null) {
			int m = list1.size();
			int n = list.size();
			// Overflow count: with 80 rows shown and a batch of 20, c is 20, so 20 rows leave
			// list1 before the batch is added.
			int c = m + n - maxCount;
			if (c > 0) {
				if (atLast) {
					if (list0 == null) {
						list0 = new ArrayList<BlackUser>();
					} else {
						if (list0.size() > 0) {
							// The block already in list0 is stored under the current pnum before
							// list0 is reused; pnum then advances.
							saveTemp(key + pnum, list0);
						}
						list0.clear();
					}
					BlackUser s = null;
					while (c > 0) {
						s = list1.remove(0);
						list0.add(s);
						c--;
					}
					// For an append, pos is the size after trimming, which is where the new batch
					// begins: 80 − 20 = 60 in the example.
					pos = list1.size();
					pnum = pnum + 1;
				} else {
					if (list2 == null) {
						list2 = new ArrayList<BlackUser>();
					}
					BlackUser s = null;
					while (c > 0) {
						s = list1.remove(list1.size() - 1);
						// Removing from the end and inserting at index 0 keeps list2 in its
						// original order.
						list2.add(0, s);
						c--;
					}
				}
			}
			if (atLast) {
				list1.addAll(list);
				this.notifyDataSetChanged();
			} else {
				list1.addAll(0, list);
				this.notifyDataSetChanged();
			}

		}
		return pos;
	}

	@Override
	public int getItemViewType(int position) {
		// When list1 is empty, position 0, the only row getCount reports, becomes the no-data
		// placeholder.
		if (position == 0 && list1.size() == 0) {
			return TYPE_3;
		} else {
			return TYPE_1;
		}
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	public BlackUserAdapater(List<BlackUser> list, Context context, String key) {
		asyncImageLoader = new AsyncImageLoader(context.getApplicationContext());
		this.context = context;
		this.list1 = list;
		this.key = key;
	}

	final int	VIEW_TYPE	= 3;
	final int	TYPE_1		= 0;
	final int	TYPE_2		= 1;
	final int	TYPE_3		= 2;
	int			pnum		= 0;

	/**
	 * Returns 1 for an empty or null list1 so the placeholder row is drawn.
	 */
	public int getCount() {
		int n = 0;
		if (list1 != null) {
			n = list1.size();
		}
		if (n == 0) {
			n = 1;
		}
		return n;
	}

	public Object getItem(int position) {
		Object object = null;
		if (list1 != null) {
			object = list1.get(position);
		}
		return object;
	}

	public long getItemId(int position) {
		return position;
	}

	private AsyncImageLoader	asyncImageLoader;

	int							nnmu	= 0;

	public View getView(final int position, View convertView, final ViewGroup parent) {
		BlackUserItemView useritemView = null;
		NullitemView nullItemView = null;
		NoDataItemView noDataItemView = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				useritemView = new BlackUserItemView(context);
				convertView = useritemView;
				break;
			case TYPE_2:
				nullItemView = new NullitemView(context);
				convertView = nullItemView;
				break;
			case 2:
				noDataItemView = new NoDataItemView(context);
				convertView = noDataItemView;
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				useritemView = (BlackUserItemView) convertView;
				break;
			case TYPE_2:
				nullItemView = (NullitemView) convertView;
				break;
			case 2:
				noDataItemView = (NoDataItemView) convertView;
				break;
			}
		}
		BlackUser recommend = null;
		switch (type) {
		case TYPE_1:
			recommend = list1.get(position);
			if (recommend != null) {
				// The item tag on the row is what onStopScroll reads to find the user and logo.
				convertView.setTag(recommend);
				if (recommend.getUser_name() != null) {
					useritemView.name.setText(recommend.getUser_name());
				} else {
					useritemView.name.setText("");
				}
				if (recommend.getUser_logo() != null) {
					useritemView.iconlayout.setVisibility(View.VISIBLE);
					// Resets recycled rows to tag 0, hidden icon and visible spinner; a cache hit
					// below switches to tag 1 at once, otherwise the row waits for onStopScroll.
					useritemView.icon.setTag(0);
					useritemView.icon.setVisibility(View.GONE);
					useritemView.iconloading.setVisibility(View.VISIBLE);
					if (!recommend.getUser_logo().equals("")) {
						String imgUrl = recommend.getUser_logo();
						Drawable dr = asyncImageLoader.loadFromCache(imgUrl);
						if (dr != null) {
							useritemView.icon.setImageDrawable(dr);
							useritemView.icon.setTag(1);
							useritemView.icon.setVisibility(View.VISIBLE);
							useritemView.iconloading.setVisibility(View.GONE);
						}
					} else {
						// An empty logo string gets the bundled default icon and tag 1, so no
						// fetch is tried.
						useritemView.icon.setImageResource(R.drawable.default_icon);
						useritemView.icon.setTag(1);
						useritemView.icon.setVisibility(View.VISIBLE);
						useritemView.iconloading.setVisibility(View.GONE);
					}
				} else {
					useritemView.iconlayout.setVisibility(View.GONE);
				}
				final String userid = recommend.getUser_id() + "";
				final int pos = position;
				// Each bind replaces the listener, capturing this row's position and user id. A
				// click passes 1, the position and the id as text to the registered listener, if
				// there is one.
				useritemView.delbtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (adapterChangeListener != null) {
							adapterChangeListener.onChanged(1, pos, userid);
						}
					}
				});
			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		case 2:
			// A null tag makes onStopScroll skip the placeholder; its message depends on whether
			// key is "BLACK".
			noDataItemView.setTag(null);
			if (key.equals("BLACK")) {
				noDataItemView.nodatatxt.setText("暂无黑名单");
			} else {
				noDataItemView.nodatatxt.setText("暂无用户");
			}
			break;
		}
		return convertView;
	}

	private AdapterChangeListener	adapterChangeListener;

	public void setAdapterChangeListener(AdapterChangeListener adapterChangeListener) {
		this.adapterChangeListener = adapterChangeListener;
	}

	private AbsListView	view;
}
