/*
 * Requests a payout of the typed amount for the logged-in uid as a type 50004 GET task, then shows
 * the server's msg, or a network-failure text, under the form.
 */
package busy.ranshine.wanggoubao.frame.user;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import busy.ranshine.wanggoubao.frame.asynload_general_activity;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;
import busy.ranshine.wanggoubao.tool.CHelperMisc;

import net.trasin.wanggoubao.R;

/** Asks the server to pay the entered amount out to the user, and says its answer. */
public class ui_user_tixian_page extends asynload_general_activity
{
	private EditText edtAmount;
	private TextView txtTixianMsg;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_user_tixian_page);
		edtAmount = (EditText) findViewById(R.id.edtAmount);
		txtTixianMsg = (TextView) findViewById(R.id.txtTixianMsg);
		findViewById(R.id.btnTixian).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
				// The uid comes from the application, where a login sets it. Both values are
				// percent-encoded into the query after the '?' that getHostCgi ends with.
				String reqs = "uid=" + Uri.encode(app.uid) + "&amount=" + Uri.encode(edtAmount.getText().toString());
				// An empty post makes the fetch a GET.
				add_task_to_asynload(-1, 50004, CHelperMisc.getHostCgi("user.tixian") + reqs, "", false);
			}
		});
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task)
	{
		// The msg is shown for success and failure answers alike.
		txtTixianMsg.setText(task.m_json_the == null ? "网络连接失败" : task.m_json_the.optString("msg"));
		return true;
	}
}
