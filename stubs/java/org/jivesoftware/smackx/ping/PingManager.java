// Stand-in for smackx's PingManager (XEP-0199, missing from smackx 3.2.1): one per connection; it
// answers every ping the server (or another entity) sends with a result IQ. It sends no pings of
// its own (the app does that itself), so there is nothing for a minimum ping interval to limit.
package org.jivesoftware.smackx.ping;

import java.util.Map;
import java.util.HashMap;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.ping.packet.Ping;

public class PingManager {
	private static final Map<Connection, PingManager> instances = new HashMap<Connection, PingManager>();

	private final Connection connection;
	// 回答收到的 ping (type 为 get 的 Ping)
	private final PacketListener pingListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			if (((IQ) packet).getType() == IQ.Type.GET)
				connection.sendPacket(IQ.createResultIQ((IQ) packet));
		}
	};

	/**
	 * 连接的 PingManager。smack 3.2.1 的 disconnect() 会清掉连接上所有的监听, 所以每次都把监听
	 * 重新加上 (同一个监听在连接上只存一份)。
	 */
	public static synchronized PingManager getInstanceFor(Connection connection) {
		PingManager manager = instances.get(connection);
		if (manager == null) {
			manager = new PingManager(connection);
			instances.put(connection, manager);
		}
		connection.addPacketListener(manager.pingListener, new PacketTypeFilter(Ping.class));
		return manager;
	}

	private PingManager(Connection connection) {
		this.connection = connection;
	}

	/** 两次 ping 之间的最短间隔 (毫秒); 本类自己不发 ping, 没有可限制的 */
	public void setPingMinimumInterval(long ms) {
	}
}
