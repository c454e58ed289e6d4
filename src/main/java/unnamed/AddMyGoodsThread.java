/*
 * Worker thread that calls addMyGoods_new on the activity's stock interface with a fixed token and
 * item id, then prints the returned state and error message.
 */
package unnamed;

import com.talrilia.entity.MyGoodsManageResponse;
import com.talrilia.stock.TalriliaWeiBoActivity;

public class AddMyGoodsThread extends Thread{

	final TalriliaWeiBoActivity activity;
	
	public AddMyGoodsThread(TalriliaWeiBoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		MyGoodsManageResponse rr = TalriliaWeiBoActivity.getStockInterface(activity).addMyGoods_new("USER_TOKEN_PLACEHOLDER","1472");
		System.out.println("state="+rr.getState()+";msg="+rr.getErrorInfo());
	}
}
