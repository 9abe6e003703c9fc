/*
 * Serializable holder for one entry: a class, a path, a Fragment instance, a display name, an int
 * icon value and several string attributes. Each is set and read through plain accessors, with no
 * checks and no defaults beyond Java's null and zero.
 */
package com.aldelin.sgcp.bean;

import androidx.fragment.app.Fragment;

import java.io.Serializable;

public class Moudle implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable as long as it and the field layout
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private Class<?> mClass;
    private String mPath;
    private Fragment mMoudle;
    private String mName;
    /**
     * Stays 0 until setIconRes is called.
     */
    private int mIconRes;
    private String mPremission;
    private String subsetnum;
    private String subsetname;
    private String mRequestMoudleName;
    private String mShow;
    private String mUsed;
    /**
     * Reads the field that setClass writes; the getter and the setter are named differently.
     */
    public Class<?> getmClass() {
        return mClass;
    }
    public void setClass(Class<?> cls) {
        mClass = cls;
    }
    public String getPath() {
        return mPath;
    }
    public void setPath(String path) {
        this.mPath = path;
    }
    public Fragment getMoudle() {
        return mMoudle;
    }

    public void setMoudle(Fragment moudle) {
        this.mMoudle = moudle;
    }
    public String getName() {
        return mName;
    }
    public void setName(String name) {
        this.mName = name;
    }
    public int getIconRes() {
        return mIconRes;
    }
    public void setIconRes(int iconRes) {
        this.mIconRes = iconRes;
    }
    public String getPremission() {
        return mPremission;
    }
    public void setPremission(String premission) {
        this.mPremission = premission;
    }
    public String getSubsetnum() {
        return subsetnum;
    }
    public void setSubsetnum(String subsetnum) {
        this.subsetnum = subsetnum;
    }
    public String getSubsetname() {
        return subsetname;
    }
    public void setSubsetname(String subsetname) {
        this.subsetname = subsetname;
    }
    /**
     * Pairs with setmRequestMoudleName; both keep the m prefix in their names.
     */
    public String getmRequestMoudleName() {
        return mRequestMoudleName;
    }
    public void setmRequestMoudleName(String mRequestMoudleName) {
        this.mRequestMoudleName = mRequestMoudleName;
    }
    public String getShow() {
        return mShow;
    }
    public void setShow(String show) {
        this.mShow = show;
    }
    public String getUsed() {
        return mUsed;
    }
    public void setUsed(String used) {
        this.mUsed = used;
    }



}
