package cn.zenravo.itvgame.shanxi;

/**
 * 全局定义
 */

public class Define {
	/** 屏幕宽度 */	
	public static final int SCR_W = 640;
	/** 屏幕高度 */
	public static final int SCR_H = 530;
	
	/** 是否打印系统信息 */
	public static final boolean SYSTEM_DEBUG = false;
    
	/** 游戏DEMO版本号*/
	public static final String VERSION = "1.1.6-20130523";
	
	// 连接服务器标识
	public static final int LINK_LOGINSERVER = 0;
	/**
	 * These are the values Iptv_Link keeps in m_nStatus.
	 */
	public static final int LINK_GAMESERVER  = 1;
	
	/**
	 * Codes 0 to 9 come from login and link checks, 101 to 118 from recharge; no constant is
	 * defined for 4.
	 */
	public static final int ERR_SUCCESS = 0;
	public static final int ERR_PLAYERNUM_OVERMAX = 1;    //玩家数超过最大数
	public static final int ERR_ADDLOGINLIST_FALD = 2;	  //添加到登录列表失败
	public static final int ERR_NOOBJ_FIND = 3;			  //找不到该对象
	public static final int ERR_LINKGAMESVRCHKFAIL = 5;   //游戏校验错误
	public static final int ERR_LINKGAMENOLOGIN = 6;      //用户未登录
	public static final int ERR_USERMONEYNOTENOUGH = 7;   //用户TV豆不足
	public static final int ERR_USERLOGINCHKERRTOKEN = 8;//用户信息token校验错误
	public static final int ERR_USERLOGINCHKNOUSERDATA = 9;//校验时没有该用户信息
	public static final int ERR_RECHARGE_SYSERR = 101;  //系统错误
	public static final int ERR_RECHARGE_USEROVERCHARGE = 105;  //用户当月超过充值限额
	public static final int ERR_RECHARGE_NOUSERACCOUNTDATA = 110;  //充值成功，但是返回帐户TV豆数有误
	public static final int ERR_RECHARGE_ERRORCHARGEPASS = 115;  //充值密码错误
	public static final int ERR_RECHARGE_SYSBUSY = 116;  //系统忙
	public static final int ERR_RECHARGE_SYSERR1 = 117;  //系统校验错误
	public static final int ERR_RECHARGE_SYSERR2 = 118;  //充值接口异常
	
	//用户日志标识
	public static final int USERLOG_BUYITEM = 10000;  //购买道具
	public static final int USERLOG_USEITEM = 10001;  //使用道具
	
	//服务器返回代码
	public static final int RE_AnsLogin 		= 503556055;//登录服务器返回
	public static final int RE_LinkChk 			= -182104582; //链接服务器返回
	public static final int RE_GameServerLinkOK = 1703648259; //返回与服务器连接状况返回
	public static final int RE_GameSvrErr		= 46332108; //错误信息返回
	public static final int RE_RetMoney 		= 1867285764;//返回金币
	public static final int RE_RetCfg			= -1514485328;//返回网络游戏配置
	public static final int RE_RetSvrTime		= -889178650;//返回系统时间
	public static final int RE_RetScore		 	= -358429784;//返回得分
	public static final int RE_RetParamEx	 	= 1084848482;//返回游戏存档数据
	public static final int RE_AnsUseMoney	 	= -1143153939;//返回使用金币结果
	/**
	 * Same number as SEND_Recharge; the recharge request and its reply share one function ID.
	 */
	public static final int RE_Recharge	 		= 13632283;//充值
	public static final int RE_RetItem	 		= 2084314821;//取道具数据
	
	//客户端请求服务
	public static final int SEND_LinkChk		= -1218795813;//登录	链接服务器
	public static final int SEND_GetMoney		= -263776582;//获取金币
	public static final int SEND_GetItem		= 739521248;//获取道具
	public static final int SEND_GetSvrTime		= -1950818288;//获取系统时间
	public static final int SEND_GetCfg			= 724978062;//获取网络配置
	public static final int SEND_GetScore	 	= -1850454379;//获取得分
	public static final int SEND_SaveItem	 	= -1311402484;//保存道具
	public static final int SEND_UseMoney	 	= 1467982357;//使用金币
	public static final int SEND_GetParamEx	 	= 214595067;//获取游戏存档数据
	public static final int SEND_SaveParam	 	= -821659321;//保存游戏存档数据
	public static final int SEND_UpdateScore	= 225489659;//更新得分
	public static final int SEND_Recharge	 	= 13632283;//充值
	public static final int SEND_GameLog 	= 1561935751;		//用户行为日志
	
	/**出现错误信息时，根据错误代码得到错误描述信息*/
	public static String getErrorInfo(int val){
		// Only 7 and the recharge codes 101 to 118 have text; login codes 1 to 9 fall to the
		// unknown message.
		switch (val) {
		case ERR_USERMONEYNOTENOUGH:	//用户TV豆不足
			return "用户TV豆不足";
		case ERR_RECHARGE_SYSERR:
			return "充值系统错误";
		case ERR_RECHARGE_USEROVERCHARGE:
			return "充值时用户当月消费已达最大限额";
		case ERR_RECHARGE_NOUSERACCOUNTDATA:
			return "充值成功，但是返回用户tv豆数据错误";
		case ERR_RECHARGE_ERRORCHARGEPASS:	//充值密码错误
			return "充值密码错误";
		case ERR_RECHARGE_SYSBUSY:
			return "系统忙";
		case ERR_RECHARGE_SYSERR1:
			return "系统校验错误";
		case ERR_RECHARGE_SYSERR2:
			return "充值接口异常";
		default:
			return "未知错误";
		}
	}
	
}
