package cn.zenravo.itvgame.shanxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import cn.zenravo.stb.game.GameCanvasEngine;
import iptvserver.IptvServer;

/** Iptv_Link against the stand-in servers on loopback, as the game joins them. */
public class Iptv_LinkTest {
	private static final String CONFIG = "level=3;speed=2";
	private static IptvServer server;

	@BeforeClass
	public static void StartServer() throws Exception {
		server = new IptvServer(0, 0, "127.0.0.1", CONFIG);
		server.Start();
	}

	@Before
	public void ResetStatics() {
		Iptv_Link.connectionFinished = false;
		GameCanvasEngine.isConnected = false;
		Iptv_Link.money = 0;
	}

	private static void Await(BooleanSupplier pCond) throws InterruptedException {
		for( long nEnd = System.currentTimeMillis() + 5000; !pCond.getAsBoolean(); Thread.sleep(20) ){
			if( System.currentTimeMillis() > nEnd ){
				fail("no reply in time");
			}
		}
	}

	private static Iptv_Link Connect(String sUserID, String sToken) {
		GameCanvasEngine engine = new GameCanvasEngine();
		engine.loginkey = sUserID;
		engine.userid = sUserID;
		engine.gameid = 7;
		engine.token = sToken;
		Iptv_Link link = new Iptv_Link(engine, "127.0.0.1", server.GetLoginPort());
		link.Link();
		return link;
	}

	private static Iptv_Link Login(String sUserID) throws InterruptedException {
		Iptv_Link link = Connect(sUserID, "token");
		Await(() -> Iptv_Link.connectionFinished);
		assertTrue(GameCanvasEngine.isConnected);
		return link;
	}

	@Test
	public void LogsInThroughLoginServerToGameServer() throws Exception {
		Iptv_Link link = Login("player1");
		assertEquals("player1", link.returnInfo);
	}

	@Test
	public void EmptyTokenIsRefusedAtLoginServer() throws Exception {
		Iptv_Link link = Connect("player2", "");
		Await(() -> "8".equals(link.returnInfo));
		assertEquals(-1, link.result);
		Thread.sleep(200);
		assertFalse(Iptv_Link.connectionFinished);
	}
}
