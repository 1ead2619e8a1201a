/*
 * Forwards every message received for its net object to the Iptv_Link held in m_pLinkRespond, so
 * all replies reach Iptv_Link.OnUserMsg.
 */
package cn.zenravo.itvgame.shanxi;

import basenet.base_ftnetdata;
import basenet.base_ftnetuser;
import basenet.base_link;

class Sender extends base_ftnetuser {
	public Sender(int nNetID, base_link pLink) {
		super(nNetID, pLink);
	}
	//==================================分发网络数据==================
	@Override
	protected void OnUserMsg(int nFuncID, base_ftnetdata pAgv) {
		( ( Iptv_Link )m_pLinkRespond ).OnUserMsg(nFuncID, pAgv);
	}
}
