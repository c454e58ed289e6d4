/*
 * Shows the user's followed stocks in a pull-to-refresh list whose rows can be dragged to reorder,
 * plus a search panel for adding new ones, typed on key pads built into the layout. Startup runs
 * loadcodes, which fetches the followed ids into stockCodes; loadlist then fetches the first page
 * of quotes, orders them by positions kept in the local DataBase and attaches a StockAdapter, and
 * showFollow fills in follower counts. Once a list is shown, startRefresh posts mTasks every 5000
 * ms to copy fresh prices into the existing rows, and onPause stops it. Adds, deletes and results
 * from other screens keep stockCodes, source and s_source in step, and added ids reach the main
 * list through pulllist.doRefresh.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import soltezo.talrilia.adapter.AdapterChangeListener;
import soltezo.talrilia.adapter.SearchStockAdapter;
import soltezo.talrilia.adapter.StockAdapter;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Attention;
import soltezo.talrilia.pojo.Goods;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Result4Syn;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.Stocks;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.ui.AdapterChangeListener2;
import soltezo.talrilia.ui.DragListViewListener;
import soltezo.talrilia.ui.PullDownDragListView;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverDragListView;
import soltezo.talrilia.ui.ScrollOverListView;

/*
 * 自选股界面
 */
public class MyStocksActivity extends Activity{
	/**
	 * Search field. onCreate sets its input type to TYPE_NULL, so text is typed through the key
	 * pads that keyOnClick handles.
	 */
	private EditText edit_key;
	/**
	 * Ordered stock ids the user follows. stockPaging cuts it into comma-joined requests, and new
	 * ids are put at index 0. It stays null until loadcodes or another path creates it, which is
	 * why several methods check for null first.
	 */
	private ArrayList<String> stockCodes;
	private StockAdapter mAdapter;
	private SearchStockAdapter s_mAdapter;
	/**
	 * source backs mAdapter and is sorted and edited in place, so the adapter shows changes after
	 * notifyDataSetChanged. s_source holds the latest search results for s_mAdapter.
	 */
	private List<Stock> source,s_source; 
	private String key="MyStocks_1";
	private String s_key="SStocks_1";
	/**
	 * page is the 1-based page of stockCodes last loaded. count (300) is the page size used by
	 * stockPaging and given to both pull lists.
	 */
	private int page=1;
	private int count = 300;
	private Button addbtn, closebtn;
	LinearLayout stock_line;
	private LinearLayout headlayout;
	PullDownDragListView pulllist;
	PullDownListView spulllist;
	ScrollOverDragListView mListView;
	ScrollOverListView s_mListView;
	private RelativeLayout querylayout;
	TextView name;
	TextView newprice;
	TextView increase;
	TextView follow;
	ImageView newprice_arr;
	ImageView increase_arr;
	ImageView follow_arr;
	int now_index=1;
	/**
	 * Set when a stock is added from the search results. When showHideQuery closes the search
	 * panel, it clears this flag and reloads the main list once.
	 */
	private boolean isChange=false;
	/**
	 * Sort state for sortList. sort holds the last clicked column (-1 before any click) and isDesc
	 * the direction, so a second click on the same column flips the order.
	 */
	boolean isDesc = true;
	int sort=-1;
	/**
	 * A value of 1 selects the pad keyinputlayout and any other value selects keyinputlayout2. The
	 * abc and 123 keys in keyOnClick switch it.
	 */
	int keyType=1;
	DataBase db;
	String uid;
	LinearLayout keyinputlayout;
	LinearLayout keyinputlayout2;
	TalriliaStock talriliaStock;
	/**
	 * True while either key pad is visible. onKeyDown reads it so that Back hides the pad before
	 * doing anything else.
	 */
	boolean keyShow = false;
	/**
	 * Taken from the launching intent's close extra. Back finishes the activity only when this is
	 * true.
	 */
	private boolean needClose = false;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Wires all views and listeners first and calls loadcodes last, because the load callbacks
		// attach adapters to mListView and call pulllist.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mystocks);
		Intent i=getIntent();
		if(i!=null){
			Bundle b=i.getExtras();
			if(b!=null&&b.containsKey("close")){
				needClose=b.getBoolean("close");
			}
		}
		// The user id as text. It keys every local DataBase call: saved positions, added rows and
		// deleted rows.
		uid = String.valueOf(Talrilia.getInstance().getLogin().getUserid());
		db = new DataBase(this);
		stock_line=(LinearLayout)findViewById(R.id.stock_line);
		querylayout=(RelativeLayout)findViewById(R.id.querylayout);
		headlayout=(LinearLayout)findViewById(R.id.headlayout);
		keyinputlayout=(LinearLayout)findViewById(R.id.keyinputlayout);
		keyinputlayout2=(LinearLayout)findViewById(R.id.keyinputlayout2);
		edit_key=(EditText)findViewById(R.id.edit_key);
		// TYPE_NULL keeps the system keyboard from opening. The layouts keyinputlayout and
		// keyinputlayout2 serve as the keyboard instead.
		edit_key.setInputType(InputType.TYPE_NULL);
		addbtn=(Button)findViewById(R.id.addbtn);
		closebtn=(Button)findViewById(R.id.closebtn);
		edit_key.setOnClickListener(
				new OnClickListener(){
					public void onClick(View v){// 点击显示自定义键盘
						// The first tap gives the field focus, and the focus listener shows the
						// pad. This check covers later taps after the pad was hidden while the
						// field kept focus.
						if(edit_key.isFocused()){
							if (1==keyType) {
								keyinputlayout.setVisibility(View.VISIBLE);
							}
							else {
								keyinputlayout2.setVisibility(View.VISIBLE);
							}
							keyShow = true;
						}
					}
				}
		);
		edit_key.setOnFocusChangeListener(
			new OnFocusChangeListener(){
				public void onFocusChange(View v,boolean hasFocus){
					if(hasFocus){
						if (1==keyType) {
							keyinputlayout.setVisibility(View.VISIBLE);
						}
						else {
							keyinputlayout2.setVisibility(View.VISIBLE);
						}
						keyShow = true;
					}								
					else{
						keyinputlayout.setVisibility(View.GONE);
						keyinputlayout2.setVisibility(View.GONE);
						keyShow = false;
					}
				}
			}
		);
		edit_key.addTextChangedListener(new TextWatcher() {  
            private CharSequence temp;  
            @Override
            public void afterTextChanged(Editable s) {  
            	// Every change runs a search, including the clear done by showHideQuery and each
            	// key-pad insert. query ignores an empty field.
            	query();
            }  
      
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
      
            @Override  
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
                temp = s;
            }  
              
        });
		addbtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				
			}
		});
		closebtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				showHideQuery();
			}
		});
		// Opens StocksTopstActivity with the current followed ids. The reply comes back to
		// onActivityResult, which tests the result code for 200 or 5, not the request code.
		Button topstbtn = (Button) findViewById(R.id.topstbtn);
		topstbtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				Intent intent = new Intent(MyStocksActivity.this,StocksTopstActivity.class);
				Bundle b = new Bundle();
				b.putString("key", "");
				b.putStringArrayList("codes", stockCodes);
				intent.putExtras(b);	
				startActivityForResult(intent, 200);		
			}
		});
		newprice_arr = (ImageView)findViewById(R.id.newprice_arr);
		increase_arr = (ImageView)findViewById(R.id.increase_arr);
		follow_arr = (ImageView)findViewById(R.id.follow_arr);
		name = (TextView) findViewById(R.id.name);
		// Each header cell passes a column number to sortList: 0 restores the saved order, 1 sorts
		// by col2, 2 by col1 and 3 by col3.
		name.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortList(0);
			}
		});
		newprice= (TextView) findViewById(R.id.newprice);
		newprice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortList(1);			
			}
		});
		increase= (TextView) findViewById(R.id.increase);	
		increase.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortList(2);				
			}
		});
		follow= (TextView) findViewById(R.id.follow);
		follow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sortList(3);				
			}
		});
		pulllist=(PullDownDragListView) findViewById(R.id.stock_list);
		pulllist.setCount(count);
		pulllist.setOnPullDownListener(new PullDownDragListView.OnPullDownListener() {
			// Reloads from page 1. It rebuilds source from the server, reapplies saved positions
			// through updateIndex and ComparatorUser, and replaces the adapter, so any column sort
			// is dropped. With no network, ids or client it only ends the pull. Every path reaches
			// notifyDidRefresh, so the header does not keep spinning.
			public void onRefresh() {
				if(AndroidHelper.checkNetWork(MyStocksActivity.this)){
					if(stockCodes==null||talriliaStock==null){
						pulllist.notifyDidRefresh();
						return;
					}
					page=1;
					final String cs = stockPaging(count, page);
					talriliaStock.getMyStock(cs, new Talrilia.StocksCallback() {
						public void Loaded(Stocks data) {
							if(data!=null){
								if(data.getIs_success()==1&&data.getStocks()!=null){
									source=data.getStocks();
									updateIndex(source);
									ComparatorUser comparator = new ComparatorUser();
								    Collections.sort(source, comparator);
									mAdapter=new StockAdapter(source,MyStocksActivity.this,key,mListView);
									mAdapter.setAdapterChangeListener(adapterChangeListener);
									mListView.setAdapter(mAdapter);
									// startRefresh is guarded by isStart, so calling it on every
									// reload starts the 5-second timer at most once.
									startRefresh();
									showFollow(cs);
								}
							} else{
								AndroidHelper.showMsg(MyStocksActivity.this, getResources().getString(R.string.nonetwork));
							}
							pulllist.notifyDidRefresh();
						}
					});
				}else{
					pulllist.notifyDidRefresh();
				}
			}
			// Requests page+1 and commits page only after a non-empty successful reply, so a
			// failed request is retried with the same page. For example, with 450 ids and count
			// 300, page 2 covers ids 300 to 449. Page 3 would start at 600, past the end, so
			// stockPaging returns an empty string and the user is told there are no more.
			public void onMore() {
				if(AndroidHelper.checkNetWork(MyStocksActivity.this)){
					final int p=page+1;					
					final String cs=stockPaging(count,p);
					if(!cs.equals("")){
						talriliaStock.getMyStock(cs, new Talrilia.StocksCallback() {
							public void Loaded(Stocks data) {
								if(data!=null){
									if(data.getIs_success()==1&&data.getStocks()!=null&&data.getStocks().size()>0){
										if(source==null){
											source=new ArrayList<Stock>();
										}
										int pos=mAdapter.addList(data.getStocks(),true);
										mAdapter.notifyDataSetChanged();	
										// Scrolls only when addList gives a position above -1.
										if(pos>-1){
											mListView.setSelection(pos);
										}
										page=p;	
										showFollow(cs);
									}
								}
								pulllist.notifyDidMore();
							}
						});	
					}else{
						AndroidHelper.showMsg(MyStocksActivity.this, "已经没有了");
						pulllist.notifyDidMore();
					}
				}else{
					pulllist.notifyDidMore();
				}
			}					
		});	
		// The inner list view receives item clicks and drag callbacks. Each row view carries its
		// Stock as the tag.
		mListView=pulllist.getListView();
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				Object obj = view.getTag();
				if(obj!=null){
					Stock st=(Stock)obj;
					if(st!=null){
						Intent intent = new Intent(MyStocksActivity.this, ArticleListActivity.class);
						Bundle b = new Bundle();		
						b.putString("code", st.getCode());
						b.putString("name", st.getName());
						b.putString("from", "MyStocksActivity");
						intent.putExtras(b);
						startActivityForResult(intent,5);
					}
				}
			}
		});
		mListView.setDragListViewListener(new DragListViewListener() {
			@Override
			public void onChanged(int dragSrcPosition, int dragPosition) {
				// Moves the dragged Stock inside the adapter and sets indexChange. The new order
				// reaches the DataBase only when saveIndex runs on pause or state save.
				Stock dragItem = (Stock) mAdapter.getItem(dragSrcPosition);
				mAdapter.remove(dragItem);
				mAdapter.insert(dragItem, dragPosition);				
				mAdapter.notifyDataSetChanged();
				indexChange = true;
			}
		});
		pulllist.enableAutoFetchMore(false, 1);

		Button querybtn=(Button) findViewById(R.id.querybtn);
		querybtn.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				showHideQuery();
			}
		});
		// The search results list has no paging. Both pull actions only end their animations, and
		// more is disabled below.
		spulllist=(PullDownListView) findViewById(R.id.stock_sel_list);
		spulllist.setCount(count);
		spulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			public void onRefresh() {	
				spulllist.notifyDidRefresh();
			}
			public void onMore() {
				spulllist.notifyDidMore();
			}					
		});	
		s_mListView=spulllist.getListView();
		s_mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				Object tag = view.getTag();
				if(tag!=null){
					Stock st=(Stock)tag;
					Bundle b = new Bundle();		
					b.putString("code", st.getCode());
					b.putString("name", st.getName());	
					Intent intent=new Intent(MyStocksActivity.this,ArticleListActivity.class);
					intent.putExtras(b);
					startActivityForResult(intent, 5);
				}
			}
		});
		spulllist.enableAutoFetchMore(false, 1);
		spulllist.enableMore(false);	
		loadcodes();
	}
	/**
	 * Searches the server for the text in edit_key and shows the results in spulllist in place of
	 * the main list. Results whose stockid is already in stockCodes are marked selected. Tapping
	 * add on a result calls addMyGoods. On success the id is recorded with Talrilia.addStockCode,
	 * synced, put first in stockCodes and marked selected, and isChange makes the main list reload
	 * when the panel closes.
	 */
	private void query(){
		String like = edit_key.getText().toString();
		if(!like.equals("")){
			if(talriliaStock==null){
				LoginInfo login= Talrilia.getInstance().getLogin(
						getApplicationContext());
				if (login != null) {
					String cookie = login.getCookie();
					talriliaStock= TalriliaStock.getInstance(this,
							cookie);
				}else{
					AndroidHelper.showMsg(this, "请重新登录");
				}	
			}					
			talriliaStock.searchStock(like, new Talrilia.StocksCallback() {			
				@Override
				public void Loaded(Stocks data) {													
					if(data!=null){
						if(data.getIs_success()==1){
							pulllist.setVisibility(View.GONE);
							spulllist.setVisibility(View.VISIBLE);
							if(data.getStocks().size()==0){
								AndroidHelper.showMsg(MyStocksActivity.this, "没有找到股票");
							}
							s_source=data.getStocks();	
							// Marks results that are already followed. With n results and m ids
							// this makes up to n·m string comparisons.
							for(Stock s:s_source){
								if(stockCodes!=null){
									for(String code:stockCodes){
										if(s.getStockid().equals(code)){
											s.setSelected(true);
											break;
										}
									}
								}
							}
							s_mAdapter=new SearchStockAdapter(s_source, MyStocksActivity.this, s_key,true);
							s_mAdapter.setAdapterChangeListener(new AdapterChangeListener2() {
								public void onChanged(final View view,int op, int pos, final String str) {
									if(AndroidHelper.checkNetWork(MyStocksActivity.this)){
										// The tapped view stays disabled until the reply arrives,
										// so repeated taps cannot send duplicate add requests. It
										// is re-enabled after every reply, success or not.
										view.setEnabled(false);
										talriliaStock.addMyGoods(str, new Talrilia.ResultCallback() {
											public void Loaded(Result data) {
												if(data!=null){
													if(data.getIs_success() == 1){
														Talrilia.addStockCode(str);
														String token = Talrilia.getInstance().getLogin().getCookie();
														// The added id goes in the first string slot and the
														// deleted slot is empty, the reverse of the
														// synMyGoods call in adapterChangeListener.
														Talrilia.getInstance().synMyGoods(talriliaStock, str,"", token, new Talrilia.Result4SynCallback() {														
															@Override
															public void Loaded(Result4Syn data) {
																if(data!=null){
																	data.getSuccess();
																}
															}
														});
														if(stockCodes==null){
															stockCodes=new ArrayList<String>();
														}
														// The id goes to the front only if it is absent, so
														// adding it twice does not duplicate it.
														if(!stockCodes.contains(str))
															stockCodes.add(0, str);
														isChange=true;
														if(s_source!=null){
															for(Stock s:s_source){
																if(s.getStockid().equals(str)){
																	s.setSelected(true);
																}
															}
															s_mAdapter.notifyDataSetChanged();
														}
														// The positive button keeps the search open for more
														// adds. The negative button closes it, and because
														// isChange is set, closing reloads the main list.
														Dialog dialog = new AlertDialog.Builder(MyStocksActivity.this)
												        .setIcon(android.R.drawable.ic_menu_help)
												        .setTitle("提示信息")
												        .setMessage("添加成功")
												        .setPositiveButton("继续添加", new DialogInterface.OnClickListener() {
													        public void onClick(DialogInterface dialog, int which) {
													        	dialog.dismiss();
													        }
												        })
												        .setNegativeButton("进入自选", new DialogInterface.OnClickListener() {
													        public void onClick(DialogInterface dialog, int which) {
													        	dialog.dismiss();
													        	showHideQuery();
													        }
												        })
												        .create();
														dialog.show();
													} else {
														AndroidHelper.showMsg(MyStocksActivity.this, "添加失败", data.getStatus_code());
													}
												}
													else {
														AndroidHelper.showMsg(MyStocksActivity.this, getResources().getString(R.string.operror));
													}	
												view.setEnabled(true);
											}
									  });	
								   }
								}
							});
							s_mListView.setAdapter(s_mAdapter);
						}
					} else {
						AndroidHelper.showMsg(MyStocksActivity.this, getResources().getString(R.string.nonetwork));
					}	
					spulllist.notifyDidLoad();
					// After the results arrive, the soft keyboard is hidden for whichever view has
					// focus, if any.
					View forusV = MyStocksActivity.this.getCurrentFocus();		
					if (forusV != null) {
						InputMethodManager im = (InputMethodManager) MyStocksActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
						im.hideSoftInputFromWindow(forusV.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}						
				}
			});		
		}
	}
	/**
	 * Toggles between the search panel and the main list. Clearing edit_key first fires the text
	 * watcher, and its query call does nothing on empty text. Closing restores the header and the
	 * main list and reloads the list once if a stock was added meanwhile.
	 */
	private void showHideQuery(){
		edit_key.setText("");
		int isV=querylayout.getVisibility();
		if(isV==View.VISIBLE){
			querylayout.setVisibility(View.GONE);
			headlayout.setVisibility(View.VISIBLE);
			pulllist.setVisibility(View.VISIBLE);
			spulllist.setVisibility(View.GONE);
			if(isChange){
				isChange=false;
				pulllist.doRefresh();
			}
		}else{
			querylayout.setVisibility(View.VISIBLE);
			headlayout.setVisibility(View.GONE);
		}
	}
	int num=0;
	/**
	 * Fetches the followed ids into stockCodes, then loadlist fetches their quotes. If the server
	 * reports failure, the code keeps any ids already held (or uses an empty list) and still calls
	 * loadlist. With no ids, stockPaging returns an empty string and loadlist only ends the
	 * loading state. Without a network it also only ends the loading state.
	 */
	private void loadcodes(){
		if(AndroidHelper.haveNetWork(MyStocksActivity.this)){
			num++;
			if(talriliaStock==null){
				LoginInfo login= Talrilia.getInstance().getLogin(
						getApplicationContext());
				if (login != null) {
					String cookie = login.getCookie();
					talriliaStock= TalriliaStock.getInstance(MyStocksActivity.this,
							cookie);
				}else{
					AndroidHelper.showMsg(MyStocksActivity.this, "请重新登录");
				}	
			}
			talriliaStock.getMyGoods(new TalriliaStock.GoodsCallback() {			
				@Override
				public void Loaded(Goods data) {
					if(data!=null){
						if(data.getIs_success() ==1){
							stockCodes=data.getCodes();
							if(stockCodes!=null){
								// More ids than one page of count means paging is needed, so the
								// pull list is told more pages exist.
								if(stockCodes.size()>count){
									pulllist.setHaveMore(true);
								}
								loadlist();
							}else{		
								AndroidHelper.showMsg(MyStocksActivity.this, "您尚未添加自选股!");
								pulllist.notifyDidLoad();
							}				
						}else{
							AndroidHelper.showMsg(MyStocksActivity.this, "数据加载失败，请重新加载!",data.getStatus_code());
							if(stockCodes == null){
								stockCodes=new ArrayList<String>();
							}
								loadlist();
						}
					}else{
						AndroidHelper.showMsg(MyStocksActivity.this, getResources().getString(R.string.nonetwork));
						pulllist.notifyDidLoad();
					}					
				}
			});
		} else{
			pulllist.notifyDidLoad();
		}
	}
	/**
	 * Loads the current page of stockCodes, orders it by DataBase positions, stores ids not yet
	 * saved and requests follower counts. The adapter is created after every reply, over an empty
	 * source if none exists, and notifyDidLoad and startRefresh follow it.
	 */
	private void loadlist(){
		if(talriliaStock==null){
			LoginInfo login= Talrilia.getInstance().getLogin(
					getApplicationContext());			
			if (login != null) {
				String cookie = login.getCookie();
				talriliaStock= TalriliaStock.getInstance(this,
						cookie);
			}else{
				AndroidHelper.showMsg(this, "请重新登录");
			}	
		}
		if(stockCodes!=null){
			if(stockCodes.size()>0)
				Talrilia.setStockCodes(stockCodes);
			final String cs = stockPaging(count, page);
			if(!cs.equals("")){
				talriliaStock.getMyStock(cs, new Talrilia.StocksCallback() {
					public void Loaded(Stocks data) {
						if(data!=null){
							if(data.getIs_success()==1&&data.getStocks()!=null){
								source=data.getStocks();
								updateIndex(source);
								ComparatorUser comparator = new ComparatorUser();
							    Collections.sort(source, comparator);
							    // saveData runs after sorting. It adds rows for ids not yet stored
							    // and then renumbers the stored rows.
							    saveData(source);
								stock_line.setVisibility(View.VISIBLE);//放到程序里面，防止数据空时数据线出现
								//这里获取关注人数
								showFollow(cs);
							}
						} else{
							AndroidHelper.showMsg(MyStocksActivity.this, getResources().getString(R.string.nonetwork));
						}
						if(source==null){
							source=new ArrayList<Stock>();
						}
						mAdapter=new StockAdapter(source,MyStocksActivity.this,key,mListView);
						mAdapter.setAdapterChangeListener(adapterChangeListener);
						mListView.setAdapter(mAdapter);
						pulllist.notifyDidLoad();
						startRefresh();
					}
				});	
			}else{
				pulllist.notifyDidLoad();
			}
		} else{
			pulllist.notifyDidLoad();
		}
	}
	/**
	 * Orders stocks by ascending index: the position updateIndex copied from the DataBase, or the
	 * server's value when none was saved. For example, indexes 3, 1, 2 sort to 1, 2, 3. It takes
	 * no direction, so sortList column 0 always gives the saved order.
	 */
	@SuppressWarnings("rawtypes")
	public class ComparatorUser implements Comparator{
		@Override
		public int compare(Object arg0, Object arg1) {
			 Stock st1 = (Stock)arg0; 
			 Stock st2 = (Stock)arg1; 
			int flag=Integer.valueOf(st1.getIndex()).compareTo(Integer.valueOf(st2.getIndex()));
			 return flag;
		}
	}
	/**
	 * Handles a delete request from a StockAdapter row for the id str; op and pos are not read. On
	 * server success the row leaves the adapter, Talrilia.delStockCode and synMyGoods record the
	 * removal, and every equal entry leaves stockCodes. The DataBase row is deleted right after
	 * the request is sent, without waiting for the reply.
	 */
	private AdapterChangeListener adapterChangeListener=new AdapterChangeListener(){
		public void onChanged(int op, int pos, final String str) {
			if(AndroidHelper.checkNetWork(MyStocksActivity.this)){
				if(talriliaStock==null){
					LoginInfo login= Talrilia.getInstance().getLogin(
							getApplicationContext());			
					if (login != null) {
						String cookie = login.getCookie();
						talriliaStock= TalriliaStock.getInstance(MyStocksActivity.this,
								cookie);
					}else{
						AndroidHelper.showMsg(MyStocksActivity.this, "请重新登录");
					}	
				}
				talriliaStock.delMyGoods(str, new Talrilia.ResultCallback() {
					public void Loaded(Result data) {
						if(data!=null){
							if(data.getIs_success()==1){
									mAdapter.remove(str);
									mAdapter.notifyDataSetChanged();
									Talrilia.delStockCode(str);
									String token = Talrilia.getInstance().getLogin().getCookie();
									Talrilia.getInstance().synMyGoods(talriliaStock, "",str, token, new Talrilia.Result4SynCallback() {														
										@Override
										public void Loaded(Result4Syn data) {
											if(data!=null){
												if(data.getSuccess()==1){
													if(stockCodes.size()<31)
														pulllist.hideFooterView();
												}
											}
										}
									});
									if(stockCodes!=null){
										// Matches are collected first and removed afterwards,
										// because removing from stockCodes inside its for-each
										// loop would throw ConcurrentModificationException.
										List<String> temps=new ArrayList<String>();
										for(String sc:stockCodes){
											if(sc.equals(str)){
												temps.add(str);
											}
										}
										if(temps.size()>0){
											for(String sc:temps){
												stockCodes.remove(sc);
											}
										}
									}
							}else {
								AndroidHelper.showMsg(MyStocksActivity.this, "删除自选股失败", data.getStatus_code());
							}
						}else{
							AndroidHelper.showMsg(MyStocksActivity.this, getResources().getString(R.string.operror));
						}
					}
				});
				db.delStock(uid, str);
			}
		}
	
	};
	/**
	 * isRefreshing is true while a timed price request is pending, so the next tick does not
	 * overlap a slow reply. isStart records that mTasks is posted.
	 */
	boolean isRefreshing = false;
	boolean isStart = false;
	private Handler objHandler = new Handler();
    /**
     * Interval in milliseconds between timed price refreshes.
     */
    private long len = 5000;
    /**
     * Runs on the main thread through objHandler and reposts itself every len ms until onPause
     * removes it. A tick that finds a request still pending skips the fetch but keeps the
     * schedule.
     */
    private Runnable mTasks =new Runnable() {
        public void run() {
        	if(!isRefreshing){
        		isRefreshing = true;
        		loadtimelist();
        	}          
            objHandler.postDelayed(mTasks, len);
        }
    };
    /**
     * Asks for the follower counts of the ids in cs and writes each into col3 of the matching row
     * in source, using -- when the count is empty. Only entries marked successful are applied, and
     * the adapter is notified only if some row matched.
     */
    private void showFollow(final String cs){
    	talriliaStock.getStockAttentions(cs, new TalriliaStock.AttentionsCallback() {					
			@Override
			public void Loaded(List<Attention> datas) {
				if(datas!=null&&datas.size()>0){
					boolean have = false;
					for(Attention att:datas){
						if(att.getIs_success()==1){
							for(Stock s:source){
								if(s.getStockid().equals(att.getCode())){
									have = true;
									if(att.getAttention().equals(""))
										s.setCol3("--");									
									else
										s.setCol3(att.getAttention());
									break;
								}
							}
						}				
					}
					if(have)
						mAdapter.notifyDataSetChanged();
				}
			}
		});
    }

	/**
	 * Compares the absolute value of col2 parsed as a float, so the sign is ignored: -12.5 and
	 * 12.5 rank equal. An empty col2 counts as -100, below any absolute value, so such rows go
	 * last when descending and first when ascending. Descending order swaps the operands.
	 */
	@SuppressWarnings("rawtypes")
	public class ComparatorNewprice implements Comparator{
		boolean isDesc = true;	
		public ComparatorNewprice(boolean isDesc){
			this.isDesc = isDesc;		
		}
	   @Override
	   public int compare(Object arg0, Object arg1) {
		 Stock st1 = (Stock)arg0; 
		 Stock st2 = (Stock)arg1;
	     int flag =0;
	     Float v1 = -100f;
	     Float v2 = -100f;
	     if(!st1.getCol2().equals("")){
	    	 v1 = Math.abs(Float.valueOf(st1.getCol2()));
	     }
	     if(!st2.getCol2().equals("")){
	    	 v2 = Math.abs(Float.valueOf(st2.getCol2()));
	     }
	     if(!isDesc)
	    	 flag=v1.compareTo(v2);
	     else
	    	 flag=v2.compareTo(v1);
	     return flag;
       }
	}
	/**
	 * Compares col1 as a signed float after removing the percent sign: 3.2% becomes 3.2 and -1.5%
	 * becomes -1.5. An empty col1 counts as -100, so in descending order it goes below any change
	 * greater than that.
	 */
	@SuppressWarnings("rawtypes")
	public class ComparatorIncrease implements Comparator{
		boolean isDesc = true;	
		public ComparatorIncrease(boolean isDesc){
			this.isDesc = isDesc;		
		}
	   @Override
	   public int compare(Object arg0, Object arg1) {
		 Stock st1 = (Stock)arg0; 
		 Stock st2 = (Stock)arg1;
	     int flag =0;
	     Float v1 = -100f;
	     Float v2 = -100f;
	     if(!st1.getCol1().equals("")){
	    	 v1 = Float.valueOf(st1.getCol1().replace("%", ""));
	     }
	     if(!st2.getCol1().equals("")){
	    	 v2 = Float.valueOf(st2.getCol1().replace("%", ""));
	     }
	     if(!isDesc)
	    	 flag=v1.compareTo(v2);
	     else
	    	 flag=v2.compareTo(v1);
	     return flag;
       }
	}
	/**
	 * Compares col3 as an integer. The placeholders empty, -- and --- count as -100, so in
	 * descending order stocks without a count come after those with one; for example, 25 comes
	 * before 7.
	 */
	@SuppressWarnings("rawtypes")
	public class ComparatorFollow implements Comparator{
		boolean isDesc = true;	
		public ComparatorFollow(boolean isDesc){
			this.isDesc = isDesc;		
		}
	   @Override
	   public int compare(Object arg0, Object arg1) {
		 Stock st1 = (Stock)arg0; 
		 Stock st2 = (Stock)arg1;
	     int flag =0;
	     Integer v1 = -100;
	     Integer v2 = -100;
	     if(!st1.getCol3().equals("")&&!st1.getCol3().equals("---")&&!st1.getCol3().equals("--")){
	    	 v1 = Integer.valueOf(st1.getCol3());
	     }
	     if(!st2.getCol3().equals("")&&!st2.getCol3().equals("---")&&!st2.getCol3().equals("--")){
	    	 v2 = Integer.valueOf(st2.getCol3());
	     }
	     if(!isDesc)
	    	 flag=v1.compareTo(v2);
	     else
	    	 flag=v2.compareTo(v1);
	     return flag;
       }
	}
	/**
	 * Copies each saved position from the DataBase rows for uid onto the fetched stock with the
	 * same stockid. Stocks with no saved row keep the index they arrived with. It must run before
	 * sorting with ComparatorUser.
	 */
	private void updateIndex(List<Stock> datas){
		List<Stock> ds = db.getStockList(uid);
		if(ds!=null){
			for(Stock d:ds){
				for(Stock stock:datas){
					if(d.getStockid().equals(stock.getStockid())){
						stock.setIndex(d.getIndex());
						break;
					}
				}
			}
		}
	}
	/**
	 * Sorts source in place with the comparator for the clicked column, tells mAdapter to redraw
	 * and shows that column's direction arrow. A new column starts descending and each repeat
	 * click flips the direction: clicking the increase header twice gives descending, then
	 * ascending. Nothing happens before source is loaded.
	 */
	private void sortList(int col){
		if(source!=null){
			if(col == sort)//点击同一列交替排序
				isDesc = !isDesc;
			else{//点击新一列默认降序
				isDesc  = true;
			}			
			if(col == 0){
				ComparatorUser comparator = new ComparatorUser();
			    Collections.sort(source, comparator);
			    mAdapter.notifyDataSetChanged();
			    // Column 0 hides all arrows with GONE. The other columns set unused arrows to
			    // INVISIBLE, which keeps their space in the header.
			    increase_arr.setVisibility(View.GONE);
				follow_arr.setVisibility(View.GONE);
				newprice_arr.setVisibility(View.GONE);
			}
			else if(col == 1){
				ComparatorNewprice comparator = new ComparatorNewprice(isDesc);
			    Collections.sort(source, comparator);
			    mAdapter.notifyDataSetChanged();
			    increase_arr.setVisibility(View.INVISIBLE);
				follow_arr.setVisibility(View.INVISIBLE);
				newprice_arr.setVisibility(View.VISIBLE);
				// The falling arrow marks descending order and the rising arrow ascending order.
				if(isDesc)
				   newprice_arr.setImageResource(R.drawable.arrow_fall);
				else
				   newprice_arr.setImageResource(R.drawable.arrow_rise);							
			}else if(col == 2){
				ComparatorIncrease comparator = new ComparatorIncrease(isDesc);
			    Collections.sort(source, comparator);
			    mAdapter.notifyDataSetChanged();
			    increase_arr.setVisibility(View.VISIBLE);
				follow_arr.setVisibility(View.INVISIBLE);
				newprice_arr.setVisibility(View.INVISIBLE);
				if(isDesc)
				   increase_arr.setImageResource(R.drawable.arrow_fall);
				else
				   increase_arr.setImageResource(R.drawable.arrow_rise);	
			}
			else if(col == 3){
				ComparatorFollow comparator = new ComparatorFollow(isDesc);
			    Collections.sort(source, comparator);
			    mAdapter.notifyDataSetChanged();
			    increase_arr.setVisibility(View.INVISIBLE);
				follow_arr.setVisibility(View.VISIBLE);
				newprice_arr.setVisibility(View.INVISIBLE);
				if(isDesc)
				   follow_arr.setImageResource(R.drawable.arrow_fall);
				else
				   follow_arr.setImageResource(R.drawable.arrow_rise);
			}			
			sort=col;
		}
	}
	/**
	 * Adds a DataBase row for each stock not yet stored for uid. If any row was added, it then
	 * rewrites every stored row's index as its 1-based position in getStockList order. Nothing is
	 * renumbered when all stocks were already stored.
	 */
	private void saveData(List<Stock> datas){
		Boolean b = false;
		for(Stock d:datas){
			Stock s = db.haveStock(uid,d.getStockid());
			if(s == null){
				db.addStock(d.getCode(), d.getName(), d.getType()+"", 0, "", "", uid,d.getStockid());
				b = true;
			}
		}
		if(b){
			List<Stock> ds = db.getStockList(uid);
			for(int i=0;i<ds.size();i++){
				String code=ds.get(i).getStockid();
				int index = i+1;
				db.updateStock(uid, code, index);
			}
		}
	}
	private void saveData2(List<Stock> datas){
		Boolean b = false;
		if(datas!=null){
			for(Stock d:datas){
				Stock s = db.haveStock(uid,d.getStockid());
				if(s == null){
					db.addStock(d.getCode(), d.getName(), d.getType()+"", 0, "", "", "",d.getStockid());
					b = true;
				}
			}
		}
		if(datas!=null){
			List<Stock> ds = db.getStockList(uid);
			List<Stock> dels = new ArrayList<Stock>();
			for(Stock s:ds){
				boolean del = true;
				for(Stock d:datas){
					if(s.getStockid().equals(d.getStockid())){
						del = false;
						break;
					}
				}
				if(del)
					dels.add(s);
			}
			if(dels.size()>0){
				b=true;
				for(Stock r:datas){
					db.delStock(uid, r.getStockid());
				}
				ds = db.getStockList(uid);
			}
			if(b){
				for(int i=0;i<ds.size();i++){
					String code=ds.get(i).getStockid();
					int index = i+1;
					db.updateStock(uid, code, index);
				}
			}
		}
	}
	/**
	 * Returns the ids for a 1-based page as one comma-separated string, or an empty string past
	 * the end. stockCodes must not be null. For example, with ids a to e and count 2: page 1 gives
	 * a,b and page 3 gives e. Page 4 starts at 6, beyond size 5, so the loop never runs.
	 */
	public String stockPaging(int count,int page){
		String ret="";
		int s=(page-1)*count;		
		int e=0;
		if((s+count)>stockCodes.size())
			e=stockCodes.size();
		else
			e=s+count;
		for(int i=s;i<e;i++){
			String c=stockCodes.get(i);
			if(ret=="")
				ret=c;
			else
				ret+=","+c;
		}
		return ret;
	}
	/**
	 * Handles key-pad buttons by their visible label. 删除 deletes before the cursor, 隐藏 and 确定 hide
	 * both pads, 清空 clears the field, and abc and 123 switch pads and keyType. Any other label is
	 * inserted at the cursor.
	 */
	public void keyOnClick(View v){
		Button btn = (Button)v;
		String str = btn.getText().toString();
		if(str.equals("删除")){
			delText(edit_key);
		}
		else if(str.equals("隐藏")){
			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.GONE);
			keyShow = false;
		}
		else if(str.equals("清空")){
			edit_key.setText("");
		}
		else if(str.equals("确定")){
			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.GONE);
			keyShow = false;
		}
		else if (str.equals("abc")) {
			keyType = 2;
			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.VISIBLE);
		}
		else if (str.equals("123")) {
			keyType = 1;
			keyinputlayout.setVisibility(View.VISIBLE);
			keyinputlayout2.setVisibility(View.GONE);
		}
		else{					
			// The field holds at most six characters. With 600 in it, a key labelled 519 fits
			// exactly, while one more character after that is refused with a message.
			if(edit_key.getText().toString().length()+str.length()>6){
				AndroidHelper.showMsg(MyStocksActivity.this, "长度不能超过6位");
			}
			else
				insetText(edit_key, str);//往输入框中插入字符
		}
	}
	/**
	 * Inserts str at the cursor and moves the cursor past it. Setting the text fires the watcher,
	 * which starts a new search. For example, text 6005 with the cursor at 2 and str 1 gives 60105
	 * with the cursor at 3.
	 */
	private void insetText(EditText text, String str){
		int index = text.getSelectionStart();//获取光标所在位置   
        StringBuffer sb = new StringBuffer(text.getText().toString());//将输入框内容转换成StringBuffer   
        text.setText(sb.insert(index, str).toString());//将字符添加到指定位置   
        int len=index+str.length();
        Selection.setSelection(edit_key.getText(), len);//将光标移动到插入位置的末尾
	}
	/**
	 * Removes the character before the cursor. With the cursor at 0, index is -1 and nothing
	 * changes. For example, 600519 with the cursor at 6 becomes 60051 with the cursor at 5.
	 */
	private void delText(EditText text){		
		int index = text.getSelectionStart() - 1;//注意这里和insetText的区别，是显示光标位置是否应该-1
		if (index >= 0) {
			StringBuffer sb = new StringBuffer(text.getText().toString());
			String temp1 = sb.substring(0, index);
			String temp2 = sb.substring(index + 1, sb.length());
			text.setText(temp1 + temp2);
			Selection.setSelection(edit_key.getText(), index);
		}
	}
	/**
	 * Merges stock changes returned by the screens started here, read from the codes extra (added)
	 * and the dcodes extra (removed). Removed ids leave stockCodes and source and are unselected
	 * in s_source. Added ids go to the front of stockCodes if absent and are selected in s_source.
	 * Any change redraws the search list and reloads the main list through doRefresh.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(data!=null){
    		Bundle b=data.getExtras();
    		if((resultCode==200||resultCode==5)&&(b.containsKey("codes")||b.containsKey("dcodes"))){//重新刷新加载
    			ArrayList<String> newCodes=b.getStringArrayList("codes");
    			ArrayList<String> delCodes=b.getStringArrayList("dcodes");
    			if(newCodes!=null||delCodes!=null){
    				if(stockCodes==null){
    					stockCodes=new ArrayList<String>();
    				}
    				boolean sr=false;
    				if(delCodes!=null){
    					for(String delCode:delCodes){
        					if(stockCodes.contains(delCode)){
        						stockCodes.remove(delCode); 
        						sr=true;
        					}    					
        					if(s_source!=null){
        						for(Stock s:s_source){
        							if(s.getStockid().equals(delCode)){
    									s.setSelected(false);
    									sr=true;
    								}
        						}
        					}        					
        				}
    					if(source!=null){            		
                    		for(String delCode:delCodes){
                    			for(Stock st:source){
                        			if(st.getStockid().equals(delCode)){
                        				// break right after remove ends the for-each before it
                        				// reads the changed list, which would throw
                        				// ConcurrentModificationException, and removes at most one
                        				// row per id.
                        				source.remove(st);
                        				sr = true;
                        				break;
                        			}
                        		}
                    		}
            			}
    				}
    				if(newCodes!=null){
    					for(String newCode:newCodes){
        					if(!stockCodes.contains(newCode))
        						stockCodes.add(0, newCode);
        					if(s_source!=null){
        						for(Stock s:s_source){
        							if(s.getStockid().equals(newCode)){
    									s.setSelected(true);
    								}
        						}
        					}
        				}
    					// Any non-null codes list forces a reload, even if every id was already
    					// present.
    					sr = true;
    				}					
        			if(sr){
        				if(s_mAdapter!=null){
        					s_mAdapter.notifyDataSetChanged();
        				}
            			pulllist.doRefresh();//等服务器数据查询完在刷新列表
        			}
        		}
    		
    		}
    	}		
    }
	/**
	 * Back hides an open key pad first. Otherwise it finishes the activity only when needClose is
	 * set, and because super is not called for Back, the default Back handling never runs. Other
	 * keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean z = false;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(keyShow){
				keyinputlayout.setVisibility(View.GONE);
				keyinputlayout2.setVisibility(View.GONE);
				keyShow = false;
				z =  true;	
			}
			else{
				if(needClose)
					finish();
			}
		}else{
			z = super.onKeyDown(keyCode, event);	
		}
		return z;
	}
	/*旧接口，通过接口获取自选股*/
	public void loadcodes2(){
		// Builds stockCodes from the ids of stocks returned by Talrilia.mystocks, 200 per request,
		// skipping duplicates, and then runs loadlist.
		if(AndroidHelper.haveNetWork(MyStocksActivity.this)){
			Talrilia.getInstance().mystocks(200, page, new Talrilia.StocksCallback() {
				@Override
				public void Loaded(Stocks data) {
					if(data!=null){
						if(data.getIs_success() ==1){
							if(data.getStocks()!=null){
								for(Stock st:data.getStocks()){
									if(stockCodes==null){
										stockCodes=new ArrayList<String>();
									}
									if(!stockCodes.contains(String.valueOf(st.getId())))
										stockCodes.add(String.valueOf(st.getId()));
								}
								if(stockCodes!=null){
									loadlist();
								}
							}
						}else{
							/*测试用数据*/
							if(stockCodes == null){
							stockCodes = new ArrayList<String> ();
							}
								stockCodes.add("1");
								stockCodes.add("2185");
								if(stockCodes!=null){
									loadlist();
								}
						}
					}
				}													
			});
		} else{
			pulllist.notifyDidLoad();
		}
	}
	/**
	 * Posts mTasks once. isStart blocks further posts until onPause clears it, so repeated calls
	 * from reloads never run two timers.
	 */
	private void startRefresh(){
        if(!isStart){
        	objHandler.postDelayed(mTasks,len);	
        	isStart = true;
        }
	}
	/**
	 * Fetches the current page again and copies only col1 and col2 into the matching rows of
	 * source, leaving the order, col3 and saved positions alone, so a column sort survives each
	 * tick. isRefreshing is cleared when the callback starts and in each branch that sends no
	 * request, so mTasks can fetch again.
	 */
	private void loadtimelist(){
		if(talriliaStock==null){
			LoginInfo login= Talrilia.getInstance().getLogin(
					getApplicationContext());			
			if (login != null) {
				String cookie = login.getCookie();
				talriliaStock= TalriliaStock.getInstance(this,
						cookie);
			}
		}
		if(stockCodes!=null){
			String cs = stockPaging(count, page);
			if(!cs.equals("")){
				talriliaStock.getMyStock(cs, new Talrilia.StocksCallback() {
					public void Loaded(Stocks data) {
						isRefreshing = false;
						if(data!=null){
							if(data.getIs_success()==1&&data.getStocks()!=null){
								List<Stock> temps=data.getStocks();
								boolean b=false;
								for(Stock t:temps){
									for(Stock s:source){
										if(t.getStockid().equals(s.getStockid())){
											s.setCol1(t.getCol1());
											s.setCol2(t.getCol2());
											b=true;
											break;
										}
									}
								}
								if(b){
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				});	
			}else{
				isRefreshing = false;
			}
		} else{
			isRefreshing = false;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0,this);	
		// saveIndex runs here so an order made by dragging is stored before the activity can be
		// stopped.
		saveIndex();
		// The periodic refresh stops while paused; onResume posts it again when the list holds
		// stocks.
		objHandler.removeCallbacks(mTasks);  
		isStart = false;
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
	   saveIndex();
	}
    boolean indexChange = false;
    /**
     * When a drag changed the order, writes each row's 1-based position in source to the DataBase.
     * Whatever order source has is stored, including a column sort applied before the drag.
     * Clearing indexChange keeps the later call from onPause or onSaveInstanceState from writing
     * again.
     */
    private void saveIndex(){
    	if(indexChange){
    		for(int i=0;i<source.size();i++){
    			String stockid=source.get(i).getStockid();
				int index = i+1;
				db.updateStock(uid, stockid, index);
			}
	    	indexChange = false;
    	}
    }
    @Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatInfo.startStat(1,this);
		// Restarts the timer only when rows are shown. Before the first load, loadlist starts it.
		if(source!=null&&source.size()>0)
			startRefresh();
	}
}
