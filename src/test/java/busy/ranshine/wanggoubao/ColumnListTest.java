/*
 * Exercises the column goods list, goodslist_lanmu_category, and its search subclass against the
 * local server: paging, sort tabs and the sort menu, the list/grid switch, search, the failure
 * panel, row taps and row parsing. The "name" extra picks the column whose data the server
 * returns. The list adapter always holds one footer row after the goods, so a page of n goods
 * shows a count of n + 1, while the grid has no footer. Helpers read rows by asking the adapter
 * for a fresh view, and count returns -1 until an adapter is set, so waits can tell "not loaded
 * yet" from "loaded but empty".
 */
package busy.ranshine.wanggoubao;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.wanggoubao.frame.asynlist_general_activity;
import busy.ranshine.wanggoubao.frame.goods_detail_paipai;
import busy.ranshine.wanggoubao.frame.goods_detail_taobao;
import busy.ranshine.wanggoubao.frame.goodslist_lanmu_category;
import busy.ranshine.wanggoubao.frame.goodslist_taobao_category;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.trasin.wanggoubao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * The qualifier makes the test screen 800dp tall, so more rows are laid out at once.
 */
@Config(qualifiers = "h800dp")
public class ColumnListTest extends AppTestBase
{
	private static Intent column(String name)
	{
		return new Intent().putExtra("name", name);
	}

