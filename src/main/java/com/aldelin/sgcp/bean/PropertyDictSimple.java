/*
 * Dictionary entry whose identity is its id: equals and hashCode look only at id. The name, type
 * id, display sequence and internal id are payload, and two of the setters return this so calls
 * can be chained.
 */
package com.aldelin.sgcp.bean;

import java.io.Serializable;

/**
 * 数据字典
 *
 */
public class PropertyDictSimple implements Serializable {
    private String id;
    /**
     * 字典类型Id
     */
    private String domainId;
    /**
     * getDisplayName and setDisplayName read and write name, not this public field.
     */
    public String displayName;
    private int displaySeq = 0;
    /**
     * Starts at -1, and displaySeq at 0, until they are set.
     */
    private int internalId = -1;

    private String name;

    public PropertyDictSimple(){}
    public PropertyDictSimple(String name, String id) {
        this.name = name;
        this.id = id;
    }


    public String getTypeId() {
        return domainId;
    }

    public void setTypeId(String typeId) {
        this.domainId = typeId;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getDisplayName() {
        return name;
    }

    public PropertyDictSimple setDisplayName(String displayName) {
        this.name = displayName;
        return this;
    }

    public int getDisplaySeq() {
        return displaySeq;
    }

    public void setDisplaySeq(int displaySeq) {
        this.displaySeq = displaySeq;
    }

    public int getInternalId() {
        return internalId;
    }

    public PropertyDictSimple setInternalId(int internalId) {
        this.internalId = internalId;
        return this;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PropertyDictSimple)) {
            return false;
        }
        if (!getClass().isAssignableFrom(o.getClass())
                && !o.getClass().isAssignableFrom(getClass())) {
            return false;
        }
        PropertyDictSimple cmp = (PropertyDictSimple) o;

        // A null or empty id on either side gives false, so two distinct entries without ids are
        // never equal. Two entries with id "7" are equal whatever their names.
        if (cmp.getId() == null || cmp.getId().equals("") || getId() == null || getId().equals("")) {
            return false;
        } else {
            return cmp.getId().equals(getId());
        }
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null id into "null", so hashing does not throw, and entries that
        // are equal by id share a hash.
        return String.valueOf(id).hashCode();
    }

}
