/*
 * Shows a product page in an embedded WebView titled with the "name" extra, or hands other plain
 * http links to an external viewer. onCreate reads the "url" extra and, if it is a detail link,
 * appends ttid and sid query parameters built from the release version and either a stored access
 * token or the installation id. It then configures the WebView and loads either that page or a
 * bundled offline page when no network is detected. The WebViewClient callbacks toggle the
 * progress view through showProgress and hideProgress, and onResume and onPause report the screen
 * to the analytics agent.
 */
package busy.ranshine.wanggoubao.frame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import busy.ranshine.wanggoubao.service.ServicePreferences;
import busy.ranshine.wanggoubao.setting.KeeperInstallationId;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;
import busy.ranshine.wanggoubao.tool.CheckNetWorkIsAvailable;
import busy.ranshine.wanggoubao.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Map;

import net.trasin.wanggoubao.R;

public class goods_detail1 extends Activity{
	
	/**
	 * Put directly in front of the release version to form the ttid value.
	 */
	private String TaoBaoConstParam_TTID = "";
	private ImageButton ibReback;
	private TextView txtName;
	private String url = "";
	private String name = "";
	private WebView webview;
	private View progressBar;
	boolean isLoadError=false;
	String loadedUrl = null;
	
    @Override    
    public void onCreate(Bundle savedInstanceState) {    
        // Any exception during setup is logged and appended to a file through FileUtil, and the
        // activity stays open with whatever had been set up before the failure.
        try{
        	super.onCreate(savedInstanceState); 
            
        	requestWindowFeature(Window.FEATURE_NO_TITLE);   
        	
        	setContentView(R.layout.lsvw_main_web);
        	
        	ibReback = (ImageButton) findViewById(R.id.ibReback);
        	ibReback.getBackground().setAlpha(0);
        	ibReback.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				finish();
    			}
    		});
        	
        	txtName = (TextView)findViewById(R.id.txtName);
        	Intent intent = getIntent();
        	name = intent.getStringExtra("name");
        	txtName.setText(name);
        	// A missing url extra leaves url null, so the indexOf calls below throw and the outer
        	// catch handles it.
        	url = intent.getStringExtra("url");
        	// 不是商品详情页的链接交给外部浏览器打开
        	if((url.indexOf("&id=")<0&&url.indexOf("?id=")<0)&&url.indexOf("http://")==0){
        		Uri uri = Uri.parse(url);
            	Intent it = new Intent(Intent.ACTION_VIEW, uri);
            	startActivity(it);
            	finish();
            	return;
        	}
        	

        	// The ttid and sid suffix is added to every URL except those containing this fixed
        	// mall address.
        	if(url.indexOf("http://m.mall.example/index.php/index/concact")<=-1){
	        	KeeperSundrySetting app = (KeeperSundrySetting)getApplication();
	        	// The sid value is left open here and completed by exactly one of the branches
	        	// below.
	        	url += "&ttid="+ TaoBaoConstParam_TTID + app.s_str_product_release_ver + "&sid=";
	        	ServicePreferences preferenceService = new ServicePreferences(this);
	    	    Map<String, String> preferences = preferenceService.getPreferences();
			    // The installation id is used when there is no preference map, no
			    // taobao_access_token key, or a token that is blank after trimming; otherwise the
			    // token is appended as stored.
			    if ((preferences != null) && preferences.containsKey("taobao_access_token")) {
					String taobao_access_token = preferences.get("taobao_access_token");
					if (taobao_access_token == null || taobao_access_token.trim().length() == 0){	
						url += KeeperInstallationId.id(this);
					}else{
						url += taobao_access_token;
					}					
			    }else{
			    	url += KeeperInstallationId.id(this);
			    }
        	}
            webview = (WebView) findViewById(R.id.webview);  
            
            webview.setVerticalScrollBarEnabled(false);
            webview.setHorizontalScrollBarEnabled(false);
  
            webview.requestFocus();//请求获取焦点  
            WebSettings webSettings = webview.getSettings();    
            webSettings.setBuiltInZoomControls(true);   
            webSettings.setSupportZoom(true);    
            // With LOAD_NO_CACHE every load goes to the network instead of reusing cached
            // responses.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setJavaScriptEnabled(true);
  
            webSettings.setAllowFileAccess(true);
            
            // The client keeps all navigation inside this WebView and drives the progress view
            // from load events.
            webview.setWebViewClient(new WebViewClient() {    
            	@Override    
        	    public boolean shouldOverrideUrlLoading(WebView view, String url) {      
            		// Loading the link here and returning true keeps link clicks from being handed
            		// to an outside browser.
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
                    // Certificate errors cancel the load, so pages whose certificates fail
                    // validation are not shown.
                    handler.cancel();
                   }
            });   
            
            // Assigned before any loadUrl call below, so the load callbacks find the view set.
            progressBar = findViewById(R.id.show_request_progress_bar); 

            if (!CheckNetWorkIsAvailable.detect(this)){  
            	// Without a network the bundled disconnect page is shown and loadedUrl stays null.
            	webview.loadUrl("file:///android_asset/disconnect.html");
            } else {
            	webview.loadUrl(url);
            	loadedUrl = url;
            }  
        }catch(Exception ex){
    		Log.e(getClass().getName(), "onCreate ==>" + ex.getMessage());
    		try{
    			FileUtil.saveToFile(getClass().getName() +"." + "onCreate ==>" + ex.getMessage());
    		}catch(IOException e){
    			Log.e(getClass().getName(), "onCreate ==>" + e.getMessage());
    		}
        }
    }  

    /**
     * runOnUiThread changes visibility on the UI thread whichever thread the WebView callback
     * arrives on.
     */
    private void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
			}
		});
	}
    
    private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// INVISIBLE hides the bar but keeps its layout space, so the page does not shift.
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}  
    
    @Override  
    protected void onResume() {
    	try{
    		super.onResume();    
        	// Paired with MobclickAgent.onPause in onPause so the analytics agent can track time
        	// on this screen.
        	MobclickAgent.onResume(this);  
    	}catch(Exception ex){
    		Log.e(getClass().getName(), "onResume ==>" + ex.getMessage());
    		try{
    			FileUtil.saveToFile(getClass().getName() +"." + "onResume ==>" + ex.getMessage());
    		}catch(IOException e){
    			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
    		}
    	}
    }  
    
    @Override  
    protected void onPause() {    
       MobclickAgent.onPause(this);  
       super.onPause();
    }  
}
