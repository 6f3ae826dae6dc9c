/*
 * Tests the goods detail web screens (goods_detail_taobao, goods_detail_paipai, goods_detail1,
 * goods_detail2) and sharing through WeChat. detail() builds the intent a list row sends, with the
 * item placed in the middle of a three-item list at position 1, while page() builds a plain
 * name-and-url intent. Rebate rates come from the local server; silent() points the host at a
 * socket that never answers on its own, so timeouts and hand-written replies can be driven, and
 * restoreHost puts the host back after each test. loaded reads the WebView's last requested URL,
 * and timer advances the main looper five seconds so delayed loads fire.
 */
package busy.ranshine.wanggoubao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.wanggoubao.frame.*;
import busy.ranshine.wanggoubao.service.ServicePreferences;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.wanggoubao.setting.KeeperInstallationId;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.trasin.wanggoubao.R;
import net.trasin.wanggoubao.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class GoodsDetailTest extends AppTestBase
{
	static final String U = "http://h5.m.taobao.com/awp/core/detail.htm?id=";

	static Intent detail(String name, String id)
	{
		ArrayList<String> urls = new ArrayList<>(Arrays.asList(U + "1001", U + "1002", U + "1003"));
		return new Intent().putExtra("url", U + id).putExtra("name", name).putExtra("num_iid", id)
				.putExtra("title", "t" + id).putExtra("position", 1).putStringArrayListExtra("urlList", urls)
				.putStringArrayListExtra("nameList", new ArrayList<>(Arrays.asList("t1001", "t1002", "t1003")))
				.putExtra("pic_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic/" + id + ".png");
	}

	static <T extends Activity> T open(Class<T> c, Intent i)
	{
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Dialog dialog()
	{
		return ShadowDialog.getLatestDialog();
	}

	static String dialogText(int id)
	{
		return ((TextView) dialog().findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id)
	{
		a.findViewById(id).performClick();
	}

	static String loaded(Activity a)
	{
		// This is null until the screen asks its WebView to load something.
		return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	static void follow(Activity a)
	{
		WebView web = a.findViewById(R.id.webview);
		// Simulates following a link inside the page, so later refresh and back checks can tell
		// that the item URL was loaded again.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1/x");
	}

	static Intent page(String url)
	{
		return new Intent().putExtra("name", "n").putExtra("url", url);
	}

	static String started(Activity a)
	{
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static void uid(Activity a, String uid)
	{
		((KeeperSundrySetting) a.getApplication()).uid = uid;
	}

	static String link(Activity a, String url)
	{
		// Without a saved Taobao token, the screens add ttid=1.0 and a sid equal to the
		// installation id.
		return url + "&ttid=1.0&sid=" + KeeperInstallationId.id(a);
	}

	static View row(Activity a, int i)
	{
		ListView lv = a.findViewById(R.id.lvForward);
		return lv.getAdapter().getView(i, null, lv);
	}

	static int color(Activity a, int i)
	{
		return ((TextView) row(a, i).findViewById(R.id.txtName)).getCurrentTextColor();
	}

	static void toast(String s)
	{
		assertEquals(s, ShadowToast.getTextOfLatestToast());
		// Resetting keeps a later check from passing on this same toast.
		ShadowToast.reset();
	}

	static void timer()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
	}

	static ServerSocket silent() throws IOException
	{
		// The socket accepts connections but nothing replies unless a test accepts and writes, so
		// the app's request hangs; the 5 s timeout bounds accept().
		ServerSocket s = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		s.setSoTimeout(5000);
		System.setProperty("wanggoubao.host", "http://127.0.0.1:" + s.getLocalPort() + "/");
		return s;
	}

	@After
	public void restoreHost()
	{
		System.setProperty("wanggoubao.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@Test
	public void rebateModeShowsTheRateThenLoadsAndAsksToLogIn() throws Exception
	{
		goods_detail_taobao a = open(goods_detail_taobao.class, detail("返利", "1014"));
		assertEquals("返利模式购买", text(a, R.id.txtMode));
		waitFor(() -> text(a, R.id.txtName).equals("商品返利5.10%"));
		// In rebate mode the page load is delayed: nothing is loaded before the timer, then the
		// link loads and the not-logged-in dialog appears.
		assertNull(loaded(a));
		timer();
		assertEquals(link(a, U + "1014"), loaded(a));
		assertTrue(dialog() instanceof Fanli_login_Dialog);
		assertTrue(dialogText(R.id.message).contains("未登录将无法获得返利"));
		dialog().findViewById(R.id.dialog_down_load).performClick();
		assertEquals(sundry_login_page.class.getName(), started(a));
	}

	@Test
	public void rebateTextFollowsTheMarkAndTheDefaultRate() throws Exception
	{
		// Each case is mark, item id and expected text: item 1014 shows 10.20% with mark "F"
		// (5.10% with no mark in the test above), and an unknown id shows 4.25% with "F" or 2.12%
		// with no mark.
		String[][] cases = { { "F", "1014", "商品返利10.20%" }, { "F", "9999", "商品返利4.25%" }, { "", "9999", "商品返利2.12%" } };
		for (String[] c : cases)
		{
			CNetTaskDaemonSvc.fanli_mark = c[0];
			goods_detail_taobao a = open(goods_detail_taobao.class, detail("返利", c[1]));
			waitFor(() -> text(a, R.id.txtName).contains(c[2]));
		}
	}

	@Test
	public void rebateTimeoutLoadsWithTheDefaultRateTip() throws Exception
	{
		// With a silent host the rate request never answers, so after the timer the page loads
		// with the timeout tip and session id, the text falls back to the mark's default rate, and
		// no dialog shows because a uid is set.
		CNetTaskDaemonSvc.sessionid = "s1";
		try (ServerSocket s = silent())
		{
			for (String mark : new String[] { "F", "G" })
			{
				CNetTaskDaemonSvc.fanli_mark = mark;
				ShadowDialog.reset();
				goods_detail_taobao a = open(goods_detail_taobao.class, detail("返利", "1014"));
				uid(a, "10001");
				timer();
				assertEquals(link(a, U + "1014") + "&ratetip_value=0.05&ratetip_case=tbk_timeout&sessionid=s1", loaded(a));
				assertTrue(text(a, R.id.txtName).contains(mark.equals("F") ? "商品返利4.25%" : "商品返利2.12%"));
				assertNull(dialog());
			}
		}
	}

	@Test
	public void otherModesShowTheirBarsAndLoadThePage()
	{
		// Each case is mode name, expected mode label (null means the plain top bar shows instead)
		// and expected name text; only 红包 opens its rules dialog.
		String[][] cases = { { "折扣", "折扣模式购买", "折扣值为：" }, { "红包", null, "商品详情页" }, { "拍拍", "返利模式购买", "商品详细信息" },
				{ "其他", null, "" } };
		for (String[] c : cases)
		{
			ShadowDialog.reset();
			goods_detail_taobao a = open(goods_detail_taobao.class, detail(c[0], "1001"));
			assertEquals(c[1] != null, a.findViewById(R.id.youHuiTop).getVisibility() == View.VISIBLE);
			assertEquals(c[1] == null, a.findViewById(R.id.noYouHuiTop).getVisibility() == View.VISIBLE);
			if (c[1] != null)
				assertEquals(c[1], text(a, R.id.txtMode));
			assertEquals(c[2], text(a, c[1] != null ? R.id.txtName : R.id.ntxtName));
			assertEquals(link(a, U + "1001"), loaded(a));
			if (c[0].equals("红包"))
				assertEquals("红包规则提示", dialogText(R.id.pro_cvs));
			else
				assertNull(dialog());
		}
	}

	@Test
	public void vipModeShowsTheCodeOrTheVipLogin()
	{
		// With isZheKou set, mark "F" shows a code built from the title t1001, while "G" shows a
		// VIP login prompt whose dialog button starts vip_login_page.
		goodslist_vip.isZheKou = true;
		CNetTaskDaemonSvc.fanli_mark = "F";
		goods_detail_taobao a = open(goods_detail_taobao.class, detail("红包", "1001"));
		assertEquals("商品折扣码：t1001", text(a, R.id.ntxtName));
		assertTrue(dialog() instanceof Update_Verson_Dialog);
		CNetTaskDaemonSvc.fanli_mark = "G";
		goods_detail_taobao b = open(goods_detail_taobao.class, detail("红包", "1001"));
		assertEquals("登录VIP查看折扣码", text(b, R.id.ntxtName));
		dialog().findViewById(R.id.dialog_down_load).performClick();
		assertEquals(vip_login_page.class.getName(), started(b));
	}

	@Test
	public void detailScreensAddTheirIdsAndMoveThroughTheList()
	{
		for (Class<? extends Activity> c : List.of(goods_detail_taobao.class, goods_detail_paipai.class))
		{
			// An empty token gives the installation-id sid, while a saved token is used as the sid
			// instead.
			new ServicePreferences(RuntimeEnvironment.getApplication()).save("taobao_access_token", "");
			Activity a = open(c, detail("拍拍", "1002"));
			assertEquals(link(a, U + "1002"), loaded(a));
			new ServicePreferences(a).save("taobao_access_token", "tok");
			a = open(c, detail("拍拍", "1002"));
			assertEquals(U + "1002&ttid=1.0&sid=tok", loaded(a));
			row(a, 0).performClick();
			assertEquals(U + "1002&ttid=1.0&sid=", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("click_url"));
			// Rows 1 and 2 of the forward list, like backImg and preImg, move to the previous or
			// next item and load its raw urlList entry; at either end a toast is shown and that
			// direction's row turns grey.
			row(a, 1).performClick();
			assertEquals(U + "1001", loaded(a));
			click(a, R.id.backImg);
			toast("已经是最前一件");
			row(a, 1).performClick();
			toast("已经是最前一件");
			assertEquals(Color.GRAY, color(a, 1));
			assertEquals(Color.BLACK, color(a, 2));
			click(a, R.id.preImg);
			assertEquals(U + "1002", loaded(a));
			row(a, 2).performClick();
			assertEquals(U + "1003", loaded(a));
			click(a, R.id.preImg);
			toast("已经是最后一件");
			row(a, 2).performClick();
			toast("已经是最后一件");
			assertEquals(Color.BLACK, color(a, 1));
			assertEquals(Color.GRAY, color(a, 2));
			click(a, R.id.backImg);
			assertEquals(U + "1002", loaded(a));
			follow(a);
			// After following a link, refresh reloads the current item's URL.
			click(a, R.id.refImg);
			assertEquals(U + "1002", loaded(a));
		}
	}

	@Test
	public void sharingAfterAMoveGivesTheShownGoodsTitle()
	{
		for (Class<? extends Activity> c : List.of(goods_detail_taobao.class, goods_detail_paipai.class))
		{
			Activity a = open(c, detail("拍拍", "1002"));
			click(a, R.id.preImg);
			row(a, 0).performClick();
			// After moving, sharing sends the title of the item now shown, not the one the screen
			// opened with.
			assertEquals("t1003", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("title"));
			row(a, 1).performClick();
			row(a, 0).performClick();
			assertEquals("t1002", shadowOf(a).getNextStartedActivityForResult().intent.getStringExtra("title"));
		}
	}

	@Test
	public void rulesButtonAsksToLogInOrShowsTheRules()
	{
		for (Class<? extends Activity> c : List.of(goods_detail_taobao.class, goods_detail_paipai.class))
		{
			Activity a = open(c, detail("折扣", "1001"));
			click(a, R.id.fanLiShuoMing);
			assertTrue(dialog() instanceof Fanli_login_Dialog);
			assertTrue(dialogText(R.id.message).contains("登录之后购买可以获得返利"));
			// The uid lives on the shared application, so it is cleared at the end of each pass to
			// start the next screen logged out.
			uid(a, "10001");
			click(a, R.id.fanLiShuoMing);
			assertTrue(dialog() instanceof Update_Verson_Dialog);
			assertEquals("红包规则提示", dialogText(R.id.pro_cvs));
			uid(a, "");
		}
	}

	@Test
	public void paipaiRebateShowsTheServersRateAndAsksToLogInOnce() throws Exception
	{
		CNetTaskDaemonSvc.sessionid = "s1";
		var ctl = Robolectric.buildActivity(goods_detail_paipai.class, detail("返利", "1027")).setup();
		goods_detail_paipai a = ctl.get();
		// The paipai screen takes its rate from the server and asks once to log in; pause/resume
		// must not show a second dialog.
		waitFor(() -> text(a, R.id.txtName).equals("商品返利25.00%"));
		assertEquals(link(a, U + "1027"), loaded(a));
		assertTrue(dialog() instanceof Fanli_login_Dialog);
		ctl.pause().resume();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		try (ServerSocket s = silent())
		{
			goods_detail_paipai b = open(goods_detail_paipai.class, detail("返利", "1027"));
			// Accepting by hand lets the test read the request line for the rate query and answer
			// with a 500, which makes the screen report no rebate.
			try (Socket c = s.accept())
			{
				String line = new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
				assertTrue(line.contains("/tbkurl?goodsid_list=1027&session=s1 "));
				c.getOutputStream().write("HTTP/1.0 500 x\r\n\r\n".getBytes());
			}
			waitFor(() -> text(b, R.id.txtName).equals("商品无返利"));
		}
	}

	@Test
	public void shareHandsTheLinkToWeChatAndTakesTheAnswer() throws Exception
	{
		goods_detail_taobao a = open(goods_detail_taobao.class, detail("拍拍", "1001"));
		click(a, R.id.ivForward);
		row(a, 0).performClick();
		var asked = shadowOf(a).getNextStartedActivityForResult();
		Intent share = asked.intent;
		assertEquals(WXEntryActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(loaded(a), share.getStringExtra("click_url"));
		assertEquals("t1001", share.getStringExtra("title"));
		assertTrue(share.getStringExtra("pic_url").endsWith("/pic/1001.png"));
		// without INTERNET the SDK skips its online check of the link
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).requestedPermissions = new String[0];
		WXEntryActivity wx = open(WXEntryActivity.class, share);
		waitFor(wx::isFinishing);
		Intent sent = shadowOf(wx).getNextStartedActivity();
		assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
		assertEquals(loaded(a), sent.getStringExtra("_wxwebpageobject_webpageUrl"));
		assertEquals("t1001", sent.getStringExtra("_wxobject_title"));
		assertNotNull(sent.getByteArrayExtra("_wxobject_thumbdata"));
		String[] answers = { "分享已取消", "分享失败", "分享成功" };
		// Codes -2, -1 and 0 map to answers[code + 2]: cancelled, failed and succeeded; each reply
		// goes back through MMessageActV2 as WeChat would send it, and the entry activity toasts
		// and finishes.
		for (int code = -2; code <= 0; code++)
		{
			var resp = new SendMessageToWX.Resp();
			resp.errCode = code;
			var args = new MMessageActV2.Args();
			resp.toBundle(args.bundle = new Bundle());
			args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
			args.targetPkgName = a.getPackageName();
			args.content = "weixin://sendresp";
			args.launchMode = 1;
			MMessageActV2.send(a, args);
			WXEntryActivity back = open(WXEntryActivity.class, shadowOf(a).getNextStartedActivity());
			toast(answers[code + 2]);
			assertTrue(back.isFinishing());
		}
		// A result with the qq extra on the share request gives the Tencent Weibo success toast.
		shadowOf(a).callOnActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().putExtra("qq", "ok"));
		toast("腾讯微博发布成功");
	}

	@Test
	public void webScreenAddsIdsOpensOtherLinksOutsideAndCloses()
	{
		goods_detail1 a = open(goods_detail1.class, page(U + "1001"));
		assertEquals("n", text(a, R.id.txtName));
		assertEquals(link(a, U + "1001"), loaded(a));
		click(a, R.id.ibReback);
		assertTrue(a.isFinishing());
		String concact = "http://m.mall.example/index.php/index/concact?id=1";
		// The concact link loads unchanged and the screen stays open, while a link to another host
		// is handed to an outside ACTION_VIEW and the screen closes without loading.
		goods_detail1 b = open(goods_detail1.class, page(concact));
		assertEquals(concact, loaded(b));
		assertFalse(b.isFinishing());
		goods_detail1 c = open(goods_detail1.class, page("http://127.0.0.1/help"));
		Intent out = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://127.0.0.1/help", out.getDataString());
		assertNull(loaded(c));
		assertTrue(c.isFinishing());
	}

	@Test
	public void backReloadsTheFirstPageOnceThenCloses()
	{
		// Pass 0 uses the on-screen back button, pass 1 the back key; with history, the first back
		// reloads the first URL and the second one closes.
		for (int key = 0; key < 2; key++)
		{
			goods_detail2 a = open(goods_detail2.class, page(U + "1001"));
			follow(a);
			shadowOf((WebView) a.findViewById(R.id.webview)).setCanGoBack(true);
			for (int i = 0; i < 2; i++)
			{
				if (key == 0)
					click(a, R.id.ibReback);
				else
					a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				assertEquals(U + "1001", loaded(a));
				assertEquals(i == 1, a.isFinishing());
			}
		}
		// With no page followed, back closes the screen at once.
		goods_detail2 b = open(goods_detail2.class, page(U + "1001"));
		click(b, R.id.ibReback);
		assertTrue(b.isFinishing());
	}

	@Test
	public void offlineScreensShowTheDisconnectPage()
	{
		String page = "file:///android_asset/disconnect.html";
		Context c = RuntimeEnvironment.getApplication();
		// With no active network every screen loads the disconnect asset: the rebate screen after
		// its timer, the others at once, and refresh does the same.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		goods_detail_taobao a = open(goods_detail_taobao.class, detail("返利", "1001"));
		timer();
		assertEquals(page, loaded(a));
		List<Activity> screens = List.of(open(goods_detail_taobao.class, detail("折扣", "1001")),
				open(goods_detail_paipai.class, detail("拍拍", "1001")),
				open(goods_detail1.class, page(U + "1001")),
				open(goods_detail2.class, page(U + "1001")));
		for (Activity s : screens)
			assertEquals(page, loaded(s));
		follow(a);
		click(a, R.id.refImg);
		assertEquals(page, loaded(a));
	}
}
