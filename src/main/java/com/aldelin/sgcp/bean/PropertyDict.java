/*
 * Adds no members of its own; it only fixes its own serialVersionUID on top of PropertyDictSimple.
 */
package com.aldelin.sgcp.bean;

/**
 * 数据字典项（按字典名缓存在本地数据库）
 */
public class PropertyDict extends PropertyDictSimple {
    private static final long serialVersionUID = 1L;
}
