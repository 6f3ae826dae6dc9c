/*
 * Shows one product page in a WebView and lets the user step to the previous or next entry of a
 * list passed in the launching Intent, share the current page, and see rebate, discount or
 * red-packet prompts. onCreate reads the Intent extras: "name" picks the header mode, and "url"
 * gets a ttid parameter plus a sid, which is a stored token or the installation id. It then wires
 * the buttons and loads either the page or a bundled offline page. In the "返利" mode it queues a
 * rebate-rate query, and dispatch_in_bk__fanlizhi turns the JSON reply into messages for
 * fanLiHandler, which writes the label. position, url and title are shared by the toolbar arrows
 * and the pop-up ForwardAdapter; every step reloads the page and refreshes the adapter so its
 * greyed entries follow position. isShow and isFanLiMode decide whether onResume shows the login
 * prompt.
 */
package busy.ranshine.wanggoubao.frame;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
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

public class goods_detail_paipai extends asynlist_general_activity {
	private WebView webview;
	private JavaScriptInterface aliasInHtml;
	// 返利属性
	private String TaoBaoConstParam_TTID = "";
	/**
	 * Current page address. It starts as the Intent url with ttid and sid appended; stepping
	 * replaces it with a raw urlList entry, which gets no ttid or sid.
	 */
	private String url = "";
	// 拼进url的淘宝令牌，分享时从链接中去掉
	private String access_token = "";
	private String youHuiName = "";
	/**
	 * Overwritten by the Intent extra and sent as goodsid_list in the rebate query.
	 */
	private String num_iid = "0";
	private TextView txtName, ntxtName, txtMode;

	// 头部
	private LinearLayout youHuiTop, noYouHuiTop;
	private ImageView fanLiShuoMing, ivReback, ivForward;
	private ImageView backImg, preImg, refImg;

	// 进度条
	private View progressBar;

	// 大量转发
	private RelativeLayout rlyForward;

	private ForwardAdapter forwar_adapter;

	/**
	 * Parallel to forwardLogoList: index 0 is share, 1 is previous, 2 is next. ForwardAdapter
	 * relies on these indices and compares names with entries 0 and 1 to pick the action, so the
	 * names must stay distinct.
	 */
	private List<String> forwardNameList = new ArrayList<String>(Arrays.asList(
			"分享", "上一件", "下一件"));
	private Integer[] forwardLogoList = { R.drawable.ic_share_for_money,
			R.drawable.web_back_dis, R.drawable.web_pre_dis };

	/**
	 * Index into urlList and nameList of the page shown; it is -1 only until onCreate reads the
	 * extra, which defaults to 0.
	 */
	private int position = -1;
	private ListView lvForward;

	// 用于查看前一个下一个网页使用
	private ArrayList<String> urlList, nameList;

	/**
	 * Matched in onActivityResult to recognise the share screen's result.
	 */
	private final int REQUEST_AUTH_SHARE_CODE = 4;

