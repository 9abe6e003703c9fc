/*
 * Converts the Chinese characters in a string to toneless lowercase pinyin using one shared
 * pinyin4j format, and leaves other characters as they are.
 */
package com.aldelin.sgcp.widget;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

/**
 * 汉字转拼音
 */
public class CharacterParser {
    private static final CharacterParser INSTANCE = new CharacterParser();
    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    private CharacterParser() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static CharacterParser getInstance() {
        return INSTANCE;
    }

    /**
     * 把字符串中的汉字转换为拼音（小写、无声调），其它字符不变
     */
    public String getSelling(String chs) {
        StringBuilder builder = new StringBuilder();
        // The string is handled one char at a time, so a character outside the BMP arrives as two
        // separate surrogates. For a character with several readings, only the first entry of the
        // returned array is used.
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (Exception e) {
                // 不是汉字时原样保留
            }
            // A null or empty result, as pinyin4j gives for non-Chinese characters, keeps the
            // original character.
            builder.append(pinyin != null && pinyin.length > 0 ? pinyin[0] : String.valueOf(c));
        }
        return builder.toString();
    }
}
