package iptvserver;

import basenet.base_ftnetdata;
import basenet.base_link;
import cn.zenravo.itvgame.shanxi.Define;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in of the IPTV platform's login server and game server, so that Iptv_Link can run on this
 * machine. It speaks the frames of stubs/basenet, one thread a connection, and keeps everything in
 * memory. It also stands in for the platform's billing, which answers unpaid: a balance starts at
 * 0, and only a test's own call on this object sets one or the recharge password it accepts. Start: java -cp target/classes iptvserver.IptvServer LOGIN_PORT GAME_PORT [GAME_HOST] [CONFIG]
 */
public class IptvServer {
	private static final int CREATE_SERVER_PLAYER = 2056591447;	// Iptv_Link.CreateServerPlayer
	private static final int ASK_LOGIN = -1042135354;			// Iptv_Link.AskLogin

	private final ServerSocket m_pLoginSocket;
	private final ServerSocket m_pGameSocket;
	private final String m_sGameHost;
	private final String m_sConfig;
	private final AtomicInteger m_nNextID = new AtomicInteger();
	/** Issued links: link ID -> "link pass,user ID,game ID". */
	private final Map<String, String> m_pLinks = new ConcurrentHashMap<String, String>();

	/** A player's state: user ID and game ID. */
	private final Map<String, Player> m_pPlayers = new ConcurrentHashMap<String, Player>();

	/** Game logs received, each "type,text,amount". */
	public final List<String> gameLogs = new CopyOnWriteArrayList<String>();
	private volatile String m_sRechargePass;

	private static class Player {
		final String sGameID;
		int nMoney;
		int[][] pItems = new int[0][];
		final Map<Integer, Integer> pScores = new ConcurrentHashMap<Integer, Integer>();	// 等级或关卡 -> 得分; read by other players' rank
		final Map<String, String> pParams = new HashMap<String, String>();

		Player(String sGameID) {
			this.sGameID = sGameID;
		}
		int Score(int nLevel) {
			return pScores.getOrDefault(nLevel, 0);
		}
	}

	/** One client connection: its net object and, on the game port, its link. */
	private static class Conn {
		DataOutputStream out;
		int nNetID;
		String sLinkID, sLinkPass, sKeepID;
		boolean bChecked;
		Player pPlayer;
	}

	/** Port 0 takes any free port. */
	public IptvServer(int nLoginPort, int nGamePort, String sGameHost, String sConfig) throws IOException {
		m_pLoginSocket = new ServerSocket(nLoginPort);
		m_pGameSocket = new ServerSocket(nGamePort);
		m_sGameHost = sGameHost;
		m_sConfig = sConfig;
	}

	public int GetLoginPort() {
		return m_pLoginSocket.getLocalPort();
	}
	public int GetGamePort() {
		return m_pGameSocket.getLocalPort();
	}

	public void Start() {
		Accept(m_pLoginSocket, false);
		Accept(m_pGameSocket, true);
	}

	private void Accept(final ServerSocket pServer, final boolean bGame) {
		new Thread() {
			@Override
			public void run() {
				while( true ){
					try {
						final Socket pSocket = pServer.accept();
						new Thread() {
							@Override
							public void run() {
								Serve(pSocket, bGame);
							}
						}.start();
					} catch (IOException e) {
						return;
					}
				}
			}
		}.start();
	}

	private void Serve(Socket pSocket, boolean bGame) {
		try( Socket s = pSocket ){
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			Conn c = new Conn();
			c.out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			while( true ){
				in.readInt();	// 帧类型
				in.readInt();	// 网络ID
				int nFuncID = in.readInt();
				base_ftnetdata pAgv = base_ftnetdata.Read(in);
				if( nFuncID == CREATE_SERVER_PLAYER ){
					CreateServerPlayer(c, pAgv, bGame);
				}else if( !bGame ){
					if( nFuncID == ASK_LOGIN ){
						AnsLogin(c, pAgv);
					}
				}else if( nFuncID == Define.SEND_LinkChk ){
					LinkChk(c);
				}else if( !c.bChecked ){
					Reply(c, Define.RE_GameSvrErr, Define.ERR_LINKGAMENOLOGIN);
				}else{
					OnGameMsg(c, nFuncID, pAgv);
				}
			}
		} catch (IOException e) {
			// 连接断开
		}
	}

