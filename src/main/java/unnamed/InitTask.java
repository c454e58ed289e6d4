/*
 * Obtains the stock interface from getIntance() and stores it on the activity through the static
 * setter. It then reads it back to call initialize with the activity, and prints a message when
 * done.
 */
package unnamed;

import com.talrilia.stock.TalriLiaStockInterface;
import com.talrilia.stock.TalriliaWeiBoActivity;

public class InitTask implements Runnable {
    final TalriliaWeiBoActivity activity;

    public InitTask(TalriliaWeiBoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TalriLiaStockInterface intance = TalriLiaStockInterface.getIntance();
        TalriliaWeiBoActivity.setStockInterface(activity, intance);
        TalriliaWeiBoActivity.getStockInterface(activity).initialize(activity);
        System.out.println("初始化结束。。。");
    }
}
