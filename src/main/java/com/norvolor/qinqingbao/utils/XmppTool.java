package com.norvolor.qinqingbao.utils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class XmppTool {

	private static XMPPConnection con = null;

	//建立与聊天服务器之间的连接
	private static void openConnection(){
		try{
			ConnectionConfiguration config = null;
			try{
				config = new ConnectionConfiguration("203.0.113.51", 5222);
				//聊天时不自动连接
				config.setReconnectionAllowed(false);
			}catch (Exception e){
				e.printStackTrace();
			}
			con = new XMPPConnection(config);
			con.connect();
		}catch(XMPPException ex){
			ex.printStackTrace();
		}
	}
	
	//获取连接的方法
	public static XMPPConnection getConnection(){
		// Connects on first use, and again on later calls while con is not connected.
		if(con==null || !con.isConnected()){
			openConnection();
		}
		return con;
	}
	
	//关闭连接的方法
	public static void closeConnection(){
		// Call only after getConnection; clearing con lets the next call reconnect.
		con.disconnect();
		con=null;
	}

}
