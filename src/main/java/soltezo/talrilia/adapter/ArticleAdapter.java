/*
 * Adapts a list of posts to an AbsListView, keeping at most maxCount rows in memory and loading
 * images lazily. Appending past the cap moves the oldest rows into pendingList and saves the
 * previous overflow batch to Native storage under key plus a page counter. Prepending past the cap
 * moves the newest rows into nextList. scrollUp and scrollDown bring these batches back. getView
 * draws each row from cache and marks uncached images with tag 0. onStopScroll, driven by the
 * scroll setters, then fetches tag-0 images for the rows on screen.
 */
package soltezo.talrilia.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrilia.weibo.R;
import com.talrilia.weibo.UserInfoActivity;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.config.AppSetting;
import soltezo.talrilia.convertView.ArticleItemView;
import soltezo.talrilia.convertView.NoDataItemView;
import soltezo.talrilia.convertView.NullitemView;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.helper.StringHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.Article;
import soltezo.talrilia.storage.Native;

/**
 * Image views carry tag 0 while their image is still to be fetched and 1 once it is shown or not
 * needed; onStopScroll relies on this to avoid refetching.
 */
public class ArticleAdapter extends BaseAdapter{
	/**
	 * The rows currently shown; this list is changed in place by addList, so the caller's list is
	 * changed too.
	 */
	private List<Article> articles;
	/**
	 * Rows cut from the bottom when rows are prepended past the cap; scrollDown appends them back.
	 */
	private List<Article> nextList;
	/**
	 * Rows cut from the top by the latest overflowing append; scrollUp prepends them back and then
	 * refills this list from storage.
	 */
	private List<Article> pendingList;
	private AbsListView view;
	private Context context;
	/**
	 * Selects the empty-list message, hides action widgets when it equals "TRENDS", and prefixes
	 * the storage keys of saved overflow pages.
	 */
	private String key = "";
	/**
	 * The window handled by the last onStopScroll pass; the -1 start makes the first pass with
	 * real values run.
	 */
	private int lastfirstVisibleItem = -1;
	private int lastvisibleItemCount = -1;
	private int firstVisibleItem = -1;
	private int visibleItemCount = -1;
	private AsyncImageLoader asyncImageLoader;
	// Shows a loaded image and hides its spinner; tag 1 marks the image as shown.
	private final AsyncImageLoader.ImageLoadingCallback showLoaded = new AsyncImageLoader.ImageLoadingCallback() {
		@Override
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, View loadingView, String imageUrl) {
			imageView.setImageDrawable(imageDrawable);
			imageView.setTag(1);
			imageView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
		}
	};
	/**
	 * Upper bound on articles.size() that addList enforces after every insert.
	 */
	private int maxCount = 80;
	private AdapterChangeListener adapterChangeListener;
	/**
	 * getItemViewType returns only TYPE_1 or TYPE_3, and getView builds a new view for either.
	 */
	final int VIEW_TYPE = 3;  
	final int TYPE_1 = 0;  
	final int TYPE_2 = 1;  
	final int TYPE_3 = 2;
	private AppSetting setting;
	private boolean iconClick;
	private String selfId;
	/**
	 * Sampled once in the constructor and read only for forwarded images in getView; onStopScroll
	 * checks the network again on every call.
	 */
	private boolean haveNetWork = false;
	private boolean isError;
	/**
	 * Number of overflow batches moved off the top; key+pnum names the storage slot of the batch
	 * saved most recently.
	 */
	int pnum;
	int nnmu;
	
	/**
	 * selfId stays empty when nobody is logged in, so no row gets the self label.
	 */
	public ArticleAdapter(List<Article> articles,Context context,String key,boolean iconClick,boolean isError){
		asyncImageLoader = new AsyncImageLoader(context.getApplicationContext());
		pnum = 0;
		selfId = "";
		nnmu = 0;
		this.context = context;
		this.articles = articles;
		this.iconClick = iconClick;
		this.isError = isError;
		if(Talrilia.getInstance().getLogin()!=null){
				selfId = Talrilia.getInstance().getLogin().getUserid()+"";
		};
		this.key = key;
		setting =  AppSetting.getInstance(context);
		haveNetWork = AndroidHelper.haveNetWork(context);
	}
	/**
	 * The first call stores the list view and runs onStopScroll at once, so the rows visible at
	 * start get their images without waiting for a scroll to end.
	 */
	public void setFirstVisibleItem(AbsListView view,int firstVisibleItem){
		this.firstVisibleItem = firstVisibleItem;
		if(this.view==null){
			this.view = view;
			onStopScroll();
		}
	}
	/**
	 * Only records the value; images are loaded when onStopScroll runs next.
	 */
	public void setVisibleItemCount(int visibleItemCount){
		this.visibleItemCount = visibleItemCount;
	}
	/**
	 * Runs only if the visible window changed and a network is present. Without a network, the
	 * last-window fields stay as they were, so a later call retries the same window.
	 */
	public void onStopScroll(){
		if((lastfirstVisibleItem != firstVisibleItem || lastvisibleItemCount != visibleItemCount)&&
				AndroidHelper.haveNetWork(context)){ 
			if(view!=null){
							int i = view.getChildCount();
							for(int j=0;j<i;j++){
								View v = view.getChildAt(j);
								Object obj = v.getTag();
								// Skips children that are not article rows: no-data rows (tag
								// null), null rows ("null") and rows tagged "more".
								if( obj != null && !obj.equals("null") && !obj.equals("more") ){
									ArticleItemView holder = (ArticleItemView)v;
									Article a = (Article)obj;
									// Read mode "3" hides avatars, so no avatar is fetched; mode
									// "1" is the only mode that fetches photos.
									if(!setting.getReadMode().equals("3")){
									String imageUrl = a.getUser_logo();
									final Object imgtag = holder.icon.getTag();
									if(imgtag.equals(0)){
									asyncImageLoader.loadFromNet(imageUrl, -1, 
											holder.icon, holder.iconloading, 
											true, showLoaded);
									}
								}
								if(setting.getReadMode().equals("1")){
									if(!a.getPhoto_thumbnail().equals("")){
									Object objtag = holder.image.getTag();
									if( objtag!=null && objtag.equals(0)){
										asyncImageLoader.loadFromNet(a.getPhoto_thumbnail(), -1,
												holder.image, holder.imageloading, 
												true, showLoaded);
										}
								}
								if(!a.getForward_photo_thumbnail().equals("")){
								final Object objtag = holder.rimage.getTag();
								if(objtag.equals(0)){
									asyncImageLoader.loadFromNet(a.getForward_photo_thumbnail(), -1,
											holder.rimage, holder.rimageloading, 
											true,showLoaded);
								}
									}
								}
							}
						}
						}
				lastfirstVisibleItem = firstVisibleItem;
				lastvisibleItemCount = visibleItemCount;
			}
	}
	
	/**
	 * Steps back one page, prepends the rows held in pendingList and returns how many there were,
	 * or -1 if none. Prepending can push rows into nextList. The batch saved under key+pnum then
	 * becomes the new pendingList. Example: after two overflowing appends pnum is 2; the call
	 * restores the second batch, lowers pnum to 1, and loads the first batch saved under key+"1".
	 */
	public int scrollUp(){
		if(pnum>0){
			pnum--;
		}
		
		int i = -1;
		if(pendingList!=null && pendingList.size()>0){
			i = pendingList.size();
			addList(pendingList, false);
			pendingList.clear();
		}
		if(pnum>0){
			List<Article> temp = getTemp(key+pnum);
			if(temp!=null&&temp.size()>0){
				pendingList = temp;
			}
		}
		return i;
	}
	
	/**
	 * Appends the rows held in nextList and returns the index from addList, which is -1 unless the
	 * append overflowed again.
	 */
	public int scrollDown(){
			int i = -1;
			if(nextList!=null&&nextList.size()>0){
				i = addList(nextList, true);
				nextList.clear();
		}
			return i;
	}
	
	/**
	 * Returns null if nothing is stored under the key or reading fails; the key serves as both
	 * arguments of getObject.
	 */
	public List<Article> getTemp(String key){
		try{
		Native n = new Native(context);
		Object obj = n.getObject(key, key);
		if(obj!=null){
			return (List<Article>)obj;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Failures are only printed, so a page that fails to save cannot be restored by scrollUp.
	 */
	public void saveTemp(String key,List<Article> in){
		try{
		Native n = new Native(context);
		n.saveObject(key, key, in);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	// Keeps at most maxCount items; the overflow is moved to pendingList (appending) or nextList (prepending)
	public int addList(List<Article> in,boolean direction){
		int index = -1;
		if(articles!=null){
     			// Number of rows over the cap after the insert. Example: 70 shown, 20 incoming,
     			// cap 80 gives 10 rows to move out.
     			int i = articles.size() + in.size() - maxCount;
				if(i>0){
					// Before pendingList takes the new overflow, its old contents go to storage
					// under the current pnum, so earlier batches can still be reached by scrollUp.
					if(direction){
						if(pendingList==null){
							pendingList = new ArrayList<Article>();
						}else{
							if(pendingList.size()>0){
								saveTemp(key+pnum, pendingList);
							}
							pendingList.clear();
						}
						while(i>0){
							Article item = articles.remove(0);
							pendingList.add(item);
							i--;
						}
						// Size after trimming and before appending, which is the position of the
						// first new row. In the 70+20 example this is 60, and that value is
						// returned.
						index = articles.size();
						pnum++;
					}else{
						if(nextList==null){
							nextList = new ArrayList<Article>();
						}
						// Each removed last row is put at the head of nextList, so nextList keeps
						// the original order.
						while(i>0){
							Article item = articles.remove(articles.size()-1);
							nextList.add(0, item);
							i--;
						}
					}
				}
				if(direction){
					articles.addAll(in);
					this.notifyDataSetChanged();
				}else{
					articles.addAll(0,in);
					this.notifyDataSetChanged();
				}
		}
		return index;
	}
	@Override
    public int getItemViewType(int position) {  
        // The no-data row appears only at position 0 of an empty list, which getCount makes
        // possible by reporting 1.
        if(position==0&&articles.size()==0){  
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
	if(articles!=null){
			count = articles.size();
		}
		// An empty or null list still reports one row, so the no-data message is shown.
		if(count==0){
			count = 1;
		}
		return count;
	}
	@Override
	public Object getItem(int position) {
		return articles!=null?articles.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	ArticleItemView articleItemView = null;
	NullitemView nullItemView = null;
	NoDataItemView nodataview = null;
	int type= getItemViewType(position);  
				// convertView is replaced on every call, so each row is built new and its tags and
				// visibility always start fresh.
				switch (type) {  
				case TYPE_1:  
						articleItemView = new ArticleItemView(context);  
						convertView = articleItemView;  
					break;  
				case TYPE_2:  
							nullItemView = new NullitemView(context);
							convertView = nullItemView;
					break;  
				case TYPE_3:  
							nodataview = new NoDataItemView(context);
							convertView= nodataview;
					break;  
				default:  
					break;  
				}
			switch (type) {  
					case TYPE_1:  
						// The row view is tagged with its Article, which onStopScroll casts back
						// to find the images to load.
						final Article a = articles.get(position);
						if(a!=null){
								convertView.setTag(a);
						// The "TRENDS" list shows no forward, reply or collect widgets, either for
						// the post or for the forwarded post.
						if(key.equals("TRENDS")){
							articleItemView.forward.setVisibility(View.GONE);
							articleItemView.forwardicon.setVisibility(View.GONE);
							articleItemView.reply.setVisibility(View.GONE);
							articleItemView.hf.setVisibility(View.GONE);
							articleItemView.sc.setVisibility(View.GONE);
							articleItemView.sclabel.setVisibility(View.GONE);
							articleItemView.rforward.setVisibility(View.GONE);
							articleItemView.rforwardicon.setVisibility(View.GONE);
							articleItemView.rreply.setVisibility(View.GONE);
							articleItemView.rhf.setVisibility(View.GONE);
							articleItemView.rsc.setVisibility(View.GONE);
						}
						String nickname = "";
						// A post by the logged-in user gets the fixed self label instead of the
						// author name.
						if(selfId.equals(a.getUser_id())){
							nickname = "我";
						}else if(a.getUser_name()!=null){
							nickname = a.getUser_name();
						}
						articleItemView.name.setText(nickname);
					if(!setting.getReadMode().equals("3")){
							// The avatar starts hidden with tag 0; it becomes visible when the
							// cache, the first-rows fetch or onStopScroll fills it.
							articleItemView.icon.setTag(0);
							articleItemView.icon.setVisibility(View.GONE);
								 // Long.valueOf throws if the user id is not numeric, so any row
								 // built in this branch needs a numeric id.
								 final long uid = Long.valueOf(a.getUser_id());
								 final String real = a.getUser_name();
								 final int class_id = a.getClass_id();
							if(iconClick){
									articleItemView.icon.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(context, UserInfoActivity.class);
												Bundle b = new Bundle();
												b.putLong("uid", uid);
												b.putInt("class_id", class_id);
												b.putString("key","USER");
												b.putString("real", real);
												intent.putExtras(b);
												context.startActivity(intent);
											}
										});
							 }
							articleItemView.iconloading.setVisibility(View.VISIBLE);
				if(!a.getUser_logo().equals("")){
					String url = a.getUser_logo();
					Drawable cacheDrawable = asyncImageLoader.loadFromCache(url);
					// Only positions 0 and 1 start a network fetch here; other uncached avatars
					// keep tag 0 until onStopScroll handles their rows.
					if(position<2&&cacheDrawable==null){
						asyncImageLoader.loadFromNet(url, -1,
								articleItemView.icon, articleItemView.iconloading,
								true, showLoaded);
					}
					if (cacheDrawable != null) {
						articleItemView.icon.setImageDrawable(cacheDrawable);
						articleItemView.icon.setVisibility(View.VISIBLE);
						articleItemView.iconloading.setVisibility(View.GONE);
						articleItemView.icon.setTag(1);
					} 
					}else{
						// With no logo URL the default icon is shown with tag 1, so onStopScroll
						// does not try to fetch it.
						articleItemView.icon.setImageResource(R.drawable.default_icon);
						articleItemView.icon.setTag(1);
						articleItemView.icon.setVisibility(View.VISIBLE);
						articleItemView.iconloading.setVisibility(View.GONE);
					}
		   	}else{
		   		// Read mode "3" hides the whole avatar area.
		   		articleItemView.iconlayout.setVisibility(View.GONE);
		   	}
				// Class ids 1 to 6 each pick a medal image; zero or negative hides the medal.
				if(a.getClass_id()>0){
					articleItemView.good.setVisibility(View.VISIBLE);
					if(a.getClass_id()==1){
						articleItemView.good.setImageResource(R.drawable.medal1);
					}else if(a.getClass_id()==2){
						articleItemView.good.setImageResource(R.drawable.medal2);
					}else if(a.getClass_id()==3){
						articleItemView.good.setImageResource(R.drawable.medal3);
					}else if(a.getClass_id()==4){
						articleItemView.good.setImageResource(R.drawable.medal4);
					}else if(a.getClass_id()==5){
						articleItemView.good.setImageResource(R.drawable.medal5);
					}else if(a.getClass_id()==6){
						articleItemView.good.setImageResource(R.drawable.medal6);
					}
				}else{
					articleItemView.good.setVisibility(View.GONE);
				}

				if(a.getTime()!=null){
					articleItemView.time.setText(StringHelper.ConvertTime(a.getTime()));
				}else{
					articleItemView.time.setText("");
				}
				
					// Font sizes "0", "1" and "2" give 14, 16 and 18 dip; any other value keeps
					// the view's size.
					if(setting.getFontSize().equals("0")){
						articleItemView.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);		
					}else if(setting.getFontSize().equals("1")){
						articleItemView.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);		
					}else if(setting.getFontSize().equals("2")){
						articleItemView.text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);		
					}
					articleItemView.text.setText(a.getContent());
					articleItemView.source.setText("来自" + a.getSource());
					articleItemView.forward.setText(Integer.toString(a.getForward_count()));
					articleItemView.reply.setText(Integer.toString(a.getReplay_count()));
					articleItemView.sclabel.setText(Integer.toString(a.getCollect_count()));
						if(a.getUser_id()!=null){
							articleItemView.vip.setVisibility(View.GONE);
						}
					articleItemView.image.setVisibility(View.GONE);
					articleItemView.rimage.setVisibility(View.GONE);
					articleItemView.icon_sign.setVisibility(View.GONE);
					// A non-empty forwarded text selects the forwarded layout, and the post's own
					// photo is then not drawn.
					if(!a.getForward_content().equals("")){
						articleItemView.rsource.setText(a.getForward_source());
						articleItemView.rforward.setText(a.getForward_forward_count()+"");
						articleItemView.rreply.setText(a.getForward_reply_count()+"");
						articleItemView.rtlayout.setVisibility(View.VISIBLE);
						String rnickname = "";
						if(a.getForward_user_id()!=null){
							rnickname = a.getForward_user_name();
						}
						// Falls back to the from-user name when the forwarded author name is
						// empty.
						if(rnickname.equals("")&&!a.getFrom_user_name().equals("")){
							rnickname = a.getFrom_user_name();
						}		
						if(setting.getFontSize().equals("0")){
							articleItemView.rtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);		
						}else if(setting.getFontSize().equals("1")){
							articleItemView.rtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);		
						}else if(setting.getFontSize().equals("2")){
							articleItemView.rtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);		
						}
						
						articleItemView.rtext.setText(rnickname + ":" + a.getForward_content());
						if(setting.getReadMode().equals("1")){
							articleItemView.rimage.setTag(0);
							articleItemView.rimageloading.setVisibility(View.VISIBLE);
								if(!a.getForward_photo_thumbnail().equals("")){
									String url = a.getForward_photo_thumbnail();
									Drawable cacheDrawable = asyncImageLoader.loadFromCache(url);
									// Unlike the avatar and the post photo, this fetch also
									// requires the network flag sampled at construction.
									if(haveNetWork&&position<2&&cacheDrawable==null){
										asyncImageLoader.loadFromNet(url, -1,
												articleItemView.rimage, articleItemView.rimageloading,
												true, showLoaded);
									}
									if (cacheDrawable != null) {
										articleItemView.rimage.setImageDrawable(cacheDrawable);
										articleItemView.rimage.setTag(1);
										articleItemView.rimage.setVisibility(View.VISIBLE);
										articleItemView.rimageloading.setVisibility(View.GONE);
									}else if(!haveNetWork){
										articleItemView.rimage.setVisibility(View.GONE);
										articleItemView.rimageloading.setVisibility(View.GONE);
									}
									articleItemView.icon_sign.setVisibility(View.VISIBLE);
									final String url1 = a.getForward_photo();
									final int pos = position;
									// A tap sends the full-size photo URL, not the thumbnail, with
									// code 1 and the row position.
									articleItemView.rimage.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View paramView) {
											if(adapterChangeListener!=null){
												adapterChangeListener.onChanged(1, pos, url1);
											}
		
										}
									});
								}else{
									articleItemView.rimage.setVisibility(View.GONE);
									articleItemView.rimageloading.setVisibility(View.GONE);
									articleItemView.rimage.setTag(1);
									articleItemView.icon_sign.setVisibility(View.GONE);
								}
						}else{
							// Outside read mode "1" no photo is loaded; icon_sign alone marks that
							// the forwarded post has one.
							articleItemView.rimage.setVisibility(View.GONE);
							if(!a.getForward_photo_thumbnail().equals("")){
								articleItemView.icon_sign.setVisibility(View.VISIBLE);
							}
						}
					}else{
						// Same flow as the forwarded photo above, without the network check before
						// the first-rows fetch.
						if(setting.getReadMode().equals("1")){
							articleItemView.rtlayout.setVisibility(View.GONE);
							articleItemView.image.setTag(0);
							articleItemView.image.setVisibility(View.GONE);
							articleItemView.imageloading.setVisibility(View.VISIBLE);
								if(!a.getPhoto_thumbnail().equals("")){
									String url = a.getPhoto_thumbnail();
									Drawable cacheDrawable = asyncImageLoader.loadFromCache(url);
									if(position<2&&cacheDrawable==null){
										asyncImageLoader.loadFromNet(url, -1,
												articleItemView.image, articleItemView.imageloading,
												true, showLoaded);
									}
									if (cacheDrawable != null) {
										articleItemView.image.setImageDrawable(cacheDrawable);
										articleItemView.image.setTag(1);
										articleItemView.image.setVisibility(View.VISIBLE);
										articleItemView.imageloading.setVisibility(View.GONE);
									} 
									articleItemView.icon_sign.setVisibility(View.VISIBLE);
									final String url2 = a.getPhoto();
									final int pos = position;
									articleItemView.image.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View paramView) {
											if(adapterChangeListener!=null){
												adapterChangeListener.onChanged(1, pos, url2);
											}
										}
									});
								}else{
									articleItemView.image.setVisibility(View.GONE);
									articleItemView.imageloading.setVisibility(View.GONE);
									articleItemView.icon_sign.setVisibility(View.GONE);
									articleItemView.image.setTag(1);
								}
						}else{
							articleItemView.rtlayout.setVisibility(View.GONE);
							// Outside read mode "1", icon_sign alone marks that the post has a
							// photo.
							if(!a.getPhoto_thumbnail().equals("")){
								articleItemView.icon_sign.setVisibility(View.VISIBLE);
							}
						}
					}
				}
					break;  
					case TYPE_2:  
								// TYPE_2 rows are tagged "null", which onStopScroll skips.
								nullItemView.setTag("null");
						break;  
					case TYPE_3:  
								// A null tag makes onStopScroll skip this row.
								nodataview.setTag(null);
								// The error message takes precedence over the message chosen by
								// key.
								if(isError){
								nodataview.nodatatxt.setText("数据加载失败，请重新加载");
								}else{
								if(key.equals("TRENDS")){
									nodataview.nodatatxt.setText("暂无话题");
								}else if(key.equals("JIEPAN")){
									nodataview.nodatatxt.setText("暂无解盘");
								}else if(key.equals("COLLECT")){
									nodataview.nodatatxt.setText("暂无收藏");
								}else if(key.equals("HOTFORWARD")){
									nodataview.nodatatxt.setText("暂无转发");
								}else if(key.equals("HOTCOMMENTS")){
									nodataview.nodatatxt.setText("暂无评论");
								}else if(key.equals("HOTSEE")){
									nodataview.nodatatxt.setText("暂无热点");
								}else{
									nodataview.nodatatxt.setText("暂无微博");
								}
								}
						break;  
					default:  
						break;  
					}
		return convertView;
	}
	public AdapterChangeListener getAdapterChangeListener() {
		return adapterChangeListener;
	}
	public void setAdapterChangeListener(AdapterChangeListener adapterChangeListener) {
		this.adapterChangeListener = adapterChangeListener;
	}
}
