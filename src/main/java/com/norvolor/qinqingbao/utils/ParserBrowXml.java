/*
 * Walks the stream with a pull parser and creates one Smile for each brow start tag, taking only
 * its name attribute.
 */
package com.norvolor.qinqingbao.utils;

import android.util.Xml;

import com.norvolor.qinqingbao.bean.Smile;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/brow.xml 表情列表，格式：
 * &lt;brows&gt;&lt;brow name="f001" /&gt;...&lt;/brows&gt;
 */
public class ParserBrowXml {

	/**
	 * 按文件中的顺序返回表情；解析出错时返回出错前已读到的表情
	 */
	public static List<Smile> getInfo(InputStream inputStream) {
		List<Smile> smiles = new ArrayList<Smile>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Other elements are ignored. A brow without a name attribute gives a Smile with a
				// null name.
				if (eventType == XmlPullParser.START_TAG && "brow".equals(parser.getName())) {
					Smile smile = new Smile();
					smile.setName(parser.getAttributeValue(null, "name"));
					smiles.add(smile);
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return smiles;
	}
}
