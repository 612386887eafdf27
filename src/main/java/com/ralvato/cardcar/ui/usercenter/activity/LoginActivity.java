/*
 * Runs a sign-in screen with phone-plus-code login and WeChat or QQ OAuth, handing every network
 * step to PhoneLoginPresenter and taking results back through the BindMobileView callbacks. A tap
 * on get-code or a social icon sets loginType, then checkPhone's answer arrives in showCheckPhone,
 * which sets codeType and either requests a code or registers or logs in with the stored openid.
 * Results reach showUserInfo or saveUserInfo, which report to Sensors, post EventBus events and
 * open BindMobileActivity or MainActivity. initData leaves the screen at once when a saved uid and
 * mobile exist.
 */
package com.ralvato.cardcar.ui.usercenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.account.CodeEvent;
import com.ralvato.cardcar.account.LoginSuccess;
import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.config.UserSession;
import com.ralvato.cardcar.push.PushHelper;
import com.ralvato.cardcar.ui.main.activity.MainActivity;
import com.ralvato.cardcar.ui.usercenter.bean.CheckPhoneBean;
import com.ralvato.cardcar.ui.usercenter.bean.UserInfoBean;
import com.ralvato.cardcar.ui.usercenter.contract.BindMobileContract;
import com.ralvato.cardcar.ui.usercenter.presenter.PhoneLoginPresenter;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.widget.CountDownTextView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/user/Login")
public class LoginActivity extends BaseActivity<PhoneLoginPresenter> implements BindMobileContract.BindMobileView {
    @BindView(R.id.iv_wx_login)
    ImageView mWxLogin;
    @BindView(R.id.iv_qq_login)
    ImageView mQqLogin;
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

