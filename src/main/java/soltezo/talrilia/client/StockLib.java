/*
 * Translates calls on the shared stock-service interface into this app's result objects. Each
 * public method first runs init() once per instance. It then calls the service, passing either the
 * cookie given at construction or an output buffer or list that the service fills in, and reads
 * the returned state: 0 means failure, and the error text is copied into status_code; any other
 * value means success. The methods block until the service returns, and TalriliaStock runs most of
 * them on worker threads.
 */
package soltezo.talrilia.client;

import android.app.Activity;
import android.util.Log;

import com.talrilia.entity.AttentionEntity;
import com.talrilia.entity.AttentionRankResponse;
import com.talrilia.entity.AttentionResponse;
import com.talrilia.entity.MyGoodsManageResponse;
import com.talrilia.entity.MyStockResponse;
import com.talrilia.entity.RegisterRequest;
import com.talrilia.entity.RegisterResponse;
import com.talrilia.entity.RespondResult;
import com.talrilia.entity.SearchStock;
import com.talrilia.entity.SoftUpdateResponse;
import com.talrilia.entity.StockImageResponse;
import com.talrilia.stock.TalriLiaStockInterface;

import java.util.ArrayList;
import java.util.List;

import soltezo.talrilia.pojo.Attention;
import soltezo.talrilia.pojo.AttentionRank;
import soltezo.talrilia.pojo.BitmapChart;
import soltezo.talrilia.pojo.Goods;
import soltezo.talrilia.pojo.InteriorCodes;
import soltezo.talrilia.pojo.RegisterInfo;
import soltezo.talrilia.pojo.Result;
import soltezo.talrilia.pojo.SoftUpdateInfo;
import soltezo.talrilia.pojo.Stock;
import soltezo.talrilia.pojo.StockTopst;
import soltezo.talrilia.pojo.Stocks;

/**
 * Wraps TalriLiaStockInterface and maps its responses into the pojo types; each public method
 * initializes the interface on first use and returns a filled result object instead of throwing on
 * a service error.
 */
public class StockLib  {
    /**
     * Set only by init(); every public method checks it, so the service is fetched and initialized
     * once per StockLib instance, before that instance's first service call.
     */
    private boolean isInit = false;
    private Activity activity;
	private TalriLiaStockInterface hsInterface;
	/**
	 * Session value passed to the watch-list calls (get, add and delete goods, and the no-argument
	 * getMyStock) but not to quote, search, attention or registration calls.
	 */
	private String cookie;
	
	public StockLib(Activity activity,String cookie){
		if(!isInit){
			this.activity=activity;
			this.cookie=cookie;
		}
	}
	/**
	 * Fetches the shared interface and initializes it with the activity stored by the constructor;
	 * hsInterface is null until this runs, so it must come before any service call.
	 */
	private void init(){
		hsInterface=TalriLiaStockInterface.getIntance();
		hsInterface.initialize(activity);
		isInit=true;
	}
	
	/**
	 * 获取我的自选股代码
	 * @return
	 */
	public Goods getMyGoods(){
		Goods goods = new Goods();
	   
		if(!isInit){
			init();
		}
		
		// The service writes the codes into this buffer as one comma-separated string; the
		// returned object carries only the state and error text.
		StringBuffer sb = new StringBuffer();
		RespondResult ret=hsInterface.getMyGoods_new(this.cookie,sb);
		if(ret !=null){
			int code = ret.getState();
			if(code ==0){
				String error = ret.getErrorInfo();
				goods.setIs_success(0);
				goods.setStatus_code(error);
			}else{
				String stockCodes = sb.toString();
				// Example: "600000,,000001," splits into "600000", "" and "000001" (split drops
				// trailing empties), the empty entry is skipped, and the codes list is created
				// lazily, so it stays null when no code is found.
				String[] codes=stockCodes.split(",");
				for(int i=0;i<codes.length;i++){
					String c = codes[i];
					if(c.equals(""))continue;
					if(goods.getCodes() == null ) goods.setCodes(new ArrayList<String>());
					goods.getCodes().add(c);
				}
				goods.setIs_success(1);
				goods.setStatus_code("");
				  
			}
		}
		return goods;
	}
	