	/** Values: group ID, object ID, name, pass, address, message; the object ID is the class ID. */
	private void CreateServerPlayer(Conn c, base_ftnetdata pAgv, boolean bGame) throws IOException {
		c.nNetID = m_nNextID.incrementAndGet();
		base_ftnetdata pObj = new base_ftnetdata();
		pObj.AddInt(pAgv.GetInt(1));
		base_ftnetdata.Write(c.out, base_link.NET_CREATEOBJ, c.nNetID, 0, pObj);
		if( bGame ){
			c.sLinkID = pAgv.GetString(2);
			c.sLinkPass = pAgv.GetString(3);
			c.sKeepID = pAgv.GetString(5);
			Reply(c, Define.RE_LinkChk);
		}
	}

	/** Values: game ID, user ID, token, bind flag. */
	private void AnsLogin(Conn c, base_ftnetdata pAgv) throws IOException {
		String sUserID = pAgv.GetString(1);
		if( sUserID.isEmpty() ){
			Reply(c, Define.RE_AnsLogin, Define.ERR_USERLOGINCHKNOUSERDATA);
		}else if( pAgv.GetString(2).isEmpty() ){
			Reply(c, Define.RE_AnsLogin, Define.ERR_USERLOGINCHKERRTOKEN);
		}else{
			String sLinkID = "link" + m_nNextID.incrementAndGet();
			String sLinkPass = UUID.randomUUID().toString();
			m_pLinks.put(sLinkID, sLinkPass + "," + sUserID + "," + pAgv.GetInt(0));
			System.out.println("用户登录：" + sUserID);
			Reply(c, Define.RE_AnsLogin, 0, m_sGameHost, GetGamePort(), sLinkID, sLinkPass);
		}
	}

	/** The link ID and pass must be the ones issued for the user and game of the keep ID "userid,gameid,token". */
	private void LinkChk(Conn c) throws IOException {
		String sUserGame = c.sKeepID.substring(0, Math.max(c.sKeepID.lastIndexOf(','), 0));
		c.bChecked = (c.sLinkPass + "," + sUserGame).equals(m_pLinks.get(c.sLinkID));
		if( c.bChecked ){
			c.pPlayer = GetPlayer(sUserGame);
			Reply(c, Define.RE_GameServerLinkOK, 0, sUserGame.substring(0, sUserGame.lastIndexOf(',')));
		}else{
			Reply(c, Define.RE_GameServerLinkOK, Define.ERR_LINKGAMESVRCHKFAIL);
		}
	}

