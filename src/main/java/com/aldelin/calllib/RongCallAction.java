/*
 * The two directions of a one-to-one call. Each constant carries a string identical to its own
 * constant name.
 */
package com.aldelin.calllib;

/**
 * 单人通话的方向，以名称放在 Intent 的 callAction 中。
 */
public enum RongCallAction {
    ACTION_OUTGOING_CALL("ACTION_OUTGOING_CALL"),
    ACTION_INCOMING_CALL("ACTION_INCOMING_CALL");

    /**
     * This equals name() for both constants.
     */
    private final String name;

    RongCallAction(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
