/*
 * Runs the launch screen: it plays a frame animation sized to half the screen width, records an
 * install event, reports the device at most once a day for a stored uid, and asks the server about
 * review mode and bottom bar icons. Each resume starts the review-status request, whose result
 * sets ServerConfig.reviewMode and then starts the icon request through the same executor. Two
 * seconds after resuming, a phone-state permission check runs. Whether it is granted or denied,
 * the stored uid and mobileNumber choose between login and main, and then the splash finishes.
 */
package com.ralvato.cardcar.ui.main.activity;

import android.Manifest;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.base.BasePresenter;
import com.ralvato.cardcar.base.BaseView;
import com.ralvato.cardcar.base.PermissionCallback;
import com.ralvato.cardcar.config.ServerConfig;
import com.ralvato.cardcar.http.HttpCallback;
import com.ralvato.cardcar.http.RetrofitClient;
import com.ralvato.cardcar.ui.main.contract.ProgressView;
import com.ralvato.cardcar.ui.main.presenter.DeviceReportPresenter;
import com.ralvato.cardcar.ui.main.bean.BottomIconBean;
import com.ralvato.cardcar.ui.main.bean.ExamineBean;
import com.ralvato.cardcar.ui.usercenter.activity.LoginActivity;
import com.ralvato.cardcar.util.AppUtils;
import com.ralvato.cardcar.util.JsonUtils;
import com.ralvato.cardcar.util.PreferenceUtils;
import com.ralvato.cardcar.util.toast.ToastUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

/*
 * 启动页面
 * */
public class SplashActivity extends BaseActivity<DeviceReportPresenter> implements ProgressView {
    @BindView(R.id.rl_splash)
    RelativeLayout mRlSplash;
    @BindView(R.id.animation_iv)
    ImageView animationView;