	/**
	 * Passed to the share screen together with the link and title.
	 */
	private String pic_url;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception during setup is logged and saved through FileUtil; the remaining setup
		// steps are then skipped instead of the activity crashing.
		try {
			super.onCreate(savedInstanceState);
			// Must run before setContentView, since Android rejects window features requested
			// after content is set.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.goodslist_detail_paipai_page_);

			
			//前移、后移、刷新
			backImg = (ImageView) findViewById(R.id.backImg);
			preImg = (ImageView) findViewById(R.id.preImg);
			refImg = (ImageView) findViewById(R.id.refImg);
			backImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// At index 0 this only shows a toast; otherwise it moves back one, e.g.
					// position 2 loads urlList[1]. The adapter is refreshed in both cases so the
					// previous and next rows recolour.
					if (position - 1 < 0) {
						Toast.makeText(goods_detail_paipai.this, "已经是最前一件",
								Toast.LENGTH_SHORT).show();
					} else {
						url = urlList.get(--position);
						title = nameList.get(position);
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}
			});
			
			preImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// True at the last index, e.g. size 3 and position 2 gives 3 > 2 and a toast
					// instead of a load.
					if (position + 1 > urlList.size() - 1) {
						Toast.makeText(goods_detail_paipai.this, "已经是最后一件",
								Toast.LENGTH_SHORT).show();
					} else {
						url = urlList.get(++position);
						title = nameList.get(position);
						webview.loadUrl(url);
					}
					forwar_adapter.notifyDataSetChanged();
				}
			});
			
			refImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 判断是否连接网络
					if (!CheckNetWorkIsAvailable.detect(goods_detail_paipai.this)) {
						webview.loadUrl("file:///android_asset/disconnect.html");
					} else {
						webview.loadUrl(url);
					}
				}
			});

			// 返回按钮
			ivReback = (ImageView) findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						finish();
					
				}
			});

			// 返利说明
			fanLiShuoMing = (ImageView) findViewById(R.id.fanLiShuoMing);
			fanLiShuoMing.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// app is the field from the base activity. An empty uid means not logged
						// in, which leads to the VIP prompt or the login dialog; a logged-in user
						// gets a rules dialog instead.
						if (app.uid.length() == 0) {
							if (goodslist_vip.isZheKou) {
								ntxtName.setText("登录VIP查看折扣码");
								vipTiShi();
							} else {
								Dialog uDialog = new Fanli_login_Dialog(
										goods_detail_paipai.this,
										R.style.update_Dialog);
								uDialog.setContentView(R.layout.fanli_login_dialog);
								Button okButton = (Button) uDialog
										.findViewById(R.id.dialog_down_load);
								Button cancleButton = (Button) uDialog
										.findViewById(R.id.dialog_cancel);
								TextView textTv = (TextView) uDialog
										.findViewById(R.id.message);
								textTv.setText(Html
										.fromHtml("<font color=#555555>您未登录爱优惠网购宝，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
								uDialog.setCanceledOnTouchOutside(false);
								uDialog.show();

								okButton.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Clearing isShow makes the next onResume check login
										// again, so returning from the login screen re-prompts if
										// the user is still not logged in.
										isShow = false;
										uDialog.dismiss();
										Intent intent = new Intent(
												goods_detail_paipai.this,
												sundry_login_page.class);
										startActivity(intent);
									}
								});

								cancleButton
										.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Setting isShow keeps onResume from showing the
												// prompt again.
												isShow = true;
												uDialog.dismiss();
											}
										});
							}
						} else {
							Dialog uDialog = new Update_Verson_Dialog(
									goods_detail_paipai.this, R.style.update_Dialog);
							uDialog.setContentView(R.layout.fanli_shuoming_dialog);
							TextView pro_cvs = (TextView) uDialog
									.findViewById(R.id.pro_cvs);
							TextView msg = (TextView) uDialog
									.findViewById(R.id.message);
							// isZheKou false shows the red-packet rules, true shows the rebate
							// rules.
							if (!goodslist_vip.isZheKou) {
								pro_cvs.setText("红包规则提示");
								msg.setText(Html
										.fromHtml("<font color=#555555>  登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
							} else {
								pro_cvs.setText("返利规则提示");
								msg.setText("去淘宝网/天猫下单，订单付款后并不能立即在爱优惠网购宝网上看到返利和订单哦，在确认收货后24小时内即可看到");
							}
							Button okButton = (Button) uDialog
									.findViewById(R.id.dialog_ok);
							uDialog.setCanceledOnTouchOutside(false);
							uDialog.show();

							okButton.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									uDialog.dismiss();
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			// 关闭
			ivReback = (ImageView) findViewById(R.id.ivReback);
			ivReback.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			// 大量转发
			ivForward = (ImageView) findViewById(R.id.ivForward);
			ivForward.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showOrHidenForward();
				}
			});

			rlyForward = (RelativeLayout) findViewById(R.id.rlyForward);
			final RelativeLayout rlyParent = (RelativeLayout) findViewById(R.id.rlyParent);
			rlyParent.setClickable(true);
			// Clicks, long clicks and touches on the parent all close the forward panel; the touch
			// and long-click handlers return false so the event is not consumed.
			rlyParent.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hidenForward();
				}
			});
			rlyParent.setLongClickable(true);
			rlyParent.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					hidenForward();
					return false;
				}
			});
			rlyParent.setOnTouchListener(new View.OnTouchListener() {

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
			// Size comes from getFontSize, which maps the screen width to 10 to 16.
			txtMode.setTextSize(getFontSize());
			
			// 返利网，淘宝自己的返利模式
			Intent intent = getIntent();
			num_iid = intent.getStringExtra("num_iid");
			title = intent.getStringExtra("title");
			youHuiName = intent.getStringExtra("name");
			// Only this comparison trims the name. "折扣" and "拍拍" set up headers without any query,
			// "红包" shows the other header with prompts, and any other value shows the plain
			// header.
			if (youHuiName.trim().equals("返利")) {
				isFanLiMode = true;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("正在查询商品返利...");
				//发起查询返利率的请求
					String str_uri = "goodsid_list="+num_iid;
					String sids = "&session=" + CNetTaskDaemonSvc.sessionid_get();
					
					
					net_add_task(
							-1L,
							8005, 
							CHelperMisc.getHostCgi("tbkurl")+str_uri+sids,
							null,
							false);
					
			} else if (youHuiName.equals("折扣")) {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("折扣模式购买");
				txtName.setText("折扣值为：");
			} else if (youHuiName.equals("红包")) {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);
				// With mark "F" and isZheKou, the discount code (the title) is shown along with an
				// explanation dialog. Without "F", isZheKou users are asked to log in as VIP. Both
				// branches show the red-packet rules when isZheKou is false.
				if (CNetTaskDaemonSvc.fanli_mark.equals("F")) {
					if (goodslist_vip.isZheKou) {
						ntxtName.setText("商品折扣码：" + title);
						Dialog uDialog = new Update_Verson_Dialog(
								goods_detail_paipai.this, R.style.update_Dialog);
						uDialog.setContentView(R.layout.vip_shuoming_dialog);
						TextView pro_cvs = (TextView) uDialog
								.findViewById(R.id.pro_cvs);
						TextView msg = (TextView) uDialog
								.findViewById(R.id.message);
						Button okButton = (Button) uDialog
								.findViewById(R.id.dialog_ok);
						uDialog.setCanceledOnTouchOutside(false);
						uDialog.show();

						okButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								uDialog.dismiss();
							}
						});
					}else{
						ntxtName.setText("商品详情页");
						hongBaoTiShi();
					}
				} else {
					if (goodslist_vip.isZheKou) {
						ntxtName.setText("登录VIP查看折扣码");
						vipTiShi();
					} else {
						ntxtName.setText("商品详情页");
						hongBaoTiShi();
					}
				}
			} else if (youHuiName.equals("拍拍")) {
				isFanLiMode = true;
				youHuiTop.setVisibility(View.VISIBLE);
				noYouHuiTop.setVisibility(View.GONE);
				txtMode.setText("返利模式购买");
				txtName.setText("商品详细信息");
			} else {
				isFanLiMode = false;
				youHuiTop.setVisibility(View.GONE);
				noYouHuiTop.setVisibility(View.VISIBLE);
			}

			url = intent.getStringExtra("url");
			KeeperSundrySetting app = ((KeeperSundrySetting)getApplication());
			// Example: "…?id=1" becomes "…?id=1&ttid=<version>&sid=" and then gets the token or
			// installation id appended below.
			url += "&" + "ttid=" + TaoBaoConstParam_TTID + app.s_str_product_release_ver + "&sid=";
			ServicePreferences preferenceService = new ServicePreferences(this);
			Map<String, String> preferences = preferenceService.getPreferences();
			// sid is the stored token when it is present and not blank; otherwise it is the
			// installation id.
			if (preferences != null && preferences.containsKey("taobao_access_token")) {
				String taobao_access_token = preferences.get("taobao_access_token");
				
				if (taobao_access_token != null && taobao_access_token.trim().length() != 0) {
					url += taobao_access_token;
					access_token = taobao_access_token;
				} else {
					url += KeeperInstallationId.id(this);
				}
			} else {
				url += KeeperInstallationId.id(this);
			}

			// urlList and nameList are expected to be parallel lists of equal length, with
			// position inside their range; both the arrows and the adapter index them directly.
			position = intent.getIntExtra("position", 0);
			urlList = intent.getStringArrayListExtra("urlList");
			nameList = intent.getStringArrayListExtra("nameList");

			pic_url = intent.getStringExtra("pic_url");

			lvForward = (ListView) findViewById(R.id.lvForward);

			webview = (WebView) findViewById(R.id.webview); // 实例化WebView对象
			webview.setVerticalScrollBarEnabled(false); // 禁止WebView垂直滚动条
			aliasInHtml = new JavaScriptInterface();

			// Registered only on API 17 and up, where page script can reach only methods marked
			// @JavascriptInterface.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webview.addJavascriptInterface(aliasInHtml, "aliasInHtml");
			}

			webview.setHorizontalScrollBarEnabled(false);// 启用或禁止WebView水平滚动条

			webview.requestFocus(); // 取得WebView的焦点
			WebSettings webSettings = webview.getSettings();
			webSettings.setSupportZoom(true);// 设置是否支持变焦：内置的缩放方法
			// Each load fetches from the network instead of reusing cached responses.
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setJavaScriptEnabled(true);// 设置是否支持JavaScript
			webSettings.setDomStorageEnabled(true);
			// android_asset pages such as the offline page still load, because this setting does
			// not cover asset URLs.
			webSettings.setAllowFileAccess(false);// 设置是否允许访问文件数据
			webview.setWebViewClient(new WebViewClient() {
				// Keeps followed links inside this WebView by returning true. The url field is not
				// updated, so refresh reloads the last listed item rather than the followed link.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					hideProgress();
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					showProgress();
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// 通过js把网页的Html传给aliasInHtml
					view.loadUrl("javascript:window.aliasInHtml.getHTML(''+document.getElementsByTagName('html')[0].innerHTML+'');");
					hideProgress();
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					handler.cancel(); // 证书无效时不加载
				}
			});

			progressBar = findViewById(R.id.show_request_progress_bar);

			forwar_adapter = new ForwardAdapter(this);
			lvForward.setAdapter(forwar_adapter);
			// Returns false so scrolling and taps still reach the page after the panel is hidden.
			webview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hidenForward();
					return false;
				}
			});

			// 获取焦点后,隐藏大量转发
			webview.setFocusable(true);
			webview.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						hidenForward();
					}
				}
			});
			// 判断是否连接网络
			if (!CheckNetWorkIsAvailable.detect(goods_detail_paipai.this)) {
				webview.loadUrl("file:///android_asset/disconnect.html");
			} else {
				webview.loadUrl(url);
			}
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"onCreate ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "onCreate ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"onCreate ==>" + e1.getMessage());
			}
		}
	}

	/**
	 * The first test reduces to width > 320. For example, 480 and 540 give 12, 720 gives 15, 1080
	 * gives 16, and 320 or less gives 10; setTextSize reads these as sp.
	 */
	private int getFontSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		if (screenWidth > 240 && screenWidth > 320) {
			// 低分辨率(480*800)
			if (screenWidth <= 480) {
				return 12;
			}
			// 中分辨率(540*960)
			if (screenWidth <= 540) {
				return 12;
			}
			// 高分辨率(720*1280)
			if (screenWidth <= 800) {
				return 15;
			}
			// 超高分辨率(1080*1920)
			return 16;
		}
		return 10;

	}

	// 显示或隐藏大量转发
	private void showOrHidenForward() {
		try {
			// The container and each of its children get the same visibility, flipping between
			// GONE and VISIBLE.
			int visibity = rlyForward.getVisibility() == View.GONE ? View.VISIBLE
					: View.GONE;
			for (int i = 0; i < rlyForward.getChildCount(); i++) {
				View view = rlyForward.getChildAt(i);
				view.setVisibility(visibity);
			}
			rlyForward.setVisibility(visibity);
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"showOrHidenForward ==>" + e1.getMessage());
			}
		}
	}

	private void hidenForward() {
		try {
			// Children are hidden as well as the container, matching what showOrHidenForward sets,
			// so the next toggle shows them again.
			for (int i = 0; i < rlyForward.getChildCount(); i++) {
				View view = rlyForward.getChildAt(i);
				view.setVisibility(View.GONE);
			}
			rlyForward.setVisibility(View.GONE);
		} catch (Exception e) {
			Log.e(getClass().getName(),
					"showOrHidenForward ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "."
						+ "showOrHidenForward ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"showOrHidenForward ==>" + e1.getMessage());
			}
		}
	}

	// 大量转发的适配器
	public class ForwardAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;

		/**
		 * Serves the three share, previous and next rows of the forward panel. getView's position
		 * parameter shadows the activity field, hence the explicit
		 * goods_detail_paipai.this.position.
		 */
		public ForwardAdapter(Context c) {
			this.context = c;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return forwardNameList.size();
		}

		public Object getItem(int position) {
			return forwardNameList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ForwardHolder holder;
			// Recycled rows keep their holder in the tag, so the views are looked up only on
			// inflation.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.lsvw_taobao_baobei_forward_item, null);
				holder = new ForwardHolder();

				holder.ivForward = (ImageView) convertView
						.findViewById(R.id.ivForward);
				holder.txtName = (TextView) convertView
						.findViewById(R.id.txtName);
				convertView.setTag(holder);
			} else {
				holder = (ForwardHolder) convertView.getTag();
			}

			final String name = forwardNameList.get(position);
			Integer forward = forwardLogoList[position];

			if (name != null) {
				holder.txtName.setText(name);
				// Reset to black first because recycled rows may still be grey from an earlier
				// state.
				holder.txtName.setTextColor(Color.BLACK);
				if (position > 0) {
					// 如果是上一个，判断之前是否没有了
					if (position == 1) {
						if (goods_detail_paipai.this.position == 0) {
							holder.txtName.setTextColor(Color.GRAY);
						}
					} else {// 如果是下一个，判断之后是否没有了
						if (goods_detail_paipai.this.position == urlList.size() - 1) {
							holder.txtName.setTextColor(Color.GRAY);
						}
					}
				}
			}

			if (forward != null) {
				holder.ivForward.setImageResource(forward);
			}

			convertView.setClickable(true);

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (name.equals(forwardNameList.get(0))) {// 大量转发按钮
						Intent intent = new Intent();
						intent.setClass(goods_detail_paipai.this,
								WXEntryActivity.class);
						// Removes the token from the shared link; a link whose sid holds the
						// installation id is left unchanged.
						intent.putExtra("click_url", url.replace("&sid=" + access_token, "&sid="));
						intent.putExtra("pic_url", pic_url);
						intent.putExtra("title", title);

						KeeperSundrySetting app = ((KeeperSundrySetting) getApplication());
						app.baobeiState = true;

						goods_detail_paipai.this.startActivityForResult(
								intent, REQUEST_AUTH_SHARE_CODE);
					} else if (name.equals(forwardNameList.get(1))) {// 上一页
						if (goods_detail_paipai.this.position - 1 < 0) {
							Toast.makeText(goods_detail_paipai.this, "已经是最前一件",
									Toast.LENGTH_SHORT).show();
						} else {
							url = urlList.get(--goods_detail_paipai.this.position);
							title = nameList.get(goods_detail_paipai.this.position);
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					} else { // 下一页
						if (goods_detail_paipai.this.position + 1 > urlList.size() - 1) {
							Toast.makeText(goods_detail_paipai.this, "已经是最后一件",
									Toast.LENGTH_SHORT).show();
						} else {
							url = urlList.get(++goods_detail_paipai.this.position);
							title = nameList.get(goods_detail_paipai.this.position);
							webview.loadUrl(url);
						}
						forwar_adapter.notifyDataSetChanged();
					}
					// The panel is visible when a row is clicked, so this toggle closes it after
					// any action.
					showOrHidenForward();
				}
			});

			return convertView;
		}

		private class ForwardHolder {
			ImageView ivForward;
			TextView txtName;
		}
	}

	// 显示或隐藏网页加载进度
	private void showProgress() {
		// Runs at once when already on the UI thread and is posted otherwise, so any caller can
		// use it.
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
				// INVISIBLE keeps the bar's layout space, so the page does not shift when it
				// hides.
				progressBar.setVisibility(View.INVISIBLE);
			}
		});
	}

	// 返利设置
	private boolean isFanLiMode = false;

	/**
	 * While false, the next onResume runs fanLiTiShi. onResume then sets it true, and only the
	 * login button clears it again.
	 */
	private boolean isShow = false;

	@Override
	protected void onResume() {
		try {
			super.onResume();
			MobclickAgent.onResume(this);
			// The first resume after creation always checks; later resumes check only after a
			// login button cleared the flag.
			if (isShow == false) {
				this.fanLiTiShi();
			}
			isShow = true;
		} catch (Exception e) {
			Log.e(getClass().getName(), "onResume ==>" + e.getMessage());
			try {
				FileUtil.saveToFile(getClass().getName() + "." + "onResume ==>"
						+ e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
	}

	private void fanLiTiShi() {
		// Prompts only when the user is not logged in and the page is in a rebate mode.
		if (app.uid.length() == 0 && isFanLiMode) {
			Dialog uDialog = new Fanli_login_Dialog(goods_detail_paipai.this,
					R.style.update_Dialog);
			uDialog.setContentView(R.layout.fanli_login_dialog);
			Button okButton = (Button) uDialog
					.findViewById(R.id.dialog_down_load);
			Button cancleButton = (Button) uDialog
					.findViewById(R.id.dialog_cancel);
			TextView textTv = (TextView) uDialog.findViewById(R.id.message);
			textTv.setText(Html
					.fromHtml("<font color=#555555>您未登录爱优惠网购宝，登录之后购买可以获得返利哦！</font> <font color=#FD6F0B>(未登录将无法获得返利)</font>"));
			uDialog.setCanceledOnTouchOutside(false);
			uDialog.show();

			okButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isShow = false;
					uDialog.dismiss();
					Intent intent = new Intent(goods_detail_paipai.this,
							sundry_login_page.class);
					startActivity(intent);
				}
			});

			cancleButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isShow = true;
					uDialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so a fresh creation of this screen starts with the prompt due.
		isShow = false;
	}

	@Override
	protected void onPause() {
		// Paired with the analytics onResume call so each visit is recorded as a session.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	// js调用此函数得到网页的Html
	class JavaScriptInterface {
		/**
		 * Called from page script after each load, on a WebView background thread rather than the
		 * UI thread, and logs the markup.
		 */
		@JavascriptInterface
		public void getHTML(String html) {
			Log.v("html==", html);
			html=html.replace("<head></head>", "").replace("========", "").replace("<body>\n", "").replace("</body>", "").replace("<html>", "").replace("</html>", "");
		}
	}

	// 红包提示窗
	private void hongBaoTiShi() {
		// Informational only: its single OK button just dismisses.
		Dialog uDialog = new Update_Verson_Dialog(goods_detail_paipai.this,
				R.style.update_Dialog);
		uDialog.setContentView(R.layout.hongbao_login_dialog);
		TextView pro_cvs = (TextView) uDialog.findViewById(R.id.pro_cvs);
		TextView msg = (TextView) uDialog.findViewById(R.id.message);
		pro_cvs.setText("红包规则提示");
		msg.setText(Html
				.fromHtml("<font color=#555555>\n登录VIP账号，挑选红包专区的商品获得所购买商品的红包，下单并确认收货后返回个人中心激活红包</font> <font color=#FD6F0B>(在确认收货后24小时内可在个人中心看到红包和订单)</font>"));
		Button okButton = (Button) uDialog.findViewById(R.id.dialog_ok);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				uDialog.dismiss();
			}
		});
	}

	// vip提示窗
	private void vipTiShi() {
		Dialog uDialog = new Fanli_login_Dialog(goods_detail_paipai.this,
				R.style.update_Dialog);
		uDialog.setContentView(R.layout.vip_login_dialog);
		Button okButton = (Button) uDialog.findViewById(R.id.dialog_down_load);
		Button cancleButton = (Button) uDialog.findViewById(R.id.dialog_cancel);
		TextView textTv = (TextView) uDialog.findViewById(R.id.message);
		uDialog.setCanceledOnTouchOutside(false);
		uDialog.show();

		// Mark "G" opens the VIP login screen; any other mark opens the general login. isShow is
		// cleared so the prompt is re-checked on return.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShow = false;
				uDialog.dismiss();
				Intent intent;
				if (CNetTaskDaemonSvc.fanli_mark.equals("G")) {
					intent = new Intent(goods_detail_paipai.this,
							vip_login_page.class);
				} else {
					intent = new Intent(goods_detail_paipai.this,
							sundry_login_page.class);
				}
				startActivity(intent);
			}
		});

		cancleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShow = true;
				uDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share screen may return "xinLang" and "qq" extras. Each one present shows a success
		// toast when it equals "ok" and a failure toast otherwise; absent keys show nothing.
		switch (requestCode) {
		case REQUEST_AUTH_SHARE_CODE:
			if (resultCode == RESULT_OK) {
				String xinLang_msg = data.getStringExtra("xinLang");
				if (xinLang_msg != null) {
					if (xinLang_msg.equals("ok")) {
						Toast.makeText(goods_detail_paipai.this, "新浪微博发布成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(goods_detail_paipai.this, "新浪微博发布失败",
								Toast.LENGTH_SHORT).show();
					}
				}
				String qq_msg = data.getStringExtra("qq");
				if (qq_msg != null) {
					if (qq_msg.equals("ok")) {
						Toast.makeText(goods_detail_paipai.this, "腾讯微博发布成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(goods_detail_paipai.this, "腾讯微博发布失败",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Reports only through fanLiHandler messages instead of touching views, so the label is
	 * written on the handler's thread. Returns true only for a success reply, including one with
	 * no rows.
	 */
	@Override
	public boolean dispatch_in_bk__fanlizhi( CNetTaskItem task)
	{
		try {
			JSONObject json_base = task.m_json_the;
			String sResult ;
			// A null reply becomes "null_json" and takes the failure path: message 0 and false.
			if( json_base== null) sResult= "null_json";
			else sResult = json_base.getString("result");
			if( !sResult.equals("success") )
			{
				Message msg = Message.obtain();
				msg.what=0;
				fanLiHandler.sendMessage(msg);
				return false;
			}

			
			//分析查询返利后的json数据
			JSONArray aSheet = (JSONArray) json_base
					.get("arr");
			// An empty array sends "no rebate" but still returns true, since the query itself
			// succeeded.
			if(aSheet == null || aSheet.length() == 0){
				Message msg = Message.obtain();
				msg.what=0;
				fanLiHandler.sendMessage(msg);
				return true;
			}
			// Stores the row count in loadDataSize, a field this class does not declare.
			loadDataSize = aSheet.length() ;
			
			for (int nIndexRow = 0; nIndexRow < loadDataSize&& nIndexRow < aSheet.length(); ++nIndexRow)
			{
				// json_row 中为一行数据
				//得到节点base中的一个元素	
				JSONObject json_row = aSheet.getJSONObject(nIndexRow);
				//判断json是否为空，是否有效
				if( json_row == null) continue;
				
				
				
				//得到返利率
				String  commission_rate = json_row.getString("commission_rate");
				
				// One message per row, so with several rows the last rate is the one left on the
				// label. Example: a reply like
				// {"result":"success","arr":[{"commission_rate":"0.05"}]} ends as "商品返利5.00%".
				Message msg = Message.obtain();
				msg.what=1;
				msg.obj=commission_rate;
				fanLiHandler.sendMessage(msg);
				
			
			}
			
			return true;

	} 
		catch (NullPointerException e) {
			Log.e(getClass().getName(),
					"run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				// Each failure path sends message 0 before saving the log, so the label never
				// stays on the querying text.
				Message msg = Message.obtain();
				msg.what=0;
				fanLiHandler.sendMessage(msg);
				FileUtil.saveToFile(getClass().getName() + "."
						+ "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
		}
		catch (Exception e) {
			Log.e(getClass().getName(),
					"run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			try {
				Message msg = Message.obtain();
				msg.what=0;
				fanLiHandler.sendMessage(msg);
				FileUtil.saveToFile(getClass().getName() + "."
						+ "run_in_back_thread__copy_data_to_ui__list ==>" + e.getMessage());
			} catch (IOException e1) {
				Log.e(getClass().getName(),
						"run_in_back_thread__copy_data_to_ui__list ==>" + e1.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Shown as the discount code, passed to the share screen, and updated whenever the user steps
	 * through the list.
	 */
	private String title=null;
	private List<String> fanLiList = new ArrayList<String>();
	private ArrayAdapter<String> fanLiAdapter = null;
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * activity.
	 */
	private Handler fanLiHandler = new Handler(){
		public void handleMessage(Message msg) {
			try {
			switch(msg.what){
				//不存在此商品的返利
				case 0:
					// Message 0 covers a failed reply, an empty result and any parse error.
					txtName.setText("商品无返利");
					break;
				//显示商品返利率
				case 1:
					String commission_rate = (String) msg.obj;
					//计算返利率
					float rate = Float.parseFloat(commission_rate)*100;
					DecimalFormat format = new DecimalFormat("0.00");
					commission_rate = format.format(rate);
					txtName.setText("商品返利"+commission_rate+"%");
					break;
					default:
						break;
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
	};


}
