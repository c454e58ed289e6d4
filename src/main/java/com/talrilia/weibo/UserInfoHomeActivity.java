/*
 * Hosts a five-tab user page as an ActivityGroup, placing the decor view of a child activity in a
 * frame below the tabs. The user and the starting tab come either from an "id" URI query parameter
 * or from the "key", "uid" and "uname" extras. The key is mapped to a tab index, and the last two
 * tabs are hidden unless the uid matches the logged-in user. A mask image first sits inside the
 * selected tab's layout. On the first click, replace and changeTop move it into the bottom bar,
 * and from then on each tab change slides it with a TranslateAnimation.
 */
package com.talrilia.weibo;

import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.pojo.LoginInfo;

public class UserInfoHomeActivity extends ActivityGroup {

    private RelativeLayout btoomLayout;
    private RelativeLayout layout;
    private RelativeLayout layout1;
    private RelativeLayout layout2;
    private RelativeLayout layout3;
    private RelativeLayout layout4;
    private RelativeLayout layout5;

    private ImageView tab1;
    private ImageView tab2;
    private ImageView tab3;
    private ImageView tab4;
    private ImageView tab5;
    /**
     * Decor view of the child activity currently shown in the frame.
     */
    private View selfActivity;

    /**
     * Target user id; it stays 0 when neither the URI nor the extras supply it.
     */
    private long uid;

    private String uname = "";

    /**
     * Incoming selection key; selectedTab overwrites it with the key passed to the child it
     * starts.
     */
    private String key = "USERINFO";
    private Boolean isSelf = false;

    /**
     * Selected tab, from 0 to 4; it stays 0 when the key matches none of the known values.
     */
    private int index = 0;

    /**
     * Set once the static mask has been moved into the bottom bar, so the move happens only on the
     * first click.
     */
    private boolean isAdd = false;

    /**
     * Current X translation of the moving mask relative to firstLeft; it starts at 0 and each
     * animation begins from it.
     */
    private int startLeft;

