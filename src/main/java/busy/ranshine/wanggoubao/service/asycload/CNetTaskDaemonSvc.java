/*
 * Runs network tasks on a shared pool of three threads. Each task's URL is fetched, with a form
 * POST body when one is given. The reply is decoded into a Bitmap for icon tasks, or into a
 * JSONObject otherwise, and stored on the task. The caller's callback then runs on that same
 * worker thread, so the callback must move to the UI thread itself, as asynload_general_activity
 * does.
 */
package busy.ranshine.wanggoubao.service.asycload;

import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/** Runs the network tasks off the UI thread over HTTP. */
public class CNetTaskDaemonSvc
{
	public static String fanli_mark = "";
	public static String sessionid = "";

	/**
	 * At most three fetches run at once; later tasks wait in the executor's queue.
	 */
	private static final ExecutorService s_pool = Executors.newFixedThreadPool(3);

	public static String sessionid_get()
	{
		return sessionid;
	}

	/** Fetches the task's answer on a worker thread, then runs done on that thread. */
	public static void run(final CNetTaskItem task, final Runnable done)
	{
		s_pool.execute(new Runnable()
		{
			@Override
			public void run()
			{
				fetch(task);
				done.run();
			}
		});
	}

	private static void fetch(CNetTaskItem task)
	{
		try
		{
			// Words outside ASCII are percent-encoded, as Android's own client does.
			HttpURLConnection conn = (HttpURLConnection) new URL(new URI(task.m_sUrl).toASCIIString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A null or empty post keeps the request a GET.
			if (task.m_sPost != null && task.m_sPost.length() > 0)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				conn.getOutputStream().write(task.m_sPost.getBytes("UTF-8"));
			}
			InputStream in = conn.getInputStream();
			try
			{
				if (task.m_bIcon)
				{
					task.m_icon_the = BitmapFactory.decodeStream(in);
				} else
				{
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					// Reads until read returns -1 at end of stream.
					for (int n; (n = in.read(buf)) > 0;)
						body.write(buf, 0, n);
					task.m_json_the = new JSONObject(body.toString("UTF-8"));
				}
			} finally
			{
				in.close();
			}
		} catch (Exception e)
		{
			// Any failure, timeout or bad JSON leaves the answer fields null, and done still runs,
			// so handlers must check for null.
			Log.e(CNetTaskDaemonSvc.class.getName(), "fetch " + task.m_sUrl + " ==>" + e.getMessage());
		}
	}
}
