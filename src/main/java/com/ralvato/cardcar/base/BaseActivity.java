/*
 * Base for the app's screens, combining view setup, an MVP presenter, runtime permission handling
 * and analytics hooks. onCreate sets the layout, injects ARouter fields, registers the activity on
 * ActivityStack, binds views and creates the presenter before handing off to the subclass's
 * initView and initData. onDestroy undoes the binding, the presenter and the stack registration.
 * checkPermissions stores one PermissionCallback and issues a request with code 0x01, and the
 * answer comes back through onRequestPermissionsResult to that same callback; BaseFragment routes
 * its checks through here too.
 */
package com.ralvato.cardcar.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvato.cardcar.app.ActivityStack;
import com.ralvato.cardcar.util.toast.ToastUtil;
import com.ralvato.cardcar.util.ToolbarHelper;
import com.ralvato.cardcar.util.TypeUtil;
import com.ralvato.cardcar.widget.dialog.DialogController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity基类
 */
public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity implements BaseView {

    public T presenter;
    private Unbinder unbinder;
    /**
     * 上下文
     */
    public Context context;
    public BaseActivity activity;
    protected DialogController dialogController;

    protected boolean isDialogShowing() {
        return dialogController != null && dialogController.isShowing();
    }

    protected void dismissDialog() {
        if (dialogController != null)
            dialogController.dismiss();
    }

    private Resources resources;

    @Override
    public Resources getResources() {
        // The first call fetches the real Resources and applies a default Configuration to it,
        // such as a font scale of 1; later calls return the cached object, so the user's font size
        // setting is not applied.
        if (resources == null) {
            resources = super.getResources();
            Configuration config = new Configuration();
            config.setToDefaults();
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return resources;
    }

    protected ToolbarHelper helper;
    private String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,//读取手机状态
            Manifest.permission.WRITE_EXTERNAL_STORAGE,//读取SDK内存
            Manifest.permission.ACCESS_COARSE_LOCATION,//接入地理位置
            Manifest.permission.READ_CONTACTS//获取联系人信息
    };

    private PermissionCallback permissionCallback;

    /**
     * 需要使用的请求权限
     */
    @TargetApi(Build.VERSION_CODES.M)

    public void checkPermissions(String[] permissions, PermissionCallback callback) {
        // Only one callback is kept: a second call before the first answer arrives replaces it,
        // and the answer goes to the newer caller.
        this.permissionCallback = callback;
        List<String> ps = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            int pms = ContextCompat.checkSelfPermission(this, permissions[i]);
            if (pms == PackageManager.PERMISSION_DENIED) {//没有授权
                ps.add(permissions[i]);
            }
        }
        // Example: with contacts granted and location denied, only location is requested; when
        // nothing is denied the callback fires at once and no system dialog appears.
        if (ps.isEmpty()) {
            permissionCallback.onPermissionGranted();
        } else {
            ToastUtil.show("没有授权");
            requestPermissions(ps.toArray(new String[ps.size()]), 0x01);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open dialog; only with no dialog showing does the screen go back.
        if (isDialogShowing()) {
            dismissDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layout id of 0 skips setContentView, leaving the subclass to provide its own content.
        if (getLayoutId() != 0)
            setContentView(getLayoutId());
        ARouter.getInstance().inject(this);
        ActivityStack.getInstance().addActivity(this);
        // Binding follows setContentView so ButterKnife finds the inflated views.
        unbinder = ButterKnife.bind(this);
        context = this;
        activity = this;
        presenter = (T) TypeUtil.getGenericInstance(this, 0);
        helper = new ToolbarHelper(this, getWindow().getDecorView());
        // Called last, so subclasses can already use bound views, context, presenter and helper.
        initView();
        initData();
    }

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (unbinder != null)
            unbinder.unbind();
        // detach emits DESTROY and drops the presenter's pending requests.
        if (presenter != null)
            presenter.detach();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0x01) {
            List<String> ps = new ArrayList<>();
            // Starts true and becomes false as soon as one denied permission has
            // shouldShowRequestPermissionRationale true; for example, a denied location permission
            // that can still show a rationale passes false, while a permanently denied one alone
            // passes true.
            boolean shouldShowRequestPermissionRationale = true;
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                String permission = permissions[i];
                if (result == PackageManager.PERMISSION_DENIED) {
                    ps.add(permissions[i]);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        shouldShowRequestPermissionRationale = false;
                    }
                }
            }
            // An interrupted request answers with no results: nothing was granted.
            if (ps.isEmpty() && grantResults.length > 0) {
                try {
                    permissionCallback.onPermissionGranted();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    permissionCallback.onPermissionDenied(Arrays.asList(permissions), true);

                }
            } else {

                permissionCallback.onPermissionDenied(ps, shouldShowRequestPermissionRationale);
            }
        }
    }

    public void openActivity(Class<?> cls) {
        openActivity(cls, null);
    }

    /**
     * Builds an explicit intent for cls; a null bundle starts it with no extras.
     */
    public void openActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

}
