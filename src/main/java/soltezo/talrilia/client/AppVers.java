/*
 * Holds process-wide static flags and counters that screens use to tell each other what changed,
 * plus a reference to the home activity so refresh requests can reach it. The change counters add
 * up deltas until a caller resets them with zero.
 */
package soltezo.talrilia.client;

import com.talrilia.weibo.HomeActivity;

import soltezo.talrilia.pojo.Article;

public class AppVers {
	private static boolean grade=false;//引导升级标识
	/**
	 * Set by the home screen so setRefresh can reach it; until then it is null and setRefresh does
	 * nothing.
	 */
	private static HomeActivity homeActivity;
	private static int doRefresh=-1;
	private static int followerChange=0;//关注变化标识
	private static int ArticleChange=0;//已发微博变化标识
	private static int NotSentChange=0;//草稿箱变化标识
	private static int follower=0;//关注
	private static int recommendCount=0;//推荐
	private static Article newArticle;
	private static boolean notificationChange=false;
	private static boolean update=true;//是否检查更新
	public static HomeActivity getHomeActivity() {
		return homeActivity;
	}

	public static void setHomeActivity(HomeActivity homeActivity) {
		AppVers.homeActivity = homeActivity;
	}

	public static boolean isNotificationChange() {
		return notificationChange;
	}

	public static void setNotificationChange(boolean notificationChange) {
		AppVers.notificationChange = notificationChange;
	}
	
	/**
	 * Values 0 to 3 mark the matching refresh view on the home activity; any other value is
	 * ignored.
	 */
	public static void setRefresh(int from){
		if(homeActivity!=null){
			if(from==0){
				homeActivity.setRefreshView0(true);
			}else if(from==1){
				homeActivity.setRefreshView1(true);
			}else if(from==2){
				homeActivity.setRefreshView2(true);
			}else if(from==3){
				homeActivity.setRefreshView3(true);
			}
		}
	}
	
	public static int getFollower() {
		return follower;
	}

	public static void setFollower(int follower) {
		AppVers.follower = follower;
	}

	public static int getDoRefresh() {
		return doRefresh;
	}

	public static void setDoRefresh(int doRefresh) {
		AppVers.doRefresh = doRefresh;
	}

	public static int getFollowerChange() {
		return followerChange;
	}
	
	/**
	 * Zero resets the counter; any other value is added as a delta, so a call with 2 followed by
	 * one with -1 leaves 1.
	 */
	public static void setFollowerChange(int followerChange) {
		if(followerChange==0){
			AppVers.followerChange=followerChange;
		}else{
			AppVers.followerChange +=followerChange;
		}
	}

	public static boolean isGrade() {
		return grade;
	}

	public static void setGrade(boolean grade) {
		AppVers.grade = grade;
	}

	public static int getRecommendCount() {
		return recommendCount;
	}

	public static void setRecommendCount(int recommendCount) {
		AppVers.recommendCount = recommendCount;
	}

	public static int getArticleChange() {
		return ArticleChange;
	}

	/**
	 * Same rule as setFollowerChange: zero resets, other values accumulate.
	 */
	public static void setArticleChange(int articleChange) {
		if(articleChange==0){
			AppVers.ArticleChange = articleChange;
		}else{
			AppVers.ArticleChange += articleChange;
		}
	}

	public static int getNotSentChange() {
		return NotSentChange;
	}

	/**
	 * Zero resets; other values are added to the current count.
	 */
	public static void setNotSentChange(int notSentChange) {
		if(notSentChange==0){
			AppVers.NotSentChange = notSentChange;
		}else{
			AppVers.NotSentChange += notSentChange;
		}
	}

	public static Article getNewArticle() {
		return newArticle;
	}

	public static void setNewArticle(Article newArticle) {
		AppVers.newArticle = newArticle;
	}

	public static boolean isUpdate() {
		return update;
	}

	public static void setUpdate(boolean update) {
		AppVers.update = update;
	}
}
