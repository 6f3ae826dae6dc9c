package busy.ranshine.wanggoubao.frame;

/** The VIP users' login: the same login as sundry_login_page. */
public class vip_login_page extends sundry_login_page
{
}
