package busy.ranshine.wanggoubao.service.asycload;

import android.graphics.Bitmap;

import org.json.JSONObject;

/** One request of the network queue and its answer. */
public class CNetTaskItem
{
	public long m_nIndex;
	public int m_nType;
	public String m_sUrl;
	public String m_sPost;
	public boolean m_bIcon;
	public int m_nPageId;

	/** The parsed JSON answer, null when there is none. */
	public JSONObject m_json_the;
	/** The decoded picture of an icon task. */
	public Bitmap m_icon_the;

	public CNetTaskItem(long index, int type, String url, String post, boolean isIcon)
	{
		m_nIndex = index;
		m_nType = type;
		m_sUrl = url;
		m_sPost = post;
		m_bIcon = isIcon;
	}
}