	/**
	 * 获取填充了行情的自选股
	 * @return
	 */
	public Stocks getMyStock(String stockCodes){
		Stocks sks = new Stocks();
		
		if(!isInit){
			init();
		}
		// The service fills this list; each row becomes one Stock, in the order the service
		// returned them.
		List<MyStockResponse> mrList = new ArrayList<MyStockResponse>();
		RespondResult ret = hsInterface.getMyStock_new(stockCodes,mrList);
		int code = ret.getState();
		if(code ==0){
			String error = ret.getErrorInfo();
			sks.setIs_success(0);
			sks.setStatus_code(error);
		}else{
			sks.setIs_success(1);
			sks.setStatus_code("");
			for(MyStockResponse msr: mrList){
				Stock sk = new Stock();
				sk.setCode(msr.getStock_code());
				sk.setName(msr.getStock_name());
				// col1 holds the mark-up, col2 the newest price, and col3 a fixed "---"
				// placeholder; stockid takes the inner code.
				sk.setCol1(msr.getMarkUp());
				sk.setCol2(msr.getNewprice());
				sk.setCol3("---");
				sk.setStockid(msr.getInnerCode());
				// Created lazily, so a successful call with no rows leaves stocks null rather than
				// empty.
				if(sks.getStocks() ==null){
					List<Stock> list = new ArrayList<Stock>();
					sks.setStocks(list);
				}
				sks.getStocks().add(sk);
			}
		}
		return sks;
	}
	/**
	 * 获取填充了行情的自选股
	 * 这是先去获取自选股代码,然后获取行情的一种方式
	 * @return
	 */
	public Stocks getMyStock(){
		Stocks sks = new Stocks();
		
		if(!isInit){
			init();
		}
		
		StringBuffer sb = new StringBuffer();
		RespondResult ret=hsInterface.getMyGoods(this.cookie,sb);
		if(ret !=null){
			int code = ret.getState();
			if(code ==0){
				String error = ret.getErrorInfo();
				sks.setIs_success(0);
				sks.setStatus_code(error);
			}else{
				String stockCodes = sb.toString();
				// With no codes, the method returns here before any quote request, leaving
				// is_success and status_code at their defaults.
				if(stockCodes.equals("")) return sks;
				List<MyStockResponse> mrList = new ArrayList<MyStockResponse>();
				ret = hsInterface.getMyStock(stockCodes,mrList);
				if(ret.getState() ==0){
					String error = ret.getErrorInfo();
					sks.setIs_success(0);
					sks.setStatus_code(error);
				}else{
					sks.setIs_success(1);
					sks.setStatus_code("");
					for(MyStockResponse msr: mrList){
						Stock sk = new Stock();
						sk.setCode(msr.getStock_code());
						sk.setName(msr.getStock_code());
						// Unlike the one-argument overload, col1 here comes from the rise value,
						// and no stockid is set.
						sk.setCol1(msr.getRise());
						sk.setCol2(msr.getNewprice());
						sk.setCol3("---");
						if(sks.getStocks() ==null){
							List<Stock> list = new ArrayList<Stock>();
							sks.setStocks(list);
						}
						sks.getStocks().add(sk);
					}
				}
			}
		}
		
		return sks;
	}
	/**
	 * 删除自选股
	 * @param stockCodes
	 * @return
	 */
	public Result delMyGoods(String stockCodes){
		Result result = new Result();
		// Failure and "错误" are preset so that a null response from the service still reports
		// failure.
		result.setIs_success(0);
		result.setStatus_code("错误");
		if(!isInit){
			init();
		}
		MyGoodsManageResponse ret=hsInterface.delMyGoods_new(this.cookie,stockCodes);
		if(ret !=null){
			int code = ret.getState();
			if(code ==0){
				String error = ret.getErrorInfo();
				result.setIs_success(0);
				result.setStatus_code(error);
			}else{
				result.setIs_success(1);
				result.setStatus_code("");
			}
		}
		return result;
	}
	/**
	 * 股票搜索
	 * @param like
	 * @return
	 */
	public Stocks searchStock(String like){
		Stocks stks = new Stocks();
		stks.setIs_success(0);
		stks.setStatus_code("错误");
		if(!isInit){
			init();
		}
		List<SearchStock> ret = hsInterface.searchStock(like);
		if(ret !=null){
			// Success is set as soon as the service returns any list, even an empty or fully
			// filtered one; only a null response keeps the preset failure.
			if(stks.getStocks() ==null){
				stks.setStocks(new ArrayList<Stock>());
				stks.setIs_success(1);
				stks.setStatus_code("");
			}
			for(SearchStock ss:ret){
				// Codes starting with H or I, or shorter than six characters, are dropped; e.g.
				// "600000" is kept, while "H12345" and "00001" are skipped.
				if(ss.getStockCode().startsWith("H") || ss.getStockCode().startsWith("I") || ss.getStockCode().length()<6) continue;
				Stock sk = new Stock();
				sk.setCode(ss.getStockCode());
				sk.setName(ss.getStockName());
				sk.setStockid(ss.getInnerCode());
				stks.getStocks().add(sk);
			}
		}
		return stks;
	}
	/**
	 * 添加自选股
	 * @param stockCodes
	 * @return
	 */
	public Result addMyGoods(String stockCodes){
		Result result = new Result();
		result.setIs_success(0);
		result.setStatus_code("错误");
		if(!isInit){
			init();
		}
		MyGoodsManageResponse ret=hsInterface.addMyGoods_new(this.cookie,stockCodes);
		if(ret !=null){
			int code = ret.getState();
			if(code ==0){
				String error = ret.getErrorInfo();
				result.setIs_success(0);
				result.setStatus_code(error);
			}else{
				result.setIs_success(1);
				result.setStatus_code("");
			}
		}
		return result;
	}
	
