/*
 * Keeps the logged-in user in a static field, mirrors a login flag and remembered credentials into
 * shared preferences, and runs the network login. login hashes the password and sends it with the
 * user name through an asynchronous HttpGroup request. It turns the response into a LoginResult
 * and passes it through CommonLoginListener. There, before() sets the static user or clears the
 * saved password, then the caller's listener runs, then after() saves credentials on success. A
 * Runnable stored by startLoginTask is run once by endLoginTask, and only if a user is logged in
 * by then.
 */
package com.weltetia.app.tv.login;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.entity.User;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.utils.CommonUtil;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;

/**
 * 登录控制
 */
public class LoginControl {

	private static final String TAG = "LoginControl";

	/**
	 * Process-wide login state: null means logged out, and isLogin looks only at this field.
	 */
	private static User loginUser;

	public static User getLoginUser() {
		return loginUser;
	}

	public static void setLoginUser(User loginUser) {
		// The field is set before the preferences write, so an exception while writing, which is
		// swallowed, still leaves the in-memory state changed. The stored "login" key is either
		// true or removed, never false.
		LoginControl.loginUser = loginUser;
		try{
			SharedPreferences.Editor edit = CommonUtil.getJdSharedPreferences().edit();
			if(loginUser==null){
				edit.remove("login");
			}else{
				edit.putBoolean("login", true);
			}
			edit.commit();
		}catch(Exception e){
			
		}
	}
	
	public static void logout(){
		// The user is captured before setLoginUser(null) clears the field, so this expects a
		// logged-in user. saveUser then removes the auto-login and password keys, and keeps the
		// user name only if keepUsername is still set.
		User u = getLoginUser();
		setLoginUser(null);
		u.setAutoLogin(false);
		u.setKeepPassword(false);
		saveUser(u);
	}

	public static boolean isLogin() {
		return getLoginUser() != null;
	}

	/**
	 * MD5密码
	 * 
	 * @param user
	 */
	public static void md5Password(User user) {
		String pw = user.getPassword();
		String mpw = user.getMd5Password();
		// Hashes only when a plain password exists and differs from the hash field. A user loaded
		// by queryUser has an empty password, so its saved hash is sent as is and not hashed
		// again.
		if (!TextUtils.isEmpty(pw) && !pw.equals(mpw)) {
			user.setMd5Password(CommonUtil.md5(pw));
		}
	}

	/**
	 * 登录
	 * 
	 * @param user
	 * @param listener
	 */
	public static void login(User user, LoginListener listener) {
		final User cuser = user;
		// The wrapper runs the shared side effects around the caller's listener, which may be
		// null.
		final CommonLoginListener listenerWrapper = new CommonLoginListener(listener);
		// Must run before the request so that onReady sends the hash rather than an empty field.
		md5Password(user);
		HttpGroup.HttpSetting setting = new HttpGroup.HttpSetting();
		setting.setFunctionId("login");
		setting.setListener(new HttpGroup.OnCommonListener() {

			@Override
			public void onReady(HttpGroup.HttpSettingParams settingParams) {
				settingParams.putJsonParam("loginpwd", cuser.getMd5Password());
				settingParams.putJsonParam("loginname", cuser.getUsername());
			}

			@Override
			public void onError(HttpGroup.HttpError error) {
				LoginResult result = new LoginResult();
				result.setResultCode(LoginResult.RESULT_CODE_NET_FAILURE);
				result.setUser(cuser);
				listenerWrapper.loginCompletedNotify(result);
			}

			@Override
			public void onEnd(HttpGroup.HttpResponse response) {
				LoginResult result = new LoginResult();
				JSONObjectProxy jo = response.getJSONObject();
				// A missing or empty logInfo array counts as a network failure, so before()
				// neither logs in nor clears the saved password.
				JSONArrayPoxy ja = jo.getJSONArrayOrNull("logInfo");
				if (ja != null && ja.length() > 0) {
					JSONObjectProxy successOrFailure = ja.getJSONObjectOrNull(0);
					if (successOrFailure.has("failure")) {
						result.setResultCode(LoginResult.RESULT_CODE_PASSWORD_FAILURE);
						result.setResultMsg(successOrFailure.getStringOrNull("failure"));
					} else {
						// A success entry without a top-level oldpin is also reported as a network
						// failure, with a message, rather than as a login.
						String pin = jo.getStringOrNull("oldpin");
						if (TextUtils.isEmpty(pin)) {
							result.setResultCode(LoginResult.RESULT_CODE_NET_FAILURE);
							result.setResultMsg("缺少PIN");
						} else {
							cuser.setPin(pin);
							result.setResultCode(LoginResult.RESULT_CODE_SUCCESS);
							result.setResultMsg(successOrFailure.getStringOrNull("success"));
						}
					}
				} else {
					result.setResultCode(LoginResult.RESULT_CODE_NET_FAILURE);
				}
				result.setUser(cuser);
				listenerWrapper.loginCompletedNotify(result);
			}
		});
		setting.setNotifyUser(true);
		HttpGroup.HttpGroupSetting groupSetting = new HttpGroup.HttpGroupSetting();
		// The request is bound to the main activity's current screen, so the main activity must
		// exist when login is called.
		groupSetting.setMyActivity(MyApplication.getInstance().getMainActivity()
				.getCurrentMyActivity());
		groupSetting.setType(1000);
		HttpGroup group = new HttpGroup.HttpGroupaAsynPool(groupSetting);
		group.add(setting);
	}

