/*
 * Lists album folders in a grid, each cell showing the folder's cover image and its name with the
 * image count. It also provides the static showImage that ImageChildAdapter uses. showImage tags
 * the ImageView with the path and asks NativeImageLoader for the bitmap. A returned bitmap is
 * shown at once, otherwise a placeholder is shown. A later callback finds the cell by that tag, so
 * a recycled cell that now holds another path is not overwritten.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.ImageBean;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;

import java.util.List;

/**
 * 相册的文件夹格子：封面、文件夹名和图片数
 */
public class ImageGroupAdapter extends BaseAdapter {
    private final List<ImageBean> mList;
    private final GridView mGridView;
    private final LayoutInflater mInflater;

    public ImageGroupAdapter(Context context, List<ImageBean> list, GridView gridView) {
        mList = list;
        mGridView = gridView;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_image_grid, parent, false);
        }
        ImageBean bean = mList.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.image_grid_name);
        name.setVisibility(View.VISIBLE);
        // For example, a folder "Camera" with 12 images shows "Camera(12)".
        name.setText(bean.getFolderName() + "(" + bean.getImageCounts() + ")");
        showImage((ImageView) convertView.findViewById(R.id.image_grid_image), bean.getTopImagePath(), mGridView);
        return convertView;
    }

    /** 显示本地图片（未缓存时先显示占位图，加载后按tag找到该格子再显示） */
    static void showImage(ImageView imageView, String path, final GridView gridView) {
        // The tag must be set before loading, because the callback looks the view up by this path.
        // A recycled cell gets a new tag, so a late result for its old path finds no view.
        imageView.setTag(path);
        Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, null,
                new NativeImageLoader.NativeImageCallBack() {
                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // Returns null when no cell in the grid currently carries this path as its
                        // tag, and in that case the bitmap is dropped.
                        ImageView view = (ImageView) gridView.findViewWithTag(path);
                        if (bitmap != null && view != null) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
        // A bitmap returned directly is shown now. Otherwise the placeholder stays until the
        // callback, if any, supplies one.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(R.drawable.image_scan_null);
        }
    }
}
