/*
 * Shows one of four settings panels (font size, picture quality, push notifications, notice time),
 * chosen by the "key" extra of the launching intent. onCreate makes the matching container
 * visible, reads the current value from the AppSetting singleton and wires each option row. A tap
 * writes the new value straight to AppSetting. On the single-choice panels (FONT, PIC, TIME) it
 * then calls setSelect to redraw the highlight; on PUSH each row toggles its own checkmark. Every
 * write sets isChange, and close(), reached from the back button or the Back key, reports a result
 * to the caller only when isChange is set.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import soltezo.talrilia.client.AppVers;
import soltezo.talrilia.config.AppSetting;

public class SettingDetailActivity extends Activity {

    // 设置 ==========================>start
    LinearLayout fontlayout, timelayout, piclayout, pushlayout;

    // 字号（FONT）
    RelativeLayout biglayout, middlelayout, smalllayout;
    TextView bigtxt, middletxt, smalltxt;
    ImageView bigsel, middlesel, smallsel;

    // 推送通知（PUSH）
    RelativeLayout push0layout, push1layout, push2layout, push3layout, push4layout;
    ImageView push0sel, push1sel, push2sel, push3sel, push4sel;

    // 图片质量（PIC）
    RelativeLayout hlayout, nlayout, llayout, alayout;
    ImageView hsel, nsel, lsel, asel;

    // 消息提醒（TIME）

    RelativeLayout time0layout, time1layout, time2layout, time3layout;
    TextView time0txt, time1txt, time2txt, time3txt;
    ImageView time0sel, time1sel, time2sel, time3sel;

    /**
     * Starts as an empty string so the equals checks below can run when no "key" extra was sent;
     * in that case none of the branches match and no panel is shown.
     */
    private String key = "";

    AppSetting setting;
	/**
	 * Set to true by every click that writes a setting; close() reads it to decide whether to
	 * return a result.
	 */
	Boolean isChange=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settingdetail);
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle b = intent.getExtras();
            if (b != null) {
                if (b.containsKey("key")) {
                    key = b.getString("key");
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
        // The setting instance must be obtained before the panel branches, because each branch
        // reads its stored value from it right away.
        setting = AppSetting.getInstance(this);
        TextView bartitle = (TextView) findViewById(R.id.bartitle);
        if (key.equals("FONT")) {
            // The stored font size is a numeric string, with 0 = small, 1 = middle and 2 = big,
            // the same codes setSelect uses; a non-numeric stored value makes Integer.valueOf
            // throw NumberFormatException here.
            int size = Integer.valueOf(setting.getFontSize());
            bartitle.setText("字号设置");
            fontlayout = (LinearLayout) findViewById(R.id.fontlayout);
            fontlayout.setVisibility(View.VISIBLE);
            // 字号（FONT）
            biglayout = (RelativeLayout) findViewById(R.id.biglayout);
            // The listener reads bigsel, which is assigned further down; this works because clicks
            // can only arrive after onCreate has returned and every selector field is set.
            biglayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A visible checkmark means this option is already chosen, so tapping it again
					// writes nothing, leaves isChange alone and skips the refresh call.
					if (bigsel.getVisibility() == View.GONE) {
						setting.setFontSize("2");
						setSelect(2);
						isChange=true;
						// Only the font rows call AppVers.setRefresh(0); the picture-quality and
						// notice-time rows do not.
						AppVers.setRefresh(0);
					}
				}
            });

            middlelayout = (RelativeLayout) findViewById(R.id.middlelayout);
            middlelayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (middlesel.getVisibility() == View.GONE) {
						setting.setFontSize("1");
						setSelect(1);
						isChange=true;
						AppVers.setRefresh(0);
					}
				}
            });

            smalllayout = (RelativeLayout) findViewById(R.id.smalllayout);
            smalllayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (smallsel.getVisibility() == View.GONE) {
						setting.setFontSize("0");
						setSelect(0);
						isChange=true;
						AppVers.setRefresh(0);
					}
				}
            });

            // The text views and selectors must be found before setSelect(size) below, since
            // setSelect writes to all of them.
            bigtxt = (TextView) findViewById(R.id.bigtxt);
            middletxt = (TextView) findViewById(R.id.middletxt);
            smalltxt = (TextView) findViewById(R.id.smalltxt);

            bigsel = (ImageView) findViewById(R.id.bigsel);
            middlesel = (ImageView) findViewById(R.id.middlesel);
            smallsel = (ImageView) findViewById(R.id.smallsel);
            // Draws the stored choice on open; a stored value outside 0–2 matches no branch in
            // setSelect, so the views keep whatever the layout declared.
            setSelect(size);
        } else if (key.equals("PIC")) {

            // Picture-quality codes map to rows as 2 → hlayout/hsel, 1 → nlayout/nsel, 0 →
            // llayout/lsel and 3 → alayout/asel, so the code for the fourth row is not its
            // position in the layout. This panel changes only the checkmarks and no text colours.
            int size = Integer.valueOf(setting.getPicQuality());
            bartitle.setText("图片质量");
            piclayout = (LinearLayout) findViewById(R.id.piclayout);
            piclayout.setVisibility(View.VISIBLE);
            hlayout = (RelativeLayout) findViewById(R.id.hlayout);

            hlayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hsel.getVisibility() == View.GONE) {
                        setting.setPicQuality("2");
                        setSelect(2);
						isChange=true;
                    }
                }
            });

            nlayout = (RelativeLayout) findViewById(R.id.nlayout);

            nlayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (nsel.getVisibility() == View.GONE) {
                        setting.setPicQuality("1");
                        setSelect(1);
						isChange=true;
                    }
                }
            });

            llayout = (RelativeLayout) findViewById(R.id.llayout);

            llayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (lsel.getVisibility() == View.GONE) {
                        setting.setPicQuality("0");
                        setSelect(0);
						isChange=true;
                    }
                }
            });

            alayout = (RelativeLayout) findViewById(R.id.alayout);

            alayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (asel.getVisibility() == View.GONE) {
                        setting.setPicQuality("3");
                        setSelect(3);
						isChange=true;
                    }
                }
            });

            hsel = (ImageView) findViewById(R.id.hsel);
            nsel = (ImageView) findViewById(R.id.nsel);
            lsel = (ImageView) findViewById(R.id.lsel);
            asel = (ImageView) findViewById(R.id.asel);

            // Same initial draw as the font panel; a stored code outside 0–3 leaves every
            // checkmark as the layout set it.
            setSelect(size);
        } else if (key.equals("PUSH")) {
            // The PUSH selectors are looked up first because their visibility is set straight from
            // the stored flags. Each flag shows its checkmark only when it parses to 1; any other
            // number hides it.
            push0sel = (ImageView) findViewById(R.id.push0sel);
            push1sel = (ImageView) findViewById(R.id.push1sel);
            push2sel = (ImageView) findViewById(R.id.push2sel);
            push3sel = (ImageView) findViewById(R.id.push3sel);
            push4sel = (ImageView) findViewById(R.id.push4sel);
            // Each of the five flags (getNewStatus, getNewMsg, getNewAt, getNewComment,
            // getNewFllow) is a numeric string parsed by Integer.valueOf, so a non-numeric stored
            // flag throws before the panel becomes visible.
            if (Integer.valueOf(setting.getNewStatus()) == 1) {
                push0sel.setVisibility(View.VISIBLE);
            } else {
                push0sel.setVisibility(View.GONE);
            }
            if (Integer.valueOf(setting.getNewMsg()) == 1) {
                push1sel.setVisibility(View.VISIBLE);
            } else {
                push1sel.setVisibility(View.GONE);
            }
            if (Integer.valueOf(setting.getNewAt()) == 1) {
                push2sel.setVisibility(View.VISIBLE);
            } else {
                push2sel.setVisibility(View.GONE);
            }
            if (Integer.valueOf(setting.getNewComment()) == 1) {
                push3sel.setVisibility(View.VISIBLE);
            } else {
                push3sel.setVisibility(View.GONE);
            }
            if (Integer.valueOf(setting.getNewFllow()) == 1) {
                push4sel.setVisibility(View.VISIBLE);
            } else {
                push4sel.setVisibility(View.GONE);
            }
            bartitle.setText("推送通知");
            pushlayout = (LinearLayout) findViewById(R.id.pushlayout);
            pushlayout.setVisibility(View.VISIBLE);
            push0layout = (RelativeLayout) findViewById(R.id.push0layout);

            push0layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // On this panel the checkmark's visibility is the only record of the current
                    // state. Each tap flips it and writes the matching "1" or "0", so, unlike the
                    // single-choice rows, every tap counts as a change.
                    if (push0sel.getVisibility() == View.GONE) {
                        setting.setNewStatus("1");
                        push0sel.setVisibility(View.VISIBLE);
						isChange=true;
                    } else {
                        setting.setNewStatus("0");
                        push0sel.setVisibility(View.GONE);
						isChange=true;
                    }
                }
            });

            // This row and the three below follow the same toggle pattern, each bound to its own
            // flag setter and checkmark.
            push1layout = (RelativeLayout) findViewById(R.id.push1layout);
            push1layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (push1sel.getVisibility() == View.GONE) {
                        setting.setNewMsg("1");
                        push1sel.setVisibility(View.VISIBLE);
						isChange=true;
                    } else {
                        setting.setNewMsg("0");
                        push1sel.setVisibility(View.GONE);
						isChange=true;
                    }
                }
            });

            push2layout = (RelativeLayout) findViewById(R.id.push2layout);
            push2layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (push2sel.getVisibility() == View.GONE) {
                        setting.setNewAt("1");
                        push2sel.setVisibility(View.VISIBLE);
						isChange=true;
                    } else {
                        setting.setNewAt("0");
                        push2sel.setVisibility(View.GONE);
						isChange=true;
                    }
                }
            });

            push3layout = (RelativeLayout) findViewById(R.id.push3layout);
            push3layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (push3sel.getVisibility() == View.GONE) {
                        setting.setNewComment("1");
                        push3sel.setVisibility(View.VISIBLE);
						isChange=true;
                    } else {
                        setting.setNewComment("0");
                        push3sel.setVisibility(View.GONE);
						isChange=true;
                    }
                }
            });

            push4layout = (RelativeLayout) findViewById(R.id.push4layout);
            push4layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (push4sel.getVisibility() == View.GONE) {
                        setting.setNewFllow("1");
                        push4sel.setVisibility(View.VISIBLE);
						isChange=true;
                    } else {
                        setting.setNewFllow("0");
                        push4sel.setVisibility(View.GONE);
						isChange=true;
                    }
                }
            });
        } else if (key.equals("TIME")) {
            // Notice-time codes 0–3 map directly to rows time0 to time3, the same index that
            // setSelect uses.
            int size = Integer.valueOf(setting.getNoticeTime());
            bartitle.setText("消息提醒");
            timelayout = (LinearLayout) findViewById(R.id.timelayout);
            timelayout.setVisibility(View.VISIBLE);
            time0layout = (RelativeLayout) findViewById(R.id.time0layout);
            time1layout = (RelativeLayout) findViewById(R.id.time1layout);
            time2layout = (RelativeLayout) findViewById(R.id.time2layout);
            time3layout = (RelativeLayout) findViewById(R.id.time3layout);

            time0txt = (TextView) findViewById(R.id.time0txt);
            time1txt = (TextView) findViewById(R.id.time1txt);
            time2txt = (TextView) findViewById(R.id.time2txt);
            time3txt = (TextView) findViewById(R.id.time3txt);

            time0sel = (ImageView) findViewById(R.id.time0sel);
            time1sel = (ImageView) findViewById(R.id.time1sel);
            time2sel = (ImageView) findViewById(R.id.time2sel);
            time3sel = (ImageView) findViewById(R.id.time3sel);
            // Unlike the font and picture panels, all views here are found before the listeners
            // are attached, though either order works for the reason given above.
            time0layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (time0sel.getVisibility() == View.GONE) {
                        setting.setNoticeTime("0");
                        setSelect(0);
						// Besides saving the new time, each notice-time change calls
						// AppVers.setNotificationChange(true); the other panels never make this
						// call.
						AppVers.setNotificationChange(true);
						isChange=true;
                    }
                }
            });

            time1layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (time1sel.getVisibility() == View.GONE) {
                        setting.setNoticeTime("1");
                        setSelect(1);
						AppVers.setNotificationChange(true);
						isChange=true;
                    }
                }
            });
            time2layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (time2sel.getVisibility() == View.GONE) {
                        setting.setNoticeTime("2");
                        setSelect(2);
						AppVers.setNotificationChange(true);
						isChange=true;
                    }
                }
            });
            time3layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (time3sel.getVisibility() == View.GONE) {
                        setting.setNoticeTime("3");
                        setSelect(3);
						AppVers.setNotificationChange(true);
						isChange=true;
                    }
                }
            });
            // Draws the stored notice time; a value outside 0–3 leaves every row as the layout
            // declared it.
            setSelect(size);
        }
    }

    /**
     * Highlights one option of the current single-choice panel: the chosen row's text gets
     * sel_color and the others label_color, and only the chosen checkmark is VISIBLE. It branches
     * on key, so it touches only the current panel's fields, which are the ones that are not null.
     * For key "PUSH", or a num with no branch, it changes nothing. Example: key "TIME" and num 2
     * colour time2txt with sel_color and show only time2sel, while time0, time1 and time3 get
     * label_color and hidden checkmarks.
     */
    private void setSelect(int num) {
		// Both colours are read from resources on every call.
		Resources resource = getBaseContext().getResources();
        if (key.equals("FONT")) {
            if (num == 0) {
                smalltxt.setTextColor(resource.getColor(R.drawable.sel_color));
                middletxt.setTextColor(resource.getColor(R.drawable.label_color));
                bigtxt.setTextColor(resource.getColor(R.drawable.label_color));
                smallsel.setVisibility(View.VISIBLE);
                middlesel.setVisibility(View.GONE);
                bigsel.setVisibility(View.GONE);
            } else if (num == 1) {
                smalltxt.setTextColor(resource.getColor(R.drawable.label_color));
                middletxt.setTextColor(resource.getColor(R.drawable.sel_color));
                bigtxt.setTextColor(resource.getColor(R.drawable.label_color));
                smallsel.setVisibility(View.GONE);
                middlesel.setVisibility(View.VISIBLE);
                bigsel.setVisibility(View.GONE);
            } else if (num == 2) {
                smalltxt.setTextColor(resource.getColor(R.drawable.label_color));
                middletxt.setTextColor(resource.getColor(R.drawable.label_color));
                bigtxt.setTextColor(resource.getColor(R.drawable.sel_color));
                smallsel.setVisibility(View.GONE);
                middlesel.setVisibility(View.GONE);
                bigsel.setVisibility(View.VISIBLE);
            }
        } else if (key.equals("PIC")) {
            // The PIC rows have no text colour handling here, so only the four checkmarks change.
            if (num == 0) {
                hsel.setVisibility(View.GONE);
                nsel.setVisibility(View.GONE);
                lsel.setVisibility(View.VISIBLE);
                asel.setVisibility(View.GONE);
            } else if (num == 1) {
                hsel.setVisibility(View.GONE);
                nsel.setVisibility(View.VISIBLE);
                lsel.setVisibility(View.GONE);
                asel.setVisibility(View.GONE);
            } else if (num == 2) {
                hsel.setVisibility(View.VISIBLE);
                nsel.setVisibility(View.GONE);
                lsel.setVisibility(View.GONE);
                asel.setVisibility(View.GONE);
            } else if (num == 3) {
                hsel.setVisibility(View.GONE);
                nsel.setVisibility(View.GONE);
                lsel.setVisibility(View.GONE);
                asel.setVisibility(View.VISIBLE);
            }

        } else if (key.equals("TIME")) {
            if (num == 0) {
                time0txt.setTextColor(resource.getColor(R.drawable.sel_color));
                time1txt.setTextColor(resource.getColor(R.drawable.label_color));
                time2txt.setTextColor(resource.getColor(R.drawable.label_color));
                time3txt.setTextColor(resource.getColor(R.drawable.label_color));
                time0sel.setVisibility(View.VISIBLE);
                time1sel.setVisibility(View.GONE);
                time2sel.setVisibility(View.GONE);
                time3sel.setVisibility(View.GONE);
            } else if (num == 1) {
                time0txt.setTextColor(resource.getColor(R.drawable.label_color));
                time1txt.setTextColor(resource.getColor(R.drawable.sel_color));
                time2txt.setTextColor(resource.getColor(R.drawable.label_color));
                time3txt.setTextColor(resource.getColor(R.drawable.label_color));
                time0sel.setVisibility(View.GONE);
                time1sel.setVisibility(View.VISIBLE);
                time2sel.setVisibility(View.GONE);
                time3sel.setVisibility(View.GONE);
            } else if (num == 2) {
                time0txt.setTextColor(resource.getColor(R.drawable.label_color));
                time1txt.setTextColor(resource.getColor(R.drawable.label_color));
                time2txt.setTextColor(resource.getColor(R.drawable.sel_color));
                time3txt.setTextColor(resource.getColor(R.drawable.label_color));
                time0sel.setVisibility(View.GONE);
                time1sel.setVisibility(View.GONE);
                time2sel.setVisibility(View.VISIBLE);
                time3sel.setVisibility(View.GONE);
            } else if (num == 3) {
                time0txt.setTextColor(resource.getColor(R.drawable.label_color));
                time1txt.setTextColor(resource.getColor(R.drawable.label_color));
                time2txt.setTextColor(resource.getColor(R.drawable.label_color));
                time3txt.setTextColor(resource.getColor(R.drawable.sel_color));
                time0sel.setVisibility(View.GONE);
                time1sel.setVisibility(View.GONE);
                time2sel.setVisibility(View.GONE);
                time3sel.setVisibility(View.VISIBLE);
            }

        }
    }
    // 设置 ==========================>end

    private void close() {
    	// The result (code 1 with extra "re" set to "re") is sent only after a setting was
    	// written. Otherwise no result is set and the caller gets Activity's default
    	// RESULT_CANCELED.
    	if(isChange){
    		Intent i = new Intent();
    		Bundle b = new Bundle();
    		b.putString("re", "re");
    		i.putExtras(b);
    		setResult(1, i);
    	}
        // finish() runs either way, so leaving without changes closes the screen too.
        this.finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The Back key is caught here instead of being left to the default handling, so that it
        // goes through close() and the result is reported.
        int act = event.getAction();
        int code = event.getKeyCode();
        boolean b = true;
        switch (code) {
            case KeyEvent.KEYCODE_BACK:
                // close() runs only on ACTION_DOWN, so one press finishes once. The matching
                // ACTION_UP is also consumed, because b stays true.
                if (act == KeyEvent.ACTION_DOWN) {
                    close();
                }
                break;
            default:
                // All keys other than Back go through normal dispatch, and its return value is
                // passed on.
                b = super.dispatchKeyEvent(event);
        }
        return b;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics session opens here and is closed in onPause. StatInfo.startStat gets 1 on
        // resume and 0 on pause, so the two calls stay paired.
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
