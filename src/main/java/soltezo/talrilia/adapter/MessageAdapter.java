/*
 * Backs a list view of private messages and keeps at most maxCount rows in items, moving the
 * overflow into side lists and into cached pages. addList appends or prepends a batch and pushes
 * the surplus from the opposite end into previousPageList or nextPageList; scrollUp and scrollDown
 * put those rows back. Pages pushed off the top are saved through Native storage under key plus a
 * page number and reloaded as pnum counts down. getView binds rows and, for an empty list, a
 * single no-data row; avatars come from cache at once, from the network only for the first two
 * positions, and otherwise when onStopScroll finds icons still tagged 0.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrilia.weibo.R;
import com.talrilia.weibo.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.convertView.MessageItemView;
import soltezo.talrilia.convertView.NoDataItemView;
import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.helper.StringHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.Message;

public class MessageAdapter extends BaseAdapter {
	
	private Context context;
	private List<Message> items;
	/* 异步加载图片类 */
	private AsyncImageLoader asyncImageLoader;
	
	/**
	 * Prefix of the storage keys for pushed-out pages; the full key is key + pnum.
	 */
	private String key = "";
	/**
	 * Rows removed from the top by the last overflowing append; scrollUp puts them back.
	 */
	private List<Message> previousPageList;
	/**
	 * Rows removed from the bottom by an overflowing prepend, kept in list order; scrollDown
	 * appends them again.
	 */
	private List<Message> nextPageList;
	private AbsListView view;
	/**
	 * The last range handled by onStopScroll. Both start at -1 so that the first real visible
	 * range differs from them.
	 */
	private int lastfirstVisibleItem = -1;;
	private int lastvisibleItemCount= -1;
	private int firstVisibleItem = -1;
	private int visibleItemCount = -1;
	/**
	 * Cap on rows held in items. For example, 70 rows plus a batch of 20 gives a surplus of 10,
	 * which addList moves out.
	 */
	private int maxCount = 80;
	
	public MessageAdapter(List<Message> items, Context sourceActivity, String key) {
		asyncImageLoader = new AsyncImageLoader(sourceActivity.getApplicationContext());
		this.context = sourceActivity;
		this.items = items;
		this.key = key;
	}
	
	
	/**
	 * The first call also captures the list view and runs onStopScroll once, so the avatars on the
	 * first screen load without waiting for a scroll to end.
	 */
	public void setFirstVisibleItem(AbsListView view,int firstVisibleItem) {
		this.firstVisibleItem = firstVisibleItem;
		if(this.view == null) {
			this.view = view;
			onStopScroll();
		}
	}
	
	public void setVisibleItemCount(int visibleItemCount) {
		this.visibleItemCount = visibleItemCount;
	}

	/**
	 * Does nothing if the visible range is unchanged since the last run or there is no network.
	 * Otherwise it walks the list's current child views and starts a network load for each message
	 * row whose icon tag is still 0.
	 */
	public void onStopScroll() {
		if(!(lastfirstVisibleItem == firstVisibleItem && lastvisibleItemCount == visibleItemCount)
				 && AndroidHelper.haveNetWork(context)) {
	        if(view != null) {
	        	int n = view.getChildCount();
	        	String imgUrl;
	        	for(int i=0;i<n;i++) {
	        		View v = view.getChildAt(i);
		  	  		Object t = v.getTag();
		  	  		// Only rows tagged with a Message are handled; rows tagged with the text
		  	  		// "null" or "more" are skipped.
		  	  		if(t!=null && !t.equals("null") && !t.equals("more")) {
		  	  			MessageItemView itemView = (MessageItemView)v;
		  	  			Message message = (Message)t;
		  	  			imgUrl = message.getRelation_logo();
		  	  			Object tag = itemView.icon.getTag();
		  	  			android.util.Log.e("itemIndex", i+"///////////////"+tag.toString());
		  	  			// getView sets tag 0 when no cached drawable was shown for this icon.
		  	  			if(tag.equals(0)) {
		  	  				asyncImageLoader.loadFromNet(imgUrl,-1, itemView.icon,itemView.iconloading, true, new AsyncImageLoader.ImageLoadingCallback() {
								
								@Override
								public void imageLoaded(Drawable imageDrawable, ImageView imageView, View loadingView, String imageUrl) {
									imageView.setImageDrawable(imageDrawable);
									// Tag 1 marks the icon as loaded, so later stops skip this
									// row.
									imageView.setTag(1);
									imageView.setVisibility(View.VISIBLE);
									loadingView.setVisibility(View.GONE);
									android.util.Log.e("itemIndex", "4444444444444444");
								}
							});
		  	  			}
		  	  		}
	        	}
	        	
	        }
			// Recorded only after a run that passed the check above.
			lastfirstVisibleItem = firstVisibleItem;
	        lastvisibleItemCount = visibleItemCount;
		}
	}
	
	/**
	 * Number of pages pushed off the top. It also indexes the storage key of the page that is next
	 * to restore.
	 */
	int pnum = 0;
	/**
	 * Returns the number of rows put back at the top, for the caller to keep its position, or -1
	 * if none were held. Example: with pnum 2, pnum becomes 1, the held page is prepended, and the
	 * page stored under key + "1" is loaded so that the next scrollUp can prepend it.
	 */
	public int scrollUp() {
		if(pnum>0)
			pnum--;
		int pos = -1;
		if(previousPageList != null && previousPageList.size()>0) {
			pos = previousPageList.size();
			// Prepending may itself overflow, and that surplus from the bottom goes into
			// nextPageList.
			addList(previousPageList, false);
			previousPageList.clear();
		}
		if(pnum>0) {
			List<Message> cachedList = getTemp(key + pnum);
			if(cachedList != null && cachedList.size()>0) {
				previousPageList = cachedList;
			}
		}
		return pos;
	}
	
	/**
	 * Returns addList's result: the row count left after trimming the top, or -1 if nothing was
	 * held or no trimming was needed.
	 */
	public int scrollDown() {
		int pos = -1;
		if(nextPageList != null && nextPageList.size() >0) {
			pos = addList(nextPageList, true);
			nextPageList.clear();
		}
		return pos;
	}
	
	/**
	 * The key is passed as both arguments to Native. A missing entry or any exception gives null,
	 * which scrollUp treats as no page.
	 */
	public List<Message> getTemp(String key) {
		try {
			soltezo.talrilia.storage.Native na= new soltezo.talrilia.storage.Native(context);
			Object objs = na.getObject(key, key);
			if(objs != null) {
				return (List<Message>)objs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Failures are only printed and are not reported to the caller.
	 */
	public void saveTemp(String key,List<Message> list) {
		try {
			soltezo.talrilia.storage.Native na= new soltezo.talrilia.storage.Native(context);
			na.saveObject(key, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * If bl is true the batch is appended, otherwise it is prepended. Example of an append: 70
	 * rows plus 20 makes the surplus 10; the held previous page is first saved under key + pnum,
	 * then the first 10 rows move into previousPageList, pos becomes 60, pnum rises, and the 20
	 * are added to reach 80. A prepend moves the last 10 rows into nextPageList instead and
	 * returns -1. If items is null, nothing is changed.
	 */
	public int addList(List<Message> pojos,boolean bl) {
		int pos = -1;
		if(items!=null) {
			int itemCount = items.size();
			int n = pojos.size();
			int spareCounter = (itemCount+n)-maxCount;
			if(spareCounter > 0) {
				if(bl) {
					if(previousPageList == null) {
						previousPageList = new ArrayList<Message>();
					}else {
						if(previousPageList.size()>0) {
							saveTemp(key+pnum, previousPageList);
						}
						previousPageList.clear();
					}
					
					while(spareCounter>0) {
						Message pojo = items.remove(0);
						previousPageList.add(pojo);
						--spareCounter;
					}
					pos = items.size();
					pnum++;
				} else {
					if(nextPageList == null) {
						nextPageList = new ArrayList<Message>();
					}
					
					while(spareCounter>0) {
						Message pojo = items.remove(items.size()-1);
						// The rows are taken from the end one at a time, so inserting each at
						// index 0 keeps nextPageList in list order.
						nextPageList.add(0,pojo);
						--spareCounter;
					}
				}
			}
			if(bl) {
				items.addAll(pojos);
				notifyDataSetChanged();
			} else {
				items.addAll(0,pojos);
				notifyDataSetChanged();
			}
		} 
		return pos;
	}
	
	
	final int VIEW_TYPE = 3;
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;
	LayoutInflater inflater;
	
	@Override
	public int getItemViewType(int position) {
		// An empty list shows one no-data row at position 0, which matches getCount returning 1.
		if((position==0&&items.size()==0)) {
			return TYPE_3;
		}
		return TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if(items!= null) {
			count = items.size();
		}
		// Reports one row when empty, so the no-data placeholder is shown.
		if(count == 0) {
			count = 1;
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

	/**
	 * A recycled convertView is reused as is, because the list only passes back views of the same
	 * type as this position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageItemView messageItemView = null;
		NullitemView nullItemView = null;
		NoDataItemView noDataItemView = null;
		
		int type = getItemViewType(position);
		if(convertView == null) {
			switch (type) {
				case TYPE_1:
					convertView = messageItemView = new MessageItemView(context);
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
					messageItemView = (MessageItemView)convertView;
					break;
				case TYPE_2:
					nullItemView = (NullitemView)convertView;
					break;
				case TYPE_3:
					noDataItemView = (NoDataItemView)convertView;
					break;
			}
		}
		
		switch (type) {
		case TYPE_1:
			final Message message = items.get(position);
			if(message != null) {
				// The Message tag is how onStopScroll recognises message rows and finds their logo
				// URL.
				convertView.setTag(message);
				if(message.getRelation_name() != null) {
					messageItemView.name.setText(message.getRelation_name());
				} else {
					messageItemView.name.setText("");
				}
				// Resets a recycled row: the icon is hidden, its tag is 0 and the spinner is
				// visible, until a drawable is set.
				messageItemView.icon.setTag(0);
				messageItemView.icon.setVisibility(View.GONE);
				// The uid is captured for the click handler, which opens UserInfoActivity with
				// that uid and the key "USER".
				final long uid = Long.valueOf(message.getRelation_id());
				messageItemView.icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, UserInfoActivity.class);
						Bundle b = new Bundle();
						b.putLong("uid", uid);
						b.putString("key", "USER");
						intent.putExtras(b);
						context.startActivity(intent);
					}
				});
				
				messageItemView.iconloading.setVisibility(View.VISIBLE);
				if(message.getRelation_logo() != null) {
					String imgUrl = message.getRelation_logo();
					Drawable dr = asyncImageLoader.loadFromCache(imgUrl);
					// Only positions 0 and 1 fetch from the network here; other rows without a
					// cached drawable wait for onStopScroll.
					if(position<2 && dr == null) {
						asyncImageLoader.loadFromNet(imgUrl,-1, messageItemView.icon,messageItemView.iconloading, true, new AsyncImageLoader.ImageLoadingCallback() {
							
							@Override
							public void imageLoaded(Drawable imageDrawable, ImageView imageView, View loadingView, String imageUrl) {
								imageView.setImageDrawable(imageDrawable);
								imageView.setTag(1);
								imageView.setVisibility(View.VISIBLE);
								loadingView.setVisibility(View.GONE);
							}
						});
					}
					// A cache hit is shown at once and tagged 1, so onStopScroll will not fetch
					// it.
					if(dr != null) {
						messageItemView.icon.setImageDrawable(dr);
						messageItemView.icon.setVisibility(View.VISIBLE);
						messageItemView.iconloading.setVisibility(View.GONE);
						messageItemView.icon.setTag(1);
					}
				} else {
					// With no logo URL the default icon is used and tagged 1, so no load is
					// attempted.
					messageItemView.icon.setImageResource(R.drawable.default_icon);
					messageItemView.icon.setTag(1);
					messageItemView.icon.setVisibility(View.VISIBLE);
					messageItemView.iconloading.setVisibility(View.GONE);
				}
				
				if(message.getSent_time() != null) {
					messageItemView.time.setText(StringHelper.ConvertTime(message.getSent_time()));
				} else {
					messageItemView.time.setText("");
				}
				
				messageItemView.text.setText(message.getMessage_content());
			}
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		case TYPE_3:
			noDataItemView.setTag(null);
			// The empty-list text says there are no private messages yet.
			noDataItemView.nodatatxt.setText("暂无私信");
			break;
		}
		
		return convertView;
	}

	
}
