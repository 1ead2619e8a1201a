/*
 * Drives a two-stage client session over base_link and unpacks server replies into public fields.
 * With m_nStatus at its default login state, OnConnected registers a login-server object, and the
 * server's answer reaches CreateNetObj, which creates a Sender and sends the login request. A
 * successful login reply stores the game-server address and credentials, switches m_nStatus and
 * closes the link, and the close handler then reconnects to the game server, where OnConnected
 * registers again with the new credentials. Sender routes every later reply into OnUserMsg, and
 * every request method sends through m_pSender.
 */
package cn.zenravo.itvgame.shanxi;

import basenet.base_ftnetdata;
import basenet.base_link;

import cn.zenravo.stb.game.GameCanvasEngine;

/**
 * 与服务器进行数据交互
 */

public class Iptv_Link extends base_link {
	/**
	 * Null until CreateClientPlayer runs, so any request method called before the server creates
	 * the client object throws NullPointerException; each new client object replaces it.
	 */
	private Sender m_pSender;	// 发送数据
	
	/**
	 * Reset to -1 at the start of every reply; only successful connection, spend and recharge
	 * replies set it to 0, and a failed connection stores the raw error code.
	 */
	public int result = -1;   //请求结果返回
	public String returnInfo; //返回的值
	public int[][] props;     //返回的道具信息
	public int scores;		  //返回的分数信息
	/**
	 * Static and not reset by OnUserMsg, so it keeps the last balance from a money, spend or
	 * recharge reply across later messages.
	 */
	public static int money;  //TVD(金币)
	
	/**
	 * Set true when the game-server connection reply arrives, whether it reports success or
	 * failure; GameCanvasEngine.isConnected tells the two apart.
	 */
	public static boolean connectionFinished = false;//是否连接到服务器并登录完毕 
	/**
	 * Default 0; AnsLoginOK sets 1 so the next close starts the switch to the game server, and
	 * OnConnectClosed sets it back to 0 so only one reconnect happens.
	 */
	private int m_nFlag;					// 标志，0：首次连接登录服务器，1：二次连接服务器
	/**
	 * Default 0 equals LINK_LOGINSERVER, so the first OnConnected registers with the login server.
	 */
	private int m_nStatus;					// 状态，0：登录服务器，1：游戏服务器
	
	
	/**
	 * Stays null, and the port stays 0, until a successful login, so a failed first login leaves
	 * OnConnectClosed with no address and no reconnect.
	 */
	private String m_sGameIP;		//游戏服务器IP
	private int m_nGamePort;		//游戏服务器端口
	private String m_sGameSvrID;	//验证后，连接服务器用
	private String m_sGameSvrPass;	//验证后，连接服务器用
	private GameCanvasEngine engine;
	/**
	 * 
	 * @param _engine
	 * @param sIP		服务器ip地址
	 * @param nPort		端口
	 */
	public Iptv_Link(GameCanvasEngine _engine, String sIP, int nPort) {
		super(sIP, nPort);
		engine = _engine;
	}
	//-----------------------------创建服务器对象-------------------------------	
	@Override
	protected void CreateNetObj(int nNetID, base_ftnetdata pAgv) {
		// The first integer of the creation arguments is the class id that CreateClientPlayer
		// switches on.
		CreateClientPlayer(nNetID, pAgv.GetInt(0));
	}
	//----------------------------已连接服务器时执行--------------------------
	@Override
	protected void OnConnected() {
		///创建服务器对象
		switch( m_nStatus )
		{
		case Define.LINK_LOGINSERVER: {	//链接登录服务器，创建服务器对象
			// Login registration passes fixed placeholder account strings and an empty message,
			// with engine.loginkey as the connection address field.
			CreateServerPlayer(462396213, 450649561, "loginid", "loginpass", engine.loginkey, "");
			break;	
		}
		// Reuses the id and password from the login reply; the message is comma-joined, e.g.
		// userid "u1", gameid 7 and token "t" give "u1,7,t".
		case Define.LINK_GAMESERVER: {	//链接游戏服务器，创建服务器对象需告诉服务器keepid和验证信息
			//keepid=用户id,游戏id,token
			CreateServerPlayer(1324955614, 1037556956, m_sGameSvrID, m_sGameSvrPass, engine.loginkey, engine.userid+","+engine.gameid+","+engine.token);
			break;
		}
		}	
	}
	//-------------------------网络出错处理,登录服务器连接中断--------------------
	@Override
	protected void OnConnectError() {
		System.out.println("网络连接中断！请重新登录！");
	}
	// ------------------------网络连接超时处理-----------------------------------
	@Override
	protected void OnConnectOutTime() {
		System.out.println("网络连接超时！请稍后重试！");
	}
	//-----------------------创建服务器对象---------------------------------------
	/**	
	 * @param nGroupID		分组ID,登录服务器为462396213
	 * @param nObjID		对象ID,登录服务器为450649561
	 * @param sName			登录帐号
	 * @param sPass			登录密码
	 * @param sAddr			网络连接时的唯一帐号
	 * @param sMsg			备用参数：类型是String
	 */
	protected void CreateServerPlayer( int nGroupID, int nObjID, String sName, String sPass, String sAddr, String sMsg ){
		// Fields are packed in parameter order, two ints then four strings; packets here are read
		// back by index, so reordering changes what each position means.
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddInt( nGroupID );
		pAgv.AddInt( nObjID );
		pAgv.AddString( sName );
		pAgv.AddString( sPass );
		pAgv.AddString( sAddr );
		pAgv.AddString( sMsg );
		Send(4, 0, 2056591447, pAgv);
		System.out.println("初始化登录服务器");
	}
	
