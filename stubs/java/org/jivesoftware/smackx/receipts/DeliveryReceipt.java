// Stand-in for smackx's DeliveryReceipt (XEP-0184, missing from smackx 3.2.1): the extension
// <received xmlns='urn:xmpp:receipts' id='...'/> confirming a message, with its provider.
package org.jivesoftware.smackx.receipts;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class DeliveryReceipt implements PacketExtension {
	public static final String ELEMENT = "received";
	public static final String NAMESPACE = "urn:xmpp:receipts";

	// 被确认的消息的 id
	private final String id;

	public DeliveryReceipt(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String getElementName() {
		return ELEMENT;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "' id='" + StringUtils.escapeForXML(id)
				+ "'/>";
	}

	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			DeliveryReceipt receipt = new DeliveryReceipt(parser.getAttributeValue("", "id"));
			int depth = parser.getDepth();
			while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
			}
			return receipt;
		}
	}
}
