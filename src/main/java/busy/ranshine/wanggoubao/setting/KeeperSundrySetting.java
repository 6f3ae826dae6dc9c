/*
 * The Application object. It holds the logged-in user's id, Alipay names, and rebate and payout
 * totals, all filled from a server answer, plus the app version and FileUtil's folder set at
 * startup. Screens reach it by casting getApplication(). set_userinfor_by_login_result also copies
 * the session id and fanli_mark into CNetTaskDaemonSvc's static fields.
 */
package busy.ranshine.wanggoubao.setting;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import busy.ranshine.wanggoubao.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;
import busy.ranshine.wanggoubao.tool.FileUtil;

import org.json.JSONObject;

public class KeeperSundrySetting extends Application
{
	public String uid = "";
	public String zfbuser = "";
	public String zfbname = "";
	/**
	 * These totals stay null until a success answer fills them.
	 */
	public String mFanliSumAll;
	public String mTixianPaid;
	public String mTixianWait;
	public String mFanliLeiji;
	public String mFanliSumMonth;
	public String s_str_product_release_ver = "";
	public boolean baobeiState = false;

	@Override
	public void onCreate()
	{
		super.onCreate();
		Init(this);
	}

	/** Loads the settings that do not depend on login. */
	public static void Init(Context context)
	{
		// This cast works only when this class is the manifest's application.
		KeeperSundrySetting app = (KeeperSundrySetting) context.getApplicationContext();
		FileUtil.s_dir = context.getFilesDir();
		try
		{
			app.s_str_product_release_ver = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			// On a missing package the version falls back to "" instead of failing startup.
			app.s_str_product_release_ver = "";
		}
	}

	/** The bound Alipay name, "" when none. */
	public String get_display()
	{
		return zfbname == null ? "" : zfbname;
	}

	/** Fills the user's fields from a successful login or balance answer. */
	public void set_userinfor_by_login_result(CNetTaskItem task)
	{
		JSONObject json = task.m_json_the;
		if (json == null || !"success".equals(json.optString("result")))
			return;
		// A missing uid keeps the old value; the other fields fall back to "" or "0".
		uid = json.optString("uid", uid);
		zfbuser = json.optString("zfbuser");
		zfbname = json.optString("zfbname");
		mFanliSumAll = json.optString("fanli_sum_all", "0");
		mTixianPaid = json.optString("tixian_paid", "0");
		mTixianWait = json.optString("tixian_wait", "0");
		mFanliLeiji = json.optString("fanli_leiji", "0");
		mFanliSumMonth = json.optString("fanli_sum_month", "0");
		// These are replaced only when the answer carries the key, so an answer without them keeps
		// the earlier values.
		if (json.has("sessionid"))
			CNetTaskDaemonSvc.sessionid = json.optString("sessionid");
		if (json.has("fanli_mark"))
			CNetTaskDaemonSvc.fanli_mark = json.optString("fanli_mark");
	}
}