	// -------------------------<<CreateClientPlayer>>-----------------------------
	protected void CreateClientPlayer( int nNetID, int nClassID){
		// A Sender is created for every client object, but only the login object class sends a
		// request; other class ids just get a fresh sender.
		m_pSender = new Sender(nNetID, this);
		switch( nClassID )
		{
		case 450649561:{		//登录对象(登录服务器的对象)
			AskLogin( engine.gameid, engine.userid, engine.token, 0 );	// 申请登录
			break;
		}
		}
	}
	
	//---------------------申请登录----------------------------
	/**
	 * @param nGameID	游戏ID
	 * @param sUserID	用户ID
	 * @param sToken	用户Token验证
	 * @param nBindGameID	绑定标志
	 */
	public void AskLogin(  int nGameID, String sUserID, String sToken, int nBindGameID ){
		
		// Packed as game id, user id, token, bind flag; CreateClientPlayer always passes 0 as the
		// bind flag.
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddInt( nGameID );
		pAgv.AddString( sUserID );
		pAgv.AddString( sToken );
		pAgv.AddInt( nBindGameID );
		m_pSender.Send( -1042135354, pAgv);
	}
	// ---------------------------< OnConnectClosed >--------------------------------
	@Override
	protected void OnConnectClosed() {
		// Only flag 1, set by AnsLoginOK, acts; any other close, including a later game-server
		// disconnect, is ignored here.
		switch( m_nFlag )
		{
			case 1: {	//第一次断开连接，与登录服务器连接成功，准备开始与游戏服务器连接
				// Cleared before reconnecting so the game-server connection's own close does not
				// relink again.
				m_nFlag = 0;
				if( "".equals(m_sGameIP) || m_nGamePort == 0 ){//无效的游戏服务器IP和端口
					return;
				}
				// If ChangeAddr fails, Link is not called and no game-server connection is made.
				if( ChangeAddr( m_sGameIP, m_nGamePort ) ){
					Link();	//重新链接游戏服务器
				}
				break;
			}
		}
	}
	// -----------------------------<< AnsLogin >>----------------------------------------------
	/**
	 * @param nErr
	 * @param sIP	游戏服务器IP
	 * @param nPort	游戏服务器端口
	 * @param sLinkID	验证后，连接服务器用
	 * @param sLinkPass	验证后，连接服务器用
	 */
	public void AnsLoginOK(int nErr, String sIP, int nPort, String sLinkID, String sLinkPass){
			// Set before Close so the close handler treats this close as the login-to-game
			// handoff, even on the error path.
			m_nFlag = 1;	// 第二次连接,游戏服务器
			Close();		//断开连接
			// OnUserMsg only calls this with a zero code, so this branch runs only for other
			// callers.
			if( nErr != 0 ) {		// 登录出错
				System.out.println("验证失败：" + nErr);
				return;
			}
			
			System.out.println("验证成功，转向游戏服务:");
			m_sGameIP = sIP;
			m_nGamePort = nPort;
			m_sGameSvrID = sLinkID;		
			m_sGameSvrPass = sLinkPass;
			
			// After this, the next OnConnected registers with the game-server credentials instead
			// of the login ones.
			m_nStatus = Define.LINK_GAMESERVER;//转换为连接游戏服务器
	}
	//
	//------------------------------- Client返回 ---------------------------------
	@Override
	protected void OnUserMsg(int nFuncID, base_ftnetdata pAgv) {
		// 每次返回前先清空上一次的结果
		result = -1;
		// Any reply, even an unrelated one, clears these, so callers must read them after the
		// matching reply and before the next message.
		returnInfo = "";
		props = null;
		scores = 0;
		switch( nFuncID )
		{
		    case Define.RE_AnsLogin:	/**login 登录服务器返回 */
		    	    // Field 0 is the error code; on success fields 1 to 4 are game IP, port, link
		    	    // id and link password in that order.
		    	    if(pAgv.GetInt(0) == 0){
		    		    AnsLoginOK(pAgv.GetInt(0), pAgv.GetString(1), pAgv.GetInt(2), 
		    				pAgv.GetString(3), pAgv.GetString(4) );
	    			}else{
	    				SysOutErr(pAgv.GetInt(0));
	    				result = -1;
	    				returnInfo = ""+pAgv.GetInt(0);
	    			}
		    		break;
		    case Define.RE_LinkChk:     /** 到游戏服务器,并取得用户状态 */
		    		// The server's link check is answered by sending SEND_LinkChk back with no
		    		// arguments.
		    		m_pSender.Send(Define.SEND_LinkChk, null);
		    		break;
			case Define.RE_GameServerLinkOK: /**与服务器连接状况返回*/
				  if(pAgv.GetInt(0) == 0){	  		
				  	System.out.println("昵称：" + pAgv.GetString(1));
					result = pAgv.GetInt(0);
				  	returnInfo = pAgv.GetString(1);
				  	GameCanvasEngine.isConnected = true;
				  }else{
					SysOutErr(pAgv.GetInt(0));
					result = pAgv.GetInt(0);
	    			returnInfo = ""+pAgv.GetInt(0);
	    			GameCanvasEngine.isConnected = false;
				  }
				  connectionFinished = true;
				  break;
			case Define.RE_GameSvrErr: /**错误信息返回*/
				  SysOutErr(pAgv.GetInt(0));
				  result = -1;
				  returnInfo = ""+pAgv.GetInt(0);
				  break;
			case Define.RE_RetMoney:/**返回金币*/
				  System.out.println("剩余tvd：" + pAgv.GetInt(0) );
				  money = pAgv.GetInt(0);
				  break;
			case Define.RE_RetItem:/**返回用户道具*/
				  // props holds the returned array itself; each row prints comma-separated, e.g.
				  // rows {1,5} and {2,3} print "1,5," and "2,3,".
				  int[][] szItem = pAgv.GetIntVar2(0);
				  props = szItem;
				  System.out.println("---------返回用户道具---------");
				  for( int i = 0; i < szItem.length; i ++ ){
					for(int j = 0; j < szItem[i].length; j++){
						System.out.print(szItem[i][j]+",");
					}
					System.out.println();
				  }
				  break;
			case Define.RE_RetCfg:/**返回网络游戏配置*/
				  System.out.println("配置：" + pAgv.GetString(0) );
				  returnInfo = pAgv.GetString(0);
				  break;
			case Define.RE_RetSvrTime:/**返回系统时间*/
				  System.out.println("时间：" + pAgv.GetString(0) );
				  returnInfo = pAgv.GetString(0);
				  break;
			// Any other field count leaves scores at the 0 set at the top of this method.
			case Define.RE_RetScore:/**返回得分*/
				  // Both replies store the score: two fields (score, rank) or three (score, level, rank).
				  if(pAgv.LengthOfAgv() == 2){
					  System.out.println("排行榜得分：" + pAgv.GetInt(0) );
					  scores = pAgv.GetInt(0);
				  }else if(pAgv.LengthOfAgv() == 3){
					  System.out.println("排行榜得分：" + pAgv.GetInt(0) +"---等级或关卡："+ pAgv.GetInt(1));
					  scores = pAgv.GetInt(0);
				  }
				  break;
			case Define.RE_RetParamEx:/**返回游戏存档数据*/
				  System.out.println("---------返回游戏存档数据---------");
				  System.out.println(pAgv.GetString(0) + ":" + pAgv.GetString(1));
				  // Field 0 is the parameter name; only field 1, the saved value, is kept in
				  // returnInfo.
				  returnInfo = pAgv.GetString(1);
				  break;
			case Define.RE_AnsUseMoney:/**返回使用金币结果*/
				  // Field 0 is the result code and field 1 the remaining balance, which replaces
				  // the static money only on success.
				  if(pAgv.GetInt(0) == 0){
				 	System.out.println("剩余tvd：" + pAgv.GetInt(1));
					result = pAgv.GetInt(0);
					money = pAgv.GetInt(1);
		    	  }else{
		    		SysOutErr(pAgv.GetInt(0));
		    		result = -1;
		    		returnInfo = ""+pAgv.GetInt(0);
	    		  }
				  break;
			// Shares its function id value with SEND_Recharge in Define and uses the same
			// code-then-balance layout as the spend reply.
			case Define.RE_Recharge:/**充值*/
		    	  if(pAgv.GetInt(0) == 0){
				 	System.out.println("剩余tvd：" + pAgv.GetInt(1));
		    		result = pAgv.GetInt(0);
		    		money = pAgv.GetInt(1);
		    	  }else{
		    		SysOutErr(pAgv.GetInt(0));
		    		result = -1;
		    		returnInfo = ""+pAgv.GetInt(0);
	    		  }
		    	  break;
			default:{
				System.out.println("未知网络返回：" + nFuncID);
				break;
			}
		}
	}
	
	
	//------------------------------------- 状态码 ErrCode ---------------------------------
	private void SysOutErr(int nErr){
		// Codes 0, 7 and 110, and any code not listed, print nothing; the login codes share one
		// message and the recharge system codes another.
		switch(nErr){
			case Define.ERR_SUCCESS:		//Success
				break;
			case Define.ERR_PLAYERNUM_OVERMAX:			//玩家数超过最大数
			case Define.ERR_ADDLOGINLIST_FALD:			//添加到登录列表失败
			case Define.ERR_NOOBJ_FIND:			//找不到该对象
			case Define.ERR_LINKGAMESVRCHKFAIL:			//游戏校验错误
			case Define.ERR_LINKGAMENOLOGIN:			//用户未登录
			case Define.ERR_USERLOGINCHKERRTOKEN:			//用户信息token校验错误
			case Define.ERR_USERLOGINCHKNOUSERDATA:			//校验时没有该用户信息
				     System.out.println("连接中断,您的成绩无法保存，并无法使用道具！请重新登录！"+nErr);
				break;
			case Define.ERR_RECHARGE_SYSERR:		//系统错误
			case Define.ERR_RECHARGE_SYSBUSY:	    //系统忙
			case Define.ERR_RECHARGE_SYSERR1:	    //系统校验错误
			case Define.ERR_RECHARGE_SYSERR2:	    //充值接口异常
				     System.out.println("由于网络繁忙充值失败，请稍后尝试！\n客服热线400-123-4567 错误代码 "+nErr);
				break;
			case Define.ERR_RECHARGE_USEROVERCHARGE:	//用户当月超过充值限额
				System.out.println("您的宽带当月消费已达上限，如需继续充值，请拨打声讯电话:16800000进行充值。"+nErr);
				break;
			case Define.ERR_RECHARGE_ERRORCHARGEPASS:	//充值密码错误
				System.out.println("充值密码错误!"+nErr);
				break;
		}
	}
	
