/*
 * Keeps three SQLite tables behind one process-wide helper: organizations stored as JSON under
 * their parent's id, dictionary entries grouped by name, and issue drafts keyed by an
 * auto-increment id. Each instance only wraps the shared static helper, so all instances read and
 * write the same database, and Close() closes it for every one of them. Saving organizations level
 * by level with addCommodityData lets getOrgsByParentId and judgerRepeat answer later from the
 * cache, and getParentOrgId walks one level up through the stored parentId. Gson turns the beans
 * into JSON and back, so stored rows follow the bean fields.
 */
package com.aldelin.sgcp.util.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.util.CommonConstant;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地数据库：组织机构树（每个组织机构按其上级保存）和数据字典
 */
public class DatabaseOperate {
    /**
     * Shared by every instance and rebuilt only when a different application context arrives; the
     * constructor guards the swap with the class lock.
     */
    private static DatabaseHelper sHelper;
    private static Context sHelperContext;

    private final Gson mGson = new Gson();

    public DatabaseOperate(Context context) {
        // The application context keeps the helper from holding an activity, and comparing it by
        // identity means the helper is built once per application object.
        Context app = context.getApplicationContext();
        synchronized (DatabaseOperate.class) {
            if (sHelper == null || sHelperContext != app) {
                sHelper = new DatabaseHelper(app);
                sHelperContext = app;
            }
        }
    }

    /**
     * getWritableDatabase opens the database on first use and returns the already open one
     * afterwards, so each query may call this.
     */
    private SQLiteDatabase db() {
        return sHelper.getWritableDatabase();
    }

