// Stand-in for smackx's Carbon (XEP-0280 message carbons, missing from smackx 3.2.1): the
// <received|sent xmlns='urn:xmpp:carbons:2'> extension holding a Forwarded message, with its provider.
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smackx.forward.Forwarded;
import org.xmlpull.v1.XmlPullParser;

public class Carbon implements PacketExtension {
	public static final String NAMESPACE = "urn:xmpp:carbons:2";

	public enum Direction {
		received, sent
	}

	private final Direction direction;
	private final Forwarded forwarded;

	public Carbon(Direction direction, Forwarded forwarded) {
		this.direction = direction;
		this.forwarded = forwarded;
	}

	public Direction getDirection() {
		return direction;
	}

	public Forwarded getForwarded() {
		return forwarded;
	}

	@Override
	public String getElementName() {
		return direction.name();
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<" + getElementName() + " xmlns='" + NAMESPACE + "'>"
				+ (forwarded == null ? "" : forwarded.toXML()) + "</" + getElementName() + ">";
	}

	/** 解析 <received> 或 <sent>, 其中的 <forwarded> 交给 Forwarded.Provider */
	public static class Provider implements PacketExtensionProvider {
		@Override
		public PacketExtension parseExtension(XmlPullParser parser) throws Exception {
			Direction direction = Direction.valueOf(parser.getName());
			int depth = parser.getDepth();
			Forwarded forwarded = null;
			while (true) {
				int event = parser.next();
				if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1
						&& Forwarded.ELEMENT_NAME.equals(parser.getName()))
					forwarded = (Forwarded) new Forwarded.Provider().parseExtension(parser);
				else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth)
					break;
			}
			// A <received> or <sent> with no <forwarded> child still gives a Carbon here, with
			// getForwarded() null, where smackx's provider throws.
			return new Carbon(direction, forwarded);
		}
	}
}