	/**
	 * 使用金币
	 * @param nmoney  使用数量
	 * @param sReason 原因说明
	 * @param nflag   标记
	 */
	public void UseMoney(int nmoney,String sReason,int nflag){
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddInt(nmoney);
		pAgv.AddString(sReason);
		pAgv.AddInt( nflag );
		// The outcome arrives as an RE_AnsUseMoney reply, which updates result and money.
		m_pSender.Send(Define.SEND_UseMoney, pAgv);
		System.out.println("发送>>>使用金币：" + nmoney + "原因：" + sReason);
	}
	
	/**
	 * 充值数量
	 * @param m       充值tvd数量
	 * @param psw     充值密码
	 * @param flag    标记
	 */
	public void Recharge(int m,String psw,int flag){
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddInt(m);
		pAgv.AddString(psw);
		pAgv.AddInt( flag );
		// Answered by an RE_Recharge reply; unlike the other requests, nothing is printed here.
		m_pSender.Send(Define.SEND_Recharge, pAgv);
	}
	
	/**用户行为日志*/
	public void GameLog(int type,String log,int data){
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddInt(type);
		pAgv.AddString(log);
		pAgv.AddInt(data);
		m_pSender.Send(Define.SEND_GameLog, pAgv);
		System.out.println("发送>>>GameLog：" + type + ",原因：" + log+",数量："+data);
	}
	