    /**
     * 保存current的下级组织机构
     */
    public void addCommodityData(List<Organization> children, Organization current) {
        if (children == null) {
            return;
        }
        SQLiteDatabase db = db();
        // One transaction for the whole batch makes the inserts commit together; if any insert
        // throws, endTransaction rolls all of them back.
        db.beginTransaction();
        try {
            for (Organization child : children) {
                // Each child is filed under current's id rather than its own parentId field, so
                // current must be non-null whenever children is.
                saveOrg(db, child, current.getId());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 保存一个组织机构，上级为其parentId
     */
    public void addCommodityData(Organization org) {
        saveOrg(db(), org, org.getParentId());
    }

    private void saveOrg(SQLiteDatabase db, Organization org, String parentId) {
        ContentValues values = new ContentValues();
        values.put("id", org.getId());
        values.put("parentId", parentId);
        values.put("initial", org.getInitial());
        values.put("json", mGson.toJson(org));
        // CONFLICT_REPLACE makes saving the same id again overwrite its row. SQLite does this by
        // deleting and reinserting, so the row gets a new rowid and moves after older rows with
        // the same initial in getOrgsByParentId.
        db.insertWithOnConflict(CommonConstant.ORG_DATA_TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 返回org的任一已保存的下级的id；没有保存其下级时返回null
     *
     * @param tableName 查找的表，null为组织机构表
     */
    public String judgerRepeat(String tableName, Organization org) {
        // The limit of one makes this an existence check that returns any stored child's id, or
        // null when none is stored. A table passed in must have id and parentId columns.
        Cursor cursor = db().query(tableName == null ? CommonConstant.ORG_DATA_TABLE_NAME : tableName,
                new String[]{"id"}, "parentId = ?", new String[]{org.getId()}, null, null, null, "1");
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public Organization getOrgById(String id) {
        Cursor cursor = db().query(CommonConstant.ORG_DATA_TABLE_NAME, new String[]{"json"},
                "id = ?", new String[]{id}, null, null, null);
        try {
            // The stored JSON holds the whole bean, so the result is a fresh copy rather than the
            // saved object; null when no row has this id.
            return cursor.moveToFirst() ? mGson.fromJson(cursor.getString(0), Organization.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 返回org的上级组织机构
     */
    public Organization getParentOrgId(Organization org) {
        Cursor cursor = db().query(CommonConstant.ORG_DATA_TABLE_NAME, new String[]{"parentId"},
                "id = ?", new String[]{org.getId()}, null, null, null);
        // The stored parentId wins when the org has a row with a non-null parentId, because
        // addCommodityData(children, current) can file an org under a parent other than its own
        // field; otherwise the bean's parentId is used.
        String parentId = org.getParentId();
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                parentId = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        // A null parent id, or a parent id with no stored row, both give null.
        return parentId == null ? null : getOrgById(parentId);
    }

    /**
     * 组织机构id及其已保存的下级（按首字母排序）
     */
    public OrganizationList getOrgsByParentId(String id) {
        OrganizationList list = new OrganizationList();
        // The current org is null when id itself was never saved, even though the children list
        // may still be filled.
        list.setCurrentOrg(getOrgById(id));
        List<Organization> children = new ArrayList<Organization>();
        Cursor cursor = db().query(CommonConstant.ORG_DATA_TABLE_NAME, new String[]{"json"},
                "parentId = ?", new String[]{id}, null, null, "initial, rowid");
        try {
            while (cursor.moveToNext()) {
                children.add(mGson.fromJson(cursor.getString(0), Organization.class));
            }
        } finally {
            cursor.close();
        }
        list.setChildOrgList(children);
        return list;
    }

    /**
     * 以dictName保存数据字典，替换原有的项
     */
    public void addDictionary(List<PropertyDict> dicts, String dictName) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            // The delete runs in the same transaction as the inserts, so a failed save, including
            // a null list throwing in the loop, rolls back and leaves the old entries in place.
            db.delete(CommonConstant.DICTIONARY_DATA_TABLE_NAME, "dictName = ?", new String[]{dictName});
            for (PropertyDict dict : dicts) {
                ContentValues values = new ContentValues();
                values.put("dictName", dictName);
                values.put("json", mGson.toJson(dict));
                db.insert(CommonConstant.DICTIONARY_DATA_TABLE_NAME, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<PropertyDict> getDictionary(String dictName) {
        List<PropertyDict> dicts = new ArrayList<PropertyDict>();
        Cursor cursor = db().query(CommonConstant.DICTIONARY_DATA_TABLE_NAME, new String[]{"json"},
                "dictName = ?", new String[]{dictName}, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                dicts.add(mGson.fromJson(cursor.getString(0), PropertyDict.class));
            }
        } finally {
            cursor.close();
        }
        return dicts;
    }

    /**
     * 全部事件草稿：编号 -> 草稿（IssueCheck的JSON）
     */
    public HashMap<Integer, String> getIssue() {
        HashMap<Integer, String> drafts = new HashMap<Integer, String>();
        Cursor cursor = db().query(CommonConstant.ISSUE_DRAFT_TABLE_NAME, new String[]{"id", "json"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                drafts.put(cursor.getInt(0), cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return drafts;
    }

    /**
     * 保存一个事件草稿，返回其编号（失败时为-1）
     */
    public long addIssueDraft(String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        // insert returns the new row's id, which AUTOINCREMENT never reuses, or -1 on failure.
        return db().insert(CommonConstant.ISSUE_DRAFT_TABLE_NAME, null, values);
    }

    /**
     * 修改编号为id的事件草稿，返回修改的条数
     */
    public int updateIssueDraft(String id, String json) {
        ContentValues values = new ContentValues();
        values.put("json", json);
        // Returns 0 when no draft has this id.
        return db().update(CommonConstant.ISSUE_DRAFT_TABLE_NAME, values, "id = ?", new String[]{id});
    }

    public int deleteIssueDraft(String id) {
        return db().delete(CommonConstant.ISSUE_DRAFT_TABLE_NAME, "id = ?", new String[]{id});
    }

    public void Close() {
        // Closing the shared helper affects every instance; a later db() call opens the database
        // again through getWritableDatabase.
        sHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, CommonConstant.ALDELIN_DATABASE_NAME, null,
                    CommonConstant.ALDELIN_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when the database file does not yet exist. The org table is keyed
            // on id, so an org has at most one row and one stored parent.
            db.execSQL("CREATE TABLE " + CommonConstant.ORG_DATA_TABLE_NAME
                    + " (id TEXT PRIMARY KEY, parentId TEXT, initial TEXT, json TEXT)");
            db.execSQL("CREATE TABLE " + CommonConstant.DICTIONARY_DATA_TABLE_NAME
                    + " (dictName TEXT, json TEXT)");
            db.execSQL("CREATE TABLE " + CommonConstant.ISSUE_DRAFT_TABLE_NAME
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
