/*
 * Gives each install a random UUID. The UUID is written to files/INSTALLATION on the first call
 * and read back from that file on later calls.
 */
package busy.ranshine.wanggoubao.setting;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class KeeperInstallationId
{
	/** An id made once per install and kept in a file. */
	public static synchronized String id(Context context)
	{
		File file = new File(context.getFilesDir(), "INSTALLATION");
		try
		{
			// synchronized keeps two threads from both creating the file and returning different
			// ids.
			if (!file.exists())
				Files.write(file.toPath(), UUID.randomUUID().toString().getBytes("UTF-8"));
			return new String(Files.readAllBytes(file.toPath()), "UTF-8");
		} catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
}
