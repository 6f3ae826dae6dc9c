package busy.ranshine.wanggoubao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import busy.ranshine.wanggoubao.frame.goodslist_vip;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskDaemonSvc;

import com.sun.net.httpserver.HttpServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the server stand-in of stubs/ on a free loopback port and points the app's host setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = (HttpServer) Class.forName("CgiServer").getMethod("start", int.class).invoke(null, 0);
		System.setProperty("wanggoubao.host", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	@AfterClass
	public static void stopServer()
	{
		server.stop(0);
	}

	@Before
	public void resetStatics()
	{
		CNetTaskDaemonSvc.fanli_mark = "";
		CNetTaskDaemonSvc.sessionid = "";
		goodslist_vip.isZheKou = false;
	}

	/** Runs the main looper until the condition holds, while the network tasks run on their threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.getAsBoolean());
		shadowOf(Looper.getMainLooper()).idle();
	}
}
