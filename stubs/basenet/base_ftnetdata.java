package basenet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the outside basenet library: the values of one message, in order (int, String or
 * int[][]), and the frame that carries them over TCP: type, net ID, function ID, then the values.
 */
public class base_ftnetdata {
	private final List<Object> m_pAgv = new ArrayList<Object>();

	public void AddInt(int nValue) {
		m_pAgv.add(nValue);
	}
	public void AddString(String sValue) {
		m_pAgv.add(sValue);
	}
	public void AddIntVar(int[][] pValue) {
		m_pAgv.add(pValue);
	}
	public int GetInt(int nIndex) {
		return (Integer)m_pAgv.get(nIndex);
	}
	public String GetString(int nIndex) {
		return (String)m_pAgv.get(nIndex);
	}
	public int[][] GetIntVar2(int nIndex) {
		return (int[][])m_pAgv.get(nIndex);
	}
	public int LengthOfAgv() {
		return m_pAgv.size();
	}

	/** Writes one frame; a null pAgv has no values. */
	public static void Write(DataOutputStream out, int nType, int nNetID, int nFuncID, base_ftnetdata pAgv) throws IOException {
		out.writeInt(nType);
		out.writeInt(nNetID);
		out.writeInt(nFuncID);
		List<Object> pValues = pAgv == null ? new ArrayList<Object>() : pAgv.m_pAgv;
		out.writeInt(pValues.size());
		for( Object pValue : pValues ){
			if( pValue instanceof Integer ){
				out.writeByte('I');
				out.writeInt((Integer)pValue);
			}else if( pValue instanceof String ){
				out.writeByte('S');
				out.writeUTF((String)pValue);
			}else{
				int[][] szValue = (int[][])pValue;
				out.writeByte('V');
				out.writeInt(szValue.length);
				for( int[] szRow : szValue ){
					out.writeInt(szRow.length);
					for( int nValue : szRow ){
						out.writeInt(nValue);
					}
				}
			}
		}
		out.flush();
	}

	/** Reads the values of a frame whose three header numbers the caller has read. */
	public static base_ftnetdata Read(DataInputStream in) throws IOException {
		base_ftnetdata pAgv = new base_ftnetdata();
		for( int n = in.readInt(); n > 0; n-- ){
			switch( in.readByte() )
			{
			case 'I':
				pAgv.AddInt(in.readInt());
				break;
			case 'S':
				pAgv.AddString(in.readUTF());
				break;
			case 'V':
				int[][] szValue = new int[in.readInt()][];
				for( int i = 0; i < szValue.length; i++ ){
					szValue[i] = new int[in.readInt()];
					for( int j = 0; j < szValue[i].length; j++ ){
						szValue[i][j] = in.readInt();
					}
				}
				pAgv.AddIntVar(szValue);
				break;
			default:
				throw new IOException("未知数据类型");
			}
		}
		return pAgv;
	}
}
