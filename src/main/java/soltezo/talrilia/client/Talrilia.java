/*
 * Gives the app one shared entry point to the TalriliaApi server client for timelines, comments,
 * follows, private messages, topics, recommendations and the stock watchlist. Almost every request
 * method has the same shape: it builds a Handler on the calling thread, starts a new Thread that
 * makes the blocking TalriliaApi call, and posts the result back so that a typed callback gets it,
 * or null, on the caller's Looper thread. The class also holds the logged-in session. setLogin and
 * setLogin4 push credentials into the single api object and attach a user profile, and
 * getLogin(Context) rebuilds a session from stored data by logging in again. A static list of
 * watched stock codes, with duplicate-free add, remove, clear and lookup, is kept beside the
 * session and changed only by local calls.
 */
package soltezo.talrilia.client;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
import soltezo.talrilia.pojo.UserInfo;
import soltezo.talrilia.pojo.Users;
import soltezo.talrilia.sqlite.DataBase;
import soltezo.talrilia.storage.Native;

/**
 * All state here lives in static fields, so every caller of getInstance works against the same api
 * object, login and stock-code list.
 */
public class Talrilia {
	/**
	 * Set once, by the first call to getInstance, and returned to every later caller.
	 */
	private static Talrilia instance = null;
	private static TalriliaApi api = null;
	//当前登陆用户
	private static LoginInfo login;
	//自选股
	private static List<String> StockCodes;
	
    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private Talrilia() { 	
    	
    }
    /**
     * Synchronized so that two threads racing on the first call cannot each build their own
     * instance.
     */
    public synchronized static Talrilia getInstance(){
    	if(instance == null)
    		instance = new Talrilia();
    	return instance;
    }
        
