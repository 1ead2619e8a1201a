package basenet;

/**
 * Replaces the outside basenet library: a net object that the server created on a link. It
 * receives the user messages sent to its net ID and sends with that net ID.
 */
public abstract class base_ftnetuser {
	protected base_link m_pLinkRespond;
	private final int m_nNetID;

	public base_ftnetuser(int nNetID, base_link pLink) {
		m_nNetID = nNetID;
		m_pLinkRespond = pLink;
		pLink.AddNetUser(nNetID, this);
	}
	public void Send(int nFuncID, base_ftnetdata pAgv) {
		m_pLinkRespond.Send(base_link.NET_USERMSG, m_nNetID, nFuncID, pAgv);
	}
	protected abstract void OnUserMsg(int nFuncID, base_ftnetdata pAgv);
}
