/*
 * A plain Dialog, styled by the theme resource that its caller passes.
 */
package busy.ranshine.wanggoubao.frame;

import android.app.Dialog;
import android.content.Context;

public class Update_Verson_Dialog extends Dialog
{
	public Update_Verson_Dialog(Context context, int theme)
	{
		super(context, theme);
	}
}
