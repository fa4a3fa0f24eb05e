/*
 * Holds the signed-in platform user. praseToBaseInfo merges a server login reply into the fields
 * and keeps a field's current value when the reply lacks that key. The setters fill fields the
 * reply does not carry. save writes all fields as one JSON string into private preferences.
 * cleanUserInfo returns every field to its Java default.
 */
package brasaria.android.info;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/** The signed-in platform user: ids, token, contact data and bindings. */
public class Brasaria_UserInfo {

	/**
	 * This is the name of the preferences file. The whole user is stored under its single key,
	 * userInfo.
	 */
	private static final String File_UserInfo = "brasaria_userinfo";

	private String userID;
	private String userName;
	private String userToken;
	private String userPlatformId;
	private String userPhone;
	private String userEmail;
	private String userPwd;
	private String userloginType;
	private int userType;
	private int userLoginFlag;
	private boolean isBrasariaUser;
	private JSONObject userReturnJson;
	private JSONArray userBindingInfo;

	/** Reads a login reply: tokenId, userPlatformId, loginType, binddingInfo and userInfo{id,userName,mobile,email,returnJson}. */
	public void praseToBaseInfo(JSONObject response) {
		try {
			// optString is given the current value as its fallback, so a missing key leaves the
			// field as it was. For example, a reply without tokenId keeps the previous token.
			userToken = response.optString("tokenId", userToken);
			userPlatformId = response.optString("userPlatformId", userPlatformId);
			userloginType = response.optString("loginType", userloginType);
			// getJSONArray throws when binddingInfo is present but is not an array. The catch then
			// ends parsing, so every field after this point keeps its old value.
			if (response.has("binddingInfo")) {
				userBindingInfo = response.getJSONArray("binddingInfo");
			}
			JSONObject info = response.optJSONObject("userInfo");
			// Without a userInfo object, the id, name, phone, e-mail and returnJson all keep their
			// old values.
			if (info != null) {
				userID = info.optString("id", userID);
				userName = info.optString("userName", userName);
				userPhone = info.optString("mobile", userPhone);
				userEmail = info.optString("email", userEmail);
				if (info.has("returnJson")) {
					userReturnJson = info.getJSONObject("returnJson");
				}
			}
		} catch (Exception e) {
			// A parse error is logged and swallowed, and fields already updated before it stay
			// updated.
			Logs.i("info", "Brasaria_UserInfo praseToBaseInfo is error, e == " + e);
		}
	}

	public void cleanUserInfo() {
		userID = null;
		userName = null;
		userToken = null;
		userPlatformId = null;
		userPhone = null;
		userEmail = null;
		userPwd = null;
		userloginType = null;
		userType = 0;
		userLoginFlag = 0;
		isBrasariaUser = false;
		userReturnJson = null;
		userBindingInfo = null;
	}

	/** Keeps the user in the app's private preferences. */
	public static void save(Context context, Brasaria_UserInfo info) {
		// JSONObject.put with a null value removes the key. A user saved before login therefore
		// stores only userType, userLoginFlag and isBrasariaUser.
		try {
			JSONObject json = new JSONObject();
			json.put("userID", info.userID);
			json.put("userName", info.userName);
			json.put("userToken", info.userToken);
			json.put("userPlatformId", info.userPlatformId);
			json.put("userPhone", info.userPhone);
			json.put("userEmail", info.userEmail);
			json.put("userPwd", info.userPwd);
			json.put("userloginType", info.userloginType);
			json.put("userType", info.userType);
			json.put("userLoginFlag", info.userLoginFlag);
			json.put("isBrasariaUser", info.isBrasariaUser);
			json.put("userReturnJson", info.userReturnJson);
			json.put("userBindingInfo", info.userBindingInfo);
			// commit writes synchronously and its boolean result is ignored. An exception thrown
			// earlier skips the write, so the stored copy stays unchanged.
			context.getSharedPreferences(File_UserInfo, Context.MODE_PRIVATE).edit()
					.putString("userInfo", json.toString()).commit();
		} catch (Exception e) {
			Logs.i("info", "Brasaria_UserInfo save is error, e == " + e);
		}
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getUserPlatformId() {
		return userPlatformId;
	}

	public void setUserPlatformId(String userPlatformId) {
		this.userPlatformId = userPlatformId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public String getUserEmail() {
		return userEmail;
	}

	public void setUserPwd(String userPwd) {
		this.userPwd = userPwd;
	}

	public void setUserloginType(String userloginType) {
		this.userloginType = userloginType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setUserLoginFlag(int userLoginFlag) {
		this.userLoginFlag = userLoginFlag;
	}

	public void setIsBrasariaUser(boolean isBrasariaUser) {
		this.isBrasariaUser = isBrasariaUser;
	}

	public void setUserReturnJson(JSONObject userReturnJson) {
		this.userReturnJson = userReturnJson;
	}

	/**
	 * The getter is spelt Bindding while the setter uses Binding. Both reach the same field.
	 */
	public JSONArray getUserBinddingInfo() {
		return userBindingInfo;
	}

	public void setUserBindingInfo(JSONArray userBindingInfo) {
		this.userBindingInfo = userBindingInfo;
	}
}
