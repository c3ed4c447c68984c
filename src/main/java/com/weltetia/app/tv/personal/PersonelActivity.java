package com.weltetia.app.tv.personal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltetia.app.tv.R;
import com.weltetia.app.tv.home.HomeFragment;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.navigation.NavigationFragment;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.NeedLoginTaskModule;

/**
 * The personal page (the fifth tab): the user's name, the ways to messages and favourites, and
 * logout.
 */
public class PersonelActivity extends MyActivity implements View.OnClickListener {

	@Override
	protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.personel_activity, container, false);
		((TextView) view.findViewById(R.id.who_and_say_hello)).setText(LoginControl.getLoginUser().getUsername());
		view.findViewById(R.id.my_messages).setOnClickListener(this);
		view.findViewById(R.id.my_collect).setOnClickListener(this);
		view.findViewById(R.id.logout_button).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.my_messages) {
			ApplicationManager.go(new MyMessageFragment.MyMessageFragmentTM());
		} else if (v.getId() == R.id.my_collect) {
			ApplicationManager.go(new MyCollectFragment.MyCollectFragmentTM());
		} else {
			LoginControl.logout();
			// The page needs a login, so it leaves the history before Home opens.
			noShowAgain();
			ApplicationManager.go(new HomeFragment.HomeTM());
		}
	}

	/**
	 * Opens the personal page after login, with navigation flag 4 so the fifth tab follows it.
	 */
	public static class PersonelActivityTM extends NeedLoginTaskModule {
		private PersonelActivity personelActivity;

		@Override
		protected void doInit() {
			personelActivity = new PersonelActivity();
			getBundle().putInt(NavigationFragment.NAVIGATION_FLAG, NavigationFragment.MY_JD_FLAG);
			personelActivity.setArguments(getBundle());
		}

		@Override
		protected void doShow() {
			replaceAndCommit(personelActivity);
		}
	}
}
