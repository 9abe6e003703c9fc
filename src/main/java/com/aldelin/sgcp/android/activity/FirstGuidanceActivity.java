/*
 * Shows a full-screen, swipeable sequence of four guidance images; tapping the last image opens
 * LoginActivity and finishes this screen. onCreate builds a ViewPager in code and gives it an
 * ImagePagerAdapter that holds the drawable ids. The adapter creates one ImageView per page on
 * demand and removes it when the pager discards that page.
 */
package com.aldelin.sgcp.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;

public class FirstGuidanceActivity extends Activity{

    /**
     * Match-parent size shared by the pager and by every page view the adapter creates.
     */
    private ViewGroup.LayoutParams             mLayoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPager viewPager = new ViewPager(this);
        mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(mLayoutParams);

        setContentView(viewPager);
        viewPager.setAdapter(new ImagePagerAdapter(new int[] {R.drawable.guidance1,
                R.drawable.guidance2, R.drawable.guidance3, R.drawable.guidance4}));
    }

    /**
     * Each page object is the ImageView itself, which is why isViewFromObject compares the view
     * with the object directly.
     */
    class ImagePagerAdapter extends PagerAdapter {

        private int[] imgRes;

        public ImagePagerAdapter(int[] imgRes) {
            super();

            this.imgRes = imgRes;
        }

        @Override
        public int getCount() {
            return imgRes.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built on every call, so a page scrolled out and back in gets a fresh
            // view, drawable and listener.
            final ImageView view = new ImageView(FirstGuidanceActivity.this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(mLayoutParams);
            Drawable drawable = getResources().getDrawable(imgRes[position]);
            view.setImageDrawable(drawable);
            ((ViewPager) container).addView(view, 0);
            // Only the final page gets a listener; with the four images given, that is position 3.
            if (position == (getCount() - 1)) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FirstGuidanceActivity.this, LoginActivity.class);
                        startActivity(intent);
                        FirstGuidanceActivity.this.finish();
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
