// Stand-in for smackx's CarbonManager (XEP-0280, missing from smackx 3.2.1): only getCarbon, which
// finds the carbon (received or sent) a message carries.
package org.jivesoftware.smackx.carbons;

import org.jivesoftware.smack.packet.Message;

public class CarbonManager {

	/** 消息带的 carbon, 没有时为 null */
	public static Carbon getCarbon(Message msg) {
		Carbon cc = (Carbon) msg.getExtension(Carbon.Direction.received.name(), Carbon.NAMESPACE);
		if (cc == null)
			cc = (Carbon) msg.getExtension(Carbon.Direction.sent.name(), Carbon.NAMESPACE);
		return cc;
	}
}
