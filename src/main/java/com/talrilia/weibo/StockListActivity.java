/*
 * Searches stocks by the "code" extra and lists the matches; tapping a match opens
 * ArticleListActivity with that stock's code and name. onCreate reads the extras, fits the code
 * into the title bar, wires the list and calls loadList. loadList creates TalriliaStock from the
 * login cookie on first use and starts an asynchronous search whose callback fills the list or
 * shows a message. The "key" extra is passed on to QueryStockAdapter.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import soltezo.talrilia.adapter.QueryStockAdapter;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.Stocks;

public class StockListActivity extends Activity {
    ListView pulllist;
    private List<Stock> source;
    private QueryStockAdapter mAdapter;
    TalriliaStock talriliaStock;
    /**
     * Both extras default to empty strings, so the title code and the search below run even when
     * the intent carries neither.
     */
    String key = "";
    String code = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stocklist);
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                if (b.containsKey("key")) {
                    key = b.getString("key");
                }
                if (b.containsKey("code")) {
                    code = b.getString("code");
                }
            }
        }
        pulllist = (ListView) findViewById(R.id.stock_query_list);
        Button returnbtn = (Button) findViewById(R.id.returnbtn);

        returnbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView bartitle = (TextView) findViewById(R.id.bartitle);
		// The title shows only as many characters of code as fit in a third of the screen width at
		// 18dp text. breakText returns that count; for example, on a 1080px-wide screen the limit
		// is 360px, and if 8 of 12 characters fit, the title is the first 8 plus "...". An empty
		// code gives an empty title.
		int m_fontSize = AndroidHelper.dip2px(StockListActivity.this, 18);
		Paint mPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setTextSize(m_fontSize);
		Point p = AndroidHelper.ScreenSize(StockListActivity.this);
		int nSize = mPaint.breakText(code,true,p.x/3F, null);
        String tmpCode = code.substring(0,nSize);
        if (tmpCode.length()<code.length()) tmpCode+="...";
		bartitle.setText(tmpCode);
        pulllist.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                // A row is acted on only if its view carries a tag, which is cast to Stock;
                // untagged rows are ignored.
                Object o = arg1.getTag();
                if (null != o) {
                    Stock st = (Stock) o;
                    Bundle b = new Bundle();
                    b.putString("code", st.getCode());
                    b.putString("name", st.getName());
                    Intent intent = new Intent(StockListActivity.this, ArticleListActivity.class);
                    intent.putExtras(b);
                    startActivityForResult(intent, 5);
                }
            }
        });
        loadList();
    }

    private void loadList() {
        // TalriliaStock is created once from the login cookie and then reused. Without a login, a
        // "log in again" message is shown and no search runs, so the list stays empty.
        if (talriliaStock == null) {
            LoginInfo login = Talrilia.getInstance().getLogin(getApplicationContext());
            if (login != null) {
                String cookie = login.getCookie();
                talriliaStock = TalriliaStock.getInstance(this, cookie);
            } else {
                AndroidHelper.showMsg(this, "请重新登录");
                return;
            }
        }

        talriliaStock.searchStock(code, new Talrilia.StocksCallback() {

            @Override
            public void Loaded(Stocks data) {
                // The callback shows a no-network message when data is null. It fills the list
                // only when is_success is 1 and the stock list is non-empty; a null or empty list
                // gives a no-such-stock message, and any other is_success value shows nothing.
                if (data != null) {
                    if (data.getIs_success() == 1) {
                        if (data.getStocks() != null) {
                            source = data.getStocks();
                            if (source.size() > 0) {
                                // A new adapter is built for each successful result; the list does
                                // not reuse the previous one.
                                mAdapter = new QueryStockAdapter(source, StockListActivity.this, key);
                                pulllist.setAdapter(mAdapter);
                            } else {
                                AndroidHelper.showMsg(StockListActivity.this, "无此股票");
                            }

                        } else {
                            AndroidHelper.showMsg(StockListActivity.this, "无此股票");
                        }

                    }
                } else {
                    AndroidHelper.showMsg(StockListActivity.this, getResources().getString(R.string.nonetwork));
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session opens on resume and closes on pause, with StatInfo.startStat
        // getting 1 and 0 to match.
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
