/*
 * Checks a server for a newer app version and, if there is one, asks the user, downloads the
 * package and opens it with the system installer. checkUpdate needs both network and usable SD
 * storage before it asks TalriliaStock for update info, and it reports outcomes to the
 * OnUpdateListener as integer codes. Confirming in the ask dialog calls downFile. downFile reads
 * the HTTP stream on a worker thread and posts "count|length" or "networkError" strings to a
 * Handler, which drives the progress bar and text. _checkUpdate is a separate background query
 * that delivers a parsed UpdateResult through the same Handler pattern.
 */
package soltezo.talrilia.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talrilia.weibo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import soltezo.talrilia.client.TalriliaStock;
import soltezo.talrilia.http.HttpClient;
import soltezo.talrilia.http.Response;
import org.json.JSONObject;
import soltezo.talrilia.pojo.SoftUpdateInfo;
import soltezo.talrilia.pojo.UpdateResult;
import soltezo.talrilia.sdcard.SDCard;

public class AutoUpdateHelper {

	public Activity activity = null;

	public String ver = "";

	public int step = 0;
	private Dialog askDialog;
	private Dialog downDialog;
	private OnUpdateListener listener;

	public AutoUpdateHelper(Activity activity, OnUpdateListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * Compares dotted numeric versions left to right, and the first unequal segment decides. For
	 * example, old "1.9.3" against new "1.10.0" gives 1 = 1, then 10 > 9, so the result is true.
	 * Segments beyond the shorter string are never compared, so "1.2" against "1.2.1" returns
	 * false. A non-numeric segment makes parseInt throw NumberFormatException.
	 */
	private Boolean isNew(String oldVer, String newVer) {
		Boolean ret = false;
		String[] os = oldVer.split("\\.");
		String[] ns = newVer.split("\\.");
		int n = os.length;
		if (ns.length > n)
			n = ns.length;
		for (int i = 0; i < n; i++) {
			if (i < os.length && i < ns.length) {
				int ov = Integer.parseInt(os[i]);
				int nv = Integer.parseInt(ns[i]);
				if (nv > ov) {
					ret = true;
					break;
				} else if (nv < ov) {
					break;
				}
			}
		}
		return ret;
	}

	private String cookie = "";

	/**
	 * The listener gets 34, 3 or 4 at once when a precondition fails. Otherwise the result arrives
	 * later through the SoftUpdateInfo callback.
	 */
	public void checkUpdate(String cookie) {
		this.cookie = cookie;
		boolean net = AndroidHelper.haveNetWork(activity);
		boolean sd = SDCard.canUse();
		if (net && sd) {
			ver = AndroidHelper.getCurrentVersion(activity);
			TalriliaStock talriliaStock = TalriliaStock.getInstance(activity, cookie);
			talriliaStock.getSoftUpdateInfo("1021",
					new TalriliaStock.SoftUpdateInfoCallback() {

						@Override
						public void Loaded(SoftUpdateInfo result) {
							// A status other than 1 ends the check silently, with no listener
							// call.
							if(result.getStatus()==1) {
								String v = result.getVersionName();
								String u = result.getUrl();
								String info = result.getInfo();
								// An update is offered only when the version and URL are both
								// present, the URL is non-empty and isNew reports the server
								// version as newer. Every other case reports state 1.
								boolean need = v != null && u != null
										&& isNew(ver, v) && !u.equals("");
								if(need) {
									View diaView = View.inflate(activity,
											R.layout.ask_dialog4txt, null);
									diaView.setMinimumWidth(AndroidHelper.dip2px(
											activity, 270));
									diaView.setMinimumHeight(AndroidHelper.dip2px(
											activity, 150));
									TextView txt = (TextView) diaView
											.findViewById(R.id.dialogTitle);
									txt.setText("软件更新");
									txt = (TextView) diaView
											.findViewById(R.id.dialogMessage);
									txt.setText("是否更新最新版本?");
									txt = (TextView) diaView.findViewById(R.id.txt);
									txt.setText(info);
									askDialog = new Dialog(activity, R.style.dialog);
									askDialog.setContentView(diaView);
									android.view.WindowManager.LayoutParams lp = askDialog
											.getWindow().getAttributes();
									lp.alpha = 0.9f;
									askDialog.getWindow().setAttributes(lp);
									askDialog.show();
									// This fires on every dismissal, including the one done by the
									// confirm button. So state 5 is also reported just before a
									// confirmed download starts.
									askDialog
											.setOnDismissListener(new DialogInterface.OnDismissListener() {

												@Override
												public void onDismiss(
														DialogInterface dialog) {
													if(listener!=null){
														listener.onStateChange(5);
													}
												}
											});
									Button confirmBtn = (Button) diaView.findViewById(R.id.confirmBtn);
									confirmBtn.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Dismissing here triggers the dismiss listener above.
											// A fresh progress dialog is then built from
											// update_dialog.
											askDialog.dismiss();
											View diaView = View.inflate(activity,
													R.layout.update_dialog, null);
											diaView.setMinimumWidth(AndroidHelper
													.dip2px(activity, 270));
											diaView.setMinimumHeight(AndroidHelper
													.dip2px(activity, 100));
											TextView txt = (TextView) diaView
													.findViewById(R.id.dialogTitle);
											txt.setText("正在下载中");
											final ProgressBar downBar = (ProgressBar) diaView
													.findViewById(R.id.downBar);
											downBar.setMax(100);
											final TextView downText = (TextView) diaView
													.findViewById(R.id.downText);
											downText.setText("0%");
											// downDialog must be assigned before downFile runs,
											// because downFile shows the dialog only when it is
											// non-null.
											downDialog = new Dialog(activity,
													R.style.dialog);
											downDialog.setContentView(diaView);
											android.view.WindowManager.LayoutParams lp = downDialog
													.getWindow().getAttributes();
											lp.alpha = 0.9f;
											downDialog.getWindow().setAttributes(
													lp);
											downFile(u,
													new DowningCallback() {

														@Override
														public void onSizeChange(
																long num, long max) {
															// This turns bytes into a whole percent. For
															// example, num 512 and max 2048 give 0.25, which
															// becomes 25 and is shown as "25%".
															double per = (num * 1.0 / max);
															int progress = (int) (per * 100);
															downBar.setProgress(progress);
															downText.setText(progress
																	+ "%");
														}

														@Override
														public void onStateChange(
																String msg) {
															// Only "networkError" produces a toast. Any other
															// state string is ignored here.
															if (msg.equals("networkError")) {
																AndroidHelper
																		.showMsg(
																				activity,
																				"网络不稳定，下载软件失败");
															}
														}
													});
										}
									});
									Button cancelBtn = (Button) diaView.findViewById(R.id.cancelBtn);
									cancelBtn.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											askDialog.dismiss();
										}
									});
								}
								else {
									if(listener!=null){
										listener.onStateChange(1);
									}
								}
							}
						}
					});
		} else {
			// Both missing gives 34, no network only gives 3, and unusable storage only gives 4.
			if (listener != null) {
				if (!net && !sd) {
					listener.onStateChange(34);
				} else if (!net) {
					listener.onStateChange(3);
				} else if (!sd) {
					listener.onStateChange(4);
				}
			}
		}
	}

	/**
	 * Codes sent by this class are 1 for no update, 3, 4, 34 and 5 for the ask dialog being
	 * closed.
	 */
	public static interface OnUpdateListener {
		public void onStateChange(int state);
	}

	public static interface FinishCallback {
		public void Loaded(UpdateResult result);
	}

	/**
	 * Progress is reported as bytes read so far against the length the response reported.
	 */
	public static interface DowningCallback {
		public void onSizeChange(long downloaded, long total);

		public void onStateChange(String msg);
	}

	/**
	 * Appends ver and the device IMSI as query parameters, GETs the URL on a new thread and parses
	 * the body as JSON into an UpdateResult. The callback receives null when the response or body
	 * is null or any step throws.
	 */
	private void _checkUpdate(final String url, final String ver,
			final FinishCallback finishCallback) {
		// The no-argument Handler binds to the calling thread's Looper, so Loaded runs on that
		// thread rather than on the worker.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				finishCallback.Loaded((UpdateResult) message.obj);
			}
			
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				UpdateResult result = null;
				HttpClient httpClinet = new HttpClient();
				String path = url + "?ver=" + ver + "&imsi="
						+ AndroidHelper.getIMSI(activity);
				try {
					Response res = httpClinet.get(path);
					if(res!=null){
						String string = res.asString();
						if(string!=null){
							JSONObject json = new JSONObject(string);
							result = new UpdateResult(json);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message message = handler.obtainMessage(0,result);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	private void downFile(final String url,
			final DowningCallback downingCallback) {
		if (downDialog != null) {
			downDialog.show();
			// While the download dialog is open, the first Back press is consumed so the dialog
			// stays up. Repeated key events fall through.
			downDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						return true;
					}
					return false;
				}
			});
		}
		// Progress arrives as "count|length"; anything else is a state message
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				String str = (String) message.obj;
				// Progress strings split on the literal pipe into two longs, for example
				// "2048|10240" gives 2048 and 10240.
				if (str.contains("|")) {
					String[] ss = str.split("\\|");
					long num = Long.parseLong(ss[0]);
					long max = Long.parseLong(ss[1]);
					downingCallback.onSizeChange(num, max);
				} else {
					downingCallback.onStateChange(str);
				}
			}
		};
		Thread getFileThread = new Thread() {
			@Override
			public void run() {
				HttpClient httpClinet = new HttpClient();
				try {
					Response res = httpClinet.get(url);
					if(res!=null){
						long length = res.getLength();
						InputStream is = res.asStream();
						FileOutputStream fileOutputStream = null;
						File file = null;
						if (is != null) {
							// The package goes to the app's external files directory under a fixed
							// name, so each download replaces the previous file.
							file = new File(activity
									.getExternalFilesDir(null), "talrilia.apk");
							fileOutputStream = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int ch = -1;
							int count = 0;
							// Each read of up to 1024 bytes posts one message carrying the running
							// total, so the UI updates once per chunk.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								count += ch;
								Message message = handler.obtainMessage(
										0,
										count + "|" + length);
								handler.sendMessage(message);
							}
						}
						// The stream is flushed and closed before the installer is launched, so
						// the installer sees the complete file.
						if (fileOutputStream != null) {
							fileOutputStream.flush();
							fileOutputStream.close();
						}
						if (downDialog != null)
							downDialog.dismiss();
						// file stays null when the response gave no stream, and in that case no
						// installer is opened.
						if (file != null)
							openFile(file);
					}
				} catch (Exception e) {
					// Any failure in the request or the copy closes the progress dialog and sends
					// "networkError" through the Handler.
					if (downDialog != null)
						downDialog.dismiss();
					e.printStackTrace();
					Message message = handler.obtainMessage(0,"networkError");
					handler.sendMessage(message);
				}
			}
		};
		getFileThread.start();
	}

	/**
	 * Opens the file with ACTION_VIEW and the APK MIME type so the system package installer
	 * handles it. Request code 119 is what the activity receives in onActivityResult. Exceptions
	 * are only printed.
	 */
	private void openFile(File f) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			activity.startActivityForResult(intent,
					119);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
