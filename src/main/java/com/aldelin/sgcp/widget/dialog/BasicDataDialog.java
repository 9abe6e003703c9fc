/*
 * Dialog listing the modules found under path in the newmoudle_items raw resource as pages of a
 * ViewPager, titled with moudleName. MoudlePagerAdapter is given the module count and builds each
 * page's list adapter through pageAdapter; width and height default to wrap content and are
 * applied every time the dialog is shown.
 */
package com.aldelin.sgcp.widget.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.BasicDialogMoudleGridAdapter;
import com.aldelin.sgcp.android.adapter.MoudlePagerAdapter;
import com.aldelin.sgcp.android.newfragment.NewMoudleBaseFragment;
import com.aldelin.sgcp.bean.Moudle;

import java.util.List;

/**
 * 工作台中有子模块的模块：以moudleName为标题，分页显示R.raw.newmoudle_items中名为path的节点下的模块
 */
public class BasicDataDialog extends BaseDialogWindow {
	private int mWidth = WindowManager.LayoutParams.WRAP_CONTENT;
	private int mHeight = WindowManager.LayoutParams.WRAP_CONTENT;

	public BasicDataDialog(final Activity activity, String path, String moudleName) {
		super(activity);
		// Loaded once in the constructor; every page adapter shares this list.
		final List<Moudle> moudles = NewMoudleBaseFragment.prepareData(activity.getResources(),
				R.raw.newmoudle_items, path);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_basic_data, null);
		((TextView) view.findViewById(R.id.basic_dialog_title)).setText(moudleName);
		ViewPager pager = (ViewPager) view.findViewById(R.id.basic_dialog_pager);
		pager.setAdapter(new MoudlePagerAdapter(activity, moudles.size()) {
			@Override
			protected ListAdapter pageAdapter(int page) {
				return new BasicDialogMoudleGridAdapter(activity, moudles, page);
			}
		});
		setContentView(view);
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	@Override
	public void show() {
		super.show();
		// Set after super.show, so values from setWidth and setHeight take effect on the next
		// show.
		getWindow().setLayout(mWidth, mHeight);
	}
}
