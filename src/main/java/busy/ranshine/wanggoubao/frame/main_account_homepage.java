/*
 * Runs the account home page: it shows the user's nick, the Taobao avatar and balance figures, and
 * opens the withdrawal, withdrawal-history, Taobao order, cart and login pages. onCreate inflates
 * the home layout once. Each onResume then picks the layout from back (1 home, 2 login), fills the
 * nick, reloads preferences, binds CTaoBaoInfoService and calls get_user_infor. When the service
 * connects, its avatar URI goes to loadLogo, and the two asynload_event_update overrides put the
 * fetched bitmap and balance figures on screen. Results from sub-pages set str_login and back,
 * which the following onResume reads.
 */
package busy.ranshine.wanggoubao.frame;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import busy.ranshine.wanggoubao.frame.user.ui_user_tixian_page;
import busy.ranshine.wanggoubao.frame.user.ui_user_tixianhistory_page;
import busy.ranshine.wanggoubao.frame.user.webview_taobao_user_trading_history;
import busy.ranshine.wanggoubao.service.ServicePreferences;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;
import busy.ranshine.wanggoubao.service.broadcast.CTaoBaoInfoService;
import busy.ranshine.wanggoubao.service.broadcast.ITaoBao;
import busy.ranshine.wanggoubao.setting.KeeperApplicationActivity;
import busy.ranshine.wanggoubao.setting.KeeperSundrySetting;
import busy.ranshine.wanggoubao.tool.CHelperMisc;
import busy.ranshine.wanggoubao.tool.FileUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.trasin.wanggoubao.R;

/**
 * Work goes to the superclass queue through add_task_to_asynload, and each finished CNetTaskItem
 * comes back through the asynload_event_update_icon and asynload_event_update_json overrides.
 */
public class main_account_homepage  extends asynload_general_activity
{
	LayoutInflater  	m_inflater;
	/**
	 * The current root view; every inflate in onCreate or onResume replaces it.
	 */
	View       			m_vwThe;
	private TextView	txtLoginTaobao;
	private ImageView 	imageView;
	private String		str_icon_uri		= "";
	/**
	 * The nick from a successful Taobao sign-in result; it stays empty until one arrives, and
	 * initData prefers it over the application's display name.
	 */
	private String      str_login       	= "";
	private String		str;
	/**
	 * A snapshot of the preferences, taken in each onResume; click reads the Taobao access token
	 * from it.
	 */
	private Map<String, String> 			mapParams	= null;
	/**
	 * Supplies mapParams, while preferencesService below is used only to save AppRunState on exit.
	 */
	private ServicePreferences 	preferenceService;
	private ServicePreferences 	preferencesService;
	private Intent messageIntent;
	private ServiceConnection conn	= new TaoBaoServiceConnection();
    private       final int REQUEST_AUTH_TAOBAO_CODE       		= 1;
    private       final int  MSGID_NOTIFY_NET_VIP      		= 7;
	/**
	 * True only between a successful bindService and the next unbind, so onPause and onDestroy
	 * never unbind a connection that is not bound.
	 */
	private boolean isBind = false;
	private ITaoBao iTaoBao;
	private       final int REQUEST_UI_USER_SIGNIN          	= 5;
	private       final int REQUEST_UI_USER_LOGIN_BUTTON      	= 6;
	/**
	 * Page state: 1 shows the home layout, 2 the login layout; a REQUEST_UI_USER_SIGNIN result
	 * sets it, and the login submit button or get_user_infor(2) resets it to 1.
	 */
	private int back = 1;
	/**
	 * Holds onResume off the first rebuild only in name: onCreate clears it, so later resumes take
	 * the rebuild branch.
	 */
	private boolean isFirstCreate = true;
	private MyDialog dialog;
	/**
	 * Set by loadLogo and read when the icon arrives, so the bitmap is saved under the name from
	 * the latest loadLogo call.
	 */
	private String imageName;
	
 	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// Must come before setContentView below, since Android rejects window features
			// requested after content is added.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 

