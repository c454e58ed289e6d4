/*
 * Asynchronous front end over StockLib behind one static instance. Each request method creates a
 * Handler on the calling thread, runs the matching blocking StockLib call on a new Thread, and
 * sends the result as the message object, so the callback runs on the thread that made the
 * request. Because the no-argument Handler constructor binds to the current thread's Looper, these
 * methods must be called from a thread that has one. Callbacks receive null only when StockLib
 * returns null, which only getStockAttentions does.
 */
package soltezo.talrilia.client;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import soltezo.talrilia.pojo.Attention;
import soltezo.talrilia.pojo.AttentionRank;
import soltezo.talrilia.pojo.BitmapChart;
import soltezo.talrilia.pojo.Goods;
import soltezo.talrilia.pojo.InteriorCodes;
import soltezo.talrilia.pojo.RegisterInfo;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.SoftUpdateInfo;
import soltezo.talrilia.pojo.Stocks;

public class TalriliaStock {
	/**
	 * Shared by all callers; replaced by the resetting getInstance, by clearInstance and by init,
	 * and each new instance builds a new StockLib that re-runs service initialization on its first
	 * call.
	 */
	private static TalriliaStock instance=null;
	/**
	 * All work is delegated here; the activity and cookie live inside it, so changing the cookie
	 * requires a new TalriliaStock.
	 */
	private StockLib lib;
	
	/**
	 * Each callback interface has one Loaded method that receives the StockLib result on the
	 * thread that issued the request.
	 */
	public interface GoodsCallback{
		void Loaded(Goods gds);
	}
	public interface AttentionsCallback{
		void Loaded(List<Attention> attents);
	}
	public interface AttentionRankCallback{
		void Loaded(AttentionRank attents);
	}
	public interface BitmapChartCallback{
		void Loaded(BitmapChart gds);
	}
	public interface RegisterInfoCallback{
		void Loaded(RegisterInfo gds);
	}
	public interface TransBatchInteriorCallback{
		void Loaded(InteriorCodes gds);
	}
	public interface SoftUpdateInfoCallback{
		void Loaded(SoftUpdateInfo gds);
	}
	
	/**
	 * The activity and cookie of the first call win; later arguments are ignored until the
	 * instance is cleared or reset.
	 */
	synchronized public static TalriliaStock getInstance(final Activity activity, final String cookie){
		if(instance==null){
			instance=new TalriliaStock(activity, cookie);
		}
		return instance;
	}
	
	synchronized public static TalriliaStock getInstance(final Activity activity, final String cookie,Boolean rest){
		// When rest is true, a fresh instance with the new activity and cookie replaces the old
		// one; a null rest throws on unboxing unless instance is null.
		if(instance==null || rest){
			instance=new TalriliaStock(activity, cookie);
		}
		return instance;
	}
	
	synchronized public static void clearInstance(){
		// The next getInstance call builds a new instance from its own arguments.
		instance=null;
	}

	public void init(final Activity activity, final String cookie){
		new Thread(){
			@Override
			public void run() {
				// The assignment happens later on a new thread and outside the synchronized
				// methods, so a getInstance call made right after init may still return the
				// previous instance.
				instance=new TalriliaStock(activity, cookie);
			}
		}.start();
	}
	
	public TalriliaStock(Activity activity, String cookie){
		lib=new StockLib(activity,cookie);
	}
	