	private static <T extends goodslist_lanmu_category> T open(Class<T> screen, Intent intent)
	{
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static goodslist_lanmu_category open(Intent intent)
	{
		return open(goodslist_lanmu_category.class, intent);
	}

	private static int count(AdapterView<?> list)
	{
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	private static View row(AdapterView<?> list, int i)
	{
		// Building the row from the adapter works for rows that are not laid out on screen, such
		// as those past the visible area.
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String texts(View row)
	{
		String s = text(row, R.id.txtTitle);
		for (int id : new int[] { R.id.txtPrice, R.id.txtOldPrice, R.id.txtVolume, R.id.txtRate })
			s += "|" + text(row, id);
		return s;
	}

	private static int pictures(ListView list)
	{
		int n = 0;
		// The last item is the footer, which has no logo, so the loop stops one short; a 64-pixel
		// drawable means the served picture has replaced the placeholder.
		for (int i = 0; i < count(list) - 1; i++)
			n += ((ImageView) row(list, i).findViewById(R.id.imgLogo)).getDrawable().getIntrinsicWidth() == 64 ? 1 : 0;
		return n;
	}

	private static ListView loaded(goodslist_lanmu_category screen, int rows) throws InterruptedException
	{
		ListView list = screen.findViewById(R.id.lvGoods);
		// rows + 1 accounts for the footer row.
		waitFor(() -> count(list) == rows + 1);
		return list;
	}

	@Test
	public void firstPageShowsTheColumnsGoods() throws Exception
	{
		goodslist_lanmu_category screen = open(column("nanren"));
		ListView list = loaded(screen, 10);
		assertEquals(VISIBLE, list.getVisibility());
		assertEquals(GONE, screen.findViewById(R.id.linearGridViewPage).getVisibility());
		assertEquals(GONE, screen.findViewById(R.id.changeListView).getVisibility());
		assertNull(((GridView) screen.findViewById(R.id.gridPageView)).getAdapter());
		// texts joins title, price, old price, volume and rate with "|".
		assertEquals("男士纯棉短袖T恤|¥59.00|¥99.00|销量120|返利9.5", texts(row(list, 0)));
		assertEquals("男士针织开衫", text(row(list, 9), R.id.txtTitle));
		waitFor(() -> pictures(list) == 10);
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageUntilAShortOne() throws Exception
	{
		goodslist_lanmu_category screen = open(column("nanren"));
		ListView list = loaded(screen, 10);
		// Selecting the last goods row reaches the end and loads page two; its 3 goods make a
		// short page, so the count becomes 10 + 3 + 1 = 14 and the footer reports that everything
		// is loaded.
		list.setSelection(9);
		waitFor(() -> count(list) == 14);
		assertEquals("已全部加载", ((asynlist_general_activity.ListViewPage) list).tip_text.getText().toString());
		assertEquals("男士棉袜五双装", text(row(list, 10), R.id.txtTitle));
		assertEquals("男士夹克外套", text(row(list, 12), R.id.txtTitle));
	}

	private static void sort(View tab, ListView list, int field, String first3) throws Exception
	{
		tab.performClick();
		// Every sort reloads page one, so the list returns to 10 goods plus the footer, 11 in all.
		waitFor(() -> count(list) == 11);
		assertEquals(first3, text(row(list, 0), field) + text(row(list, 1), field) + text(row(list, 2), field));
	}

	@Test
	public void sortTabsAndMenuReloadInTheirOrder() throws Exception
	{
		goodslist_lanmu_category screen = open(column("nanren"));
		ListView list = loaded(screen, 10);
		View price = screen.findViewById(R.id.sortPrice), rate = screen.findViewById(R.id.sortZheKou), sales = screen.findViewById(R.id.sortXiaoLiang);
		// Clicking the same tab twice flips its order: the price tab goes from high to low, then
		// low to high, and the sales tab from low to high, then high to low.
		sort(price, list, R.id.txtPrice, "¥459.00¥269.00¥219.00");
		sort(price, list, R.id.txtPrice, "¥19.90¥39.00¥45.00");
		sort(rate, list, R.id.txtTitle, "男士棉袜五双装男士商务皮带男士夹克外套");
		sort(rate, list, R.id.txtTitle, "男士翻领POLO衫男士针织开衫男士纯棉短袖T恤");
		sort(sales, list, R.id.txtVolume, "销量18销量33销量57");
		sort(sales, list, R.id.txtVolume, "销量2300销量1024销量510");
		ListView menu = screen.findViewById(R.id.gvType);
		// Choosing a menu item hides the menu and its panel and reloads with a fixed order: item 1
		// puts price high to low, item 4 the first rate-tab order, item 5 sales high to low.
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		assertEquals(GONE, screen.findViewById(R.id.rlyType).getVisibility());
		assertEquals(GONE, menu.getVisibility());
		waitFor(() -> count(list) == 11);
		assertEquals("¥459.00", text(row(list, 0), R.id.txtPrice));
		menu.performItemClick(menu.getChildAt(4), 4, 4);
		waitFor(() -> count(list) == 11);
		assertEquals("男士棉袜五双装", text(row(list, 0), R.id.txtTitle));
		menu.performItemClick(menu.getChildAt(5), 5, 5);
		waitFor(() -> count(list) == 11);
		assertEquals("销量2300", text(row(list, 0), R.id.txtVolume));
	}

	@Test
	public void gridAndListSwitchesReloadInTheOtherLayout() throws Exception
	{
		goodslist_lanmu_category screen = open(column("nanren"));
		ListView list = loaded(screen, 10);
		GridView grid = screen.findViewById(R.id.gridPageView);
		View toGrid = screen.findViewById(R.id.changeGridView), toList = screen.findViewById(R.id.changeListView);
		toGrid.performClick();
		// Switching to the grid empties it at once, before the reload fills 10 cells; switching
		// back leaves only the list footer (count 1) until 11 items return.
		assertEquals(0, count(grid));
		assertEquals(GONE, list.getVisibility());
		assertEquals(VISIBLE, screen.findViewById(R.id.linearGridViewPage).getVisibility());
		assertEquals(GONE, toGrid.getVisibility());
		assertEquals(VISIBLE, toList.getVisibility());
		waitFor(() -> count(grid) == 10);
		// Grid cells are vertical layouts and list rows horizontal ones, which shows the matching
		// row layout was used.
		assertEquals(LinearLayout.VERTICAL, ((LinearLayout) row(grid, 0)).getOrientation());
		toList.performClick();
		assertEquals(1, count(list));
		assertEquals(VISIBLE, list.getVisibility());
		assertEquals(GONE, screen.findViewById(R.id.linearGridViewPage).getVisibility());
		assertEquals(VISIBLE, toGrid.getVisibility());
		waitFor(() -> count(list) == 11);
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) row(list, 0)).getOrientation());
	}

	@Test
	public void searchOpensTheGoodsHoldingTheWord() throws Exception
	{
		goodslist_lanmu_category screen = open(column("nanren"));
		EditText box = screen.findViewById(R.id.searchEditText);
		View search = screen.findViewById(R.id.search_button);
		// An empty box starts nothing; a 25-character entry is cut to its first 20 characters in
		// the keyword extra.
		search.performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
		box.setText("abcdefghijklmnopqrstuvwxy");
		search.performClick();
		assertEquals("abcdefghijklmnopqrst", shadowOf(screen).getNextStartedActivity().getStringExtra("keyword"));
		box.setText("连衣裙");
		search.performClick();
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(goodslist_taobao_category.class.getName(), opened.getComponent().getClassName());
		assertEquals("连衣裙", opened.getStringExtra("keyword"));
		// The search result screen is a goodslist_lanmu_category subclass, so the same loaded
		// helper works; this keyword returns 4 goods.
		ListView list = loaded(open(goodslist_taobao_category.class, opened), 4);
		String titles = "";
		for (int i = 0; i < 4; i++)
			titles += text(row(list, i), R.id.txtTitle) + " ";
		assertEquals("碎花雪纺连衣裙 女士修身连衣裙 波点复古连衣裙 真丝长款连衣裙 ", titles);
	}

	@Test
	public void afterASearchTheColumnKeepsItsSortAndViewMode() throws Exception
	{
		goodslist_lanmu_category screen = open(column("nanren"));
		loaded(screen, 10);
		GridView grid = screen.findViewById(R.id.gridPageView);
		screen.findViewById(R.id.changeGridView).performClick();
		waitFor(() -> count(grid) == 10);
		screen.findViewById(R.id.sortPrice).performClick();
		// Both conditions are needed because the grid keeps its old 10 cells until the
		// price-sorted page arrives.
		waitFor(() -> count(grid) == 10 && text(row(grid, 0), R.id.txtPrice).equals("¥459.00"));
		((EditText) screen.findViewById(R.id.searchEditText)).setText("衬衫");
		screen.findViewById(R.id.search_button).performClick();
		goodslist_lanmu_category search = open(goodslist_taobao_category.class, shadowOf(screen).getNextStartedActivity());
		// Leaving the search and pressing retry reloads the column in grid mode with the price
		// sort still set: the list stays hidden and the 13 cells are non-increasing in price.
		search.findViewById(R.id.backIcon).performClick();
		screen.findViewById(R.id.btnRetry).performClick();
		assertEquals(GONE, screen.findViewById(R.id.lvGoods).getVisibility());
		waitFor(() -> count(grid) == 13);
		for (int i = 1; i < 13; i++)
			assertTrue(price(row(grid, i - 1)) >= price(row(grid, i)));
	}

	private static double price(View row)
	{
		// Drops the leading currency sign before parsing.
		return Double.parseDouble(text(row, R.id.txtPrice).substring(1));
	}

	@Test
	public void failedOrEmptyAnswersShowThePanelAndRetryLoadsAgain() throws Exception
	{
		// Column "jiadian" answers with no usable data: the panel shows its message and the list
		// is hidden.
		goodslist_lanmu_category bad = open(column("jiadian"));
		View failed = bad.findViewById(R.id.llyDisConnect);
		waitFor(() -> failed.getVisibility() == VISIBLE);
		assertEquals("没有有效数据", text(failed, R.id.txtDisConnect));
		assertEquals(GONE, bad.findViewById(R.id.lvGoods).getVisibility());
		// An unknown spName gives an empty list, which has its own panel message; retry hides the
		// panel, shows the list, and the still-empty answer brings the panel back.
		goodslist_lanmu_category empty = open(column("paipai").putExtra("spName", "无此词"));
		View panel = empty.findViewById(R.id.llyDisConnect);
		waitFor(() -> panel.getVisibility() == VISIBLE);
		assertEquals("返回列表为空", text(panel, R.id.txtDisConnect));
		empty.findViewById(R.id.btnRetry).performClick();
		assertEquals(GONE, panel.getVisibility());
		assertEquals(VISIBLE, empty.findViewById(R.id.lvGoods).getVisibility());
		waitFor(() -> panel.getVisibility() == VISIBLE);
		empty.findViewById(R.id.backIcon).performClick();
		assertTrue(empty.isFinishing());
	}

	/**
	 * Checks every extra the detail screen needs: the tapped row's id, title, url and picture, its
	 * position, and the url and name lists of all loaded rows, indexed the same way.
	 */
	private static void tap(goodslist_lanmu_category screen, int rows, int i, Class<?> detail, String name, String id, String title)
			throws Exception
	{
		ListView list = loaded(screen, rows);
		list.performItemClick(list.getChildAt(i), i, i);
		Intent opened = shadowOf(screen).getNextStartedActivity();
		assertEquals(detail.getName(), opened.getComponent().getClassName());
		assertEquals(name, opened.getStringExtra("name"));
		assertEquals(id, opened.getStringExtra("num_iid"));
		assertEquals(title, opened.getStringExtra("title"));
		assertEquals("http://h5.m.taobao.com/awp/core/detail.htm?id=" + id, opened.getStringExtra("url"));
		assertTrue(opened.getStringExtra("pic_url").endsWith("/pic/" + id + ".png"));
		assertEquals(i, opened.getIntExtra("position", -1));
		assertEquals(rows, opened.getStringArrayListExtra("urlList").size());
		assertEquals(opened.getStringExtra("url"), opened.getStringArrayListExtra("urlList").get(i));
		assertEquals(title, opened.getStringArrayListExtra("nameList").get(i));
	}

	@Test
	public void rowTapOpensTheGoodsDetail() throws Exception
	{
		// Tianmao rows open goods_detail_taobao named 返利, and paipai rows open goods_detail_paipai
		// named 拍拍.
		tap(open(column("tianmao")), 5, 1, goods_detail_taobao.class, "返利", "1022", "不锈钢保温杯");
		tap(open(column("paipai").putExtra("spName", "")), 5, 0, goods_detail_paipai.class, "拍拍", "1026", "儿童益智积木");
	}

	/**
	 * One goods object in single-quoted JSON, which org.json accepts; only commission_rate varies.
	 */
	private static String row(String rate)
	{
		return "{'taobaoid':'1','url':'u','image':'http://h/p/1.png','title':'t','promotion_price':'1','volume':'1','price':'2','commission_rate':'"
				+ rate + "'}";
	}

	private static boolean dispatch(goodslist_lanmu_category screen, String json) throws Exception
	{
		// A hand-made task carrying only the JSON answer lets the background dispatch be fed exact
		// payloads without the server.
		CNetTaskItem task = new CNetTaskItem(-1, 60003, "", null, false);
		task.m_json_the = json == null ? null : new JSONObject(json);
		return screen.dispatch_in_bk__taobao_goods_list(task);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void rowParsingAndRateConversion() throws Exception
	{
		goodslist_lanmu_category screen = open(column("paipai").putExtra("spName", "zzz"));
		View panel = screen.findViewById(R.id.llyDisConnect);
		waitFor(() -> panel.getVisibility() == VISIBLE);
		// A null answer returns false and, once the looper runs the posted update, shows the
		// no-data panel.
		assertFalse(dispatch(screen, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有有效数据", text(panel, R.id.txtDisConnect));
		assertFalse(dispatch(screen, "{'result':'success'}"));
		// Six rows go in, one with no title; the stored sheet is read back to check which rows
		// were kept and how their rates were converted.
		String arr = row("0.856") + "," + row("0") + "," + row("1.2") + "," + row("8.55E-2") + "," + row("0.5").replace("'title':'t',", "")
				+ "," + row("0.5");
		assertFalse(dispatch(screen, "{'result':'success','arr':[" + arr + "]}"));
		// source_m_sheet is private to asynlist_general_activity, so it is read by reflection.
		Field f = asynlist_general_activity.class.getDeclaredField("source_m_sheet");
		f.setAccessible(true);
		List<Map<String, Object>> rows = (List<Map<String, Object>>) f.get(screen);
		assertEquals(4, rows.size());
		// Expected converted rates of the four kept rows, compared with a 0.001 tolerance.
		float[] want = { 1.5f, 0f, 0f, 9.145f };
		for (int i = 0; i < 4; i++)
			assertEquals(want[i], Float.parseFloat((String) rows.get(i).get("commission_rate")), 0.001f);
	}
}
