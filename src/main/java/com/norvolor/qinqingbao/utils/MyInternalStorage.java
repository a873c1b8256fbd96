package com.norvolor.qinqingbao.utils;

/**
 * 内部存储工具。HouseHActivity 只把它用作字段类型，没有用到任何成员。
 */
public class MyInternalStorage {
}
