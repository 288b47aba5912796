/*
 * Holds an asset file name and the JSON keys for a nested list; the package-private final fields
 * let DoubleWheelDialog read the file name and the first- and second-level list and name keys
 * directly.
 */
package com.elnevan.kupi.widget.wheel;

/**
 * 多级数据在 assets json 中的字段名，
 * 如 {"citylist":[{"name":"北京","city":[{"name":"北京","area":[{"s":"东城区"}]}]}]}
 */
public class FiledName {

    /** assets 中的文件名 */
    final String fileName;
    /** 一级列表的字段 */
    final String firstLevel;
    /** 一级项中二级列表的字段 */
    final String secondLevel;
    /** 二级项中三级列表的字段 */
    final String thirdLevel;
    /** 一级项的名称字段 */
    final String firstName;
    /** 二级项的名称字段 */
    final String secondName;
    /** 三级项的名称字段 */
    final String thirdName;

    /**
     * Arguments are stored as given, in the order file name, three list keys, then three name
     * keys, with no null checks.
     */
    public FiledName(String fileName, String firstLevel, String secondLevel, String thirdLevel,
                     String firstName, String secondName, String thirdName) {
        this.fileName = fileName;
        this.firstLevel = firstLevel;
        this.secondLevel = secondLevel;
        this.thirdLevel = thirdLevel;
        this.firstName = firstName;
        this.secondName = secondName;
        this.thirdName = thirdName;
    }
}