	//------------------------------------- 取服务器时间 ---------------------------------
	/** 取服务器时间*/
	public void GetSvrTime( ) {
	   // Argument-free requests send null as the argument object; the reply fills returnInfo
	   // through OnUserMsg.
	   m_pSender.Send( Define.SEND_GetSvrTime, null);
	   System.out.println("发送>>>取服务器时间");
	}
	
	//------------------------------------- 取网络游戏配置(模版) ---------------------------------
	/**取游戏配置*/
	public void GetCfg( ){
	   m_pSender.Send( Define.SEND_GetCfg, null);
	   System.out.println("发送>>>取网络游戏配置");
	}
	
	//------------------------------------- 取金币 ---------------------------------
	/**取金币*/
	public void GetMoney( ) {
	   m_pSender.Send( Define.SEND_GetMoney, null );
	   System.out.println("发送>>>取金币");
	}
	
	//------------------------------------- 取道具 ---------------------------------
	/**取道具*/
	public void GetItem( ) {
	  m_pSender.Send( Define.SEND_GetItem, null );
	  System.out.println("发送>>>取道具");
	}
	
	//------------------------------------- 取分数 ---------------------------------
	/**取该用户的得分*/
	public void GetScore( ) {
	    // Uses the same function id as the indexed overload, which differs only by carrying one
	    // int.
	    m_pSender.Send( Define.SEND_GetScore, null );
	    System.out.println("发送>>>取分数");
	}
	
