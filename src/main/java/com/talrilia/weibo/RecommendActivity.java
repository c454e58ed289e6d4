/*
 * Lets the user write a recommendation of another user, either as a new entry or as an edited
 * reason for an existing one. onCreate reads its settings from the launching intent's extras, sets
 * titles and visibility from key and op, and wires the listeners; the reason's remaining length is
 * recounted by setTextNum on every edit. The confirm handler checks the input and then either
 * deletes the recommendation with id uid and posts a new one, or just posts a new one for the
 * typed user name. On success, close(true) hands the name and reason back to two known callers
 * with result code 200. A search result list and the form's scroll view take turns being visible.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.List;

import soltezo.talrilia.adapter.UserAdapater;
import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.pojo.Users;

public class RecommendActivity extends Activity {
    
    /**
     * Edit mode flag; with key 0, the value 1 switches the titles to editing wording. It stays -1
     * when the extra is absent.
     */
    int op = -1;
    LinearLayout loading;
    EditText text;
    ListView list;
    RelativeLayout userlayout;
    EditText username;

    /**
     * Key 0 keeps the user name row hidden and, together with from, selects the delete-then-create
     * path on confirm. Any other value, including the default -1, shows the user name row.
     */
    private int key = -1;
    /**
     * Id of the recommendation passed to recommendDelete on the edit path.
     */
    private String uid = "";
    /**
     * Target user name from the extras. On the non-edit path a non-empty user name field
     * overwrites it, and close returns it to the caller as "name".
     */
    private String uname = "";
    /**
     * Name of the launching screen, compared with literal activity names in the confirm handler
     * and in close.
     */
    private String from = "";
    private String reason = "";
    ScrollView scroll;
    /**
     * Replaced with each search response's user list; the adapter is rebuilt around it each time.
     */
    private List<UserInfo> u_source;
    private UserAdapater u_mAdapter;        
    /**
     * Page and page size sent to searchuser. The local TextView named count in onCreate hides this
     * field inside that method.
     */
    int page = 1;
    int count = 60;
    /**
     * User name last picked from the result list.
     */
    String oldKey="";
        
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend);
        TextView bartitle = (TextView) findViewById(R.id.bartitle);
        final Button confirmbtn = (Button) findViewById(R.id.confirmbtn);
        
        final TextView count = (TextView) findViewById(R.id.count);
        text = (EditText) findViewById(R.id.text); 
        Button returnbtn = (Button) findViewById(R.id.returnbtn);
        loading = (LinearLayout) findViewById(R.id.loadingLayout);
        this.username = (EditText) this.findViewById(R.id.username);
        this.userlayout = (RelativeLayout) findViewById(R.id.userlayout);
        this.list = (ListView) findViewById(R.id.recommend_view_list);
        scroll = (ScrollView) findViewById(R.id.scroll);
        RelativeLayout bar = (RelativeLayout) findViewById(R.id.bar);
        // Tapping the bar or the user name field hides the result list and brings back the form.
        bar.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                scroll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        });
        this.username.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                scroll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
        });
         // 获取对象参数
        Intent i = this.getIntent();
        // Each field keeps its default when its extra is missing, so a bare intent opens the
        // add-with-user-name form.
        if (i != null) {
            Bundle b = i.getExtras();
            if (b != null) {
                if (b.containsKey("key"))
                    this.key = b.getInt("key");
                if (b.containsKey("op"))
                    this.op = b.getInt("op");
                if (b.containsKey("uid"))
                    this.uid = b.getString("uid");
                if (b.containsKey("uname"))
                    this.uname = b.getString("uname");
                if (b.containsKey("from"))
                    this.from = b.getString("from");
                if (b.containsKey("reason"))
                    this.reason = b.getString("reason");
            }
        }
        
        confirmbtn.setText("确认添加");
        
        if (key == 0) {
            if (op == 1) {
                bartitle.setText("修改推荐理由");
                confirmbtn.setText("确认修改");
            } else {
                bartitle.setText("添加特别推荐");
                confirmbtn.setText("确认添加");
            }
        } else {
            // Any key other than 0 shows the row for entering whose account to recommend.
            this.userlayout.setVisibility(View.VISIBLE);
            bartitle.setText("添加特别推荐");
            Button sendbtn = (Button) findViewById(R.id.sendbtn);
            sendbtn.setText("用户名");
            text.setHint("输入推荐理由");
        }
        
        if (!uname.equals("")) {
            username.setText(uname);
            // With the name already known, focus goes straight to the reason.
            text.requestFocus();
        }
        
        if (!reason.equals("")) {
            text.setText(reason);
            // Puts the cursor after the prefilled reason. The counter watcher is attached further
            // down, so this setText does not update the counter.
            Selection.setSelection(text.getText(), reason.length());
        }
        
        // 返回按钮
        returnbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                close(false);
            }
        });
        
        username.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				temp = s;
			
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String k=username.getText().toString();
				if(k.equals(oldKey)){
					
				}else{
					if (!k.equals("")) {
					}
				}
			}
			
		});
        
        
        text.setOnClickListener(new OnClickListener() {            
			@Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Opens the soft keyboard explicitly each time the reason field is tapped.
                imm.showSoftInput(text, 0);
                
            }
        });
        
        text.addTextChangedListener(new TextWatcher() {  
            private CharSequence temp;
          
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                temp = s;  
            }  
  
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
                  
            }  
  
            @Override  
            public void afterTextChanged(Editable s) {  
            	// Here count is the counter TextView captured from onCreate, not the int parameter
            	// of onTextChanged or the field.
            	setTextNum(count, confirmbtn, s.toString());  
            }  
              
        });  
        
        confirmbtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                final String t = text.getText().toString();
                // Each failed check clears bs and shows its own centered toast, so several toasts
                // can appear. Nothing is sent unless every check passes.
                boolean bs = true;
                
                if (t.equals("")) {
                    bs = false;
                    Toast toast = Toast.makeText(getApplicationContext(),
                            "请输入内容", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // Reads back the number setTextNum last wrote. A negative value means the
                    // reason exceeds 30 units.
                    int num = Integer.parseInt(count.getText().toString());
                    if(num < 0){
                        bs = false;
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "推荐内容超过了30个字符长度", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                
                UserInfo ui = Talrilia.getInstance().getUser(false);
                if(ui != null){
                    // Compares the user returned by getUser(false) with the typed name. If there
                    // is no user, this check is skipped.
                    if(ui.getUser_name().equals(username.getText().toString())){
                        Toast toast = Toast.makeText(getApplicationContext(),
                                "不能推荐自己", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        bs = false;
                    }
                }
                
                // Because of the short-circuit, the network check runs only after all input checks
                // have passed.
                if (!bs || !AndroidHelper.checkNetWork(RecommendActivity.this))
                    return;                
                    
                // The create call runs inside the delete callback, so it starts only after the
                // delete has answered, whatever that answer was. It posts the uname from the
                // extras, not the field text.
                if (from.equals("RecommendListActivity") && key == 0) {
                    loading.setVisibility(View.VISIBLE);
                    // 被删除的推荐id，从之前activity传递过来……
                    Talrilia.getInstance().recommendDelete(uid,
                            new Talrilia.ResultCallback() {
                                public void Loaded(Result data) {
                                    Talrilia.getInstance().recommendNew(uname, t,
                                            new Talrilia.ResultCallback() {
                                                @Override
                                                public void Loaded(Result data) {
                                                    // Hides the spinner before any outcome is reported.
                                                    loading
                                                            .setVisibility(View.GONE);
                                                    String msg = "修改失败，请重试！";

                                                    if (data != null) {
                                                        // is_success 1 means the change was accepted.
                                                        // Otherwise the failure message is shown with the
                                                        // server's status code; a null result shows the
                                                        // generic operror string.
                                                        if (data
                                                                .getIs_success() == 1) {
                                                            AndroidHelper
                                                                    .showMsg(
                                                                            getApplicationContext(),
                                                                            "修改成功！");
                                                            // Returning true lets close pass the new reason back
                                                            // to the caller.
                                                            close(true);
                                                        } else {
                                                            AndroidHelper
                                                                    .showMsg(
                                                                            getApplicationContext(),
                                                                            msg,
                                                                            data
                                                                                    .getStatus_code());
                                                        }
                                                    } else {
                                                        AndroidHelper
                                                                .showMsg(
                                                                        getApplicationContext(),
                                                                        getResources()
                                                                                .getString(
                                                                                        R.string.operror));
                                                    }
                                                }
                                            });
                                }
                            });
                } else {
                    // A typed name takes priority; an empty field leaves the name from the extras
                    // in place.
                    if(!username.getText().toString().equals(""))
                        uname = username.getText().toString();
                    if (!uname.equals("")){
                        // A second self-recommendation check, this time against the login name. It
                        // reports through showMsg instead of a toast.
                        if (!Talrilia.getInstance().getLogin().getUsername().equals(uname))
                        {
                            loading.setVisibility(View.VISIBLE);
                            Talrilia.getInstance().recommendNew(uname, t,
                                new Talrilia.ResultCallback() {
                                    @Override
                                    public void Loaded(Result data) {
                                        loading.setVisibility(View.GONE);
                                        String msg = "推荐失败，请重试！";
                                        if (data != null) {
                                            if (data.getIs_success() == 1) {
                                                AppVers
                								.setRecommendCount(1);
                                                AndroidHelper
                                                        .showMsg(
                                                                getApplicationContext(),
                                                                "推荐成功！");                                              
                                                
                                                close(true);
                                            } else {
                                                AndroidHelper
                                                        .showMsg(
                                                                getApplicationContext(),
                                                                msg, data
                                                                        .getStatus_code());
                                            }
                                        } else {
                                            AndroidHelper
                                                    .showMsg(
                                                            getApplicationContext(),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.operror));
                                        }
                                    }
                            });
                          } else {
                            // Reached when the resolved name equals the logged-in user's name.
                            AndroidHelper.showMsg(RecommendActivity.this, "不能推荐自己");;
                          }
                    } else {
                        // Reached when neither the field nor the extras supply a user name.
                        AndroidHelper.showMsg(RecommendActivity.this, "请输入用户名");;
                    }
                }
            }
        });
        
        this.list.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Rows carry their UserInfo as the view tag; rows without a tag only switch back
                // to the form.
                Object tag = view.getTag();
                if(tag != null){
                	UserInfo u = (UserInfo)tag;
					oldKey=u.getUser_name();
                	username.setText(u.getUser_name());
                	// Moves the cursor to the end of the picked name, then the form is shown
                	// again.
                	Selection.setSelection(username.getText(), u.getUser_name().length());
                }
                scroll.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            }
            
        });
    }
    
    /**
     * Runs a user search for q and shows the results in place of the form. The old list is cleared
     * and the adapter notified first, so stale rows disappear while the request is pending.
     */
    private void query(String q) {
    	if(u_source != null){
			u_source.clear();
		}
		if(u_mAdapter != null){
			u_mAdapter.notifyDataSetChanged();
		}
		// Uses the count field (60) as page size and page 1. A non-empty result shows the list and
		// hides the form. An empty or null user list shows the form. A null response leaves the
		// list hidden and the form as it was.
		Talrilia.getInstance().searchuser(q, count, page, new Talrilia.UsersCallback() {
			
			@Override
			public void Loaded(Users data) {
				list.setVisibility(View.GONE);
				if(data != null){
					if(data.getUsers() != null){
						u_source = data.getUsers();
						if(u_source.size() > 0){
							u_mAdapter = new UserAdapater(u_source, RecommendActivity.this, "", true);
							list.setAdapter(u_mAdapter);
							list.setVisibility(View.VISIBLE);
							scroll.setVisibility(View.GONE);
						}else{
							list.setVisibility(View.GONE);
							scroll.setVisibility(View.VISIBLE);
						}
					}else{
						list.setVisibility(View.GONE);
						scroll.setVisibility(View.VISIBLE);
					}
				}
			}
		});
    }
    
    /**
     * Writes the remaining length to the counter, where two GBK bytes make one unit, rounded up,
     * out of 30. For example, "ab" is 2 bytes, giving ceil(1.0) = 1 and 29 left; "abc" is 3 bytes,
     * giving ceil(1.5) = 2 and 28 left; three Chinese characters are 6 bytes, giving 27 left. The
     * confirm handler parses this counter text.
     */
    private void setTextNum(TextView count, Button confirmbtn, String s){
    	int num=30;
    	try {  
			byte[] bytes = s.getBytes("gbk");
			int number = (int) (num - Math.ceil(bytes.length/2.0));
			count.setText(number+"");
			
			if(number < 0){
				confirmbtn.setTextColor(Color.rgb(255, 255, 255));
				// An over-limit count switches the counter to the count_e colour; an in-limit
				// count switches it to count_n and enables the button.
				count.setTextColor(getResources().getColor(R.drawable.count_e));
			}else{
				confirmbtn.setEnabled(true);
				confirmbtn.setTextColor(Color.rgb(255, 255, 255));
				count.setTextColor(getResources().getColor(R.drawable.count_n));
			}
		
		} catch (UnsupportedEncodingException e) {
			// If GBK encoding is not supported, the counter keeps its previous text.
			e.printStackTrace();
		}
    }

    
    /**
     * Always finishes the screen. A result is set only when post is true and from names one of the
     * two listed activities. The result carries uname as "name" and the current reason text as
     * "desc". Otherwise the caller receives no data.
     */
    private void close(boolean post) {
        if (post) {
            if (from.equals("RecommendListActivity")
                    || from.equals("UserSelectQueryActivity")) {
            	Intent intent= new Intent();
    			Bundle b = new Bundle();
    			b.putString("name", uname);
    			b.putString("desc", text.getText().toString());
    			intent.putExtras(b);
    			// 200 is the custom result code that those callers receive together with the
    			// extras.
    			RecommendActivity.this.setResult(200, intent);
            }
        }

        this.finish();
    }
    

    /**
     * Consumes both the down and the up event of the back key, but closes only on down, so one
     * press closes the screen once and sets no result. All other keys take the normal path.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (action == KeyEvent.ACTION_DOWN) {
                close(false);
            }
            return true;
        default:
            return super.dispatchKeyEvent(event);
        }
    }
        
    @Override
    public void onResume() {
        super.onResume();
		// Umeng session tracking is paired with onPause. StatInfo is sent 1 here and 0 on pause.
		MobclickAgent.onResume(this);
        //log
		StatInfo.startStat(1, this); 
    }

    @Override
    public void onPause() {
        super.onPause();
		// Mirrors onResume so each visible period is closed off in both analytics calls.
		MobclickAgent.onPause(this);
        //log
		StatInfo.startStat(0, this); 
    }
}