			preferencesService = new ServicePreferences(this);     //查找配置文件 
			m_inflater           = this.getLayoutInflater();
	    	preferenceService = new ServicePreferences(main_account_homepage.this);		
	    	// On a fresh instance back is 1 and isFirstCreate is true, so the home layout is
	    	// always inflated here.
	    	if(back == 1 && isFirstCreate)
	    	{
				m_vwThe           = m_inflater.inflate(R.layout.frame_myhomepage, null);
				this.setContentView(m_vwThe);
				initControl();
				
				net_shift_page_id();

	    	}
	    	isFirstCreate = false;
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(), "onCreate ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "." + "onCreate ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "onCreate ==>" + e1.getMessage());
			}
		}
	}
 	
	/*
	 * Description:初始化控件
	 */
	private void initControl()
	{
		try
		{
			imageView = (ImageView)findViewById(R.id.imgIconTaobao);
			txtLoginTaobao   = (TextView)findViewById(R.id.txtLoginTaobao);

 		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(), "initControl ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "." + "initControl ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "initControl ==>" + e1.getMessage());
			}
		}
	}

	/*
	 * Description:初始化数据
	 */
	private void initData()
	{
		try
		{
			/* txtLoginTaobao默认值 */
			KeeperSundrySetting app = (KeeperSundrySetting)getApplication();
			// The nick that the Taobao sign-in returned stands first; a blank display name falls back to
			// the "not bound" text.
			if(str_login != null && str_login.length() != 0)
			{
				txtLoginTaobao.setText(str_login);
			}else if(app != null && app.get_display().trim().length() != 0)
			{
				txtLoginTaobao.setText(app.get_display());
			}else
			{
				txtLoginTaobao.setText(R.string.zhifubao_not_bangding);
			}
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(), "initData ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "." + "initData ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "initData ==>" + e1.getMessage());
			}
		}
	}

    /*
     * Description：当页面进入后台运行时，回调此事件
     */
 	@Override
    protected void onPause() 
    {
		try
		{
			super.onPause();
			
			// Binding happens in every onResume, so unbinding on each pause keeps binds from
			// piling up across resumes.
			if (isBind)
			{
				isBind = false;
				unbindService(conn);
			}

		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(), "onPause ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "." + "onPause ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "onPause ==>" + e1.getMessage());
			}
		}
    }
 	
 	/**
 	 * Armed by the first Back press and cleared by the timer task; tExit is cancelled in
 	 * onDestroy.
 	 */
 	boolean isExit = false;
	Timer tExit = new Timer();
	
	/**
	 * A new task for each first press, since a TimerTask runs only once. On the timer thread it
	 * disarms exit.
	 */
	TimerTask task()
	{
		return new TimerTask()
		{
			@Override
			public void run()
			{
				isExit = false;
			}
		};
	}
	
	/*
	 * Description：点击物理键盘事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{   
		boolean bl = true;
		try 
		{
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(!isExit)
				{
					isExit = true;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
					// Gives a 2000 ms window: a second Back inside it takes the exit branch, and a
					// later one only shows the toast again.
					tExit.schedule(task(), 2000);
				}
				else
				{
					// The run state is saved before the process is killed, because nothing in this
					// process runs after killProcess.
					preferencesService.save("AppRunState","false");   //将软件设置成停止状态
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				bl = true;
			}
			else
				bl = super.onKeyDown(keyCode, event);
		} catch (Exception e) 
		{
			Log.e(this.getClass().getName(), "onKeyDown ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "  " + "onKeyDown ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "onKeyDown ==>" + e1.getMessage());
			}
		}
		return bl;
	}
	
 	/*
	 * Description:页面控件点击事件
	 */
	public void click(View v)
	{
			// Dispatches on the clicked view's id; an id matching no branch does nothing.
			if(v.getId() == R.id.rlTixianHistory)
			{				//提现历史
				Intent intent = new Intent();
				intent.setClass(this, ui_user_tixianhistory_page.class);
				startActivity(intent);
			}else if(v.getId() == R.id.bnGotoTaobaoOrderlist)
			{			//访问淘宝的订单列表
				Intent taoBaoIntent = new Intent();
				taoBaoIntent.setClass(this, webview_taobao_user_trading_history.class);
				startActivityForResult(taoBaoIntent, REQUEST_AUTH_TAOBAO_CODE);
			}else if(v.getId() == R.id.bnGotoTaobaoGouwuche)
			{		    //查看淘宝的购物车  
				// With a non-empty token the cart page opens directly; without one, the Taobao
				// page opens for sign-in, just like the order-list button.
				if(mapParams.containsKey("taobao_access_token") && mapParams.get("taobao_access_token") != null &&
	        			mapParams.get("taobao_access_token").length() != 0)
				{
					String str_url = "http://d.m.taobao.com/my_bag.htm?&sid=";
					String str_name = "我的购物车";
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), goods_detail1.class);
					intent.putExtra("name", str_name);
					intent.putExtra("url", str_url);
					startActivity(intent);
				}else{
					Intent taoBaoIntent = new Intent();
					taoBaoIntent.setClass(this, webview_taobao_user_trading_history.class);
					startActivityForResult(taoBaoIntent, REQUEST_AUTH_TAOBAO_CODE);
				}
			}
			else if(v.getId() == R.id.rlyTaoBao)
			{
				KeeperSundrySetting app = (KeeperSundrySetting)getApplication();
				// A null or blank uid means no user is logged in, so a dialog asks for login
				// instead of opening the withdrawal page.
				if(app.uid == null || app.uid.trim().length() == 0)
				{
					new AlertDialog.Builder(this)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dlg, int sel)
								{
									dlg.dismiss();
								}
							})
							.setTitle("提示：")
							.setMessage("请先登录再进行提现")
							.show();
				}else
				{

					Intent intent = new Intent();
			  		intent.setClass(this, ui_user_tixian_page.class);
					startActivity(intent);
				}
			}
			
	}
	
	/*
	 * Description：完成两个页面间状态的切换
	 */
	@Override
 	protected void onResume() 
	{
		try 
		{
			super.onResume();
		
			// isFirstCreate is cleared at the end of the first onCreate, so every resume rebuilds the
			// home page and looks its views up again.
			if(back == 1 && !isFirstCreate){
				m_vwThe           = m_inflater.inflate(R.layout.frame_myhomepage, null);
				this.setContentView(m_vwThe);
				initControl();
			}
			//登陆
			if(back == 2){
				// The login layout replaces the home layout; its submit button sets back to 1 and
				// calls get_user_infor(1), which queues the balance request or opens the login
				// page.
				m_vwThe           = m_inflater.inflate(R.layout.user_login, null);
				this.setContentView(m_vwThe);
				
				ImageView ivSubmit = (ImageView)findViewById(R.id.ivSubmit);
				ivSubmit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						back = 1;
						get_user_infor(back);
					}
				});
			}
			
			// initData runs on whichever layout was just set, and mapParams is refreshed before
			// the service bind so that click sees current preferences.
			initData();
			mapParams = preferenceService.getPreferences();
			messageIntent = new Intent(this, CTaoBaoInfoService.class);
			isBind = bindService(messageIntent, conn, BIND_AUTO_CREATE);
			
			// Registers this instance with KeeperApplicationActivity on each resume.
			KeeperApplicationActivity.SetMainActivity(this);
			
			/* 判断进入已登录页面还是未登录页面 */
			get_user_infor(back);
			
		}
		catch (Exception e)
		{
			Log.e(this.getClass().getName(), "onResume ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "  " + "onResume ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "onResume ==>" + e1.getMessage());
			}
		}
    }
 	
 	/*
	 * Description:当进入销毁时间
	 */
	@Override
    protected void onDestroy() 
    {
		try 
		{
			super.onDestroy();
			// Stops the timer thread so no exit-reset task runs after the activity is gone.
			tExit.cancel();
			if (isBind)
			{
				isBind = false;
				unbindService(conn);
			}
		} catch (Exception e)
		{
			Log.e(this.getClass().getName(), "onDestroy===> " + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "." + "onDestroy ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "onDestroy ==>" + e1.getMessage());
			}
		}
    }
 	
	/*
	 * Description：从子页面传递值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) 
	{
		switch (requestCode) 
		{
		// The request code of both Taobao launches in click.
		case REQUEST_AUTH_TAOBAO_CODE:
			if (resultCode == RESULT_OK)
			{
	    		   String taobao_user_nick_value = data.getStringExtra("taobao_user_nick"); //从data中取得存的值
	    		   txtLoginTaobao.setText(taobao_user_nick_value);
	    		   // onResume runs next and rebuilds the page; initData shows the nick again from here.
	    		   str_login = taobao_user_nick_value;
			}
			break;
		case REQUEST_UI_USER_SIGNIN:
			if (resultCode == RESULT_OK)
			{
				// A "back" extra of "2", for example, sets back to 2, so the onResume that follows
				// shows the login layout; a null or empty extra leaves back unchanged.
				String s = data.getStringExtra("back");
				if(s != null && !s.equals("")){
					back = Integer.parseInt(s);
				}
			}
			break;
		default:
			break;
		}

		return;
	}

	/*
	 * Description:将double类型的钱转化为int类型
	 */
	protected  String format_price_value(double fValue){
		String  str_return  = "";
		long part_b   = 0;
		long part_a = 0;
		// Turns an amount into a count of hundredths: zero or below gives "0个", and 0.46 gives
		// round(46.0) % 100 = 46, so "46个".
		if (fValue <= 0){
			str_return = "0个";
		}else if (fValue<1){
			part_b = Math.round(fValue * 100) % 100;
			str_return = String.valueOf(part_b)+"个";
		}else{
			// The cast binds before the multiply, so 12.5 gives part_a = 1200 and part_b =
			// round(50.0) % 100 = 50, giving "1250个".
			part_a = (long)fValue * 100;
			part_b = Math.round((fValue - (long) fValue) * 100) % 100;
			long result = part_a + part_b;
			str_return = String.valueOf(result)+"个";
		}
		return str_return;
	}
	
	
	private Handler taobaoHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				// Asks the bound service for the avatar URI and hands it to loadLogo; any failure,
				// such as iTaoBao being null, is logged and leaves the avatar as it was.
				str_icon_uri = iTaoBao.getTaoBaoInfo();
				loadLogo(str_icon_uri);
				}catch (Exception e)
			{
				Log.e(this.getClass().getName(), "handleMessage ==>" + e.getMessage());
				try
				{
					FileUtil.saveToFile((this.getClass().getName() + "." + "handleMessage ==>" + e.getMessage()));
				} catch (IOException e1)
				{
					Log.e(this.getClass().getName(), "handleMessage ==>" + e1.getMessage());
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private class TaoBaoServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The binder is cast directly, which works when the service returns an object that
			// implements ITaoBao.
			iTaoBao = (ITaoBao) service;

			/* 处理消息 */
			// Calls handleMessage directly, so the logo lookup runs at once on this callback's
			// thread rather than through the message queue.
			taobaoHandler.handleMessage(Message.obtain());
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// Cleared so that later calls through taobaoHandler fail inside its try block and are
			// logged.
			iTaoBao = null;
		}
	}
	
	private void loadLogo(String str_uri){
		try 
		{
			if(str_uri != null && str_uri.trim().length() != 0)
			{
				/* 获取头像的名称 */
				int index = str_uri.lastIndexOf("/");
				imageName = str_uri.substring(index + 1);
				// A null or blank URI queues nothing, so the avatar keeps its earlier image.
				add_task_to_asynload(1, 50001, str_uri, "", true);
			}
		} catch (Exception e)
		{
			Log.e(this.getClass().getName(), "loadLogo===> " + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "." + "loadLogo ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "loadLogo ==>" + e1.getMessage());
			}

		}
	}
	
	@Override
    protected boolean asynload_event_update_icon(CNetTaskItem task) 
	{
    	boolean  bl = false;
    	try 
		{
			// A task with no bitmap leaves the avatar and saved file alone but still returns true;
			// only an exception returns false.
			if(task.m_icon_the != null)
			{
				//更新头像并保存到本地
				imageView.setImageBitmap(task.m_icon_the);
				FileUtil.saveImageLogo(task.m_icon_the, imageName);
			}
			bl = true;
		} catch (Exception e)
		{
			Log.e(this.getClass().getName(), "sync_task_update_copy_data_to_ui_item_icon===> " +
					e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "." + "sync_task_update_copy_data_to_ui_item_icon ==>" +
								e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "sync_task_update_copy_data_to_ui_item_icon ==>" + e1.getMessage());
			}

		}
    	return bl;
    }
	

	/**
	 * With a non-empty uid, queues the balance request. Without one, state 1 opens the login page
	 * for REQUEST_UI_USER_SIGNIN. State 2 only resets back to 1.
	 */
	public void get_user_infor(int state){
		try 
		{
			KeeperSundrySetting app = (KeeperSundrySetting)getApplication();
			if(app != null && app.uid != null && app.uid.length()>0)
			{
				// Only reached with a non-empty uid, so the query is "uid=" plus that uid,
				// appended to the user.balance CGI address.
				String  reqs = String.format("uid=%s",
						((app != null && app.uid != null && app.uid.length()>0)?app.uid:""));
				add_task_to_asynload(-1,50002, CHelperMisc.getHostCgi("user.balance") + (reqs),"",false);
			}else{
				if(state == 1){
					Intent intent = new Intent();
			  		intent.setClass(this, sundry_login_page.class);
					startActivityForResult(intent, REQUEST_UI_USER_SIGNIN); 
				}else if(state == 2){
					back = 1;
				}
			}
		} catch (Exception e)
		{
			Log.e(this.getClass().getName(), "get_user_infor ==>" + e.getMessage());
			try
			{
				FileUtil.saveToFile((this.getClass().getName() + "." + "get_user_infor ==>" + e.getMessage()));
			} catch (IOException e1)
			{
				Log.e(this.getClass().getName(), "get_user_infor ==>" + e1.getMessage());
			}

		}
	}
	
	@Override
    protected boolean asynload_event_update_json(CNetTaskItem task) 
	{
		KeeperSundrySetting app = (KeeperSundrySetting) getApplication();
	 	if(app != null)
	 	{
	 		// The application object parses the task result into its fields first; the figures
	 		// below read those fields.
	 		app.set_userinfor_by_login_result(task);
			if(app.mFanliSumAll != null)
			{
			    /* 精算金额 */
			    double fVol = Double.parseDouble(app.mFanliSumAll) - Double.parseDouble(app.mTixianPaid) - Double.parseDouble(app.mTixianWait);
				// Each field is written only if the current content view has it, so a layout
				// without these ids is left unchanged.
				if(findViewById(R.id.tvVolValue) != null)
					((TextView)findViewById(R.id.tvVolValue)).setText(format_price_value(fVol));
				if(findViewById(R.id.tvWaitValue) != null)
					((TextView)findViewById(R.id.tvWaitValue)).setText(format_price_value(Double.parseDouble(app.mTixianWait)));
				if(findViewById(R.id.tvTixianPaiedValue) != null)
					((TextView)findViewById(R.id.tvTixianPaiedValue)).setText(format_price_value(Double.parseDouble(app.mTixianPaid)));

				if(findViewById(R.id.tvTixianSumValue) != null)
					((TextView)findViewById(R.id.tvTixianSumValue)).setText(format_price_value(Double.parseDouble(app.mFanliLeiji)));

				if(findViewById(R.id.tvTixianMonthValue) != null)
					((TextView)findViewById(R.id.tvTixianMonthValue)).setText(format_price_value(Double.parseDouble(app.mFanliSumMonth)));
				
				Log.v("myhomepage", "myhomepage set_userinfor_by_login_result " + app.uid + "," +app.zfbuser + "," +app.zfbname+","+
						app.mTixianPaid+","+app.mTixianWait+","+app.mFanliSumAll + app.mFanliLeiji);
			}
	 	}
	 	
 	   // Returns false on every path, whatever the result.
 	   return false;
    }
	
	/**
	 * Both buttons only dismiss the dialog, so it acts as a notice whatever the choice.
	 */
	public void alertDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);				
			builder.setMessage(msg);
			builder.setTitle("提示");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
}
