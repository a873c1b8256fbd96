package com.norvolor.qinqingbao.bean;

/**
 * 动态的语音附件。服务器发来的 userFeedAttachVoice 数组元素与 UserFeedAttach 是同一种附件记录
 * （resourceUrl 语音路径，voiceduration 语音时长/秒），所以直接沿用 UserFeedAttach。
 */
public class UserFeedAttachVoice extends UserFeedAttach {

	private static final long serialVersionUID = 1L;

	public UserFeedAttachVoice() {
		super();
	}
}
