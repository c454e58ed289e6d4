/*
 * Shows a paged list of recommendation entries in one of two modes, chosen by the "key" extra:
 * "RECOMMEND" (the user's own recommendations) or "RECOMMENDATME" (entries recommending the given
 * uid). loadlist fetches the first page and builds an adapter. Pull-down refresh refetches page 1
 * and rebuilds the adapter, while load-more requests the next page and appends it to the existing
 * adapter. Tapping a row opens an action dialog whose follow, unfollow, edit and delete handlers,
 * like the in-row follow button, edit entries in the shared source list and then redraw the
 * adapter. Results from child screens patch the list in onActivityResult, and close() returns the
 * net follow change to the caller.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.adapter.AdapterButtonChangeListener;
import soltezo.talrilia.adapter.RecommendAdapater;
import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.Talrilia.RecommendsCallback;
import soltezo.talrilia.client.Talrilia.ResultCallback;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Recommend;
import soltezo.talrilia.pojo.Recommends;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

public class RecommendListActivity  extends Activity {
	/**
	 * Mode selector, replaced by the "key" extra when present. Only "RECOMMEND" and
	 * "RECOMMENDATME" are handled below; with any other value no fetch branch runs and no adapter
	 * is ever set.
	 */
	private String key = "RecommendList_1";
	private RecommendAdapater mAdapter;
	PullDownListView pulllist;
	ScrollOverListView mListView;
	/**
	 * Last page loaded. Refresh resets it to 1, and load-more only advances it after a page
	 * arrives with a non-null list, so a failed request retries the same page number.
	 */
	private int page=1;
	/**
	 * Page size sent with every request; it is also handed to the pull list before the listeners
	 * are attached.
	 */
	private int count=20;
	/**
	 * List given to each new adapter. The follow, unfollow and delete callbacks search it by user
	 * id, edit or remove the matching entry, and then ask the adapter to redraw.
	 */
	private List<Recommend> source;
	/**
	 * Previous first visible row, compared in onScroll to tell scroll direction when the list
	 * reaches row 11 or 71.
	 */
	int now_index=1;
	private String uid;
	TextView countlayout;
	/**
	 * Net number of recommendations added (+1) or removed (-1) in this screen, pushed to
	 * AppVers.setRecommendCount after each change.
	 */
	int changeNum=0;
	/**
	 * Count shown in the own-list header. It is seeded from record_count on the first load and
	 * then adjusted locally on add and delete, so the header updates without a refetch.
	 */
	int oldNum=0;
	/**
	 * Action dialog for own-list rows, kept in a field so each button handler in it can dismiss
	 * it.
	 */
	AlertDialog dia;
	LinearLayout loadingLayout;
	/**
	 * Net result of the in-row follow button: +1 per successful follow and -1 per successful
	 * unfollow, returned to the caller as "change" by close().
	 */
	int fllowChange=0;//关注有变化
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommendlist);
        Intent intent=getIntent();
        // Extras are optional; a missing "key" or "uid" leaves the field defaults in place (uid
        // stays null).
        if(intent!=null)
        {
        	Bundle bundle=intent.getExtras();
        	if(bundle!=null)
        	{
        		if(bundle.containsKey("key"))
        		{
        			key=bundle.getString("key");
        		}
        		if(bundle.containsKey("uid"))
        		{
        			uid=bundle.getString("uid");
        		}
        	}
        }
        
        countlayout=(TextView)findViewById(R.id.countlayout);
        loadingLayout=(LinearLayout)findViewById(R.id.loadingLayout);
        
        Button returnbtn=(Button)findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View view) {
				close();
			}
        	
        });
        
        TextView bartitle=(TextView)findViewById(R.id.bartitle);
        Button homebtn=(Button)findViewById(R.id.homebtn);
        // The title and the top-right button depend on the mode. The own list offers a picker for
        // a new user to recommend, whose answer comes back through onActivityResult. The
        // recommended-at-me list swaps in a second button that goes home.
        if(key.equals("RECOMMEND"))
        {
        	bartitle.setText("我的特别推荐");
        	homebtn.setOnClickListener(new OnClickListener(){

    			@Override
    			public void onClick(View v) {
    				Intent intent=new Intent(RecommendListActivity.this,UserSelectQueryActivity.class);
        			Bundle bundle=new Bundle();
        			bundle.putString("key", "Recommend");
        			bundle.putString("from", "RecommendListActivity");
        			intent.putExtras(bundle);
        			// Request 200; onActivityResult handles the reply when resultCode is 200 and
        			// the extras carry "name".
        			startActivityForResult(intent, 200);
    			}
            	
            });
        }
        else if(key.equals("RECOMMENDATME"))
        {
        	bartitle.setText("被特别推荐");
        	homebtn.setVisibility(View.GONE);
        	Button homebtn2=(Button)findViewById(R.id.homebtn2);
        	homebtn2.setVisibility(View.VISIBLE);
            homebtn2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View view) {
					// FLAG_ACTIVITY_CLEAR_TOP reuses an existing HomeActivity in the task and
					// finishes the activities above it instead of stacking a new one.
					Intent intent=new Intent(RecommendListActivity.this,HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(intent);
				}
            	
            });
        }
        pulllist=(PullDownListView)findViewById(R.id.recommend_list);
        pulllist.setCount(count);
        // Refresh always reloads page 1 and replaces the adapter rather than appending.
        // notifyDidRefresh runs after both response outcomes and when offline, so the pull
        // indicator is cleared in those cases.
        pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			
			@Override
			public void onRefresh() {
				if(AndroidHelper.checkNetWork(RecommendListActivity.this)){
						page=1;
						if(key.equals("RECOMMEND"))
		        		{
							Talrilia.getInstance().recommendList(count, page, new RecommendsCallback() {

								@Override
								public void Loaded(Recommends data) {
									if(data!=null)
						    		{
										if(data.getRclist()!=null)
										{
											// A non-null response with a null list leaves the old
											// rows and adapter in place but still ends the refresh
											// below.
											source=data.getRclist();
											mAdapter=new RecommendAdapater(source,RecommendListActivity.this,key);
											mAdapter.setAdapterChangeListener(adapterChangeListener);
											// mListView is read when the callback runs, not when
											// the listener is registered, so the assignment made
											// further down in onCreate is already in place.
											mListView.setAdapter(mAdapter);
										}
						    		}
						    		else 
						    		{
						    			// A null response is reported with the no-network message;
						    			// the list is left as it was.
						    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.nonetwork));
						    		}
									pulllist.notifyDidRefresh();
								}
							});
		        		
		        		}
						else if(key.equals("RECOMMENDATME"))
		        		{
							Talrilia.getInstance().recommendAtme(uid,count,page, new RecommendsCallback() {
								
								@Override
								public void Loaded(Recommends data) {
									if(data!=null)
						    		{
										if(data.getRclist()!=null)
										{
											source=data.getRclist();
											mAdapter=new RecommendAdapater(source,RecommendListActivity.this,key);
											mAdapter.setAdapterChangeListener(adapterChangeListener);
											mListView.setAdapter(mAdapter);
										}
						    		}
						    		else 
						    		{
						    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.nonetwork));
						    		}
									pulllist.notifyDidRefresh();
								}
							});
		        		}
				}
				else {
					//如果没有网络提示，也要关闭下拉正在加载的效果
					pulllist.notifyDidRefresh();
				}
			}
			
			@Override
			public void onMore() {
				if(AndroidHelper.checkNetWork(RecommendListActivity.this))
				{
					// The next page goes into p instead of incrementing page directly. For
					// example, with page=2 the request asks for page 3, and page becomes 3 only
					// after that page's list arrives.
					final int p=page+1;
					if(key.equals("RECOMMEND"))
	        		{
						Talrilia.getInstance().recommendList(count, p, new RecommendsCallback() {
							
							@Override
							public void Loaded(Recommends data) {
								if(data!=null)
					    		{
									if(data.getRclist()!=null)
									{
										if(source==null)
										{
											source=new ArrayList<Recommend>();
										}
										// New entries are appended through the existing adapter; a
										// non-negative return value is used as the row to select,
										// and -1 leaves the scroll position alone.
										int position=mAdapter.addList(data.getRclist(),true);
										mAdapter.notifyDataSetChanged();
										if(position>-1)
						        		{
						        			mListView.setSelection(position);
						        		}
										page=p;
									}
					    		}
								else 
					    		{
					    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.nonetwork));
					    		}
								pulllist.notifyDidMore();
							}
						});
	        		}
					else if(key.equals("RECOMMENDATME"))
	        		{
						Talrilia.getInstance().recommendAtme(uid,count,p, new RecommendsCallback() {
							
							@Override
							public void Loaded(Recommends data) {
								if(data!=null)
					    		{
									if(data.getRclist()!=null)
									{
										if(source==null)
										{
											source=new ArrayList<Recommend>();
										}
										int position=mAdapter.addList(data.getRclist(),true);
										mAdapter.notifyDataSetChanged();
										if(position>-1)
						        		{
						        			mListView.setSelection(position);
						        		}
										page=p;
									}
					    		}
					    		else 
					    		{
					    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.nonetwork));
					    		}
								pulllist.notifyDidMore();
							}
						});
	        		}
				}else {
					//如果没有网络提示，也要关闭下拉正在加载的效果
					pulllist.notifyDidMore();
				}
			}
		});
        
        // The inner list of the pull container; the scroll and item listeners attach here, not to
        // the container.
        mListView = pulllist.getListView();
        //获得列表滚动监听接口
        mListView.setOnScrollListener(new OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// mAdapter is null until the first load finishes, hence the check before
				// onStopScroll.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					//当停止滚动时
					if(mAdapter != null)
					mAdapter.onStopScroll();
		         }
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if(mAdapter!=null)
				{
					// The visible window is passed to the adapter on every scroll event.
					mAdapter.setVisibleItemCount(visibleItemCount);
					mAdapter.setFirstVisibleItem(view, firstVisibleItem);
				}
				
				//向上滚到第11条或向下滚到第71条时通知适配器调整列表
				if(now_index!=firstVisibleItem)
				{
					// Only an event whose first visible row is exactly 11 or 71 triggers the
					// adapter, and the direction comes from the previous row in now_index. Going
					// up onto row 11 calls scrollUp, and a non-negative result is shifted by 11
					// before selection, so a returned 20 selects row 31. Going down onto 71 calls
					// scrollDown.
					if(firstVisibleItem==11&&now_index>firstVisibleItem)
					{
						int position=mAdapter.scrollUp();
						if(position>-1)
		        		{
		        			mListView.setSelection(position+11);
		        		}
					}
					else if(firstVisibleItem==71&&now_index<firstVisibleItem)
					{
						mAdapter.scrollDown();
					}
					
					// Updated only when the first row changes, so repeated events at the same row
					// do not retrigger the adapter.
					now_index=firstVisibleItem;
				}
			}
        });
        
        mListView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				//如果是加载更多的那一栏就不处理
				Object obj = view.getTag();
    			// The row view's tag is expected to hold the Recommend for that row.
    			if(obj!=null)
    			{
    				Recommend rc=(Recommend)obj;
    				if(key.equals("RECOMMEND"))
	        		{
    					//自己的推荐列表可以编辑推荐语和取消推荐
    					View v0 = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alert4btns, null);
    					// Built from a custom layout with four buttons; stored in dia so every
    					// button handler can close it first.
    					dia=new AlertDialog.Builder(RecommendListActivity.this).setTitle("选择操作")
        				.setView(v0)
        				.show();
    					
    					Button btn1=(Button)v0.findViewById(R.id.btn1);
    					btn1.setVisibility(View.GONE);//隐藏
    					// Both conditions are needed for the unfollow label, so an entry with
    					// is_follow 1 but follow_num 0 gets the follow label.
    					if(rc.getIs_follow()==1&&rc.getFollow_num()>0)
        				{
        					//如果是已经关注了，就显示取消关注按钮
    						btn1.setText("取消关注");
        					
        				}else {
        					btn1.setText("关注他");
        				}
    					// This local uid hides the field of the same name and is the id the follow
    					// requests below send.
    					final String uid=String.valueOf(rc.getRecommend_userid());
    					btn1.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								dia.dismiss();
								
			    				Button btn=(Button)v;
			        			
			        			// The button's current label, not the entry's state, decides
			        			// whether to unfollow or follow.
			        			String txt=btn.getText().toString();
			        			loadingLayout.setVisibility(View.VISIBLE);
		        				if(txt.equals("取消关注"))
		        				{
		        					//已经关注
		        					
		        					Talrilia.getInstance().followdestroy(uid, new ResultCallback() {
										
										@Override
										public void Loaded(Result data) {
											if(data!=null)
								    		{
												if(data.getIs_success()==1)
												{
													AppVers.setRefresh(3);
													rc.setIs_follow(0);
													AndroidHelper.showMsg(RecommendListActivity.this,"取消关注成功");
													// Only the first entry whose id string matches is
													// updated: its follow count is adjusted by one and
													// its flag cleared.
													for(Recommend r:source)
													{
														if(String.valueOf(r.getRecommend_userid()).equals(uid))
														{
															long oldFollowNum=r.getFollow_num();
															//当前关注数-1
															r.setFollow_num(oldFollowNum-1);
															r.setIs_follow(0);
															break;
														}
													}
													mAdapter.notifyDataSetChanged();
												}
												else
												{
													AndroidHelper.showMsg(RecommendListActivity.this, "取消关注失败",data.getStatus_code());
												}
								    		}
								    		else 
								    		{
								    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.operror));
								    		}
											btn.setEnabled(true);
											
											loadingLayout.setVisibility(View.GONE);
										}
		        					});
		        				}
		        				else
		        				{
		        					Talrilia.getInstance().followcreate(uid, new ResultCallback() {
										
										@Override
										public void Loaded(Result data) {
											if(data!=null)
								    		{
												if(data.getIs_success()==1)
												{
													AppVers.setRefresh(3);
													rc.setIs_follow(1);
													
													AndroidHelper.showMsg(RecommendListActivity.this,"添加关注成功");
													for(Recommend r:source)
													{
														if(String.valueOf(r.getRecommend_userid()).equals(uid))
														{
															long oldFollowNum=r.getFollow_num();
															//当前关注数+1
															r.setFollow_num(oldFollowNum+1);
															r.setIs_follow(1);
															break;
														}
													}
													mAdapter.notifyDataSetChanged();
												}
												else
												{
													AndroidHelper.showMsg(RecommendListActivity.this, "添加关注失败",data.getStatus_code());
												}
								    		}
								    		else 
								    		{
								    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.operror));
								    		}
											btn.setEnabled(true);
											loadingLayout.setVisibility(View.GONE);
											
										}
		        					});
		        				}
								
							}
    						
    					});
    					
    					Button btn2=(Button)v0.findViewById(R.id.btn2);
    					btn2.setText("编辑");
    					// Edit opens RecommendActivity with op 1 and the current id, name and
    					// reason. The reply comes back with resultCode 200, and onActivityResult
    					// then finds the entry by name and replaces its reason.
    					btn2.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								dia.dismiss();

		        				Intent intent=new Intent(RecommendListActivity.this,RecommendActivity.class);
		        				
			        			Bundle bundle=new Bundle();
			        			bundle.putInt("key", 0);
			        			bundle.putInt("op", 1);//编辑
			        			bundle.putString("uid", new StringBuilder(String.valueOf(rc.getRecommend_userid())).toString());
			        			bundle.putString("uname", rc.getRecommend_username());
			        			bundle.putString("reason", rc.getRecommend_reason());
			        			bundle.putString("from", "RecommendListActivity");
			        			
			        			intent.putExtras(bundle);
			        			startActivityForResult(intent, 200);
								
							}
    						
    					});
    					
    					Button btn3=(Button)v0.findViewById(R.id.btn3);
    					btn3.setText("取消推荐");
    					btn3.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
		        				dia.dismiss();
								
								loadingLayout.setVisibility(View.VISIBLE);
			        			// On success changeNum drops by one and is pushed to AppVers, the
			        			// first entry with the same id is removed, and the header count
			        			// drops by one; for example, 5 becomes 4. A null source skips all
			        			// of this, although the success message still shows.
			        			Talrilia.getInstance().recommendDelete(new StringBuilder(String.valueOf(rc.getRecommend_userid())).toString(), new ResultCallback() {
									
									@Override
									public void Loaded(Result data) {
										if(data!=null)
							    		{
											if(data.getIs_success()==1)
											{
												AndroidHelper.showMsg(RecommendListActivity.this,"取消推荐成功");
												//删除adapter里的这条
												//更新列表
												if(source!=null)
												{
													changeNum--;
													AppVers.setRecommendCount(changeNum);
													for(Recommend r:source)
													{
														if(r.getRecommend_userid()==rc.getRecommend_userid())
														{
															// Breaking right after remove ends the for-each
															// before its iterator would step over the modified
															// list.
															source.remove(r);
															break;
														}
													}
													mAdapter.notifyDataSetChanged();
													
													oldNum--;
													countlayout.setText("当前特别推荐"+oldNum+"位博友");
												}
											}
											else
											{
												AndroidHelper.showMsg(RecommendListActivity.this,"取消推荐失败",data.getStatus_code());
											}
							    		}
							    		else 
							    		{
							    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.operror));
							    		}
										loadingLayout.setVisibility(View.GONE);
										
									}
			        			});
							}
    						
    					});
    					
    					Button btn33=(Button)v0.findViewById(R.id.btn33);
    					btn33.setVisibility(View.GONE);
    					
    					Button btn4=(Button)v0.findViewById(R.id.btn4);
    					btn4.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
								dia.dismiss();
							}
    						
    					});
	        		}
    				else if(key.equals("RECOMMENDATME"))
	        		{
    					//从推荐别人的列表进入
    					//可以查看博友的资料
    					boolean isAdd=false;
    					// In this mode the follow state comes from is_follow alone; follow_num is
    					// not consulted.
    					if(rc.getIs_follow()==1)
        				{
    						isAdd=true;
        				}
    					showDia(isAdd,new StringBuilder(String.valueOf(rc.getRecommend_userid())).toString());
	        		}
    			}
			}
        	
        });
        
        pulllist.enableAutoFetchMore(false, 1);
        
        // The first load runs last, after the list, its listeners and the adapter listener field
        // are all ready, because the callback uses them.
        loadlist();

    }
    
    /**
     * First load for the current page. The header text comes from record_count, a null list clears
     * any existing source, and a null response keeps it. Unlike refresh, a new adapter is built
     * whenever a response arrives, even a failed one, and notifyDidLoad is called when online and
     * in either handled mode. Only the own-list branch stores record_count in oldNum.
     */
    private void loadlist()
    {
    	if(AndroidHelper.checkNetWork(this)){
				if(key.equals("RECOMMEND"))
        		{
					Talrilia.getInstance().recommendList(count, page, new RecommendsCallback() {

						@Override
						public void Loaded(Recommends data) {
							if(data!=null)
				    		{
								if(data.getRecord_count()==0)
								{
									countlayout.setText("");
								}
								else
								{
									countlayout.setText("当前特别推荐"+data.getRecord_count()+"位博友");
								}
								
								oldNum=data.getRecord_count();
								if(data.getRclist()!=null)
								{
									source=data.getRclist();
								}
								else 
								{
									if(source!=null)
									{
										source.clear();
									}
								}
								
				    		}
				    		else 
				    		{
				    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.nonetwork));
				    		}
							// Falls back to an empty list so the adapter is never built over null.
							if(source==null)
							{
								//如果是空就不显示空，就让他空着
								source=new ArrayList<Recommend>();
							}
							mAdapter=new RecommendAdapater(source,RecommendListActivity.this,key);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							
							pulllist.notifyDidLoad();
						}
					});
        			
        		}
				else if(key.equals("RECOMMENDATME"))
        		{
					Talrilia.getInstance().recommendAtme(uid, count, page, new RecommendsCallback() {

						@Override
						public void Loaded(Recommends data) {
							if(data!=null)
				    		{
								if(data.getRecord_count()==0)
								{
									countlayout.setText("");
								}
								else
								{
									// Header wording for the recommended-at-me mode; oldNum is not
									// updated here.
									countlayout.setText("共有"+data.getRecord_count()+"位博友在他的特别推荐里推荐了你");
								}
								
								if(data.getRclist()!=null)
								{
									source=data.getRclist();
								}
								else 
								{
									if(source!=null)
									{
										source.clear();
									}
								}
								
				    		}
				    		else 
				    		{
				    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.nonetwork));
				    		}
							if(source==null)
							{
								//如果是空就不显示空，就让他空着
								source=new ArrayList<Recommend>();
							}
							mAdapter=new RecommendAdapater(source,RecommendListActivity.this,key);
							mAdapter.setAdapterChangeListener(adapterChangeListener);
							mListView.setAdapter(mAdapter);
							
							pulllist.notifyDidLoad();
						}
					});
        		}
    		}
    		else {
    			// Offline, the loading state is still ended so the list does not stay in it.
    			pulllist.notifyDidLoad();
    		}
    }
    
    /**
     * Only replies with data are handled. resultCode 5 carries a user id under "del" or "add" and
     * sets is_follow on the first entry with that id. resultCode 200 carries "name" and "desc"
     * from the recommend screens: a matching username means an edited reason, and no match means a
     * new recommendation.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		if(data!=null)
		{
			Bundle bundle=data.getExtras();
			if(resultCode==5)//如果终端改变了某个用户的关注
			{
				if(bundle.containsKey("del"))
	    		{
					Long delid=bundle.getLong("del");
					//更新adapter
					for(Recommend r:source)
	    			{
						if(r.getRecommend_userid()==delid)
	    				{
							//更新状态
							r.setIs_follow(0);
	    					break;
	    				}
					}
					mAdapter.notifyDataSetChanged();
				
	    		}
	    		else if(bundle.containsKey("add"))
	    		{
	    			Long delid=bundle.getLong("add");
	    			//更新adapter
	    			for(Recommend r:source)
	    			{
	    				if(r.getRecommend_userid()==delid)
	    				{
	    					//更新状态
	    					r.setIs_follow(1);
	    					break;
	    				}
	    			}
	    			mAdapter.notifyDataSetChanged();
	    		}
			}
			else if(resultCode==200)
			{
				if(bundle.containsKey("name"))
				{
					String name=bundle.getString("name");
					String desc=bundle.getString("desc");
					//提交了
					boolean isEdit=false;
					if(source!=null)
					{
						for(Recommend r:source)
						{
							// Entries are matched by username here, not by id.
							if(r.getRecommend_username().equals(name))
							{
								//则编辑
								r.setRecommend_reason(desc);
								isEdit=true;
								break;
							}
						}
					}
					
    				// A new entry triggers a full refresh, and both counters rise by one; for
    				// example, a header of 4 shows 5.
    				if(!isEdit)
    				{
    					//如果不是编辑，是添加的，则刷新
    					pulllist.doRefresh();
    					
    					changeNum++;
    					AppVers.setRecommendCount(changeNum);
    					
    					oldNum++;
						countlayout.setText("当前特别推荐"+oldNum+"位博友");
						
    				}
    				else
    				{
    					//如果是编辑，则更新
    					mAdapter.notifyDataSetChanged();
    				}
				}
			}
			
		}
	}
    
    
    /**
     * Dialog for rows in the recommended-at-me mode. "View profile" opens UserInfoActivity with
     * request code 5 and the id parsed back to a long, so its reply is handled by the resultCode 5
     * branch. The follow toggle's label is chosen from isAdd, and cancel only dismisses the
     * dialog.
     */
    private void showDia(boolean isAdd,final String userId)
 	{
 	    String title="选择操作";
 		String btntitle="";
 		if(isAdd)
 		{
 			btntitle="取消关注";
 		}
 		else {
 			btntitle="加关注";
 		}
 		View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.alertbtns, null);
		final AlertDialog dia2=new AlertDialog.Builder(this).setTitle(title)
        .setView(v)
        .show();

		Button viewbtn=(Button)v.findViewById(R.id.viewbtn);
		viewbtn.setText("查看资料");
		viewbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(RecommendListActivity.this,UserInfoActivity.class);
    			//这是点击进入的用户资料
    			Bundle bundle=new Bundle();
    			bundle.putString("key", "USER");
    			bundle.putLong("uid", Long.valueOf(userId));
    			intent.putExtras(bundle);
    			startActivityForResult(intent, 5);
    			dia2.dismiss();
				
			}
			
		});
		
		final Button delbtn=(Button)v.findViewById(R.id.replybtn);
		delbtn.setText(btntitle);
		delbtn.setVisibility(View.GONE);
    	delbtn.setOnClickListener(new OnClickListener(){
				
			@Override
			public void onClick(View v) {
					dia2.dismiss();
				
					// isAdd is captured from the argument, so the action is fixed when the dialog
					// is built, not read from the button label.
					if(isAdd)
					{
						Talrilia.getInstance().followdestroy(userId, new ResultCallback() {
							
							@Override
							public void Loaded(Result data) {
								if(data!=null)
					    		{
									if(data.getIs_success()==1)
									{
										AppVers.setRefresh(3);
										
										AndroidHelper.showMsg(RecommendListActivity.this,"取消关注成功！");

										// On success the label is flipped to the opposite action.
										delbtn.setText("加关注");
										for(Recommend r:source)
										{
											if(String.valueOf(r.getRecommend_userid()).equals(uid))
											{
												long oldFollowNum=r.getFollow_num();
												//当前关注数-1
												r.setFollow_num(oldFollowNum-1);
												r.setIs_follow(0);
												break;
											}
										}
										mAdapter.notifyDataSetChanged();
									}
									else
									{
										AndroidHelper.showMsg(RecommendListActivity.this, "取消关注失败",data.getStatus_code());
									}
					    		}
					    		else 
					    		{
					    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.operror));
					    		}
								
								
							}
						});
					}
					else
					{
						Talrilia.getInstance().followcreate(userId, new ResultCallback() {
							
							@Override
							public void Loaded(Result data) {
								if(data!=null)
					    		{
									if(data.getIs_success()==1)
									{
										AppVers.setRefresh(3);
										
										AndroidHelper.showMsg(RecommendListActivity.this,"添加关注成功");
										delbtn.setText("取消关注");
										for(Recommend r:source)
										{
											if(String.valueOf(r.getRecommend_userid()).equals(uid))
											{
												long oldFollowNum=r.getFollow_num();
												//当前关注数+1
												r.setFollow_num(oldFollowNum+1);
												r.setIs_follow(1);
												break;
											}
										}
										mAdapter.notifyDataSetChanged();
									}
									else
									{
										AndroidHelper.showMsg(RecommendListActivity.this, "添加关注失败",data.getStatus_code());
									}
					    		}
					    		else 
					    		{
					    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.operror));
					    		}
							}
						});
					}
			}
					
		});
				
		Button cancelbtn=(Button)v.findViewById(R.id.cancelbtn);
		cancelbtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dia2.dismiss();
				
			}
			
		});
 	}
    
    
    /**
	 * 作用：处理列表中关注按钮的点击，加关注或取消关注
	 */
	AdapterButtonChangeListener adapterChangeListener=new AdapterButtonChangeListener() {
		
		@Override
		public void onChanged(int op, View rootView, final View followView,final String userId) {

			// The clicked view is the row's follow control and userId is the entry's id as a
			// string. The label is read before it is overwritten with a placeholder and decides
			// the request: "取消关注" unfollows, "加关注" follows, and any other text sends nothing. A
			// success updates the first matching entry, fllowChange and AppVers.setFollowerChange
			// by the same sign; of the two failure paths, only the follow failure redraws the
			// list.
			TextView btn=(TextView)followView;
			final String txt=btn.getText().toString();
			// Placeholder shown while the request is in flight, until the adapter redraws the row.
			btn.setText("......");

			if(txt.equals("取消关注"))
			{
				//如果是关注了就取消关注
				Talrilia.getInstance().followdestroy(userId, new ResultCallback(){

					@Override
					public void Loaded(Result data) {
						if(data!=null)
			    		{
							if(data.getIs_success()==1)
							{
								AppVers.setRefresh(3);
								
								AndroidHelper.showMsg(RecommendListActivity.this,"取消关注成功！");
								for(Recommend r:source)
								{
									if(String.valueOf(r.getRecommend_userid()).equals(userId))
									{
										long oldFollowNum=r.getFollow_num();
										//当前关注数-1
										r.setFollow_num(oldFollowNum-1);
										r.setIs_follow(0);
										break;
									}
								}
								mAdapter.notifyDataSetChanged();
								// Kept in step with the AppVers follower change below: -1 for each
								// unfollow, +1 for each follow.
								fllowChange--;
								
								AppVers.setFollowerChange(-1);
							}
							else
							{
								AndroidHelper.showMsg(RecommendListActivity.this, "取消关注失败，您没有关注本用户！",data.getStatus_code());
							}
			    		}
			    		else 
			    		{
			    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.operror));
			    		}
					}	
				});
			}
			else if(txt.equals("加关注"))
			{
				Talrilia.getInstance().followcreate(userId, new ResultCallback(){

					@Override
					public void Loaded(Result data) {
						if(data!=null)
			    		{
							if(data.getIs_success()==1)
							{
								AppVers.setRefresh(3);
								
								AndroidHelper.showMsg(RecommendListActivity.this,"添加关注成功");
								for(Recommend r:source)
								{
									if(String.valueOf(r.getRecommend_userid()).equals(userId))
									{
										long oldFollowNum=r.getFollow_num();
										//当前关注数+1
										r.setFollow_num(oldFollowNum+1);
										r.setIs_follow(1);
										break;
									}
								}
								mAdapter.notifyDataSetChanged();
								fllowChange++;
								AppVers.setFollowerChange(1);
							}
							else
							{
								AndroidHelper.showMsg(RecommendListActivity.this, "添加关注失败",data.getStatus_code());
								
								mAdapter.notifyDataSetChanged();
							}
			    		}
			    		else 
			    		{
			    			AndroidHelper.showMsg(RecommendListActivity.this, getResources().getString(R.string.operror));
			    		}
					}
					
				});
			}
		
		}
	};
	
	/**
	 * Back is consumed for both key down and key up, but close runs only on down, so one press
	 * finishes the screen once. Every other key goes through the default dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
    {
    	boolean returnvalue;
    	int action=event.getAction();
    	int keyCode=event.getKeyCode();
    	switch(keyCode)
    	{
    	case KeyEvent.KEYCODE_BACK:
    		
    		if (action == KeyEvent.ACTION_DOWN) 
		    {
    			close();
		    }
    		
    		returnvalue=true;
    		break;
    	default:
    		returnvalue=super.dispatchKeyEvent(event);
    		break;
    	}
    	return returnvalue;
    }

    /**
     * Shared exit for the return button and the back key: it reports fllowChange under "change"
     * with result code 56 and then finishes.
     */
    private void close()
    {
    	Intent intent=new Intent();
	   	Bundle bun=new Bundle();
	   	bun.putInt("change", fllowChange);
	   	
	   	intent.putExtras(bun);
	   	setResult(56, intent);
	   	this.finish();
    }

    
	@Override
	public void onResume() {
		super.onResume();
		
		// Analytics calls are paired with onPause; StatInfo gets 1 on resume and 0 on pause.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);
	}
}
