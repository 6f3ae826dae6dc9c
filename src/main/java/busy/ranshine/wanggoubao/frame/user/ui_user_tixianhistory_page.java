/*
 * Loads the logged-in uid's payout history once, on create, as a type 50005 GET task. Each entry
 * of the answer's arr becomes one text row in a simple list. A failed fetch or a non-success
 * result gives a toast instead.
 */
package busy.ranshine.wanggoubao.frame.user;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import busy.ranshine.wanggoubao.frame.asynload_general_activity;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;
import busy.ranshine.wanggoubao.tool.CHelperMisc;

import java.util.ArrayList;
import java.util.List;

import net.trasin.wanggoubao.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's past payouts from the server, one row each. */
public class ui_user_tixianhistory_page extends asynload_general_activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_user_tixianhistory_page);
		KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
		add_task_to_asynload(-1, 50005, CHelperMisc.getHostCgi("user.tixianhistory") + "uid=" + Uri.encode(app.uid), "", false);
	}

	@Override
	protected boolean asynload_event_update_json(CNetTaskItem task)
	{
		JSONObject json = task.m_json_the;
		// A null JSON means the network fetch or the JSON parse failed.
		if (json == null || !"success".equals(json.optString("result")))
		{
			Toast.makeText(this, json == null ? "网络连接失败" : json.optString("msg"), Toast.LENGTH_SHORT).show();
			return false;
		}
		JSONArray arr = json.optJSONArray("arr");
		List<String> rows = new ArrayList<String>();
		// A missing arr leaves the list empty rather than failing.
		for (int i = 0; arr != null && i < arr.length(); i++)
		{
			JSONObject row = arr.optJSONObject(i);
			// For example, time "t" and amount "50" give the row "t  提现50元".
			rows.add(row.optString("time") + "  提现" + row.optString("amount") + "元");
		}
		((ListView) findViewById(R.id.lvTixianHistory)).setAdapter(
				new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		return true;
	}
}
