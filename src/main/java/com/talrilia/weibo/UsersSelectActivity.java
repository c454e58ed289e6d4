/*
 * Shows a pageable list of users in one of four modes chosen by the "key" extra: "AT", "FOLLOW",
 * "FOLLWERS" and "QUERY", which searches by the "uname" extra. onCreate reads the extras, sets up
 * the title and buttons for the mode, wires the pull-down refresh and load-more callbacks, then
 * calls loadlist. Each load calls the Talrilia singleton with a callback that replaces or extends
 * the shared source list and the UserAdapater on mListView, then notifies the pull-down list.
 * Tapping a row either returns "@name" to the caller or opens that user's profile, whose result
 * can remove the user from the list.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.adapter.UserAdapater;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.pojo.Users;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

/**
 * 用户列表
 */
public class UsersSelectActivity extends Activity{
	PullDownListView pulllist;
	private UserAdapater mAdapter;
	ScrollOverListView mListView;
	/**
	 * Current rows. The first-page loads and refresh replace it, onMore appends to it through the
	 * adapter, and onActivityResult removes from it.
	 */
	private List<UserInfo> source;
	/**
	 * The default "USERSEL_1" matches none of the branches below, so without a "key" extra no
	 * title is set and no list request is made.
	 */
	private String key = "USERSEL_1";
	/**
	 * Whose follows or followers are listed; it stays 0 when the extra is absent.
	 */
	private long uid;
	private String uname;
	/**
	 * Last page loaded, counting from 1. onRefresh resets it to 1, and onMore advances it only
	 * after a page with users arrives.
	 */
	private int page =1;
	private int count =20;
	private int type = 0;
	/**
	 * First visible row seen by the previous onScroll call, used to tell the scroll direction.
	 */
	int now_index = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userlist);
		Intent intent = this.getIntent();
		if (intent !=null){
			Bundle b = intent.getExtras();
			if (b!=null){
				if (b.containsKey("key")){
					key = b.getString("key");
				}
				if (b.containsKey("uid")){
					uid = b.getLong("uid");
				}
				if (b.containsKey("uname")){
					uname = b.getString("uname");
				}
			}
		}	
		Button returnbtn = (Button)findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				UsersSelectActivity.this.finish();				
			}
		});
		//返回首页按钮
		Button homebtn = (Button)findViewById(R.id.homebtn);
		//标题文本
		TextView bartitle = (TextView)findViewById(R.id.bartitle);
		if (key.equals("AT")){
			bartitle.setText("选择@用户");
			//@某用户时，点按钮刷新列表
			homebtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					pulllist.doRefresh();				
				}				
			});
		}else if(key.equals("FOLLOW")){ //我关注的人列表
			homebtn.setBackgroundResource(R.drawable.btn_home);
			// The "mine" title is used only when the listed uid equals the logged-in user's id;
			// otherwise uname is put into the title.
			if (Talrilia.getInstance().getLogin().getUserid()==uid){
				bartitle.setText("我关注的人");
			}else{
				bartitle.setText(uname+"关注的人");
			}
			homebtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {  //点击"首页"按钮，跳转到"首页"界面
					Intent intent=new Intent(UsersSelectActivity.this,HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除目标之上的所有activity
					startActivity(intent);

				}				
			});
		}else if(key.equals("FOLLWERS")){ //我的粉丝列表
			homebtn.setBackgroundResource(R.drawable.btn_home);
			homebtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {  //点击"首页"按钮，跳转到"首页"界面
					Intent intent=new Intent(UsersSelectActivity.this,HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //清除目标之上的所有activity
					startActivity(intent);
				}				
			});
			if (Talrilia.getInstance().getLogin().getUserid()==uid){
				bartitle.setText("关注我的人");
			}else{
				bartitle.setText("关注"+uname+"的人");
			}
		}else if (key.equals("QUERY")){
			//查询用户
			homebtn.setVisibility(View.GONE);
			// The search text is cut to what fits in a third of the screen width at 18dp. For
			// example, if uname has 20 characters and breakText reports that 8 fit, the title
			// becomes those 8 plus "...". This branch needs a non-null uname.
			int m_fontSize = AndroidHelper.dip2px(this, 18);
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint.setTextAlign(Paint.Align.LEFT);
			mPaint.setTextSize(m_fontSize);
			Point pp = AndroidHelper.ScreenSize(this);
			int nSize = mPaint.breakText(uname, true,pp.x/3.0F, null);	//从左边开始取字符
			String str = uname.substring(0,nSize);
			if (str.length() < uname.length()){
				str = str + "...";
			}
			bartitle.setText(str);
		}
		
		pulllist = (PullDownListView)findViewById(R.id.user_list);
		// The same page size is given to the list view and to every request below.
		pulllist.setCount(count);
		pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {			
			// Always restarts from page 1. For "FOLLWERS" the adapter is rebuilt even when no
			// users arrive, falling back to an empty list; for the other modes a null user list
			// keeps the old adapter. Every path, including a failed network check, ends with
			// notifyDidRefresh.
			public void onRefresh() { 
				if (AndroidHelper.checkNetWork(UsersSelectActivity.this)){
					page = 1;	
					if (key.equals("FOLLWERS")){
						Talrilia.getInstance().followers(String.valueOf(uid),count,page, new Talrilia.UsersCallback() {
							public void Loaded(Users data) {
								if (data != null) {
									if (data.getUsers()!=null){
										source = data.getUsers();
									}
								} else {
									AndroidHelper.showMsg(UsersSelectActivity.this
											, getResources().getString(R.string.nonetwork));
								}
								if (source==null) source = new ArrayList<UserInfo>();
								mAdapter = new UserAdapater(source,UsersSelectActivity.this,key);
								mListView.setAdapter(mAdapter);
								pulllist.notifyDidRefresh();
							}
						});
					}else if (key.equals("AT") || key.equals("FOLLOW")){ 
						Talrilia.getInstance().follows(String.valueOf(uid),count,page, new Talrilia.UsersCallback() {
							public void Loaded(Users data) {
								if (data != null) {
									if (data.getUsers()!=null){
										source = data.getUsers();
										mAdapter = new UserAdapater(source,UsersSelectActivity.this,key); 
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(UsersSelectActivity.this
											, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					}else if (key.equals("QUERY")){
						Talrilia.getInstance().searchuser(uname,count,page, new Talrilia.UsersCallback() {
							public void Loaded(Users data) {
								if (data != null) {
									if (data.getUsers()!=null){
										source = data.getUsers();
										mAdapter = new UserAdapater(source,UsersSelectActivity.this,key); 
										mListView.setAdapter(mAdapter);
									}
								} else {
									AndroidHelper.showMsg(UsersSelectActivity.this
											, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidRefresh();
							}
						});
					}
				}else{
					pulllist.notifyDidRefresh();
				}
			}
			public void onMore() {
				if (AndroidHelper.checkNetWork(UsersSelectActivity.this)){
					// The next page is computed here but stored in page only inside the callback.
					// A failed or empty response leaves page unchanged, so the next pull asks
					// again: with page 1, a failed request for page 2 is followed by another
					// request for page 2.
					final int nextPage = page+1;
					if (key.equals("FOLLWERS")){ 
						Talrilia.getInstance().followers(String.valueOf(uid),count
								,nextPage, new Talrilia.UsersCallback() {
							public void Loaded(Users data) {
								if (data != null) {
									if (data.getUsers()!=null){
										// addList is called on mAdapter, not source. If no adapter
										// exists yet from loadlist or onRefresh, one is built on
										// the empty source created here.
										if (source==null) source = new ArrayList<UserInfo>();
										if (mAdapter==null){
											mAdapter = new UserAdapater(source,UsersSelectActivity.this,key);
											mListView.setAdapter(mAdapter);
										}
										// addList returns a row index or -1. Only a non-negative
										// result moves the list to that row after the append.
										int pos = mAdapter.addList(data.getUsers(), true);
										mAdapter.notifyDataSetChanged();
										if (pos>-1)
											mListView.setSelection(pos);
										page = nextPage;
									}else{
										AndroidHelper.showMsg(UsersSelectActivity.this
												, getResources().getString(R.string.nodata));
									}
								} else {
									AndroidHelper.showMsg(UsersSelectActivity.this
											, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidMore();
							}
						});
					}else if (key.equals("AT") || key.equals("FOLLOW")){ 
						Talrilia.getInstance().follows(String.valueOf(uid),count
								,nextPage, new Talrilia.UsersCallback() {
							public void Loaded(Users data) {
								if (data != null) {
									if (data.getUsers()!=null){
										if (source==null) source = new ArrayList<UserInfo>();
										if (mAdapter==null){
											mAdapter = new UserAdapater(source,UsersSelectActivity.this,key);
											mListView.setAdapter(mAdapter);
										}
										int pos = mAdapter.addList(data.getUsers(), true);
										mAdapter.notifyDataSetChanged();
										if (pos>-1)
											mListView.setSelection(pos);
										page = nextPage;
									}else{
										AndroidHelper.showMsg(UsersSelectActivity.this
												, getResources().getString(R.string.nodata));
									}
								} else {
									AndroidHelper.showMsg(UsersSelectActivity.this
											, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidMore();
							}
						});
					}else if (key.equals("QUERY")){
						Talrilia.getInstance().searchuser(uname,count
								,nextPage, new Talrilia.UsersCallback() {
							public void Loaded(Users data) {
								if (data != null) {
									if (data.getUsers()!=null){
										if (source==null) source = new ArrayList<UserInfo>();
										if (mAdapter==null){
											mAdapter = new UserAdapater(source,UsersSelectActivity.this,key);
											mListView.setAdapter(mAdapter);
										}
										int pos = mAdapter.addList(data.getUsers(), true);
										mAdapter.notifyDataSetChanged();
										if (pos>-1)
											mListView.setSelection(pos);
										page = nextPage;
									}else{
										AndroidHelper.showMsg(UsersSelectActivity.this
												, getResources().getString(R.string.nodata));
									}
								} else {
									AndroidHelper.showMsg(UsersSelectActivity.this
											, getResources().getString(R.string.nonetwork));
								}
								pulllist.notifyDidMore();
							}
						});
					}
				}else{
					pulllist.notifyDidMore();
				}
			}			
		});
		// The callbacks above and loadlist both use mListView, so it is fetched before loadlist
		// runs at the end of onCreate.
		mListView = pulllist.getListView();
		mListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if (mAdapter!=null){
						mAdapter.onStopScroll();
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {	
				// The adapter is null until the first load finishes. Once it exists, it is told
				// the visible window on every scroll.
				if (mAdapter!=null){
					mAdapter.setVisibleItemCount(visibleItemCount);
					mAdapter.setFirstVisibleItem(view,firstVisibleItem);
				}
				// The direction comes from comparing with the previous first visible row. Moving
				// up onto row 11 calls scrollUp and, when it returns an index, selects that index
				// plus 11. Moving down onto row 71 calls scrollDown. now_index changes only when
				// the first visible row changes.
				if (now_index!=firstVisibleItem){
					if (firstVisibleItem==11 && now_index>firstVisibleItem){
						int pos = mAdapter.scrollUp();
						if (pos>-1)
							mListView.setSelection(pos+11);
					}
					if (firstVisibleItem==71 && now_index<firstVisibleItem){
						mAdapter.scrollDown();
					}					
					now_index = firstVisibleItem;
				}
			}			
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag holds its UserInfo; a row without a tag is ignored.
				Object obj = view.getTag();
				if (obj!=null){
					UserInfo userinfo = (UserInfo)obj;
					// In "AT" mode, "@" plus the user name is returned under "sel" with result
					// code 8 and the screen closes.
					if (key.equals("AT") ) {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("sel", "@"+userinfo.getUser_name());
						intent.putExtras(b);
						UsersSelectActivity.this.setResult(8, intent);
						UsersSelectActivity.this.finish();
						return;
					}else if(key.equals("FOLLOW") || key.equals("FOLLWERS") 
							|| key.equals("QUERY")){
						Intent intent = new Intent(UsersSelectActivity.this
								,UserInfoActivity.class);
						Bundle b = new Bundle();
						b.putLong("uid", userinfo.getUser_id());
						b.putString("key", "USER");
						b.putString("real", userinfo.getUser_name());
						intent.putExtras(b);
						// Request code 5. onActivityResult acts on result code 5 when the result
						// carries "del".
						UsersSelectActivity.this.startActivityForResult(intent, 5); 
					}
				}
			}			
		});
		pulllist.enableAutoFetchMore(false, 1);
		// loadlist runs last, after mListView and all listeners are set up.
		loadlist();
	}	
	/**
	 * Fetches the current page, which is 1 at creation, for the mode in key. Unlike onRefresh,
	 * each branch always rebuilds the adapter, using an empty list when nothing arrived, and ends
	 * with notifyDidLoad. When offline, only notifyDidLoad is called.
	 */
	private void loadlist(){
		if (AndroidHelper.checkNetWork(this)){ 
			if (key.equals("AT") || key.equals("FOLLOW")){
				Talrilia.getInstance().follows(String.valueOf(uid),count,page, new Talrilia.UsersCallback() {
					public void Loaded(Users data) {
						if (data != null) {
							if (data.getUsers()!=null){
								source = data.getUsers();
							}
						} else {
							AndroidHelper.showMsg(UsersSelectActivity.this
									, getResources().getString(R.string.nonetwork));
						}
						if (source==null) source = new ArrayList<UserInfo>();
						mAdapter = new UserAdapater(source,UsersSelectActivity.this,key); 
						mListView.setAdapter(mAdapter);
						pulllist.notifyDidLoad();
					}					
				});
			}else if(key.equals("FOLLWERS")){
				Talrilia.getInstance().followers(String.valueOf(uid),count,page, new Talrilia.UsersCallback() {
					public void Loaded(Users data) {
						if (data != null) {
							if (data.getUsers()!=null){
								source = data.getUsers();
							}
						} else {
							AndroidHelper.showMsg(UsersSelectActivity.this
									, getResources().getString(R.string.nonetwork));
						}
						if (source==null) source = new ArrayList<UserInfo>();
						mAdapter = new UserAdapater(source,UsersSelectActivity.this,key); 
						mListView.setAdapter(mAdapter);
						pulllist.notifyDidLoad();
					}					
				});
			}else if (key.equals("QUERY")){
				Talrilia.getInstance().searchuser(uname,count,page,  new Talrilia.UsersCallback() {
					public void Loaded(Users data) {
						if (data != null) {
							if (data.getUsers()!=null){
								source = data.getUsers();
							}
						} else {
							AndroidHelper.showMsg(UsersSelectActivity.this
									, getResources().getString(R.string.nonetwork));
						}
						if (source==null) source = new ArrayList<UserInfo>();
						mAdapter = new UserAdapater(source,UsersSelectActivity.this,key); 
						mListView.setAdapter(mAdapter);
						pulllist.notifyDidLoad();
					}					
				});
			}
		}else{
			pulllist.notifyDidLoad();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 5 with a "del" user id is handled, and not in "FOLLWERS" mode. The
		// first row with that id is removed.
		if (data!=null){
			Bundle b = data.getExtras();
			if (resultCode==5){
				if (!key.equals("FOLLWERS")){
					if (b.containsKey("del")){
						long del = b.getLong("del");
						if (source!=null){
							for (UserInfo u :source){
								if (u.getUser_id()==del){
									// The break right after remove stops the for-each before its
									// iterator advances again, which would otherwise throw
									// ConcurrentModificationException.
									source.remove(u);
									break;
								}
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}
	@Override
	@SuppressWarnings("deprecation")
	public void onResume() {
		super.onResume();
		// Starts Umeng session tracking and calls StatInfo with 1; onPause mirrors this with 0.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
	}
	@Override
	@SuppressWarnings("deprecation")
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);
	}
}
