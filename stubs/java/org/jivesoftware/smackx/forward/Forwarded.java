// Stand-in for smackx's Forwarded (XEP-0297, missing from smackx 3.2.1): the
// <forwarded xmlns='urn:xmpp:forward:0'> extension wrapping a forwarded message, with its provider.
package org.jivesoftware.smackx.forward;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class Forwarded implements PacketExtension {
	public static final String ELEMENT_NAME = "forwarded";
	public static final String NAMESPACE = "urn:xmpp:forward:0";

	private final Packet forwardedPacket;

	public Forwarded(Packet forwardedPacket) {
		this.forwardedPacket = forwardedPacket;
	}

	public Packet getForwardedPacket() {
		return forwardedPacket;
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT_NAME + " xmlns='" + NAMESPACE + "'>"
				+ (forwardedPacket == null ? "" : forwardedPacket.toXML())
				+ "</" + ELEMENT_NAME + ">";
	}

	/** 解析 <forwarded>, 其中的 <message> 交给 PacketParserUtils; 其它子元素 (如 delay) 跳过 */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			int depth = parser.getDepth();
			Packet packet = null;
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1
						&& "message".equals(parser.getName()))
					packet = PacketParserUtils.parseMessage(parser);
				else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					break;
			}
			// A <forwarded> with no <message> child yields a Forwarded holding null here, where
			// smackx's provider throws. The <delay> stamp smackx keeps is dropped too.
			return new Forwarded(packet);
		}
	}
}
