package com.norvolor.qinqingbao.utils.baidumap;

/**
 * 一次定位或反查得到的位置
 */
public class LocationBean {
	/** 纬度 */
	public double latitude;
	/** 经度 */
	public double longitude;
	/** 地址文字（反查得到，没有时为 null） */
	public String address;
}
