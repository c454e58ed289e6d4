/*
 * Worker thread that calls getMyGoods_new with a fixed token and a fresh StringBuffer, then prints
 * the call's error info followed by whatever text the call left in that buffer.
 */
package unnamed;

import com.talrilia.entity.RespondResult;
import com.talrilia.stock.TalriliaWeiBoActivity;

public class MyGoodsThread extends Thread{

	final TalriliaWeiBoActivity activity;
	
	public MyGoodsThread(TalriliaWeiBoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		StringBuffer result=new StringBuffer();
		RespondResult rr = TalriliaWeiBoActivity.getStockInterface(activity).getMyGoods_new("USER_TOKEN_PLACEHOLDER",result);
		System.out.println("rr="+rr.getErrorInfo()+";"+result.toString());
		
	}
}