	public void getMyGoods(final GoodsCallback goodsCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					Goods w = (Goods) msg.obj;
					goodsCallback.Loaded(w);
				}else{
					goodsCallback.Loaded(null);
				}
			}
		};

		// The worker thread does the blocking call; obtainMessage(0, data) carries the result in
		// msg.obj, and the what code 0 is never inspected by the handler.
		new Thread() {
			public void run() {
				Goods data = lib.getMyGoods();
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	
	public void getMyStock(final String stockCodes,final Talrilia.StocksCallback StocksCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					Stocks w = (Stocks) msg.obj;
					StocksCallback.Loaded(w);
				}else{
					StocksCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				// Passes the codes straight to the quote-only overload; the cookie-based watch
				// list is not consulted here.
				Stocks data = lib.getMyStock(stockCodes);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	
	public void delMyGoods(final String stockCodes,final Talrilia.ResultCallback resultCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					Result w = (Result) msg.obj;
					resultCallback.Loaded(w);
				}else{
					resultCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				Result data = lib.delMyGoods(stockCodes);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	
	public void addMyGoods(final String stockCodes,final Talrilia.ResultCallback resultCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					Result w = (Result) msg.obj;
					resultCallback.Loaded(w);
				}else{
					resultCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				Result data = lib.addMyGoods(stockCodes);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	
	public void searchStock(final String like,final Talrilia.StocksCallback stocksCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					Stocks w = (Stocks) msg.obj;
					stocksCallback.Loaded(w);
				}else{
					stocksCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				Stocks data = lib.searchStock(like);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	
	public void getStockImage(final String stockCode,final BitmapChartCallback bitmapChartCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					BitmapChart w = (BitmapChart) msg.obj;
					bitmapChartCallback.Loaded(w);
				}else{
					bitmapChartCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				BitmapChart data = lib.getStockImage(stockCode);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	/**
	 * This is the one request whose callback can receive null, when StockLib finds no attention
	 * data or the call fails; the cast to List<Attention> is unchecked.
	 */
	public void getStockAttentions(final String stockCodes,final AttentionsCallback attentionsCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					List<Attention> w = (List<Attention>) msg.obj;
					attentionsCallback.Loaded(w);
				}else{
					attentionsCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				List<Attention> data = lib.getStockAttentions(stockCodes);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	public void register(final String email,final String mobile,final String userName,final String password,final RegisterInfoCallback registerInfoCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					RegisterInfo w = (RegisterInfo) msg.obj;
					registerInfoCallback.Loaded(w);
				}else{
					registerInfoCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				// The four strings are passed to StockLib unchanged; validation, if any, happens
				// in the service.
				RegisterInfo data = lib.register(email,mobile,userName,password);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	public void getAttentionRank(final AttentionRankCallback attentionsCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					AttentionRank w = (AttentionRank) msg.obj;
					attentionsCallback.Loaded(w);
				}else{
					attentionsCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				// The worker thread covers the rank fetch plus one code-translation call per kept
				// row.
				AttentionRank ar = lib.getAttentionRank();
				Message localMessage = handler.obtainMessage(0, ar);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	/**
	 * Synchronous overload: runs the service call on the caller's thread and blocks it until
	 * StockLib returns.
	 */
	public InteriorCodes transBatchInteriorCode(String stockCodes){
		return lib.transBatchInteriorCode(stockCodes);
	}
	public void transBatchInteriorCode(final String stockCodes, final TransBatchInteriorCallback transBatchInteriorCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					InteriorCodes w = (InteriorCodes) msg.obj;
					transBatchInteriorCallback.Loaded(w);
				}else{
					transBatchInteriorCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				InteriorCodes data = lib.transBatchInteriorCode(stockCodes);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
	/**
	 * The callback must read status and error rather than is_success, because SoftUpdateInfo
	 * reports results that way.
	 */
	public void getSoftUpdateInfo(final String pid, final SoftUpdateInfoCallback softUpdateInfoCallback){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.obj!=null){
					SoftUpdateInfo w = (SoftUpdateInfo) msg.obj;
					softUpdateInfoCallback.Loaded(w);
				}else{
					softUpdateInfoCallback.Loaded(null);
				}
			}
		};

		new Thread() {
			public void run() {
				SoftUpdateInfo data = lib.getSoftUpdateInfo(pid);
				Message localMessage = handler.obtainMessage(0, data);
				handler.sendMessage(localMessage);
			}
		}.start();
	}
}
