/*
 * Builds the login screen: name and password fields, a remember-me checkbox, and login and
 * register buttons. LoginActivityTM creates the screen with the module's bundle and shows it
 * through replaceAndCommit. realCreateViewMethod inflates the layout into the view field and wires
 * the controls. The login button checks that both fields are non-blank, then passes a User to
 * LoginControl.login. loginListener ends the login task on success or shows a dialog when the
 * password is rejected.
 */
package com.weltetia.app.tv.login;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltetia.app.tv.MyApplication;
import com.weltetia.app.tv.R;
import com.weltetia.app.tv.config.Configuration;
import com.weltetia.app.tv.constant.Constants;
import com.weltetia.app.tv.entity.User;
import com.weltetia.app.tv.frame.DigitalSelectionGuideDrawable;
import com.weltetia.app.tv.listener.EditTextOnKeyListener;
import com.weltetia.app.tv.reg.RegFragment;
import com.weltetia.app.tv.utils.DPIUtil;
import com.weltetia.app.tv.utils.Log;
import com.weltetia.app.tv.utils.MyActivity;
import com.weltetia.app.tv.utils.MyTextUtils;
import com.weltetia.app.tv.utils.ui.DialogController;
import com.weltetia.common.core.ApplicationManager;
import com.weltetia.common.core.TaskModule;

import java.util.HashMap;

/**
 * LoginActivity.java
 *
 * 登录页面
 */
public class LoginActivity extends MyActivity {

    private static final String TAG = "LoginActivity";
    public static final String PREF_NAME = "userInfo";
    public static final String PREF_LOGIN = "loginFlag";
    private EditText mUserNameTxt;
    private EditText mUserPassword;
    private Button mLoginConfirm;
    Button mRegLink;
    CheckBox mRememberMe;
    TextView mTitle;
    /**
     * Set only by realCreateViewMethod, and returned as-is by onCreateView after its super call.
     */
    private View view;
    private ImageView login_password_digital_guide;
    private ImageView login_name_digital_guide;

    private TextView mLoginPageInputName = null;
    private TextView mLoginPageInputPassword = null;

    public static class LoginActivityTM extends TaskModule {
        private LoginActivity loginActivity;
        public LoginActivityTM() {
            inHistory = false;
        }
        @Override
        protected void doInit() {
            // doShow hands over the instance built here, so doInit must run before doShow or
            // loginActivity is still null.
            loginActivity = new LoginActivity();
            loginActivity.setArguments(getBundle());
        }

        @Override
        protected void doShow() {
            replaceAndCommit(loginActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Log.D) {
            Log.d(TAG, " -->> initBtn  " + view);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super call's return value is dropped; the screen shown is whatever the view field
        // holds.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Inflates the layout, then wires the controls in order: initBtn and initEditTxt look up the
     * views that changeSize, registerKeyListener and handleClickEvent rely on.
     */
    @Override
    protected View realCreateViewMethod(LayoutInflater inflater, ViewGroup container) {

        // attachToRoot is false, so the layout takes container's layout params without being added
        // to it.
        view = inflater.inflate(R.layout.login_activity, container, false);
        initBtn();
        initEditTxt();
        changeSize();
        registerKeyListener();
        handleClickEvent();
        return view;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so focus always returns to the name field, even when both fields
        // were filled from stored values.
        mUserNameTxt.requestFocus();
    }

    private void initBtn() {
        //登陆按钮
        mLoginConfirm = (Button) view.findViewById(R.id.login_comfirm_button);
        //注册连接
        mRegLink = (Button) view.findViewById(R.id.register_link);
        //记住用户选择框
        mRememberMe = (CheckBox) view.findViewById(R.id.remember_user);
        // Focus only changes the text color: light orange while focused, white otherwise.
        mRememberMe.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                CheckBox cb = (CheckBox) v;
                if (hasFocus)
                    cb.setTextColor(getResources().getColor(R.color.light_orange));
                else
                    cb.setTextColor(Color.WHITE);
            }
        });
        changeViewSize(mRememberMe,30f, 10);
        login_password_digital_guide = (ImageView) view.findViewById(R.id.login_password_digital_guide);
        login_name_digital_guide = (ImageView) view.findViewById(R.id.login_name_digital_guide);
    }

