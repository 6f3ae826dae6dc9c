/*
 * A Dialog that adds nothing beyond the theme its caller passes.
 */
package busy.ranshine.wanggoubao.frame;

import android.app.Dialog;
import android.content.Context;

public class MyDialog extends Dialog
{
	public MyDialog(Context context, int theme)
	{
		super(context, theme);
	}
}
