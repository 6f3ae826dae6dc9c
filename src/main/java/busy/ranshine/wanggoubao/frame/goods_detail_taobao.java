/*
 * Shows one product page in a WebView under a top bar chosen by the "name" extra. The extra
 * selects rebate, discount, red-packet, "拍拍" or plain mode. The bar also offers previous/next
 * browsing over the urlList and nameList extras and a pop-up menu for share, previous and next. In
 * rebate mode onCreate queues a commission lookup. Its reply reaches dispatch_in_bk__fanlizhi,
 * which posts rates to fanLiHandler for the label. FanLiTimeHandler fires after max_second
 * seconds, sets isTimeOut so later replies are ignored, and only then loads the page. In every
 * other mode onCreate loads the page itself, and url, position and title are shared by the
 * buttons, the menu adapter and the share action.
 */
package busy.ranshine.wanggoubao.frame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.wanggoubao.service.ServicePreferences;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskDaemonSvc;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;
import busy.ranshine.wanggoubao.setting.KeeperInstallationId;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;
import busy.ranshine.wanggoubao.tool.CHelperMisc;
import busy.ranshine.wanggoubao.tool.CheckNetWorkIsAvailable;
import busy.ranshine.wanggoubao.tool.FileUtil;

import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.trasin.wanggoubao.R;
import net.trasin.wanggoubao.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds on the app's list activity base, which supplies app, defaultRate, max_second,
 * loadDataSize and net_add_task; the commission reply arrives through the overridden
 * dispatch_in_bk__fanlizhi.
 */
public class goods_detail_taobao extends asynlist_general_activity{
	private ImageView ivReback;//返回购宝
	private ImageView ivForward;//浏览器分享
	private RelativeLayout rlyForward;//浏览器自带的分享
	private TextView txtName;//返利折扣
	private TextView ntxtName;//红包字样
	private TextView txtMode;//购买方式
	private ListView lvForward;//浏览器自带的分享列表
	private ImageView backImg;//前一件
	private ImageView preImg;//后一件
	private ImageView refImg;//刷新
	private String TaoBaoConstParam_TTID = "";
	/**
	 * Set in onCreate to the page address plus ttid and sid query parameters. Previous/next steps
	 * replace it with a urlList entry as stored, and the timer may append rate-tip parameters to
	 * it.
	 */
	private String url = "";//点进来的连接地址
	/**
	 * Set only when a non-blank stored token was appended, so the share action can cut exactly
	 * that text back out of url.
	 */
	private String access_token = "";//拼进url的淘宝令牌，分享时从链接中去掉
	private LinearLayout youHuiTop;//优惠顶部
	private LinearLayout noYouHuiTop;//没有优惠顶部
	private ImageView fanLiShuoMing;//返利说明
	private String youHuiName = "";//判断优惠类型
	/**
	 * isHasFanLi and isTimeOut decide the timer's path. A reply that lands before the timer sets
	 * isHasFanLi, and once isTimeOut is set fanLiHandler stops changing the label.
	 */
	private boolean isHasFanLi = false;//是否获取返利
	private boolean isTimeOut = false;//是否超时
	private String num_iid = "0";//商品id
	private ForwardAdapter forwar_adapter;
	private String title =null;
	
