/*
 * Shows the user's Taobao order list in a WebView with JavaScript on, and takes over every
 * navigation. When a redirect URL carries access_token, the token and the nick are read from it
 * and saved in ServicePreferences, and the page finishes with RESULT_OK and the nick as an extra.
 * The back button finishes without a result.
 */
package busy.ranshine.wanggoubao.frame.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import busy.ranshine.wanggoubao.service.ServicePreferences;

import net.trasin.wanggoubao.R;

/**
 * Taobao's order list in a WebView. When Taobao's sign-in redirects with an access token, the token and
 * the user's nick are saved and the page returns RESULT_OK with "taobao_user_nick".
 */
public class webview_taobao_user_trading_history extends Activity
{
	private static final String URL_ORDER_LIST = "http://h5.m.taobao.com/mlapp/olist.html";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lsvw_main_web);
		((TextView) findViewById(R.id.txtName)).setText("我的淘宝订单");
		findViewById(R.id.ibReback).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Returning true keeps the system from handling the URL; any URL without a token
				// is loaded into this same WebView.
				if (url.contains("access_token="))
					signed_in(url);
				else
					view.loadUrl(url);
				return true;
			}
		});
		webview.loadUrl(URL_ORDER_LIST);
	}

	/** The sign-in's redirect carries its values after '#' or '?'. */
	private void signed_in(String url)
	{
		// For ".../cb#access_token=abc&taobao_user_nick=tom", start is the '#'. With neither '#'
		// nor '?', start is -1 and the whole URL is parsed.
		int start = url.indexOf('#') >= 0 ? url.indexOf('#') : url.indexOf('?');
		// Prefixing a hierarchical URL lets getQueryParameter read the redirect's values.
		Uri values = Uri.parse("http://signin/?" + url.substring(start + 1));
		String nick = values.getQueryParameter("taobao_user_nick");
		ServicePreferences preferences = new ServicePreferences(this);
		preferences.save("taobao_access_token", values.getQueryParameter("access_token"));
		preferences.save("taobao_user_nick", nick);
		setResult(RESULT_OK, new Intent().putExtra("taobao_user_nick", nick));
		finish();
	}
}
