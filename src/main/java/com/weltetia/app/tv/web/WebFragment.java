/*
 * Hosts a WebView screen that loads the URL passed in its arguments and exposes a
 * JavaScriptInterface to the page as "android". Remote-control keys go through
 * shouldOverrideKeyEvent. When the focus style is configured, they become page script calls such
 * as clickLeftButton(), and a 200 ms check of the bridge's focus counter decides whether native
 * focus should move instead. Links outside the configured host, or with target=_blank, go to an
 * external browser, while links inside it reset the bridge state. Back walks WebView history
 * unless the page disabled it, and WebFragmentTM builds the fragment from its task bundle and
 * shows it.
 */
package com.weltetia.app.tv.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.utils.CommonUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.StatisticsReportUtil;
import com.weltetia.common.core.TaskModule;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

/**
 * WebView
 * 
 */
public class WebFragment extends MyActivity{
	private final String TAG="WebActivity";
	private WebView webView;
	public static final String URL_KEY="url";
	private String url;
	private ProgressBar progressBar;
	private TextView titleTextView;
	/**
	 * Built once when the class loads, from the app's software version name.
	 */
	private static final String userAgent = "jdandroidTV/"+ StatisticsReportUtil.getSoftwareVersionName();
	private JavaScriptInterface mJavascript;
	/**
	 * Lets isBackPage stay true through the load that a back started and clears it at the next
	 * load. Trace: back sets isBackPage; the first onPageStarted sees it and sets this; the next
	 * onPageStarted clears both.
	 */
	private boolean nextTimeResetBackPage=false;
	private int offset=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public WebView getWebView(){
		return this.webView;
	}
	
