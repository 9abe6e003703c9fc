/*
 * Forwards to StringUtil.isEmpty: only null or zero-length strings count as empty.
 */
package com.aldelin.message.utils;

import com.aldelin.messagecenter.api.util.StringUtil;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return StringUtil.isEmpty(str);
    }
}