    private void initEditTxt(){
        // getDimension returns pixels. The same height goes to both labels and both input fields,
        // so each label lines up with its field.
        float namePasswordHeight = getActivity().getResources().getDimension(R.dimen.my_jd_name_password_height);
        mLoginPageInputName = (TextView) view.findViewById(R.id.login_page_input_name);
        mLoginPageInputPassword = (TextView) view.findViewById(R.id.login_page_input_password);
        changeViewSize(mLoginPageInputName, -1, namePasswordHeight);
        changeViewSize(mLoginPageInputPassword, -1, namePasswordHeight);
        //输入框
        mUserNameTxt = (EditText) view.findViewById(R.id.login_input_name);
        mUserPassword = (EditText) view.findViewById(R.id.login_input_password);
        changeViewSize(mUserNameTxt, 115f, namePasswordHeight);
        changeViewSize(mUserPassword, 115f, namePasswordHeight);

        //获得可能存储的用户名
        User user = LoginControl.queryUser();
        // When this flag is true, Enter or D-pad center in either field toggles the keyboard
        // through EditTextOnKeyListener. Otherwise default key handling applies.
        boolean displaySoftKeyboard = Configuration.getBooleanProperty("displaySoftKeyboardByManual");
        if(displaySoftKeyboard) {
            mUserNameTxt.setOnKeyListener(new EditTextOnKeyListener(this));
            mUserPassword.setOnKeyListener(new EditTextOnKeyListener(this));
        }
        mUserNameTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME Next in the name field moves focus to the password field and clicks it. Any
                // other action, such as Done, returns false and gets the default behavior.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    //直接使得密码框获得焦点
                    mUserPassword.requestFocus();
                    //直接点击密码框
                    mUserPassword.performClick();
                    handled = true;
                }
                return handled;
            }
        });
        //如果存储的用户名非空
        String un = user.getUsername();
        if (!MyTextUtils.isEmpty(un)) {
            mUserNameTxt.setText(un);
        }
        // The password field is filled with the stored MD5 value, not a plain-text password.
        String pw = user.getMd5Password();
        if (!MyTextUtils.isEmpty(pw)) {
            mUserPassword.setText(pw);
        }
        // Pressing D-pad down from the password label moves focus to the remember-me checkbox.
        mLoginPageInputPassword.setNextFocusDownId(mRememberMe.getId());

    }
    private void changeSize() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mUserNameTxt.getLayoutParams();
        // The cast requires each field's parent in login_activity to be a RelativeLayout; any
        // other parent throws ClassCastException.
        lp.width = DPIUtil.dip2pxByMultiples(144);
        mUserNameTxt.setLayoutParams(lp);

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mUserPassword.getLayoutParams();
        lp1.width = DPIUtil.dip2pxByMultiples(144);
        mUserPassword.setLayoutParams(lp1);

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) login_password_digital_guide.getLayoutParams();
        lp2.width = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth);
        lp2.height = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth);
        login_password_digital_guide.setLayoutParams(lp2);
        // The password guide shows drawable 2 and the name guide drawable 1, the same numbers
        // registerKeyListener assigns to those fields.
        login_password_digital_guide.setBackgroundDrawable(new DigitalSelectionGuideDrawable(2));

        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) login_name_digital_guide.getLayoutParams();
        lp3.width = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth);
        lp3.height = DPIUtil.dip2pxByMultiples(Constants.digitalGuideWidth);
        login_name_digital_guide.setLayoutParams(lp3);
        login_name_digital_guide.setBackgroundDrawable(new DigitalSelectionGuideDrawable(1));
    }

    private void registerKeyListener(){
        // Created only if absent, so entries already placed in the inherited keyList are kept.
        if(keyList == null) {
            keyList = new HashMap<Integer, Integer>();
        }
        //右侧
        keyList.put(mUserNameTxt.getId(), 1);
        keyList.put(mUserPassword.getId(), 2);
    }

    private void handleClickEvent() {
        mLoginConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the main activity's InputMethodManager before the
                // fields are read.
                final InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getMainActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mUserPassword.getWindowToken(), 0);
                //获得输入框内的字符串
                String userName = getUserName();
                String passWord = getUserPassword();

                // Both checks return true on failure. Because || short-circuits, a blank name
                // stops here before passWordCheck runs, so only the name field shows an error.
                if (nameCheck(userName) || passWordCheck(passWord)) return;

                User user = new User();
                user.setUsername(userName);
                user.setPassword(passWord);
                // md5Password comes from the stored user, not from the typed password, which goes
                // into password as entered.
                user.setMd5Password(LoginControl.queryUser().getMd5Password());
                user.setAutoLogin(mRememberMe.isChecked());
                LoginControl.login(user, loginListener);
                return;
            }
        });

        // 注册功能
        mRegLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationManager.go(new RegFragment.RegFragmentTM());
                }

        });

        // The checkbox starts checked each time the view is built, so autoLogin is true unless the
        // user unchecks it.
        mRememberMe.setChecked(true);
    }

    /**
     * 获得用户输入的帐号
     *
     * @return
     */
    public String getUserName() {
        // Returned untrimmed. Only the checks trim, so surrounding spaces reach
        // LoginControl.login.
        String checkStr = mUserNameTxt.getText().toString();
        if (Log.D) {
            Log.d(TAG, " -->> getUserName:" + checkStr);
        }
        return checkStr;
    }

    /**
     * 获得用户输入的密码
     *
     * @return
     */
    public String getUserPassword() {
        String checkStr = mUserPassword.getText().toString();
        if (Log.D) {
            Log.d(TAG, " -->> getUserPassword");
        }
        return checkStr;
    }

    /**
     * name的检查
     * @param checkStr
     * @return 失败返回true，成功反回false
     */
    public boolean nameCheck(String checkStr) {
        boolean checkFlag = false;
        // Example: a name of "   " trims to empty, so the field gets the red hint as its error and
        // true is returned.
        if (MyTextUtils.isEmpty(checkStr.trim())) {
            checkFlag = true;
            mUserNameTxt.setError(Html.fromHtml("<font color=\"#FF0000\">" + getMainActivity().getString(R.string.login_user_name_hint) + "</font>"));
        } else {
            //去除error
            mUserNameTxt.setError(null);
        }
        return checkFlag;
    }

    /**
     * 密码合法性判断
     * @param checkStr
     * @return
     */
    public boolean passWordCheck(String checkStr) {
        boolean checkFlag = false;
        // A password of only spaces fails the same way. getText().toString() never returns null,
        // so trim is safe here.
        if (MyTextUtils.isEmpty(checkStr.trim())) {
            checkFlag = true;
            mUserPassword.setError(Html.fromHtml("<font color=\"#FF0000\">" + getMainActivity().getString(R.string.login_user_password_hint) + "</font>"));
        }
        return checkFlag;
    }


    /**
     * Created with the screen and passed to every LoginControl.login call from the login button.
     */
    private LoginControl.LoginListener loginListener = new LoginControl.LoginListener() {

        @Override
        public void loginCompletedNotify(LoginControl.LoginResult loginResult) {
            int resultCode = loginResult.getResultCode();
            switch (resultCode) {
                case LoginControl.LoginResult.RESULT_CODE_SUCCESS://用户登录成功
                    if (Log.D) {
                        Log.d(TAG, "after login success, to do some thing -->> ");
                    }
                    // On success this only calls LoginControl.endLoginTask; nothing on this screen
                    // changes.
                    LoginControl.endLoginTask();
                    break;
                case LoginControl.LoginResult.RESULT_CODE_PASSWORD_FAILURE://用户登录失败
                    // On password failure, a dialog is built with the server's message. Its show
                    // is posted so it runs later through this screen's post. Any other result code
                    // does nothing.
                    final DialogController dialogController = new DialogController();
                    dialogController.setTitle(getMainActivity().getString(R.string.login_failed_title));
                    dialogController.setMessage(loginResult.getResultMsg());
                    dialogController.setNeutralButton(getMainActivity().getString(R.string.ok));
                    // The dialog is set up with the application's main activity, not with this
                    // screen.
                    dialogController.init(MyApplication.getInstance().getMainActivity());
                    post(new Runnable() {
                        @Override
                        public void run() {
                            dialogController.show();
                        }
                    });
                    break;
                default:
                    break;
            }
        }

    };




}
