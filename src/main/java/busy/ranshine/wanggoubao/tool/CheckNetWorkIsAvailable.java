/*
 * Reports whether an active network exists and is connected; with no active network,
 * getActiveNetworkInfo gives null and the answer is false.
 */
package busy.ranshine.wanggoubao.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetWorkIsAvailable
{
	/** True when the active network is connected. */
	public static boolean detect(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
