/*
 * Shares a goods link to a WeChat chat and receives WeChat's callbacks. When the app starts it, it
 * fetches the pic_url picture as an icon task, then sends a webpage message built from click_url
 * and title, with the picture as thumbnail. Without a picture it sends at once. When WeChat starts
 * it with a callback intent, handleIntent routes the intent to onReq or onResp, which finish the
 * screen, and onResp also toasts the share's result.
 */
package net.trasin.wanggoubao.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Toast;

import busy.ranshine.wanggoubao.frame.asynload_general_activity;
import busy.ranshine.wanggoubao.service.asycload.CNetTaskItem;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import net.trasin.wanggoubao.R;

/**
 * Shares the goods link "click_url" with its "title" (and the "pic_url" picture as thumbnail) to WeChat,
 * and takes WeChat's answer back.
 */
public class WXEntryActivity extends asynload_general_activity implements IWXAPIEventHandler
{
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id), false);
		api.registerApp(getString(R.string.wx_app_id));
		// A WeChat callback intent is consumed here, and no new share starts.
		if (api.handleIntent(getIntent(), this))
			return;
		String pic_url = getIntent().getStringExtra("pic_url");
		if (pic_url != null && pic_url.length() != 0)
			add_task_to_asynload(0, 50006, pic_url, "", true);
		else
			share(null);
	}

	@Override
	protected boolean asynload_event_update_icon(CNetTaskItem task)
	{
		// A failed download leaves the bitmap null, and the link is shared without a thumbnail.
		share(task.m_icon_the);
		return true;
	}

	private void share(Bitmap thumb)
	{
		WXWebpageObject page = new WXWebpageObject();
		page.webpageUrl = getIntent().getStringExtra("click_url");
		WXMediaMessage msg = new WXMediaMessage(page);
		msg.title = getIntent().getStringExtra("title");
		msg.description = msg.title;
		if (thumb != null)
			msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 100, 100, true));
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The timestamp gives each send its own transaction id.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new callback intent.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
		finish();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		String text = resp.errCode == BaseResp.ErrCode.ERR_OK ? "分享成功"
				: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "分享已取消" : "分享失败";
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		finish();
	}
}
