/*
 * Holds one shared string constant naming the login user cookie.
 */
package cn.obbelix.myexample;

public final class AppConst {

	// 登录用户Cookie
	public static final String COOKIE_NAME = "my_cookie";

}
