/*
 * Integer codes for where a popup list sits: bottom 1, center 2, top 3.
 */
package com.norvolor.qinqingbao.utils;

public class CustomGravity {
    public static final int POPBOTTOM=1;//列表在最底部
    public static final int POPCENTER=2;//列表在中间
    public static final int POPTOP=3;//列表在顶部
}
