/*
 * Registers a user by sending the name, both passwords, mail address and device UUID as JSON in a
 * POST request with function id "register". The request goes on the activity's asynchronous HTTP
 * pool. The anonymous listener turns the server's regInfo array into one of two RegListener
 * callbacks. Empty replies only show a toast, and parsing or network failures fall back to the
 * generic busy message.
 */
package com.weltetia.app.tv.reg;

import android.widget.Toast;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.http.HttpGroup;
import com.weltetia.app.tv.utils.JDToast;
import com.weltetia.app.tv.utils.JSONArrayPoxy;
import com.weltetia.app.tv.utils.JSONObjectProxy;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.StatisticsReportUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegController {
	public void reg(final MyActivity activity, final String mRegName,
			final String mRegPwd1, String sRegPwd2, String sRegMailAddr,
			final RegListener listener) {
		JSONObject jsonParam = new JSONObject();

		// If building the parameters throws, the method returns without sending anything or
		// calling the listener.
		try {
			jsonParam.put("username", mRegName);
			jsonParam.put("pwd", mRegPwd1);
			jsonParam.put("pwd2", sRegPwd2);
			jsonParam.put("mail", sRegMailAddr);
			jsonParam.put("uuid", StatisticsReportUtil.readDeviceUUID() );
		} catch (JSONException e) {
			if(Log.V){
				Log.v("Register user information error",e.getMessage());
			}
			return;
		}

		HttpGroup.HttpSetting httpSetting = new HttpGroup.HttpSetting();
		// 设置读取超时 1分钟
		httpSetting.setReadTimeout(60000);
		// 设置请求标识
		httpSetting.setFunctionId("register");
		// 设置请求参数
		httpSetting.setJsonParams(jsonParam);
		// 设置是post方式请求
		httpSetting.setPost(true);

		// 设置请求的返回回调
		httpSetting.setListener(new HttpGroup.OnAllListener() {

			@Override
			public void onStart() {
				if (Log.D) {
					Log.d("Register", "start to register.........");
				}
			}

			@Override
			public void onEnd(HttpGroup.HttpResponse httpResponse) {

				if (Log.D) {
					Log.d("Register", "end to register.........");
				}
				try {
					JSONObjectProxy jsonObject = httpResponse.getJSONObject();
					JSONArrayPoxy jsonArrayPoxy = jsonObject.getJSONArray("regInfo");
						// An empty regInfo array only shows a long toast on the UI thread; the
						// listener is not told.
						if (jsonArrayPoxy.length()< 1){
							JDToast.toastOnUIThread(activity.getActivity(),R.string.register_err_busy, Toast.LENGTH_LONG);
							
						}else {
							// The first element's key names are serialised to text and searched
							// for "info", so any key whose name merely contains that substring
							// also counts as a failure.
							JSONArray jsonArray = jsonArrayPoxy.getJSONObject(0).names();
							String jsonString = jsonArray.toString();
							// 返回中含有 info 字段表示注册失败
							if (jsonString.contains("info")){
								String info = jsonArrayPoxy.getJSONObject(0).getString("info");
								if (Log.D) {
									Log.d("Register", jsonArrayPoxy.getJSONObject(0).getString("info"));
								}
								if(listener!=null){
									listener.regError(info);
								}
								
							}else {
								if (Log.D) {
									Log.d("Register", "successs to register");
								}
								if(listener!=null){
									// Success passes back the name and first password captured
									// from the call, not values read from the response.
									listener.regSuccess(mRegName, mRegPwd1);
								}
							}
													
						}
				} catch (Exception e) {
					// Any exception while reading the reply, such as a missing regInfo key, is
					// reported as the busy message.
					if (Log.D) {
						Log.d("Register", "error message:"+e.getMessage());
					}
					if(listener!=null){
						listener.regError(activity.getString(R.string.register_err_busy));
					}

				}
			}

			@Override
			public void onError(HttpGroup.HttpError error) {
				if (Log.D) {
					Log.d("Register Error", "" + error);
				}
				
				//网络异常提示
				if(listener!=null){
					// Transport errors get the same busy message as unreadable replies, so callers
					// cannot tell them apart.
					listener.regError(activity.getString(R.string.register_err_busy));
				}

			}

			@Override
			public void onProgress(int max, int progress) {
			}

		});
		httpSetting.setNotifyUser(true);
		// 添加请求
		activity.getHttpGroupaAsynPool().add(httpSetting);

	}
	
	public interface RegListener{
		 void regError(String errorInfo);
		 void regSuccess(String name , String password);
	}
}
