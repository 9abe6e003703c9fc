/*
 * Orders contacts by getFirstZm using String.compareTo, except that # sorts after every other
 * value and two # entries compare equal.
 */
package com.aldelin.sgcp.widget;

import com.aldelin.sgcp.bean.platformmsg.ContactMobileManage;

import java.util.Comparator;

/**
 * 按首字母排序联系人，"#"排在最后
 */
public class PinyinComparator implements Comparator<ContactMobileManage> {

    @Override
    public int compare(ContactMobileManage o1, ContactMobileManage o2) {
        String a = o1.getFirstZm();
        String b = o2.getFirstZm();
        if ("#".equals(a) || "#".equals(b)) {
            return "#".equals(a) ? ("#".equals(b) ? 0 : 1) : -1;
        }
        return a.compareTo(b);
    }
}
