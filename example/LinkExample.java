/*
 * Logs in through the server at HOST and LOGIN_PORT, polls up to 50 × 100 ms (5 s) for the login
 * to finish, then stops unless connected. When connected, it requests the balance and the server
 * time and polls the same way for the reply.
 */
import cn.zenravo.itvgame.shanxi.Iptv_Link;
import cn.zenravo.stb.game.GameCanvasEngine;

/**
 * The game's part: log in, then ask for money and the server's time.
 * java -cp target/classes example/LinkExample.java HOST LOGIN_PORT USERID GAMEID TOKEN
 */
public class LinkExample {
	public static void main(String[] args) throws InterruptedException {
		GameCanvasEngine engine = new GameCanvasEngine();
		engine.loginkey = args[2];
		engine.userid = args[2];
		engine.gameid = Integer.parseInt(args[3]);
		engine.token = args[4];
		Iptv_Link link = new Iptv_Link(engine, args[0], Integer.parseInt(args[1]));
		link.Link();
		for( int i = 0; i < 50 && !Iptv_Link.connectionFinished; i++ ){
			Thread.sleep(100);
		}
		System.out.println("已登录：" + GameCanvasEngine.isConnected + "，返回：" + link.returnInfo);
		if( !GameCanvasEngine.isConnected ){
			return;
		}
		// Cleared so that the second wait ends only on a new reply, not on text left in returnInfo
		// by the login.
		link.returnInfo = "";
		link.GetMoney();
		link.GetSvrTime();	// 按顺序返回：时间到达时金币已返回
		for( int i = 0; i < 50 && link.returnInfo.isEmpty(); i++ ){
			Thread.sleep(100);
		}
		System.out.println("TV豆：" + Iptv_Link.money + "，服务器时间：" + link.returnInfo);
	}
}
