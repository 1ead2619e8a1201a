/*
 * The fields are public and unchecked, and isConnected is static, so one flag serves every engine
 * instance.
 */
package cn.zenravo.stb.game;

/**
 * 游戏引擎：Iptv_Link 登录时读取的用户信息和连接状态，由启动游戏者填写
 */
public class GameCanvasEngine {
	public String loginkey;		// 网络连接时的唯一帐号
	public String userid;		// 用户ID
	public int gameid;			// 游戏ID
	public String token;		// 用户Token验证
	public static boolean isConnected;	// 是否已登录游戏服务器
}
