package busy.ranshine.wanggoubao.frame;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import busy.ranshine.wanggoubao.entity.ActivityType;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.trasin.wanggoubao.R;

/**
 * A screen that loads a list of goods page by page as it scrolls, and the network tasks of the goods
 * screens: type 60003 (a page of goods) and 8005 (a rebate rate) are dispatched off the UI thread.
 */
public class asynlist_general_activity extends asynload_general_activity
{
	protected static final int PAGE_SIZE = 10;
	/** 1: the rows show in listView, 2: in gridPageView. */
	public static int changeViewMark = 1;

	protected KeeperSundrySetting app;
	protected List<Map<String, Object>> source_m_sheet;
	protected List<Map<String, Object>> display_m_sheet;
	protected long m_nRecordAll;
	protected long m_nRecordLoaded;
	protected int m_nLoadTime;
	protected int loadDataSize;
	protected asynlist_adapter m_sheet_adapter;
	protected ListViewPage listView;
	protected GridViewPage linearGridViewPage;
	protected GridView gridPageView;
	protected ImageView changeGridView;
	protected ImageView changeListView;
	protected LinearLayout llyDisConnect;
	protected int m_nIdLayoutRow;
	protected String m_sKeyword = "";
	protected ActivityType activityType;
	/** Set until a page of rows has arrived: onResume loads again while it is set. */
	protected boolean refreshState = true;
	/** Seconds to wait for the rebate rate, and the rate used when none came. */
	protected String max_second = "5";
	protected String defaultRate = "0.05";
	private boolean m_bLoading = false;
	private boolean m_bEnd = false;