	/**
	 * 获取股票图
	 * @param stockCode
	 * @return
	 */
	public BitmapChart getStockImage(String stockCode){
		BitmapChart bmp = new BitmapChart();
		bmp.setIs_success(0);
		bmp.setStatus_code("错误");
		if(!isInit){
			init();
		}
		// The bitmap is copied only on success; on failure or a null response the chart holds no
		// image.
		StockImageResponse ret = hsInterface.getStockImage(stockCode);
		if(ret!=null){
			int code = ret.getState();
			if(code ==0){
				String error = ret.getErrorInfo();
				bmp.setIs_success(0);
				bmp.setStatus_code(error);
			}else{
				bmp.setIs_success(1);
				bmp.setStatus_code("");
				bmp.setBmp(ret.getBm());
			}
		}
		
		return bmp;
	}
	
	/**
	 * 返回关注信息的列表
	 * @param stockCodes  多个股票代码用逗号隔开
	 * @return
	 */
	public List<Attention> getStockAttentions(String stockCodes){
		// Stays null on failure, on a null response, or when the service returns no entities, so
		// callers must handle a null list.
		List<Attention> list=null;
		if(!isInit){
			init();
		}
		List<AttentionEntity> mrList=new ArrayList<AttentionEntity>();
		RespondResult ret = hsInterface.getBatchStockAttention_new(stockCodes, mrList);
		if(ret!=null){
			int code = ret.getState();
			if(code ==0){
				ret.getErrorInfo();
			}else{
				// Entities are matched to input codes by position only: for "600000,000001", the
				// first entity is labeled 600000 and the second 000001.
				String [] codes = stockCodes.split(",");
				int i=0;
				for(AttentionEntity obj:mrList){
					String c=codes[i];
					Attention att = new Attention();
					att.setCode(c);
					att.setIs_success(1);
					att.setAttention(obj.getFollowCount());
					if(list==null) list = new ArrayList<Attention>();
					list.add(att);
					i++;
				}
			}
		}
		return list;
	}
	
