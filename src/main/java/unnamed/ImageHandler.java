/*
 * Shows a Bitmap carried in a message's obj on the activity's image view; handleMessage runs on
 * the handler's looper thread, and a null obj is ignored.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.talrilia.stock.TalriliaWeiBoActivity;

public class ImageHandler extends Handler {
    final TalriliaWeiBoActivity activity;

    public ImageHandler(TalriliaWeiBoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bitmap bimap = (Bitmap) msg.obj;
        if(bimap != null){
            TalriliaWeiBoActivity.getImageView(activity).setImageBitmap(bimap);
        }
    }
}
