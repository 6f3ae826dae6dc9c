/*
 * Wraps the app's private "preferences" file, storing string pairs that the screens and the Taobao
 * service read back.
 */
package busy.ranshine.wanggoubao.service;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class ServicePreferences
{
	private SharedPreferences m_preferences;

	public ServicePreferences(Context context)
	{
		m_preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
	}

	/** All saved pairs. */
	@SuppressWarnings("unchecked")
	public Map<String, String> getPreferences()
	{
		// The cast holds only while just strings are written to this file.
		return (Map<String, String>) m_preferences.getAll();
	}

	public void save(String key, String value)
	{
		// commit writes to disk synchronously on the calling thread.
		m_preferences.edit().putString(key, value).commit();
	}
}
