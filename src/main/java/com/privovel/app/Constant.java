package com.privovel.app;

/**
 * 服务器地址与常量
 *
 * Server setting: every base is built as "http://" + server(namedHost) + ":8090" + prefix. server(namedHost)
 * returns the Java system property privovel.server when it is set (e.g. 127.0.0.1), else namedHost, so with the
 * property set every base points at that one host, and one HTTP stand-in on port 8090 tells the bases apart by
 * the first path segment (paths appended with a leading "/" give "//" after a base that ends with "/"). The file
 * and 3G hosts differ from the hosts that User.getKeys maps to the GD sign key, so each keeps its own key:
 *   server_gd      gapp.vendor.example     /gd/      (main API and static files; ends with "/")
 *   server_gt      sgt.vendor.example      /gt/      (groups, company)
 *   server_gf      gf.vendor.example       /gf/      (file server; ends with "/")
 *   server_app     gapp.vendor.example     /app      (system messages; no trailing "/")
 *   server_manger  gm.vendor.example       /manger/  (company news)
 *   server_ad      ad.shop.example         /ad       (wallet; no trailing "/")
 *   server_login   login.vendor.example    /login/   (remote login, logout)
 *   server_UC      uc.vendor.example       /uc/
 *   server_UC_PC   uc.vendor.example       /ucpc     (WeChat bind check; no trailing "/")
 *   server_cms     3g.mobileshop.example   /cms/
 *   server_cmt     gapp.vendor.example     /cmt/
 */
public class Constant {

	public static final String SERVER_PROPERTY = "privovel.server";
	public static final int SERVER_PORT = 8090;

	/**
	 * 服务器主机：设置了系统属性 privovel.server 时用它，否则用代码给出的主机
	 */
	public static String server(String namedHost) {
		String host = System.getProperty(SERVER_PROPERTY);
		return host == null || host.length() == 0 ? namedHost : host;
	}

	private static String base(String namedHost, String prefix) {
		return "http://" + server(namedHost) + ":" + SERVER_PORT + prefix;
	}

	private static boolean DEBUG = false;

	public static boolean isDEBUG() {
		return DEBUG;
	}

	public static final String server_gd = base("gapp.vendor.example", "/gd/");
	public static final String server_gt = base("sgt.vendor.example", "/gt/");
	public static final String server_gf = base("gf.vendor.example", "/gf/");
	public static final String server_app = base("gapp.vendor.example", "/app");
	public static final String server_manger = base("gm.vendor.example", "/manger/");
	public static final String server_ad = base("ad.shop.example", "/ad");
	public static final String server_login = base("login.vendor.example", "/login/");
	public static final String server_UC = base("uc.vendor.example", "/uc/");
	public static final String server_UC_PC = base("uc.vendor.example", "/ucpc");
	public static final String server_cms = base("3g.mobileshop.example", "/cms/");
	public static final String server_cmt = base("gapp.vendor.example", "/cmt/");

	/**
	 * An address the code names in full (pay servers, Baidu's IP location): as named while privovel.server is unset,
	 * else its path under prefix on that host, e.g. "https://pay.example/pay_before_url" with "/pay" gives
	 * "http://127.0.0.1:8090/pay/pay_before_url".
	 */
	public static String address(String namedUrl, String prefix) {
		return server(null) == null ? namedUrl : base(null, prefix) + namedUrl.replaceFirst("^\\w+://[^/]+", "");
	}

	/** 登录校验（用户名密码），找不到接口（404）时登录页改回 api/user/login.json */
	public static String PATH_ACC_CHECK_USER_PW = server_gd + "api/user/login.json?";
	/** 注销单点登录 */
	public static final String PATH_ACC_LOGOUT = server_login + "logout";
	/** 语音等文件上传，后接签名参数 */
	public static final String PATH_UPLOAD_FILE_URL = server_gf + "upload?";
	/** 上传崩溃日志 */
	public static final String PATH_SaveThrowable = server_gd + "api/1/saveThrowable.json";

	/** 动态列表头像背景色 */
	public static final String[] colors = { "#1abc9c", "#3498db", "#9b59b6", "#e67e22", "#e74c3c", "#f1c40f",
			"#2ecc71", "#34495e" };

	/** 微信开放平台 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_secret = "YOUR_WX_SECRET";
}