	/**
	 * Rows are matched by index with forwardLogoList, so both must keep the same length and the
	 * same order: share, previous, next.
	 */
	private List<String> forwardNameList = new ArrayList<String>(Arrays.asList("分享", "上一件", "下一件"));
	private Integer[] forwardLogoList = { R.drawable.ic_share_for_money, R.drawable.web_back_dis, R.drawable.web_pre_dis };
	/**
	 * Index into urlList and nameList, taken from the "position" extra (default 0). Each
	 * previous/next step keeps it within 0..urlList.size()-1.
	 */
	private int position = -1;//当前商品列表的位置                                                   
	private ArrayList<String> urlList ;//商品连接地址列表
	private ArrayList<String> nameList ;//商品名字列表
	private String pic_url = null;//商品图片连接
	/**
	 * Passed with the share activity so onActivityResult can pick out its reply.
	 */
	private final int REQUEST_AUTH_SHARE_CODE = 4;
	private WebView webview;
	private View progressBar;
	private List<String> fanLiList = new ArrayList<String>();//返利列表
	private ArrayAdapter<String> fanLiAdapter = null;
	private boolean isFanLiMode = false;
	/**
	 * True once a login prompt was cancelled or the timer has run; the timer raises the rebate
	 * login prompt only while it is false.
	 */
	private boolean isShow = false;
	/**
	 * Wires the toolbar and menu, picks the top bar from the "name" extra, builds the page url,
	 * sets up the WebView and, outside rebate mode, loads the page. Any exception ends the
	 * remaining setup and is only logged and written to file.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.goodslist_detail_top_page_);
			
			backImg = (ImageView)this.findViewById(R.id.backImg);//前一件
			preImg = (ImageView)this.findViewById(R.id.preImg);//后一件
			refImg = (ImageView)this.findViewById(R.id.refImg);//刷新
			
			// Reset so the first timer run can still raise the rebate login prompt.
			isShow = false;
			
			// Previous item: at index 0 only a toast appears; otherwise url and title move
			// together with position. The adapter is refreshed either way so the menu greys its
			// previous/next rows to match.
			backImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(position-1<0){
						Toast.makeText(goods_detail_taobao.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
					}else{
						position = position-1;
						url = urlList.get(position);
						title = nameList.get(position);
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}
			});
			
			preImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: with 3 urls and position 2, 3 > 2, so the toast shows and nothing
					// loads.
					if(position+1>urlList.size()-1){
						Toast.makeText(goods_detail_taobao.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
					}else{
						position = position+1;
						url = urlList.get(position);
						title = nameList.get(position);
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}
			});
			refImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a network the bundled disconnect page is shown instead of the
					// product url.
					if(!CheckNetWorkIsAvailable.detect(goods_detail_taobao.this)){
						webview.loadUrl("file:///android_asset/disconnect.html");
					}else{
						webview.loadUrl(url);
					}
				}
			});
			
			ivReback = (ImageView)this.findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			fanLiShuoMing = (ImageView)this.findViewById(R.id.fanLiShuoMing);
			// Without a login uid this prompts to log in: the VIP prompt when
			// goodslist_vip.isZheKou is set, the rebate login dialog otherwise. With a login it
			// explains the red-packet or rebate rules, chosen by the same flag.
			fanLiShuoMing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						if(app.uid.length()==0){//还没有登录
							if(goodslist_vip.isZheKou){
								ntxtName.setText("登录VIP查看折扣码");
								vipTiShi();
							}else{
								final Dialog uDialog = new Fanli_login_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
								uDialog.setContentView(R.layout.fanli_login_dialog);
								final Button okButton = (Button)uDialog.findViewById(R.id.dialog_down_load);
								Button cancleButton = (Button)uDialog.findViewById(R.id.dialog_cancel);
								TextView textTv = (TextView) uDialog.findViewById(R.id.message);
								textTv.setText(Html.fromHtml("<font color=#555555>您未登录爱优惠网购宝，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
								uDialog.setCanceledOnTouchOutside(false);// 无DIALOG 以外点
								uDialog.show();
								okButton.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										//去登录
										isShow = false;
										uDialog.dismiss();
										Intent intent = new Intent(goods_detail_taobao.this,sundry_login_page.class);
										startActivity(intent);
									}
								});
								cancleButton.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {//取消
										// Cancelling marks the prompt as seen so the rebate timer
										// will not raise it again.
										isShow = true;
										uDialog.dismiss();
									}
								});
							}
						}else{
							final Dialog uDialog = new Update_Verson_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
							uDialog.setContentView(R.layout.fanli_shuoming_dialog);
							TextView title = (TextView) uDialog.findViewById(R.id.pro_cvs);
							TextView txt = (TextView) uDialog.findViewById(R.id.message);
							if(!goodslist_vip.isZheKou){//红包
						    	title.setText("红包规则提示");
						    	txt.setText(Html.fromHtml("<font color=#555555>"+"  "+"登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
						    }else{//返利
						    	title.setText("返利规则提示");
						    	txt.setText("  "+"登录VIP获取折扣代码，"+"将商品折扣代码提交给淘宝掌柜即可尊享超值VIP价哦 ~");
						    }
							final Button okButton = (Button)uDialog.findViewById(R.id.dialog_ok);
							uDialog.setCanceledOnTouchOutside(false);// 无DIALOG 以外点
							uDialog.show();
							okButton.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									uDialog.dismiss();
								}
							});
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
			ivReback = (ImageView)this.findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			
			ivForward = (ImageView)this.findViewById(R.id.ivForward);
			ivForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showOrHidenForward();
				}
			});
			
			rlyForward = (RelativeLayout)this.findViewById(R.id.rlyForward);
			
			// A click, long click or touch on the root layout closes the share menu. The listeners
			// return false, so the event is not consumed and still gets its normal handling.
			RelativeLayout rlyParent = (RelativeLayout)this.findViewById(R.id.rlyParent);
			rlyParent.setClickable(true);
			rlyParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					hidenForward();
				}
			});
			
			rlyParent.setLongClickable(true);
			rlyParent.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					hidenForward();
					return false;
				}
			});
			rlyParent.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidenForward();
					return false;
				}
			});
			
			youHuiTop = (LinearLayout) findViewById(R.id.youHuiTop);
			noYouHuiTop = (LinearLayout) findViewById(R.id.noYouHuiTop);
			txtName = (TextView) findViewById(R.id.txtName);
			ntxtName = (TextView) findViewById(R.id.ntxtName);
			txtMode = (TextView) findViewById(R.id.txtMode);
			// Sized to the screen width through getFontSize.
			txtMode.setTextSize(getFontSize());
			//获取下单的商品id
			Intent intent = getIntent();
			num_iid = intent.getStringExtra("num_iid");
			title = intent.getStringExtra("title");
			// youHuiName is trimmed here, so a missing "name" extra throws and the catch at the
			// end skips all further setup, including the page load.
			youHuiName = intent.getStringExtra("name");
			if(youHuiName.trim().equals("返利")){
				isFanLiMode = true;
				youHuiTop.setVisibility(View.VISIBLE);//显示顶部
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("正在查询商品返利...");
				final String str_uri = "goodsid_list=" + num_iid;
				// Queues the commission lookup for this one item id under task code 8005; the
				// reply comes back through dispatch_in_bk__fanlizhi.
				net_add_task(-1L, 8005
						, CHelperMisc.getHostCgi("tbkurl") + str_uri, null, false);
				// The page is loaded by FanLiTimeHandler when this delay ends; with max_second "5"
				// the message fires after 5000 ms.
				Message msg = Message.obtain();
				FanLiTimeHandler.sendMessageDelayed (msg,Long.parseLong(max_second)*1000);//发延时消息 ,定时器
			}else if(youHuiName.equals("折扣")){
				isFanLiMode = false;
				youHuiTop.setVisibility(View.VISIBLE);//显示顶部
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("折扣模式购买");
				txtName.setText("折扣值为：");
			}else if(youHuiName.equals("红包")){
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);//不显示顶部
				noYouHuiTop.setVisibility(View.VISIBLE);
				// fanli_mark "F" with discount state shows the title extra after a discount-code
				// prefix and opens a VIP explanation dialog. Any other mark in discount state asks
				// for a VIP login, and outside discount state both paths show the red-packet
				// rules.
				if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
					if(goodslist_vip.isZheKou){
						ntxtName.setText("商品折扣码："+title);
						final Dialog uDialog = new Update_Verson_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
						uDialog.setContentView(R.layout.vip_shuoming_dialog);
						TextView textTitle = (TextView) uDialog.findViewById(R.id.pro_cvs);
						TextView textMessage = (TextView) uDialog.findViewById(R.id.message);
						final Button okButton = (Button)uDialog.findViewById(R.id.dialog_ok);
						uDialog.setCanceledOnTouchOutside(false);// 无DIALOG 以外点
						uDialog.show();
						okButton.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								uDialog.dismiss();
							}
						});
					}else{
						ntxtName.setText("商品详情页");
						hongBaoTiShi();
					}
				}else{
					if(goodslist_vip.isZheKou){
						ntxtName.setText("登录VIP查看折扣码");
						vipTiShi();
					}else{
						ntxtName.setText("商品详情页");
						hongBaoTiShi();
					}
				}
			}else if(youHuiName.equals("拍拍")){
				isFanLiMode = false;
				youHuiTop.setVisibility(View.VISIBLE);//显示顶部
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("商品详细信息");
			}else{
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);//不显示顶部
				noYouHuiTop.setVisibility(View.VISIBLE);
			}
			url = intent.getStringExtra("url");
			KeeperSundrySetting app = (KeeperSundrySetting)getApplication();
			// Example: for the extra "u?id=1" the result is "u?id=1&ttid=" plus
			// TaoBaoConstParam_TTID, the release version and "&sid=", followed by either the
			// stored token or the installation id.
			url += "&ttid="+TaoBaoConstParam_TTID+app.s_str_product_release_ver + "&sid=";
			ServicePreferences mServicePreferences = new ServicePreferences(this);
			Map<String, String> preferences = mServicePreferences.getPreferences();
			// The stored token is used only when preferences exist, hold the key and the value is
			// not blank. In every other case the installation id fills sid and access_token is
			// left unchanged.
			if(preferences!=null){
				if(preferences.containsKey("taobao_access_token")){
					String taobao_access_token = preferences.get("taobao_access_token");
					if(taobao_access_token!=null&&taobao_access_token.trim().length()!=0){
						url += taobao_access_token;
						access_token = taobao_access_token;
					}else{
						url += KeeperInstallationId.id(this);
					}
				}else{
					url += KeeperInstallationId.id(this);
				}
			}else{
				url += KeeperInstallationId.id(this);
			}
			// The toolbar and menu index these lists with position, so they must hold at least
			// position+1 entries.
			position = intent.getIntExtra("position", 0);//当前商品列表的位置
			urlList = intent.getStringArrayListExtra("urlList");//商品地址列表
			nameList = intent.getStringArrayListExtra("nameList");//商品名字列表
			pic_url = intent.getStringExtra("pic_url");
			
			lvForward = (ListView) findViewById(R.id.lvForward);
			webview = (WebView) findViewById(R.id.webview);
			webview.setVerticalScrollBarEnabled(false);//隐藏垂直滚动条
			webview.setHorizontalScrollBarEnabled(false);//隐藏水平滚动条
			webview.requestFocus();
			WebSettings webSettings = webview.getSettings();
			webSettings.setSupportZoom(true);// 设置浏览器支持放大缩小
			// Caching is off, so each load goes to the network.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);//支持javascript
			webSettings.setDomStorageEnabled(true);
			webSettings.setAllowFileAccess(true);//允许文件访问
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);//使用当前WebView加载下一个页面
					return true;//返回true
				}
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					hideProgress();
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					showProgress();
				}

				public void onPageFinished(WebView view, String url) {
					hideProgress();
				};
				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// 证书错误时停止加载页面
					handler.cancel();
				}
				
			});
			progressBar = findViewById(R.id.show_request_progress_bar);
			// One adapter instance is kept so navigation can call notifyDataSetChanged on it.
			forwar_adapter = new ForwardAdapter(this);
			lvForward.setAdapter(forwar_adapter);
			
			// Returns false so the WebView still scrolls and follows links after the menu is
			// closed.
			webview.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent motionevent) {
					hidenForward();
					return false;
				}
			});
			
			webview.setFocusable(true);
			webview.setOnFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						hidenForward();
					}
				}
			});
			// Outside the rebate mode no timer loads the page, so it is loaded here.
			if(!isFanLiMode){
				webview.loadUrl(CheckNetWorkIsAvailable.detect(this) ? url : "file:///android_asset/disconnect.html");
			}
			} catch (Exception e) {
				Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
				try {
					FileUtil.saveToFile(this.getClass().getName() + "." + "onCreate ==>" + e.getMessage());
				} catch (IOException e1) {
					Log.e(this.getClass().getName(), "onCreate ==>" + e1.getMessage());
				}
			}
	}
	/**
	 * Maps screen width in pixels to a text size in sp. Up to 320 gives 10, up to 540 gives 12, up
	 * to 800 gives 15 and anything wider gives 16; for example, a 720-pixel screen gets 15.
	 */
	private int getFontSize(){
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenWidth = dm.widthPixels;  
		if(screenWidth<=240){
			return 10;
		}else if(screenWidth<=320){
			return 10;
		}else if(screenWidth<=480){  
            return 12;  
        }else if(screenWidth<=540){  
            return 12;  
        }else if(screenWidth<=800){
        	return 15;
        }else{
        	return 16;
        }
	}
	/**
	 * Toggles the menu: when the container is hidden, it and each child become visible, otherwise
	 * all are hidden. Children are set too, so every row follows the container.
	 */
	private void showOrHidenForward(){
		try {
			int visibility = View.GONE;
			if(rlyForward.getVisibility()==View.GONE){
				visibility = View.VISIBLE;
			}
			for(int i=0;i < rlyForward.getChildCount(); i++){
				View view = rlyForward.getChildAt(i);
				view.setVisibility(visibility);
			}
			rlyForward.setVisibility(visibility);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "showOrHidenForward ==>" + e1.getMessage());
			}
		}
	}
	
	/**
	 * Hides the menu and its children unconditionally; called from touches and focus changes so
	 * the menu closes as soon as the page is used.
	 */
	private void hidenForward(){
		try {
			for(int i=0;i < rlyForward.getChildCount(); i++){
				View view = rlyForward.getChildAt(i);
				view.setVisibility(View.GONE);
			}
			rlyForward.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "showOrHidenForward ==>" + e1.getMessage());
			}
		}
	}
	
	private void showProgress() {
		
		// Goes through runOnUiThread so both progress helpers can be called from any thread.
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
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
		
	}
	@Override
	protected void onResume() {
		try {
			// Reports the resume to the MobclickAgent analytics session after the base class has
			// resumed; onPause sends the matching pause.
			super.onResume();
			MobclickAgent.onResume(this);
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(this.getClass().getName() + "." + "onResume ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}
	
	/**
	 * Shows the rebate login prompt only when no uid is set and the page is in rebate mode.
	 * Logging in clears isShow and opens the login page; cancelling sets isShow.
	 */
	private void fanLiTiShi(){
		try {
			if(app.uid.length()==0&&isFanLiMode){//还没有登录
				final Dialog uDialog = new Fanli_login_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
				uDialog.setContentView(R.layout.fanli_login_dialog);
				final Button okButton = (Button)uDialog.findViewById(R.id.dialog_down_load);
				Button cancleButton = (Button)uDialog.findViewById(R.id.dialog_cancel);
				TextView textTv = (TextView) uDialog.findViewById(R.id.message);
				textTv.setText(Html.fromHtml("<font color=#555555>您未登录爱优惠网购宝，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
				uDialog.setCanceledOnTouchOutside(false);// 无DIALOG 以外点
				uDialog.show();
				okButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//去登录
						isShow = false;
						uDialog.dismiss();
						Intent intent = new Intent(goods_detail_taobao.this,sundry_login_page.class);
						startActivity(intent);
					}
				});
				cancleButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						//取消
						isShow = true;
						uDialog.dismiss();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the red-packet rules in a one-button dialog that closes only through its button.
	 */
	private void hongBaoTiShi(){
		final Dialog uDialog = new Update_Verson_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
		uDialog.setContentView(R.layout.hongbao_login_dialog);
		TextView textTitle = (TextView) uDialog.findViewById(R.id.pro_cvs);
		TextView textMessage = (TextView) uDialog.findViewById(R.id.message);
		textTitle.setText("红包规则提示");
		textMessage.setText(Html.fromHtml("<font color=#555555>\n登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
		final Button okButton = (Button)uDialog.findViewById(R.id.dialog_ok);
		uDialog.setCanceledOnTouchOutside(false);// 无DIALOG 以外点
		uDialog.show();
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uDialog.dismiss();
			}
		});
	}
	/**
	 * VIP login prompt. Its login button opens the VIP login page when fanli_mark is "G" and the
	 * general login page otherwise; cancelling sets isShow.
	 */
	private void vipTiShi(){
		final Dialog uDialog = new Fanli_login_Dialog(goods_detail_taobao.this, R.style.update_Dialog);
		uDialog.setContentView(R.layout.vip_login_dialog);
		final Button okButton = (Button)uDialog.findViewById(R.id.dialog_down_load);
		Button cancleButton = (Button)uDialog.findViewById(R.id.dialog_cancel);
		TextView textTv = (TextView) uDialog.findViewById(R.id.message);
		uDialog.setCanceledOnTouchOutside(false);// 无DIALOG 以外点
		uDialog.show();
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//去登录
				isShow = false;
				uDialog.dismiss();
				Intent intent;
				if(CNetTaskDaemonSvc.fanli_mark.equals("G")){
					intent = new Intent(goods_detail_taobao.this,vip_login_page.class);
				}else{
					intent = new Intent(goods_detail_taobao.this,sundry_login_page.class);
				}
				startActivity(intent);
			}
		});
		cancleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//取消
				isShow = true;
				uDialog.dismiss();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending timer message so FanLiTimeHandler cannot load the WebView after the
		// activity is destroyed.
		FanLiTimeHandler.removeCallbacksAndMessages(null);
		isShow = false;
	}
	
	@Override
	protected void onPause() {
		
		// Analytics pause is reported before the base class pauses.
		MobclickAgent.onPause(this);
		
		super.onPause();
	}
	
	/**
	 * Runs once when the rebate delay ends and sets isTimeOut first so fanLiHandler ignores later
	 * replies. Without a network it loads the disconnect page. If a reply already arrived it loads
	 * url, otherwise it loads url with the default rate appended and shows that rate. Example:
	 * defaultRate "0.1" gives 10, shown as "8.50%" under fanli_mark "F" (10 × 0.85) and "4.25%"
	 * otherwise (10 × 0.425).
	 */
	private Handler FanLiTimeHandler = new Handler() {
		public void handleMessage(Message msg) {   
			super.handleMessage(msg);   
			isTimeOut = true;
			if(!CheckNetWorkIsAvailable.detect(goods_detail_taobao.this)){
				webview.loadUrl("file:///android_asset/disconnect.html");
			}else{
				if(isHasFanLi){//请求超时但是已经加载完工
					webview.loadUrl(url);
				}else{
					// Appends the default rate, the case value tbk_timeout and the current session
					// id to url before loading it.
					url +="&ratetip_value="+defaultRate+"&ratetip_case=tbk_timeout"+"&sessionid="+CNetTaskDaemonSvc.sessionid_get();
					DecimalFormat df = new DecimalFormat("0.00");
					float f_default_rate = Float.parseFloat(defaultRate)*100;
					String str_default_rate = null;
					if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
						str_default_rate = df.format(f_default_rate*0.85)+"%";
						txtName.setTextSize(getFontSize());
						txtName.setText(Html.fromHtml("<font size='20'> 商品返利"+str_default_rate+"</font> <br><font size='10'>"+"以实际到账返利为准</font>"));
					}else{
						str_default_rate = df.format(f_default_rate*0.425)+"%";
						txtName.setTextSize(getFontSize());
						txtName.setText(Html.fromHtml("<font size='20'> 商品返利"+str_default_rate+"</font> <br><font size='10'>"+"以实际到账返利为准</font>"));
					}
					webview.loadUrl(url);
				}
			}
			// Checked after every branch, and isShow is then set, so a later timer run will not
			// raise the prompt again.
			if(!isShow){
				fanLiTiShi();
			}
			isShow = true;
		} 
	};
	/**
	 * Only the share request is handled. On RESULT_OK, each of the two result extras that is
	 * present gives a success toast when it equals "ok" and a failure toast otherwise.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_AUTH_SHARE_CODE:
			if (resultCode == RESULT_OK) {
				String xinLang_msg = data.getStringExtra("xinLang");
				if(xinLang_msg!=null){//是新浪所为
					if(xinLang_msg.equals("ok")){
						Toast.makeText(this, "新浪微博发布成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "新浪微博发布失败", Toast.LENGTH_SHORT).show();
					}
				}
				String qq_msg = data.getStringExtra("qq");
				if(qq_msg!=null){//是腾讯所为
					if(qq_msg.equals("ok")){
						Toast.makeText(this, "腾讯微博发布成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(this, "腾讯微博发布失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		default:
			break;
		}
	};
	/**
	 * Parses the commission reply. A null json or a result other than "success" posts what=0,
	 * which shows the default rate, and an empty arr does the same. Otherwise each row's
	 * commission_rate is posted as what=1, so with several rows the last one ends on the label.
	 * Returns true only when the success branch finishes. A missing key throws inside the JSON
	 * getters, and the catch then posts what=0 and returns false.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean dispatch_in_bk__fanlizhi(CNetTaskItem task) {
		try {
			JSONObject json_base = task.m_json_the;
			
			String sResult;
			if(null == json_base) sResult = "null_json";
			else sResult = json_base.getString("result");
			if(!sResult.equals("success")){
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);//发送消息
			}else{
				JSONArray aSheet = (JSONArray) json_base.get("arr");	
				//判断arr是否为空
				if(aSheet==null||aSheet.length()==0){
					Message msg = Message.obtain();
					msg.what = 0;
					fanLiHandler.sendMessage(msg);//发送消息
					return true;
				}
				// loadDataSize comes from the superclass and is set to the row count here, so the
				// loop visits every row.
				loadDataSize =  aSheet.length();
				for(int nIndexRow = 0; nIndexRow < loadDataSize && nIndexRow < aSheet.length(); ++nIndexRow){
					JSONObject json_row = aSheet.getJSONObject(nIndexRow);
					if(json_row != null){
						String commission_rate = json_row.getString("commission_rate");
						Message msg = Message.obtain();
						msg.what = 1;
						msg.obj = commission_rate;
						fanLiHandler.sendMessage(msg);//发送消息
					}
				}
				return true;
			}
		}catch (NullPointerException e) {
			Log.e(this.getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);//发送消息
				FileUtil.saveToFile(this.getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
		}catch (Exception e) {
			Log.e(this.getClass().getName(), "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what = 0;
				fanLiHandler.sendMessage(msg);//发送消息
				FileUtil.saveToFile(this.getClass().getName() + "." + "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(this.getClass().getName(),"run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
		} 
		return false;
	}
	/**
	 * what=0 shows the default rate and what=1 a row's commission rate. Both are scaled by 100 and
	 * then by 0.85 under fanli_mark "F" or by 0.425 otherwise. Once isTimeOut is set, neither
	 * changes the label. Example: commission_rate "0.2" shows "商品返利17.00%" with "F" and
	 * "商品返利8.50%" otherwise.
	 */
	private Handler fanLiHandler = new Handler(){//返利和获取返利信息句柄
		@Override   
		public void handleMessage(Message msg) {   
		   super.handleMessage(msg);   
		   // 处理消息   
		   try {
			   switch (msg.what){
			   case 0:
				   // isHasFanLi is set before any parsing, so the timer treats the reply as
				   // received even when the rate text fails to parse.
				   if(!isTimeOut){
						isHasFanLi = true;
						DecimalFormat df = new DecimalFormat("0.00");
						float f_default_rate = Float.parseFloat(defaultRate)*100;
						String str_default_rate = null;
						if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
							f_default_rate = (float) (f_default_rate*0.85);
							str_default_rate = df.format(f_default_rate)+"%";
							txtName.setText(Html.fromHtml("<font size='20'> 商品返利"+str_default_rate+"</font> <br><font size='10'>"+"以实际到账返利为准</font>"));
						}else{
							f_default_rate = (float) (f_default_rate*0.425);
							str_default_rate = df.format(f_default_rate)+"%";
							txtName.setText(Html.fromHtml("<font size='20'> 商品返利"+str_default_rate+"</font> <br><font size='10'>"+"以实际到账返利为准</font>"));
						}
					}
					// Applied even after the timeout; the timer sets the same size on its own
					// path.
					txtName.setTextSize(getFontSize());
				   break;
			   case 1:
				   if(!isTimeOut){
					   isHasFanLi = true;
					   String commission_rate =(String) msg.obj;
					   float f_rate = Float.parseFloat(commission_rate);
					   float f_yong_jin;
					   String str_yong_jin;
					   if(CNetTaskDaemonSvc.fanli_mark.equals("F")){
						   f_yong_jin = (float) (f_rate*0.85*100);
						   DecimalFormat df = new DecimalFormat("0.00");
						   str_yong_jin = df.format(f_yong_jin);
						   txtName.setText("商品返利"+str_yong_jin+"%");
					   }else{
						   f_yong_jin = (float) (f_rate*0.425*100);
						   DecimalFormat df = new DecimalFormat("0.00");
						   str_yong_jin = df.format(f_yong_jin);
						   txtName.setText("商品返利"+str_yong_jin+"%");
					   }
				   }
				   break;
			   }
		   } catch (Exception e) {
				e.printStackTrace();
		   }
		} 
	};	
	/**
	 * Supplies the three menu rows. It reads the activity's position and urlList to grey the
	 * previous row at the first item and the next row at the last one.
	 */
	public class ForwardAdapter extends BaseAdapter{
		private Context context;
		private LayoutInflater mInflater;
		
		public ForwardAdapter(Context c){
			context = c;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return forwardNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return forwardNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ForwardHolder holder;
			// Reuses the recycled row and its holder, inflating a new row only when none is passed
			// in.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.lsvw_taobao_baobei_forward_item, null);
				holder = new ForwardHolder();
				holder.ivForward = (ImageView) convertView.findViewById(R.id.ivForward);
				holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
				convertView.setTag(holder);
			}else{
				holder = (ForwardHolder) convertView.getTag();
			}
			final String name = forwardNameList.get(position);
			final Integer forward = forwardLogoList[position];
			if(name!=null){
				holder.txtName.setText(name);
				holder.txtName.setTextColor(Color.BLACK);
				if(position>0){
					if(position == 1){
						// Qualified with the activity name because the parameter position (the row
						// index) shadows the activity's item index.
						if(goods_detail_taobao.this.position == 0){
							holder.txtName.setTextColor(Color.GRAY);
						}
					}else{
						if(goods_detail_taobao.this.position == urlList.size()-1){
							holder.txtName.setTextColor(Color.GRAY);
						}
					}
				}
			}
			if(forward!=null){
				holder.ivForward.setImageResource(forward);
			}
			
			convertView.setClickable(true);
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//分享到微信
					if(name.equals(forwardNameList.get(0))){
						Intent intent = new Intent();
						intent.setClass(goods_detail_taobao.this,WXEntryActivity.class);
						// The shared link is url with the stored token cut out after "&sid=".
						// baobeiState is set on the application before the share activity starts.
						intent.putExtra("click_url", url.replace("&sid=" + access_token, "&sid="));
						intent.putExtra("pic_url", pic_url);
						intent.putExtra("title", title);
						KeeperSundrySetting app = (KeeperSundrySetting)getApplication();
						app.baobeiState = true;
						startActivityForResult(intent, REQUEST_AUTH_SHARE_CODE);
					}else if(name.equals(forwardNameList.get(1))){
						//上一件
						if(goods_detail_taobao.this.position-1<0){
							Toast.makeText(goods_detail_taobao.this, "已经是最前一件", Toast.LENGTH_SHORT).show();
						}else{
							goods_detail_taobao.this.position = goods_detail_taobao.this.position-1;
							url = urlList.get(goods_detail_taobao.this.position);
							title = nameList.get(goods_detail_taobao.this.position);
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					}else{
						//下一件
						if(goods_detail_taobao.this.position+1>urlList.size()-1){
							Toast.makeText(goods_detail_taobao.this, "已经是最后一件", Toast.LENGTH_SHORT).show();
						}else{
							goods_detail_taobao.this.position = goods_detail_taobao.this.position+1;
							url = urlList.get(goods_detail_taobao.this.position);
							title = nameList.get(goods_detail_taobao.this.position);
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					}
					// The menu is open whenever a row can be clicked, so this toggle closes it.
					showOrHidenForward();
				}
			});
			return convertView;
		}
		
		private class ForwardHolder{
			ImageView ivForward;
			TextView txtName;
		}
		
	}
	
	class JavaScriptInterface {
		/**
		 * Logs the received HTML at verbose level under the "html==" tag.
		 */
		public void getHTML(String html){
			Log.v("html==", html);
			html.replace("<head></head>","").replace("========","").replace("<body>\n","").replace("</body>","").replace("<html>","").replace("</html>","");
		}
	}
}
