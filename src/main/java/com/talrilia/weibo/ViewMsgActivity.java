package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.regex.Pattern;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.helper.StringHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.pojo.Message;
import soltezo.talrilia.pojo.Result;

public class ViewMsgActivity extends Activity {

	ImageView icon;
	TextView name;
	TextView time;
	TextView text;
	Button sendbtn;
	Button delbtn;
	LinearLayout bodylayout;

	RelativeLayout inputlayout;
	EditText editmsg;
	ProgressBar loading;
	ProgressBar iconloading;
	Dialog toolDialog;
	private Message msg;
	boolean isChange = false;
	private AsyncImageLoader asyncImageLoader;
	int sel=0;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewmsg);

		inputlayout = (RelativeLayout) findViewById(R.id.inputlayout);

		bodylayout = (LinearLayout) findViewById(R.id.bodylayout);

		asyncImageLoader = new AsyncImageLoader(this);
		icon = (ImageView) findViewById(R.id.icon);
		iconloading = (ProgressBar) findViewById(R.id.iconloading);
		name = (TextView) findViewById(R.id.name);
		time = (TextView) findViewById(R.id.time);
		text = (TextView) findViewById(R.id.text);
		loading = (ProgressBar) findViewById(R.id.loading);
		sendbtn = (Button) findViewById(R.id.sendbtn);

		editmsg = (EditText) findViewById(R.id.editmsg);

		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {				
				if (b.containsKey("key")) {
					msg = (Message) b.getSerializable("key");
					view(msg);
				} 
				if(b.containsKey("sel")){
					sel=b.getInt("sel");
				}

			}

		}

		Button backbtn = (Button) findViewById(R.id.backbtn);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		if(sel==1)
			inputlayout.setVisibility(View.GONE);
		
		
		text.setOnLongClickListener(onLongClickListener);
		bodylayout.setOnLongClickListener(onLongClickListener);

		sendbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final String content = editmsg.getText().toString();
				final String relationname = msg.getRelation_name();
				final Button btn = (Button) v;

				if (!content.equals("")) {
					btn.setEnabled(false);
					loading.setVisibility(View.VISIBLE);
					Talrilia.getInstance().messageNew(content, relationname,
							new Talrilia.ResultCallback() {

								@Override
								public void Loaded(Result data) {
									String msg = "发送失败，请重试";
									if (data != null) {
										if (data.getIs_success() == 1) {
											isChange=true;
											msg = "发送成功";
											AndroidHelper.showMsg(
													ViewMsgActivity.this, msg);
											close();
										}else{
											AndroidHelper.showMsg(
													ViewMsgActivity.this, msg,
													data.getStatus_code());
										}
									} else {
										AndroidHelper
												.showMsg(
														ViewMsgActivity.this,
														getResources()
																.getString(
																		R.string.nonetwork));
									}
									loading.setVisibility(View.GONE);
									btn.setEnabled(true);

								}
							});

				} else {
					AndroidHelper.showMsg(ViewMsgActivity.this, "请输入私信内容！");
				}
			}
		});
	}

	private void delMsg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要删除吗？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						loading.setVisibility(View.VISIBLE);
						Talrilia.getInstance().messageDelete(
								msg.getId() + "", new Talrilia.ResultCallback() {

									@Override
									public void Loaded(Result data) {
										if (data != null) {
											String msg = "删除失败，请重试";
											if (data.getIs_success() == 1) {
												msg = "删除成功";
												isChange=true;
												AndroidHelper.showMsg(
														ViewMsgActivity.this,
														msg);
												close();
											}else{
												AndroidHelper.showMsg(
														ViewMsgActivity.this,
														msg,
														data.getStatus_code());
											}
										} else {
											AndroidHelper
													.showMsg(
															ViewMsgActivity.this,
															getResources()
																	.getString(
																			R.string.nonetwork));
										}
										loading.setVisibility(View.GONE);
									}
								});
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	private void view(Message m) {
		if (m != null) {
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					m.getRelation_logo(), -1, icon, true,
					new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable,
								ImageView imageView, String imageUrl) {
							imageView.setImageDrawable(imageDrawable);
							iconloading.setVisibility(View.GONE);
						}
					});
			if (cachedImage != null) {
				icon.setImageDrawable(cachedImage);
				iconloading.setVisibility(View.GONE);
			}
			name.setText(m.getRelation_name());
			time.setText(StringHelper.DateToString(m.getSent_time(),
					"MM月dd日 HH:mm"));

			SpannableStringBuilder ssb = new SpannableStringBuilder(m
					.getMessage_content());
			text.setText(ssb, TextView.BufferType.SPANNABLE);

			linkTextView(text, "");
		}
	}

	private void linkTextView(TextView text, String txt) {
		int flags = Pattern.CASE_INSENSITIVE;
		Map<String, String> kayvals = msg.getKayvals();
		for (String key : kayvals.keySet()) {
			String val = kayvals.get(key);
			Pattern p = Pattern.compile(key, flags);
			Linkify.addLinks(text, p, "talrilia://WebViewActivity/?id=" + val
					+ "&title=");
		}
		Pattern p = Pattern.compile("#([A-Za-z0-9一-龥_-]+)#", flags);
		Linkify.addLinks(text, p, "talrilia://SelfActivity/?trends=");

		p = Pattern.compile(
				"http://[A-Za-z0-9\\./\\?\\=\\-]*", Pattern.MULTILINE
						| Pattern.DOTALL);

		Linkify.addLinks(text, p, "talrilia://WebViewActivity/?id=");

		if (text != null) {
			AndroidHelper.removeUnderlines((Spannable) text.getText());
		}
	}

	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View view) {
			LayoutInflater factory = LayoutInflater
					.from(getApplicationContext());
			final View v = factory.inflate(R.layout.alert4btns, null);
			final AlertDialog dia2 = new AlertDialog.Builder(ViewMsgActivity.this)
					.setTitle("请选择需要的操作").setView(v).show();
			Button btn1;
			btn1 = (Button) v.findViewById(R.id.btn1);
			btn1.setText("删除");
			btn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dia2.dismiss();
					delMsg();
				}
			});

			Button btn2;
			btn2 = (Button) v.findViewById(R.id.btn2);
			btn2.setText("转发");
			btn2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {					
					dia2.dismiss();
					Intent intent = new Intent(ViewMsgActivity.this,
							WriteMsgActivity.class);
					Bundle b = new Bundle();
					b.putInt("key", 0);
					String status = msg.getMessage_content();					
					b.putString("msg", status);
					b.putString("from", "MessagesActivity");
					intent.putExtras(b);
					startActivity(intent);
				}
			});

			Button btn3;
			btn3 = (Button) v.findViewById(R.id.btn3);
			btn3.setText("复制");
			btn3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dia2.dismiss();
					ClipboardManager clipBoard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					clipBoard.setText(msg.getMessage_content());
					AndroidHelper.showMsg(ViewMsgActivity.this, "已经复制到剪切板");
				}
			});

			Button btn4;
			btn4 = (Button) v.findViewById(R.id.btn4);
			btn4.setText("取消");
			btn4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dia2.dismiss();
				}
			});
			return false;
		}
	};
	
	private void close(){
		if(isChange){
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putString("re", "re");		
			intent.putExtras(b);
			setResult(12, intent);
		}
		finish();
		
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
