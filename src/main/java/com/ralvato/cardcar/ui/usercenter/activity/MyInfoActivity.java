/*
 * Drives the profile screen, which shows the avatar, nickname, gender and a masked phone number
 * and offers logout. The presenter loads the profile into showMyInfo, and edits go back through
 * presenter calls whose outcomes return as onGenderSaved, onAvatarSaved and onLoggedOut. Changing
 * the avatar runs a chain: the pick popup, a permission check, the camera or gallery activity,
 * onActivityResult, compressAndUpload on a worker thread, uploadImage posted to the main-thread
 * handler, then uploadAvatarUrl to the presenter. The gender and nickName fields carry the current
 * choices between the popups and the nickname editor.
 */
package com.ralvato.cardcar.ui.usercenter.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.ralvato.cardcar.R;
import com.ralvato.cardcar.account.TokenLoginResult;
import com.ralvato.cardcar.app.App;
import com.ralvato.cardcar.base.BaseActivity;
import com.ralvato.cardcar.base.PermissionCallback;
import com.ralvato.cardcar.ui.usercenter.bean.MyInfoBean;
import com.ralvato.cardcar.ui.usercenter.contract.MyInfoContract;
import com.ralvato.cardcar.ui.usercenter.presenter.ProfilePresenter;
import com.ralvato.cardcar.util.toast.ToastUtil;
import com.ralvato.cardcar.util.ImageLoader;
import com.ralvato.cardcar.util.UriUtils;
import com.ralvato.cardcar.util.uploader.FileUploader;
import com.ralvato.cardcar.util.uploader.ProgressListener;
import com.ralvato.cardcar.widget.CircleImageView;
import com.ralvato.cardcar.widget.GenderPopupWindow;
import com.ralvato.cardcar.widget.ImagePickPopupWindow;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Registered under this router path, so other screens can open it by path rather than by class.
 */
@Route(path = "/user/MyInfo")
public class MyInfoActivity extends BaseActivity<ProfilePresenter> implements MyInfoContract.MyInfoView {

