/*
 * Worker thread that asks the activity's stock interface for the attention record of one fixed
 * stock code and prints its state, error text and attention value.
 */
package unnamed;

import com.talrilia.entity.AttentionResponse;
import com.talrilia.stock.TalriliaWeiBoActivity;

public class StockAttentionThread extends Thread{

	final TalriliaWeiBoActivity activity;
	
	public StockAttentionThread(TalriliaWeiBoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		AttentionResponse record = TalriliaWeiBoActivity.getStockInterface(activity).getStockAttention("603993");
		System.out.println("******************************code="+record.getState()+";error="+record.getErrorInfo()+"attention="+record.getAttention());
	}
}
