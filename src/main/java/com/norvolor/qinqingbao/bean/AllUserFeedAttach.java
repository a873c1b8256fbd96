package com.norvolor.qinqingbao.bean;

/**
 * 动态的图片附件。服务器发来的 userFeedAttach 数组元素与 UserFeedAttach 是同一种记录
 * （attachId、feedId、resourceUrl、pwidth、pheight、praiseCount、commentCount 等），
 * 所以直接沿用 UserFeedAttach。
 */
public class AllUserFeedAttach extends UserFeedAttach {

	private static final long serialVersionUID = 1L;

	public AllUserFeedAttach() {
		super();
	}
}
