/*
 * Shows a sign-up form for a name, a mail address and one password, with an agreement checkbox and
 * a link that opens the agreement in a web page. The register button runs inputCheck, which marks
 * bad fields with red error text. Only when it finds no problem are the field values copied into
 * sRegName, sRegMailAddr and sRegPwd1 and sent through RegController. After a reported success,
 * the same name and password are used to log in, which leads to the personal page or to a dialog
 * whose button opens the login screen. RegFragmentTM builds this screen and hands it to the task
 * framework.
 */
package com.weltetia.app.tv.reg;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.entity.User;
import com.weltetia.app.tv.listener.EditTextOnKeyListener;
import com.weltetia.app.tv.login.LoginActivity;
import com.weltetia.app.tv.login.LoginControl;
import com.weltetia.app.tv.personal.PersonelActivity;
import com.weltetia.app.tv.utils.CommonUtil;
import com.weltetia.app.tv.utils.JDToast;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MyTextUtils;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.app.tv.web.WebFragment;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.TaskModule;

/**
 * The view fields are set in initBtn and initEditView, so onRegister and the checks rely on
 * realCreateViewMethod having run first.
 */
public class RegFragment extends MyActivity {

    public static final String TAG = "RegFragment";

    boolean bVerifiedName = false;

    boolean bVerifiedMail = false;

    boolean bShowPassword = false;

    private EditText mRegisterFirstPwd;

    /**
     * Snapshot of the typed text, taken by getRegisterUserInfo just before the request; unlike the
     * text the checks look at, it is not trimmed.
     */
    private String sRegName;

    private String sRegMailAddr;

    private String sRegPwd1;

    private EditText mRegisterName;

    private EditText mRegisterMail;

    /**
     * A new controller is created each time the view is built in realCreateViewMethod.
     */
    private RegController controller;

    private TextView mRegisterNameText = null;
    private TextView mRegisterMailText = null;
    private TextView mRegisterFirstPasswordText = null;
    private TextView mShowAgreement = null;

    private CheckBox mAccept;

