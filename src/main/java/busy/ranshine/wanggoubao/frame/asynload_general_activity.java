package busy.ranshine.wanggoubao.frame;

import android.app.Activity;

import busy.ranshine.wanggoubao.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;

/** A screen whose network tasks run off the UI thread and answer on it. */
public class asynload_general_activity extends Activity
{
	private volatile int m_nPageId = 0;

	/** Answers of the tasks queued before this call are dropped. */
	protected void net_shift_page_id()
	{
		m_nPageId++;
	}

	protected void add_task_to_asynload(long index, int type, String url, String post, boolean isIcon)
	{
		final CNetTaskItem task = new CNetTaskItem(index, type, url, post, isIcon);
		task.m_nPageId = m_nPageId;
		CNetTaskDaemonSvc.run(task, new Runnable()
		{
			@Override
			public void run()
			{
				if (task.m_nPageId != m_nPageId)
					return;
				asynload_event_in_bk(task);
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (task.m_nPageId != m_nPageId)
							return;
						if (task.m_bIcon)
							asynload_event_update_icon(task);
						else
							asynload_event_update_json(task);
					}
				});
			}
		});
	}

	/** Runs on the task's thread before its answer reaches the UI thread. */
	protected void asynload_event_in_bk(CNetTaskItem task)
	{
	}

	protected boolean asynload_event_update_icon(CNetTaskItem task)
	{
		return false;
	}

	protected boolean asynload_event_update_json(CNetTaskItem task)
	{
		return false;
	}
}