    /**
     * Replaced on every checkReviewStatus call, and loadBottomIcons also sends through it, so
     * loadBottomIcons needs checkReviewStatus to have run first or the field is still null.
     */
    private BasePresenter requestExecutor;
    private String[] phoneStatePermission = new String[]{Manifest.permission.READ_PHONE_STATE};
    /**
     * Grant and denial route the same way: a missing uid or a missing mobileNumber leads to login,
     * and only both present leads to main. finish drops the splash so Back does not return to it.
     */
    private PermissionCallback routeCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid")) || TextUtils.isEmpty(PreferenceUtils.getString("mobileNumber"))) {
                openActivity(LoginActivity.class);
            } else {
                openActivity(MainActivity.class);
            }
            finish();
        }

        @Override
        public void onPermissionDenied(List<String> deniedPermissions, boolean alwaysDenied) {
            if (TextUtils.isEmpty(PreferenceUtils.getString("uid")) || TextUtils.isEmpty(PreferenceUtils.getString("mobileNumber"))) {
                openActivity(LoginActivity.class);
            } else {
                openActivity(MainActivity.class);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // When another activity already sits below this one in the task, the splash closes
            // itself instead of routing again.
            if (!isTaskRoot()) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash_layout;
    }

    @Override
    public void initView() {
        // Attaches this activity as the view of the inherited presenter that initData uses for
        // reportDevice.
        presenter.attach(this);
    }

    @Override
    public void initData() {
        trackAppInstall();

        // The flag key carries today's yyyy-MM-dd date, so the device report goes out at most once
        // per calendar day, and only while a uid is stored.
        if (!TextUtils.isEmpty(PreferenceUtils.getString("uid"))) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String today = format.format(Calendar.getInstance().getTime());
            if (!PreferenceUtils.getBoolean("CACHE_IS_FIRST_START_APP" + today)) {
                PreferenceUtils.putBoolean("CACHE_IS_FIRST_START_APP" + today, true);
                presenter.reportDevice();
            }
        }

        int screenWidth = AppUtils.getScreenWidth(this);
        // A square of half the screen width, so a 1080 px wide screen gives a 540 x 540 image.
        int wh = screenWidth / 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wh, wh);
        animationView.setLayoutParams(layoutParams);

        // The cast requires the ImageView's drawable to be an AnimationDrawable. start then plays
        // its frames.
        AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getDrawable();
        animationDrawable.start();
    }

    /**
     * Sends the channel under the "$utm_source" key with the install event. Any exception is
     * printed and swallowed, so the splash continues.
     */
    private void trackAppInstall() {
        try {
            JSONObject object = new JSONObject();
            object.put("$utm_source", AppUtils.getChannel(this));
            SensorsDataAPI.sharedInstance(this).trackInstallation("AppInstall", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkReviewStatus();
        // The permission check, and with it the navigation, runs 2000 ms after each resume; a pause
        // before then cancels it. Every resume also repeats the status and icon requests.
        mRlSplash.postDelayed(permissionCheck, 2000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the pending check. The next resume posts it again, so the full two-second wait
        // restarts.
        mRlSplash.removeCallbacks(permissionCheck);
    }

    /**
     * Kept in one final field so that removeCallbacks gets the same instance that postDelayed
     * queued.
     */
    private final Runnable permissionCheck = new Runnable() {
        @Override
        public void run() {
            checkPermissions(phoneStatePermission, routeCallback);
        }
    };

    private void checkReviewStatus() {
        // A fresh executor each call. It carries both the status request and the icon request
        // started from its callbacks.
        requestExecutor = new BasePresenter() {
            @Override
            public void attach(BaseView view) {
                super.attach(view);
            }
        };
        final String channel = AppUtils.getChannelKey(this);

        // Once this channel's flag is stored, the status request is skipped and icons load with
        // review mode off on every later launch.
        if (!PreferenceUtils.getBooleanWithDefault(channel + "sp_bottom_bar_config", false)) {
            // The status request body is the JSON form of a single channel pair.
            String json = JsonUtils.toJson(Pair.create("channel", AppUtils.getChannel(this)));
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

            requestExecutor.request(RetrofitClient.getApi().getAndroidParams(body), new HttpCallback<ExamineBean>() {
                @Override
                protected void onStart() {
                }

                @Override
                protected void onSuccess(ExamineBean examineBean) {
                    // A null bean skips both branches and falls through to review mode off without
                    // storing the flag.
                    if (examineBean != null) {
                        String version = AppUtils.getVersionName();
                        String review = examineBean.review;
                        String versionString = examineBean.version;
                        // Only review "0" plus a server version equal to the installed version
                        // name turns review mode on. This path stores no flag, so the check repeats on
                        // the next resume.
                        if (!TextUtils.isEmpty(review) && TextUtils.equals("0", review) && !TextUtils.isEmpty(versionString) && TextUtils.equals(versionString, version)) {
                            ServerConfig.reviewMode = true;
                            loadBottomIcons("1", true);
                            return;
                        } else {
                            // Any answer other than review "0" with a matching version, such as
                            // review "1", stores the flag.
                            PreferenceUtils.putBoolean(channel + "sp_bottom_bar_config", true);
                        }
                    }

                    // Reached for a null bean or a non-matching answer. Both paths still load the
                    // icons, with appType "1".
                    ServerConfig.reviewMode = false;
                    loadBottomIcons("1", false);
                }

                @Override
                protected void onError(final String msg, final int code) {
                    // Errors fall back to review mode off and store nothing, so the request is retried
                    // on the next resume.
                    ServerConfig.reviewMode = false;
                    loadBottomIcons("1", false);
                    ToastUtil.show(msg);
                }
            });
        } else {
            loadBottomIcons("1", false);
        }
    }

    /**
     * Sends appType as a single-pair JSON body. On success the returned list is saved to
     * preferences, and on error only the message is shown.
     */
    public void loadBottomIcons(String appType, final boolean isReviewMode) {
        String json = JsonUtils.toJson(Pair.create("appType", appType));
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        requestExecutor.request(RetrofitClient.getApi().queryBottomIcon(body), new HttpCallback<List<BottomIconBean>>() {
            @Override
            protected void onStart() {
            }

            @Override
            protected void onError(String msg, int code) {
                ToastUtil.show(msg);
            }

            @Override
            protected void onSuccess(List<BottomIconBean> bottomIconList) {
                PreferenceUtils.saveBottomIconList(bottomIconList);
            }
        });
    }
}
