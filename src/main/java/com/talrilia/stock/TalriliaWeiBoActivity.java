/*
 * Wires the buttons of the about layout to stock-interface test calls. onCreate looks up each
 * button and the image view, registers this activity as their one click listener, shows a toast
 * and starts InitTask on a worker thread. onClick matches the clicked view's id and starts one new
 * thread per click. That thread is either a separate thread class given this activity, or an
 * inline thread that calls stockInterface and logs the outcome. The stockInterface field is shared
 * state: the static accessors let outside classes read and set it, and inline threads use whatever
 * value it holds when they run.
 */
package com.talrilia.stock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrilia.entity.AttentionEntity;
import com.talrilia.entity.RespondResult;
import com.talrilia.entity.SoftUpdateResponse;
import com.talrilia.weibo.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.InitTask;
import unnamed.RankFetchThread;
import unnamed.ImageHandler;
import unnamed.MyStockFetchThread;
import unnamed.RegisterThread;
import unnamed.MyGoodsThread;
import unnamed.AddMyGoodsThread;
import unnamed.DelMyGoodsThread;
import unnamed.StockImageThread;
import unnamed.SearchStockThread;
import unnamed.StockAttentionThread;

/**
 * Test screen where each button fires one stock-interface call and logs the result under the tag
 * "fund". Network calls run on worker threads.
 */
public class TalriliaWeiBoActivity extends Activity implements View.OnClickListener{
	
	private Button checkBoxButton;
	private Button checkBoxButton2;
	private Button dialogButton;
	private Button groupButton;
	private Button toolDialogButton;
	private Button imageDialogButton;
	private ImageView blueImageView;
	private Button progressStyleButton;
	private Button seekBarButton;
	private Button alertTextButton;
	private Button progressBarButton;
	private Button defaultEditButton;
	private Button queryEditButton;
	private TalriLiaStockInterface stockInterface;
	/**
	 * Built with a reference to this activity; getHandler hands it to code outside this class.
	 */
	private Handler handler = new ImageHandler(this);
	
	// Accessors for the worker threads and handler that live outside this class
	public static TalriLiaStockInterface getStockInterface(TalriliaWeiBoActivity activity) {
		return activity.stockInterface;
	}
	
	/**
	 * Returns the value just stored, so a caller can assign and use it in one expression.
	 */
	public static TalriLiaStockInterface setStockInterface(TalriliaWeiBoActivity activity, TalriLiaStockInterface stockInterface) {
		activity.stockInterface = stockInterface;
		return stockInterface;
	}
	
	public static Handler getHandler(TalriliaWeiBoActivity activity) {
		return activity.handler;
	}
	
	/**
	 * Returns the view found in onCreate; it is null if called before onCreate has run.
	 */
	public static ImageView getImageView(TalriliaWeiBoActivity activity) {
		return activity.blueImageView;
	}
	
