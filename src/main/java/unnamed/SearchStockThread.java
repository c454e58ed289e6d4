/*
 * Worker thread that searches stocks by a fixed keyword through the activity's stock interface and
 * logs each match's code and name at verbose level under the tag "fund"; a null result logs
 * nothing.
 */
package unnamed;

import android.util.Log;

import com.talrilia.entity.SearchStock;
import com.talrilia.stock.TalriliaWeiBoActivity;

import java.util.List;

public class SearchStockThread extends Thread{

	final TalriliaWeiBoActivity activity;
	
	public SearchStockThread(TalriliaWeiBoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		List<SearchStock> result = TalriliaWeiBoActivity.getStockInterface(activity).searchStock("ZJSB");
		if(result!=null){
			for (int i = 0; i < result.size(); i++) {
				SearchStock item=result.get(i);
				Log.v("fund", "******************************code="+item.getStockCode()+";name="+item.getStockName());
			}
		}
	}
}
