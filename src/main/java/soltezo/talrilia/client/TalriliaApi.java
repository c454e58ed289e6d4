/*
 * Wraps a remote HTTP service: each public method builds a request address, sends it through the
 * one shared HttpClient and hands the Response to a matching result object's constructor. Relative
 * paths go through the protected get and post helpers, which append an appkey query parameter and
 * put baseURL in front. Absolute addresses on other hosts call the client directly and skip that
 * step. Credentials given to setUserAndPwd are pushed into the client, and calls made with
 * authenticated set to true depend on them. Most methods catch HttpException, print it and return
 * null, so callers must check for null.
 */
package soltezo.talrilia.client;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soltezo.talrilia.http.HttpClient;
import soltezo.talrilia.http.HttpException;
import soltezo.talrilia.http.PostParameter;
import soltezo.talrilia.http.Response;
import soltezo.talrilia.pojo.BlackUsers;
import soltezo.talrilia.pojo.Comments;
import soltezo.talrilia.pojo.Commentss;
import soltezo.talrilia.pojo.GetPwdInfo;
import soltezo.talrilia.pojo.Isfollowed;
import soltezo.talrilia.pojo.LoginInfo;
import soltezo.talrilia.pojo.Messages;
import soltezo.talrilia.pojo.ModifyLogoResult;
import soltezo.talrilia.pojo.Notification;
import soltezo.talrilia.pojo.Ralation;
import soltezo.talrilia.pojo.RecommendCounts;
import soltezo.talrilia.pojo.Recommends;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.Result4Syn;
import soltezo.talrilia.pojo.ReturnInfo;
import soltezo.talrilia.pojo.Status;
import soltezo.talrilia.pojo.Statuses;
import soltezo.talrilia.pojo.Stocks;
import soltezo.talrilia.pojo.Topics;
import soltezo.talrilia.pojo.User;
import soltezo.talrilia.pojo.Users;

public class TalriliaApi{

    /**
     * Copies of the values last passed to the client; setUserPwd reuses user, useToken and token
     * from here when only the password changes.
     */
    private String user, password;
    private boolean useToken; // whether use token to authenticate
    private String token; // token content

    /**
     * Created once in the constructor and shared by every request, so credentials set on it apply
     * to all later authenticated calls from this instance.
     */
    protected HttpClient http = null;

    /**
     * Computed when the instance is built, from whatever Configuration.getScheme() returns at that
     * time; the helpers append relative paths such as "user/show.xml" directly after the trailing
     * slash.
     */
    private String baseURL = Configuration.getScheme() + "api.t.talrilia.com/";
    /**
     * Sent as the appkey query parameter by the get and post helpers, and as an appKey form field
     * by setting, recommendNew, recommendDelete, blackAdd and the topic calls.
     */
    private String appKey = "YOUR_APP_KEY";
    
    /**
     * The client must exist before any request method runs, because every method dereferences
     * http.
     */
    public  TalriliaApi() {
        http = new HttpClient();
    }
    
