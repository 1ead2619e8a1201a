/*
 * One IptvServer on free loopback ports serves the whole class. Each test logs a fresh user in
 * through the login port, sends one or two Iptv_Link requests, and polls static flags or the
 * link's public fields until the reply arrives. The server keeps balances, items and scores per
 * user and game, so each test uses its own user ID to avoid seeing another test's data.
 */
package cn.zenravo.itvgame.shanxi;

import static org.junit.Assert.assertArrayEquals;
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
		// These are static, so a value left by an earlier test would make an Await pass before
		// this test's reply arrives.
		Iptv_Link.connectionFinished = false;
		GameCanvasEngine.isConnected = false;
		Iptv_Link.money = 0;
	}

	private static void Await(BooleanSupplier pCond) throws InterruptedException {
		// Checks first, then sleeps 20 ms. Once more than 5000 ms have passed, fail throws and
		// ends the test.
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
		// Game 7 matches the SetMoney calls, so a balance set there lands on the same player,
		// keyed "user,7".
		engine.gameid = 7;
		engine.token = sToken;
		// Only the login port is given, because the game host and port come back in the login
		// reply.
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
		// The game server returns the user ID taken from the keep ID, so "player1,7,token" yields
		// "player1".
		assertEquals("player1", link.returnInfo);
	}

	@Test
	public void EmptyTokenIsRefusedAtLoginServer() throws Exception {
		Iptv_Link link = Connect("player2", "");
		// The login server refuses an empty token before issuing a link, so no game connection
		// follows. The 200 ms pause gives a late connectionFinished time to appear.
		Await(() -> "8".equals(link.returnInfo));
		assertEquals(-1, link.result);
		Thread.sleep(200);
		assertFalse(Iptv_Link.connectionFinished);
	}

	@Test
	public void GetMoneyReturnsBalance() throws Exception {
		server.SetMoney("money", 7, 120);
		Iptv_Link link = Login("money");
		link.GetMoney();
		Await(() -> Iptv_Link.money == 120);
	}

	@Test
	public void UseMoneyTakesBalanceOrRefusesWhenTooLow() throws Exception {
		server.SetMoney("spender", 7, 50);
		Iptv_Link link = Login("spender");
		link.UseMoney(20, "买道具", 0);
		// 50 − 20 leaves 30.
		Await(() -> Iptv_Link.money == 30);
		assertEquals(0, link.result);
		link.UseMoney(100, "买道具", 0);
		// 100 exceeds 30, so the request is refused and the balance stays 30.
		Await(() -> "7".equals(link.returnInfo));
		assertEquals(-1, link.result);
		assertEquals(30, Iptv_Link.money);
	}

	@Test
	public void RechargeNeedsTheAcceptedPassword() throws Exception {
		server.SetMoney("payer", 7, 10);
		Iptv_Link link = Login("payer");
		link.GetMoney();
		Await(() -> Iptv_Link.money == 10);
		// No recharge password is set yet, so any password is refused. After SetRechargePass, 10 +
		// 40 gives 50.
		link.Recharge(40, "secret", 0);
		Await(() -> "115".equals(link.returnInfo));
		assertEquals(-1, link.result);
		assertEquals(10, Iptv_Link.money);
		server.SetRechargePass("secret");
		link.Recharge(40, "secret", 0);
		Await(() -> Iptv_Link.money == 50);
		assertEquals(0, link.result);
	}

	@Test
	public void GameLogReachesServer() throws Exception {
		Iptv_Link link = Login("logger");
		link.GameLog(Define.USERLOG_BUYITEM, "买道具", 5);
		// GameLog gets no reply, so the test polls the server's record, which joins type, text and
		// amount with commas.
		Await(() -> server.gameLogs.contains("10000,买道具,5"));
	}

	@Test
	public void GetSvrTimeReturnsTime() throws Exception {
		Iptv_Link link = Login("clock");
		link.GetSvrTime();
		// The server formats the time as yyyy-MM-dd HH:mm:ss.
		Await(() -> link.returnInfo.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void GetCfgReturnsConfig() throws Exception {
		Iptv_Link link = Login("config");
		link.GetCfg();
		Await(() -> CONFIG.equals(link.returnInfo));
	}

	@Test
	public void SavedItemsComeBack() throws Exception {
		Iptv_Link link = Login("items");
		int[][] szItem = { { 1, 2 }, { 3, 4 } };
		link.SaveItem(szItem);
		// SaveItem gets no reply. The server handles one connection's messages in order on one
		// thread, so GetItem sees the save.
		link.GetItem();
		Await(() -> link.props != null);
		assertArrayEquals(szItem, link.props);
	}

	@Test
	public void ScoresComeBackWithAndWithoutLevel() throws Exception {
		Iptv_Link link = Login("scorer");
		// A score sent without a level is kept under level 0. Level 2 is a separate slot, so the
		// second wait cannot be met by the 300.
		link.UpdateScore(300);
		link.GetScore();
		Await(() -> link.scores == 300);
		link.UpdateScore(500, 2);
		link.GetScore(2);
		Await(() -> link.scores == 500);
	}

	@Test
	public void SavedParamComesBackAndUnknownNameIsNotFound() throws Exception {
		Iptv_Link link = Login("saver");
		link.SaveParam("stage", "5");
		link.GetParamEx("stage");
		Await(() -> "5".equals(link.returnInfo));
		link.GetParamEx("never");
		// An unknown name gives a not-found error code in returnInfo instead of a value.
		Await(() -> "3".equals(link.returnInfo));
		assertEquals(-1, link.result);
	}
}