	/**取该用户的得分
	 * nIndex =  等级或关卡
	 * */
	public void GetScore( int nIndex ) {
	    base_ftnetdata pAgv = new base_ftnetdata();
	    pAgv.AddInt( nIndex );
	    m_pSender.Send( Define.SEND_GetScore, pAgv );
	    System.out.println("发送>>>取分数"+nIndex);
	}
	//------------------------------ 读取单机存档游戏数据--------------------------------
	public void GetParamEx( String paramName ){
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddString( paramName );
		// The reply's second field, the stored value, ends up in returnInfo.
		m_pSender.Send( Define.SEND_GetParamEx, pAgv );
		System.out.println("发送>>>取游戏保存数据"+paramName);
	}
	
	//------------------------------ 保存道具---------------------------------
	/**保存道具，道具数据为二维数组*/
	public void SaveItem( int[][]item )
	{
		base_ftnetdata pAgv = new base_ftnetdata();
		// item and each of its rows must be non-null, since the print loop below walks every row
		// after sending.
		pAgv.AddIntVar(item);
		m_pSender.Send( Define.SEND_SaveItem, pAgv );
		System.out.println("===发送>>>保存道具===");
		for( int i = 0; i < item.length; i ++ )
		{
			for(int j = 0; j < item[i].length; j++){
			   System.out.print(item[i][j] + ",");
			}
			System.out.println();
		}
		System.out.println("");
	}
	
	//------------------------------ 保存游戏数据--------------------------------
	public void SaveParam( String paramName, String sParam )
	{
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddString( paramName );
		pAgv.AddString( sParam );
		m_pSender.Send( Define.SEND_SaveParam, pAgv );
		System.out.println("发送>>>保存："+ paramName +":" +sParam);
	}
	
	//------------------------------ 保存游戏分数--------------------------------
	public void UpdateScore( int nScore )
	{
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddInt( nScore );
		// Same function id as the two-argument overload; the two differ only in how many ints the
		// packet carries.
		m_pSender.Send( Define.SEND_UpdateScore, pAgv );
		System.out.println("发送>>>保存游戏分数："+nScore);
	}
	//------------------------------ 保存游戏分数 --------------------------------
	public void UpdateScore( int nScore , int nIndex)
	{
		base_ftnetdata pAgv = new base_ftnetdata();
		pAgv.AddInt( nScore );
		pAgv.AddInt( nIndex );
		m_pSender.Send( Define.SEND_UpdateScore, pAgv );
		System.out.println("发送>>>保存分数："+nScore + "nIndex："+nIndex);
	}
}
