/*
 * Binds the hosting list screen's display_m_sheet rows to row views. Each row map's title, price,
 * old price, volume and commission rate are written into text views. Its bmLogo bitmap is shown
 * once the picture task has stored it, and a placeholder is shown before that. The adapter keeps
 * no rows of its own and reads the activity's list on every call, so that list must only change on
 * the UI thread, followed by notifyDataSetChanged.
 */
package busy.ranshine.wanggoubao.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import net.trasin.wanggoubao.R;

/** The rows of the screen's display_m_sheet, in its layout m_nIdLayoutRow. */
public class asynlist_adapter extends BaseAdapter
{
	private asynlist_general_activity m_activity;

	public asynlist_adapter(Context context)
	{
		// The context must be the asynlist_general_activity itself; any other context throws
		// ClassCastException here.
		m_activity = (asynlist_general_activity) context;
	}

	@Override
	public int getCount()
	{
		return m_activity.display_m_sheet.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_activity.display_m_sheet.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view keeps its old contents, so every field below is rewritten to keep
		// nothing from the previous row.
		if (convertView == null)
			convertView = LayoutInflater.from(m_activity).inflate(m_activity.m_nIdLayoutRow, parent, false);
		Map<String, Object> row = m_activity.display_m_sheet.get(position);
		((TextView) convertView.findViewById(R.id.txtTitle)).setText((String) row.get("title"));
		((TextView) convertView.findViewById(R.id.txtPrice)).setText("¥" + row.get("price"));
		((TextView) convertView.findViewById(R.id.txtOldPrice)).setText("¥" + row.get("oldPrice"));
		((TextView) convertView.findViewById(R.id.txtVolume)).setText("销量" + row.get("volume"));
		((TextView) convertView.findViewById(R.id.txtRate)).setText("返利" + row.get("commission_rate"));
		ImageView logo = (ImageView) convertView.findViewById(R.id.imgLogo);
		Bitmap bm = (Bitmap) row.get("bmLogo");
		if (bm != null)
			logo.setImageBitmap(bm);
		else
			logo.setImageResource(R.drawable.img_placeholder);
		return convertView;
	}
}
