/*
 * Shows one image from the "imageUrl" intent extra in a TouchImageView and closes the screen when
 * the image is tapped.
 */
package com.zenralix.lic;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ab.view.ioc.AbIocView;
import com.zenralix.util.ImageLoaderUtil;
import com.zenralix.view.TouchImageView;

public class BigImageActivity extends BaseActivity {

	@AbIocView(id = R.id.big_image, click = "onClick")
	private TouchImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getInstance().add(this);
		setContentView(R.layout.activity_big_image);
		String path = getIntent().getStringExtra("imageUrl");
		// The path is logged as given; a missing extra logs "null".
		Log.i("TAG", path + "********************");
		ImageLoaderUtil.display(BigImageActivity.this, path, imageView);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// A tap on the image finishes the activity.
		case R.id.big_image:
			finish();
			break;
		}
	}
}
