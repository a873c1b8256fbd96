// Stand-in for smackx's Ping (XEP-0199, missing from smackx 3.2.1): the IQ <ping xmlns='urn:xmpp:ping'/>.
package org.jivesoftware.smackx.ping.packet;

import org.jivesoftware.smack.packet.IQ;

public class Ping extends IQ {
	public static final String ELEMENT = "ping";
	public static final String NAMESPACE = "urn:xmpp:ping";

	@Override
	public String getChildElementXML() {
		return "<" + ELEMENT + " xmlns='" + NAMESPACE + "'/>";
	}
}
