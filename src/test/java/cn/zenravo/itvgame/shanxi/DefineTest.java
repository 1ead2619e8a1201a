/*
 * Checks that getErrorInfo gives text for the money-shortage and recharge-password codes, and the
 * generic unknown text for a login token code.
 */
package cn.zenravo.itvgame.shanxi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DefineTest {
	@Test
	public void ErrorInfoHasTextForMoneyAndRechargeCodesOnly() {
		assertEquals("用户TV豆不足", Define.getErrorInfo(Define.ERR_USERMONEYNOTENOUGH));
		assertEquals("充值密码错误", Define.getErrorInfo(Define.ERR_RECHARGE_ERRORCHARGEPASS));
		assertEquals("未知错误", Define.getErrorInfo(Define.ERR_USERLOGINCHKERRTOKEN));
	}
}
