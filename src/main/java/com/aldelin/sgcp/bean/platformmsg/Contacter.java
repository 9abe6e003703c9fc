/*
 * Getter-only group member holding an id and a name.
 */
package com.aldelin.sgcp.bean.platformmsg;

import java.io.Serializable;

/**
 * 群组成员
 */
public class Contacter implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
