/*
 * Names a kind of screen; LANMULIEBIAO is its only constant.
 */
package busy.ranshine.wanggoubao.entity;

public enum ActivityType
{
	LANMULIEBIAO
}
