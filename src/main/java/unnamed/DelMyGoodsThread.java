/*
 * Worker thread that calls delMyGoods_new on the activity's stock interface with a fixed token and
 * item id, then prints the returned state and error message.
 */
package unnamed;

import com.talrilia.entity.MyGoodsManageResponse;
import com.talrilia.stock.TalriliaWeiBoActivity;

public class DelMyGoodsThread extends Thread{

	final TalriliaWeiBoActivity activity;
	
	public DelMyGoodsThread(TalriliaWeiBoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		MyGoodsManageResponse rr=TalriliaWeiBoActivity.getStockInterface(activity).delMyGoods_new("USER_TOKEN_PLACEHOLDER_2","1472");
		System.out.println("state="+rr.getState()+";msg="+rr.getErrorInfo());
	}
}