	/**
	 * 密码错误
	 * 
	 * @param user
	 */
	public static void passwordFailure(User user) {
		user.setAutoLogin(false);
		user.setKeepPassword(false);
		saveUser(user);
	}

	/**
	 * 保存用户登录信息
	 * 
	 * @param user
	 */
	public static void saveUser(User user) {
		SharedPreferences.Editor edit = CommonUtil.getJdSharedPreferences().edit();
		// Auto-login forces both keep flags on in the user object before they are checked, so an
		// auto-login user always stores its name and password hash. Each group either writes true
		// or removes its keys, and the password stored is the MD5 field, not the plain text.
		if (user.isAutoLogin()) {
			edit.putBoolean("autoLogin", true);
			user.setKeepUsername(true);
			user.setKeepPassword(true);
		} else {
			edit.remove("autoLogin");
		}
		if (user.isKeepUsername()) {
			edit.putBoolean("keepUsername", true);
			edit.putString("username", user.getUsername());
		} else {
			edit.remove("keepUsername");
			edit.remove("username");
		}
		if (user.isKeepPassword()) {
			edit.putBoolean("keepPassword", true);
			edit.putString("password", user.getMd5Password());
		} else {
			edit.remove("keepPassword");
			edit.remove("password");
		}
		edit.commit();
	}

	/**
	 * 获取保存的用户信息
	 * 
	 * @return
	 */
	public static User queryUser() {
		// Missing keys read as false and empty strings. The returned user has no plain password,
		// only the saved hash.
		SharedPreferences sp = CommonUtil.getJdSharedPreferences();
		boolean autoLogin = sp.getBoolean("autoLogin", false);
		boolean keepUsername = sp.getBoolean("keepUsername", false);
		boolean keepPassword = sp.getBoolean("keepPassword", false);
		String username = sp.getString("username", "");
		String md5Password = sp.getString("password", "");
		User user = new User();
		user.setAutoLogin(autoLogin);
		user.setKeepUsername(keepUsername);
		user.setKeepPassword(keepPassword);
		user.setUsername(username);
		user.setMd5Password(md5Password);
		return user;
	}

	/**
	 * Holds a single pending task: a new startLoginTask replaces any earlier one without running
	 * it.
	 */
	private static Runnable loginPurpose;

	/**
	 * 记录登录后要运行的任务
	 * 
	 * @param _loginPurpose
	 */
	public static void startLoginTask(Runnable _loginPurpose) {
		LoginControl.loginPurpose = _loginPurpose;
	}

	/**
	 * 结束登录，运行任务
	 */
	public static void endLoginTask() {
		final Runnable r = loginPurpose;
		// The task is cleared before the login check, so it runs at most once and is dropped if no
		// user is logged in.
		loginPurpose = null;
		if (isLogin() && r != null) {
			if(Log.D)
			Log.d(TAG, "endLoginTask -->> ");
			r.run();
		}
	}

	/**
	 * 登录结果
	 */
	public static class LoginResult {
		public static final int RESULT_CODE_SUCCESS = 0;
		public static final int RESULT_CODE_PASSWORD_FAILURE = 1;
		public static final int RESULT_CODE_NET_FAILURE = -1;
		private int resultCode;
		private User user;
		private String resultMsg;

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		public String getResultMsg() {
			return resultMsg;
		}

		public void setResultMsg(String resultMsg) {
			this.resultMsg = resultMsg;
		}

	}

	/**
	 * 登录监听器
	 */
	public static interface LoginListener {
		void loginCompletedNotify(LoginResult loginResult);
	}

	/**
	 * 普通的登录监听器
	 */
	public static class CommonLoginListener implements LoginListener {

		private LoginListener listener;

		public CommonLoginListener(LoginListener listener) {
			this.listener = listener;
		}

		public void before(LoginResult loginResult) {
			// Runs before the caller's listener, so the caller already sees isLogin() true on
			// success, or the cleared password flags after a wrong password. A network failure
			// changes nothing here.
			switch (loginResult.getResultCode()) {
				case LoginResult.RESULT_CODE_SUCCESS: {
					LoginControl.setLoginUser(loginResult.getUser());
					break;
				}
				case LoginResult.RESULT_CODE_PASSWORD_FAILURE: {
					LoginControl.passwordFailure(loginResult.getUser());
					break;
				}
			}
		}

		public void after(LoginResult loginResult) {
			switch (loginResult.getResultCode()) {
				// Saving runs after the caller's listener, so any flag changes the caller makes on
				// the result's user are the ones persisted.
				case LoginResult.RESULT_CODE_SUCCESS: {
					LoginControl.saveUser(loginResult.getUser());
				}
			}
		}

		@Override
		public void loginCompletedNotify(LoginResult loginResult) {
			before(loginResult);
			if (listener != null) {
				listener.loginCompletedNotify(loginResult);
			}
			after(loginResult);
		}

	}

}
