/*
 * A plain Dialog, styled by the theme resource that its caller passes.
 */
package busy.ranshine.wanggoubao.frame;

import android.app.Dialog;
import android.content.Context;

public class Fanli_login_Dialog extends Dialog
{
	public Fanli_login_Dialog(Context context, int theme)
	{
		super(context, theme);
	}
}
