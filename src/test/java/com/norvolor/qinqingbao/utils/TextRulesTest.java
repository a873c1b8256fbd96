/*
 * Checks MD5Util.MD5's hex output and the pinyin matching that AddFriendsActivity.contains uses
 * for the contact search.
 */
package com.norvolor.qinqingbao.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norvolor.qinqingbao.activity.AddFriendsActivity;
import com.norvolor.qinqingbao.bean.MobileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The text rules that login and the contact search rest on: MD5 of passwords, pinyin of names. */
@RunWith(RobolectricTestRunner.class)
public class TextRulesTest {

	@Test
	public void passwordsAreSentAsLowerCaseHexMd5WithLeadingZerosKept() {
		// The expected values are MD5 digests written as 32 lowercase hex digits. The Chinese
		// input also pins down which byte encoding the text is hashed in.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5Util.MD5("123456"));
		// the digest of "363" starts with a zero byte
		assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5Util.MD5("363"));
		assertEquals("4b59787d1dd5d2e68a7adbcc36d26862", MD5Util.MD5("亲人"));
	}

	@Test
	public void contactsAreFoundByPinyinInitialOrSpelling() {
		MobileInfo zhang = new MobileInfo();
		zhang.setNickname("张三");
		assertEquals("zhangsan", CnToSpell.getFullSpell("张三"));
		// Characters that are not Chinese pass through unchanged: "李4b" gives "li4b".
		assertEquals("li4b", CnToSpell.getFullSpell("李4b"));
		// "z" and "gsan" both occur inside "zhangsan", the spelling of the nickname, and "li" does
		// not. A match can therefore start inside a syllable.
		assertTrue(AddFriendsActivity.contains(zhang, "z"));
		assertTrue(AddFriendsActivity.contains(zhang, "gsan"));
		assertFalse(AddFriendsActivity.contains(zhang, "li"));
		// A MobileInfo with no nickname set matches nothing rather than throwing.
		MobileInfo noName = new MobileInfo();
		assertFalse(AddFriendsActivity.contains(noName, "z"));
	}
}