    /**
     * Creates the client on first use. Every request method, sync or async, goes through this one
     * object, so credentials stored on it by setLogin or setLogin4 apply to all later requests.
     */
    public TalriliaApi getApi() {
    	if(api == null)
    		api = new TalriliaApi();    		
		return api;
	}
    /* 登录
     * 
     */
    public LoginInfo login(String uidOrMail, String pwdOrToken){
    	// Blocks the calling thread for the network round trip. The result is not stored in the
    	// session; the caller must pass it to setLogin or setLogin4 to make it current.
    	return getApi().login(uidOrMail, pwdOrToken);
    }
    /**
     * Returns at once and delivers the result later through loginCallback. Like the blocking
     * overload, it does not change the stored session.
     */
    public void login(final String uidOrMail, final String pwdOrToken, final LoginCallback loginCallback){
    	// A Handler built without a Looper argument binds to the Looper of the thread that calls
    	// this method, so the callback later runs on that thread, usually the UI thread. Calling
    	// from a thread that has no Looper fails here, before any request is sent.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Both branches hand over msg.obj unchanged, so a null reply from the api reaches
				// the callback as null, and every callback must check for it.
				if(msg.obj != null){
					loginCallback.Loaded((LoginInfo)msg.obj);
				}else{
					loginCallback.Loaded(null);					
				}
			}
		};
		// A fresh thread is started for each request, with no pooling or cancellation. If the api
		// call throws, the exception ends this thread and the callback is never invoked.
		new Thread() {
			public void run() {
				LoginInfo data = getApi().login(uidOrMail, pwdOrToken);
				// obtainMessage reuses a pooled Message with what set to 0 and obj set to the
				// result; handleMessage never reads the what code. sendMessage queues the message
				// on the handler's Looper, which moves delivery back to the thread that called
				// login.
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    /* 获取密码
     * 
     */
    public void getpassword(final String name, final GetPwdInfoCallback getPwdInfoCallback){
    	// Same Handler-and-thread pattern as login; the name is forwarded untouched and the
    	// GetPwdInfo reply, or null, goes to the callback.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					getPwdInfoCallback.Loaded((GetPwdInfo)msg.obj);
				}else{
					getPwdInfoCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				GetPwdInfo data = getApi().getpassword(name);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    /* 修改密码
     * 
     */
    public void modifypassword(final String token, final String sourceNewPass, final String pass, final ReturnInfoCallback returnInfoCallback){
    	// Forwards the token and both password strings in this order. The stored session and api
    	// credentials are not updated here; setLoginPwd does that once the caller sees success.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					returnInfoCallback.Loaded((ReturnInfo)msg.obj);
				}else{
					returnInfoCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				// Runs on the worker thread, so the UI thread is never blocked by the password
				// change request.
				ReturnInfo data = getApi().modifypassword(token, sourceNewPass, pass);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    /* 获取当前登陆用户及关注用户的最新微博消息。
     * 
     */
    public void timeline(final int page, final int rpp, final StatusesCallback statusesCallback){
    	// page and rpp are passed through without range checks, so the valid paging bounds are
    	// whatever TalriliaApi and the server accept.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().timeline(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    /* 获取用户发布的微博消息列表。
     * 
     */
    public void usertimeline(final String userid, final int page, final int rpp, final StatusesCallback statusesCallback){
    	// Same as timeline but scoped to one user id; the Statuses reply goes to the same callback
    	// type, so one StatusesCallback can serve either list.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().usertimeline(userid, page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    /* 获取当前用户最新的解盘微博消息。
     * 
     */
    public void stockjiepan(final int page, final int rpp, final StatusesCallback statusesCallback){
    	// Same paging pattern as timeline, calling stockjiepan on the api.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().stockjiepan(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    /* 发布一条新徐微博消息
     * 
     */
    public void articlenew(final String content, final byte[] imgfile,
    		final StatusCallback statusCallback){
    	// The imgfile array is captured by reference for the worker thread, not copied, so any
    	// change the caller makes to it before the upload reads it will be sent.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusCallback.Loaded((Status)msg.obj);
				}else{
					statusCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				// The new Status, or null, is what the callback receives; nothing is added to any
				// local list here.
				Status data = getApi().articlenew(content, imgfile);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    /* 微博转发。
     * 
     */
    public void forward(final String content, final String articleid, final int commenttype, final Boolean forwardcomment,
    		final StatusCallback statusCallback){
    	// forwardcomment is a boxed Boolean and is forwarded as is, so a null value reaches the
    	// api unchanged.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusCallback.Loaded((Status)msg.obj);
				}else{
					statusCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Status data = getApi().forward(content, articleid, commenttype, forwardcomment);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //评论微博 articlereply
    //对一条微博消息的评论
    public void articlereply(final String content, final int commenttype, final String articleid,
    		final CommentssCallback commentssCallback){
    	// The reply type is Commentss, the same as replycomment, so both can share one
    	// CommentssCallback.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					commentssCallback.Loaded((Commentss)msg.obj);
				}else{
					commentssCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Commentss data = getApi().articlereply(content, commenttype, articleid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //回复评论 replycomment
    public void replycomment(final String content, final String sourcecommentid,
    		final String sourcecommentuserid, final String articleid,
    		final CommentssCallback commentssCallback){
    	// Identifies the comment being answered by both its id and its author's id, and passes
    	// them with the article id to the api in that order.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					commentssCallback.Loaded((Commentss)msg.obj);
				}else{
					commentssCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Commentss data = getApi().replycomment(content, sourcecommentid, sourcecommentuserid, articleid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //follows 获取当前用户关注的好友列表
    public void follows(final String userid, final int page, final int rpp,
    		final UsersCallback usersCallback){
    	// follows, searchuser and followers all return Users through UsersCallback, so one list
    	// screen can use the same callback for all three.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					usersCallback.Loaded((Users)msg.obj);
				}else{
					usersCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Users data = getApi().follows(userid, page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    //searchuser 查询用户
    public void searchuser(final String wsid, final int page, final int rpp,
    		final UsersCallback usersCallback){
    	// The search key is passed through untouched; empty or null keys are left to the api to
    	// handle.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					usersCallback.Loaded((Users)msg.obj);
				}else{
					usersCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Users data = getApi().searchuser(wsid, page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //获取用户粉丝列表
    public void followers(final String userid, final int page, final int rpp,
    		final UsersCallback usersCallback){
    	// Same paging pattern as follows, calling followers on the api.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					usersCallback.Loaded((Users)msg.obj);
				}else{
					usersCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Users data = getApi().followers(userid, page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //我的自选股
    public void mystocks(final int page, final int rpp,
    		final StocksCallback stocksCallback){
    	// Fetches the watchlist from the server only. The static StockCodes list is not filled
    	// from this reply; callers must update it with setStockCodes or addStockCode.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					stocksCallback.Loaded((Stocks)msg.obj);
				}else{
					stocksCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Stocks data = getApi().mystocks(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //股票代码获取所有带股票代码的股票讨论列表
    public void stock(final String code, final int page, final int rpp,
    		final StatusesCallback statusesCallback){
    	// Lists discussion posts for one stock code, with the same page and rpp pass-through as
    	// the other list calls.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().stock(code, page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //mentions 获取@当前用户的最新微博
    public void userat(final String id, final int page, final int rpp,
    		final StatusesCallback statusesCallback){
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().userat(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //我收到的和发出的所有评论
    public void usercomments(final int page, final int rpp,
    		final CommentsCallback commentsCallback){
    	// Returns Comments, not Commentss, so it needs a CommentsCallback rather than the type
    	// used by articlereply.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					commentsCallback.Loaded((Comments)msg.obj);
				}else{
					commentsCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Comments data = getApi().usercomments(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //某条微博的所有评论
    public void weibocomments(final String articleid, final int page, final int rpp,
    		final CommentsCallback commentsCallback){
    	// Same as usercomments but scoped to one article id.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					commentsCallback.Loaded((Comments)msg.obj);
				}else{
					commentsCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Comments data = getApi().weibocomments(articleid, page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //查询用户信息。
    public User user(final String userid){
    	// Blocks the calling thread. setLogin4 uses this overload to attach a profile
    	// synchronously.
    	return getApi().user(userid);
    }
    /**
     * The asynchronous variant used by setLogin; because it builds a Handler, setLogin also has to
     * be called on a thread with a Looper.
     */
    public void user(final String userid, final UserCallback userCallback){
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					userCallback.Loaded((User)msg.obj);
				}else{
					userCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				User data = getApi().user(userid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //判断两用户关系 followshow
    public void followshow(final String sourceid, final String targetid,
    		final RalationCallback ralationCallback){
    	// Asks the server for the relation between sourceid and targetid, and passes the Ralation
    	// reply, or null, to the callback.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					ralationCallback.Loaded((Ralation)msg.obj);
				}else{
					ralationCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Ralation data = getApi().followshow(sourceid, targetid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //关注好友 followcreate
    public void followcreate(final String userid, 
    		final ResultCallback resultCallback){
    	// Only the server is changed; no local follow list is kept in this class.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().followcreate(userid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //取消关注 followdestroy
    public void followdestroy(final String userid, 
    		final ResultCallback resultCallback){
    	// The reverse of followcreate, with the same Result reply and no local state change.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().followdestroy(userid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //根据微博id 获取一条微博的详细信息 articleshow
    public void articleshow(final String articleid, 
    		final StatusCallback statusCallback){
    	// Fetches one article by id and delivers it through StatusCallback, the same type used by
    	// articlenew and forward.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusCallback.Loaded((Status)msg.obj);
				}else{
					statusCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Status data = getApi().articleshow(articleid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //微博删除 articledelete
    public void articledelete(final String articleid, 
    		final ResultCallback resultCallback){
    	// Deletes on the server only; any list on screen that still shows the article has to be
    	// updated by the caller.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().articledelete(articleid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //评论删除 deletecomment
    public void deletecomment(final String commentid, 
    		final ResultCallback resultCallback){
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().deletecomment(commentid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //我的自选股-删除 stockdelete
    public void stockdelete(final String stockcode, 
    		final ResultCallback resultCallback){
    	// Removes the code on the server only; the static StockCodes list stays as it is until
    	// delStockCode is called.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().stockdelete(stockcode);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //收藏-添加 collectAdd 
    public void collectAdd(final long stockcode, 
    		final ResultCallback resultCallback){
    	// Unlike most ids here, this one is a long, and it is passed to the api as a long.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().collectAdd(stockcode);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //收藏-删除  collectDelete
    public void collectDelete(final long stockcode, 
    		final ResultCallback resultCallback){
    	// Mirrors collectAdd with the same long id and Result reply.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().collectDelete(stockcode);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //collect 收藏的微博
    public void collect(final int page, final int rpp, 
    		final StatusesCallback statusesCallback){
    	// Pages through collected articles with the same page and rpp pass-through.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().collect(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    //收到私信 messageReceived
    public void messageReceived(final int page, final int rpp, 
    		final MessagesCallback messagesCallback){
    	// messageReceived and messageSent share MessagesCallback and differ only in the api method
    	// they call.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					messagesCallback.Loaded((Messages) msg.obj);
				}else{
					messagesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Messages data = getApi().messageReceived(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //发送私信 messageSent
    public void messageSent(final int page, final int rpp, 
    		final MessagesCallback messagesCallback){
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					messagesCallback.Loaded((Messages) msg.obj);
				}else{
					messagesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Messages data = getApi().messageSent(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //发送一条新的私信
    public void messageNew(final String content, final String targetname, 
    		final ResultCallback resultCallback){
    	// Names the recipient by targetname rather than by id; the reply is a plain Result.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().messageNew(content, targetname);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    //messageDelete 删除私信
    public void messageDelete(final String messageid, 
    		final ResultCallback resultCallback){
    	// Deletes one message by id; nothing local is updated.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().messageDelete(messageid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    //消息中心 notificationNews 含义：@我的，私信，评论）
    public void notificationNews(final NotificationCallback notificationCallback){
    	// Takes no arguments, so the server decides whose notifications to return from the
    	// credentials set on the api.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					notificationCallback.Loaded((Notification)msg.obj);
				}else{
					notificationCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Notification data = getApi().notificationNews();
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    //设置 setting
    public void setting(final String location, final String province, final String city, 
    		final int gender, final String introduction, final String qq,
    		final String msn, final String nickname, final Boolean updateNicknameTalrilia,
    		final ResultCallback resultCallback){
    	// Forwards nine profile values by position. Adding or reordering a field means changing
    	// this signature and the api call in the same order; gender is an int and
    	// updateNicknameTalrilia a boxed Boolean that may be null.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().setting(location,province,city,gender,introduction,qq,msn,nickname,updateNicknameTalrilia);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    //查询微话题
    public void searchtopic(final String key, final int page, final int rpp, 
    		final StatusesCallback statusesCallback){
    	// The topic key is passed untouched, with page and rpp, and the matching posts come back
    	// as Statuses.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().searchtopic(key, page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //市场热评所有微博转发数
    public void allhotForward(final int page, final int rpp, 
    		final StatusesCallback statusesCallback){
    	// allhotForward, allhotComments, stockhotComments and stockhotForward have the same shape
    	// and differ only in the api method called.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().allhotForward(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //市场热评所有微博评论数
    public void allhotComments(final int page, final int rpp, 
    		final StatusesCallback statusesCallback){
    	// Same paging and callback as allhotForward, calling allhotComments on the api.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().allhotComments(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //获取热评排行 当前股票
    public void stockhotComments(final int page, final int rpp, 
    		final StatusesCallback statusesCallback){
    	// Same paging and callback as allhotForward, calling stockhotComments on the api.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().stockhotComments(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //市场热评当前股票
    public void stockhotForward(final int page, final int rpp, 
    		final StatusesCallback statusesCallback){
    	// Same paging and callback as allhotForward, calling stockhotForward on the api.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					statusesCallback.Loaded((Statuses)msg.obj);
				}else{
					statusesCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Statuses data = getApi().stockhotForward(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //修改头像
    public void modifylogo(final String token, final byte[] logofile, 
    		final ModifyLogoResultCallback modifyLogoResultCallback){
    	// Takes the token from the caller instead of the stored session, and passes the logofile
    	// array by reference to the worker thread.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					modifyLogoResultCallback.Loaded((ModifyLogoResult)msg.obj);
				}else{
					modifyLogoResultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				ModifyLogoResult data = getApi().modifylogo(token, logofile);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //推荐
    public void recommendNew(final String recommendusername, final String recommendreason,
    		final ResultCallback resultCallback){
    	// Names the recommended user by username; recommendDelete below takes a user id instead.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().recommendNew(recommendusername, recommendreason);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //删除推荐
    public void recommendDelete(final String recommenduserid, 
    		final ResultCallback resultCallback){
    	// Removes a recommendation by user id and reports a plain Result.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().recommendDelete(recommenduserid);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    //获取推荐列表
    public void recommendList(final int page, final int rpp, 
    		final RecommendsCallback recommendsCallback){
    	// Same paging pattern, but the reply is Recommends and needs a RecommendsCallback.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					recommendsCallback.Loaded((Recommends)msg.obj);
				}else{
					recommendsCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Recommends data = getApi().recommendList(page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    //加入黑名单
    public void blackAdd(final String id, 
    		final ResultCallback resultCallback){
    	// Adds one id to the server-side blacklist; no local copy of the list is kept.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().blackAdd(id);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //获取黑名单列表
    public void blackList(final BlackUsersCallback blackUsersCallback){
    	// Takes no paging arguments, so one request returns whatever the server sends in a single
    	// BlackUsers reply.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					blackUsersCallback.Loaded((BlackUsers)msg.obj);
				}else{
					blackUsersCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				BlackUsers data = getApi().blackList();
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //删除黑名单 blackDelete
    public void blackDelete(final String id, 
    		final ResultCallback resultCallback){
    	// The reverse of blackAdd, keyed by the same id string.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().blackDelete(id);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //关注的话题 topicAttention
    public void topicAttention(final TopicsCallback topicsCallback){
    	// Fetches the followed topics with no arguments and delivers Topics through
    	// TopicsCallback.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					topicsCallback.Loaded((Topics)msg.obj);
				}else{
					topicsCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Topics data = getApi().topicAttention();
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //取消关注话题 topicDelete
    public void topicDelete(final String topic, 
    		final ResultCallback resultCallback){
    	// topicDelete and topicAdd take the topic text itself as the key, not an id.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().topicDelete(topic);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //关注话题
    public void topicAdd(final String topic, 
    		final ResultCallback resultCallback){
    	// Same as topicDelete but adds the topic on the server.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					resultCallback.Loaded((Result)msg.obj);
				}else{
					resultCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Result data = getApi().topicAdd(topic);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //判断用户是否已经关注了此话题
    public void topicIsfollowed(final String topic, 
    		final IsfollowedCallback isfollowedCallback){
    	// The Isfollowed reply is the only way shown here to learn whether a topic is followed; no
    	// local cache is kept.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					isfollowedCallback.Loaded((Isfollowed)msg.obj);
				}else{
					isfollowedCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Isfollowed data = getApi().topicIsfollowed(topic);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //获取这条微博转发和评论的最新的人
    public void recommendCount(final String id, 
    		final RecommendCountsCallback recommendCountsCallback){
    	// Takes one id and delivers RecommendCounts, a different reply type from recommendAtme.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					recommendCountsCallback.Loaded((RecommendCounts)msg.obj);
				}else{
					recommendCountsCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				RecommendCounts data = getApi().recommendCount(id);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    //获取微博不同的转发和评论的最新动态
    public void recommendAtme(final String ids, final int page, final int rpp, 
    		final RecommendsCallback recommendsCallback){
    	// ids is forwarded as one string; how several ids are joined inside it is left to the
    	// caller and the api.
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					recommendsCallback.Loaded((Recommends)msg.obj);
				}else{
					recommendsCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				Recommends data = getApi().recommendAtme(ids, page, rpp);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    /**
     * Sends watchlist additions and deletions as one payload for a single group, with the caller's
     * token; the reply comes back as Result4Syn.
     */
    public void synMyGoods(final TalriliaStock stock, final String adds, final String dels, final String token,
    		final Result4SynCallback result4SynCallback){
    	final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj != null){
					result4SynCallback.Loaded((Result4Syn)msg.obj);
				}else{
					result4SynCallback.Loaded(null);					
				}
			}
		};
		new Thread() {
			public void run() {
				// All three strings start empty so the payload is always well formed even when
				// nothing is added or removed.
				String rstockcodes = "";
				String astr = "";
				String dstr = "";
				//数据有效性检查
				if(adds.equals("")){
					//rstockcodes:[{gid:0,gname:’自选股’,gsort:0,groupid:0,addcode:’’,delcode:’’}]”
					astr = "";
				}else{
					// Either branch leaves astr equal to adds. Because equals is called on adds, a
					// null adds throws on the worker thread and the callback never fires.
					astr = adds;
				}
				// Same handling for dels: the result equals the input, and dels must not be null.
				if(dels.equals("")){
					dstr = "";
				}else{
					dstr = dels;
				}
				// For adds "A1,B2" and dels "", this yields
				// [{gid:0,gname:'自选股',gsort:0,groupid:0,addcode:'A1,B2',delcode:''}]. The values
				// are inserted without escaping, so they must not contain a single quote, or the
				// quoted field would end early.
				rstockcodes = "[{gid:0,gname:'自选股',gsort:0,groupid:0,addcode:'"+ astr +"',delcode:'" + dstr + "'}]";
				// The local StockCodes list is not changed by this sync, whatever the server
				// replies.
				Result4Syn data = getApi().synMyGoods(rstockcodes, token);
				Message msg = handler.obtainMessage(0, data);
				handler.sendMessage(msg);
			}
		}.start();
    }
    
    /**
     * Returns the profile already attached to the session. If none is attached and from_Net is
     * true, it fetches one; with no session it returns null.
     */
    public UserInfo getUser(boolean from_Net){
    	UserInfo u = null;
    	if(login != null){
        	if(login.getUser() != null){
        		u = login.getUser();
        	}else if(from_Net == true){
        		// Blocks the calling thread. The fetched profile is not stored in the session, so
        		// each call with from_Net true and no attached profile makes a new request.
        		User ur = getApi().user(String.valueOf(login.getUserid()));
        		// Only is_success 1 with a non-null inner user counts as success; anything else
        		// leaves u null.
        		if(ur != null && ur.getIs_success() == 1
        				&& ur.getUser() != null){
        			u = ur.getUser();
        		}
        	}    		
    	}
    	return u;
    }
    /**
     * Returns the in-memory session only, with no restore attempt, so it is null until setLogin or
     * setLogin4 runs or getLogin(Context) restores one.
     */
    public LoginInfo getLogin(){
    	return login;
    }
    /**
     * Returns the cached session if present. Otherwise it looks up a saved uid, loads the stored
     * record for it, and logs in again with the saved username and password, all on the calling
     * thread.
     */
    public LoginInfo getLogin(Context context){
    	LoginInfo l = null;
    	if(login != null){
    		l = login;
    	}else{
    		// An empty uid under group "user", key "uid" means no saved session, and the method
    		// returns null.
    		String uid = new Native(context).get("user", "uid");
    		if(!uid.equals("")){
    			DataBase db = new DataBase(context);
    			// haveLogin gives the stored LoginInfo for this uid, or null when there is none.
    			l = db.haveLogin(uid);
    			if(l != null){
    				// The stored record is replaced by the fresh server reply, so the returned
    				// object is the new login, not the database copy.
    				l = getApi().login(l.getUsername(), l.getUserpwd());
    				// error equal to 1 is treated as success here; for a null reply or any other
    				// error value, such as 0, the method returns null and nothing is stored.
    				if(l != null && l.getError() == 1){
    					// On success this also fetches the user profile synchronously on this
    					// thread, so no Looper is needed here.
    					setLogin4(l, true);
    				}else{
    					// Nothing is cached on failure, so the next call tries the database and
    					// the network again.
    					l = null;
    				}
    			}
    		}
    	}
    	return l;
    }
    /**
     * Keeps the api credentials and the stored session in step after a password change. If no one
     * is logged in, only the api is updated.
     */
    public void setLoginPwd(String pwd){
    	getApi().setUserPwd(pwd);
		if(login != null)
			login.setUserpwd(pwd);
    }
    /**
     * Synchronous form of setLogin. With from_Net true, the profile request runs on the calling
     * thread, so no Looper is required.
     */
    public void setLogin4(LoginInfo l, boolean from_Net){
    	if(l == null){
			// Clearing resets the api to no user, no password, token mode off and no cookie.
			login = null;
			getApi().setUserAndPwd(null, null, false, null);
    	}else{
			login = l;
			// The credentials go into the api before the profile request below, so that request is
			// made as the new user.
			getApi().setUserAndPwd(login.getUsername(), login.getUserpwd(),login.isUseToken(), login.getCookie());		
			if(from_Net == true){
    			// Blocks the calling thread; on failure the session is still set, just without a
    			// profile attached.
    			User data = user(String.valueOf(login.getUserid()));
    			if(data != null && data.getIs_success() == 1
    					&& data.getUser() != null){
    				// The profile is set on the caller's LoginInfo object, since login refers to
    				// that same object.
    				login.setUser(data.getUser());
    			}	
    		}
    	}
    	
    }
    /**
     * Same effect as setLogin4 without a blocking call: the session is set at once and the profile
     * is attached later. It builds a Handler through user(String, UserCallback), so it must run on
     * a thread with a Looper.
     */
    public void setLogin(LoginInfo l){
    	if(l == null){
			login = null;
			getApi().setUserAndPwd(null, null, false, null);
    	}else{
			login = l;
			getApi().setUserAndPwd(login.getUsername(), login.getUserpwd(),login.isUseToken(), login.getCookie());		
			// Kept so the reply can be matched against whatever login holds when the callback
			// runs.
			final LoginInfo current = l;
			// The request runs on its own thread, so getUser may still find no profile right after
			// this method returns.
			user(String.valueOf(login.getUserid()), new UserCallback() {
				@Override
				public void Loaded(User data) {
					if(current == login && data != null && data.getIs_success() == 1
							&& data.getUser() != null){
						// The profile is attached only if this login is still the current one
						// when the reply arrives.
						current.setUser(data.getUser());
					}	
				}
			});
    	}
    	
    }
    /**
     * Returns the list object itself, not a copy, and it is null until setStockCodes or
     * addStockCode has run.
     */
    public static List<String> getStockCodes() {
		return StockCodes;
	}
    /**
     * Stores the given reference, so later add, delete and clear calls change the caller's list,
     * and a null argument resets the list to absent.
     */
    public static void setStockCodes(List<String> stockCodes) {
		StockCodes = stockCodes;
	}
	/**
	 * Creates the list on first use and adds the code only if no equal entry exists. For [A],
	 * adding A leaves it as [A], and adding B gives [A, B].
	 */
	public static void addStockCode(String stockCode){
	    if(StockCodes == null){
	    	StockCodes = new ArrayList<String>();
	    }
    	boolean have = false;
    	// A linear scan, so each add costs time proportional to the list size.
    	for(String c : StockCodes){
    		if(c.equals(stockCode)){
    			have = true;
    			break;
    		}
    	}
    	if(!have){
    		StockCodes.add(stockCode);
    	}
    }
	/**
	 * Removes only the first entry equal to stockCode; does nothing when the list is null or the
	 * code is absent.
	 */
	public static void delStockCode(String stockCode){
		if(StockCodes != null){
			Iterator<String> iterator = StockCodes.iterator();
			while(iterator.hasNext()){
				String c = iterator.next();
	    		if(c.equals(stockCode)){
	    			// The removal goes through the list, not the iterator, and the loop breaks at
	    			// once so the iterator is never advanced over the changed list, which for an
	    			// ArrayList would throw ConcurrentModificationException.
	    			StockCodes.remove(c);
	    			break;
	    		}
	    	}
		}
    }
	/**
	 * Empties the same list object, so references obtained from getStockCodes see it empty too;
	 * does nothing when the list is null.
	 */
	public static void clearStockCode(){
		if(StockCodes != null){
			StockCodes.clear();
		}
    }
    /**
     * For the list [A], A gives true and B gives false; with a null list every code other than the
     * empty string gives false.
     */
    public static boolean haveStockCode(String stockCode){
    	boolean have = false;
    	if(StockCodes != null){
	    	for(String c : StockCodes){
	    		if(c.equals(stockCode)){
	    			have = true;
	    			break;
	    		}
	    	} 
    	}
    	// The empty string always counts as present, even when the list is null or empty.
    	if("".equals(stockCode)){
    		have = true;
    	}
    	return have;
    }
    
    /**
     * Each callback interface has one Loaded method, called once per request on the thread that
     * made the request, with the reply or null.
     */
    public interface StatusCallback {
    	void Loaded(Status data);
    }
    
    public interface ReturnInfoCallback {
    	void Loaded(ReturnInfo data);
    }
    
    public interface UsersCallback {
    	void Loaded(Users data);
    }
    
    public interface CommentssCallback {
    	void Loaded(Commentss data);
    }
    
    //密码恢复返回信息
    public interface GetPwdInfoCallback {
    	void Loaded(GetPwdInfo data);
    }
    
    public interface StatusesCallback {
    	void Loaded(Statuses data);
    }
    public interface StocksCallback {
    	void Loaded(Stocks data);
    }
    public interface RalationCallback {
    	void Loaded(Ralation data);
    }
    public interface CommentsCallback {
    	void Loaded(Comments data);
    }
    
    /**
     * Also used inside setLogin, where the reply attaches the profile to the current session.
     */
    public interface UserCallback {
    	void Loaded(User data);
    }
    
    public interface ResultCallback {
    	void Loaded(Result data);
    }
    public interface BlackUsersCallback { //黑名单
    	void Loaded(BlackUsers data);
    }
    public interface MessagesCallback { //私信
    	void Loaded(Messages data);
    }
    public interface NotificationCallback { 
    	void Loaded(Notification data);
    }
    public interface TopicsCallback { 
    	void Loaded(Topics data);
    }
    /**
     * Receives the result of the asynchronous login; a non-null value still has to be passed to
     * setLogin or setLogin4 to take effect.
     */
    public interface LoginCallback { 
    	void Loaded(LoginInfo data);
    }
    public interface RecommendsCallback { 
    	void Loaded(Recommends data);
    }
    public interface IsfollowedCallback { 
    	void Loaded(Isfollowed data);
    }
    public interface RecommendCountsCallback { 
    	void Loaded(RecommendCounts data);
    }
    public interface ModifyLogoResultCallback {
    	void Loaded(ModifyLogoResult data);
    }
    /**
     * Receives the reply from synMyGoods; it is not used anywhere else in this class.
     */
    public interface Result4SynCallback {
    	void Loaded(Result4Syn data);
    }
}
