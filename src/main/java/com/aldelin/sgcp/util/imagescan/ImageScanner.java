/*
 * Queries MediaStore for the file path of every external image, newest modified first, and groups
 * the paths by the name of their parent folder. getImages fills and returns the shared mGroupMap.
 * subGroupOfImage then turns such a map into one ImageBean per folder and keeps that list in the
 * list field. The map is linked and filled in cursor order, so folders come in the order of their
 * newest image, and the first path in each folder is its newest.
 */
package com.aldelin.sgcp.util.imagescan;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.aldelin.sgcp.bean.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描设备上的图片（MediaStore），按所在文件夹分组，最新的在前
 */
public class ImageScanner {
    /** 文件夹名 -> 其中的图片路径（ArrayList） */
    public Map<String, List<String>> mGroupMap = new LinkedHashMap<String, List<String>>();
    /** 文件夹列表，顺序同subGroupOfImage的返回值 */
    public List<ImageBean> list;
    private final Context mContext;

    public ImageScanner(Context context) {
        mContext = context;
    }

    public Map<String, List<String>> getImages() {
        // The same map instance is cleared and reused on every scan, so anyone holding the earlier
        // result sees the new contents.
        mGroupMap.clear();
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor yields the map just emptied above.
        if (cursor == null) {
            return mGroupMap;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Folders are keyed by their name alone, so two folders with the same name under
            // different parents share one entry.
            String folder = new File(path).getParentFile().getName();
            if (!mGroupMap.containsKey(folder)) {
                mGroupMap.put(folder, new ArrayList<String>());
            }
            mGroupMap.get(folder).add(path);
        }
        cursor.close();
        return mGroupMap;
    }

    /**
     * @return 每个文件夹的名称、第一张图片和图片数；没有图片时为null
     */
    public List<ImageBean> subGroupOfImage(Map<String, List<String>> groupMap) {
        // For an empty map this returns null rather than an empty list, and the list field keeps
        // its previous value.
        if (groupMap.isEmpty()) {
            return null;
        }
        list = new ArrayList<ImageBean>();
        for (Map.Entry<String, List<String>> entry : groupMap.entrySet()) {
            // Every list in a map built by getImages has at least one path, so get(0) is the
            // folder's newest image and size() its image count.
            list.add(new ImageBean(entry.getKey(), entry.getValue().get(0), entry.getValue().size()));
        }
        return list;
    }
}
