/*
 * No setters: both counts stay 0 unless something writes the private fields directly.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 消息个数：待办事项数和未读的人员消息数
 */
public class GetMsgNum implements Serializable {
    private static final long serialVersionUID = 1L;

    private int myNeedDoNum;
    private int personnelMessageNum;

    public int getMyNeedDoNum() {
        return myNeedDoNum;
    }

    public int getPersonnelMessageNum() {
        return personnelMessageNum;
    }
}
