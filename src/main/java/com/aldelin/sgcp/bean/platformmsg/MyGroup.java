/*
 * Getter-only group whose fields keep the myGroup_ prefix in both field and getter names, as in
 * getMyGroup_name.
 */
package com.aldelin.sgcp.bean.platformmsg;

import java.io.Serializable;
import java.util.List;

/**
 * 我的群组：名称、备注和成员
 */
public class MyGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private String myGroup_id;
    private String myGroup_name;
    private String myGroup_remark;
    /**
     * Contacter members; null until assigned.
     */
    private List<Contacter> singleContacters;

    public String getMyGroup_id() {
        return myGroup_id;
    }

    public String getMyGroup_name() {
        return myGroup_name;
    }

    public String getMyGroup_remark() {
        return myGroup_remark;
    }

    public List<Contacter> getSingleContacters() {
        return singleContacters;
    }
}