	/**
	 * Sends url through the post helper with no form fields, so url must be relative to baseURL;
	 * the body is read only for the empty-string check and nothing is returned.
	 */
	public void apiTest(String url) {
		try {
			Response res = post(url, null, true);
			if (res != null && !res.asString().equals("")) {
				int a = 2;
				int b = a - 3;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}
	
	
	
	  /**
	   * Logs in against a separate registration host with a plain http.get, so neither baseURL,
	   * nor appkey, nor the authenticated flag is involved; returns null if the request or the GBK
	   * encoding fails.
	   */
	  public LoginInfo login(String user,String pwd) {
		  	LoginInfo ret = null;
	        try {
	            // The user name is percent-encoded as GBK bytes, so non-ASCII names reach the
	            // server in that charset.
	            String url = "http://reg.talrilia.com/wapreg/login.aspx?username=" + java.net.URLEncoder.encode(user,"GBK") +"&password="+pwd;
	            Response res;
	           
	            try {
	            	res = http.get(url);
	            	 ret = new LoginInfo(res);
	  	            if (ret != null) {
                        // Keeps the password the caller typed on the result, so whoever receives
                        // the LoginInfo has it together with the login reply.
                        ret.setUserpwd(pwd);
                    }
	            } catch (HttpException e) {
	                e.printStackTrace();
	            }
	            
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        return ret;
	    }
	  
	  /**
	   * Requests a password lookup for name on the registration host; like login, it skips the
	   * helpers and returns null on any failure.
	   */
	  public GetPwdInfo getpassword(String name) {
		  GetPwdInfo ret = null;
	        try {
	            String url = "http://reg.talrilia.com/wapreg/getpassword.aspx?name=" + java.net.URLEncoder.encode(name,"GBK");
	            Response res;
	           
	            try {
	            	res = http.get(url);
	            	 ret = new GetPwdInfo(res);
	            } catch (HttpException e) {
	                e.printStackTrace();
	            }
	            
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        return ret;    
	    }
	  
	  
	  /**
	   * Sends the name, the old password and the new password as GBK-encoded query values in one
	   * GET, and wraps the reply in ReturnInfo.
	   */
	  public ReturnInfo modifypassword(String name,String oldpwd,String newpwd) {
		    ReturnInfo ret = null;
	        try {
	            String url = "http://reg.talrilia.com/wapreg/modifypassword.aspx?name=" + java.net.URLEncoder.encode(name,"GBK") + "&oldpwd=" + java.net.URLEncoder.encode(oldpwd,"GBK") + "&newpwd=" + java.net.URLEncoder.encode(newpwd,"GBK");
	            Response res;
	            try {
	            	res = http.get(url);
	            	 ret = new ReturnInfo(res);
	            } catch (HttpException e) {
	                e.printStackTrace();
	            }
	            
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        return ret;    
	    }
	  
	  
	  /**
	   * Uploads the raw image bytes to the photo host with the token in the query string; there is
	   * no catch block here and no null check, so the result depends entirely on what
	   * http.post(url, byte[]) returns.
	   */
	  public ModifyLogoResult modifylogo(String token,byte[] image){
		  String url ="http://post.photo.talrilia.com/upload/logoCutStream_Mobile.aspx?token="+token;
			Response res = http.post(url,image);
			ModifyLogoResult ret = new ModifyLogoResult(res);
		  return ret;
	  }

    /**
     * Sends stockdata as a POST form field through httpRequest, with authenticated set to false,
     * and passes the text "userToken=" followed by the token as the last argument; a null Response
     * leaves the result null.
     */
    public Result4Syn synMyGoods(String stockdata, String token) {
        Result4Syn ret = null;
        String url = "http://mymoney.tool.talrilia.com/2012/rest/syngrplist.aspx";
        Response res;
        try {
            res = http.httpRequest(url, new PostParameter[] { new PostParameter("stockdata",
                    stockdata) }, false, "POST", "userToken=" + token);
            if (res != null) {
                ret = new Result4Syn(res);
            }
        } catch (HttpException e1) {
            e1.printStackTrace();
        }
        return ret;
    }

    /**
     * An empty id asks for the signed-in user at "user/show.xml" with authentication on, while any
     * other id reads that user's public profile without it; a null id throws NullPointerException
     * at equals.
     */
    public User user(String id) {
        String url;
        boolean authencate;
        User us = null;
        Response res;
        if (id.equals("")){
            url = "user/show.xml";
            authencate = true;
        }else{
            url = "user/show/" + id + ".xml";
            authencate = false;
        }
        try{
            // Any HttpException from this call skips the User constructor, so the method returns
            // null.
            res = get(url, authencate);
            us = new User(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return us;
    }
    
    /**
     * Returns one page of the accounts that id follows; count and page go straight into the query,
     * e.g. id "7", count 20, page 2 gives "user/follows/7.xml?count=20&page=2".
     */
    public Users follows(String id, int count, int page) {
        String url="user/follows/" + id + ".xml?count=" + count +
        "&page=" + page;
        Users uss = null;
        Response res;
        try{
            res = get(url, false);
            uss= new Users(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return uss;
    }
    
    /**
     * Mirror of follows for the accounts following id; this call is also unauthenticated.
     */
    public Users followers(String id, int count, int page) {
        String url="user/followers/" + id + ".xml?count=" + count
        + "&page=" + page;
        Users uss = null;
        Response res;
        try{
            res = get(url, false);
            uss = new Users(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return uss;
    }
    
    /**
     * Follows id by sending an authenticated GET, not a POST; the Result reports the outcome.
     */
    public Result followcreate(String id){
        String url="follow/create/" + id + ".xml";
        Response res;
        Result ret = null;
        
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Unfollows id the same way as followcreate: an authenticated GET on the destroy path.
     */
    public Result followdestroy(String id){
        Result ret = null;
        String url="follow/destroy/" + id + ".xml";
        Response res;
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Asks how two accounts relate to each other; both ids go into the query without encoding.
     */
    public Ralation followshow(String sourceid, String targetid){
        Ralation ret = null;
        String url="follow/show.xml?"
            + "sourceid=" + sourceid + "&targetid=" + targetid;
        Response res;
        try{
            res = get(url, true);
            ret = new Ralation(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Uses the post helper with null form fields and without authentication, and asks for the json
     * path while most other lists ask for xml.
     */
    public Statuses publictimeline(int count , int page){
        String url = "public/timeline.json?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = post(url, null, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * The signed-in user's timeline; no id is sent, so the server relies on the credentials set on
     * the client.
     */
    public Statuses timeline(int count , int page){
        String url = "user/timeline.xml?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, true);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * Another user's timeline, read without authentication; id becomes a path segment.
     */
    public Statuses usertimeline(String id, int count , int page){
        String url = "user/" + id + "/timeline.xml?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * Posts that mention the signed-in user, fetched page by page with an authenticated GET.
     */
    public Statuses userat(int count , int page){
        String url = "user/at.xml?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, true);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * Comments addressed to the signed-in user, paged like the timelines.
     */
    public Comments usercomments(int count, int page) {
        Comments cts = null;
        String url="user/comments.xml?count="+ count + "&page=" + page ;
        Response res;
        try{
            res = get(url, true);
            cts= new Comments(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return cts;
    }
    
    /**
     * Reads one post by id without authentication.
     */
    public Status articleshow(String id){
        Status ret = null;
        String url="article/show/" + id + ".xml";
        Response res;
        try{
            res = get(url, false);
            ret = new Status(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Posts new content with an optional image through an absolute address and a multipart-style
     * client call, so no appkey is appended; a null Response leaves the result null, and this
     * method has no catch block.
     */
    public Status articlenew(String content, byte[] image){
        Status ret = null;
        String url="http://api.t.talrilia.com/article/new.xml";
        Response res;
        res = http.post(url, new PostParameter[] { new PostParameter("content", content)
                }, image, true);
        if (res != null) {
            ret = new Status(res);
        }
        return ret;
    }
    
    /**
     * Always forwards first; when reply is true it then posts the same content as a reply to id,
     * passing forward through. A null reply throws NullPointerException when it is unboxed.
     */
    public Status forward(String content, String id, int forward,
            Boolean reply) {
        Status st;
        st = articleforward(content, id);

        if (reply) {
            Commentss cts = articlereply(content, forward, id);
            // Only when both calls produced objects is the reply's success flag and status code
            // copied into the second fields of st; otherwise st keeps whatever those fields held.
            if (st != null && cts != null) {
                st.setIs_success2(cts.getIs_success());
                st.setStatus_code2(cts.getStatus_code());
            }
        }
        return st;
    }
    
    /**
     * Reposts id with content as a form field, authenticated; returns null if the request fails.
     */
    public Status articleforward(String content,String id) {
        
        Status ret = null;
        String url="article/forward/" + id + ".xml";
        Response res;
        try{
            res = post(url, 
                    new PostParameter[]{new PostParameter("content", content)}, true);
            ret = new Status(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * delete is the id of the post to remove, sent as a path segment in an authenticated GET.
     */
    public Result articledelete(String delete) {
        Result ret = null;
        String url= "article/delete/" + delete + ".xml";
        Response res;
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Comments on one post, paged and read without authentication.
     */
    public Comments weibocomments(String id, int count, int page){
        Comments cts = null;
        String url= "article/comments/"
                + id + ".xml?count=" + count + "&page=" + page;
        Response res;
        try{
            res = get(url, false);
            cts = new Comments(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return cts;
    }
    
    /**
     * Replies to post id; forward is sent as an int form field next to content, and the reply
     * comes back as Commentss.
     */
    public Commentss articlereply(String content, int forward, String id) {
        Commentss ret = null;
        String url="article/reply/" + id + ".xml";
        Response res;
        try{
            res = post(url, 
                    new PostParameter[]{new PostParameter("content", content),
                    new PostParameter("forward", forward)
                    }, true);
            ret = new Commentss(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * 回复这条评论
     * @param content
     * @param commentid 想要回复的评论的他的id
     * @param commentuserid 想要回复的评论的他的发布者的id
     * @param articleid 想要回复的评论的微博的id
     */
    public Commentss replycomment(String content, String commentid,
            String commentuserid, String articleid){
        // Posts all four values as form fields on a single path, so the ids travel in the body
        // rather than in the address.
        Commentss ret = null;
        String url="article/replycomment.xml";
        Response res;
        try{
            res = post(url, new PostParameter[]{
                    new PostParameter("content", content),
                    new PostParameter("commentid", commentid),
                    new PostParameter("commentuserid", commentuserid),
                    new PostParameter("articleid", articleid),
            }, true);
            ret = new Commentss(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Deletes a comment by id through an authenticated GET, as articledelete does for posts.
     */
    public Result deletecomment(String delete) {
        Result ret = null;
        String url= "article/deletecomment/" + delete + ".xml";
        Response res;
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Stock-related post list, read without authentication and paged by count and page.
     */
    public Statuses stockjiepan(int count , int page){
        String url = "stock/jiepan.xml?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }

    /**
     * Asks for json rather than xml; the reply still goes to the Statuses constructor.
     */
    public Statuses stockall(int count , int page){
        String url = "stock/all.json?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * Uses Matcher.matches, so the whole string must fit the pattern: with "[0-9]+", "600000"
     * gives true while "60a" and "" give false. The pattern is compiled again on each call.
     */
    private Boolean test(String strPattern, String str) {
        Boolean ret = false;
        Pattern pattern = Pattern.compile(strPattern);
        Matcher m = pattern.matcher(str);
        if (m.matches()) {
            ret = true;
        }
        return ret;
    }
    
    /**
     * Chooses between two endpoints from the form of id; the numeric path is built first and kept
     * unless id fails the digit test.
     */
    public Statuses stock(String id, int count , int page){
        Statuses sts = null;
        String strPattern = "[0-9]+";
        String url = "stock/" + id + ".xml?count=" + count + "&page=" + page;
        // a non-numeric id is looked up as a stock name
        if (!test(strPattern, id)) {
            try {
                // For id "abc", count 20 and page 1 this becomes
                // "stock/name.xml?stockname=abc&count=20&page=1", and the get helper then appends
                // "&appkey=". If UTF-8 encoding fails, url keeps the numeric form built above.
                url = "stock/name.xml?stockname="
                        + java.net.URLEncoder.encode(id, "UTF-8") + "&count="
                        + count + "&page=" + page;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Response res;
        try{
            res = get(url, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * The signed-in user's own stock list, parsed into Stocks instead of Statuses.
     */
    public Stocks mystocks(int count , int page){
        String url = "stock/mystocks.xml?count=" + count + "&page=" + page ;
        Stocks ret = null;
        Response res;
        try{
            res = get(url, true);
            ret = new Stocks(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Adds stockcode to the user's list; note the json extension here, while stockdelete uses xml.
     */
    public Result stockadd(String stockcode){
        String url = "stock/add/" + stockcode + ".json";
        Result ret = null;
        Response res;
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Removes stockcode from the signed-in user's list through an authenticated GET.
     */
    public Result stockdelete(String stockcode){
        String url = "stock/delete/" + stockcode + ".xml";
        Result ret = null;
        Response res;
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Sends q, count and page as POST form fields without authentication; the path has no '?', so
     * the helper appends "?appkey=".
     */
    public Statuses searchtopic(String q, int count , int page){ 
        String url = "search/topic.xml";
        Statuses sts = null;
        Response res;
        try{
            res = post(url, new PostParameter[] { 
                    new PostParameter("q", q),
                    new PostParameter("count", count),
                    new PostParameter("page", page),
                }, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * Unlike searchtopic, this one sends its query in the address and with authentication. If
     * UTF-8 encoding fails, the request still goes to "search/user.xml" with no search terms.
     */
    public Users searchuser(String q, int count , int page){
        String url = "search/user.xml";
        Users uss = null;
        Response res;
        try {
            try {
                url += "?q=" + java.net.URLEncoder.encode(q, "UTF-8")
                        + "&count=" + count + "&page=" + page;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            res = get(url, true);
            uss = new Users(res);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        return uss;
    }
    
    /**
     * Messages received by the signed-in user, paged; messageSent below differs only in the path.
     */
    public Messages messageReceived(int count , int page){
        String url = "message/received.xml?count=" + count + "&page=" + page;
        Messages mes = null;
        Response res;
        try{
            res = get(url, true);
            mes = new Messages(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return mes;
    }
    
    public Messages messageSent(int count , int page){
        String url = "message/sent.xml?count=" + count + "&page=" + page;
        Messages mes = null;
        Response res;
        try{
            res = get(url, true);
            mes = new Messages(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return mes;
    }
    
    /**
     * relationname is sent as a form field next to content; the Result reports whether the server
     * accepted the message.
     */
    public Result messageNew(String content, String relationname){
        Result ret = null;
        String url = "message/new.xml";
        Response res;
        try{
            res = post(url, new PostParameter[] { 
                    new PostParameter("content", content),
                    new PostParameter("relationname", relationname),
                }, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Deletes one message by id through an authenticated GET.
     */
    public Result messageDelete(String id){
        Result ret = null;
        String url = "message/delete/" + id + ".xml";
        Response res;
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * The signed-in user's saved posts, returned as Statuses.
     */
    public Statuses collect(int count , int page){
        Statuses sts = null;
        String url = "collect.xml?count=" + count + "&page=" + page ;
        Response res;
        try{
            res = get(url, true);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * Takes a long id, so it converts to decimal text in the path, e.g. 12 gives
     * "collect/add/12.xml".
     */
    public Result collectAdd(long id){
        Result ret = null;
        String url = "collect/add/" + id + ".xml";
        Response res;
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    public Result collectDelete(long id){
        Result ret = null;
        String url = "collect/delete/" + id + ".xml";
        Response res;
        try{
            res = get(url, true);
            ret = new Result(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return ret;
    }
    
    /**
     * Same pattern as the other readers, but the failure is also sent to the Android log under the
     * tag "notification/news" before the stack trace is printed.
     */
    public Notification notificationNews() {
        Notification ret = null;
        String url = "notification/news.xml";
        Response res;
        try {
            res = get(url, true);
            ret = new Notification(res);
        } catch (HttpException e) {
            Log.e("notification/news", e.getMessage());
            e.printStackTrace();
        }
        return ret;
    }
    
    
    /**
     * Updates profile fields through an absolute address with http.post, so appkey travels as a
     * form field instead of a query parameter. onlyName picks between sending just the nickname
     * and sending the other fields, never both.
     */
    public Result setting(String country, String province, String city, 
            int sex, String intro, String qq, String msn, 
            String nickname, boolean onlyName) {
        Result ret = null;
        Response res;
        try {
            String url = "http://api.t.talrilia.com/setting.xml";
            
           
            
            // Collected in a list first because the number of fields depends on which arguments
            // are non-null.
            List<PostParameter> pars = new ArrayList<PostParameter>();
            if (!onlyName) {
                if (country != null) {
                    pars.add(new PostParameter("country", country));
                }
                if (province != null) {
                    pars.add(new PostParameter("province", province));
                }
                if (city != null) {
                    pars.add(new PostParameter("city", city));
                }
                // -1 means leave sex unchanged; any other value, 0 included, is sent.
                if (sex != -1) {
                    pars.add(new PostParameter("sex", sex));
                }
                if (intro != null) {
                    pars.add(new PostParameter("intro", intro));
                }
                if (qq != null) {
                    pars.add(new PostParameter("qq", qq));
                }
                if (msn != null) {
                    pars.add(new PostParameter("msn", msn));
                }
            } else {
                // With onlyName true, every argument except nickname is ignored.
                if (nickname != null) {
                    pars.add(new PostParameter("nickname", nickname));
                }
            }
            // appKey is always added last, so the array is never empty: with onlyName true and a
            // null nickname, ps holds only appKey.
            pars.add(new PostParameter("appKey", appKey));
            // Copies the list into the array type that http.post expects, keeping the order the
            // fields were added in.
            PostParameter[] ps = new PostParameter[pars.size()];
            for (int i = 0; i < pars.size(); i++) {
                ps[i] = pars.get(i);
            }
            res = http.post(url, ps, true);
            ret = new Result(res);
        } catch (HttpException e) {
            e.printStackTrace();
        }
        
        return ret;
    }
    
    /**
     * Popular posts ranked by forwards; the three lists after this differ only in their paths.
     */
    public Statuses allhotForward(int count , int page){
        String url = "allhot/forward.xml?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    public Statuses allhotComments(int count , int page){
        String url = "allhot/comments.xml?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    public Statuses stockhotComments(int count , int page){
        String url = "stockhot/comments.xml?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    public Statuses stockhotForward(int count , int page){
        String url = "stockhot/forward.xml?count=" + count + "&page=" + page ;
        Statuses sts = null;
        Response res;
        try{
            res = get(url, false);
            sts = new Statuses(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return sts;
    }
    
    /**
     * Sends only the fields that are non-null plus appKey, and builds the array the same way
     * setting does.
     */
    public Result recommendNew(String recommendusername, String recommendreason) {
        Result ret = null;
        Response res;
        try {
            String url = "http://api.t.talrilia.com/recommend/new.xml";

            List<PostParameter> pars = new ArrayList<PostParameter>();

            if (recommendusername != null) {
                pars.add(new PostParameter("recommendusername",
                        recommendusername));
            }
            if (recommendreason != null) {
                pars.add(new PostParameter("recommendreason", recommendreason));
            }
            pars.add(new PostParameter("appKey", appKey));

            PostParameter[] ps = new PostParameter[pars.size()];
            for (int i = 0; i < pars.size(); i++) {
                ps[i] = pars.get(i);
            }
            res = http.post(url, ps, true);
            ret = new Result(res);
        } catch (HttpException e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * recommenduserid goes both into the query string and into the form fields. A null id becomes
     * the text "null" in the query, and the form field is then left out.
     */
    public Result recommendDelete(String recommenduserid) {
        Result ret = null;
        Response res;
        String url = "http://api.t.talrilia.com/recommend/delete.xml?recommenduserid="+recommenduserid;
        try {
            
            List<PostParameter> pars = new ArrayList<PostParameter>();
            
            if (recommenduserid != null) {
                pars.add(new PostParameter("recommenduserid", recommenduserid));
            }
            pars.add(new PostParameter("appKey", appKey));

            PostParameter[] ps = new PostParameter[pars.size()];
            for (int i = 0; i < pars.size(); i++) {
                ps[i] = pars.get(i);
            }
            res = http.post(url, ps, true);
            ret = new Result(res);
        } catch (HttpException e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * Paged recommendations for the signed-in user, parsed into Recommends.
     */
    public Recommends recommendList(int count , int page){
        String url = "recommend/list.xml?count=" + count + "&page=" + page;
        Recommends uss = null;
        Response res;
        try{
            res = get(url, true);
            uss = new Recommends(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
 
        return uss;
    }
    
    /**
     * Adds username to the block list; a null username sends only appKey.
     */
    public Result blackAdd(String username) {
        Result ret = null;
        Response res;
        try {
            String url = "http://api.t.talrilia.com/black/add.xml";

            List<PostParameter> pars = new ArrayList<PostParameter>();
            
            
            if (username != null) {
                pars.add(new PostParameter("username", username));
            }
            pars.add(new PostParameter("appKey", appKey));
            
            PostParameter[] ps = new PostParameter[pars.size()];
            for (int i = 0; i < pars.size(); i++) {
                ps[i] = pars.get(i);
            }
            res = http.post(url, ps, true);
            ret = new Result(res);
        } catch (HttpException e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * Fetches the whole block list in one authenticated GET, with no paging parameters.
     */
    public BlackUsers blackList() {
        BlackUsers uss = null;
        String url = "black/list.xml";
        Response res;
        try{
            res = get(url, true);
            uss = new BlackUsers(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
 
        return uss;
    }
    
        /**
         * userid is already in the query, so the helper appends "&appkey=" rather than "?appkey=".
         */
        public Result blackDelete(String userid) {
            Result ret = null;
            Response res;
            String url = "black/delete.xml?userid="+userid;
            try {
                
                res = get(url, true);
                ret = new Result(res);
            } catch (HttpException e) {
                e.printStackTrace();
            }

            return ret;
        }
        
        /**
         * Topics the signed-in user follows, unpaged.
         */
        public Topics topicAttention() {
            Topics uss = null;
            String url = "topic/attention.xml";
            Response res;
            try{
                res = get(url, true);
                uss = new Topics(res);
            }catch (HttpException e) {
                e.printStackTrace();
            }
     
            return uss;
        }
        
        /**
         * The topic name is sent in a form field called "topic"; the body is the same as topicAdd
         * apart from the path.
         */
        public Result topicDelete(String name) {
            Result ret = null;
            Response res;
            try {
                String url = "http://api.t.talrilia.com/topic/delete.xml";

                List<PostParameter> pars = new ArrayList<PostParameter>();
                
                
                if (name != null) {
                    pars.add(new PostParameter("topic", name));
                }
                pars.add(new PostParameter("appKey", appKey));
                
                PostParameter[] ps = new PostParameter[pars.size()];
                for (int i = 0; i < pars.size(); i++) {
                    ps[i] = pars.get(i);
                }
                res = http.post(url, ps, true);
                ret = new Result(res);
            } catch (HttpException e) {
                e.printStackTrace();
            }

            return ret;
        }
        
        /**
         * Follows a topic; a null name sends only appKey, as in topicDelete.
         */
        public Result topicAdd(String name) {
            Result ret = null;
            Response res;
            try {
                String url = "http://api.t.talrilia.com/topic/add.xml";

                List<PostParameter> pars = new ArrayList<PostParameter>();
                
                
                if (name != null) {
                    pars.add(new PostParameter("topic", name));
                }
                pars.add(new PostParameter("appKey", appKey));
                
                PostParameter[] ps = new PostParameter[pars.size()];
                for (int i = 0; i < pars.size(); i++) {
                    ps[i] = pars.get(i);
                }
                res = http.post(url, ps, true);
                ret = new Result(res);
            } catch (HttpException e) {
                e.printStackTrace();
            }

            return ret;
        }
        
        /**
         * Same request shape as topicAdd, but the reply is parsed into Isfollowed to tell whether
         * the user follows topic.
         */
        public Isfollowed topicIsfollowed(String topic) {
            Isfollowed ret = null;
            Response res;
            try {
                String url = "http://api.t.talrilia.com/topic/isfollowed.xml";

                List<PostParameter> pars = new ArrayList<PostParameter>();
                
                
                if (topic != null) {
                    pars.add(new PostParameter("topic", topic));
                }
                pars.add(new PostParameter("appKey", appKey));
                
                PostParameter[] ps = new PostParameter[pars.size()];
                for (int i = 0; i < pars.size(); i++) {
                    ps[i] = pars.get(i);
                }
                res = http.post(url, ps, true);
                ret = new Isfollowed(res);
        
            } catch (HttpException e) {
                e.printStackTrace();
            }

            return ret;
        }
    
    /**
     * Authenticated count lookup for id, parsed into RecommendCounts.
     */
    public RecommendCounts recommendCount(String id) {
        RecommendCounts mes = null;
        Response res;
        String url="recommend/count/" + id + ".xml";
        try{
            res = get(url, true);
            mes = new RecommendCounts(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return mes;
    }
    
    /**
     * 获取谁@提我信息。
     */
    public Recommends recommendAtme(String id, int count, int page) {
        Recommends mes = null;
        Response res;
        // The query lists page before count; both come straight from the arguments, and the helper
        // then adds "&appkey=".
        String url="recommend/atme/" + id + ".xml?page="+page+"&count="+count;
        try{
            res = get(url, true);
            mes = new Recommends(res);
        }catch (HttpException e) {
            e.printStackTrace();
        }
        return mes;
    }
    
    //以下为基本函数的数据处理
    protected Response get(String url) throws HttpException{
        
        // Picks the separator from whether a query already exists: "user/show.xml" becomes
        // "user/show.xml?appkey=" plus the key, while "user/at.xml?count=20&page=1" gets
        // "&appkey=" plus the key.
        if (url.contains("?")) {
            url += "&appkey=" + appKey;
        } else {
            url += "?appkey=" + appKey;
        }
        // The prefix is added only after the '?' check, so the check looks at the relative path
        // alone.
        url = baseURL + url;
        return http.get(url);
    }
    
    /**
     * Same address building as the one-argument get, then passes authenticated on to the client,
     * which decides whether credentials go with the request.
     */
    protected Response get(String url,boolean authenticated) throws HttpException {
        
        if (url.contains("?")) {
            url += "&appkey=" + appKey;
        } else {
            url += "?appkey=" + appKey;
        }
        url = baseURL + url;
        return http.get(url,authenticated);
    }
    
    /**
     * Even for POST the appkey goes into the query string, while postParams go to the client as
     * the body; null postParams is passed through unchanged.
     */
    protected Response post(String url,PostParameter[] postParams,boolean authenticated) throws HttpException {
        
        if (url.contains("?")) {
            url += "&appkey=" + appKey;
        } else {
            url += "?appkey=" + appKey;
        }
        url = baseURL + url;
        return http.post(url,postParams,authenticated);
    }
    
    /**
     * Stores all four values and pushes them to the client at once; calls made with authenticated
     * set to true use whatever was set here last.
     */
    public void setUserAndPwd(String user,String pwd,boolean useToken, String token){
        this.user = user;
        this.password = pwd;
        this.useToken = useToken;
        this.token = token;
        
        http.setUserAndPwd(this.user,this.password,this.useToken,this.token);
    }
    
    /**
     * Changes only the password and re-sends the stored user, useToken and token. Before any
     * setUserAndPwd call those are still null and false, and they are passed on as such.
     */
    public void setUserPwd(String pwd){
        this.password = pwd;
        http.setUserAndPwd(this.user,this.password,this.useToken,this.token);
    }
}