	private void OnGameMsg(Conn c, int nFuncID, base_ftnetdata pAgv) throws IOException {
		Player p = c.pPlayer;
		synchronized( p ){
			switch( nFuncID )
			{
			case Define.SEND_GetMoney:
				Reply(c, Define.RE_RetMoney, p.nMoney);
				break;
			case Define.SEND_UseMoney:	// 数量, 原因, 标记
				if( p.nMoney < pAgv.GetInt(0) ){
					Reply(c, Define.RE_AnsUseMoney, Define.ERR_USERMONEYNOTENOUGH);
				}else{
					p.nMoney -= pAgv.GetInt(0);
					Reply(c, Define.RE_AnsUseMoney, 0, p.nMoney);
				}
				break;
			case Define.SEND_Recharge:	// 数量, 密码, 标记
				if( m_sRechargePass == null || !m_sRechargePass.equals(pAgv.GetString(1)) ){
					Reply(c, Define.RE_Recharge, Define.ERR_RECHARGE_ERRORCHARGEPASS);
				}else{
					p.nMoney += pAgv.GetInt(0);
					Reply(c, Define.RE_Recharge, 0, p.nMoney);
				}
				break;
			case Define.SEND_GameLog:	// 类型, 内容, 数量
				String sLog = pAgv.GetInt(0) + "," + pAgv.GetString(1) + "," + pAgv.GetInt(2);
				System.out.println("用户日志：" + sLog);
				gameLogs.add(sLog);
				break;
			case Define.SEND_GetSvrTime:
				Reply(c, Define.RE_RetSvrTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				break;
			case Define.SEND_GetCfg:
				Reply(c, Define.RE_RetCfg, m_sConfig);
				break;
			case Define.SEND_SaveItem:
				p.pItems = pAgv.GetIntVar2(0);
				break;
			case Define.SEND_GetItem:
				Reply(c, Define.RE_RetItem, (Object)p.pItems);
				break;
			case Define.SEND_UpdateScore:	// 得分 [, 等级或关卡]
				p.pScores.put(pAgv.LengthOfAgv() > 1 ? pAgv.GetInt(1) : 0, pAgv.GetInt(0));
				break;
			case Define.SEND_GetScore:	// [等级或关卡]
				int nLevel = pAgv.LengthOfAgv() > 0 ? pAgv.GetInt(0) : 0;
				int nScore = p.Score(nLevel);
				int nRank = 1;
				for( Player pOther : m_pPlayers.values() ){
					if( pOther.sGameID.equals(p.sGameID) && pOther.Score(nLevel) > nScore ){
						nRank++;
					}
				}
				if( pAgv.LengthOfAgv() > 0 ){
					Reply(c, Define.RE_RetScore, nScore, nLevel, nRank);
				}else{
					Reply(c, Define.RE_RetScore, nScore, nRank);
				}
				break;
			case Define.SEND_SaveParam:	// 名称, 数据
				p.pParams.put(pAgv.GetString(0), pAgv.GetString(1));
				break;
			case Define.SEND_GetParamEx:	// 名称
				String sValue = p.pParams.get(pAgv.GetString(0));
				if( sValue == null ){
					Reply(c, Define.RE_GameSvrErr, Define.ERR_NOOBJ_FIND);
				}else{
					Reply(c, Define.RE_RetParamEx, pAgv.GetString(0), sValue);
				}
				break;
			default:
				System.out.println("未知请求：" + nFuncID);
				break;
			}
		}
	}

	private Player GetPlayer(String sUserGame) {
		return m_pPlayers.computeIfAbsent(sUserGame, k -> new Player(k.substring(k.lastIndexOf(',') + 1)));
	}

	/** For tests only: the platform's billing sets a player's balance. */
	public void SetMoney(String sUserID, int nGameID, int nMoney) {
		Player p = GetPlayer(sUserID + "," + nGameID);
		synchronized( p ){
			p.nMoney = nMoney;
		}
	}

	/** For tests only: the recharge password that the platform's billing accepts. */
	public void SetRechargePass(String sPass) {
		m_sRechargePass = sPass;
	}

	/** Sends a user message to the connection's net object; values are Integer, String or int[][]. */
	private static void Reply(Conn c, int nFuncID, Object... pValues) throws IOException {
		base_ftnetdata pAgv = new base_ftnetdata();
		for( Object pValue : pValues ){
			if( pValue instanceof Integer ){
				pAgv.AddInt((Integer)pValue);
			}else if( pValue instanceof String ){
				pAgv.AddString((String)pValue);
			}else{
				pAgv.AddIntVar((int[][])pValue);
			}
		}
		base_ftnetdata.Write(c.out, base_link.NET_USERMSG, c.nNetID, nFuncID, pAgv);
	}

	public static void main(String[] args) throws IOException {
		IptvServer pServer = new IptvServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args.length > 2 ? args[2] : "127.0.0.1", args.length > 3 ? args[3] : "");
		pServer.Start();
		System.out.println("登录服务器端口：" + pServer.GetLoginPort() + "，游戏服务器端口：" + pServer.GetGamePort());
	}
}
