package busy.ranshine.wanggoubao.tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil
{
	/** The app's own files folder, set by KeeperSundrySetting.Init. */
	public static File s_dir;

	/** Appends the line to the app's log file. */
	public static void saveToFile(String line) throws IOException
	{
		FileWriter writer = new FileWriter(new File(s_dir, "log.txt"), true);
		try
		{
			writer.write(line + "\n");
		} finally
		{
			writer.close();
		}
	}

	/** Saves the picture under the given name. */
	public static void saveImageLogo(Bitmap bm, String name) throws IOException
	{
		FileOutputStream out = new FileOutputStream(new File(s_dir, name));
		try
		{
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally
		{
			out.close();
		}
	}
}
