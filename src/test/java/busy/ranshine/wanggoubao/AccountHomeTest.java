/*
 * Drives the account home screen under Robolectric against the local HTTP server started by
 * AppTestBase. It covers login, balances, payout and payout history, Taobao sign-in, the cart
 * link, avatar download, the double-back exit and price formatting. The helpers build on each
 * other: start checks an intent's target and then builds that activity, login fills and submits
 * the login form, and home logs in, opens a fresh home screen and waits for its balances. The
 * fields ctl and home hold the latest home screen, so open or home must run before click,
 * forResult or payoutPage. Network answers arrive on other threads, so assertions on them come
 * after waitFor.
 */
package busy.ranshine.wanggoubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import busy.ranshine.wanggoubao.frame.goods_detail1;
import busy.ranshine.wanggoubao.frame.main_account_homepage;
import busy.ranshine.wanggoubao.frame.sundry_login_page;
import busy.ranshine.wanggoubao.frame.user.ui_user_tixian_page;
import busy.ranshine.wanggoubao.frame.user.ui_user_tixianhistory_page;
import busy.ranshine.wanggoubao.frame.user.webview_taobao_user_trading_history;
import busy.ranshine.wanggoubao.service.ServicePreferences;
import busy.ranshine.wanggoubao.service.broadcast.CTaoBaoInfoService;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;
import busy.ranshine.wanggoubao.tool.FileUtil;

import java.io.File;
import java.util.Map;

