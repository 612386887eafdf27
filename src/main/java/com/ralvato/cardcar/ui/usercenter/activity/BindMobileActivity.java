/*
 * Screen where a user who signed in through a third-party login enters a phone number and a
 * verification code to bind them. initData reads the login type and open ids from the intent. It
 * also installs text watchers that resize the inputs, show their labels and enable the login
 * button only when both fields are long enough. Clicks go to LoginPresenter: one requests a code,
 * the other binds the third-party account. The presenter answers through the UserInfoView methods:
 * startCountDown, bindMobile, which stores the number and runs quickLogin, and showUserInfo, which
 * records analytics, broadcasts the login and opens MainActivity.
 */
package com.ralvato.cardcar.ui.usercenter.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.account.LoginSuccess;
import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.config.UserSession;
import com.ralvato.cardcar.ui.main.activity.MainActivity;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;
import com.ralvato.cardcar.ui.usercenter.contract.UserInfoContract;
import com.ralvato.cardcar.ui.usercenter.presenter.LoginPresenter;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.widget.CountDownTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileActivity extends BaseActivity<LoginPresenter> implements UserInfoContract.UserInfoView {

    @BindView(R.id.tv_mobile)
    TextView mTvMobile;
    @BindView(R.id.tv_code)
    TextView mTvCode;
    @BindView(R.id.tv_get_code)
    CountDownTextView mTvGetCode;
    @BindView(R.id.et_mobile)
    EditText mEtMobile;
    @BindView(R.id.et_code)
    EditText mEtCode;
    @BindView(R.id.tv_login)
    TextView mTvLogin;

    private int loginType;//用户登录类型（0:默认登录,1:微信登录,2:QQ登录）
    /**
     * Empty defaults mean an intent without these extras still passes non-null ids to
     * bindThirdParty; mobileNumber is set only on a login click.
     */
    private String wxOpenId = "", qqOpenId = "", mobileNumber = "";

    @Override
    public int getLayoutId() {
        return R.layout.activity_bind_mobile_layout;
    }

    @Override
    public void showUserInfo(UserInfoBean userInfoBean) {
        // The order is analytics first, then a CodeEvent with 202 and a LoginSuccess carrying the
        // user, then MainActivity opens and this screen finishes, so Back does not return here.
        trackUserLogin(userInfoBean);
        EventBus.getDefault().post(new CodeEvent(202));
        EventBus.getDefault().post(new LoginSuccess(getApplicationContext(), userInfoBean));
        openActivity(MainActivity.class);
        finish();

    }

    private void trackUserLogin(UserInfoBean data) {
        // Each JSON block has its own try, so a failure building the super properties does not
        // skip the profile, and login(accountId) runs even if both blocks fail.
        try {
            JSONObject properties = new JSONObject();
            properties.put("kaka_user_id", data.accountId);
            SensorsDataAPI.sharedInstance(App.getAppContext()).registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject profileProperties = new JSONObject();
            profileProperties.put("registSource", data.appChannelName);
            profileProperties.put("kaka_user_id", data.accountId);
            profileProperties.put("nick", data.nickName);
            profileProperties.put("phoneNumber", data.phoneNum);
            profileProperties.put("registDate", data.createTime);
            // newchannel comes from UserSession and is kept apart from registSource, which is
            // taken from the user's appChannelName.
            profileProperties.put("newchannel", UserSession.getUmengChannel(this));
            SensorsDataAPI.sharedInstance().profileSet(profileProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataAPI.sharedInstance(App.getAppContext()).login(data.accountId);
    }

    @Override
    public void initView() {
        // Attaching first lets the presenter's callbacks reach this view.
        presenter.attach(this);
    }

    @Override
    public void initData() {
        // Each extra is read only if present, so missing ones keep the defaults: empty ids and
        // loginType 0.
        if (getIntent().hasExtra("wxOpenId")) {
            wxOpenId = getIntent().getStringExtra("wxOpenId");
        }
        if (getIntent().hasExtra("qqOpenId")) {
            qqOpenId = getIntent().getStringExtra("qqOpenId");
        }
        if (getIntent().hasExtra("loginType")) {
            loginType = getIntent().getIntExtra("loginType", 0);
        }

        mEtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables the button at once and shrinks the text to 16. Otherwise
                // updateLoginButton checks both fields, since one non-empty field is not enough on
                // its own.
                if (TextUtils.isEmpty(mEtMobile.getText().toString())) {
                    mTvLogin.setEnabled(false);
                    mTvLogin.setBackgroundResource(R.drawable.shape_login_btn_bg);
                    mEtMobile.setTextSize(16);
                    mTvMobile.setVisibility(View.GONE);
                } else {
                    updateLoginButton();
                    mEtMobile.setTextSize(24);
                    mTvMobile.setVisibility(View.VISIBLE);
                }
            }
        });

        mEtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rules as the mobile watcher, applied to the code field and its label
                // mTvCode.
                if (TextUtils.isEmpty(mEtCode.getText().toString())) {
                    mTvLogin.setEnabled(false);
                    mTvLogin.setBackgroundResource(R.drawable.shape_login_btn_bg);
                    mEtCode.setTextSize(16);
                    mTvCode.setVisibility(View.GONE);
                } else {
                    updateLoginButton();
                    mEtCode.setTextSize(24);
                    mTvCode.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void startCountDown() {
        // Focus moves to the code field so the user can type the code without tapping it first.
        mTvGetCode.startCountDown();
        mEtCode.requestFocus();
    }

    @Override
    public void bindMobile() {
        // mobileNumber holds the value captured on the last login click, so it is empty if this
        // runs before any click; the saved preference is what reportOperation later sends as
        // phoneNum.
        PreferenceUtils.putString("mobileNumber", mobileNumber);
        presenter.quickLogin(mobileNumber, "", "8", "", "");
    }

    private void updateLoginButton() {
        // Only lengths are checked: at least 11 mobile characters and 4 code characters. For
        // example, an 11-character number with a 3-character code leaves the button disabled, and
        // typing a fourth code character enables it.
        if (mEtMobile.getText().toString().length() >= 11 && mEtCode.getText().toString().length() >= 4) {
            mTvLogin.setEnabled(true);
            mTvLogin.setBackgroundResource(R.drawable.shape_login_bg_useable);
        } else {
            mTvLogin.setEnabled(false);
            mTvLogin.setBackgroundResource(R.drawable.shape_login_btn_bg);
        }
    }

    @OnClick({R.id.tv_get_code, R.id.tv_login})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_code://获取验证码
                // The current text is sent as typed, with the fixed value "3"; no length check
                // runs before a code is requested.
                presenter.sendVerifyCode(mEtMobile.getText().toString(), "3");
                break;
            case R.id.tv_login://绑定
                // Captured before the branch, so bindMobile can store it later; when loginType is
                // neither 1 nor 2, this is the only effect of the click.
                mobileNumber = mEtMobile.getText().toString();
                // Only the open id that matches loginType is sent; the other goes as an empty
                // string.
                if (loginType == 1) {//微信登录绑定
                    presenter.bindThirdParty(mEtMobile.getText().toString(), mEtCode.getText().toString(), wxOpenId, "");

                } else if (loginType == 2) {//QQ登录绑定
                    presenter.bindThirdParty(mEtMobile.getText().toString(), mEtCode.getText().toString(), "", qqOpenId);
                }
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Applies from API 23, where SYSTEM_UI_FLAG_LIGHT_STATUS_BAR draws dark status bar icons
        // and LAYOUT_FULLSCREEN lets the layout extend under the status bar. The flags are set
        // before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android 6.0以上，状态栏文字用深色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check skips this cleanup once unbind() has cleared the field; the stop listener
        // is removed before the countdown is stopped.
        if (null != mTvGetCode) {
            mTvGetCode.setOnCountDownStopListeners(null);
            mTvGetCode.stopCountDown();
        }
    }
}