	protected Handler dispatcher_handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (m_nRecordLoaded == 0)
				showFirstListViewExcetpion((String) msg.obj);
			else if (msg.what == 0x113)
				m_bEnd = true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (KeeperSundrySetting) getApplication();
	}

	public boolean LoadDataPage(long nRecordStart, long nRecordWant, String sKeyword)
	{
		return false;
	}

	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task)
	{
		return false;
	}

	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem task)
	{
		return false;
	}

	protected void showFirstListViewExcetpion(String message)
	{
	}

	protected void net_add_task(long index, int type, String url, String post, boolean isIcon)
	{
		add_task_to_asynload(index, type, url, post, isIcon);
	}

	protected void reset_sheet_cache()
	{
		source_m_sheet = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
		display_m_sheet = new ArrayList<Map<String, Object>>();
	}

	/** Asks for the next page unless one is on its way or the last one came back short. */
	public void TryToLauchLoadData()
	{
		if (m_bLoading || m_bEnd)
			return;
		m_bLoading = LoadDataPage(m_nRecordLoaded, PAGE_SIZE, m_sKeyword);
	}

	/** Starts the list over: the next load asks for the first page again. */
	protected void init_scrolling_listview()
	{
		m_nRecordLoaded = 0;
		m_bLoading = false;
		m_bEnd = false;
		listView = (ListViewPage) findViewById(R.id.lvGoods);
		linearGridViewPage = (GridViewPage) findViewById(R.id.linearGridViewPage);
		gridPageView = (GridView) findViewById(R.id.gridPageView);
		AbsListView.OnScrollListener scroll = new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total)
			{
				if (m_nRecordLoaded > 0 && first + visible >= total)
					TryToLauchLoadData();
			}
		};
		AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				open_goods_detail(position);
			}
		};
		listView.setOnScrollListener(scroll);
		listView.setOnItemClickListener(click);
		gridPageView.setOnScrollListener(scroll);
		gridPageView.setOnItemClickListener(click);
	}

	/** Opens the goods detail of the row with the extras that the detail screens read. */
	private void open_goods_detail(int position)
	{
		if (position >= display_m_sheet.size())
			return;
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<String> nameList = new ArrayList<String>();
		for (Map<String, Object> map : display_m_sheet)
		{
			urlList.add((String) map.get("click_url"));
			nameList.add((String) map.get("title"));
		}
		Map<String, Object> row = display_m_sheet.get(position);
		boolean paipai = "paipai".equals(getIntent().getStringExtra("name"));
		Intent intent = new Intent(this, paipai ? goods_detail_paipai.class : goods_detail_taobao.class);
		intent.putExtra("url", (String) row.get("click_url"));
		intent.putExtra("name", paipai ? "拍拍" : "返利");
		intent.putExtra("num_iid", (String) row.get("num_iid"));
		intent.putExtra("title", (String) row.get("title"));
		intent.putExtra("pic_url", (String) row.get("pic_url"));
		intent.putExtra("position", position);
		intent.putStringArrayListExtra("urlList", urlList);
		intent.putStringArrayListExtra("nameList", nameList);
		startActivity(intent);
	}

	@Override
	protected void asynload_event_in_bk(CNetTaskItem task)
	{
		if (task.m_nType == 60003)
			dispatch_in_bk__taobao_goods_list(task);
		else if (task.m_nType == 8005)
			dispatch_in_bk__fanlizhi(task);
	}

	/** A page of goods has been dispatched: shows its rows and asks for their pictures. */
	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task)
	{
		if (task.m_nType != 60003 || display_m_sheet == null)
			return false;
		m_bLoading = false;
		int nOld = display_m_sheet.size();
		display_m_sheet.clear();
		display_m_sheet.addAll(source_m_sheet);
		int nNew = display_m_sheet.size() - nOld;
		if (nNew > 0)
			refreshState = false;
		if (nNew > 0 && nNew < PAGE_SIZE)
			m_bEnd = true;
		for (int i = nOld; i < display_m_sheet.size(); i++)
		{
			display_m_sheet.get(i).put("bmFromNet", "yes");
			net_add_task(i, 60004, (String) display_m_sheet.get(i).get("pic_url"), null, true);
		}
		listView.setProggressBarVisible(false);
		linearGridViewPage.setProggressBarVisible(false);
		String tip = m_bEnd ? "已全部加载" : "";
		listView.tip_text.setText(tip);
		linearGridViewPage.tip_text.setText(tip);
		if (m_sheet_adapter != null)
			m_sheet_adapter.notifyDataSetChanged();
		return true;
	}

	@Override
	protected boolean asynload_event_update_icon(CNetTaskItem task)
	{
		if (task.m_icon_the == null || task.m_nIndex >= display_m_sheet.size())
			return false;
		Map<String, Object> row = display_m_sheet.get((int) task.m_nIndex);
		row.put("bmLogo", task.m_icon_the);
		row.put("bmNetToUi", "yes");
		m_sheet_adapter.notifyDataSetChanged();
		return true;
	}

	/** The rows' list, with the tip text and progress bar of the page under them. */
	public static class ListViewPage extends ListView
	{
		public TextView tip_text;
		private ProgressBar m_bar;

		public ListViewPage(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			LinearLayout footer = new LinearLayout(context);
			m_bar = new ProgressBar(context);
			tip_text = new TextView(context);
			footer.addView(m_bar);
			footer.addView(tip_text);
			addFooterView(footer, null, false);
		}

		public void setProggressBarVisible(boolean visible)
		{
			m_bar.setVisibility(visible ? VISIBLE : GONE);
		}
	}

	/** The rows' grid (gridPageView, inflated inside it), with the tip text and progress bar under it. */
	public static class GridViewPage extends LinearLayout
	{
		public TextView tip_text;
		private ProgressBar m_bar;

		public GridViewPage(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			m_bar = new ProgressBar(context);
			tip_text = new TextView(context);
		}

		@Override
		protected void onFinishInflate()
		{
			super.onFinishInflate();
			addView(m_bar);
			addView(tip_text);
		}

		public void setProggressBarVisible(boolean visible)
		{
			m_bar.setVisibility(visible ? VISIBLE : GONE);
		}
	}
}