import net.trasin.wanggoubao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class AccountHomeTest extends AppTestBase
{
	/**
	 * Controller of the latest home screen; tests call pause().resume() on it so the screen's
	 * resume-time refresh runs again after a result or a saved preference.
	 */
	private ActivityController<main_account_homepage> ctl;
	private main_account_homepage home;

	/**
	 * Subclass used only as a way to call format_price_value; priceIsCountedInCents creates it
	 * with new, without building an activity.
	 */
	static class Price extends main_account_homepage
	{
		String of(double v)
		{
			return format_price_value(v);
		}
	}

	/**
	 * The test application must be KeeperSundrySetting, or this cast fails; tests read its uid
	 * after login.
	 */
	private static KeeperSundrySetting app()
	{
		return (KeeperSundrySetting) RuntimeEnvironment.getApplication();
	}

	private void open()
	{
		ctl = Robolectric.buildActivity(main_account_homepage.class).setup();
		home = ctl.get();
	}

	private void home(String user, String password) throws Exception
	{
		// Logs in through a separately built login page first, so the home screen opened next
		// already sees the logged-in user.
		login(start(sundry_login_page.class, new Intent(app(), sundry_login_page.class)), user, password);
		open();
		// The sum label reads "0.00" until the account answer is shown, so any other text means
		// the balances have been filled in.
		waitFor(() -> !text(home, R.id.tvTixianSumValue).equals("0.00"));
	}

	private static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i)
	{
		// Failing here means the screen launched a different activity than the test expects,
		// instead of silently building c from the wrong intent.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private void click(int id)
	{
		home.findViewById(id).performClick();
	}

	private IntentForResult forResult(int requestCode, Class<?> c)
	{
		// This takes the request off the shadow's queue, so each call checks the next pending
		// start-for-result.
		IntentForResult req = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(requestCode, req.requestCode);
		assertEquals(c.getName(), req.intent.getComponent().getClassName());
		return req;
	}

	private static void login(sundry_login_page page, String user, String password) throws Exception
	{
		((EditText) page.findViewById(R.id.edtUserName)).setText(user);
		((EditText) page.findViewById(R.id.edtPassword)).setText(password);
		page.findViewById(R.id.btnLogin).performClick();
		// A good login finishes the page and a bad one leaves it open with a new message; either
		// way the progress text is gone, which ends the wait.
		waitFor(() -> page.isFinishing() || !text(page, R.id.txtLoginMsg).equals("正在登录..."));
	}

	private ui_user_tixian_page payoutPage()
	{
		click(R.id.rlyTaoBao);
		return start(ui_user_tixian_page.class, shadowOf(home).getNextStartedActivity());
	}

	private static String pay(ui_user_tixian_page page, String amount) throws Exception
	{
		TextView msg = page.findViewById(R.id.txtTixianMsg);
		// Clearing the message first lets the wait see a fresh answer even when it repeats the
		// text of an earlier submit.
		msg.setText("");
		((EditText) page.findViewById(R.id.edtAmount)).setText(amount);
		page.findViewById(R.id.btnTixian).performClick();
		waitFor(() -> msg.length() > 0);
		return msg.getText().toString();
	}

	@Test
	public void loginPageRefusesWrongPairAndReturnsToHome() throws Exception
	{
		open();
		// A logged-out home screen asks for the login page at once, with request code 5.
		IntentForResult req = forResult(5, sundry_login_page.class);
		sundry_login_page page = start(sundry_login_page.class, req.intent);
		login(page, "zhangsan", "654321");
		assertEquals("用户名或密码错误", text(page, R.id.txtLoginMsg));
		assertFalse(page.isFinishing());
		login(page, "zhangsan", "123456");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The extra back="1" marks a plain login; backTwoShowsLoginFormWhoseSubmitAsksAgain sends
		// "2" instead.
		assertEquals("1", shadowOf(page).getResultIntent().getStringExtra("back"));
		assertEquals("10001", app().uid);
		// The result is delivered, then pause and resume make the home screen reload with the new
		// uid; afterwards no second login request may be queued.
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		ctl.pause().resume();
		waitFor(() -> text(home, R.id.tvTixianSumValue).equals("2000个"));
		assertNull(shadowOf(home).getNextStartedActivityForResult());
	}

	@Test
	public void loggedInHomeShowsBalanceAndAlipayName() throws Exception
	{
		home("zhangsan", "123456");
		assertEquals("1084个", text(home, R.id.tvVolValue));
		assertEquals("50个", text(home, R.id.tvWaitValue));
		assertEquals("100个", text(home, R.id.tvTixianPaiedValue));
		assertEquals("2000个", text(home, R.id.tvTixianSumValue));
		assertEquals("321个", text(home, R.id.tvTixianMonthValue));
		assertEquals("张三", text(home, R.id.txtLoginTaobao));
		// A second home call logs in a user with no Alipay account bound, so the label falls back
		// to the not-bound string.
		home("lisi", "abc123");
		assertEquals(home.getString(R.string.zhifubao_not_bangding), text(home, R.id.txtLoginTaobao));
	}

	@Test
	public void payoutNeedsLoginAndShowsServersAnswer() throws Exception
	{
		open();
		click(R.id.rlyTaoBao);
		// Without a login the payout row only raises an alert dialog.
		assertEquals("请先登录再进行提现", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		home("lisi", "abc123");
		ui_user_tixian_page page = payoutPage();
		// 999 exceeds the balance and is refused; 0.01 is accepted by the server.
		assertEquals("可提现金额不足", pay(page, "999"));
		assertEquals("提现申请已提交", pay(page, "0.01"));
	}

	@Test
	public void historyShowsThePayoutJustMade() throws Exception
	{
		home("lisi", "abc123");
		assertEquals("提现申请已提交", pay(payoutPage(), "0.02"));
		click(R.id.rlTixianHistory);
		ui_user_tixianhistory_page page = start(ui_user_tixianhistory_page.class, shadowOf(home).getNextStartedActivity());
		ListView list = page.findViewById(R.id.lvTixianHistory);
		waitFor(() -> list.getAdapter() != null);
		// The newest payout is the first item of the history list.
		assertTrue(list.getAdapter().getItem(0).toString().endsWith("提现0.02元"));
	}

	@Test
	public void taobaoSignInSavesTokenAndShowsNick() throws Exception
	{
		open();
		click(R.id.bnGotoTaobaoOrderlist);
		IntentForResult req = forResult(1, webview_taobao_user_trading_history.class);
		webview_taobao_user_trading_history page = start(webview_taobao_user_trading_history.class, req.intent);
		WebView web = page.findViewById(R.id.webview);
		// The sign-in page intercepts the redirect whose fragment carries access_token and
		// taobao_user_nick, saves both to preferences and finishes with RESULT_OK.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://h5.m.taobao.com/login.htm#access_token=TOKEN&taobao_user_nick=nick1");
		Map<String, String> prefs = new ServicePreferences(page).getPreferences();
		assertEquals("TOKEN", prefs.get("taobao_access_token"));
		assertEquals("nick1", prefs.get("taobao_user_nick"));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The result arrives between pause and resume, as on a device; the later pause/resume
		// checks that the nick is still shown after another refresh.
		ctl.pause();
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		ctl.resume();
		assertEquals("nick1", text(home, R.id.txtLoginTaobao));
		ctl.pause().resume();
		assertEquals("nick1", text(home, R.id.txtLoginTaobao));
	}

	@Test
	public void cartOpensWithSavedTokenElseTaobaoSignIn()
	{
		open();
		click(R.id.bnGotoTaobaoGouwuche);
		// With no saved token the cart button first asks for Taobao sign-in, with request code 1.
		forResult(1, webview_taobao_user_trading_history.class);
		new ServicePreferences(home).save("taobao_access_token", "TOKEN");
		ctl.pause().resume();
		click(R.id.bnGotoTaobaoGouwuche);
		// Once a token is saved, the cart opens in the goods_detail1 web screen with fixed name
		// and url extras.
		Intent cart = shadowOf(home).getNextStartedActivity();
		assertEquals(goods_detail1.class.getName(), cart.getComponent().getClassName());
		assertEquals("我的购物车", cart.getStringExtra("name"));
		assertEquals("http://d.m.taobao.com/my_bag.htm?&sid=", cart.getStringExtra("url"));
	}

	@Test
	public void boundNickShowsAndSavesTheAvatar() throws Exception
	{
		new ServicePreferences(app()).save("taobao_user_nick", "nick1");
		Intent bind = new Intent(app(), CTaoBaoInfoService.class);
		// Routes the home screen's bind of CTaoBaoInfoService to a real service instance, so the
		// binder is handed over in-process.
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
				Robolectric.setupService(CTaoBaoInfoService.class).onBind(bind));
		open();
		// The avatar is cached under FileUtil.s_dir with a name taken from the request path and
		// nick; its appearing means the download finished, and the served picture is 64 pixels
		// wide.
		File saved = new File(FileUtil.s_dir, "avatar?nick=nick1");
		waitFor(saved::exists);
		ImageView icon = home.findViewById(R.id.imgIconTaobao);
		assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void secondBackSavesStoppedStateAndEndsProcess()
	{
		open();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press only warns with a toast; the process must still be alive.
		home.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		home.dispatchKeyEvent(back);
		// The second press within the window stores AppRunState "false" before the process is
		// killed.
		assertEquals("false", new ServicePreferences(home).getPreferences().get("AppRunState"));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void eachFirstBackGetsItsOwnExitWindow() throws Exception
	{
		open();
		for (int i = 0; i < 3; i++)
		{
			// A real 2.3 s sleep between presses outlasts the exit window, so each press counts as
			// a first press and shows the toast again.
			Thread.sleep(i == 0 ? 0 : 2300);
			ShadowToast.reset();
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void backTwoShowsLoginFormWhoseSubmitAsksAgain()
	{
		open();
		IntentForResult req = forResult(5, sundry_login_page.class);
		// back="2" turns the home into an inline login form: the payout row is gone, no login page
		// is requested, and the form's submit button requests it with code 5.
		shadowOf(home).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("back", "2"));
		ctl.pause().resume();
		assertNull(home.findViewById(R.id.rlyTaoBao));
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		home.findViewById(R.id.ivSubmit).performClick();
		forResult(5, sundry_login_page.class);
	}

	@Test
	public void priceIsCountedInCents()
	{
		// Yuan become whole cents with the 个 suffix: 12.34 gives 1234, 0.29 gives 29, and negative
		// values give 0.
		Price price = new Price();
		assertEquals("0个", price.of(0));
		assertEquals("0个", price.of(-1));
		assertEquals("29个", price.of(0.29));
		assertEquals("2000个", price.of(20));
		assertEquals("1234个", price.of(12.34));
	}
}
