/*
 * rows starts as an empty list. The list constructor keeps the caller's reference as is, so
 * passing null leaves rows null.
 */
package com.aldelin.sgcp.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据：rows为当前页的记录，records为记录总数
 */
public class GridPage<T> {
    private int records;
    private List<T> rows = new ArrayList<T>();

    public GridPage() {
    }

    public GridPage(List<T> rows) {
        this.rows = rows;
    }

    public int getRecords() {
        return records;
    }

    public List<T> getRows() {
        return rows;
    }
}
