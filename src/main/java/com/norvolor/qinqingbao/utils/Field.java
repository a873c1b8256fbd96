/*
 * Holds a shared, changeable static string whose starting value is "noedit".
 */
package com.norvolor.qinqingbao.utils;

public class Field {
    public static String MYWORDBOOK="noedit";//判断是我的生词本
}
