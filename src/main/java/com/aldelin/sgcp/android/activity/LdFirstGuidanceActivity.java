/*
 * Full-screen guidance pager built in code. onCreate creates a ViewPager with ImagePagerAdapter
 * over four drawables, and the adapter makes one cropped ImageView per page. Only the last page's
 * image opens LdLoginActivity when tapped and closes this screen.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;

/**
 * @ClassName: LdFirstGuidanceActivity 
 * @Description: 引导界面，翻到最后一页点击进入登录界面
 */
public class LdFirstGuidanceActivity extends Activity {

	/**
	 * One match-parent params object shared by the pager and every page image.
	 */
	private ViewGroup.LayoutParams mLayoutParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewPager viewPager = new ViewPager(this);
		mLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(mLayoutParams);
		setContentView(viewPager);

		viewPager.setAdapter(new ImagePagerAdapter(new int[] {
				R.drawable.guidance1, R.drawable.guidance2,
				R.drawable.guidance3, R.drawable.guidance4 }));
	}

	class ImagePagerAdapter extends PagerAdapter {
		private int[] imgRes;

		public ImagePagerAdapter(int[] imgRes) {
			this.imgRes = imgRes;
		}

		@Override
		public int getCount() {
			return imgRes.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the ImageView itself, because instantiateItem returns the
			// view as its key object.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(LdFirstGuidanceActivity.this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(mLayoutParams);
			imageView.setImageDrawable(getResources().getDrawable(
					imgRes[position]));
			((ViewPager) container).addView(imageView, 0);
			// Only the final index gets a click handler; with four images that is position 3.
			if (position == getCount() - 1) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								LdFirstGuidanceActivity.this,
								LdLoginActivity.class);
						startActivity(intent);
						// Finishing removes the guidance screen, so going back from login does not
						// return here.
						finish();
					}
				});
			}
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
}
