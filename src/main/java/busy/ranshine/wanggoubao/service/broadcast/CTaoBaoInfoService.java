/*
 * A bound service whose binder answers getTaoBaoInfo. It reads the saved taobao_user_nick and
 * builds the avatar URL from it, or returns "" when no nick is saved.
 */
package busy.ranshine.wanggoubao.service.broadcast;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import busy.ranshine.wanggoubao.service.ServicePreferences;
import busy.ranshine.wanggoubao.tool.CHelperMisc;

/** The bound service that tells the home page about the bound Taobao account. */
public class CTaoBaoInfoService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return new TaoBaoBinder();
	}

	private class TaoBaoBinder extends Binder implements ITaoBao
	{
		@Override
		public String getTaoBaoInfo()
		{
			// The preferences are read again on each call, so a nick saved after binding is seen.
			String nick = new ServicePreferences(CTaoBaoInfoService.this).getPreferences().get("taobao_user_nick");
			if (nick == null || nick.length() == 0)
				return "";
			return CHelperMisc.getHostCgi("avatar") + "nick=" + Uri.encode(nick);
		}
	}
}
