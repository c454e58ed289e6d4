/*
 * Shows the topics the logged-in user follows, as fetched by the Talrilia singleton's
 * topicAttention call, in a pull-down list. The list loads once from onCreate through loadlist,
 * and again on each pull-down or home-button refresh. Tapping a row opens SelfActivity for that
 * topic's name. When a result comes back with code 107 and a "trends" extra, the matching topic is
 * removed from the list locally. The field source holds the shown list and is shared by the load
 * callbacks and the result handler, while mAdapter is rebuilt around it on each successful load.
 */
package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.adapter.TopicAdapter;
import soltezo.talrilia.client.Talrilia;
import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.pojo.Topic;
import soltezo.talrilia.pojo.Topics;
import soltezo.talrilia.ui.PullDownListView;
import soltezo.talrilia.ui.ScrollOverListView;

public class TopicListActivity extends Activity {

    /**
     * List backing the current adapter; it is replaced on each successful load and changed in
     * place by onActivityResult.
     */
    private List<Topic> source;
    private TopicAdapter mAdapter;
    ScrollOverListView mListView;
    PullDownListView pulllist;
    private String key = "TopicList_1";

    int now_index = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topiclist);

        Button returnbtn = (Button) this.findViewById(R.id.returnbtn);
        returnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicListActivity.this.finish();
            }
        });
        Button homebtn = (Button) this.findViewById(R.id.homebtn);
        homebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button runs the same refresh path as a pull-down gesture.
                pulllist.doRefresh();
            }
        });
        TextView bartitle = (TextView) this.findViewById(R.id.bartitle);
        bartitle.setText("我关注的话题");

        pulllist = (PullDownListView) this.findViewById(R.id.topic_list);
        pulllist.setCount(-1);
        pulllist.setOnPullDownListener(new PullDownListView.OnPullDownListener(){

            @Override
            public void onRefresh() {
                // When offline, notifyDidRefresh is still called so the pull-down indicator does
                // not stay spinning.
                if (AndroidHelper.checkNetWork(TopicListActivity.this)) {
                    Talrilia.getInstance().topicAttention(new Talrilia.TopicsCallback() {

                        @Override
                        public void Loaded(Topics data) {

                            // A null response is reported as a network problem, while a response
                            // with null topics keeps the list already shown.
                            if (data != null) {
                                if (data.getTopics() != null) {
                                    source = data.getTopics();
                                    mAdapter = new TopicAdapter(source, TopicListActivity.this,
                                            key);
                                    mListView.setAdapter(mAdapter);
                                }
                            } else {
                                AndroidHelper.showMsg(TopicListActivity.this, getResources()
                                        .getString(R.string.nonetwork));
                            }
                            pulllist.notifyDidRefresh();
                        }
                    });
                } else {
                    pulllist.notifyDidRefresh();
                }
            }

            @Override
            public void onMore() {
                if (AndroidHelper.checkNetWork(TopicListActivity.this)) {
                    pulllist.notifyDidMore();
                } else {
                    pulllist.notifyDidMore();
                }
            }

        });
        // mListView is assigned before loadlist starts below, because the load callbacks call
        // setAdapter on it.
        mListView = pulllist.getListView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = view.getTag();
                // Rows with no tag are ignored, and a tagged row's tag is treated as its Topic.
                if (obj != null) {
                    Topic toppic = (Topic) obj;
                    Intent intent = new Intent(TopicListActivity.this, SelfActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key", "TRENDS");
                    bundle.putString("from", "TopicListActivity");
                    bundle.putBoolean("close", true);
                    bundle.putString("trends", toppic.getName());
                    intent.putExtras(bundle);
                    // onActivityResult checks the result code, not this request code, so a child
                    // must return 107 as its result for the removal to happen.
                    startActivityForResult(intent, 107);
                }
            }
        });
        pulllist.enableAutoFetchMore(false, 1);
        loadlist();
    }

    /**
     * Does the initial load and, unlike refresh, always ends with an adapter set: null topics
     * clear the current list, and a missing list becomes an empty one. Completion is reported with
     * notifyDidLoad rather than notifyDidRefresh.
     */
    private void loadlist() {
        if (AndroidHelper.checkNetWork(this)) {
            Talrilia.getInstance().topicAttention(new Talrilia.TopicsCallback() {

                @Override
                public void Loaded(Topics data) {

                    if (data != null) {
                        if (data.getTopics() != null) {
                            TopicListActivity.this.source = data.getTopics();
                        } else if (TopicListActivity.this.source != null) {
                            TopicListActivity.this.source.clear();
                        }
                    } else {
                        AndroidHelper.showMsg(TopicListActivity.this, getResources().getString(R.string.nonetwork));
                    }
                    // Ensures source is non-null, so the adapter is always created even after a
                    // failed first fetch.
                    if (TopicListActivity.this.source == null) {
                        TopicListActivity.this.source = new ArrayList<Topic>();
                    }
                    if (TopicListActivity.this.source != null) {
                        mAdapter = new TopicAdapter(TopicListActivity.this.source, TopicListActivity.this,
                                TopicListActivity.this.key);
                        mListView.setAdapter(mAdapter);
                    }
                    pulllist.notifyDidLoad();
                }
            });
        } else {
            pulllist.notifyDidLoad();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data is required here, and the result code must be 107 with a "trends" extra; anything
        // else leaves the list unchanged.
        if (data != null) {
            Bundle bundle = data.getExtras();
            if (resultCode == 107) {
                if (bundle.containsKey("trends")) {
                    String trends = bundle.getString("trends");
                    if (source != null) {
                        // Removes only the first topic whose name equals the returned one; the
                        // break stops the for-each from going on after the removal changed the
                        // list.
                        for (Topic topic : source) {
                            if (topic.getName().equals(trends)) {
                                source.remove(topic);
                                break;
                            }
                        }
                        // The adapter was constructed with this list, and this call asks it to
                        // redraw after the removal.
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Analytics start here and stop in onPause, and StatInfo receives 1 on resume and 0 on
        // pause.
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
