package com.norvolor.qinqingbao.utils;

/**
 * 汉字转拼音：先 setResource 放入要转换的文字，再 getSpelling 取全拼
 */
public class ChineseSpelling {

	private static ChineseSpelling instance;

	private String resource;

	public static ChineseSpelling getInstance() {
		if (instance == null) {
			instance = new ChineseSpelling();
		}
		return instance;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	/**
	 * 返回 resource 的全拼，例如 "李四" 得到 "lisi"；非汉字原样保留。
	 */
	public String getSpelling() {
		return CnToSpell.getFullSpell(resource);
	}
}
