/*
 * Backs a list of recommended users with a sliding window: list1 holds the rows on screen, rows
 * trimmed from the front go to list0 and are paged to local storage under key plus a page number,
 * and rows trimmed from the back go to list2. The host list calls addList to append or prepend
 * fetched rows, and scrollUp and scrollDown to bring trimmed rows back. It also feeds the scroll
 * position through the setters and onStopScroll, so avatar images are fetched from the network
 * only for rows on screen. getView fills rows from the image cache, marks icons still to fetch,
 * and forwards follow-button clicks to the registered listener.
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

import soltezo.talrilia.convertView.NoDataItemView;
import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.convertView.RecommendUserItemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.Recommend;
import soltezo.talrilia.storage.Native;

public class RecommendAdapater extends BaseAdapter {
	LayoutInflater inflater;
	private Context context;
	private List<Recommend> list1;
	private List<Recommend> list0;
	private List<Recommend> list2;
	private AdapterButtonChangeListener adapterChangeListener;
	private AsyncImageLoader asyncImageLoader;
	private AbsListView view;
	/**
	 * Prefix for page keys in local storage; the value "RECOMMEND" also picks the empty-list
	 * message.
	 */
	private String key = "";
	/**
	 * Window handled by the last onStopScroll pass that had network; -1 until then, so the first
	 * pass always runs.
	 */
	private int lastfirstVisibleItem = -1;
	private int lastvisibleItemCount = -1;
	private int firstVisibleItem = -1;
	private int visibleItemCount = -1;
	private int maxCount=80;
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	/**
	 * Count of pages trimmed from the front: the newest is in list0 and older ones are stored
	 * under key+1 up to key+(pnum-1).
	 */
	int pnum = 0;
	int nnmu = 0;

	public RecommendAdapater(List<Recommend> list, Context context, String key) {
		asyncImageLoader = new AsyncImageLoader(context.getApplicationContext());
		this.context = context;
		this.key = key;
		list1 = list;
	}

	/**
	 * The first call keeps the list view and runs onStopScroll at once, so the rows visible at
	 * start get their avatars without waiting for a scroll.
	 */
	public void setFirstVisibleItem(AbsListView view, int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
		if (this.view == null) {
			this.view = view;
			this.onStopScroll();
		}
	}

	public void setVisibleItemCount(int visibleItemCount) {
		this.visibleItemCount = visibleItemCount;
	}

	public void onStopScroll() {
		// Skips a pass when the same window was already handled.
		if (lastfirstVisibleItem == firstVisibleItem
				&& lastvisibleItemCount == visibleItemCount) {
		} else {
			// Without network the window is not recorded, so the next call retries the same rows.
			if (AndroidHelper.haveNetWork(context)) {
				if (view != null) {
					int n = view.getChildCount();
					for (int i = 0; i < n; i++) {
						View v = view.getChildAt(i);
						final Object t = v.getTag();
						// Rows tagged "null" or "more" are placeholders and the no-data row
						// carries a null tag, so only rows bound to a Recommend reach the casts.
						if (t != null && !t.equals("null") && !t.equals("more")) {
							RecommendUserItemView wh = (RecommendUserItemView) v;
							Recommend recommend = (Recommend) t;
							if (recommend.getUser_logo() != null) {
								String imgUrl = recommend.getUser_logo();
								final RecommendUserItemView wh0 = wh;
								final Object tag = wh.icon.getTag();
								// Icon tag 0 is set in getView when the avatar missed the cache; 1
								// means an image is already shown, so those rows are not fetched
								// again.
								if (tag.equals(0)) {
									asyncImageLoader.loadFromNet(
											imgUrl, -1, wh.icon, true,
											new AsyncImageLoader.ImageCallback() {
												public void imageLoaded(
														Drawable imageDrawable,
														ImageView imageView,
														String imageUrl) {
													// A row rebound to another user meanwhile keeps its own icon.
													if (wh0.getTag() != t)
														return;
													imageView
															.setImageDrawable(imageDrawable);
													// Marks the icon done so later passes skip this row.
													imageView.setTag(1);
													imageView
															.setVisibility(View.VISIBLE);
													wh0.iconloading
															.setVisibility(View.GONE);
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
	 * Brings back the page last trimmed from the front: pnum drops first because the page in list0
	 * was counted when trimmed, then list0 is prepended and its size returned as the new index of
	 * the former first row (or -1). Then the page stored under key+pnum becomes list0. Example:
	 * after two front trims pnum is 2, page one is stored under key+1 and page two is in list0;
	 * scrollUp prepends page two, sets pnum to 1 and loads page one.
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
			List<Recommend> st= this.getTemp(new StringBuilder(String.valueOf(key)).append(pnum).toString());
			if (st != null && st.size()>0){
				this.list0 = st;
			}
		}
		return pos;
	}

	/**
	 * Re-appends rows trimmed from the back; returns addList's result, the index of the first
	 * re-appended row if the append trimmed the front again, else -1.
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
	 * Reads the stored page, passing the key as both arguments; returns null when nothing is
	 * stored or the read throws.
	 */
	public List<Recommend> getTemp(final String key) {
		try {
			Native na = new Native(context);
			Object objs = na.getObject(key,key);
			if (objs != null){
				return (List<Recommend>)objs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return null;
	}

	/**
	 * Failures are only printed, so scrollUp then finds no page under that key.
	 */
	public void saveTemp(final String key, final List<Recommend> list) {
		try {
			Native na = new Native(context);
			na.saveObject(key, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// keeps at most maxCount items in list1; overflow is parked in list0 (front) or list2 (back)
	public int addList(List<Recommend> list, boolean atLast) {
		int pos = -1;
		if (list1 != null) {
			int m = this.list1.size();
			int n = list.size();
			// c is the number of rows over maxCount after the merge; for example 70 shown plus 20
			// appended gives c = 10.
			int c = m+n - maxCount;
			if (c > 0){
				if (atLast) {
					if (this.list0 == null){
						this.list0 = new ArrayList<Recommend>();
					}else{
						// Before list0 is refilled, its previous page is stored under the current
						// pnum so scrollUp can load it back.
						if (this.list0.size() > 0) 
							this.saveTemp(new StringBuilder(String.valueOf(key)).append(pnum).toString(), this.list0);
						this.list0.clear();
					}
					while(c > 0){
						Recommend s = list1.remove(0);
						this.list0.add(s);
						c--;
					}
					// Size after trimming, which is the index the first appended row will take:
					// for 70 + 20 this is 60. Prepending leaves pos at -1.
					pos = list1.size();
					pnum++;
				}else{
					if (this.list2 == null){
						this.list2 = new ArrayList<Recommend>();
					}
					while(c > 0){
						Recommend s = list1.remove(list1.size()-1);
						// Taking from the end and inserting at index 0 keeps the trimmed rows in
						// their original order.
						this.list2.add(0,s);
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
		// An empty list shows one no-data row, matching getCount's minimum of 1.
		if (position == 0 && list1.size()==0)
			return TYPE_3;
		return TYPE_1;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	// return count
	public int getCount() {
		int count = 0;
		if (list1 != null)
			count = list1.size();
		// Reports 1 for an empty list so the no-data row is drawn.
		return (count == 0 ? 1 : count);
	}

	public Object getItem(int position) {
		return list1 != null ? list1.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		RecommendUserItemView useritemView = null;
		NullitemView nullItemView = null;
		NoDataItemView noDataItemView = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				useritemView = new RecommendUserItemView(context);
				convertView = useritemView;
				break;
			case TYPE_2:
				nullItemView = new NullitemView(context);
				convertView = nullItemView;
				break;
			case TYPE_3:
				noDataItemView = new NoDataItemView(context);
				convertView = noDataItemView;
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				useritemView = (RecommendUserItemView) convertView;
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
			final Recommend recommend = list1.get(position);
			if (recommend != null) {
				// The tag is the row's Recommend; onStopScroll reads it for the avatar URL, and
				// the image callback compares it to spot a row rebound meanwhile.
				convertView.setTag(recommend);
				if (recommend.getRecommend_username()!=null)
					useritemView.name.setText(recommend.getRecommend_username());
				else
					useritemView.name.setText("");
				useritemView.num.setText("(被关注："+recommend.getFollow_num()+")");
				useritemView.desc.setText("推荐理由："+recommend.getRecommend_reason());
				// Is_follow 1 shows the unfollow label; any other value shows the follow label.
				if (recommend.getIs_follow() == 1)
					useritemView.btntxt.setText("取消关注");
				else 
					useritemView.btntxt.setText("加关注");
				final View view = useritemView.btntxt;
				// The button carries the user id as a string; a click passes action 1, the button,
				// the label view and that id to the listener.
				useritemView.btn.setTag(String.valueOf(recommend.getRecommend_userid()));
				useritemView.btn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v){
						Object tag = v.getTag();
						String uid = tag.toString();
						if (adapterChangeListener != null)
							adapterChangeListener.onChanged(1, v, view, uid);
					}
				});

				if (recommend.getUser_logo() != null) {
					useritemView.iconlayout.setVisibility(View.VISIBLE);
					// Starts as pending (tag 0, spinner shown); a cache hit below replaces it at
					// once, otherwise onStopScroll fetches it.
					useritemView.icon.setTag(0);
					useritemView.icon.setVisibility(View.GONE);
					useritemView.iconloading.setVisibility(View.VISIBLE);
					if (!recommend.getUser_logo().equals("")) {
						String imgUrl = recommend.getUser_logo();
						Drawable dr = asyncImageLoader.loadFromCache(imgUrl);
						if (dr != null){
							useritemView.icon.setImageDrawable(dr);
							useritemView.icon.setTag(1);
							useritemView.icon.setVisibility(View.VISIBLE);
							useritemView.iconloading.setVisibility(View.GONE);
						}
					}else{
						// An empty URL uses the bundled default icon and is marked done, so it is
						// never fetched.
						useritemView.icon.setImageResource(R.drawable.default_icon);
						useritemView.icon.setTag(1);
						useritemView.icon.setVisibility(View.VISIBLE);
						useritemView.iconloading.setVisibility(View.GONE);
					}
				}else{
					// A null logo hides the whole icon area.
					useritemView.iconlayout.setVisibility(View.GONE);
				}
			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		case TYPE_3:
			noDataItemView.setTag(null);
			// With "RECOMMEND" the message says the user has recommended no one; any other key
			// says no one has recommended the user yet.
			if (key.equals("RECOMMEND")){
				noDataItemView.nodatatxt.setText("您尚未推荐任何博友");
			} else {
				noDataItemView.nodatatxt.setText("尚未有博友推荐您");
			}
			break;
		}
		return convertView;
	}

	public AdapterButtonChangeListener getAdapterChangeListener() {
		return adapterChangeListener;
	}

	public void setAdapterChangeListener(
			AdapterButtonChangeListener adapterChangeListener) {
		this.adapterChangeListener = adapterChangeListener;
	}

}
