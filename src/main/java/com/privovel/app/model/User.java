/*
 * Represents the signed-in account, or a guest, as a row of the afinal table user_4. Most profile
 * data lives in one JSON string, userinfo, kept encrypted behind a leading "_"; getTemp() decrypts
 * and parses it once into temp, which most profile getters read, and setUserinfo() encrypts new
 * text and drops temp and the cached info JSON. Theme settings follow the same pattern through
 * theme and the lazily parsed themeObj, and the password is kept encrypted in pw. Writes such as
 * setStaffVshopversion() and updateSysId() change only the parsed temp, not the userinfo string.
 */
package com.privovel.app.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.privovel.app.Constant;
import com.privovel.app.PrivovelApp;
import com.privovel.app.interfaces.IModel;
import com.privovel.app.interfaces.IUser;
import com.privovel.app.util.AccountUtil;

import java.net.MalformedURLException;
import java.net.URL;

import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "user_4")
public class User implements IModel, IUser {
	@Transient
	String cacheJsUserInfo;// 缓存js的信息

	public int getCanting() {
		// getIntValue yields 0 when the key is absent.
		return getTemp().getIntValue("canting");
	}

	private int id;

	@Override
	@JSONField(serialize = false)
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Built once and cached until the user info is set again. It holds this object's serializable
	 * properties plus user_photo, which is read from the decrypted user info.
	 */
	@JSONField(serialize = false)
	public String getInfo() {
		if (cacheJsUserInfo == null) {
			String user_photo = getUser_photo();
			// Serializing this calls each public getter not marked serialize = false, several of
			// which go through getTemp().
			String jsonString = JSONObject.toJSONString(this);
			JSONObject parseObject = JSONObject.parseObject(jsonString);
			parseObject.put("user_photo", user_photo);
			cacheJsUserInfo = parseObject.toJSONString();
		}
		return cacheJsUserInfo;
	}