    /**
     * Set by the ARouter injector and read again in initData, where it is URL-decoded before
     * handleRedirect parses it.
     */
    @Autowired(name = "redirect")
    public String redirectUrl;
    /**
     * Openids start empty and are only filled by authListener, so the bind-mobile bundle carries
     * an empty string for the platform not used.
     */
    private String wxOpenId = "";
    private String qqOpenId = "";
    // 0 手机号, 1 微信, 2 QQ
    private int loginType = 0;
    // 取自 CheckPhoneBean.onlyType
    private int codeType = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login_layout;
    }

    /**
     * An onlyType other than "0" or "1" leaves codeType unchanged (1 at start). loginType, set by
     * the last tap in onClick, picks the branch: the phone path requests a code whose type string
     * follows codeType (onlyType "0" sends "2"), while the social paths test onlyType itself and
     * pass the stored openid to registerByPhone for "0" or thirdPartyLogin for "1", so an unknown
     * onlyType calls nothing there.
     */
    @Override
    public void showCheckPhone(CheckPhoneBean checkPhoneBean) {
        if (checkPhoneBean.onlyType.equals("0")) {
            codeType = 0;
        } else if (checkPhoneBean.onlyType.equals("1")) {
            codeType = 1;
        }
        if (loginType == 0) {
            switch (codeType) {
                case 0:
                    presenter.sendCode(mEtMobile.getText().toString(), "2");
                    break;
                case 1:
                    presenter.sendCode(mEtMobile.getText().toString(), "8");
                    break;
            }
        } else if (loginType == 1) {
            if (checkPhoneBean.onlyType.equals("0")) {
                presenter.registerByPhone("", "", "4", wxOpenId, "");
            } else if (checkPhoneBean.onlyType.equals("1")) {
                presenter.thirdPartyLogin("", "", "8", wxOpenId, "");
            }
        } else if (loginType == 2) {
            if (checkPhoneBean.onlyType.equals("0")) {
                presenter.registerByPhone("", "", "3", "", qqOpenId);
            } else if (checkPhoneBean.onlyType.equals("1")) {
                presenter.thirdPartyLogin("", "", "8", "", qqOpenId);
            }
        }
    }

    /**
     * Registration result; same steps as saveUserInfo apart from the log tag. An empty phoneNum
     * sends both openids and loginType to BindMobileActivity so the number can be attached;
     * otherwise MainActivity opens. The activity finishes either way.
     */
    @Override
    public void showUserInfo(UserInfoBean userInfoBean) {
        Log.i("registerSuccess", JSON.toJSONString(userInfoBean));
        trackSensorsLogin(userInfoBean);
        EventBus.getDefault().post(new CodeEvent(202));
        EventBus.getDefault().post(new LoginSuccess(getApplicationContext(), userInfoBean));
        if (TextUtils.isEmpty(userInfoBean.phoneNum)) {
            Bundle bundle = new Bundle();
            bundle.putString("wxOpenId", wxOpenId);
            bundle.putString("qqOpenId", qqOpenId);
            bundle.putInt("loginType", loginType);
            openActivity(BindMobileActivity.class, bundle);
        } else {
            openActivity(MainActivity.class);
        }
        finish();
    }

    @Override
    public void initView() {
        presenter.attach(this);
    }

    /**
     * Login-result twin of showUserInfo; a change to the tracking, events or routing in one needs
     * the same change in the other.
     */
    @Override
    public void saveUserInfo(UserInfoBean userInfoBean) {
        Log.i("loginSuccess", JSON.toJSONString(userInfoBean));
        trackSensorsLogin(userInfoBean);
        EventBus.getDefault().post(new CodeEvent(202));
        EventBus.getDefault().post(new LoginSuccess(getApplicationContext(), userInfoBean));
        if (TextUtils.isEmpty(userInfoBean.phoneNum)) {
            Bundle bundle = new Bundle();
            bundle.putString("wxOpenId", wxOpenId);
            bundle.putString("qqOpenId", qqOpenId);
            bundle.putInt("loginType", loginType);
            openActivity(BindMobileActivity.class, bundle);
        } else {
            openActivity(MainActivity.class);
        }
        finish();

    }

    /**
     * Uri.decode turns an encoded route, such as one with %2F, into a plain path. With both uid
     * and mobileNumber saved, the screen forwards to the redirect route if there is one and
     * otherwise finishes straight away.
     */
    @Override
    public void initData() {
        redirectUrl = getIntent().getStringExtra("redirect");
        if (!TextUtils.isEmpty(redirectUrl)){
            redirectUrl = Uri.decode(redirectUrl);
        }
        String uid = PreferenceUtils.getString("uid");
        String mobile = PreferenceUtils.getString("mobileNumber");
        if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(mobile)){
            if (!handleRedirect())
                finish();
        }
    }

    /**
     * One listener serves both platforms, so loginType tells which started the OAuth. WeChat's
     * openid is read from the "openid" key and QQ's from "uid", each sent to checkPhone in its own
     * argument slot. Errors and cancels are only logged and the screen stays as it was.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            if (loginType == 1) {
                wxOpenId = data.get("openid");
                presenter.checkPhone("", wxOpenId, "");
            } else if (loginType == 2) {
                qqOpenId = data.get("uid");
                presenter.checkPhone("", "", qqOpenId);
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Log.e("onError", "onError");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Log.e("onCancel", "onCancel");
        }
    };

    /**
     * Starts the get-code view's countdown and moves focus to the code field.
     */
    @Override
    public void startCountDown() {
        mTvGetCode.startCountDown();
        mEtCode.requestFocus();

    }

    /**
     * Finishes phone login with the typed number and code, choosing registerByPhone (type "2") for
     * codeType 0 or thirdPartyLogin (type "8") for codeType 1; both openid slots stay empty.
     */
    @Override
    public void bindMobile() {
        switch (codeType) {
            case 0:
                presenter.registerByPhone(mEtMobile.getText().toString(), mEtCode.getText().toString(), "2", "", "");
                break;
            case 1:
                presenter.thirdPartyLogin(mEtMobile.getText().toString(), mEtCode.getText().toString(), "8", "", "");
                break;
        }
    }

    /**
     * UMShareAPI needs these results to finish the OAuth started in onClick and report to
     * authListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Social icons set loginType before OAuth so the later callbacks know the platform. Get-code
     * resets loginType to 0 and only checks the phone, so the code itself is requested from
     * showCheckPhone. Login verifies with the same type string that sendCode used for the current
     * codeType.
     */
    @OnClick({R.id.iv_wx_login, R.id.tv_login, R.id.iv_qq_login, R.id.tv_get_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_wx_login:
                loginType = 1;
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.iv_qq_login:
                loginType = 2;
                UMShareAPI.get(this).doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.tv_login:
                String type = "";
                switch (codeType) {
                    case 1:
                        type = "8";
                        break;
                    case 0:
                        type = "2";
                        break;
                }
                presenter.verifyCode(mEtMobile.getText().toString(), type, mEtCode.getText().toString());
                break;
            case R.id.tv_get_code:
                loginType = 0;
                presenter.checkPhone(mEtMobile.getText().toString(), "", "");
                break;
        }
    }

    /**
     * Draws under the status bar with dark icons on API 23 and up. The watchers come after
     * super.onCreate because they use the bound views directly.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        super.onCreate(savedInstanceState);
        PushHelper.getInstance().handleActivityIntent(this);
        // Empty text disables login, shrinks the field to 16 and hides its label; any text
        // enlarges it to 24, shows the label and lets updateLoginButton decide. The code field's
        // watcher below follows the same pattern.
        mEtMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(mEtMobile.getText().toString())) {
                    mTvLogin.setEnabled(false);
                    mTvLogin.setBackgroundResource(R.drawable.shape_login_btn_bg);
                    mEtMobile.setTextSize(16f);
                    mTvMobile.setVisibility(View.GONE);
                } else {
                    updateLoginButton();
                    mEtMobile.setTextSize(24f);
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
                if (TextUtils.isEmpty(mEtCode.getText().toString())) {
                    mTvLogin.setEnabled(false);
                    mTvLogin.setBackgroundResource(R.drawable.shape_login_btn_bg);
                    mEtCode.setTextSize(16f);
                    mTvCode.setVisibility(View.GONE);
                } else {
                    updateLoginButton();
                    mEtCode.setTextSize(24f);
                    mTvCode.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Checks length only: at least 11 characters for the mobile and 4 for the code, so an 11-digit
     * number with a 3-character code stays disabled.
     */
    private void updateLoginButton() {
        if (mEtMobile.getText().toString().length() < 11 || mEtCode.getText().toString().length() < 4) {
            mTvLogin.setEnabled(false);
            mTvLogin.setBackgroundResource(R.drawable.shape_login_btn_bg);
        } else {
            mTvLogin.setEnabled(true);
            mTvLogin.setBackgroundResource(R.drawable.shape_login_bg_useable);
        }
    }

    /**
     * Returns true once navigation has started; the activity then finishes from the callback
     * whether the route is found (onArrival) or not (onLost). A null or empty route returns false
     * and the caller decides.
     */
    private boolean handleRedirect(){
        if (!TextUtils.isEmpty(redirectUrl)) {
            Log.d("ARouter", redirectUrl + "--->redirect");
            ARouter.getInstance().build(Uri.parse(redirectUrl)).navigation(LoginActivity.this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }

                @Override
                public void onLost(Postcard postcard) {
                    super.onLost(postcard);
                    finish();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Detaches the stop listener and stops the timer so it cannot call back into the destroyed
     * screen; the null check covers a view that was never bound or is already cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTvGetCode != null) {
            mTvGetCode.setOnCountDownStopListeners(null);
            mTvGetCode.stopCountDown();
        }
    }


    /**
     * Registers the account id as a super property for later Sensors events, then writes the
     * profile fields. Each JSON block catches its own exception, so a failure in one still lets
     * the other run.
     */
    private void trackSensorsLogin(UserInfoBean user) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("kaka_user_id", user.accountId);
            //设置用户的 KakaId
            SensorsDataAPI.sharedInstance(App.getAppContext()).registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            //设置用户属性
            JSONObject profile = new JSONObject();
            //设置希望记录的属性值
            profile.put("registSource", user.appChannelName);
            profile.put("kaka_user_id", user.accountId);
            profile.put("nick", user.nickName);
            profile.put("phoneNumber", user.phoneNum);
            profile.put("registDate", user.createTime);
            profile.put("newchannel", UserSession.getUmengChannel(this));
            SensorsDataAPI.sharedInstance().profileSet(profile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Outside both try blocks, so the Sensors login happens even if building either JSON
        // object throws.
        SensorsDataAPI.sharedInstance(App.getAppContext()).login(user.accountId);

    }
}
