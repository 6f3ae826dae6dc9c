package busy.ranshine.wanggoubao.tool;

public class CHelperMisc
{
	/**
	 * The URL of the server's CGI up to where the caller's parameters start. The host is the setting
	 * "wanggoubao.host", which points at this machine.
	 */
	public static String getHostCgi(String key)
	{
		return System.getProperty("wanggoubao.host", "http://127.0.0.1:8088/") + key
				+ ("lanmu".equals(key) ? "?name=" : "?");
	}
}
