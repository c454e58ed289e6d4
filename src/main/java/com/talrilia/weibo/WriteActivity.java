/*
 * Activity that writes and sends a post, comment, forward or comment reply through the Talrilia
 * client singleton, choosing the mode from the integer "key" extra. onCreate reads the launch
 * extras, adapts the layout to the mode and wires the buttons. Confirm sends the text, plus the
 * optional image bytes held in mContent, and each callback reports success through setResult with
 * a mode-specific code before finishing. Images arrive through onActivityResult from the camera,
 * the gallery or a chart picker, are shrunk by ZoomInImage according to the quality setting, and
 * are previewed in the pic view. Leaving goes through close(), which uses isChange and the lazily
 * built draft dialogs to offer saving or deleting a draft in the local DataBase.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.client.Configuration;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.client.Talrilia.CommentssCallback;
import soltezo.talrilia.client.Talrilia.StatusCallback;
import soltezo.talrilia.config.AppSetting;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.helper.ImageUtil;
import soltezo.talrilia.pojo.Commentss;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.NotSent;
import soltezo.talrilia.pojo.Status;
import soltezo.talrilia.sdcard.SDCard;
import soltezo.talrilia.sqlite.DataBase;

public class WriteActivity extends Activity {
	private AppSetting setting;
	RelativeLayout countlayout;
	/**
	 * Mode selector from the "key" extra: 0 and 2 send through articlenew, 1 through articlereply,
	 * 3 through forward and 4 through replycomment. It stays -1 when the extra is absent, and that
	 * value matches no send branch.
	 */
	private int key = -1;
	/**
	 * Launch origin. The value "Notsent" means a saved draft is being edited, which changes both
	 * the draft dialog that afterTextChanged builds and the prompt that close() shows.
	 */
	private String from = "";
	private boolean isRepost = true;
	/**
	 * Target article id, passed as a string to articlereply, forward and replycomment, and
	 * returned as "fw" after a forward.
	 */
	private long id = -1;
	/**
	 * Comment id passed to replycomment. In forward mode, any value other than -1 also shows the
	 * second checkbox row.
	 */
	private long cid = -1;
	private long cuid = -1;
	private String uname = "";
	private String uname2 = "";
	/**
	 * Cursor position applied to prefilled status text; -1 puts the cursor at the end of that text
	 * instead.
	 */
	private int pos = -1;
	private boolean isComment = true;
	private boolean isComment2 = true;
	private String astatus = "";
	private String oldtxt = "";
	String status = "";
	private ImageView pic;
	EditText text;
	private NotSent notsent;
	DataBase db;
	Button delpic;
	/**
	 * Bytes of the single attached image, or null when there is none. The photo and chart buttons
	 * refuse to add a second image while this is set, and deleting the preview resets it to null.
	 */
	private byte[] mContent;
	/**
	 * Draft row id that close() uses to update or delete the draft when launched from "Notsent".
	 * It stays 0 if the extra is missing.
	 */
	private long nid;
	private AlertDialog chooseDialog;
	private AlertDialog notSentDialog;
	private AlertDialog draftDialog;
	Button hidebtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write);
		setting = new AppSetting(this);
		// setting supplies the picture quality that ZoomInImage reads; db stores and removes
		// drafts.
		db = new DataBase(this);
		
		pic = (ImageView)findViewById(R.id.pic);
		delpic = (Button)findViewById(R.id.delpic);
		pic.setOnClickListener(delPicClickListener);
		delpic.setOnClickListener(delPicClickListener);
		
		TextView bartitle = (TextView) findViewById(R.id.bartitle);
		Button confirmbtn = (Button) findViewById(R.id.confirmbtn);
		TextView count = (TextView) findViewById(R.id.count);
		
		text = (EditText) findViewById(R.id.text);
		Button returnbtn = (Button) findViewById(R.id.returnbtn);
		
		RelativeLayout photobtnlayout = (RelativeLayout) findViewById(R.id.photobtnlayout);
		Button photobtn = (Button) findViewById(R.id.photobtn);
		LinearLayout selrow1 = (LinearLayout) findViewById(R.id.selrow1);
		LinearLayout selrow2 = (LinearLayout) findViewById(R.id.selrow2);
		RelativeLayout chartlayout = (RelativeLayout) findViewById(R.id.chartlayout);
		Button atbtn = (Button) findViewById(R.id.atbtn);
		Button trendsbtn = (Button) findViewById(R.id.trendsbtn);
		Button chartbtn = (Button) findViewById(R.id.chartbtn);
		Button dollarbtn = (Button) findViewById(R.id.dollarbtn);
		countlayout = (RelativeLayout)findViewById(R.id.countlayout);
		hidebtn = (Button)findViewById(R.id.hidebtn);
		
		Intent intent = getIntent();

		// Extras are read one by one, so any missing key keeps its field default.
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("key")) {
					key = bundle.getInt("key");
				}
				if (bundle.containsKey("from")) {
					from = bundle.getString("from");
				}
				if (bundle.containsKey("nid")) {
					nid = bundle.getLong("nid");
				}
				if (bundle.containsKey("id")) {
					id = bundle.getLong("id");
				}
				if (bundle.containsKey("cid")) {
					cid = bundle.getLong("cid");
				}
				if (bundle.containsKey("cuid")) {
					cuid = bundle.getLong("cuid");
				}
				if (bundle.containsKey("uname")) {
					uname = bundle.getString("uname");
				}
				if (bundle.containsKey("uname2")) {
					uname2 = bundle.getString("uname2");
				}
				if (bundle.containsKey("pos")) {
					pos = bundle.getInt("pos");
				}
				if (bundle.containsKey("old")) {
					oldtxt = bundle.getString("old");
				}
				if (bundle.containsKey("status")) {
					status = bundle.getString("status");
					// A non-empty status prefills the editor before the TextWatcher is attached
					// further down, so it does not set isChange. The counter is therefore updated
					// directly here.
					if (!status.equals("")) {
						text.setText(status);
						setTextNum(count, confirmbtn, status);
						if (pos != -1) {
							Selection.setSelection(text.getText(), pos);
							
						}
						else{
							Selection.setSelection(text.getText(), status.length());
						}
					}
				}
				if (bundle.containsKey("astatus")) {
					astatus = bundle.getString("astatus");
				}
				// A non-empty "old" text shows the original in the second selection row, whatever
				// the mode.
				if (!oldtxt.equals("")) {
					selrow2.setVisibility(View.VISIBLE);
					TextView seltext2 = (TextView) findViewById(R.id.seltext2);
					seltext2.setText("原文：" + oldtxt);
				}
				if(bundle.containsKey("notsent")){
					notsent = (NotSent)bundle.getSerializable("notsent");
				}
			}
		}

		if (key == 0) {
			//发表微博
			String text2 = text.getText().toString();
			// In post mode a restored draft fills the editor only when no status extra already
			// did. Its image bytes are decoded for the preview and kept in mContent, so confirm
			// sends them again.
			if(text2.equals("")){
				if(notsent!=null){
					text.setText(notsent.getContent());
					Selection.setSelection(text.getText(), text.length());
					if(notsent.getImg()!=null){
						ByteArrayInputStream ins = new ByteArrayInputStream(notsent.getImg());
						Drawable img=Drawable.createFromStream(ins, "image"); 
						pic.setImageDrawable(img);
						mContent = notsent.getImg();
						pic.setVisibility(View.VISIBLE);
					}
					
					setTextNum(count, confirmbtn, notsent.getContent());
				}		
			}
		} else if (key == 1) {
			// 发表评论
			bartitle.setText("发表评论");
			// Comment mode hides the image and chart controls. Tapping the row toggles isRepost,
			// which starts true and is sent as rp 1 or 0.
			photobtnlayout.setVisibility(View.GONE);
			pic.setVisibility(View.GONE);
			chartlayout.setVisibility(View.GONE);
			selrow1.setVisibility(View.VISIBLE);
			selrow1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					isRepost = !isRepost;
					ImageView sel1 = (ImageView) findViewById(R.id.sel1);
					if (isRepost) {
						sel1.setVisibility(View.VISIBLE);
					} else {
						sel1.setVisibility(View.INVISIBLE);
					}
				}
			});
		} else if (key == 2) {
			// 意见反馈
			bartitle.setText("意见反馈");
		} else if (key == 3) {
			// 转发微博
			bartitle.setText("转发微博");
			// Forward mode: the first row toggles isComment, which starts true and becomes the cc
			// flag passed to forward.
			photobtnlayout.setVisibility(View.GONE);
			pic.setVisibility(View.GONE);
			chartlayout.setVisibility(View.GONE);
			selrow1.setVisibility(View.VISIBLE);
			TextView seltext1 = (TextView) findViewById(R.id.seltext1);
			seltext1.setText("同时做为给作者" + uname + "的评论发布");
			final ImageView sel1 = (ImageView) findViewById(R.id.sel1);
			selrow1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					isComment = !isComment;
					if (isComment) {
						sel1.setVisibility(View.VISIBLE);
					} else {
						sel1.setVisibility(View.INVISIBLE);
					}
				}
			});

			// The second row appears only when a comment id was given, and its checkmark starts
			// hidden.
			if (cid != -1) {
				selrow2.setVisibility(View.VISIBLE);
				TextView seltext2 = (TextView) findViewById(R.id.seltext2);
				seltext2.setText("同时评论给" + uname2);
				final ImageView sel2 = (ImageView) findViewById(R.id.sel2);
				sel2.setVisibility(View.INVISIBLE);
				selrow2.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						isComment2 = !isComment2;
						if (isComment2) {
							sel2.setVisibility(View.VISIBLE);
						} else {
							sel2.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		} else if (key == 4) {
			// 回复评论
			bartitle.setText("回复评论");
		}

		hidebtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				countlayout.setVisibility(View.GONE);
			}
		});
		returnbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				close();
			}
		});
		confirmbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String content = text.getText().toString();
				// Empty text is rejected in every mode except forward (key 3), which may be sent
				// with no added text.
				if (content.equals("") && key != 3) {
					Toast toast = Toast.makeText(getApplicationContext(), "请输入内容", 0);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					if (AndroidHelper.checkNetWork(WriteActivity.this)) {
						// Confirm is disabled and the loading overlay shown until the callback
						// runs. Each callback re-enables confirm and hides the overlay, whether
						// the send succeeded or not.
						confirmbtn.setEnabled(false);
						final LinearLayout loading = (LinearLayout) findViewById(R.id.loadingLayout);
						loading.setVisibility(View.VISIBLE);

						if (key == 0 || key == 2) {
							Talrilia.getInstance().articlenew(content,mContent,new StatusCallback() {
								
								@Override
								public void Loaded(Status data) {
									confirmbtn.setEnabled(true);
									if(loading!=null){
										loading.setVisibility(View.GONE);
									}	
									String str = "发送失败，请重试！";
									if(data!=null){
										// On success, result code 5 carries the new article as
										// "ar", AppVers.setRefresh(3) is called, and the draft
										// this post came from is deleted by its own id. A failed
										// reply shows its status code; a null reply shows the
										// generic send error.
										if (data.getIs_success() == 1) {
											AppVers.setRefresh(3);
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putSerializable("ar", data.getArticle());
											intent.putExtras(bundle);
											setResult(5, intent);
											str = "发送成功！";
											AndroidHelper.showMsg(getApplicationContext(),str);
											
											if(notsent!=null){
												db.delNotSent(notsent.getId());
											}
											finish();
										}
										else{
											AndroidHelper.showMsg(getApplicationContext(),str,data.getStatus_code());
										}
									}else{
										AndroidHelper.showMsg(getApplicationContext(),getResources().getString(R.string.senderror));
									}
								}
							});
						}
						else if (key == 1) {
							// rp is 1 while the repost checkmark is on. Success returns code 2
							// with the comment as "ct", and adds "rp" only when reposting.
							int rp  = 0;
							if(isRepost){
								rp = 1;
							}
							Talrilia.getInstance().articlereply(content,rp,String.valueOf(id),new CommentssCallback() {
								public void Loaded(Commentss data) {
									String str = "评论失败，请重试！";
									confirmbtn.setEnabled(true);	
									loading.setVisibility(View.GONE);
										if(data!=null){
										if (data.getIs_success() == 1) {
											str = "评论成功！";
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putSerializable("ct", data.getComment());
											if(isRepost){
												bundle.putInt("rp",1);
											}
											intent.putExtras(bundle);
											setResult(2, intent);
											AndroidHelper.showMsg(getApplicationContext(),str);
											finish();
										}
										else{
											AndroidHelper.showMsg(getApplicationContext(),str,data.getStatus_code());
										}
									}else{
										AndroidHelper.showMsg(getApplicationContext(),getResources().getString(R.string.senderror));
									}
								}
							});
						} else if (key == 3) {
							// 转发

							boolean cc = false;
							if (isComment) {
								cc = true;
							}			
							// On success, code 1 is returned with "rp" 1, "fw" as the forwarded
							// id, and "cn" 1 only when commenting was requested and
							// getIs_success2() reports 1. The new article is also handed to
							// AppVers.setNewArticle.
							Talrilia.getInstance().forward(content,String.valueOf(id),0, cc, new StatusCallback() {
								@Override
								public void Loaded(Status data) {
									String str = "转发失败，请重试！";
									confirmbtn.setEnabled(true);	
									loading.setVisibility(View.GONE);
									if(data!=null){
										if (data.getIs_success() == 1) {
											str = "转发成功！";
											Intent intent = new Intent();
											Bundle bundle = new Bundle();
											bundle.putInt("rp", 1);
											if (isComment && data.getIs_success2() == 1) {
												bundle.putInt("cn", 1);
											}
											bundle.putString("fw", String.valueOf(id));
											
											AppVers.setNewArticle(data.getArticle());
											intent.putExtras(bundle);
											setResult(1, intent);
											AndroidHelper.showMsg(getApplicationContext(),str);
											
											finish();
										}
										else{
											AndroidHelper.showMsg(getApplicationContext(),str,data.getStatus_code());
										}
									}else{
										AndroidHelper.showMsg(getApplicationContext(),getResources().getString(R.string.senderror));
									}
								}
							});
						} else if (key == 4) {
							// Sends the text together with the comment id, the comment user id and
							// the article id; success returns code 4 with "rp" 1.
							Talrilia.getInstance().replycomment(content,
									String.valueOf(cid), String.valueOf(cuid),
									String.valueOf(id), new CommentssCallback() {
										public void Loaded(Commentss data) {
											confirmbtn.setEnabled(true);	
											loading.setVisibility(View.GONE);
											String str = "回复失败，请重试！";
											if(data!=null){
												if (data.getIs_success() == 1) {
													str = "回复成功！";
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													bundle.putInt("rp", 1);
													intent.putExtras(bundle);
													setResult(4, intent);
													AndroidHelper.showMsg(getApplicationContext(),str);
													finish();
												}
												else{
													AndroidHelper.showMsg(getApplicationContext(),str,data.getStatus_code());
												}
											}else{
												AndroidHelper.showMsg(getApplicationContext(),getResources().getString(R.string.senderror));
											}
										}
									});
						}
					}
				}
			}
		});

		photobtn.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Only one image is allowed. Otherwise a dialog offers the camera (request 101) or
				// the gallery (request 0), and both are resolved in onActivityResult.
				if (mContent != null) {
					AndroidHelper.showMsg(WriteActivity.this,"只能有一张图片，请先删除原来的图片");
				} else {
					LayoutInflater dialogInflater = LayoutInflater.from(getApplicationContext());
					View dialogview = dialogInflater.inflate(R.layout.alertbtns,null);

					chooseDialog = new AlertDialog.Builder(WriteActivity.this).setTitle("选择操作").setView(dialogview).show();

					final Button viewbtn = (Button) dialogview.findViewById(R.id.viewbtn);
					viewbtn.setText("拍照");
					viewbtn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							chooseDialog.dismiss();
							Intent camera_intent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
							  
							 // The camera writes its full image to the fixed temp file from
							 // getTempFile, and request 101 reads it back from the same path.
							 camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(WriteActivity.this)));
							WriteActivity.this.startActivityForResult(camera_intent, 101);
							
						}
					});
					final Button replybtn = (Button) dialogview.findViewById(R.id.replybtn);
					replybtn.setText("相册");
					replybtn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							chooseDialog.dismiss();
							String MIME_TYPE_IMAGE_JPEG = "image/*";   
							int ACTIVITY_GET_IMAGE = 0;  
							Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);   
							getImage.addCategory(Intent.CATEGORY_OPENABLE);   
							getImage.setType(MIME_TYPE_IMAGE_JPEG);   
							WriteActivity.this.startActivityForResult(getImage, ACTIVITY_GET_IMAGE);  
						}
					});
					final Button cancelbtn = (Button) dialogview.findViewById(R.id.cancelbtn);
					cancelbtn.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							chooseDialog.dismiss();
						}
					});
				}
			}
		});
		atbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Needs a logged-in user. The selected name comes back through request 8 and is
				// inserted at the cursor.
				LoginInfo login = Talrilia.getInstance().getLogin(getApplicationContext());
				if (login != null) {
					Bundle bundle = new Bundle();
					bundle.putString("key", "AT");
					bundle.putLong("uid", login.getUserid());

					Intent intent = new Intent(WriteActivity.this,
							UsersSelectActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 8);
				} else {
					AndroidHelper.showMsg(WriteActivity.this,"请重新登录");
				}
			}
		});
		trendsbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(text, 0);
				
				// Passing pos 1 to insetText leaves the cursor between the two marks: with the
				// cursor at 5, "##" fills indexes 5 and 6 and the cursor lands on 6.
				insetText(text, "##", 1);
			}
		});
		chartbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The chart picker returns through request 9, which attaches an image, so it is
				// refused while mContent is set.
				if (mContent != null) {
					AndroidHelper.showMsg(WriteActivity.this,"只能有一张图片，请先删除原来的图片");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("key", "CHART");

					Intent intent = new Intent(WriteActivity.this,
							StockSelectActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 9);
				}
			}
		});
		dollarbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("key", "STOCK");

				Intent intent = new Intent(WriteActivity.this,
						StockSelectActivity.class);
				intent.putExtras(bundle);
				// The stock picker shares request code 8 with the user picker, so onActivityResult
				// tells their results apart by mode and bundle contents.
				startActivityForResult(intent, 8);
			}
		});
		text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(text, 0);
			}
		});
		// Every edit refreshes the counter and sets isChange. The first edit also builds the draft
		// dialog that matches "from"; only post mode (key 0) actually saves from it.
		text.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			public void afterTextChanged(Editable s) {
				isChange = true;
				setTextNum(count, confirmbtn, s.toString());
				
				if(from.equals("Notsent")){
					if(notSentDialog == null){
						Builder builder = new AlertDialog.Builder(WriteActivity.this);
							builder.setMessage("是否保存为草稿？");
							builder.setTitle("草稿");
							builder.setPositiveButton("保存",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											if (key == 0) {
												String content = text.getText().toString();
												String uid = String.valueOf(Talrilia.getInstance().getLogin().getUserid());
												long imgSize = 0;
												if(mContent!=null){
													imgSize = mContent.length;
												}
												// A draft is stored only if no match already exists
												// for this user, matched on text, user id and image
												// byte length (0 when there is no image).
												if(!db.haveNotSent(content,uid,imgSize)){
													db.addNotSent(content, "1",uid,"",mContent);
												}
											}
											dialog.dismiss(); 
											finish();
										}
									});
							builder.setNegativeButton("不保存",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											finish();
										}
									});
							notSentDialog = builder.create();
					}
				}
				else{
					if(draftDialog == null){
						Builder builder = new AlertDialog.Builder(WriteActivity.this);
						builder.setMessage("是否保存为草稿？");
						builder.setTitle("草稿");
						builder.setPositiveButton("保存",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										if (key == 0) {
											long imgSize = 0;
											if(mContent!=null){
												imgSize = mContent.length;
											}
											String content = text.getText().toString();
											String uid = String.valueOf(Talrilia.getInstance().getLogin().getUserid());
											if(!db.haveNotSent(content,uid,imgSize)){
												db.addNotSent(content, "1",uid,"",mContent);
												// Flags that the draft list changed; the "Notsent"
												// path above does not set this flag.
												AppVers.setNotSentChange(1);
											}
										}	  									
										dialog.dismiss();
										finish();
									}
								});
						builder.setNegativeButton("不保存",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										finish();
									}
								});
					draftDialog = builder.create();
					}
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
		});

	}	
	/**
	 * Shared by the preview and its delete button. Confirming hides the preview and clears
	 * mContent, so nothing is sent with the post.
	 */
	private View.OnClickListener delPicClickListener = new View.OnClickListener(){
		public void onClick(View v) {
			Builder builder = new AlertDialog.Builder(WriteActivity.this);
			builder.setMessage("是否删除照片？");
			builder.setTitle("选择操作");
			builder.setPositiveButton("删除",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							pic.setVisibility(View.GONE);
							mContent = null;
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int which) {
							
						}
					});
			builder.create().show();
		}
	};
	  /**
	   * Returns external storage / package name / image.tmp, creating only the package folder (one
	   * level, via mkdir). Every capture reuses and overwrites the same file.
	   */
	  private File getTempFile(Context context) {  
		  
			File cache =new File(Environment.getExternalStorageDirectory(),context.getPackageName());
				if(!cache.exists()){
					cache.mkdir();
				}
				
				
	        File file =new File(cache,"image.tmp");  
	       
	        return file;  
	    }
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 8 inserts a picked user or stock, 9 attaches a chart image, 0 reads a
		// gallery image and 101 reads the camera temp file.
		if (requestCode == 8) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String sel = "";
					// In comment mode a stock result is written as "$code(name) ", so code A1 and
					// name B give "$A1(B) ". Other results insert their "sel" string plus a space.
					// Both go through insetText with pos 99, so the cursor ends after the inserted
					// text.
					if(key == 1 && bundle.getString("code")!=null){
						sel = "$"+bundle.getString("code")+"("+bundle.getString("name")+")";
						EditText text = (EditText) findViewById(R.id.text);
						insetText(text, sel+" ", 99);
					}
					else{
						if (bundle.containsKey("sel")) {
							sel = bundle.getString("sel");
							EditText text = (EditText) findViewById(R.id.text);
							insetText(text, sel+" ", 99);
						}
					}
				}
			}
		} else if (requestCode == 9) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					if (bundle.containsKey("src")) {
						String src = bundle.getString("src");
						String code = bundle.getString("code");
						bundle.getString("name");
						
						// The chart image is loaded from the returned path and re-encoded as PNG
						// into mContent. "$" plus the code is then appended at the end of the
						// text, not at the cursor, and the cursor is moved to the end.
						SDCard sd = new SDCard();
						Bitmap bm = sd.getImage(src);
						mContent = bm != null ? Bitmap2Bytes(bm) : null;
						
						
						if (bm != null) {
							pic.setImageBitmap(bm);
							pic.setVisibility(View.VISIBLE);
							String str = text.getText().toString()
									+ "$" + code ;
							text.setText(str);
							Selection.setSelection(text.getText(), str.length());
						}
					}
				}
			}
		}
	  
	  
		else if (requestCode ==0){
			// The chooser is dismissed whatever the result; a cancelled or empty pick leaves
			// mContent and the preview unchanged.
			if(chooseDialog!=null){
				chooseDialog.dismiss();	
			}
				if (resultCode == Activity.RESULT_OK && data != null) {
				
					Uri mImageCaptureUri = data.getData();
					if(mImageCaptureUri!=null){
						ContentResolver resolver = getContentResolver();
						  
				        try {
				        	// The content is read fully into mContent and shrunk by ZoomInImage,
				        	// then decoded with inSampleSize 4 only for the preview (a quarter of
				        	// each side, so 480x360 becomes 120x90). An empty editor gets the
				        	// default hashtag text with the cursor after it.
				        	InputStream input = resolver.openInputStream(mImageCaptureUri);
				        	if(input!=null){
				        		
				        		mContent= readStream(input);
				        		if(mContent!=null){
				        			ZoomInImage();
				        			BitmapFactory.Options mOptions  = new BitmapFactory.Options();
									mOptions.inSampleSize = 4;
									Bitmap bmp = getPicFromBytes(mContent,mOptions);
									
									if(bmp!=null){
										pic.setImageBitmap(bmp);
										pic.setVisibility(View.VISIBLE);
										if(text.getText().toString().equals("")){
											String str = "#分享图片# ";
											text.setText(str);
											Selection.setSelection(text.getText(), str.length());
										}
										
									}
							
				        		}	
		        			}
				        	
				        	
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							
							e.printStackTrace();
						}
					}
				}
				
			
		}
		else if (requestCode ==101){
			if(chooseDialog!=null){
				chooseDialog.dismiss();	
			}
			if(resultCode ==Activity.RESULT_OK){
					// Reads the temp file written by the camera into mContent and shrinks it. If
					// the result intent carries a "data" thumbnail, that is used for the preview;
					// otherwise the stored bytes are decoded at inSampleSize 4.
					File f = getTempFile(this);  
					
					Uri uri = Uri.fromFile(f);
					
				
					if(uri!=null){
						ContentResolver resolver = getContentResolver();  
						if(resolver!=null){
					        try {  
					        	InputStream input = resolver.openInputStream(uri);
			        		
					        	if(input!=null){
					        		
					        		try {
					        			mContent = readStream(input);
						        		if(mContent!=null){
						        			ZoomInImage();
						        			if(data!=null && data.getExtras()!=null && data.getExtras().get("data")!=null){
						        				Bundle extras = data.getExtras(); 
										        Bitmap photoCaptured = null;
										        if (extras != null) { 
										        	photoCaptured = (Bitmap) extras.get("data");  
										        	if(photoCaptured!=null){
										        		pic.setImageBitmap(photoCaptured);
										        		pic.setVisibility(View.VISIBLE);
										        		if(text.getText().toString().equals("")){
											        		String str = "#分享图片# ";
															text.setText(str);
															Selection.setSelection(text.getText(), str.length());
											        	}	
										        	}
										        	
										        } 
						        			}else{
						        				BitmapFactory.Options mOptions  = new BitmapFactory.Options();
												mOptions.inSampleSize = 4;
												Bitmap bmp = getPicFromBytes(mContent,mOptions);
												
												if(bmp!=null){
													pic.setImageBitmap(bmp);
													pic.setVisibility(View.VISIBLE);
													if(text.getText().toString().equals("")){
														String str = "#分享图片# ";
														text.setText(str);
														Selection.setSelection(text.getText(), str.length());
													}
													
												}
						        			}
						        		}
					        		} catch (Exception e) {
										
										e.printStackTrace();
									}
					        	}
					        			
					        	

						} catch (FileNotFoundException e) {
							
							e.printStackTrace();
						}
					} 
						}
				}
		}
	}
	/**
	 * Decodes mContent at full size, retrying at inSampleSize 2 after an OutOfMemoryError. It then
	 * picks a target width from getPicQuality: "0" gives 120 px, "1" gives 240 px, "2" leaves the
	 * image as it is, "3" leaves it as it is on Wi-Fi and otherwise uses 120 px, and any other
	 * value uses 120 px. An image already at or below the target width keeps its original bytes.
	 */
	private void ZoomInImage(){
		Bitmap bmp = null;
		try {
			
			bmp = getPicFromBytes(mContent,null);
		} catch (OutOfMemoryError e) {
			BitmapFactory.Options mOptions  = new BitmapFactory.Options();
			mOptions.inSampleSize = 2;
			bmp = getPicFromBytes(mContent,mOptions);
			
		}
		if(bmp!=null){
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			int qua = 2;
			if(setting.getPicQuality().equals("0")){
				qua = 2;
			}
			else if(setting.getPicQuality().equals("1")){
				qua = 1;
			}
			else if(setting.getPicQuality().equals("2")){
				qua = 0;
			}
			else if(setting.getPicQuality().equals("3")){
				if(Configuration.isWIFI()){
					qua = 0;
				}
				else{
					qua = 2;
				}
			}
			if(qua==0){
				// full quality: keep the original bytes
			}
			else if(qua==1){
				// Height keeps the aspect ratio through integer division: 1000x333 becomes 240x79,
				// because 333*240/1000 = 79.92 and the fraction is dropped.
				if(width>240){
					int bWidth = 240;
					int bHeight = height*240/width;
					bmp = Bitmap.createScaledBitmap(bmp, bWidth, bHeight,false);
					if(bmp!=null){
						mContent = ImageUtil.Bitmap2Bytes(bmp);
					}
				}
			}
			else if(qua==2){
				if(width>120){
					int bWidth = 120;
					int bHeight = height*120/width;
					bmp = Bitmap.createScaledBitmap(bmp, bWidth, bHeight,false);
					if(bmp!=null){
						mContent = ImageUtil.Bitmap2Bytes(bmp);
					}
					
				}

			}
			// The bitmap is only needed to measure and scale, so it is recycled once mContent
			// holds the final bytes.
			if(!bmp.isRecycled()){
				bmp.recycle();
			}
			
		}
	}
	
	private Uri getImageFromMediaStore( ) {
		Uri urlret = null;
		final String[] largeFileProjection = { MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA,};
		 final String largeFileSort = MediaStore.Images.ImageColumns._ID + " DESC";
		String largeImagePath ="";

		 Cursor myCursor = managedQuery( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, largeFileProjection, null, null, largeFileSort);
		 try{
			 myCursor.moveToFirst();
			 largeImagePath = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			 if(!largeImagePath.equals("")){
				urlret = Uri.fromFile(new File(largeImagePath));
			 }
			
		 }finally{
			 myCursor.close();
		 }
		 return urlret;
	}
	
	/**
	 * Encodes as PNG. PNG is lossless and ignores the quality value of 100, so the bytes can be
	 * larger than those of a JPEG source.
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        return baos.toByteArray();  
    } 
	/**
	 * Returns null for null bytes; a null opts decodes the image at full size.
	 */
	public static Bitmap getPicFromBytes(byte[] bytes,  BitmapFactory.Options opts) {
	     if (bytes != null)
	         if (opts != null) {
	        	 return BitmapFactory.decodeByteArray(bytes, 0,bytes.length, opts);
	         }
	         else{
	        	 return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	         }
	     else
	      return null;
	}
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. An
     * empty stream gives an empty, non-null array.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{     
        byte[] buffer = new byte[1024];    
        int len = -1;     
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();     
        while( (len=inStream.read(buffer)) != -1){     
        outStream.write(buffer, 0, len);     
        }     
        byte[] data = outStream.toByteArray();
        outStream.close();     
        inStream.close();     
        return data;     
    }   

	/**
	 * The remaining count is 168 minus half the GBK byte length, rounded up: "abc" is 3 bytes,
	 * giving 2, so 166 remain, while ten Chinese characters are 20 bytes, giving 10, so 158
	 * remain. Below zero, the confirm button is disabled and dimmed and the counter uses the error
	 * color.
	 */
	private void setTextNum(TextView count,Button confirmbtn,String s){	
		try {
			int max = 168;
			// two GBK bytes count as one character
			int num = max-(int)Math.ceil((s.getBytes("gbk").length / 2.0));
			count.setText(String.valueOf(num));
			if(num<0){
				confirmbtn.setEnabled(false);
				confirmbtn.setTextColor(Color.rgb(255,190,190));
				
				count.setTextColor(getResources().getColor(R.drawable.count_e));
			}
			else{
				confirmbtn.setEnabled(true);
				confirmbtn.setTextColor(Color.rgb(255,255,255));
				count.setTextColor(getResources().getColor(R.drawable.count_n));
			}
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		
	}
	// pos < 99 puts the cursor one character after the insertion point, 99 puts it after the inserted text
	private void insetText(EditText text,String str,int pos){
		// Inserts at the selection start by replacing the whole text, which fires the TextWatcher.
		// For example, "ab" with the cursor at 1 plus "@x " with pos 99 gives "a@x b" with the
		// cursor at 4; a pos above 99 leaves the cursor at the insertion index.
		int index = text.getSelectionStart();
		StringBuffer buffer = new StringBuffer(text.getText().toString());
		text.setText(buffer.insert(index, str).toString());
		int curpos = index;
		if(pos<99){
			curpos++;
		}
		else if(pos==99){
			curpos = curpos+str.length();
		}
		Selection.setSelection(text.getText(), curpos);
	}

	/**
	 * Stops repeated back presses from stacking a second draft dialog while one is open.
	 */
	boolean closeShowing = false;
	private void close() {
		String content = text.getText().toString();
		if(notsent!=null){
			// Text identical to the restored draft counts as unchanged, so no prompt appears.
			if(notsent.getContent().equals(content)){
				isChange = false;
			}
		}
		
		// Empty text, or feedback mode (key 2), closes at once without any draft prompt.
		if(content.equals("") || key == 2){
			finish();
		}
		else{
			if(isChange){
				// When editing a saved draft, save overwrites row nid and delete removes it, and
				// both return code 12 with "re" so the caller can reload. Cancel just finishes.
				if(from.equals("Notsent")){
					if(!closeShowing){
						closeShowing = true;
						LayoutInflater inflater = LayoutInflater.from(this);
						View alertview = inflater.inflate(R.layout.alertbtns,null);
						final AlertDialog saveDialog = new AlertDialog.Builder(this).setTitle("选择操作").setView(alertview).show();
						Button viewbtn =(Button)alertview.findViewById(R.id.viewbtn);
						viewbtn.setText("保存为草稿");
						viewbtn.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								saveDialog.dismiss();	
								closeShowing = false;
								String newContent = text.getText().toString();
								db.updateNotSent(nid, newContent);
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("re", "re");
								intent.putExtras(bundle);
								setResult(12,intent);
								finish();
							}
						});
						Button replybtn = (Button)alertview.findViewById(R.id.replybtn);
						replybtn.setText("删除");
						replybtn.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								saveDialog.dismiss();
								closeShowing = false;
								db.delNotSent(nid);
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("re", "re");
								intent.putExtras(bundle);
								setResult(12,intent);
								finish();
							}
							
						});
						Button cancelbtn = (Button)alertview.findViewById(R.id.cancelbtn);
						cancelbtn.setOnClickListener(new OnClickListener() {
							
							public void onClick(View v) {
								saveDialog.dismiss();
								closeShowing = false;
								finish();
							}
						});
					}
					
				}
				else if(key == 0){
					try {
						draftDialog.show();
					} catch (Exception e) {
						Log.e("Exception",e.getMessage());
					}
					
				}
				else{
					finish();
				}
			}
	
			else{
				finish();
			}
		}
	}
	
	/**
	 * Shows notSentDialog by posting a message from a new thread to a Handler bound to the looper
	 * of the thread that calls this method. If showing fails, the exception is logged.
	 */
	public void showClose() {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				try {
					notSentDialog.show();
				} catch (Exception e) {
					Log.e("Exception",e.getMessage());
				}
			}
		};
		Thread t = new Thread() {
			public void run() {
			
				Message m = handler.obtainMessage(0, null);
				handler.sendMessage(m);

			}
		};
		t.start();
	}
	/**
	 * Back is consumed on both key down and key up, but close() runs only on ACTION_DOWN, so one
	 * press triggers it once. All other keys get the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN) {
				close();
			}
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * Becomes true once the TextWatcher sees any edit after onCreate; close() resets it when the
	 * text equals the restored draft.
	 */
	private boolean isChange = false;
	
	private String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory()+File.separator+"temp_IMG.jpg";

	/**
	 * Starts the MobclickAgent analytics session. StatInfo.startStat receives 1 here and 0 in
	 * onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		StatInfo.startStat(1,this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		StatInfo.startStat(0,this);
	}
}