	@Override
	public void onClick(View view) {
		// These ids are the same R.style values passed to findViewById in onCreate, so each branch
		// answers the button bound with that id.
		if(view.getId() == R.style.MyCheckBox){
			
			new MyStockFetchThread(this).start();
		}else if(view.getId() == R.style.MyCheckBox2){
			
			new RegisterThread(this).start();
		}else if(view.getId() == R.style.dialog){
			
			new MyGoodsThread(this).start();
		}else if(view.getId() == R.style.group){
			
			new AddMyGoodsThread(this).start();
		}else if(view.getId() == R.style.tooldialog){
			
			new DelMyGoodsThread(this).start();
		}else if(view.getId() == R.style.imgdialog){
			
			new StockImageThread(this).start();
		}else if(view.getId() == R.style.progressStyle){
			
			new SearchStockThread(this).start();
		}else if(view.getId() == R.style.UI_SeekBar){
			
			new StockAttentionThread(this).start();
		}
		// These checks stand outside the else-if chain above, so every click is also compared
		// against each of the ids below.
		if(view.getId() == R.style.UI_AlertDialog_Text){
			
			new RankFetchThread(this).start();
		}
		if(view.getId() == R.style.myProgressBar){
			// A null response is dropped without logging; state 1 logs the update info, and any
			// other state logs the error info.
			new Thread() {
				public void run() {
					// 获取软件更新
					SoftUpdateResponse response = stockInterface.getSoftUpdateInfo("1022");
			
					if(null != response){
				
						if(1 == response.getState()){
					
							Log.v("fund", response.getUpdateInfo());
						}else{
					
							Log.v("fund", response.getErrorInfo());
						}
					}
				}
			}.start();
		}
		if(view.getId() == R.style.default_edit){
			new Thread() {
				public void run() {
			
					// The call is handed this empty list to fill; its entries are read only when
					// the returned state is 1.
					List<AttentionEntity> stockData = new ArrayList<AttentionEntity>();
					RespondResult result = stockInterface.getBatchStockAttention("1, 1212", stockData);
			
					if(null != result){
				
						if(1 == result.getState()){
					
							// With state 1 and an empty list, nothing is logged at all.
							for(int i=0; i<stockData.size(); i++){
						
								AttentionEntity entity = stockData.get(i);
								Log.v("fund", "stockCode=" + entity.getStockCode() + ";followCount=" + entity.getFollowCount());
							}
						}else{
					
							Log.v("fund", result.getErrorInfo());
						}
					}
				}
			}.start();
		}
		
		if(view.getId() == R.style.query_edit){
			new Thread() {
				public void run() {
			
					// The converted codes come back in this buffer, which is logged whole only on
					// state 1; the input is two codes joined by a comma.
					StringBuffer stringBuffer = new StringBuffer();
					RespondResult result = stockInterface.transBatchInteriorCode("000050,000533", stringBuffer);
			
					if(null != result){
				
						if(1 == result.getState()){
					
							Log.v("fund", "innerCode=" + stringBuffer.toString());
						}else{
					
							Log.v("fund", "error=" + result.getErrorInfo());
						}
					}
				}
			}.start();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		checkBoxButton = (Button)findViewById(R.style.MyCheckBox);
		checkBoxButton.setOnClickListener(this);
		
		checkBoxButton2 = (Button)findViewById(R.style.MyCheckBox2);
		checkBoxButton2.setOnClickListener(this);
		
		dialogButton = (Button)findViewById(R.style.dialog);
		dialogButton.setOnClickListener(this);
		
		groupButton = (Button)findViewById(R.style.group);
		groupButton.setOnClickListener(this);
		
		toolDialogButton = (Button)findViewById(R.style.tooldialog);
		toolDialogButton.setOnClickListener(this);
		
		imageDialogButton = (Button)findViewById(R.style.imgdialog);
		imageDialogButton.setOnClickListener(this);
		
		// The image view gets no click listener; other classes reach it through getImageView.
		blueImageView = (ImageView)findViewById(R.style.blue_button);
		
		progressStyleButton = (Button)findViewById(R.style.progressStyle);
		progressStyleButton.setOnClickListener(this);
		
		seekBarButton = (Button)findViewById(R.style.UI_SeekBar);
		seekBarButton.setOnClickListener(this);
		
		alertTextButton = (Button)findViewById(R.style.UI_AlertDialog_Text);
		alertTextButton.setOnClickListener(this);
		
		progressBarButton = (Button)findViewById(R.style.myProgressBar);
		progressBarButton.setOnClickListener(this);
		
		defaultEditButton = (Button)findViewById(R.style.default_edit);
		defaultEditButton.setOnClickListener(this);
		
		queryEditButton = (Button)findViewById(R.style.query_edit);
		queryEditButton.setOnClickListener(this);
		
		// "数据获取中..." means data is being fetched.
		Toast.makeText(this, "数据获取中...", Toast.LENGTH_SHORT).show();
		
		// Started after every listener is registered, so a click can arrive before InitTask
		// finishes; the inline threads then read stockInterface as it stands at that moment.
		Thread initThread = new Thread(new InitTask(this));
		initThread.start();
	}

}
