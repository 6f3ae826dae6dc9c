/*
 * Shows the page from the "url" extra, unchanged, in an embedded WebView titled with the "name"
 * extra, and keeps all link navigation inside it. The header back button and the hardware Back key
 * follow the same rule through isFirstUrl. The first press while the WebView has history reloads
 * the original url. Any later press, or a press with no history, closes the activity. Load
 * callbacks show and hide the progress view, and certificate errors cancel loading.
 */
package busy.ranshine.wanggoubao.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import busy.ranshine.wanggoubao.tool.CheckNetWorkIsAvailable;
import busy.ranshine.wanggoubao.tool.FileUtil;

import java.io.IOException;

import net.trasin.wanggoubao.R;

public class goods_detail2 extends Activity {
	private ImageButton ibReback;
	private TextView txtName;
	private String url = "";
	private String name = "";
	private WebView webview;
	private View progressBar;

	/**
	 * Starts true and is cleared by the first back press that reloads the starting url; nothing
	 * sets it true again.
	 */
	boolean isFirstUrl = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			setContentView(R.layout.lsvw_main_web);

			ibReback = (ImageButton) findViewById(R.id.ibReback);
			ibReback.getBackground().setAlpha(0);
			ibReback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 第一次返回时重新加载初始页面，之后直接关闭
					if (webview.canGoBack()) {
						// Example: the user opens url and follows two links, so the first back
						// reloads url and the second back finishes the activity whatever the
						// history holds.
						if (isFirstUrl) {
							webview.loadUrl(url);
							isFirstUrl = false;
						} else
							finish();
					} else
						finish();
				}
			});

			txtName = (TextView) findViewById(R.id.txtName);
			Intent intent = getIntent();
			name = intent.getStringExtra("name");
			txtName.setText(name);
			url = intent.getStringExtra("url");

			webview = (WebView) findViewById(R.id.webview);

			webview.setVerticalScrollBarEnabled(false);
			webview.setHorizontalScrollBarEnabled(false);

			webview.requestFocus();// 请求获取焦点
			WebSettings webSettings = webview.getSettings();
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);

			webSettings.setAllowFileAccess(true);

			webview.setWebViewClient(new WebViewClient() {
				boolean isLoadError=false;
				String loadedUrl = null;
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading here and returning true keeps followed links in this WebView instead
					// of an outside browser.
					view.loadUrl(url);

					return true;

				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					isLoadError=true;
					hideProgress();
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					showProgress();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					hideProgress();
				}

				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
					// Pages whose certificates fail validation are cancelled rather than shown.
					handler.cancel();
				}
			});

			progressBar = findViewById(R.id.show_request_progress_bar);

			// When offline only the disconnect page is loaded, but url is still kept for the back
			// handling.
			if (!CheckNetWorkIsAvailable.detect(this)) {
				webview.loadUrl("file:///android_asset/disconnect.html");
			} else {
				webview.loadUrl(url);
			}
		} catch (Exception ex) {
			// Setup failures here are only written to the log, not saved to a file.
			Log.e(getClass().getName(), "onCreate ==>" + ex.toString());
		}
	}

	/**
	 * 监听Back键按下事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every Back branch returns true, so the default Back behaviour never runs for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				if (isFirstUrl) {
					webview.loadUrl(url);
					isFirstUrl = false;
				} else
					finish();
			} else
				finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Runs on the UI thread because the WebView callbacks that call it may not.
	 */
	private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		// Resume failures are logged and also appended to a file through FileUtil.
		try {
			super.onResume();
		} catch (Exception ex) {
			Log.e(getClass().getName(), "onResume ==>" + ex.toString());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>" + ex.toString());
			} catch (IOException e) {
				Log.e(getClass().getName(), "onResume ==>" + e.toString());
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