	@JSONField(serialize = false)
	public JSONObject getKeys() {
		JSONObject keys = new JSONObject();
		try {
			keys.put("host_" + new URL(Constant.server_cms).getHost(), getSignKey3G());
			keys.put("host_" + new URL(Constant.server_gd).getHost(), getSignKeyGD());
			keys.put("host_" + new URL(Constant.server_manger).getHost(), getSignKeyGD());
			keys.put("host_" + new URL(Constant.server_cmt).getHost(), getSignKeyGD());
			keys.put("host_" + new URL(Constant.server_UC).getHost(), getSignKeyUC());
			keys.put("host_" + new URL(Constant.server_gf).getHost(), getSignKeyGF());
			keys.put("host_" + new URL(Constant.server_ad).getHost(), getSignKeyAD());
			keys.put("host_" + new URL(Constant.server_app).getHost(), getSignKeyGD());
			keys.put("host_" + new URL(Constant.server_gt).getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://gapp.vendor.example").getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://res.vendor.example").getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://cate.3g.vendor.example").getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://img5.vendor.example").getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://sgt.vendor.example").getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://gm.vendor.example").getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://203.0.113.10").getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://192.168.1.154").getHost(), getSignKeyGD());
			keys.put("host_" + new URL("http://192.168.99.210").getHost(), getSignKeyGD());
		} catch (MalformedURLException e) {
		}
		return keys;
	}

	private long loginDate;

	public long getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(long loginDate) {
		this.loginDate = loginDate;
	}

	@JSONField(serialize = false)
	public int getMenuColorBG() {
		int intValue = getThemeObj().getIntValue("bgcolor");
		// A stored 0 is treated as unset and replaced by a fixed default, so 0 itself is never
		// returned.
		if (intValue == 0) {
			intValue = -9319639;
		}
		return intValue;
	}

	public JSONArray getMyCsShopList() {
		String cs_shopUid = getTemp().getString("cs_shopUid");
		// cs_shopUid holds a JSON array as text; when it is absent an empty array is returned.
		return cs_shopUid == null ? new JSONArray() : JSONObject.parseArray(cs_shopUid);
	}

	public String getName() {
		return getNumber();
	}

	public String getNick_name() {
		return getTemp().getString("nick_name");
	}

	public String getNickName() {
		return getTemp().getString("nick_name");
	}

	/**
	 * 通告模块版本号
	 * 
	 * @return
	 */
	public int getNoticeModleVer() {
		return getThemeObj().getIntValue("NoticeModleVer");
	}

	public void setNoticeModleVer(int ver) {
		// themeObj is changed first and then serialized back into theme, so the theme string
		// carries the new version.
		getThemeObj().put("NoticeModleVer", ver);
		setTheme(getThemeObj().toJSONString());
	}

	private String number;

	public String getNumber() {
		// A null number becomes the guest marker and is kept, so getName(), isGuest() and
		// getTalkUUID() see a guest; getUserId() reads the field directly and can return null
		// before this has run.
		if (number == null) {
			number = AccountUtil.GUEST;
		}
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	@JSONField(serialize = false)
	public String getPassWord() {
		// A leading "_" marks the encrypted form. pw keeps it, so getPw() and a save stay encrypted.
		if (pw.startsWith("_")) {
			return PrivovelApp.getInstance().userEncrypt.decryptString(pw.substring(1));
		}
		return pw;
	}

	@JSONField(serialize = false)
	@Deprecated
	public String getPw() {
		return pw;
	}

	private String pw = "";

	public void setPw(String pw) {
		// Empty text and values already starting with "_" are stored as given; anything else is
		// encrypted and prefixed, e.g. "abc" becomes "_" plus the encryption of "abc", so a plain
		// password that begins with "_" is taken as already encrypted.
		if (!pw.startsWith("_") && pw.length() > 0) {
			pw = "_" + PrivovelApp.getInstance().userEncrypt.encryptString(pw);
		}
		this.pw = pw;
	}

	public String getShopCmsID() {
		return getTemp().getString("shopCmsID");
	}

	public String getSignature() {
		return getTemp().getString("signature");
	}

	/**
	 * @return the signKey3G
	 */
	@JSONField(serialize = false)
	public String getSignKey3G() {
		return getTemp().getString("signKey3G");
	}

	/**
	 * @return the signKeyAD
	 */
	@JSONField(serialize = false)
	public String getSignKeyAD() {
		return getTemp().getString("signKeyAD");
	}

	/**
	 * @return the signKeyGD
	 */
	@JSONField(serialize = false)
	public String getSignKeyGD() {
		return getTemp().getString("signKeyGD");
	}

	/**
	 * @return the signKeyGF
	 */
	@JSONField(serialize = false)
	public String getSignKeyGF() {
		return getTemp().getString("signKeyGF");
	}

	/**
	 * @return the signKeySH
	 */
	@JSONField(serialize = false)
	public String getSignKeySH() {
		return getTemp().getString("signKeySH");
	}

	/**
	 * @return the signKeyUC
	 */
	@JSONField(serialize = false)
	public String getSignKeyUC() {
		return getTemp().getString("signKeyUC");
	}

	public int getStaffVshopversion() {
		return getTemp().getIntValue("staff_vshopversion");
	}

	public void setStaffVshopversion(int version) {
		// Only the parsed temp changes; userinfo is not rewritten, so a later setUserinfo()
		// discards this value.
		getTemp().put("staff_vshopversion", version);
	}

	/**
	 * 绑定账号的系统ID
	 * 
	 * @return
	 */
	@JSONField(serialize = false)
	public String getSysId() {
		return getTemp().getString("sysID");
	}

	@JSONField(serialize = false)
	public String getTalkUUID() {
		// Guests always get null, whatever the user info holds.
		if (getNumber().equals(AccountUtil.GUEST)) {
			return null;
		} else {
			return getTemp().getString("talkUUID");
		}
	}

	@Transient
	private JSONObject temp;

	@JSONField(serialize = false)
	public JSONObject getTemp() {
		if (temp == null && userinfo != null) {
			try {
				if (userinfo.startsWith("_")) {
					// The decrypted text replaces userinfo, which getUserinfo() encrypts again on
					// its next call.
					userinfo = PrivovelApp.getInstance().userEncrypt.decryptString(userinfo.substring(1));
				}
				temp = JSONObject.parseObject(userinfo);
			} catch (Exception e) {

			}
		}
		// If userinfo is null or decryption or parsing fails, an empty object is cached, and
		// parsing is not retried until setUserinfo() resets temp.
		if (temp == null) {
			temp = new JSONObject();
		}
		return temp;
	}

	private String theme;

	@JSONField(serialize = false)
	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	@Transient
	private JSONObject themeObj;

	@JSONField(serialize = false)
	public JSONObject getThemeObj() {
		// Parsed only once; setTheme() does not reset themeObj, so a theme string set later is not
		// re-read while themeObj exists, and when parsing gives null an empty object is used.
		if (themeObj == null) {
			themeObj = JSONObject.parseObject(getTheme());
		}
		if (themeObj == null) {
			themeObj = new JSONObject();
		}
		return themeObj;
	}

	public String getUser_photo() {
		return getTemp().getString("user_photo");
	}

	@Override
	public String getUserHeadImageUrl() {
		return getUser_photo();
	}

	@Override
	public String getUserId() {
		return number;
	}

	private String userinfo;

	@JSONField(serialize = false)
	public String getUserinfo() {
		if (userinfo != null) {
			// Keeps the stored value in its encrypted "_" form even after getTemp() left decrypted
			// text in the field.
			if (!userinfo.startsWith("_")) {
				userinfo = "_" + PrivovelApp.getInstance().userEncrypt.encryptString(userinfo);
			}
		}
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		if (userinfo != null && !userinfo.startsWith("_")) {
			userinfo = "_" + PrivovelApp.getInstance().userEncrypt.encryptString(userinfo);
		}
		initBuyMsg = false;
		// What was parsed or built from the old info is dropped, so the getters read the new one.
		temp = null;
		cacheJsUserInfo = null;
		this.userinfo = userinfo;
	}

	@Override
	public String getUserName() {
		return getTemp().getString("nick_name");
	}

	@Transient
	boolean initBuyMsg = false;

	public int getVshop() {
		// A vsite of 1 forces 0 here and in getVshopversion(), whatever vshop holds.
		return getVsite() == 1 ? 0 : getTemp().getIntValue("vshop");
	}

	public int getVshoptemplateid() {
		return getTemp().getIntValue("vshoptemplateid");
	}

	public int getVshopversion() {
		int intValue = 0;
		if (getVsite() != 1) {
			intValue = getTemp().getIntValue("vshopversion");
		}
		if (!initBuyMsg) {
			initBuyMsg = true;
		}
		return intValue;
	}

	public int getVsite() {
		return getTemp().getIntValue("vsite");
	}

	public boolean isDealer() {
		boolean v = false;
		try {
			// getBoolean returns null for a missing key, and unboxing that null throws, which the
			// catch turns into false.
			v = getTemp().getBoolean("is_dealer");
		} catch (Exception e) {

		}
		return v;
	}

	@JSONField(serialize = false)
	public boolean isGuest() {
		return getNumber().equals(AccountUtil.GUEST);
	}

	public boolean isOpenShop() {
		// True for version 9 or 21, matching isShop() and isServerVer(); each goes through
		// getVshopversion(), so a vsite of 1 makes all three false.
		return getVshopversion() == 9 || getVshopversion() == 21;
	}

	/**
	 * 虚拟微店版本 有第21个版本
	 * 
	 * @return
	 */
	public boolean isServerVer() {
		return getVshopversion() == 21;
	}

	public boolean isShop() {
		return getVshopversion() == 9;
	}

	public void setMenuBGColor(int menuColor) {
		getThemeObj().put("bgcolor", menuColor);
		setTheme(getThemeObj().toJSONString());
	}

	public void updateSysId() {
		// Writes the device's Android id into temp only, like setStaffVshopversion().
		getTemp().put("sysID", PrivovelApp.getAndroid_id());
	}
}
