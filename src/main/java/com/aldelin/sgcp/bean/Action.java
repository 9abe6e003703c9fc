/*
 * Six constants and no fields; like every enum it is Serializable.
 */
package com.aldelin.sgcp.bean;

/**
 * 页面的操作方式（新增、修改、查看、选择、转发、回复），作为参数放入Bundle
 */
public enum Action {
    Add, Edit, View, Select, Forward, Reply
}
