/*
 * Maps text to letters for indexing. getFirstLetter looks only at the first character: an ASCII
 * letter is uppercased, a character that is neither a letter nor Chinese gives null, and a Chinese
 * character gives the first character of its pinyin. getPinYin maps every character the same way
 * into an array of the same length, with "#" for anything else.
 */
package com.zennono.hula.core.utils;

import com.github.promeg.pinyinhelper.Pinyin;

public class PinyinUtils {

    /**
     * 输入汉字 返回首字母（不带声调）
     *
     * @param chs
     * @return 如果是字母 返回大写字母. 如果不是字母和汉字. 返回null
     */
    public static String getFirstLetter(String chs) {
        // A null or empty input is returned as it is, so the caller gets back null or "".
        if (StringUtils.isEmpty(chs))  return chs;

        String word = chs.charAt(0) + "";
        if (isLetter(chs.charAt(0)))  return word.toUpperCase();
        else {
            boolean ischinese = Pinyin.isChinese(chs.charAt(0));
            if (!ischinese) return null;
        }

        String pinyin = Pinyin.toPinyin(chs.charAt(0));
        if (!StringUtils.isEmpty(pinyin)) {
            return String.valueOf(pinyin.charAt(0));
        } else return pinyin;
    }

    private static boolean isLetter(char ch) {
        return ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z';
    }

    /**
     * 输入汉字（可包含多个汉字）返回不带声调的拼音数组，每个汉字对应一个拼音，如：测试 -> [ce , shi]
     *
     * @param chs
     * @return 如果是字母 返回大写字母
     */
    public static String[] getPinYin(String chs) {
        // A null input returns null, and an empty string gives an empty array.
        if (chs != null) {
            int len = chs.length();
            String[] pinyins = new String[chs.length()];
            for (int i = 0; i < len; i++) {

                char tmp = chs.charAt(i);
                if (isLetter(tmp)) {    // 字母，直接返回
                    pinyins[i] = String.valueOf(tmp).toUpperCase();
                } else if (Pinyin.isChinese(tmp)) {    // 汉字，返回全拼
                    pinyins[i] = Pinyin.toPinyin(tmp);
                } else {    // 都不是，返回#
                    pinyins[i] = "#";
                }
            }

            return pinyins;
        }
        return null;
    }
}
