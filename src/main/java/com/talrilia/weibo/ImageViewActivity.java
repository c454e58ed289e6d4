package com.talrilia.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomControls;

import com.talrilia.weibo.log.StatInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import soltezo.talrilia.helper.AndroidHelper;
import soltezo.talrilia.http.AsyncImageLoader;
import soltezo.talrilia.sdcard.SDCard;

/**
 * Shows a post's full-size image (the "url" extra) with zoom buttons, and saves it to the SD card
 * cache folder. ViewActivity opens it when a proxy is set.
 */
public class ImageViewActivity extends Activity {
	private AsyncImageLoader imageLoader;
	private String url = "";
	private ImageView pic;
	private ZoomControls zoomCtrl;
	private Bitmap bitmap;
	private float scale = 1.0f;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image);
		imageLoader = new AsyncImageLoader(this);

		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null && b.containsKey("url")) {
				url = b.getString("url");
			}
		}

		pic = (ImageView) findViewById(R.id.pic);
		zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);
		zoomCtrl.setVisibility(View.GONE);
		zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scale = scale * 1.25f;
				zoom();
			}
		});
		zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scale = scale / 1.25f;
				zoom();
			}
		});

		Button returnBtn = (Button) findViewById(R.id.returnBtn);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button downBtn = (Button) findViewById(R.id.downBtn);
		downBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bitmap == null) {
					AndroidHelper.showMsg(ImageViewActivity.this, "图片还没有加载完成");
				} else if (!SDCard.canUse()) {
					AndroidHelper.showMsg(ImageViewActivity.this, "没有SD卡，无法保存图片");
				} else {
					String name = imageLoader.getImgName(url);
					new SDCard().saveImage(name, bitmap, true);
					AndroidHelper.showMsg(ImageViewActivity.this, "图片已保存到" + SDCard.path + "cache" + File.separator + name);
				}
			}
		});

		if (!url.equals("")) {
			LinearLayout loadingLayout = (LinearLayout) findViewById(R.id.loadingLayout);
			loadingLayout.setVisibility(View.VISIBLE);
			imageLoader.loadFromNet(url, -1, pic, loadingLayout, false, new AsyncImageLoader.ImageLoadingCallback() {

				@Override
				public void imageLoaded(Drawable imageDrawable, ImageView imageView, View loadingView, String imageUrl) {
					loadingView.setVisibility(View.GONE);
					if (imageDrawable instanceof BitmapDrawable && ((BitmapDrawable) imageDrawable).getBitmap() != null) {
						bitmap = ((BitmapDrawable) imageDrawable).getBitmap();
						imageView.setImageBitmap(bitmap);
						zoom();
						zoomCtrl.setVisibility(View.VISIBLE);
					} else {
						AndroidHelper.showMsg(ImageViewActivity.this, "图片加载失败");
					}
				}
			});
		}
	}

	// Sizes the picture to scale times its own size; the scroll views around it pan a large one.
	private void zoom() {
		ViewGroup.LayoutParams lp = pic.getLayoutParams();
		lp.width = (int) (bitmap.getWidth() * scale);
		lp.height = (int) (bitmap.getHeight() * scale);
		pic.setLayoutParams(lp);
		zoomCtrl.setIsZoomInEnabled(scale < 4.0f);
		zoomCtrl.setIsZoomOutEnabled(scale > 0.25f);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		StatInfo.startStat(1, this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		StatInfo.startStat(0, this);
	}
}
