/*
 * Background thread that asks the activity's stock interface for the attention rank, which is
 * written into the passed list. When the result state is 1 it logs every entry's fields under the
 * tag fund; otherwise it logs the error info under the same tag.
 */
package unnamed;

import android.util.Log;

import com.talrilia.entity.AttentionRankResponse;
import com.talrilia.entity.RespondResult;
import com.talrilia.stock.TalriliaWeiBoActivity;

import java.util.ArrayList;
import java.util.List;

public class RankFetchThread extends Thread {
    final TalriliaWeiBoActivity activity;
    public RankFetchThread(TalriliaWeiBoActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        List list = new ArrayList();
        // The list is filled by this call rather than returned, and a null result logs nothing.
        RespondResult rank = TalriliaWeiBoActivity.getStockInterface(activity).getAttentionRank(list);
        if(rank != null){
            if(rank.getState() == 1){
                for(int i = 0; i < list.size(); i++){
                    // Every element must be an AttentionRankResponse; any other type throws
                    // ClassCastException and ends the thread's run.
                    AttentionRankResponse rankResponse = (AttentionRankResponse) list.get(i);
                    Log.v("fund", "stockCode=" + rankResponse.getStockCode()
                            + ";id=" + rankResponse.getId() + ";totalFollowCount=" + rankResponse.getTotalFollowCount()
                            + ";lastesFollowCount=" + rankResponse.getLastesFollowCount() + ";Code=" + rankResponse.getCode()
                            + ";stockName=" + rankResponse.getStockName() + ";stockMarket=" + rankResponse.getStockMarket()
                            + ";stockType=" + rankResponse.getStockType() + ";stockLink=" + rankResponse.getStockLink()
                            + ";price=" + rankResponse.getPrice()
                            + ";priceUpDown=" + rankResponse.getPriceUpDown()
                            + ";priceUpDownRate=" + rankResponse.getPriceUpDownRate());
                }
            }else{
                Log.v("fund", rank.getErrorInfo());
            }
        }
    }

}
