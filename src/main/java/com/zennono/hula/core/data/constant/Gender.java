/*
 * Holds int gender codes and parses a text value into one: null gives UNKNOWN, and any string that
 * no case matches gives OTHER.
 */
package com.zennono.hula.core.data.constant;

public class Gender {
    public static final int UNKNOWN = 0;//未知
    public static final int MALE = 1;//男
    public static final int FEMALE = 2;//女
    public static final int OTHER = 3;//其他

    public static int parse(String gender) {
        if (gender == null) {
            return UNKNOWN;
        }
        // A Java string switch compares with equals and is case-sensitive, so "Male" yields OTHER.
        switch (gender) {
            case "male":
                return MALE;
            case "":
                return FEMALE;
            default:
                return OTHER;
        }
    }
}