	private void initData(){
		// Requires arguments carrying URL_KEY, which WebFragmentTM.doInit provides from its
		// bundle.
		this.url=getArguments().getString(URL_KEY);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		initData();
		
		View view=inflater.inflate(R.layout.app_webview, null);
		
		final View titleView=view.findViewById(R.id.common_title);
		// The title view is optional, so titleTextView may stay null; onReceivedTitle checks for
		// that.
		if(titleView!=null){
			titleTextView=(TextView) titleView.findViewById(R.id.titleText);
		}
		
		progressBar=(ProgressBar) view.findViewById(R.id.app_webview_progress);
		
		webView=new WebView(getActivity());
		webView.setId(R.id.jdwebview);
		WebSettings settings=webView.getSettings();
		settings.setSupportZoom(true);
		
		webView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setPadding(5,5,5,5);
		// The bridge gets the WebView so the keyboard calls have a view and window token to act
		// on.
		mJavascript=new JavaScriptInterface(webView);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(mJavascript, "android");
		
		webView.getSettings().setBuiltInZoomControls(false);
		if(Log.D){
			Log.d(TAG, "Build.VERSION.SDK_INT -->> "+Build.VERSION.SDK_INT);
		}
		webView.setScrollbarFadingEnabled(false);
		
		webView.getSettings().setUserAgentString(userAgent);
		
		// With the focus style on, focus entering or leaving the WebView is reported to the page
		// through intoMPage() and leaveMPage().
		if(Configuration.getBooleanProperty("isNeedFocusStyle")){
			webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					if(Log.D){
						Log.d(TAG, "webView -->>OnFocusChangeListener: "+hasFocus);
					}
					if(hasFocus){
						webView.loadUrl("javascript:intoMPage()");
					}else{
						webView.loadUrl("javascript:leaveMPage()");
					}
				}
			});
		}
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if(Log.D){
					Log.d(TAG, "onPageStarted() url -->> "+url);
				}
				// Checked before the check below, so a flag set just now by a back survives this
				// load.
				if(nextTimeResetBackPage){
					nextTimeResetBackPage=false;
					mJavascript.setBackPage(false);
				}
				
				if(mJavascript.isBackPage()){
					nextTimeResetBackPage=true;
				}
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// For a scheme the WebView can't load, hand the URL to any app that can view it.
				// In that case the progress bar is left as is and the default handling is skipped.
				if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
					Uri uri=Uri.parse(failingUrl);
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					i.addCategory(Intent.CATEGORY_BROWSABLE);
					if(CommonUtil.isIntentAvailable(i)){
						startActivity(i);
						return;
					}
				}
				
				progressBar.setVisibility(View.INVISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(Log.D){
					Log.d(TAG, "shouldOverrideUrlLoading() url -->> "+url);
				}
				// Stays true for external cases, so the WebView does not load them itself.
				boolean isOverride=true;
				Uri uri=Uri.parse(url);
				
				if(Log.D){
					Log.d(TAG, "shouldOverrideUrlLoading() url 1-->> "+url);
				}
				
				final String mHost=Configuration.getProperty("mHost");
				String newMHost=new StringBuilder(String.valueOf(uri.getHost())).append(":").append(uri.getPort()).toString();
				
				// Host match is an exact, case-sensitive string compare with mHost that ignores
				// the port. A URL with no host always goes to the browser.
				if(uri.getHost()==null || !uri.getHost().equals(mHost))
				{
					CommonUtil.toBrowser(uri);
				}else{
					UrlQuerySanitizer urlQuerySanitizer=new UrlQuerySanitizer(uri.toString());
					
					String target=urlQuerySanitizer.getValue("target");
					if("_blank".equals(target)){
						CommonUtil.toBrowser(uri);
					}else{
						// A new in-host page starts with back enabled, a zero focus count and no
						// back flag. The default then returns false, so the WebView loads it.
						mJavascript.setDisableBack(false);
						mJavascript.setFocusMoveCount(0);
						mJavascript.setBackPage(false);
						isOverride=super.shouldOverrideUrlLoading(view, url);
					}
				}
				return isOverride;
			}
			
			// Snapshots the focus counter and checks it once on a Timer thread 200 ms later. The
			// timer cancels itself to end that thread. Because the callback runs off the UI
			// thread, the listeners post their view work.
			private void focusNoChange(final FocusNoChangeListener focusNoChangeListener){
				final int currFocusCount=mJavascript.getFocusMoveCount();
				
				if(Log.D){
					Log.d(TAG, "currFocusCount -->> "+currFocusCount);
				}
				
				final Timer timer=new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						timer.cancel();
						if(Log.D){
							Log.d(TAG, "timer currFocusCount -->> "+mJavascript.getFocusMoveCount());
						}
						if(currFocusCount==mJavascript.getFocusMoveCount()){
							focusNoChangeListener.onNoChange();
						}
					}
				}, 200);
			}
			
			@Override
			public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
				boolean isOverride=true;
				if(Log.D){
					Log.d(TAG, "shouldOverrideKeyEvent -->> ");
				}
				if(Configuration.getBooleanProperty("isNeedFocusStyle")&&(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_CENTER|| event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					// Only key-down sends clickOkButton(), but with checkbox focus both down and
					// up are consumed, so the WebView never sees them.
					if(event.getAction()==KeyEvent.ACTION_DOWN){
						webView.loadUrl("javascript:clickOkButton()");
					}
					if(mJavascript.isCheckboxFocus()){
						return isOverride;
					}
				}
				
				// For this configured partner value, the settings key is consumed before it
				// reaches the WebView.
				if("hisenseTV".equals(Configuration.getProperty("partner"))){
					if(event.getKeyCode()==KeyEvent.KEYCODE_SETTINGS){
						return isOverride;
					}
				}
				
				if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_LEFT && event.getAction()==KeyEvent.ACTION_DOWN){
					if(Configuration.getBooleanProperty("isNeedFocusStyle")){
						webView.loadUrl("javascript:clickLeftButton()");
					}
					
					if(Log.D){Log.d(TAG, "click left -->> ");}
					focusNoChange(new FocusNoChangeListener() {
						public void onNoChange() {
							if(Log.D){Log.d(TAG, "click left no change -->> ");}
							post(new Runnable() {
								public void run() {
									// With no left neighbour, focus stays where it is.
									final View leftView=webView.focusSearch(View.FOCUS_LEFT);
									if(leftView!=null){
										leftView.requestFocus();
									}
								}
							});
						}
					});
				}else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN && event.getAction()==KeyEvent.ACTION_DOWN){
					if(Log.D){Log.d(TAG, "click down -->> ");}
					focusNoChange(new FocusNoChangeListener() {
						public void onNoChange() {
							if(Log.D){Log.d(TAG, "click down no change -->> ");}
							// Without the focus style, a down key that the page did not act on
							// does nothing more.
							if(Configuration.getBooleanProperty("isNeedFocusStyle")){
								//部分页面向下移动如果焦点已经不能移动，要重置页面初始焦点
								if(Log.D){Log.d(TAG, "click down no change post -->> ");}
								post(new Runnable() {
									public void run() {
										if(Log.D){Log.d(TAG, "javascript:clickDownButton()");}
										webView.loadUrl("javascript:clickDownButton()");
									}
								});
							}
						}
					});
					
					mJavascript.setScrollDirection("down");
					// Bottom test: scaled content height minus visible bottom is at most one
					// pixel. Example: content 1000 at scale 1.5 gives 1500; height 720 plus
					// scrollY 780 gives 1500; the difference is 0, so down moves to the bottom
					// bar's back view. Otherwise down stays on the WebView.
					if (webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY()) <= 1.0f) {
						if(Log.D){Log.d(TAG, "是最低端了 -->> ");}
						webView.setNextFocusDownId(WebFragment.getBottomFragment().getBack().getId());
					}else{
						if(Log.D){Log.d(TAG, "不是最低端 -->> ");}
						webView.setNextFocusDownId(webView.getId());
					}
				}else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_UP && event.getAction()==KeyEvent.ACTION_DOWN){
					if(Configuration.getBooleanProperty("isNeedFocusStyle")){
						webView.loadUrl("javascript:clickUpButton()");
					}
					
					mJavascript.setScrollDirection("up");
				}else if(event.getKeyCode()==KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction()==KeyEvent.ACTION_DOWN){
					if(Configuration.getBooleanProperty("isNeedFocusStyle")){
						webView.loadUrl("javascript:clickRightButton()");
					}
				}
				
				// Every key falls through to the default, which returns false, so the WebView
				// still gets it.
				isOverride=super.shouldOverrideKeyEvent(view, event);
				
				return isOverride;
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				Log.d("WebActivity","onReceivedTitle() title -->> "+title);
				// An empty title falls back to a fixed default title.
				if(titleTextView!=null && !TextUtils.isEmpty(title)){
					titleTextView.setText(title);
				}else if(titleTextView!=null){
					titleTextView.setText("京东商城");
				}
				super.onReceivedTitle(view, title);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		
		
		try{
			Class webViewClass = WebView.class;
			Field defaultScaleField = webViewClass.getDeclaredField("mDefaultScale");
			defaultScaleField.setAccessible(true); 
		}catch(SecurityException e){    
		}catch(IllegalArgumentException e){    
		}catch(NoSuchFieldException e){
		}
		
		if(Log.D){
			Log.d(TAG, "webView.loadUrl() url -->> "+url);
		}
		// The URL is loaded before the WebView is added to the layout.
		webView.loadUrl(url);
		
		RelativeLayout appWebViewLayout=(RelativeLayout) view.findViewById(R.id.app_webview_layout);
		appWebViewLayout.addView(webView);
		return view;
	}
	
	@Override
	public boolean onBackPressed() {
		boolean isOnBackPressed=false;
		if(Log.D){
			Log.d(TAG, " -->> webView getUrl:"+webView.getUrl());
		}
		
		// Returns true only when history was walked; false leaves the back key to the caller.
		// goBack loads asynchronously, so the flag set next is already true when onPageStarted
		// runs.
		if(!mJavascript.isDisableBack() && webView.canGoBack()){
			webView.goBack();
			mJavascript.setBackPage(true);
			isOnBackPressed=true;
		}
		return isOnBackPressed;
	}
	
	
	/**
	 * Creates the fragment with the task's bundle in doInit and shows it by replacing the current
	 * fragment in doShow.
	 */
	public static class WebFragmentTM extends TaskModule{
		private WebFragment webFragment;

		@Override
		protected void doInit() {
			webFragment=new WebFragment();
			webFragment.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(webFragment);
		}

		@Override
		public boolean premise() {
			return true;
		}

	}
	
	/**
	 * Called from the timer thread when the focus counter did not change within 200 ms.
	 */
	interface FocusNoChangeListener{
		public void onNoChange();
	}
}
