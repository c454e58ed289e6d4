/*
 * Worker thread that fetches the chart image for a fixed stock code from the activity's stock
 * interface and posts the bitmap as the message object to the activity's handler, so the handler's
 * thread receives it.
 */
package unnamed;

import android.os.Message;

import com.talrilia.entity.StockImageResponse;
import com.talrilia.stock.TalriliaWeiBoActivity;

public class StockImageThread extends Thread {

	final TalriliaWeiBoActivity activity;
	
	public StockImageThread(TalriliaWeiBoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run(){
		StockImageResponse result=TalriliaWeiBoActivity.getStockInterface(activity).getStockImage("600050");
		
		Message message = Message.obtain();
		message.obj = result.getBm();
		TalriliaWeiBoActivity.getHandler(activity).sendMessage(message);
	}
}