	public Attention getStockAttention(String stockCode){
		// The code is set before the call, so even a failed result says which stock it was for.
		Attention att = new Attention();
		att.setCode(stockCode);
		att.setIs_success(0);
		att.setStatus_code("错误");
		if(!isInit){
			init();
		}
		
		AttentionResponse ret = hsInterface.getStockAttention(stockCode);
		if(ret!=null){
			int code = ret.getState();
			if(code ==0){
				String error = ret.getErrorInfo();
				att.setIs_success(0);
				att.setStatus_code(error);
			}else{
				att.setIs_success(1);
				att.setStatus_code("");
				att.setAttention(ret.getAttention());
			}
		}
		return att;
	}
	/**
	 * 关注排行
	 * @return
	 */
	public AttentionRank getAttentionRank(){
		AttentionRank att = new AttentionRank();
		att.setIs_success(0);
		att.setStatus_code("错误");
		if(!isInit){
			init();
		}
		List<AttentionRankResponse> data = new ArrayList<AttentionRankResponse>();
		RespondResult ret = hsInterface.getAttentionRank(data);
		if(ret!=null){
			int code = ret.getState();
			if(code ==0){
				String error = ret.getErrorInfo();
				att.setIs_success(0);
				att.setStatus_code(error);
			}else{
				att.setIs_success(1);
				att.setStatus_code("");
				for(AttentionRankResponse d:data){
					String c = d.getCode();
					// Keeps only entries with stock type "1" and a six-character code starting
					// with 600, 601, 000, 001, 002 or 300; e.g. "600519" is kept and "688001" is
					// dropped.
					if(!d.getStockType().equals("1") || c.length()!=6 ||!(c.startsWith("600") || c.startsWith("601") || c.startsWith("000") || c.startsWith("001") || c.startsWith("002")|| c.startsWith("300") )) continue;
					StockTopst top = new StockTopst();
					top.setCode(c);
					top.setFllowCount(d.getTotalFollowCount());
					top.setId(d.getId());
					top.setLastesFllowCount(d.getLastesFollowCount());
					top.setPrice(d.getPrice());
					top.setPriceUpDownRate(d.getPriceUpDown());
					top.setPriceUpDownRate(d.getPriceUpDownRate());
					top.setStockCode(d.getStockCode());
					top.setStockMarket(d.getStockMarket());
					top.setStockName(d.getStockName());
					// Each kept row makes its own code-translation call, so one rank request costs
					// one extra service call per row; the translation's state is not read, and
					// stockid takes whatever the buffer holds.
					StringBuffer sb = new StringBuffer();
					hsInterface.transBatchInteriorCode(c, sb);
					top.setStockid(sb.toString());
					Log.e("transBatchInteriorCode", sb.toString());
					if(att.getList() == null ) att.setList(new ArrayList<StockTopst>());
					att.getList().add(top);
				}
			}
		}
		return att;
	}
	/**
	 * Builds the request from the four inputs; on success, the same values are echoed back into
	 * RegisterInfo, and on failure only the error is set.
	 */
	public RegisterInfo register(String email,String mobile,String userName,String password){
		RegisterInfo reg=new RegisterInfo();
		reg.setIs_success(0);
		reg.setStatus_code("错误");
		RegisterRequest request=new RegisterRequest();
		
		request.setEmail(email);
		request.setMobile(mobile);
		request.setUsername(userName);
		request.setPassword(password);
		
		if(!isInit){
			init();
		}
		
		RegisterResponse ret = hsInterface.register(request);
		if(ret!=null){
			int code=ret.getState();
			if(code==0){
				String error = ret.getErrorInfo();
				reg.setIs_success(0);
				reg.setStatus_code(error);
			}else{
				reg.setIs_success(1);
				reg.setStatus_code("");
				reg.setEmail(email);
				reg.setMobile(mobile);
				reg.setUserName(userName);
				reg.setPassword(password);
			}
		}
		return reg;
	}
	/**
	 * 股票代码转换
	 * @param stockCode
	 * @return
	 */
	public InteriorCodes transBatchInteriorCode(String stockCode){
		InteriorCodes codes = new InteriorCodes();
		// Starts as success, so a null response is reported as success with an empty code buffer.
		codes.setIs_success(1);
		if(!isInit){
			init();
		}
		StringBuffer sb = new StringBuffer();
		RespondResult ret = hsInterface.transBatchInteriorCode(stockCode,sb);
		if(ret!=null){
			int code=ret.getState();
			if(code==0){
				String error = ret.getErrorInfo();
				codes.setIs_success(0);
				codes.setStatus_code(error);
			}else{
				if(sb.toString().equals("")){
					
				}
			}
		}
		// The buffer is attached in every case, including failure, when it is typically empty.
		codes.setCodes(sb);
		return codes;
	}
	/**
	 * Reports through status and error rather than is_success and status_code; status is copied
	 * straight from the response state.
	 */
	public SoftUpdateInfo getSoftUpdateInfo(String pid){
		SoftUpdateInfo info = new SoftUpdateInfo();
		info.setStatus(0);
		info.setError("未知的错误");
		if(!isInit){
			init();
		}
		SoftUpdateResponse res = hsInterface.getSoftUpdateInfo(pid);
		if(res!=null){
			info.setStatus(res.getState());
			if(info.getStatus()==1){
				// The update text is split on the literal two-character separator "$|" (both
				// characters escaped for the regex) and must yield exactly four fields: version
				// name, version code, URL and info; e.g. "a$|b$|c$|d" fills all four, and any
				// other count turns the status to 0 with "升级信息错误".
				String [] sts = res.getUpdateInfo().split("\\$\\|");
				if(sts.length==4){
					info.setVersionName(sts[0]);
					info.setVersionCode(sts[1]);
					info.setUrl(sts[2]);
					info.setInfo(sts[3]);
				}else{
					info.setStatus(0);
					info.setError("升级信息错误");
				}
			}else{
				info.setError(res.getErrorInfo());
			}
		}
		return info;
	}
}
