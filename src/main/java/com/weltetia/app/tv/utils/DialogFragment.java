package com.weltetia.app.tv.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

/**
 * A screen shown in a dialog window instead of the content container. Closing the dialog (BACK
 * included) removes the fragment.
 */
public class DialogFragment extends MyActivity implements DialogInterface.OnDismissListener {
	public static final int STYLE_NO_TITLE = 1;

	private int style;
	private int theme;
	private Dialog dialog;
	private int backStackId = -1;
	private boolean dismissed;

	public void setStyle(int style, int theme) {
		this.style = style;
		this.theme = theme;
	}

	/**
	 * Adds this fragment with no container; when the transaction is on the back stack, dismiss
	 * pops it.
	 */
	public int show(FragmentTransaction transaction, String tag) {
		dismissed = false;
		transaction.add(this, tag);
		backStackId = transaction.commit();
		return backStackId;
	}

	public void dismiss() {
		if (dismissed) {
			return;
		}
		dismissed = true;
		if (backStackId >= 0) {
			getFragmentManager().popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		} else {
			getFragmentManager().beginTransaction().remove(this).commit();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dialog = new Dialog(getActivity(), theme);
		if (style == STYLE_NO_TITLE) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		dialog.setContentView(getView());
		dialog.setOnDismissListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		dialog.show();
	}

	@Override
	public void onStop() {
		super.onStop();
		dialog.hide();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		dismissed = true;
		dialog.dismiss();
		dialog = null;
	}

	public void onDismiss(DialogInterface dialogInterface) {
		dismiss();
	}
}
