package busy.ranshine.wanggoubao.frame;

public class goodslist_vip
{
	/** The VIP discount mode of the detail screens; nothing in the app turns it on. */
	public static boolean isZheKou = false;
}
