// Stand-in for smackx's PingProvider (XEP-0199, missing from smackx 3.2.1): turns an IQ's
// <ping xmlns='urn:xmpp:ping'/> child into a Ping.
package org.jivesoftware.smackx.ping.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.xmlpull.v1.XmlPullParser;

public class PingProvider implements IQProvider {

	@Override
	public IQ parseIQ(XmlPullParser parser) throws Exception {
		// <ping/> 没有内容: 走到它的结束标签
		int depth = parser.getDepth();
		while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
		}
		return new Ping();
	}
}