    /**
     * Left margin given to the moving mask in the bottom bar; animation targets are measured from
     * it.
     */
    private int firstLeft;
    private int select_width;
    private int select_height;
    private ImageView first;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userhome);
        Intent intent = this.getIntent();
        if (intent != null) {
            // When a URI is present the extras are not read, so only "id" counts on that path.
            Uri uri = intent.getData();
            if (uri != null) {
                String atid = uri.getQueryParameter("id");
                if (atid != null && !atid.equals("")) {
                    key = "USER";
                    // A non-numeric id makes parseLong throw a NumberFormatException.
                    uid = Long.parseLong(atid);
                }
            } else {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    if (bundle.containsKey("key")) {
                        key = bundle.getString("key");
                    }
                    if (bundle.containsKey("uid")) {
                        uid = bundle.getLong("uid");
                    }
                    if (bundle.containsKey("uname")) {
                        uname = bundle.getString("uname");
                    }
                }
            }

        }
        LoginInfo info = Talrilia.getInstance().getLogin(this.getApplicationContext());
        if (info != null) {
            // The self check compares uid with the logged-in user's id; if no login info is found,
            // isSelf stays false and two tabs are hidden.
            if (uid == info.getUserid()) {
                isSelf = true;
            }
        }
        // For example, key "TOPIC" gives index 3, while a key such as the default "USERINFO"
        // matches nothing and leaves index at 0.
        if (key.equals("FOLLOW")) {
            index = 0;
        } else if (key.equals("FOLLWERS")) {
            index = 1;
        } else if (key.equals("USER")) {
            index = 2;
        } else if (key.equals("TOPIC")) {
            index = 3;
        } else if (key.equals("RECOMMEND")) {
            index = 4;
        }
        // initUI must run first, because selectedTab sets images on tab1 through tab5.
        initUI();
        selectedTab(index);

    }

    private void initUI() {
        btoomLayout = (RelativeLayout) findViewById(R.id.btoomLayout);
        layout = (RelativeLayout) findViewById(R.id.root);

        layout1 = (RelativeLayout) findViewById(R.id.layout1);
        layout2 = (RelativeLayout) findViewById(R.id.layout2);
        layout3 = (RelativeLayout) findViewById(R.id.layout3);
        layout4 = (RelativeLayout) findViewById(R.id.layout4);
        layout5 = (RelativeLayout) findViewById(R.id.layout5);
        // For other users only the first three tabs stay visible.
        if (!isSelf) {
            layout4.setVisibility(View.GONE);
            layout5.setVisibility(View.GONE);
        }
        layout1.setOnClickListener(onClickListener);
        layout2.setOnClickListener(onClickListener);
        layout3.setOnClickListener(onClickListener);
        layout4.setOnClickListener(onClickListener);
        layout5.setOnClickListener(onClickListener);

        tab1 = (ImageView) findViewById(R.id.tab1);
        tab2 = (ImageView) findViewById(R.id.tab2);
        tab3 = (ImageView) findViewById(R.id.tab3);
        tab4 = (ImageView) findViewById(R.id.tab4);
        tab5 = (ImageView) findViewById(R.id.tab5);

        android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, so the mask is centred in its tab.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        first = new ImageView(this);
        first.setTag("first");
        first.setImageResource(R.drawable.btn_mask);
        // The mask is inserted at child position 0, so it is drawn beneath the tab's own views.
        switch (index) {
            case 0:
                layout1.addView(first, 0, layoutParams);
                index = 0;
                break;
            case 1:
                layout2.addView(first, 0, layoutParams);
                index = 1;
                break;
            case 2:
                layout3.addView(first, 0, layoutParams);
                index = 2;
                break;
            case 3:
                layout4.addView(first, 0, layoutParams);
                index = 3;
                break;
            case 4:
                layout5.addView(first, 0, layoutParams);
                index = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Must run while index still names the tab that holds the static mask, which is why the click
     * listener calls it before changing index.
     */
    private void replace() {
        switch (index) {
            case 0:
                changeTop(layout1);
                break;
            case 1:
                changeTop(layout2);
                break;
            case 2:
                changeTop(layout3);
                break;
            case 3:
                changeTop(layout4);
                break;
            case 4:
                changeTop(layout5);
                break;
            default:
                break;
        }
    }

    // Replaces the static highlight inside the tab with a movable one in the bottom bar
    private void changeTop(RelativeLayout rlayout) {
        // Width and height are read here, so the views must already be laid out; this holds
        // because it runs only from a click.
        ImageView firstView = (ImageView) rlayout.findViewWithTag("first");
        select_width = firstView.getWidth();
        select_height = firstView.getHeight();
        android.widget.RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                select_width, select_height);
        // The margin is the parent layout's left plus the mask's own left within it. For example,
        // a parent at 120 and a mask at 10 give leftMargin 130, and firstLeft becomes 130.
        layoutParams.leftMargin = ((RelativeLayout) firstView.getParent()).getLeft()
                + firstView.getLeft();
        layoutParams.topMargin = ((RelativeLayout) firstView.getParent()).getTop()
                + firstView.getTop();
        firstLeft = ((RelativeLayout) firstView.getParent()).getLeft() + firstView.getLeft();
        ImageView moveView = new ImageView(this);
        moveView.setTag("move");
        moveView.setImageResource(R.drawable.btn_mask);
        btoomLayout.addView(moveView, 0, layoutParams);
        // Removing the static mask leaves the moving mask as the only highlight.
        rlayout.removeView(firstView);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!isAdd) {

                replace();
                isAdd = true;
            }
            int width = 0;
            int i = 0;
            boolean run = false;
            // The moving mask is found by its "move" tag under the root layout.
            ImageView moveView = (ImageView) layout.findViewWithTag("move");
            // Each tab layout's tag must be a string holding a digit from 0 to 4, or this cast or
            // parse throws.
            int tag = Integer.parseInt((String) v.getTag());
            switch (tag) {
                case 0:
                    if (index != 0) {
                        // i is the centre of tab1 and width is the left edge that centres the mask
                        // on it. For example, parent left 200, tab left 20 and tab width 60 give i
                        // 250, and with select_width 80 width becomes 210.
                        i = ((RelativeLayout) tab1.getParent()).getLeft() + tab1.getLeft()
                                + tab1.getWidth() / 2;
                        width = i - select_width / 2;
                        index = 0;
                        run = true;
                        selectedTab(index);
                    }
                    break;
                case 1:
                    if (index != 1) {
                        i = ((RelativeLayout) tab2.getParent()).getLeft() + tab2.getLeft()
                                + tab2.getWidth() / 2;
                        width = i - select_width / 2;
                        index = 1;
                        run = true;
                        selectedTab(index);
                    }
                    break;
                case 2:
                    if (index != 2) {
                        i = ((RelativeLayout) tab3.getParent()).getLeft() + tab3.getLeft()
                                + tab3.getWidth() / 2;
                        width = i - select_width / 2;
                        index = 2;
                        run = true;
                        selectedTab(index);
                    }
                    break;
                case 3:
                    if (index != 3) {
                        i = ((RelativeLayout) tab4.getParent()).getLeft() + tab4.getLeft()
                                + tab4.getWidth() / 2;
                        width = i - select_width / 2;
                        index = 3;
                        run = true;
                        selectedTab(index);
                    }
                    break;
                case 4:
                    if (index != 4) {
                        i = ((RelativeLayout) tab5.getParent()).getLeft() + tab5.getLeft()
                                + tab5.getWidth() / 2;
                        width = i - select_width / 2;
                        index = 4;
                        run = true;
                        selectedTab(index);
                    }
                    break;
                default:
                    break;
            }
            // Clicking the tab that is already selected neither animates nor reloads the child.
            if (run) {
                // The translation runs from the previous offset to width minus firstLeft; with
                // width 210 and firstLeft 130 it ends at 80. startLeft stores 80 so the next slide
                // starts there, and setFillAfter keeps the mask at the end position.
                TranslateAnimation anim = new TranslateAnimation(startLeft, width - firstLeft, 0, 0);
                startLeft = width - firstLeft;
                anim.setDuration(200);
                anim.setFillAfter(true);
                moveView.startAnimation(anim);
            }

        }
    };

    /**
     * Clears the frame, resets all five icons, starts the chosen child and adds its decor view,
     * then sets the highlighted icon. The parameter shadows the field of the same name. Every
     * child uses the id "SelfActivity" with FLAG_ACTIVITY_CLEAR_TOP, which makes
     * LocalActivityManager restart the child under that id instead of reusing the existing one. An
     * index outside 0 to 4 leaves the frame empty with no icon highlighted.
     */
    private void selectedTab(int index) {
        LinearLayout framelayout = (LinearLayout) findViewById(R.id.framelayout);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        framelayout.removeAllViews();
        tab1.setImageResource(R.drawable.gz);
        tab2.setImageResource(R.drawable.bgz);
        tab3.setImageResource(R.drawable.bw);
        tab4.setImageResource(R.drawable.m_menu_black);
        tab5.setImageResource(R.drawable.m_menu_tj);
        if (index == 0) {
            key = "FOLLOW";
            Intent intent = new Intent(this, UsersSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("uid", uid);
            bundle.putString("uname", uname);
            bundle.putString("key", key);
            intent.putExtras(bundle);
            selfActivity = getLocalActivityManager()
                    .startActivity("SelfActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView();
            framelayout.addView(selfActivity, mParams);
            tab1.setImageResource(R.drawable.gz_h);
        } else if (index == 1) {
            key = "FOLLWERS";
            Intent intent = new Intent(this, UsersSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("uid", uid);
            bundle.putString("uname", uname);
            bundle.putString("key", key);
            intent.putExtras(bundle);
            selfActivity = getLocalActivityManager()
                    .startActivity("SelfActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView();
            framelayout.addView(selfActivity, mParams);
            tab2.setImageResource(R.drawable.bgz_h);
        } else if (index == 2) {
            key = "USER";
            Intent intent = new Intent(this, SelfActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("uid", uid);
            bundle.putString("uname", uname);
            bundle.putString("key", key);
            intent.putExtras(bundle);
            selfActivity = getLocalActivityManager()
                    .startActivity("SelfActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView();
            framelayout.addView(selfActivity, mParams);
            tab3.setImageResource(R.drawable.bw_h);
        } else if (index == 3) {
            key = "USER";
            // The topics tab embeds TopicListActivity, passing the same extras as the other user
            // tabs.
            Intent intent = new Intent(this, TopicListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong("uid", uid);
            bundle.putString("uname", uname);
            bundle.putString("key", key);
            intent.putExtras(bundle);
            selfActivity = getLocalActivityManager()
                    .startActivity("SelfActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView();
            framelayout.addView(selfActivity, mParams);
            tab4.setImageResource(R.drawable.m_menu_black_h);
        } else if (index == 4) {
            key = "RECOMMEND";
            // The recommend child receives only the key, not the user id or name.
            Intent intent = new Intent(this, RecommendListActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", key);
            intent.putExtras(bundle);
            selfActivity = getLocalActivityManager()
                    .startActivity("SelfActivity", intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .getDecorView();
            framelayout.addView(selfActivity, mParams);
            tab5.setImageResource(R.drawable.m_menu_tj_h);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics start here and stop in onPause, matching the calls in TopicListActivity.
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
