/*
 * Holds the state that the page script shares with the hosting WebFragment, which registers this
 * object under the name "android" and reads it while handling back and remote-control keys. It
 * also forwards page requests to app actions: version check, exit dialog, opening the personal
 * screen, clearing the cart and showing or hiding the soft keyboard. The flags are cleared or
 * reset by WebFragment on each navigation inside the configured host, so the page must set them
 * again after each load.
 */
package com.weltetia.app.tv.web;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.personal.PersonelActivity;
import com.weltetia.app.tv.utils.GlobalInitialization;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.common.controller.ShoppingCartController;
import com.weltetia.common.core.ApplicationManager;

public class JavaScriptInterface {
	private static final String TAG="JavaScriptInterface";
	
	private int scrollHeight;
	private String elementType;
	private View view;
	/**
	 * When true, WebFragment.onBackPressed skips WebView history; only an in-host link click or
	 * setDisableBack(false) clears it.
	 */
	private boolean isDisableBack;
	private Context mContext;
	/**
	 * Bumped by onFocusOver; WebFragment snapshots it on a left or down key and runs its native
	 * focus fallback only if it is unchanged 200 ms later.
	 */
	private int focusMoveCount;
	/**
	 * True from a back navigation until the start of the page load after the one that back
	 * triggered.
	 */
	private boolean isBackPage;
	private boolean isActive=false;
	/**
	 * While true and the focus style is on, WebFragment consumes OK and Enter key events after
	 * passing them to the page.
	 */
	private boolean checkboxFocus=false;
	/**
	 * Holds "down" or "up" as set by WebFragment's key handling; empty until the first vertical
	 * key.
	 */
	private String scrollDirection="";

	public JavaScriptInterface(){
	}
	
	public JavaScriptInterface(Context mContext) {
		this.mContext=mContext;
	}
	
	/**
	 * Only this constructor sets view, which displaySoftKeyboard needs; the other two leave it
	 * null.
	 */
	public JavaScriptInterface(View view) {
		this.view = view;
	}

	public int getScrollHeight() {
		if(Log.D){
			Log.d(TAG, "getScrollHeight -->> "+scrollHeight);
		}
		return scrollHeight;
	}

	public void setScrollHeight(int scrollHeight) {
		if(Log.D){
			Log.d(TAG, "setScrollHeight -->> "+scrollHeight);
		}
		this.scrollHeight = scrollHeight;
	}

	public String getElementType() {
		if(Log.D){
			Log.d(TAG, "getElementType -->> "+elementType);
		}
		return elementType;
	}

	public void setElementType(String elementType) {
		if(Log.D){
			Log.d(TAG, "setElementType -->> "+elementType);
		}
		this.elementType = elementType;
	}
	
	public void checkVersion(){
		GlobalInitialization.checkVersion();
	}
	
	public void exit(){
		MyApplication.exitDialog();
	}

	public void orderFinish(){
		PersonelActivity.PersonelActivityTM personel=new PersonelActivity.PersonelActivityTM();
		Bundle bundle=new Bundle();
		// The personal screen is opened with an empty bundle.
		personel.setBundle(bundle);
		ApplicationManager.go(personel);
	}
	
	/**
	 * 禁止返回
	 */
	public void disableBack(){
		this.isDisableBack=true;
	}
	
	
	public void clearShoppingCart(){
		ShoppingCartController.clearShoppingCart(MyActivity.getCurrentMyActivity());
	}
	
	/**
	 * 焦点已经不能移动
	 */
	public void onFocusOver(){
		// Any call made within 200 ms of a left or down key makes WebFragment skip its native
		// focus move for that key.
		focusMoveCount++;
	}
	
	
	public void setCheckboxFocus(boolean checkboxFocus){
		if(Log.D){
			Log.d(TAG, "setCheckboxFocus -->> "+checkboxFocus);
		}
		this.checkboxFocus=checkboxFocus;
	}
	
	public boolean isCheckboxFocus(){
		return this.checkboxFocus;
	}
	
	public boolean isBackPage(){
		return this.isBackPage;
	}
	
	public void backPressed(){
		if(Log.D){
			Log.d(TAG, "backPressed() -->> ");
		}
		// Same flag that WebFragment.onBackPressed sets.
		this.isBackPage=true;
	}
	
	/**
	 * 显示或者隐藏点击键盘
	 */
	public void displaySoftKeyboard(final boolean show){
		if(Configuration.getBooleanProperty("allowMToCallNativeKeyboard")){
			// Runs 200 ms later on the main activity's handler, and only if the configuration
			// allows it.
			MyApplication.getInstance().getMainActivity().getHandler().postDelayed(new Runnable() {
				public void run() {
					if(Log.D){
						Log.d(TAG, "displaySoftKeyboard -->> "+show);
					}
					InputMethodManager imm=(InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
					if(show){
						imm.showSoftInput(view, 0);
					}else{
						imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
					}
					if(Log.D){
						Log.d(TAG, "displaySoftKeyboard -->> "+imm.isActive());
					}
				}
			}, 200);
		}
	}
	
	/**
	 * 是否显示键盘
	 */
	public boolean isSoftKeyBoardActive(){
		// Reports the input method manager's active state at call time.
		InputMethodManager imm=(InputMethodManager) MyApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
		if(Log.D){
			Log.d(TAG, "isSoftKeyBoardActive -->> "+imm.isActive());
		}
		return imm.isActive();
	}
	
	/**
	 * 记录滚动方向
	 */
	public void setScrollDirection(String scrollDirection){
		this.scrollDirection=scrollDirection;
	}
	
	public String getScrollDirection(){
		return this.scrollDirection;
	}
	
	public boolean isNeedFocusStyle(){
		// Reads the same configuration switch that WebFragment uses to decide whether to send key
		// presses to the page script.
		return Configuration.getBooleanProperty("isNeedFocusStyle");
	}

	public void setBackPage(boolean isBackPage) {
		this.isBackPage = isBackPage;
	}
	
	public boolean isDisableBack() {
		return isDisableBack;
	}

	public void setDisableBack(boolean isDisableBack) {
		this.isDisableBack = isDisableBack;
	}
	
	public int getFocusMoveCount() {
		return focusMoveCount;
	}

	public void setFocusMoveCount(int focusMoveCount) {
		this.focusMoveCount = focusMoveCount;
	}
}