    @BindView(R.id.iv_avatar)
    CircleImageView mAvatar;
    @BindView(R.id.tv_name)
    TextView mName;
    @BindView(R.id.tv_sex)
    TextView mSex;
    @BindView(R.id.tv_mobile)
    TextView mPhone;
    /**
     * Visible only while the loaded profile's avatarAuditStatus is "1", and hidden for any other
     * value.
     */
    @BindView(R.id.tv_shenhe)
    TextView mTvShenhe;
    /**
     * Both popups are created on first use and then reused, so the listener each one gets at
     * creation stays fixed.
     */
    private ImagePickPopupWindow photoPickDialog;
    private GenderPopupWindow genderDialog;
    /**
     * The camera flow needs both camera and storage permission, while the gallery flow needs only
     * storage.
     */
    private String[] cameraPermissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private String[] galleryPermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Gender code as the server sends it: "1" and "2" get labels and "0" shows blank. It starts at
     * "0" until showMyInfo or a popup choice replaces it, and it is used to preselect the gender
     * popup.
     */
    private String gender = "0";
    /**
     * Created during construction on the main thread, so runnables posted to it, as in
     * uploadImage, run on the UI thread even when posted from the compression worker.
     */
    private Handler handler = new Handler();
    /**
     * Last nickname returned by the nickname editor, or null until the editor has returned one.
     */
    private String nickName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // From API 23 the content is laid out behind the status bar and the status-bar icons are
        // drawn dark; the flags are set before super.onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //改变颜色的方法
        }
        super.onCreate(savedInstanceState);

    }

    /**
     * 压缩图片并上传
     */
    private void compressAndUpload(Context context, final String path) {
        // The file size is read off the UI thread. Files under 200 KB go straight to upload, so a
        // 153600-byte photo (153600 / 1024 = 150 KB) skips Luban, while a 2 MB photo is compressed
        // first and only the compressed file is uploaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                float fileSizeKb = file.length() / 1024f;
                if (fileSizeKb < 200) {
                    uploadImage(file);
                } else {
                    Luban.Builder builder = Luban.with(MyInfoActivity.this).load(new File(path)).ignoreBy(3)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    // The avatar is uploaded only when compression succeeds. A
                                    // Luban error ends the flow with a message and no upload.
                                    uploadImage(file);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    ToastUtil.show("压缩图片失败");
                                }
                            });
                    builder.launch();
                }

            }
        }).start();

    }

    /**
     * 图片上传成功，将url保存到服务器
     */
    private void uploadAvatarUrl(String url) {
        // Only reached after an upload response with returnCode "200" that carries data.url.
        presenter.updateAvatar(url);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_info_layout;
    }

    @Override
    public void showMyInfo(MyInfoBean myInfoBean) {
        // A null bean leaves the screen unchanged.
        if (myInfoBean != null) {
            if (myInfoBean.avatarAuditStatus.equals("1")) {
                mTvShenhe.setVisibility(View.VISIBLE);
            } else {
                mTvShenhe.setVisibility(View.GONE);
            }
            ImageLoader.load(myInfoBean.userAvatar, mAvatar, null);
            mName.setText(myInfoBean.nickName);
            gender = myInfoBean.gender;
            // Codes other than "0", "1" and "2" leave the previous label in place, even though the
            // gender field has already taken the new code.
            switch (myInfoBean.gender) {
                case "1":
                    mSex.setText("男生");
                    break;
                case "2":
                    mSex.setText("女生");
                    break;
                case "0":
                    mSex.setText("");
                    break;
                default:
                    break;
            }
            String phone;
            // Numbers of 11 or more characters keep the first three and characters 8 to 11, with
            // the middle four masked: "12345678901" becomes "123****8901". Characters beyond the
            // eleventh are dropped, and shorter or empty values are shown as they are.
            if (!TextUtils.isEmpty(myInfoBean.phoneNum) && myInfoBean.phoneNum.length() >= 11) {
                phone = myInfoBean.phoneNum.substring(0, 3) + "****" + myInfoBean.phoneNum.substring(7, 11);
            } else {
                phone = myInfoBean.phoneNum;
            }
            mPhone.setText(phone);
        }
    }

    private void showGenderDialog() {
        if (genderDialog == null) {
            genderDialog = new GenderPopupWindow(MyInfoActivity.this, genderClickListener);
        }
        // The current gender is preselected on every open because the same popup instance is
        // reused.
        genderDialog.selectGender(gender);
        if (!genderDialog.isShowing()) {
            genderDialog.show();
        }
    }

    private void showPhotoPickDialog() {
        if (photoPickDialog == null) {
            photoPickDialog = new ImagePickPopupWindow(MyInfoActivity.this, photoPickListener);
        }
        if (!photoPickDialog.isShowing()) {
            photoPickDialog.show();
        }
    }

    private void requestGallery() {
        checkPermissions(galleryPermissions, galleryCallback);
    }

    private void requestCamera() {
        checkPermissions(cameraPermissions, cameraCallback);
    }

    /**
     * 选择图片的点击事件
     */
    private View.OnClickListener photoPickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any tap dismisses the popup, but only the camera and pick rows start a flow.
            photoPickDialog.dismiss();
            switch (v.getId()) {
                case R.id.tv_camera:
                    requestCamera();
                    break;
                case R.id.tv_pick:
                    requestGallery();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The camera launches only when external storage is mounted. If no camera app can take the
     * intent, the exception is caught and a message is shown. Request code 10001 sends the result
     * to the camera branch of onActivityResult.
     */
    private PermissionCallback cameraCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(getImageByCamera, 10001);
                } catch (Throwable throwable) {
                    ToastUtil.show("未找到相机应用");
                }

            } else {
                ToastUtil.show("SD卡不可用");
            }
        }

        @Override
        public void onPermissionDenied(List<String> noPermissions, boolean indeterminate) {
            ToastUtil.show("未找到相机应用");
        }
    };
    private PermissionCallback galleryCallback = new PermissionCallback() {
        @Override
        public void onPermissionGranted() {
            Intent getImageByalbum = new Intent(Intent.ACTION_GET_CONTENT);
            getImageByalbum.setType("image/*");
            startActivityForResult(getImageByalbum, 10000);
        }

        @Override
        public void onPermissionDenied(List<String> noPermissions, boolean indeterminate) {
            ToastUtil.show("未找到相机应用");
        }
    };

    /**
     * 选择性别的点击
     */
    private View.OnClickListener genderClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The label and field change before the server call, so the screen shows the new
            // gender even if saving later fails. Only the male and female rows change anything.
            genderDialog.dismiss();
            switch (v.getId()) {
                case R.id.tv_male:
                    gender = "1";
                    mSex.setText("男生");
                    presenter.updateGender("1");
                    break;
                case R.id.tv_female:
                    gender = "2";
                    mSex.setText("女生");
                    presenter.updateGender("2");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Called from the compression worker or from Luban's success callback. Posting to handler
     * moves the upload call onto the main thread.
     */
    public void uploadImage(final File file) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FileUploader.upload("http://communitycenter.dev.example/communityCenter/upload/image", file, "1", new ProgressListener() {
                    @Override
                    public void onProgress(long progress) {

                    }

                    @Override
                    public void onSuccess(byte[] response) {
                        try {
                            // A usable response needs returnCode "200" and data.url. Malformed
                            // JSON or a missing data object shows a failure; any other code ends
                            // silently without updating the avatar.
                            JSONObject object = new JSONObject(new String(response));
                            String code = object.getString("returnCode");
                            if (!TextUtils.isEmpty(code) && TextUtils.equals("200", code)) {
                                JSONObject dataObj = object.getJSONObject("data");
                                if (dataObj != null && dataObj.has("url")) {
                                    String url = dataObj.getString("url");
                                    uploadAvatarUrl(url);
                                }
                            }
                        } catch (Exception e) {
                            ToastUtil.show("上传图片失败");
                        }
                    }

                    @Override
                    public void onFailure() {
                        // Every failure reported by FileUploader is shown with the same size
                        // message.
                        ToastUtil.show("上传图片大小过大！");
                    }
                });
            }
        });
    }

    @Override
    public void initView() {
        // Registers this activity with the presenter. initData then asks the presenter to load the
        // profile, which arrives in showMyInfo.
        presenter.attach(this);
    }

    @Override
    public void initData() {
        presenter.loadMyInfo();
    }

    /**
     * One handler serves all five bound views; the generated binding routes each tap here.
     */
    @OnClick({R.id.iv_back, R.id.rl_nick, R.id.rl_sex, R.id.rl_modify_avatar, R.id.tv_exit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_nick:
                Intent intent = new Intent(this, ModifyNicknameActivity.class);
                // Sends the editor the name currently on screen, plus the last edited nickname
                // when there is one. The editor's result comes back under request code 10002.
                intent.putExtra("nickName", mName.getText().toString());
                if (!TextUtils.isEmpty(nickName)) {
                    intent.putExtra("result", nickName);
                }
                this.startActivityForResult(intent, 10002);
                break;
            case R.id.rl_sex:
                showGenderDialog();
                break;
            case R.id.rl_modify_avatar:
                showPhotoPickDialog();
                break;
            case R.id.tv_exit:
                // Logout happens only after the user confirms, and the cancel button just closes
                // the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("提示");
                builder.setMessage("确定退出APP吗");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.logout();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
                break;
        }
    }

    @Override
    public void onGenderSaved() {
        ToastUtil.show("修改性别成功");
    }

    @Override
    public void onAvatarSaved() {
        ToastUtil.show("上传图片成功");
    }

    @Override
    public void onLoggedOut() {
        // Posts a TokenLoginResult event with code 1 so that subscribers elsewhere can react, then
        // closes this screen.
        EventBus.getDefault().post(new TokenLoginResult(App.getAppContext(), 1));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = null;
        // Request codes match those started here: 10000 for the gallery, 10001 for the camera and
        // 10002 for the nickname editor. The gallery and camera branches resolve a file path,
        // start the background compress-and-upload, and show the local image in the avatar right
        // away, with a default drawable if it fails to load. A null intent or an unresolved path
        // stops silently.
        switch (requestCode) {
            case 10000:
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                path = UriUtils.getPath(MyInfoActivity.this, uri);
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                compressAndUpload(MyInfoActivity.this, path);
                Glide.with(MyInfoActivity.this).load(path).error(R.drawable.imgbg_defalut).into(mAvatar);
                break;
            case 10001:
                if (data == null) {
                    return;
                }
                // Unlike the gallery branch, which passes the returned Uri, this branch passes the
                // whole Intent to UriUtils.
                path = UriUtils.getPath(MyInfoActivity.this, data);
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                compressAndUpload(MyInfoActivity.this, path);
                Glide.with(MyInfoActivity.this).load(path).error(R.drawable.imgbg_defalut).into(mAvatar);
                break;
            case 10002:
                // The nickname updates only when the editor returns RESULT_OK, and the value is
                // kept in nickName for the next edit.
                if (resultCode == RESULT_OK) {
                    nickName = data.getStringExtra("Result");
                    mName.setText(nickName);
                }
                break;
            default:
                break;
        }
    }
}
