/*
 * Lets the user search for a stock with an on-screen keypad and hand back either the chosen stock
 * or a saved chart image to the caller. The "key" extra picks the mode. "STOCK" returns the tapped
 * row at once with result code 8. Any other value shows the tapped row's chart, and the add-chart
 * button saves it to chart.jpg and returns result code 9. Each change to the query text runs
 * query(), which fills the list through the TalriliaStock client, while keyOnClick, insetText and
 * delText edit the field in place of the system keyboard, with keyType and keyShow tracking which
 * keypad layout is showing.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import soltezo.talrilia.adapter.SearchStockAdapter;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.BitmapChart;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.Stocks;
import soltezo.talrilia.sdcard.SDCard;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

public class StockSelectActivity extends Activity {

	private TextView bartitle;
	private ImageView pic;
	private LinearLayout piclayout;
	private TextView name;
	private Button addpic;
	/**
	 * Mode read from the launching Intent; "STOCK" means return the picked stock, anything else
	 * means pick its chart.
	 */
	private String key;
	LinearLayout keyinputlayout;
	LinearLayout keyinputlayout2;
	private EditText edit_key;
	
	PullDownListView spulllist;
	ScrollOverListView s_mListView;
	private List<Stock> s_source;
	private SearchStockAdapter s_mAdapter;
	/**
	 * Passed unchanged to every SearchStockAdapter built in query().
	 */
	private String s_key = "SStocks_2";
	private LinearLayout loadingLayout;
	
	private Button addbtn;
	
	/**
	 * Chart from the last successful image load; reset to null on each row tap so the add-chart
	 * button cannot return an earlier stock's chart.
	 */
	private Bitmap bmp;
	TalriliaStock talriliaStock;
	/**
	 * Selects which keypad layout opens: 1 shows keyinputlayout, 2 shows keyinputlayout2; the 123
	 * key sets 1 and the abc key sets 2.
	 */
	int keyType = 1;
	/**
	 * True while a keypad layout has been opened by focus or click; the chart area and list-row
	 * taps read it to hide the keypad.
	 */
	boolean keyShow=false;
	
	/**
	 * Code and name of the stock whose chart was last requested, returned together with the saved
	 * image.
	 */
	private String codeVal="";
	private String nameVal="";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stockselect);
		Intent intent = getIntent();
		if(intent!=null){
			Bundle bundle = intent.getExtras();
			if(bundle!=null&&bundle.containsKey("key"))
				key = bundle.getString("key");
		}
		bartitle = (TextView)findViewById(R.id.bartitle);
		if(key.equals("STOCK")){
			bartitle.setText("选择股票");
		}else{
			bartitle.setText("选择行情图");
		}
		// If no login is found, talriliaStock stays null and query() skips the search, so no
		// result row is there to load a chart for.
		if(talriliaStock == null){
			LoginInfo info = Talrilia.getInstance().getLogin(this.getApplicationContext());
			if(info!=null){
				String token = info.getCookie();
				talriliaStock = TalriliaStock.getInstance(this,token);
			}else{
				AndroidHelper.showMsg(this, "请重新登录");
			}
		}
		
		name = (TextView)findViewById(R.id.name);
		piclayout = (LinearLayout)findViewById(R.id.piclayout);
		loadingLayout = (LinearLayout)findViewById(R.id.loadingLayout);
		pic = (ImageView)findViewById(R.id.pic);
		addpic = (Button)findViewById(R.id.addpic);
		
		Button returnbtn = (Button) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				StockSelectActivity.this.finish();
			}
		});
		keyinputlayout = (LinearLayout)findViewById(R.id.keyinputlayout);
		keyinputlayout2 = (LinearLayout)findViewById(R.id.keyinputlayout2);
		edit_key = (EditText)findViewById(R.id.edit_key);
		// TYPE_NULL keeps the system soft keyboard from opening, so text enters only through the
		// keypad buttons handled by keyOnClick.
		edit_key.setInputType(InputType.TYPE_NULL);
		// A click on an already focused field reopens the keypad, because the focus listener below
		// fires only when focus changes.
		edit_key.setOnClickListener(new EditText.OnClickListener() {
			public void onClick(View v) {
				if(edit_key.isFocused()){
					if(keyType==1)
						keyinputlayout.setVisibility(View.VISIBLE);
					else
						keyinputlayout2.setVisibility(View.VISIBLE);
					keyShow = true;
				}
			}
		});
		edit_key.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if(keyType==1)
						keyinputlayout.setVisibility(View.VISIBLE);
					else
						keyinputlayout2.setVisibility(View.VISIBLE);
					keyShow = true;
				}else{
					keyinputlayout.setVisibility(View.GONE);
					keyinputlayout2.setVisibility(View.GONE);
					keyShow = false;
				}
			}
		});
		// Every edit, from a key press or from setText, starts a new search; clearing the field
		// also calls query(), which returns early on empty text.
		edit_key.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			@Override
			public void afterTextChanged(Editable s) {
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
		
		// Tapping the chart area hides whichever keypad layout is open.
		piclayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(keyShow){
					keyShow = false;
					keyinputlayout.setVisibility(View.GONE);
					keyinputlayout2.setVisibility(View.GONE);
				}
			}
		});
		
		addbtn = (Button)findViewById(R.id.addbtn);
		addbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});;
		
		// The chart is written to chart.jpg and only the file name goes back, together with code
		// and name; result code 9 marks a chart pick, unlike code 8 for a stock pick.
		addpic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(bmp!=null){
					SDCard sd = new SDCard();
					sd.saveImage("chart.jpg", bmp, true);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("src", "chart.jpg");
					bundle.putString("code", codeVal);
					bundle.putString("name", nameVal);
					intent.putExtras(bundle);

					StockSelectActivity.this.setResult(9, intent);
					StockSelectActivity.this.finish();
				}else{
					AndroidHelper.showMsg(StockSelectActivity.this, "未获取行情图");
				}
			}
		});
		
		
		spulllist = (PullDownListView) this.findViewById(R.id.stock_select_list);
		spulllist.setCount(-1);
		// Pulling only signals completion; searches are driven by the text field, not by refresh
		// or more.
		spulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener() {
			@Override
			public void onRefresh() {
				spulllist.notifyDidRefresh();
			}
			@Override
			public void onMore() {
				spulllist.notifyDidMore();
			}
		});
		s_mListView = spulllist.getListView();
		s_mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows carry their Stock in the view tag; a row without one is ignored.
				Object obj = view.getTag();
				if(obj==null) return;
				Stock s = (Stock) obj;
				if(key.equals("STOCK")){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The sel value is the stock name with a $ prefix, so a stock named X gives
					// "$X".
					bundle.putString("sel", "$" + s.getName());
					bundle.putString("code", s.getCode());
					bundle.putString("name", s.getName());
					intent.putExtras(bundle);

					StockSelectActivity.this.setResult(8, intent);
					StockSelectActivity.this.finish();
				}else{
					if(keyShow){
						keyShow = false;
						keyinputlayout.setVisibility(View.GONE);
						keyinputlayout2.setVisibility(View.GONE);
					}
					// Chart mode swaps the list for the chart panel before the image loads, and
					// bmp is reset so a failed load leaves nothing to add.
					spulllist.setVisibility(View.GONE);
					piclayout.setVisibility(View.VISIBLE);
					codeVal = s.getCode();
					nameVal = s.getName();
					name.setText(s.getName() + "(" + s.getCode() + ")");
					bmp = null;
					// With no network no request is made and the panel stays without a new chart.
					if (!AndroidHelper.checkNetWork(StockSelectActivity.this)) {
					} else {
						loadingLayout.setVisibility(View.VISIBLE);
						talriliaStock.getStockImage(s.getCode(), new TalriliaStock.BitmapChartCallback(){
							@Override
							public void Loaded(BitmapChart data) {
								if(data!=null){
									// Only a success flag of 1 updates bmp; any other flag leaves
									// it null from the tap above, and the loading panel is hidden
									// on every callback.
									if(data.getIs_success()==1){
										bmp = data.getBmp();
										if(bmp!=null){
											pic.setImageBitmap(bmp);
										}else{
											pic.setImageBitmap(null);
										}
									}
								}else
									AndroidHelper.showMsg(StockSelectActivity.this, getResources().getString(R.string.nonetwork));
								loadingLayout.setVisibility(View.GONE);
							}
						});
					}
				
				}
			}
		});
		
		// Paging stays off, since each search replaces the whole list through a new adapter.
		spulllist.enableAutoFetchMore(false, 1);
		spulllist.enableMore(false);
		
	}
	

	/**
	 * 查询
	 */
	private void query() {
		// Reads the whole field text, so each call searches for everything typed so far, not only
		// the last key.
		String key = edit_key.getText().toString();
		if(key.equals("") || talriliaStock == null) return;
		talriliaStock.searchStock(key, new Talrilia.StocksCallback() {
			@Override
			public void Loaded(Stocks data) {
				if(data!=null){
					// On success the list replaces the chart panel and a new adapter wraps the
					// returned stocks; a failed flag leaves the previous list in place.
					if(data.getIs_success()==1) {
						piclayout.setVisibility(View.GONE);
						spulllist.setVisibility(View.VISIBLE);
						s_source = data.getStocks();
						s_mAdapter = new SearchStockAdapter(s_source,StockSelectActivity.this,s_key,false);
						s_mListView.setAdapter(s_mAdapter);
					}
				}else{
					AndroidHelper.showMsg(StockSelectActivity.this, getResources().getString(R.string.nonetwork));
				}
				// Called on every callback so the list leaves its loading state even after a
				// failure.
				spulllist.notifyDidLoad();
			}
		});
	}
    
    /**
     * Click handler shared by the keypad buttons, chosen by the button's label: 删除 removes the
     * character before the cursor, 隐藏 and 确定 hide both layouts, 清空 empties the field, abc and 123
     * swap layouts, and any other label is inserted at the cursor.
     */
    public void keyOnClick(View v){
    	Button btn = (Button)v;
    	String val = btn.getText().toString();
    	if (val.equals("删除")) {
    		delText(edit_key);
		}else if(val.equals("隐藏")) {
			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.GONE);
			keyShow=false;
		}else if(val.equals("清空")) {
			edit_key.setText("");
		}else if(val.equals("确定")) {
			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.GONE);
			keyShow=false;
		}else if(val.equals("abc")) {
			keyType=2;
			keyinputlayout.setVisibility(View.GONE);
			keyinputlayout2.setVisibility(View.VISIBLE);
		}else if(val.equals("123")) {
			keyType=1;
			keyinputlayout.setVisibility(View.VISIBLE);
			keyinputlayout2.setVisibility(View.GONE);
		}else{
			// Caps the query at 6 characters: with 5 typed, a 1-character key makes 6 and is
			// inserted, while a 2-character key would make 7 and is refused with a message.
			int max = 6;
			if((edit_key.getText().toString().length() + val.length()) > max){
				AndroidHelper.showMsg(this, "长度不能超过"+max+"位");
				return;
			}
			insetText(edit_key, val);
		}
    }
    
	/**
	 * 插入
	 * 
	 * @param editText
	 * @param str
	 */
	private void insetText(EditText editText, String str) {
		// Inserts at the selection start, then moves the cursor past the inserted text because
		// setText resets the selection; cursor 2 in "6001" plus "8" gives "60801" with the cursor
		// at 3.
		int index = editText.getSelectionStart();
		StringBuffer sb = new StringBuffer(editText.getText().toString());
		String editTxt = sb.insert(index, str).toString();
		// setText fires the TextWatcher, so each inserted key also runs query().
		editText.setText(editTxt);
		int newIndex = index + str.length();
		CharSequence info = editText.getText();
		if (info instanceof Spannable) {
			Spannable spanText = (Spannable) info;
			Selection.setSelection(spanText, newIndex);
		}
	}
	/**
	 * 删除
	 * 
	 * @param editText
	 */
	private void delText(EditText editText) {
		// Removes the character before the cursor and keeps the cursor at that spot; at cursor 0
		// nothing precedes it and nothing happens. Cursor 3 in "60801" removes the 8, giving
		// "6001" with the cursor at 2.
		int index = editText.getSelectionStart();
		index = index -1;
		if (index >= 0) {
			StringBuffer sb = new StringBuffer(editText.getText().toString());
			String s1 = sb.substring(0, index);
			String s2 = sb.substring(index + 1, sb.length());
			String editTxt = s1 + s2;
			editText.setText(editTxt);
			CharSequence info = editText.getText();
			if (info instanceof Spannable) {
				Spannable spanText = (Spannable) info;
				Selection.setSelection(spanText, index);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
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
