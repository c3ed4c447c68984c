package com.weltetia.common.core;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.weltetia.app.tv.utils.MyActivity;

/**
 * One screen as a task: premise decides whether it may open, doInit builds the screen, doShow puts
 * it into the main activity's content container.
 */
public abstract class TaskModule {
	/**
	 * False keeps the module out of the history that BACK walks.
	 */
	protected boolean inHistory = true;
	protected boolean forResult;
	protected int requestCode;
	private Bundle bundle;

	protected abstract void doInit();

	protected abstract void doShow();

	public boolean premise() {
		return true;
	}

	/**
	 * Created empty on first use, so it is never null.
	 */
	public Bundle getBundle() {
		if (bundle == null) {
			bundle = new Bundle();
		}
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public void setInHistory(boolean inHistory) {
		this.inHistory = inHistory;
	}

	/**
	 * The transaction goes on the fragment back stack under this module's name, so the screen
	 * stays alive while it is in history and ApplicationManager.back can pop back to it.
	 */
	protected void replaceAndCommit(MyActivity fragment) {
		FragmentTransaction ft = MyActivity.getMainActivity().getSupportFragmentManager().beginTransaction();
		ft.replace(MyActivity.getRootViewId(), fragment);
		ft.addToBackStack(toString());
		ft.commit();
	}

	/**
	 * The current screen gets onFragmentResult(requestCode, ...) when the new one is destroyed.
	 */
	protected void replaceFragmentForResult(MyActivity fragment, int requestCode) {
		MyActivity.addOnFragmentResultList(MyActivity.getCurrentMyActivity(), requestCode);
		Bundle args = fragment.getArguments();
		if (args == null) {
			args = new Bundle();
			fragment.setArguments(args);
		}
		args.putInt("requestCode", requestCode);
		replaceAndCommit(fragment);
	}
}
