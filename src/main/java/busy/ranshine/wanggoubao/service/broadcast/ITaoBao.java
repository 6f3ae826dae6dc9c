package busy.ranshine.wanggoubao.service.broadcast;

public interface ITaoBao
{
	/** The avatar URL of the bound Taobao account, "" when none. */
	String getTaoBaoInfo();
}
