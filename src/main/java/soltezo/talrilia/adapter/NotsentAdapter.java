/*
 * Shows unsent drafts (NotSent) in a list view and keeps the same 80-row window: addList moves the
 * surplus from the opposite end into previousPageList or nextPageList, pages pushed off the top
 * are saved through Native storage, and scrollUp and scrollDown restore rows. getView shows a
 * no-data row when the list is empty. For items in edit mode it also shows a delete button whose
 * confirmation dialog passes the item id to an outside AdapterChangeListener. remove(id) drops an
 * item from items and does not call notifyDataSetChanged itself.
 */
package soltezo.talrilia.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.talrilia.weibo.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import soltezo.talrilia.convertView.NoDataItemView;
import soltezo.talrilia.convertView.NotSentItemView;
import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.NotSent;

public class NotsentAdapter extends BaseAdapter {
	
	private Context context;
	private List<NotSent> items;
	/* 异步加载图片类 */
	private AsyncImageLoader asyncImageLoader;
	
	private String key = "";
	private List<NotSent> previousPageList;
	private List<NotSent> nextPageList;
	/**
	 * Cap on rows held in items; addList moves anything beyond it out of the list.
	 */
	private int maxCount = 80;
	
	// 通知外部Adapter数据变化,如删除
	private AdapterChangeListener adapterChangeListener;
	
	private boolean isEdit = false;
	
	public NotsentAdapter(List<NotSent> items, Context sourceActivity, String key,boolean isEdit) {
		asyncImageLoader = new AsyncImageLoader(sourceActivity.getApplicationContext());
		this.context = sourceActivity;
		this.items = items;
		this.isEdit = isEdit;
	}
	
	/**
	 * Count of pages pushed off the top, used with key to name the stored pages.
	 */
	int pnum = 0;
	/**
	 * Returns the number of rows prepended from previousPageList, or -1. After pnum is
	 * decremented, the page stored under key + pnum is preloaded for the next call.
	 */
	public int scrollUp() {
		if(pnum>0)
			pnum--;
		int pos = -1;
		if(previousPageList != null && previousPageList.size()>0) {
			pos = previousPageList.size();
			addList(previousPageList, false);
			previousPageList.clear();
		}
		if(pnum>0) {
			List<NotSent> cachedList = getTemp(key + pnum);
			if(cachedList != null && cachedList.size()>0) {
				previousPageList = cachedList;
			}
		}
		return pos;
	}
	
	/**
	 * Appends the rows held in nextPageList and returns addList's position, or -1 if nothing was
	 * held.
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
	 * A missing entry or any exception yields null, which scrollUp treats as no stored page.
	 */
	public List<NotSent> getTemp(String key) {
		try {
			soltezo.talrilia.storage.Native na= new soltezo.talrilia.storage.Native(context);
			Object objs = na.getObject(key, key);
			if(objs != null) {
				return (List<NotSent>)objs;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void saveTemp(String key,List<NotSent> list) {
		try {
			soltezo.talrilia.storage.Native na= new soltezo.talrilia.storage.Native(context);
			na.saveObject(key, key, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Example: 75 rows with 10 appended gives a surplus of 5. The rows at indexes 0 to 4 move to
	 * previousPageList after any held page is saved, pos becomes 70, pnum is incremented, and the
	 * list ends at 80. A prepend moves the last 5 rows into nextPageList and returns -1.
	 */
	public int addList(List<NotSent> pojos,boolean bl) {
		int pos = -1;
		if(items!=null) {
			int itemCount = items.size();
			int n = pojos.size();
			int spareCounter = (itemCount+n)-maxCount;
			if(spareCounter > 0) {
				if(bl) {
					if(previousPageList == null) {
						previousPageList = new ArrayList<NotSent>();
					}else {
						if(previousPageList.size()>0) {
							saveTemp(key+pnum, previousPageList);
						}
						previousPageList.clear();
					}
					
					while(spareCounter>0) {
						NotSent pojo = items.remove(0);
						previousPageList.add(pojo);
						--spareCounter;
					}
					pos = items.size();
					pnum++;
				} else {
					if(nextPageList == null) {
						nextPageList = new ArrayList<NotSent>();
					}
					
					while(spareCounter>0) {
						NotSent pojo = items.remove(items.size()-1);
						// Rows are removed from the end backwards, so inserting each at index 0
						// keeps nextPageList in list order.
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
		// Position 0 of an empty list is the no-data placeholder, consistent with getCount
		// returning 1.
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
		// Never reports zero rows, so the no-data row can be drawn.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NotSentItemView stockitemView = null;
		NullitemView nullItemView = null;
		NoDataItemView noDataItemView = null;
		
		int type = getItemViewType(position);
		if(convertView == null) {
			switch (type) {
				case TYPE_1:
					convertView = stockitemView = new NotSentItemView(context);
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
					stockitemView = (NotSentItemView)convertView;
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
			final NotSent item = items.get(position);
			if(item != null) {
				convertView.setTag(item);
				stockitemView.txt.setText(item.getContent());
				// The delete button depends on each item's own edit flag, and is hidden for the
				// rest because views are recycled.
				if(item.isEdit()) {
					stockitemView.delbtn.setVisibility(View.VISIBLE);
					// The id travels on the button's tag and is read back as text in the click
					// handler.
					stockitemView.delbtn.setTag(item.getId());
					stockitemView.delbtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v){
							final String code = String.valueOf(v.getTag());
							View view = LayoutInflater.from(context).inflate(R.layout.alertdelbtns, null);
							final AlertDialog dia2 = new AlertDialog.Builder(context)
							.setTitle("选择操作").setView(view).show();
							Button delbtn = (Button)view.findViewById(R.id.delbtn);
							delbtn.setText("删除");
							delbtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dia2.dismiss();
									if(adapterChangeListener != null) {
										// Only the listener is told about the deletion, with 1, -1
										// and the id text. The row itself stays in items.
										adapterChangeListener.onChanged(1, -1, code);
									}
								}
							});
							Button cancelbtn = (Button)view.findViewById(R.id.cancelbtn);
							cancelbtn.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dia2.dismiss();
								}
							});
						}
					});
				} else {
					stockitemView.delbtn.setVisibility(View.GONE);
				}
			}
			
			break;
		case TYPE_2:
			nullItemView.setTag("null");
			break;
		case TYPE_3:
			noDataItemView.setTag(null);
			// The empty-list text says there are no drafts yet.
			noDataItemView.nodatatxt.setText("暂无草稿");
			break;
		}
		
		return convertView;
	}

	//删除
	public void remove(long id) {
		// Stops at the first item with a matching id. Returning right after items.remove keeps the
		// iterator from being used after the list has changed.
		if(items != null) {
			Iterator<NotSent> iterator = items.iterator();
			while (iterator.hasNext()) {
				NotSent st = iterator.next();
				if(st.getId() == id) {
					items.remove(st);
					return;
				}
			}
		}
	}
	
	public AdapterChangeListener getAdapterChangeListener() {
		return adapterChangeListener;
	}

	public void setAdapterChangeListener(
			AdapterChangeListener adapterChangeListener) {
		this.adapterChangeListener = adapterChangeListener;
	}
}
