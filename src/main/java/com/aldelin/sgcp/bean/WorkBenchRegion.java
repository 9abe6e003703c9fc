/*
 * Plain holder whose get/set pairs keep the field's m prefix, as in getmName and setmName.
 * mIconRes is an int that reads 0 until set, and mMoudles is null until set.
 */
package com.aldelin.sgcp.bean;

import java.util.List;

/**
 * 工作台的一个区域：图标、名称和其中的模块
 */
public class WorkBenchRegion {
    private int mIconRes;
    private String mName;
    private List<Moudle> mMoudles;

    public int getmIconRes() {
        return mIconRes;
    }

    public void setmIconRes(int iconRes) {
        mIconRes = iconRes;
    }

    public String getmName() {
        return mName;
    }

    public void setmName(String name) {
        mName = name;
    }

    public List<Moudle> getmMoudles() {
        return mMoudles;
    }

    public void setmMoudles(List<Moudle> moudles) {
        mMoudles = moudles;
    }
}
