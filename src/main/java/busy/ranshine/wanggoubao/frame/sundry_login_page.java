/*
 * Logs the user in. The button posts the typed name and password, form-encoded, as a type 50003
 * task, and the answer returns on the UI thread in asynload_event_update_json. On a success answer
 * the application's user fields and the session id are filled, and the page finishes with
 * RESULT_OK. Otherwise the server's msg, or a network-failure text, is shown and the page stays
 * open.
 */
package busy.ranshine.wanggoubao.frame;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;
import busy.ranshine.wanggoubao.tool.CHelperMisc;

import net.trasin.wanggoubao.R;

/** The app's login against the server; a login returns RESULT_OK with back = "1". */
public class sundry_login_page extends asynload_general_activity
{
	private EditText edtUserName;
	private EditText edtPassword;
	private TextView txtLoginMsg;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// This must precede setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sundry_login_page);
		edtUserName = (EditText) findViewById(R.id.edtUserName);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		txtLoginMsg = (TextView) findViewById(R.id.txtLoginMsg);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uri.encode escapes '&', '=' and non-ASCII, so a password such as a&b=c stays one
				// field.
				String post = "username=" + Uri.encode(edtUserName.getText().toString())
						+ "&password=" + Uri.encode(edtPassword.getText().toString());
				txtLoginMsg.setText("正在登录...");
				add_task_to_asynload(-1, 50003, CHelperMisc.getHostCgi("user.login"), post, false);
			}
		});
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task)
	{
		// A null JSON means the fetch or the parse failed; only result "success" counts as a
		// login.
		if (task.m_json_the == null || !"success".equals(task.m_json_the.optString("result")))
		{
			txtLoginMsg.setText(task.m_json_the == null ? "网络连接失败" : task.m_json_the.optString("msg"));
			return false;
		}
		((KeeperSundrySetting) getApplication()).set_userinfor_by_login_result(task);
		setResult(RESULT_OK, new Intent().putExtra("back", "1"));
		finish();
		return true;
	}
}
