// Stand-in for the Baidu Map SDK's PoiInfo: a point of interest from a map search; the app reads
// only its name.
package com.baidu.mapapi.search.core;

public class PoiInfo {
	public String name;
}
