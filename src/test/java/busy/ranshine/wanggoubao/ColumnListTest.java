package busy.ranshine.wanggoubao;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import busy.ranshine.wanggoubao.frame.goodslist_lanmu_category;

import net.trasin.wanggoubao.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ColumnListTest extends AppTestBase
{
	private goodslist_lanmu_category open(String name)
	{
		Intent intent = new Intent().putExtra("name", name);
		return Robolectric.buildActivity(goodslist_lanmu_category.class, intent).setup().get();
	}

	@Test
	public void firstPageShowsTheColumnsGoods() throws Exception
	{
		goodslist_lanmu_category screen = open("nanren");
		ListView list = screen.findViewById(R.id.lvGoods);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		assertEquals(11, list.getAdapter().getCount());
	}
}
