package basenet;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Replaces the outside basenet library: a TCP client link. Frames from the server are read on a
 * thread of the link's own and handed to the callbacks.
 */
public abstract class base_link {
	/** Frame types sent by the server: create a net object, or a user message for one. */
	public static final int NET_CREATEOBJ = 1;
	public static final int NET_USERMSG = 2;
	private static final int CONNECT_TIMEOUT = 5000;

	private String m_sIP;
	private int m_nPort;
	private Socket m_pSocket;
	private DataOutputStream m_pOut;
	private final Map<Integer, base_ftnetuser> m_pNetUsers = new ConcurrentHashMap<Integer, base_ftnetuser>();

	public base_link(String sIP, int nPort) {
		m_sIP = sIP;
		m_nPort = nPort;
	}

	public void Link() {
		final Socket pSocket = new Socket();
		final DataInputStream in;
		try {
			pSocket.connect(new InetSocketAddress(m_sIP, m_nPort), CONNECT_TIMEOUT);
			in = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
			synchronized( this ){
				m_pSocket = pSocket;
				m_pOut = new DataOutputStream(new BufferedOutputStream(pSocket.getOutputStream()));
			}
		} catch (SocketTimeoutException e) {
			OnConnectOutTime();
			return;
		} catch (IOException e) {
			OnConnectError();
			return;
		}
		OnConnected();
		Thread pReader = new Thread() {
			@Override
			public void run() {
				Receive(pSocket, in);
			}
		};
		pReader.setDaemon(true);
		pReader.start();
	}

	private void Receive(Socket pSocket, DataInputStream in) {
		try {
			while( true ){
				int nType = in.readInt();
				int nNetID = in.readInt();
				int nFuncID = in.readInt();
				base_ftnetdata pAgv = base_ftnetdata.Read(in);
				base_ftnetuser pNetUser = m_pNetUsers.get(nNetID);
				if( nType == NET_CREATEOBJ ){
					CreateNetObj(nNetID, pAgv);
				}else if( pNetUser != null ){
					pNetUser.OnUserMsg(nFuncID, pAgv);
				}else{
					OnUserMsg(nFuncID, pAgv);
				}
			}
		} catch (IOException e) {
			// 连接已断开
		}
		try {
			pSocket.close();
		} catch (IOException e) {
		}
		OnConnectClosed();
	}

	public synchronized void Send(int nType, int nNetID, int nFuncID, base_ftnetdata pAgv) {
		try {
			base_ftnetdata.Write(m_pOut, nType, nNetID, nFuncID, pAgv);
		} catch (IOException e) {
			System.out.println("发送失败：" + nFuncID);
		}
	}

	/** Closes the socket; the reading thread then calls OnConnectClosed. */
	public synchronized void Close() {
		try {
			m_pSocket.close();
		} catch (IOException e) {
		}
	}

	/** Sets the address for the next Link; false for an unusable one. */
	public boolean ChangeAddr(String sIP, int nPort) {
		if( sIP == null || sIP.isEmpty() || nPort < 1 || nPort > 65535 ){
			return false;
		}
		m_sIP = sIP;
		m_nPort = nPort;
		return true;
	}

	void AddNetUser(int nNetID, base_ftnetuser pNetUser) {
		m_pNetUsers.put(nNetID, pNetUser);
	}

	protected abstract void CreateNetObj(int nNetID, base_ftnetdata pAgv);
	protected abstract void OnConnected();
	protected abstract void OnConnectError();
	protected abstract void OnConnectOutTime();
	protected abstract void OnConnectClosed();
	protected abstract void OnUserMsg(int nFuncID, base_ftnetdata pAgv);
}
