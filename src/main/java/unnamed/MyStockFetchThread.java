/*
 * Background thread that requests stock entries for one fixed comma-separated code list. When the
 * result state is 1 it prints each entry's code, name, price, rise and markup; otherwise it prints
 * the error info.
 */
package unnamed;

import com.talrilia.entity.MyStockResponse;
import com.talrilia.entity.RespondResult;
import com.talrilia.stock.TalriliaWeiBoActivity;

import java.util.ArrayList;
import java.util.List;

public class MyStockFetchThread extends Thread {
    final TalriliaWeiBoActivity activity;
    public MyStockFetchThread(TalriliaWeiBoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        List list = new ArrayList();
        // getMyStock_new writes its entries into list; a null result prints nothing.
        RespondResult result = TalriliaWeiBoActivity.getStockInterface(activity).getMyStock_new("1503,2185,2318,2131,2271,1", list);
        if(result != null){
            if (result.getState() == 1) {
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        MyStockResponse stock = (MyStockResponse) list.get(i);
                        System.out.println(stock.getInnerCode() + ";" + stock.getStock_name() + ";" + stock.getNewprice() + ";"
                                + stock.getRise() + ";" + stock.getMarkUp());
                    }
                }
            }else{
                System.out.println(result.getErrorInfo());
            }
        }

    }

}
