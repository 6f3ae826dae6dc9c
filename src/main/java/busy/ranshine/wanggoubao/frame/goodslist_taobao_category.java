package busy.ranshine.wanggoubao.frame;

import android.net.Uri;
import android.os.Bundle;

import busy.ranshine.wanggoubao.tool.CHelperMisc;

/** The goods whose titles hold the "keyword" extra, listed as a column is. */
public class goodslist_taobao_category extends goodslist_lanmu_category
{
	/** The static sort and view mode of the column list beneath, given back when this screen goes. */
	private int columnSortMethod, columnViewMark;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		columnSortMethod = SortMethod;
		columnViewMark = changeViewMark;
		// No column: the rows open the taobao detail and the page request is aimed at the search.
		getIntent().putExtra("name", "");
		super.onCreate(savedInstanceState);
		m_sKeyword = getIntent().getStringExtra("keyword");
	}

	@Override
	public void finish()
	{
		SortMethod = columnSortMethod;
		changeViewMark = columnViewMark;
		super.finish();
	}

	@Override
	protected void net_add_task(long index, int type, String url, String post, boolean isIcon)
	{
		if (type == 60003)
			url = CHelperMisc.getHostCgi("search") + "word=" + Uri.encode(m_sKeyword)
					+ url.substring(CHelperMisc.getHostCgi("lanmu").length());
		super.net_add_task(index, type, url, post, isIcon);
	}
}
