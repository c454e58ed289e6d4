/*
 * Serves a list view of users from a window list capped at maxCount rows. Rows pushed off either
 * end are parked in side lists so paging can bring them back. addList trims the overflow into
 * list0 (front) or list2 (tail), and scrollUp and scrollDown pour those back; older front pages
 * are stored through Native under key plus a page number. getView binds names and cached avatars,
 * and fetches from the network only for positions queued by AddReImgPos. onStopScroll loads the
 * avatars still missing in visible rows, and an empty list shows a single no-data row instead.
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
import soltezo.talrilia.convertView.UseritemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.storage.Native;

public class UserAdapater extends BaseAdapter {
	/**
	 * Rows actually shown; getCount, getItem and getView read it, and after addList it holds no
	 * more than maxCount items.
	 */
	private List<UserInfo> list1;
	/**
	 * Items trimmed off the front by the last appending addList, in their original order; scrollUp
	 * puts them back on top.
	 */
	private List<UserInfo> list0;
	/**
	 * Items trimmed off the tail by prepending addList calls, kept in order and accumulated until
	 * scrollDown appends them again.
	 */
	private List<UserInfo> list2;
	private Context context;
	/**
	 * Prefixes the stored page keys and picks the no-data text in getView.
	 */
	private String key = "";
	private AbsListView view;
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;// 用户信息
	final int TYPE_2 = 1;// null
	final int TYPE_3 = 2;// 暂无信息
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Visible window seen at the last onStopScroll pass that ran; starting at -1 lets the first
	 * call go through.
	 */
	private int lastfirstVisibleItem = -1;
	private int lastvisibleItemCount = -1;
	private int firstVisibleItem = -1;
	private int visibleItemCount = -1;
	private int maxCount = 80;
	private boolean onlyName = false;
	/**
	 * Positions whose avatar may be fetched from the network on their next getView; each entry is
	 * removed there.
	 */
	private List<Integer> reImgPos = new ArrayList<Integer>();
	LayoutInflater inflater;
	/**
	 * Count of front trims; the page trimmed before the one now in list0 is stored under key +
	 * (pnum - 1), and scrollUp steps this back down.
	 */
	int pnum=0;
	int nnmu=0;

	public UserAdapater(List<UserInfo> list, Context context, String key) {
		this(list, context, key, false);
	}

	public UserAdapater(List<UserInfo> list, Context context, String key, boolean onlyName) {
		asyncImageLoader = new AsyncImageLoader(context.getApplicationContext());
		this.context = context;
		this.list1 = list;
		this.onlyName = onlyName;
		this.key = key;
	}
	/**
	 * The first call that brings a non-null list view saves it and runs onStopScroll at once, so
	 * rows shown before any scroll get their avatars.
	 */
	public void setFirstVisibleItem(AbsListView view,int start) {
		this.firstVisibleItem = start;
		if (this.view == null) {
			this.view = view;
			onStopScroll();
		}
	}

	public void setVisibleItemCount(int count) {
		this.visibleItemCount = count;
	}

	/**
	 * Skipped when the visible window is unchanged or there is no network; the window is recorded
	 * only after a pass that ran, so a pass blocked by the network check runs again on the next
	 * call.
	 */
	public void onStopScroll() {
		if ((lastfirstVisibleItem != firstVisibleItem || lastvisibleItemCount != visibleItemCount)
				&& AndroidHelper.haveNetWork(context)) {
			if (view != null) {
				int n = view.getChildCount();
				for (int i = 0; i < n; i++) {
					View v = view.getChildAt(i);
					Object t = v.getTag();
					// Only rows that getView tagged with a UserInfo qualify; the no-data row
					// carries a null tag.
					if (t!=null&&!t.equals("null")&&!t.equals("more")) {
						final UseritemView itemView = (UseritemView) v;
						final UserInfo userinfo = (UserInfo) t;
						String imgUrl = userinfo.getUser_logo();
						Object iconTag = itemView.icon.getTag();
						// getView sets tag 0 while the icon is still missing and 1 once an image
						// is shown.
						if (iconTag != null && iconTag.equals(0)) {
							asyncImageLoader.loadFromNet(imgUrl, -1, itemView.icon, true, new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl) {
									// A row rebound to another user meanwhile keeps its own icon.
									if (itemView.getTag() != userinfo)
										return;
									imageView.setImageDrawable(imageDrawable);
									imageView.setTag(1);
									imageView.setVisibility(View.VISIBLE);
									itemView.iconloading.setVisibility(View.GONE);
								}
							});
						}
					}
				}
			}
			lastfirstVisibleItem = firstVisibleItem;
			lastvisibleItemCount = visibleItemCount;
		}

	}

	/**
	 * Reverses one front trim: list0 goes back on top, which may push the tail into list2, then
	 * the earlier page stored under the new pnum is read into list0. Returns how many items were
	 * inserted at the top, or -1 if list0 was empty.
	 */
	public int scrollUp() {
		if (pnum > 0)
			pnum--;
		int pos=-1;
		if (list0 != null&&list0.size()>0) {
			pos=list0.size();
			addList(list0, false);
			list0.clear();
		}
		if(pnum>0){
			List<UserInfo> cached=getTemp(key+pnum);
			if(cached!=null&&cached.size()>0){
				list0=cached;
			}
		}
		return pos;
	}

	/**
	 * Appends the parked tail items back and returns addList's result: the index of the first
	 * appended row, or -1 when nothing was parked or no front trim was needed.
	 */
	public int scrollDown() {
		int pos=-1;
		if (list2 != null&&list2.size()>0) {
			pos=addList(list2, true);
			list2.clear();
		}
		return pos;
	}
	
	/**
	 * Reads a stored page, passing the same key as both storage arguments; any failure, including
	 * a stored object that is not a List, yields null.
	 */
	public List<UserInfo> getTemp(String key){
		try {
			Native storage=new Native(context);
			Object objs=storage.getObject(key, key);
			if(objs!=null){
				return (List<UserInfo>)objs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void saveTemp(String key,List<UserInfo> list){
		try {
			Native storage=new Native(context);
			storage.saveObject(key, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds list at the end (atLast) or at the top, first moving the m + n - maxCount overflow off
	 * the opposite end. Example: with 80 rows and 20 new ones at the end, c is 20, the first 20
	 * rows move to list0 after the previous list0 is stored, and 60 rows remain. 60 is returned as
	 * the index of the first new row, and list1 ends at 80. Prepending always returns -1 and sends
	 * the overflow to list2.
	 */
	public int addList(List<UserInfo> list, boolean atLast) {
		int pos=-1;
		if (list1 != null) {
			int m = list1.size();
			int n = list.size();
			int c = m + n - maxCount;
			if (c > 0) {
				if (atLast) {
					if (list0 == null)
						list0 = new ArrayList<UserInfo>();
					else{
						if(list0.size()>0){
							saveTemp(key+pnum,list0);
						}
						list0.clear();
					}
					while (c > 0) {
						UserInfo removed = list1.remove(0);
						list0.add(removed);
						c--;
					}
					pos=list1.size();
					pnum++;
				} else {
					if (list2 == null)
						list2 = new ArrayList<UserInfo>();
					while (c > 0) {
						UserInfo removed = list1.remove(list1.size() - 1);
						list2.add(0,removed);
						c--;
					}
				}
			}
			if (atLast) {
				// addAll copies the elements, so callers may clear list afterwards, as scrollUp
				// and scrollDown do.
				list1.addAll(list);
				notifyDataSetChanged();
			} else {
				list1.addAll(0, list);
				notifyDataSetChanged();
			}

		}
		return pos;
	}

	/**
	 * Type 2 is the no-data row and applies only to the single placeholder row of an empty list;
	 * every other position is a user row. Returned values must stay below getViewTypeCount.
	 */
	public int getItemViewType(int position) {
		if (position == 0 && list1.size() == 0) {
			return 2;
		}
		return 0;
	}

	public int getViewTypeCount() {
		return VIEW_TYPE;
	}

	/**
	 * Never less than one, so an empty list still shows the no-data row.
	 */
	public int getCount() {
		int count = 0;
		if (list1 != null) {
			count = list1.size();
		}
		if (count == 0) {
			count = 1;
		}
		return count;
	}

	public Object getItem(int position) {
		if (list1 != null) {
			return list1.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		UseritemView useritemView = null;
		NullitemView nullItemView = null;
		NoDataItemView noDataItemView = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = useritemView = new UseritemView(context);
				break;
			case TYPE_2:
				convertView = nullItemView = new NullitemView(context);
				break;
			case TYPE_3:
				convertView = noDataItemView = new NoDataItemView(context);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				useritemView = (UseritemView) convertView;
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
		case TYPE_1: {
			UserInfo userinfo = list1.get(position);
			if (userinfo != null) {
				// The tag lets onStopScroll find the bound user and lets its callback detect that
				// the row was reused.
				convertView.setTag(userinfo);
				if (userinfo.getUser_name() != null) {
					useritemView.name.setText(userinfo.getUser_name());
				} else {
					useritemView.name.setText("");
				}
				if (!onlyName) {
					// The icon starts hidden, with its spinner shown and tag 0, until an image is
					// set.
					useritemView.icon.setTag(0);
					useritemView.icon.setVisibility(View.GONE);
					useritemView.iconloading.setVisibility(View.VISIBLE);
					if (!userinfo.getUser_logo().equals("")) {
						String imgUrl = userinfo.getUser_logo();
						Drawable cachedImage = asyncImageLoader.loadFromCache(imgUrl);
						if (cachedImage != null) {
							useritemView.icon.setImageDrawable(cachedImage);
							useritemView.icon.setTag(1);
							useritemView.icon.setVisibility(View.VISIBLE);
							useritemView.iconloading.setVisibility(View.GONE);
						} else {
							// Without a queued request the row waits for onStopScroll to fetch the
							// avatar.
							if (reImgPos.contains(position)) {
								asyncImageLoader.loadFromNet(imgUrl, -1, useritemView.icon, useritemView.iconloading,
										true, new AsyncImageLoader.ImageLoadingCallback() {
											@Override
											public void imageLoaded(Drawable imageDrawable, ImageView imageView,
													View loadingView, String imageUrl) {
												imageView.setImageDrawable(imageDrawable);
												imageView.setTag(1);
												imageView.setVisibility(View.VISIBLE);
												loadingView.setVisibility(View.GONE);
											}
										});
							}
						}
					} else {
						useritemView.icon.setImageResource(R.drawable.default_icon);
						useritemView.icon.setTag(1);
						useritemView.icon.setVisibility(View.VISIBLE);
						useritemView.iconloading.setVisibility(View.GONE);
					}
				} else {
					useritemView.icon.setVisibility(View.GONE);
					useritemView.iconloading.setVisibility(View.GONE);
					useritemView.arrow.setVisibility(View.GONE);
				}
			}
			// A queued position triggers at most one network fetch per queuing; it is dropped even
			// when the row had no user.
			if (reImgPos.contains(position)) {
				reImgPos.remove(Integer.valueOf(position));
			}
			break;
		}
		case TYPE_2: {
			nullItemView.setTag("null");
			break;
		}
		case TYPE_3: {
			// A null tag keeps onStopScroll from treating this row as a user row.
			noDataItemView.setTag(null);
			if (key.equals("FOLLWERS")) {
				noDataItemView.nodatatxt.setText("暂无粉丝");
			} else if (key.equals("MSG")) {
				noDataItemView.nodatatxt.setText("");
			} else {
				noDataItemView.nodatatxt.setText("暂无用户");
			}
			break;
		}
		}
		return convertView;
	}

	public void AddReImgPos(int pos) {
		this.reImgPos.add(pos);
	}
}