    @Override
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.register_activity, null);

        // The controller exists before any listener is attached, so onRegister can always reach
        // it; initBtn and initEditView do not use each other's fields.
        controller = new RegController();
        initBtn(view);
        initEditView(view);

        return view;

    }

    private void initEditView(View view) {
        mRegisterNameText = (TextView) view.findViewById(R.id.register_name_text);
        mRegisterMailText = (TextView) view.findViewById(R.id.register_mail_text);
        mRegisterFirstPasswordText = (TextView) view.findViewById(R.id.register_first_password_text);
        mShowAgreement = (TextView) view.findViewById(R.id.show_agreement);

        mRegisterName = (EditText) view.findViewById(R.id.register_name);
        mRegisterMail = (EditText) view.findViewById(R.id.register_mail);
        mRegisterFirstPwd = (EditText) view.findViewById(R.id.register_first_password_hint);

        // The three inputs get an EditTextOnKeyListener bound to this screen only when the
        // displaySoftKeyboardByManual setting is true; otherwise their keys keep the default
        // handling.
        if (Configuration.getBooleanProperty("displaySoftKeyboardByManual")) {
            mRegisterName.setOnKeyListener(new EditTextOnKeyListener(this));
            mRegisterMail.setOnKeyListener(new EditTextOnKeyListener(this));
            mRegisterFirstPwd.setOnKeyListener(new EditTextOnKeyListener(this));
        }

        // One height, which getDimension returns in pixels, is shared by the three inputs and
        // their three labels so that each label row matches its input.
        float namePasswordHeight = getActivity().getResources().getDimension(R.dimen.my_jd_name_password_height);
        changeViewSize(mRegisterName, 115, namePasswordHeight);
        changeViewSize(mRegisterMail, 115, namePasswordHeight);
        changeViewSize(mRegisterFirstPwd, 115, namePasswordHeight);

        changeViewSize(mRegisterNameText, ViewGroup.LayoutParams.FILL_PARENT, namePasswordHeight);
        changeViewSize(mRegisterMailText, ViewGroup.LayoutParams.FILL_PARENT, namePasswordHeight);
        changeViewSize(mRegisterFirstPasswordText, ViewGroup.LayoutParams.FILL_PARENT, namePasswordHeight);

        changeViewSize(mShowAgreement, 21, 7);

        // The keyboard's Next action on the name field moves focus to the mail field and clicks
        // it. Returning true consumes that action; any other action returns false, so the default
        // handling runs.
        mRegisterName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mRegisterMail.requestFocus();
                    mRegisterMail.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Same chain from mail to password; the password field has no such listener, so Next there
        // keeps the default behaviour.
        mRegisterMail.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mRegisterFirstPwd.requestFocus();
                    mRegisterFirstPwd.performClick();
                    handled = true;
                }
                return handled;
            }
        });

        // Focus turns the agreement link dark orange, and losing focus restores lighter blue, so
        // the focused item stays visible.
        mShowAgreement.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                TextView tv = (TextView) v;
                if (hasFocus) {
                    tv.setTextColor(getResources().getColor(R.color.dark_orange));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.lighter_blue));
                }
            }
        });

        mShowAgreement.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The agreement page address comes from the stored "registerurl" preference, else
                // from the settings' mHost and registerurl, and is passed to the web page as "url".
                String firstPage = getStringFromPreference("registerurl",
                        "http://" + Configuration.getProperty("mHost") + Configuration.getProperty("registerurl"));

                Bundle bundle = new Bundle();
                bundle.putString("url", firstPage);

                // The module gets the bundle before ApplicationManager.go, so the web page has its
                // address when it is shown.
                WebFragment.WebFragmentTM tm = new WebFragment.WebFragmentTM();
                tm.setBundle(bundle);
                ApplicationManager.go(tm);

            }
        });
    }

    private void initBtn(View view) {

        // This button is the only caller of onRegister.
        Button regBut = (Button) view.findViewById(R.id.register_top);
        regBut.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onRegister();
            }
        });
        changeViewSize(regBut, 51, -1);

        mAccept = (CheckBox) view.findViewById(R.id.accept_agreement);
        // The checkbox text is light orange while focused and white otherwise; its checked state
        // is read only in inputCheck.
        mAccept.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CheckBox cb = (CheckBox) v;
                if (hasFocus) {
                    cb.setTextColor(getResources().getColor(R.color.light_orange));
                } else {
                    cb.setTextColor(Color.WHITE);
                }
            }
        });
    }

    /*
     * 注册 1.输入框校验 2.提交注册 3.注册成功后登录
     */
    private void onRegister() {
        // inputCheck returns true when any check failed; the triple negation equals a single one,
        // so the request is sent only when it returned false.
        boolean contentFormatCheck = inputCheck();

        if (!!!contentFormatCheck) {

            if (bVerifiedMail) {
            }

            // The values are read again here, untrimmed, so what is sent is exactly what was
            // typed.
            getRegisterUserInfo();

            // The single password field fills both password arguments. Success shows a toast and
            // then logs in with the name and password the listener hands back; an error only
            // toasts the message and leaves the form as typed.
            controller.reg(this, sRegName, sRegPwd1, // 密码二次验证
                    sRegPwd1, sRegMailAddr, new RegController.RegListener() {

                        @Override
                        public void regSuccess(String userName, String password) {
                            onRegisterSuccess();
                            onLogin(userName, password);
                        }

                        @Override
                        public void regError(String errorMsg) {
                            JDToast.toastOnUIThread(getActivity(), errorMsg, Toast.LENGTH_LONG);
                        }

                    });
        }
    }

    /**
     * Copies the current text of the three inputs into the snapshot fields; onRegister calls it
     * only after inputCheck passed.
     */
    protected void getRegisterUserInfo() {
        sRegName = mRegisterName.getText().toString();
        sRegMailAddr = mRegisterMail.getText().toString();
        sRegPwd1 = mRegisterFirstPwd.getText().toString();
    }

    private boolean inputCheck() {
        boolean checkFlag = false;
        // Because of ||, mailCheck runs only when nameCheck returned false, so a bad name hides
        // any mail error until the name is fixed. The password and agreement checks below run in
        // every case.
        if (nameCheck() || mailCheck()) {
            checkFlag = true;
        }
        String checkStr = null;
        //用户设置密码校验
        checkStr = mRegisterFirstPwd.getText().toString().trim();
        // The text is trimmed first, so a password of three spaces counts as empty and gets the
        // login password prompt.
        if (MyTextUtils.isEmpty(checkStr)) {
            checkFlag = true;
            mRegisterFirstPwd.setError(Html.fromHtml("<font color=\"#FF0000\">"
                    + getMainActivity().getString(R.string.login_user_password_hint) + "</font>"));
        } else {
            // A non-empty password goes to CommonUtil.checkPassword with 6 and 20, and a failure
            // shows the password rule text.
            if (!CommonUtil.checkPassword(checkStr, 6, 20)) {
                checkFlag = true;
                mRegisterFirstPwd.setError(Html.fromHtml("<font color=\"#FF0000\">"
                        + getMainActivity().getString(R.string.user_password_hint) + "</font>"));
            } else {
                //校验密码通过
                if (!mAccept.isChecked()) {
                    Toast.makeText(getActivity(), getMainActivity().getString(R.string.reg_not_select_agreement),
                            Toast.LENGTH_SHORT).show();
                    checkFlag = true;
                }

            }
        }

        if (Log.D) {
            Log.d("temp", "inputCheck-end");
        }

        // true means at least one problem was found, and each failing input already carries its
        // error text.
        return checkFlag;
    }

    /**
     * 邮箱校验
     */
    private boolean mailCheck() {
        // The trimmed mail text is checked: empty text shows the mail-address prompt, otherwise
        // CommonUtil.checkEmailWithSuffix decides and a failure shows the format message. Returns
        // true on a problem.
        boolean checkFlag = false;
        String checkStr = null;
        checkStr = mRegisterMail.getText().toString().trim();
        if (MyTextUtils.isEmpty(checkStr)) {
            checkFlag = true;
            mRegisterMail.setError(Html.fromHtml("<font color=\"#FF0000\">"
                    + getMainActivity().getString(R.string.register_mail_addr) + "</font>"));
        } else {
            if (!CommonUtil.checkEmailWithSuffix(checkStr)) {
                checkFlag = true;
                mRegisterMail.setError(Html.fromHtml("<font color=\"#FF0000\">"
                        + getMainActivity().getString(R.string.not_mail_format) + "</font>"));

            }
        }

        if (Log.D) {
            Log.d("temp", "mailCheck-end");
        }
        return checkFlag;
    }

    /**
     * 用户名校验
     */
    private boolean nameCheck() {
        // The length comes from CommonUtil.getLength on the trimmed text, while
        // CommonUtil.checkUsername sees the untrimmed text.
        boolean checkFlag = false;
        String checkStr = null;
        checkStr = mRegisterName.getText().toString();
        int nameLength = CommonUtil.getLength(checkStr.trim());
        if (Log.D) {
            Log.d("temp", "length:" + nameLength);
        }

        // Checks run in order: empty, then CommonUtil.checkUsername, then length. Only the first
        // failure sets an error.
        if (MyTextUtils.isEmpty(checkStr.trim())) {
            checkFlag = true;
            mRegisterName.setError(Html.fromHtml("<font color=\"#FF0000\">"
                    + getMainActivity().getString(R.string.login_user_name_hint) + "</font>"));
        } else if (!CommonUtil.checkUsername(checkStr)) {
            checkFlag = true;
            mRegisterName.setError(Html.fromHtml("<font color=\"#FF0000\">"
                    + getMainActivity().getText(R.string.user_name_hint) + "</font>"));

        } else {
            // The bounds are inclusive: a length of 4 or 20 passes, while 3 or 21 fails and shows
            // the same user_name_hint text as a format failure.
            if (nameLength < 4 || nameLength > 20) {
                checkFlag = true;
                mRegisterName.setError(Html.fromHtml("<font color=\"#FF0000\">"
                        + getMainActivity().getText(R.string.user_name_hint) + "</font>"));

            }
        }

        if (Log.D) {
            Log.d("temp", "nameCheck-end");
        }
        return checkFlag;
    }

    public void onLogin(String userName, String userPwd) {
        // Builds a User with auto-login on and hands it to LoginControl.login; the listener below
        // decides where the screen goes next.
        User user = new User();
        user.setUsername(userName);
        user.setPassword(userPwd);
        user.setAutoLogin(true);
        LoginControl.login(user, new LoginControl.LoginListener() {

            @Override
            public void loginCompletedNotify(LoginControl.LoginResult loginResult) {
                // Result codes not listed here match no case, so nothing happens and the screen
                // stays as it is.
                switch (loginResult.getResultCode()) {

                // 登录成功, 跳入个人中心
                case LoginControl.LoginResult.RESULT_CODE_SUCCESS:
                    // On success, noShowAgain runs and then PersonelActivity's task module is
                    // shown.
                    noShowAgain();
                    ApplicationManager.go(new PersonelActivity.PersonelActivityTM());
                    break;

                // 登录失败, 提示通用错误信息
                case LoginControl.LoginResult.RESULT_CODE_NET_FAILURE:
                    // A network failure shows the fixed login error text. The dialog gets its
                    // title, message, single OK button and the main activity before show is
                    // posted.
                    DialogController neutralNetBadController = new DialogController() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            // BUTTON_NEUTRAL is the only button set on this
                            // dialog, so acknowledging it leads to the login screen.
                            case DialogInterface.BUTTON_NEUTRAL:
                                noShowAgain();
                                ApplicationManager.go(new LoginActivity.LoginActivityTM());
                                break;
                            }
                        }
                    };
                    neutralNetBadController.setTitle(getMainActivity().getString(R.string.app_name));
                    neutralNetBadController.setMessage(getMainActivity()
                            .getString(R.string.alert_message_error_login));
                    neutralNetBadController.setNeutralButton(getMainActivity().getString(R.string.ok));
                    neutralNetBadController.init(MyApplication.getInstance().getMainActivity());
                    // show is posted with runOnUiThread because this code does not fix which
                    // thread calls the listener, and Android views must be shown from the UI
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            neutralNetBadController.show();
                        }
                    });
                    break;

                // 登录失败, 提示返回的错误信息
                case LoginControl.LoginResult.RESULT_CODE_PASSWORD_FAILURE:
                    // A wrong password shows the message returned in loginResult instead of the
                    // fixed text; its OK button also leads to the login screen.
                    DialogController neutralController = new DialogController() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                            case DialogInterface.BUTTON_NEUTRAL:
                                noShowAgain();
                                ApplicationManager.go(new LoginActivity.LoginActivityTM());
                                break;
                            }
                        }
                    };
                    neutralController.setTitle(getMainActivity().getString(R.string.app_name));
                    neutralController.setMessage(loginResult.getResultMsg());
                    neutralController.setNeutralButton(getMainActivity().getString(R.string.ok));
                    neutralController.init(MyApplication.getInstance().getMainActivity());
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            neutralController.show();
                        }
                    });
                    break;

                }
            }
        });

    }

    private void onRegisterSuccess() {
        // Uses toastOnUIThread because this runs from the RegListener callback.
        JDToast.toastOnUIThread(getActivity(), getMainActivity().getString(R.string.register_success), Toast.LENGTH_SHORT);
    }

    /**
     * Task module that builds a new RegFragment in doInit, with the module's bundle as the
     * fragment arguments, and puts it on screen in doShow; doInit must run first or doShow has no
     * fragment to show.
     */
    public static class RegFragmentTM extends TaskModule {

        private RegFragment regFragment;

        @Override
        protected void doInit() {
            regFragment = new RegFragment();
            regFragment.setArguments(this.getBundle());
        }

        @Override
        protected void doShow() {
            replaceAndCommit(this.regFragment);
        }

        @Override
        public boolean premise() {
            // Always returns true, so no condition has to hold before this screen is opened.
            return true;
        }

    }

}
