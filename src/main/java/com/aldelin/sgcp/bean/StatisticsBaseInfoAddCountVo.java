/*
 * One statistics row covers both shapes of the data: the area-overview counts and the
 * per-organization totals sit side by side. Fields that a response does not carry stay 0 or null.
 * The class has getters only.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 基础数据统计：区域概况（房屋、人口等数量）与按组织的统计行（合计、本月新增、今日新增）
 */
public class StatisticsBaseInfoAddCountVo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String parentId;
    private int orgLevel;
    private String statisticsType;
    /**
     * Counts are long, so large totals do not overflow an int.
     */
    private long houseCount;
    private long peopleCount;
    private long householdStaffCount;
    private long floatingPopulationCount;
    private long rentalHouseCount;
    private long rentalPeopleCount;
    /**
     * Nothing here checks that today's count is within this month's, or that the month's count is
     * within the total.
     */
    private long allCount;
    private long thisMonthCount;
    private long todayAddCount;

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public int getOrgLevel() {
        return orgLevel;
    }

    public String getStatisticsType() {
        return statisticsType;
    }

    public long getHouseCount() {
        return houseCount;
    }

    public long getPeopleCount() {
        return peopleCount;
    }

    public long getHouseholdStaffCount() {
        return householdStaffCount;
    }

    public long getFloatingPopulationCount() {
        return floatingPopulationCount;
    }

    public long getRentalHouseCount() {
        return rentalHouseCount;
    }

    public long getRentalPeopleCount() {
        return rentalPeopleCount;
    }

    public long getAllCount() {
        return allCount;
    }

    public long getThisMonthCount() {
        return thisMonthCount;
    }

    public long getTodayAddCount() {
        return todayAddCount;
    }
}
