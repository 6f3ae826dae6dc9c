/*
 * Holds one static reference to the current main screen.
 */
package busy.ranshine.wanggoubao.setting;

import android.app.Activity;

public class KeeperApplicationActivity
{
	public static Activity s_main_activity;

	/** Remembers the current main screen. */
	public static void SetMainActivity(Activity activity)
	{
		s_main_activity = activity;
	}
}
