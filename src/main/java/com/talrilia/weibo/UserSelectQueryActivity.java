/*
 * Lets the user pick one account and passes it to a private-message or recommendation screen,
 * chosen by the "key" extra. The list comes either from a merged list of the accounts the
 * logged-in user follows and is followed by, or from a name search. onCreate reads the extras,
 * wires the buttons and list, and starts an empty query. query fills the shared u_source list and
 * builds u_mAdapter inside network callbacks. When the child screen returns result 5 or 200, this
 * screen passes the result on to its own caller and closes.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import soltezo.talrilia.adapter.UserAdapater;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.pojo.Users;

public class UserSelectQueryActivity extends Activity{
	ListView list;	
	LinearLayout loadingLayout;
	
	/**
	 * Every request asks for page 1 with up to 60 users, and neither value changes in this class,
	 * so at most 60 follows plus 60 followers are shown.
	 */
	int  page = 1;
	int count = 60;
	String key = "";
	Button querybtn;
    EditText username;
	String from = "";
	
	private List<UserInfo> u_source;
	private UserAdapater u_mAdapter;
	/**
	 * The last first-visible row seen by the scroll listener; comparing the new row with it tells
	 * the scroll direction.
	 */
	int   now_index = 1;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userselectquery);     
        
      //取出用户选择的更新类别
		Intent i = getIntent();
		if(i != null){
			Bundle b = i.getExtras();
			if(b != null){
				if(b.containsKey("key")){
					key = b.getString("key");
				}
				if(b.containsKey("from")){
					from = b.getString("from");
				}
			}
		}
	    TextView bartitle = (TextView) findViewById(R.id.bartitle);
	    // Any key other than these two leaves the layout's default title, and item clicks then do
	    // nothing.
	    if(key.equals("MSG")){
	    	bartitle.setText("选择要发私信的好友");
	    }else if(key.equals("Recommend")){
	    	bartitle.setText("选择要推荐的好友");
	    }
        
    	//指定加载指示器
		loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
		username = (EditText) findViewById(R.id.username);
		querybtn = (Button) findViewById(R.id.querybtn);
		querybtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// This local shadows the key field, so typing text never changes which screen an
				// item opens.
				String key = username.getText().toString();
				query(key);
			}
		});
		
		Button returnbtn = (Button) findViewById(R.id.returnbtn);
		returnbtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				UserSelectQueryActivity.this.finish();
			}
		});
		
		list = (ListView) findViewById(R.id.user_list);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter exists only after a query returns rows, so both scroll callbacks
				// check it for null before use.
				if(scrollState==SCROLL_STATE_IDLE){
					if(u_mAdapter!=null){
						u_mAdapter.onStopScroll();
					}
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				//显示图片
				if(u_mAdapter!=null){
					u_mAdapter.setVisibleItemCount(visibleItemCount);
					u_mAdapter.setFirstVisibleItem(view,firstVisibleItem);
				}
				
				
				//如果当前的listview项不等于之前记录的项，这表示是滚动了的情况
				if(now_index!=firstVisibleItem){
					//进行上翻的操作
					if(firstVisibleItem == 11 && now_index>firstVisibleItem){
						// Reached only when the first visible row has just moved up onto row 11
						// from a larger one; if scrollUp returns anything but -1, the selection is
						// set to that value plus 11, so 20 selects row 31.
						int pos = u_mAdapter.scrollUp();
						if(pos > -1){
							list.setSelection(pos + 11);					
						}
					}
					
					//进行下翻的操作
					if(firstVisibleItem == 71 && now_index<firstVisibleItem){
						// Fires only when moving down onto row 71; now_index is then updated, so
						// each threshold fires once per crossing.
						u_mAdapter.scrollDown();
					}
		
					//记录当前的位置信息
					now_index = firstVisibleItem;
				}
			}
				
		});//list.setOnScrollListener
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row's UserInfo is read from the clicked view's tag, not from the adapter by
				// position, and untagged rows are ignored.
				UserInfo userinfo = (UserInfo)view.getTag();
				if(userinfo!=null){
					if(key.equals("MSG")){
						Intent intent = new Intent(UserSelectQueryActivity.this,WriteMsgActivity.class);
						Bundle b = new Bundle();
						b.putString("key", "MSG");
						b.putString("uname", userinfo.getUser_name());
						b.putString("from", "UserSelectQueryActivity");
						intent.putExtras(b);
						// onActivityResult branches on the result code the child returns, not on
						// this request code.
						startActivityForResult(intent, 5);	
					}else if(key.equals("Recommend")){
						Intent intent = new Intent(UserSelectQueryActivity.this,RecommendActivity.class);
						Bundle b = new Bundle();
						// Recommend passes key as the int 1, unlike the string key sent for
						// messages.
						b.putInt("key", 1);  //推荐好友
						b.putString("uname", userinfo.getUser_name());
						b.putString("from", "UserSelectQueryActivity");
						intent.putExtras(b);
						startActivityForResult(intent, 200);	
					}
				}
			}
		});
		
		query("");
    }
    
    private void query(String q){
    	// Clearing the shared list in place and notifying empties the visible rows before any
    	// response arrives; if the request then fails, the list stays empty.
    	if(u_source != null){
			u_source.clear();
		}
		if(u_mAdapter != null){
			u_mAdapter.notifyDataSetChanged();
		}
		if(q.equals("")){
    	//指示指示器
		loadingLayout.setVisibility(View.VISIBLE);
		// The logged-in user's id is converted to a string once and used for both the follows and
		// followers calls.
		String uid = new StringBuilder().append(Talrilia.getInstance().getLogin().getUserid()).toString();
			Talrilia.getInstance().follows(uid,count,page,new Talrilia.UsersCallback() {
	      	public void Loaded(Users data) {
	    		if(data != null){
	    			if(data.getUsers() != null){
	    				u_source = data.getUsers();
	    				if(u_source.size() > 0){
	    					u_mAdapter = new UserAdapater(u_source, UserSelectQueryActivity.this,key,false);
	  	    			    list.setAdapter(u_mAdapter);	    	
	    				}
	    			}
	    		}else{
	    			AndroidHelper.showMsg(UserSelectQueryActivity.this, getResources().getString(R.string.nonetwork));
	    		}
	    		
	    		// Followers are requested only from inside the follows callback, so the two
	    		// responses are handled in order. The loading indicator stays up until this second
	    		// one returns, even if the first failed.
	    		Talrilia.getInstance().followers(uid,count,page,new Talrilia.UsersCallback() {
			      	public void Loaded(Users data) {
			      		loadingLayout.setVisibility(View.GONE);
			    		if(data != null){
			    			//合并数据
			    			if(data.getUsers() != null){
			    				// b is true only when the follows step left no list, so a new
			    				// adapter must be created. A new adapter is also created when the
			    				// follows step made none; otherwise it is notified of the added rows.
			    				boolean b = false;
			    				if(u_source == null){
			    					b = true;
			    					u_source = data.getUsers();
			    				}else{
			    					// Each follower is appended unless a user with the same id is
			    					// already present, using a nested scan; follows {1,2} and
			    					// followers {2,3} give {1,2,3}.
			    					for(UserInfo u : data.getUsers()){
			    						boolean bd = true;
			    						for(UserInfo uu : u_source){
			    							if(uu.getUser_id() == u.getUser_id()){
			    								bd = false;
			    								break;
			    							}
			    						}
			    						if(bd){
			    							u_source.add(u);
			    						}
			    					}
			    				}
			    				
			    				if(u_source.size() > 0){
			    					if(b || u_mAdapter == null){
			    						u_mAdapter = new UserAdapater(u_source, UserSelectQueryActivity.this,key,false);
			  	    			    	list.setAdapter(u_mAdapter);	    	
			    					}else{
			    						u_mAdapter.notifyDataSetChanged();
			    					}
			    				}
			    			}
			    		}else{
			    			AndroidHelper.showMsg(UserSelectQueryActivity.this, getResources().getString(R.string.nonetwork));
			    		}
	      			}
	    		});
			}
    	});
		}else{
			//指示指示器
			loadingLayout.setVisibility(View.VISIBLE);
			// Search results replace the list outright; an empty result leaves the old adapter
			// showing the cleared list.
			Talrilia.getInstance().searchuser(q, count, page, new Talrilia.UsersCallback() {
		      	public void Loaded(Users data) {
		      		loadingLayout.setVisibility(View.GONE);
		    		if(data != null){
		    			if(data.getUsers() != null){
		    				u_source = data.getUsers();
		    				if(u_source.size() > 0){
		    					u_mAdapter = new UserAdapater(u_source, UserSelectQueryActivity.this,key,false);
		  	    			    list.setAdapter(u_mAdapter);	    	
		    				}
		    			}
		    		}else{
		    			AndroidHelper.showMsg(UserSelectQueryActivity.this, getResources().getString(R.string.nonetwork));
		    		}
		      	}});
		}
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			Bundle b = data.getExtras();
			// The branches key on the child's result code, and each reads its values from the
			// returned extras.
			if(resultCode == 12){
				if(b.containsKey("re")){
					String re = b.getString("re");
					if(re.equals("re")){
					}
				}
			}else if(resultCode == 5){ 
				//私信
				if(b.containsKey("re")){
					String re = b.getString("re");
					if(re.equals("re")){
						Intent intent = new Intent();
						Bundle bb = new Bundle();
						bb.putString("re", "re");
						intent.putExtras(b);
						setResult(5,intent);
					}
				}
				// After result 5 the screen closes whether or not the re flag was set.
				UserSelectQueryActivity.this.finish();
			}else if(resultCode == 200){ 
				//推荐
				String uname = "";
				String desc = "";
				if(b.containsKey("name") && b.containsKey("desc")){
					uname = b.getString("name");
					desc = b.getString("desc");
					Intent intent = new Intent();
					Bundle bb = new Bundle();
					bb.putString("name", uname);
					bb.putString("desc", desc);
					intent.putExtras(bb);
					setResult(200,intent);
				}
				// name and desc are forwarded under result 200 only when both are present, and the
				// screen closes either way.
				UserSelectQueryActivity.this.finish();
			}
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// StatInfo.startStat receives 1 here and 0 in onPause, alongside the analytics agent's
		// resume and pause calls.
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
	}

	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);
	}	
}
