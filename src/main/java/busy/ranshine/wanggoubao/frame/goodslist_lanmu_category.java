/*
 * Shows a paged list or grid of goods for one column chosen by the launching intent, with three
 * sort tabs and a sort menu. LoadDataPage builds a request URL from the column name, the page
 * window and the static SortMethod, and queues it with net_add_task.
 * dispatch_in_bk__taobao_goods_list turns a JSON reply into row maps appended to source_m_sheet.
 * The sort tabs, the sort menu and the list/grid toggle all set SortMethod and then go through
 * refreshData, which clears the sheets, resets paging and starts a fresh load.
 */
package busy.ranshine.wanggoubao.frame;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import busy.ranshine.wanggoubao.entity.ActivityType;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;
import busy.ranshine.wanggoubao.setting.KeeperApplicationActivity;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;
import busy.ranshine.wanggoubao.tool.CHelperMisc;
import busy.ranshine.wanggoubao.tool.FileUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import net.trasin.wanggoubao.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class goodslist_lanmu_category extends asynlist_general_activity {

	private LinearLayout leftContent, rightContent;
	private ImageView ibReback;
	private ImageButton searchBtn;
	private ArrayAdapter<String> typeAdapter;
	private RelativeLayout rlyType;
	private ListView gvType;
	private Button btnRetry;
	private MyAdapter ItemAdapter;
	private LinearLayout sortPrice;
	private ImageView pricePic;
	private TextView priceText;
	private LinearLayout sortZheKou;
	private ImageView zheKouPic;
	private TextView zheKouText;
	private LinearLayout sortXiaoLiang;
	private ImageView xiaoLiangPic;
	private TextView xiaoLiangText;

	private KeeperSundrySetting app = null;
	private ImageView leftSlider;
	private String titleName = "聚划算";
	/**
	 * Sort code read by LoadDataPage: 0 none, 1 price_desc, 2 price_asc, 3 and 4 commission rate
	 * descending and ascending, 5 volume_asc, 6 volume_desc. It is static, so every instance
	 * shares it, which is why onCreate sets it back to 0.
	 */
	public static int SortMethod = 0;

	private String split = "_";
	private String down = "▼";

	/**
	 * The row position picked in gvType becomes SortMethod (rows 4 and 5 as the descending codes 3
	 * and 6), so this order must stay aligned with the switch in LoadDataPage.
	 */
	private String[] typeList = { "默认排序", "按价格从高到底排序", "按价格从低到高排序",
			"按信誉从高到底排序", "按返利从高到底排序", "按销量从高到底排序" };

	private WindowManager wm = null;

	/**
	 * Each flag picks the code the next click on its tab sends. isPrice true sends 1 and flips to
	 * false, so the next click sends 2. isZheKou false sends 3, then 4. isXiao false sends 5, then
	 * 6.
	 */
	private boolean isPrice = true;
	private boolean isZheKou = false;
	private boolean isXiao = false;

	/**
	 * Column key and search word come from the launching intent. name picks the URL suffix, and
	 * spName is sent only for paipai.
	 */
	private String name = "";
	private String spName = "";

	EditText m_wnd_search_word = null;
	ImageButton m_wnd_search_invoke = null;

	@Override
	public boolean LoadDataPage(long nRecordStart, long nRecordWant,
			String sKeyeword) {
		try {
			// A null source sheet means nothing is cached, so the record counters, the load count
			// and the adapter are all reset before the request.
			if (this.source_m_sheet == null) {
				this.m_nRecordAll = 0;
				this.m_nRecordLoaded = 0;
				m_sheet_adapter = null;
				m_nLoadTime = 0;
				reset_sheet_cache();
			}

			// The adapter is built only when missing. The view toggles set it to null, so the next
			// load attaches a new one to whichever view changeViewMark selects.
			if (this.m_sheet_adapter == null) {
				m_sheet_adapter = new asynlist_adapter(
						goodslist_lanmu_category.this);

				if (changeViewMark == 1) {
					listView.setAdapter(m_sheet_adapter);
				}

				if (goodslist_lanmu_category.changeViewMark == 2) {
					this.gridPageView.setAdapter(m_sheet_adapter);
				}
			}

			String SortString = null;
			switch (SortMethod) {
			case 0:
				SortString = "";
				break;
			case 1:
				SortString = "price_desc";
				break;

			case 2:
				SortString = "price_asc";
				break;
			case 3:
				SortString = "commissionrate_desc";
				break;
			case 4:
				SortString = "commissionrate_asc";
				break;
			case 5:
				SortString = "volume_asc";
				break;
			case 6:
				SortString = "volume_desc";
				break;

			default:
				break;
			}

			// Example: name paipai, spName shoes and a first page of 20 under code 1 append
			// paipai&word=shoes&pagefrom=0&pagesize=20&sort=price_desc to the lanmu host path. A
			// name outside the four known ones adds no column suffix, and a null name throws,
			// which makes the method return false.
			String str_uri = CHelperMisc.getHostCgi("lanmu");
			if (name.equals("paipai")) {
				str_uri += "paipai&word=" + (spName == null ? "" : Uri.encode(spName));
			} else if (name.equals("nanren")) {
				str_uri += "nanren";
			} else if (name.equals("nvren")) {
				str_uri += "nvren";
			} else if (name.equals("tianmao")) {
				str_uri += "tmjx";
			}
			str_uri += "&pagefrom=" + nRecordStart + "&pagesize="
					+ nRecordWant + "&sort=" + SortString;
			// This only queues the request, so returning true means the request was queued, not
			// that data has arrived.
			net_add_task(-1, 60003, str_uri, null, false);

			return true;
		} catch (Exception e) {
			// load data page fail, thread should not break
			Log.e(this.getClass().getName(), "LoadDataPage ==>"
					+ e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "LoadDataPage ==>" + e.getMessage());
			} catch (IOException e1) {

				Log.e(this.getClass().getName(), "LoadDataPage ==>"
						+ e1.getMessage());
			}
			return false;
		}
	}

	@Override
	public boolean dispatch_in_bk__taobao_goods_list(CNetTaskItem task) {
		String sResult = "result";
		try {
			JSONObject json_base = task.m_json_the;
			// A missing JSON body is handled like a non-success result.
			if (json_base == null) {
				sResult = "null_json";
			} else {
				sResult = json_base.getString("result");
			}
			// On failure the total is set to zero and code 0x112 goes to the handler with a
			// message. An empty arr instead sends 0x113 and still returns true.
			if (!sResult.equals("success")) {
				Message message = Message.obtain();
				message.obj = "没有有效数据";
				message.what = 0x112;
				dispatcher_handler.sendMessage(message);
				m_nRecordAll = 0;
				return false;
			}

			JSONArray aSheet = json_base.get("arr") == null ? null
					: (JSONArray) json_base.get("arr");
			if ((aSheet == null) || (aSheet.length() == 0)) {
				/* if there is no article in this column, send message */
				Message message = Message.obtain();
				message.obj = "返回列表为空";
				message.what = 0x113;
				dispatcher_handler.sendMessage(message);
				return true;
			}

			loadDataSize = aSheet.length();
			JSONObject json_row;

			for (int nIndexRow = 0; (nIndexRow < loadDataSize)
					&& (nIndexRow < aSheet.length()); nIndexRow++) {
				json_row = aSheet.getJSONObject(nIndexRow);
				if (json_row == null)
					continue;
				String num_iid = json_row.getString("taobaoid");
				String click_url = json_row.getString("url");
				String pic_url = json_row.getString("image");
				String title = json_row.getString("title");
				String price = json_row.getString("promotion_price");
				String volume = json_row.getString("volume");
				String oldPrice = json_row.getString("price");

				// commission_rate is optional. When absent it stays 0, which the conversion below
				// turns into 0.
				String commission_rate = "0";
				if (json_row.has("commission_rate")) {
					commission_rate = json_row.getString("commission_rate");
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("num_iid", num_iid);
				map.put("click_url", click_url);
				Log.i("start", "##***##点击查看宝贝详情的url为###***##" + click_url);
				map.put("pic_url", pic_url);
				map.put("title", title);
				map.put("price", price);
				map.put("volume", volume);
				if (oldPrice != null) {
					map.put("oldPrice", oldPrice);
				}

				// exponent digit of a value in scientific notation
				int start = commission_rate.indexOf("E");
				String rate = "";
				if (start != -1 && start + 2 <= commission_rate.length() - 1)
					rate = commission_rate.substring(start + 2);
				// Keeps at most two digits after the decimal point: 0.8567 becomes 0.85, 0.5 stays
				// as it is, and 5. becomes 5. This cut runs after the exponent digit has already
				// been saved.
				start = commission_rate.indexOf(".");
				if (start != -1) {
					String comm = commission_rate.substring(start);
					if (comm.length() > 2) {
						commission_rate = commission_rate.substring(0,
								start + 3);
					} else if (comm.length() > 1) {
						commission_rate = commission_rate.substring(0,
								start + 2);
					} else if (comm.length() == 1) {
						commission_rate = commission_rate.substring(0, start);
					}
				}
				float comm_rate = Float.parseFloat(commission_rate);
				// Each branch gives about (1 - value) * 10 for the full number. For example, 0.85
				// gives (1 - 0.85) * 10 = 1.5. 8.25E-1 gives rate 1 and 10 - 8.25 = 1.75, the same
				// as (1 - 0.825) * 10. A plain value of 0, or of 1 or more, gives 0, and an
				// exponent other than 1 to 4 leaves the cut mantissa unchanged.
				if (rate.equals("")) {

					if (comm_rate < 1.0F && comm_rate != 0.0F) {
						comm_rate = (1.0F - comm_rate) * 10.0F;
					} else {
						comm_rate = 0.0F;
					}
				} else if (rate.equals("1")) {
					comm_rate = 10.0F - comm_rate;
				} else if (rate.equals("2")) {
					comm_rate = 10.0F - comm_rate / 10.0F;
				} else if (rate.equals("3")) {
					comm_rate = 10.0F - comm_rate / 100.0F;
				} else if (rate.equals("4")) {
					comm_rate = 10.0F - comm_rate / 1000.0F;
				}
				map.put("commission_rate", comm_rate + "");
				String pic_url1 = pic_url.substring(7);
				int index = pic_url1.indexOf("/");
				String imageName = pic_url1.substring(index + 1);
				imageName = imageName.replace('/', '_');

				map.put("imageName", imageName);
				// Each row starts with no bitmap and both bitmap flags set to no.
				map.put("bmLogo", null);
				map.put("bmFromNet", "no");
				map.put("bmNetToUi", "no");
				source_m_sheet.add(map);
			}
			// The loaded count is the size of the whole sheet, so it includes rows from earlier
			// pages.
			m_nRecordLoaded = source_m_sheet.size();
		} catch (NullPointerException e) {
			// Both catches log the message, write it to file and report false to the caller.
			Log.e(this.getClass().getName(),
					"run_in_back_thread__copy_data_to_ui__list ==>"
							+ e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "run_in_back_thread__copy_data_to_ui__list ==>"
						+ e.getMessage());
			} catch (IOException e1) {

				Log.e(this.getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>"
								+ e1.getMessage());
			}
			return false;
		} catch (Exception e) {
			Log.e(this.getClass().getName(),
					"run_in_back_thread__copy_data_to_ui__list ==>"
							+ e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "."
						+ "run_in_back_thread__copy_data_to_ui__list ==>"
						+ e.getMessage());
			} catch (IOException e1) {

				Log.e(this.getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>"
								+ e1.getMessage());
			}
			return false;
		}
		return true;
	}

	@Override
	protected void showFirstListViewExcetpion(String message) {
		// Shows the disconnect panel with the given message and hides listView and its progress
		// bar.
		llyDisConnect.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		this.listView.setProggressBarVisible(false);
		TextView txtDisConnect = (TextView) findViewById(R.id.txtDisConnect);
		txtDisConnect.setText(message);
	}

	private void searchKeyWord() {
		m_sKeyword = ((TextView) findViewById(R.id.searchEditText)).getText()
				.toString();
		// An empty search does nothing. A longer word is cut to its first 20 characters before the
		// search results screen opens.
		if (!m_sKeyword.equals("")) {
			if (m_sKeyword.length() > 20)
				m_sKeyword = m_sKeyword.substring(0, 20);
			openDetail();
		}

	}

	private void openDetail() {
		try {
			Intent intent = new Intent();
			// The keyword is passed both as the search term and as the title of
			// goodslist_taobao_category.
			intent.setClass(this.getApplicationContext(),
					goodslist_taobao_category.class);
			intent.putExtra("keyword", m_sKeyword);
			intent.putExtra("title", m_sKeyword);
			this.startActivity(intent);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "openDetail ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "openDetail ==>"
						+ e.getMessage());
			} catch (IOException e1) {

				Log.e(this.getClass().getName(),
						"openDetail ==>" + e1.getMessage());
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// requestWindowFeature must run before setContentView, because Android rejects window
			// features once content is set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(getLayoutInflater().inflate(
					R.layout.lsvw_lanmu_familylist, null));
			this.wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			// SortMethod is static and may still hold an earlier instance's choice, so each new
			// screen starts unsorted.
			SortMethod = 0;

			btnRetry = (Button) findViewById(R.id.btnRetry);
			// Retry hides the disconnect panel, shows the progress bar of the active view and
			// restarts the load without clearing the sheets.
			btnRetry.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					llyDisConnect.setVisibility(View.GONE);
					if (changeViewMark == 1) {
						listView.setVisibility(View.VISIBLE);
						listView.setProggressBarVisible(true);
					}

					if (changeViewMark == 2) {
						linearGridViewPage.setVisibility(View.VISIBLE);
						linearGridViewPage.setProggressBarVisible(true);
					}
					TryToLauchLoadData();
				}
			});

			// The screen always starts in list mode. The grid toggle switches the mark to 2.
			changeViewMark = 1;
			Intent intent = getIntent();
			name = intent.getStringExtra("name");
			spName = intent.getStringExtra("spName");

			this.activityType = ActivityType.LANMULIEBIAO;
			ibReback = (ImageView) findViewById(R.id.backIcon);
			ibReback.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					finish();
				}
			});
			
			searchBtn = (ImageButton) findViewById(R.id.search_button);
			searchBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					searchKeyWord();
				}
			});
			rightContent = (LinearLayout) findViewById(R.id.rightSliderContent);

			typeAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, typeList);

			rlyType = (RelativeLayout) findViewById(R.id.rlyType);
			gvType = (ListView) findViewById(R.id.gvType);

			changeGridView = (ImageView) findViewById(R.id.changeGridView);
			changeGridView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						if (source_m_sheet != null) {
							// Clearing the sheet and setting the adapter to null before initData
							// makes LoadDataPage create a new adapter, bound to the grid, with the
							// grid row layout.
							source_m_sheet.clear();
						}

						goodslist_lanmu_category.changeViewMark = 2;

						changeGridView.setVisibility(View.GONE);
						changeListView.setVisibility(View.VISIBLE);

						m_nIdLayoutRow = R.layout.lsvw_lanmu_general_gridview_item;
						m_sheet_adapter = null;

						listView.setVisibility(View.GONE);
						linearGridViewPage.setVisibility(View.VISIBLE);

						linearGridViewPage.tip_text.setText("正在获取...");
						initData();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});

			changeListView = (ImageView) findViewById(R.id.changeListView);
			changeListView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						// Mirrors the grid toggle, going back to list rows and listView.
						if (source_m_sheet != null) {
							source_m_sheet.clear();
						}
						goodslist_lanmu_category.changeViewMark = 1;

						changeGridView.setVisibility(View.VISIBLE);
						changeListView.setVisibility(View.GONE);

						m_nIdLayoutRow = R.layout.lsvw_lanmu_general_listview_item;
						m_sheet_adapter = null;

						listView.setVisibility(View.VISIBLE);
						listView.tip_text.setText("正在获取...");
						linearGridViewPage.setVisibility(View.GONE);

						initData();

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			sortPrice = (LinearLayout) findViewById(R.id.sortPrice);
			pricePic = (ImageView) findViewById(R.id.pricePic);
			priceText = (TextView) findViewById(R.id.priceText);
			sortZheKou = (LinearLayout) findViewById(R.id.sortZheKou);
			zheKouPic = (ImageView) findViewById(R.id.zheKouPic);
			zheKouText = (TextView) findViewById(R.id.zheKouText);
			sortXiaoLiang = (LinearLayout) findViewById(R.id.sortXiaoLiang);
			xiaoLiangPic = (ImageView) findViewById(R.id.xiaoLiangPic);
			xiaoLiangText = (TextView) findViewById(R.id.xiaoLiangText);

			sortPrice.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Selects this tab and alternates descending (1) and ascending (2) price sort.
					// It then restyles the commission and volume tabs as unselected, taking the
					// commission icon's direction from isZheKou.
					sortPrice
							.setBackgroundResource(R.drawable.background);
					priceText.setTextColor(0xFFFF6D00);
					if (isPrice) {
						pricePic
								.setImageResource(R.drawable.uptodown_sel);
						isPrice = false;
						SortMethod = 1;
						refreshData("");
					} else {
						pricePic
								.setImageResource(R.drawable.downtoup_sel);
						isPrice = true;
						SortMethod = 2;
						refreshData("");
					}

					sortZheKou
							.setBackgroundResource(R.drawable.biaoqian_bg);
					zheKouText.setTextColor(0xFF555555);
					if (isZheKou) {
						zheKouPic
								.setImageResource(R.drawable.downtoup);
					} else {
						zheKouPic
								.setImageResource(R.drawable.uptodown);
					}

					sortXiaoLiang
							.setBackgroundResource(R.drawable.biaoqian_bg);
					xiaoLiangPic
							.setImageResource(R.drawable.uptodown);
					xiaoLiangText.setTextColor(0xFF555555);
				}
			});

			sortZheKou.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Alternates commission codes 3 and 4, starting with 3 because isZheKou starts
					// false. The price icon is redrawn from isPrice.
					sortZheKou
							.setBackgroundResource(R.drawable.background);
					zheKouText.setTextColor(0xFFFF6D00);
					if (isZheKou) {
						zheKouPic
								.setImageResource(R.drawable.downtoup_sel);
						isZheKou = false;
						SortMethod = 4;
						refreshData("");
					} else {
						zheKouPic
								.setImageResource(R.drawable.uptodown_sel);
						isZheKou = true;
						SortMethod = 3;
						refreshData("");
					}

					if (isPrice) {
						pricePic
								.setImageResource(R.drawable.downtoup);
					} else {
						pricePic
								.setImageResource(R.drawable.uptodown);
					}
					sortPrice
							.setBackgroundResource(R.drawable.biaoqian_bg);
					priceText.setTextColor(0xFF555555);

					sortXiaoLiang
							.setBackgroundResource(R.drawable.biaoqian_bg);
					xiaoLiangPic
							.setImageResource(R.drawable.uptodown);
					xiaoLiangText.setTextColor(0xFF555555);
				}
			});

			sortXiaoLiang.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Alternates volume codes 5 and 6, starting with 5 because isXiao starts
					// false. The other two tabs are restyled as unselected.
					sortXiaoLiang
							.setBackgroundResource(R.drawable.background);
					xiaoLiangText.setTextColor(0xFFFF6D00);
					if (isXiao) {
						xiaoLiangPic
								.setImageResource(R.drawable.uptodown_sel);
						goodslist_lanmu_category.SortMethod = 6;
						isXiao = false;
						refreshData("");
					} else {
						xiaoLiangPic
								.setImageResource(R.drawable.downtoup_sel);
						goodslist_lanmu_category.SortMethod = 5;
						isXiao = true;
						refreshData("");
					}
					if (isPrice) {
						pricePic
								.setImageResource(R.drawable.downtoup);
					} else {
						pricePic
								.setImageResource(R.drawable.uptodown);
					}
					sortPrice
							.setBackgroundResource(R.drawable.biaoqian_bg);
					priceText.setTextColor(0xFF555555);

					sortZheKou
							.setBackgroundResource(R.drawable.biaoqian_bg);
					zheKouText.setTextColor(0xFF555555);
					if (isZheKou) {
						zheKouPic
								.setImageResource(R.drawable.downtoup);
					} else {
						zheKouPic
								.setImageResource(R.drawable.uptodown);
					}
				}
			});

			// The menu uses MyAdapter over typeList, so the clicked position indexes typeList
			// directly.
			ItemAdapter = new MyAdapter(this, typeList);
			gvType.setAdapter(ItemAdapter);
			gvType.setOnItemClickListener(new OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String type = typeList[position];
					// The position equals the sort code, but the rebate and sales rows (4, 5) sort
					// descending, as codes 3 and 6 do.
					SortMethod = position == 4 ? 3 : position == 5 ? 6 : position;
					// Hides the menu's children and then the menu itself before reloading.
					for (int i = 0; i < rlyType.getChildCount(); i++) {
						View v = rlyType.getChildAt(i);
						v.setVisibility(View.GONE);
					}
					rlyType.setVisibility(View.GONE);
					refreshData(type);
				}
			});

			llyDisConnect = (LinearLayout) findViewById(R.id.llyDisConnect);
			// The list row layout is set before the scrolling list is initialised and the page id
			// is shifted, so the first load runs in list mode.
			m_nIdLayoutRow = R.layout.lsvw_lanmu_general_listview_item;
			init_scrolling_listview();
			this.net_shift_page_id();
			app = (KeeperSundrySetting) getApplication();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onCreate ==>"
						+ e.getMessage());
			} catch (IOException e1) {

				Log.e(this.getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}

	}

	/**
	 * Plain adapter for the sort menu. The item id is the position. getView reuses a recycled row
	 * when one is given, otherwise inflates taobao_familyadapter, and writes the label in black.
	 */
	class MyAdapter extends BaseAdapter {
		Context context;
		String[] Sort;

		public MyAdapter(Context context, String[] Sort) {
			this.context = context;
			this.Sort = Sort;
		}

		public int getCount() {
			return Sort.length;
		}

		public Object getItem(int position) {
			return Sort[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(this.context).inflate(
						R.layout.taobao_familyadapter, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.text);
			text.setText(Sort[position]);
			text.setTextColor(Color.BLACK);
			return convertView;
		}

	}

	private void initData() {
		// Resets only the price direction. The commission and volume flags keep their last value,
		// and the commission icon is redrawn from isZheKou.
		SortMethod = 0;
		isPrice = true;
		// The reload starts before the tabs are restyled.
		refreshData("");
		sortPrice
				.setBackgroundResource(R.drawable.biaoqian_bg);
		priceText.setTextColor(0xFF555555);
		pricePic.setImageResource(R.drawable.downtoup);
		sortZheKou
				.setBackgroundResource(R.drawable.biaoqian_bg);
		zheKouText.setTextColor(0xFF555555);
		if (isZheKou) {
			zheKouPic
					.setImageResource(R.drawable.downtoup);
		} else {
			zheKouPic
					.setImageResource(R.drawable.uptodown);
		}

		sortXiaoLiang
				.setBackgroundResource(R.drawable.biaoqian_bg);
		xiaoLiangPic
				.setImageResource(R.drawable.downtoup);
		xiaoLiangText.setTextColor(0xFF555555);
	}

	private void refreshData(String type) {
		try {
			// Both sheets must exist. A null sheet throws here, the catch logs it, and no load
			// starts.
			source_m_sheet.clear();
			display_m_sheet.clear();
			// Paging state is set up again and the page id shifted before the new load starts.
			init_scrolling_listview();
			net_shift_page_id();

			llyDisConnect.setVisibility(View.GONE);
			if (changeViewMark == 1) {
				listView.tip_text.setText("正在获取...");
			}

			if (changeViewMark == 2) {
				linearGridViewPage.tip_text.setText("正在获取...");
			}

			TryToLauchLoadData();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "refreshData ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "refreshData ==>"
						+ e.getMessage());
			} catch (IOException e1) {

				Log.e(this.getClass().getName(), "refreshData ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onResume() {
		try {
			// Registers settings and this activity as the main one again each time the screen
			// returns to the front.
			KeeperSundrySetting.Init(this);

			KeeperApplicationActivity.SetMainActivity(this);
			// When refreshState is set, the active view is shown with its progress bar and loading
			// restarts.
			if (refreshState) {
				llyDisConnect.setVisibility(View.GONE);

				if (changeViewMark == 1) {
					listView.setVisibility(View.VISIBLE);
					listView.setProggressBarVisible(true);
				}

				if (changeViewMark == 2) {
					linearGridViewPage.setVisibility(View.VISIBLE);
					linearGridViewPage.setProggressBarVisible(true);
				}

				TryToLauchLoadData();
			}

			super.onResume();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onResume ==>"
						+ e.getMessage());
			} catch (IOException e1) {

				Log.e(this.getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}
