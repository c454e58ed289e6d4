/*
 * Worker thread that builds a registration request from fixed account details, sends it through
 * the activity's stock interface and prints the returned state and error text; the result is only
 * printed, never handed back to the activity.
 */
package unnamed;

import com.talrilia.entity.RegisterRequest;
import com.talrilia.entity.RegisterResponse;
import com.talrilia.stock.TalriliaWeiBoActivity;

public class RegisterThread extends Thread{

	final TalriliaWeiBoActivity activity;
	
	public RegisterThread(TalriliaWeiBoActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		RegisterRequest req = new RegisterRequest();
		req.setUsername("testuser01");
		req.setPassword("PASSWORD_PLACEHOLDER");
		req.setEmail("testuser@mail.example");
		req.setMobile("00000000000");
		
		RegisterResponse result=TalriliaWeiBoActivity.getStockInterface(activity).register(req);
		System.out.println("state="+result.getState()+";errorInfo="+result.getErrorInfo());
	}
}
