// Stand-in for smackx's DeliveryReceiptManager (XEP-0184, missing from smackx 3.2.1): one per
// connection; it tells its listeners of every receipt that arrives and, once auto receipts are
// enabled, answers every incoming message that requests a receipt with a receipt for its id.
package org.jivesoftware.smackx.receipts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class DeliveryReceiptManager {
	private static final Map<Connection, DeliveryReceiptManager> instances = new HashMap<Connection, DeliveryReceiptManager>();

	private final Connection connection;
	private volatile boolean autoReceipts = false;
	private final List<ReceiptReceivedListener> receiptListeners = new CopyOnWriteArrayList<ReceiptReceivedListener>();

	private final PacketListener messageListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			DeliveryReceipt receipt = (DeliveryReceipt) packet.getExtension(
					DeliveryReceipt.ELEMENT, DeliveryReceipt.NAMESPACE);
			if (receipt != null) {
				for (ReceiptReceivedListener l : receiptListeners)
					l.onReceiptReceived(packet.getFrom(), packet.getTo(), receipt.getId());
			}
			if (autoReceipts && packet.getExtension(DeliveryReceiptRequest.ELEMENT,
					DeliveryReceipt.NAMESPACE) != null) {
				Message ack = new Message(packet.getFrom());
				ack.addExtension(new DeliveryReceipt(packet.getPacketID()));
				connection.sendPacket(ack);
			}
		}
	};

	/**
	 * 连接的 DeliveryReceiptManager。smack 3.2.1 的 disconnect() 会清掉连接上所有的监听, 所以每次都把
	 * 监听重新加上 (同一个监听在连接上只存一份)。
	 */
	public static synchronized DeliveryReceiptManager getInstanceFor(Connection connection) {
		DeliveryReceiptManager manager = instances.get(connection);
		if (manager == null) {
			manager = new DeliveryReceiptManager(connection);
			instances.put(connection, manager);
		}
		connection.addPacketListener(manager.messageListener, new PacketTypeFilter(Message.class));
		return manager;
	}

	private DeliveryReceiptManager(Connection connection) {
		this.connection = connection;
	}

	/** 此后收到要求回执的消息时自动回执 */
	public void enableAutoReceipts() {
		autoReceipts = true;
	}

	public void registerReceiptReceivedListener(ReceiptReceivedListener listener) {
		receiptListeners.add(listener);
	}

	public interface ReceiptReceivedListener {
		void onReceiptReceived(String fromJid, String toJid, String receiptId);
	}
}
