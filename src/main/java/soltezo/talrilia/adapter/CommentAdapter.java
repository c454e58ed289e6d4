/*
 * Feeds a list view with comment rows while holding at most maxCount of them in list1. Overflow
 * from appends moves to list0 and is paged into Native storage under key plus pnum; overflow from
 * prepends moves to list2. scrollUp and scrollDown bring those rows back. getView binds text, time
 * and icons, using the cache and fetching only the first two rows at once; onStopScroll fetches
 * the icons still marked with tag 0 for the visible rows. An empty list shows one no-data row.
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

import soltezo.talrilia.convertView.ArticleItemView;
import soltezo.talrilia.convertView.NoDataItemView;
import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.helper.StringHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.Comment;
import soltezo.talrilia.storage.Native;

public class CommentAdapter extends BaseAdapter {
	/**
	 * Rows currently shown; every adapter method that reads rows uses this list.
	 */
	private List<Comment>	list1;
	/**
	 * Top rows removed by the latest overflowing append.
	 */
	private List<Comment>	list0;
	/**
	 * Bottom rows removed by prepends, in display order.
	 */
	private List<Comment>	list2;
	private Context			context;
	LayoutInflater			inflater;
	private String			key						= "";
	private int				lastfirstVisibleItem	= -1;
	private int				lastvisibleItemCount	= -1;
	private int				firstVisibleItem		= -1;
	private int				visibleItemCount		= -1;
	private int				maxCount				= 80;
	// Shows a loaded icon and hides its spinner; tag 1 marks the icon as shown.
	private final AsyncImageLoader.ImageLoadingCallback showLoaded = new AsyncImageLoader.ImageLoadingCallback() {
		// One instance is shared by every fetch; it only changes the image and spinner views it is
		// handed.
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, View loadingView, String imageUrl) {
			imageView.setImageDrawable(imageDrawable);
			imageView.setTag(1);
			imageView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	};

	/**
	 * Storing the list view for the first time triggers an icon pass, covering rows that appear
	 * before any scroll.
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
		// Runs only when the visible range moved since the last pass; the range is recorded only
		// when the network was available, so offline passes are retried.
		if (lastfirstVisibleItem != firstVisibleItem || lastvisibleItemCount != visibleItemCount) {
			if (AndroidHelper.haveNetWork(context)) {
				if (view != null) {
					int n = view.getChildCount();
					ArticleItemView wh = null;
					Comment ar = null;
					View v = null;
					Object t = null;
					for (int i = 0; i < n; i++) {
						v = view.getChildAt(i);
						t = v.getTag();
						// Skips rows whose tag is null, "null" or "more", which are not comment
						// rows.
						if (t != null && !t.equals("null") && !t.equals("more")) {
							wh = (ArticleItemView) v;
							ar = (Comment) t;
							String imgUrl = ar.getUser_logo();
							Object tag = wh.icon.getTag();
							// tag 0 marks an icon that has not been loaded yet
							if (tag.equals(0)) {
								// Any comment row whose icon still has tag 0 is fetched, and its
								// spinner view is passed so showLoaded can hide it.
								asyncImageLoader.loadFromNet(imgUrl, -1, wh.icon, wh.iconloading, true, showLoaded);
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
	 * Steps pnum back, prepends list0 (which may push rows into list2), clears it, then reloads
	 * the next older block from storage when pnum is still above 0. Returns the number of rows
	 * added at the top, or -1.
	 */
	public int scrollUp() {
		if (pnum > 0)
			pnum = pnum - 1;
		int pos = -1;
		if (list0 != null && list0.size() > 0) {
			pos = list0.size();
			addList(list0, false);
			list0.clear();
		}
		if (pnum > 0) {
			List<Comment> st = getTemp(key + pnum);
			if (st != null && st.size() > 0) {
				list0 = st;
			}
		}
		return pos;
	}

	/**
	 * Appends list2 back; the result is the start row of the appended block if the top was
	 * trimmed, else -1.
	 */
	public int scrollDown() {
		int pos = -1;
		if (list2 != null && list2.size() > 0) {
			pos = addList(list2, true);
			list2.clear();
		}
		return pos;
	}

	/**
	 * Returns null when nothing is stored under the key or the read throws.
	 */
	public List<Comment> getTemp(String key) {
		try {
			Native na = new Native(context);
			Object objs = na.getObject(key, key);
			if (objs != null) {
				List<Comment> temps = (List<Comment>) objs;
				return temps;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Errors are printed and ignored.
	 */
	public void saveTemp(String key, List<Comment> list) {
		try {
			Native na = new Native(context);
			na.saveObject(key, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Keeps at most maxCount items in list1; overflow is moved to list0 (top) or list2 (bottom)
	public int addList(List<Comment> list, boolean atLast) {
		int pos = -1;
		if (list1 != null) {
			int m = list1.size();
			int n = list.size();
			// Example: 75 rows shown plus 10 new gives c = 5, so 5 rows leave list1 first.
			int c = m + n - maxCount;
			if (c > 0) {
				if (atLast) {
					if (list0 == null) {
						list0 = new ArrayList<Comment>();
					} else {
						if (list0.size() > 0) {
							// The previous top block is stored under the current pnum before list0
							// is refilled, so scrollUp can later read it back.
							saveTemp(key + pnum, list0);
						}
						list0.clear();
					}
					Comment s = null;
					while (c > 0) {
						s = list1.remove(0);
						list0.add(s);
						c--;
					}
					// pos is where the appended batch will begin: 75 − 5 = 70 in the example.
					pos = list1.size();
					pnum = pnum + 1;
				} else {
					if (list2 == null) {
						list2 = new ArrayList<Comment>();
					}
					Comment s = null;
					while (c > 0) {
						s = list1.remove(list1.size() - 1);
						// Inserting each removed row at index 0 keeps list2 in display order.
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
		// With an empty list1, the single row that getCount reports becomes the no-data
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

	public CommentAdapter(List<Comment> list, Context context, String key) {
		asyncImageLoader = new AsyncImageLoader(context.getApplicationContext());
		this.context = context;
		// Pages are saved and read under keys built from the key argument plus the page number.
		this.key = key;
		this.list1 = list;
	}

	final int	VIEW_TYPE	= 3;
	final int	TYPE_1		= 0;
	final int	TYPE_2		= 1;
	final int	TYPE_3		= 2;
	int			pnum		= 0;

	/**
	 * Never returns 0, so the placeholder has a row to occupy.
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
		ArticleItemView articleItemView = null;
		NullitemView nullItemView = null;
		NoDataItemView noDataItemView = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				articleItemView = new ArticleItemView(context);
				convertView = articleItemView;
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
				articleItemView = (ArticleItemView) convertView;
				break;
			case TYPE_2:
				nullItemView = (NullitemView) convertView;
				break;
			case 2:
				noDataItemView = (NoDataItemView) convertView;
				break;
			}
		}
		Comment ct = null;
		switch (type) {
		case TYPE_1:
			ct = list1.get(position);
			if (ct != null) {
				// The tag lets onStopScroll find this comment and its logo URL.
				convertView.setTag(ct);
				// The forward and sign sections of the shared row view are hidden for comments.
				articleItemView.icon_sign.setVisibility(View.GONE);
				articleItemView.forwardlayout.setVisibility(View.GONE);
				articleItemView.rforwardlayout.setVisibility(View.GONE);
				if (ct.getUser_name() != null) {
					articleItemView.name.setText(ct.getUser_name());
				} else {
					articleItemView.name.setText("");
				}
				// Recycled rows are reset to tag 0 with the spinner visible; a cache hit below
				// sets tag 1 right away.
				articleItemView.icon.setTag(0);
				articleItemView.icon.setVisibility(View.GONE);
				articleItemView.iconloading.setVisibility(View.VISIBLE);
				// An empty logo string skips all fetching and shows the default icon with tag 1.
				if (!ct.getUser_logo().equals("")) {
					String imgUrl = ct.getUser_logo();
					Drawable dr = asyncImageLoader.loadFromCache(imgUrl);
					// The first two rows start fetching a missing icon at once instead of waiting
					// for a scroll to end.
					if (position < 2 && dr == null) {
						asyncImageLoader.loadFromNet(imgUrl, -1, articleItemView.icon, articleItemView.iconloading, true, showLoaded);
					}
					if (dr != null) {
						articleItemView.icon.setImageDrawable(dr);
						articleItemView.icon.setVisibility(View.VISIBLE);
						articleItemView.iconloading.setVisibility(View.GONE);
						articleItemView.icon.setTag(1);
					}
				} else {
					articleItemView.icon.setImageResource(R.drawable.default_icon);
					articleItemView.icon.setTag(1);
					articleItemView.icon.setVisibility(View.VISIBLE);
					articleItemView.iconloading.setVisibility(View.GONE);
				}
				if (ct.getTime() != null) {
					// A null time shows empty text instead of being passed to
					// StringHelper.ConvertTime.
					articleItemView.time.setText(StringHelper.ConvertTime(ct.getTime()));
				} else {
					articleItemView.time.setText("");
				}
				articleItemView.text.setText(ct.getContent());
				articleItemView.vip.setVisibility(View.VISIBLE);
				// Non-empty article content is shown in the quoted block after a fixed label and a
				// colon; otherwise the block is hidden.
				if (!ct.getArticle_content().equals("")) {
					articleItemView.rtlayout.setVisibility(View.VISIBLE);
					String uname = "我";
					articleItemView.rtext.setText(uname + ":" + ct.getArticle_content());
				} else {
					articleItemView.rtlayout.setVisibility(View.GONE);
				}
			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		case 2:
			// A null tag keeps onStopScroll from treating the placeholder as a comment row.
			noDataItemView.setTag(null);
			noDataItemView.nodatatxt.setText("暂无评论");
			break;
		}
		return convertView;
	}

	private AbsListView	view;
}
