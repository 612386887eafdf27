/*
 * Runs the tester screen from which a device joins or leaves an experiment by scanning a code, and
 * toggles the editor. Clicks start the camera permission flow and the capture activity; a scan
 * result with the expected marker calls joinExperiment, whose callback posts a message to
 * handleMessage. There the joined experiment is shown and saved, then a flag fetch posts its own
 * outcome message. Leaving and the version check post Runnables to the same Handler, so views are
 * only touched on the thread that built it. The saved experiment name is read back in initViews to
 * restore the status after a restart.
 */
package com.fentenor.editor.testernew;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fentenor.editor.ExperimentEditor;
import com.fentenor.editor.ExperimentCallback;
import com.fentenor.editor.testernew.storage.ExperimentStorage;
import com.fentenor.resources.ResourceIds;
import com.fentenor.tracker.AdhocTracker;
import com.fentenor.tracker.ExperimentResult;
import com.fentenor.tracker.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

@RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
public class AdhocDebugActivity extends Activity implements Handler.Callback, View.OnClickListener {

    /**
     * Key under which ExperimentStorage keeps the joined experiment's name; an empty value means
     * no experiment, which initViews and exitExperiment both rely on.
     */
    private static String CURRENT_EXPERIMENT_KEY = "current_exp";

    private ProgressDialog progressDialog;

    private Context appContext;

    private String deviceId;

    private TextView statusText;
    private TextView scanResultText;
    private TextView statusTipText;
    private TextView sdkVersionText;
    private TextView newVersionText;

    private Button editorButton;
    private Handler handler;

    private void handleScanResult(int resultCode, Intent data) {
        if (data == null) {
            DebugLog.error("接受的数据为空");
            return;
        }
        if (resultCode == RESULT_OK) {
            String Qrcode = data
                    .getStringExtra("result");
            DebugLog.debug("dealScanResut: Qrcode =" + Qrcode);
            // Only a non-empty code that contains this fixed substring starts a join; any other
            // scanned text is silently ignored.
            if (!TextUtils.isEmpty(Qrcode) && Qrcode.indexOf("23462") != -1) {
                joinExperiment(Qrcode);
            }
        } else if (resultCode == RESULT_CANCELED) {
            scanResultText.setText("");
        }
    }

    /**
     * 请求摄像头权限
     */
    private void requestCameraPermission(
            final String permission, final int requestCode) {

        // Explains why the camera is needed before asking: OK goes on to the system request, whose
        // answer arrives in onRequestPermissionsResult with the same requestCode, and Cancel just
        // shows the no-permission toast.
        new AlertDialog.Builder(this)
                .setTitle(ResourceIds.StringIds.adhoc_warning)
                .setMessage(ResourceIds.StringIds.adhoc_camera_permission_tip_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.requestPermission(
                                AdhocDebugActivity.this,
                                permission,
                                requestCode
                        );
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showNoCameraPermission();
                    }
                })
                .create()
                .show();
    }


    private String getExperimentTip(String experiment) {
        return String.format(getString(ResourceIds.StringIds.adhoc_enter_experiment_tip), experiment);
    }

    /**
     * Initialize UI component.
     */
    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    private void initViews() {
        // The Handler is created here, on the thread running onCreate, so handleMessage and every
        // posted Runnable run on that thread; it must exist before any network callback can fire.
        handler = new Handler(this);
        appContext = getApplicationContext();
        statusText = findViewById(ResourceIds.ViewIds.tv_status);
        scanResultText = findViewById(ResourceIds.ViewIds.tv_scan_result);
        statusTipText = findViewById(ResourceIds.ViewIds.tv_status_tip);
        sdkVersionText = findViewById(ResourceIds.ViewIds.tv_adhoc_sdk_version_name);
        newVersionText = findViewById(ResourceIds.ViewIds.tv_adhoc_sdk_new_version);
        editorButton = findViewById(ResourceIds.ViewIds.btn_editor);
        editorButton.setOnClickListener(this);
        // init Editor Button
        updateEditorButton();

        findViewById(ResourceIds.ViewIds.btn_scan).setOnClickListener(this);
        findViewById(ResourceIds.ViewIds.btn_quit_experiment).setOnClickListener(this);
        // Restores the screen from the last saved experiment name: non-empty shows the joined
        // state and the quit button, empty shows the idle tips and hides it.
        String lastExperiment = ExperimentStorage.getInstance().get(AdhocDebugActivity.this, AdhocDebugActivity.CURRENT_EXPERIMENT_KEY);
        if (!TextUtils.isEmpty(lastExperiment)) {
            statusText.setText(getExperimentTip(lastExperiment));
            statusTipText.setText(ResourceIds.StringIds.adhoc_tester_tips_3);
            findViewById(ResourceIds.ViewIds.btn_quit_experiment).setVisibility(View.VISIBLE);
        } else {
            statusTipText.setText(ResourceIds.StringIds.adhoc_tester_tips_1);
            statusText.setText(ResourceIds.StringIds.adhoc_no_experiments);
            findViewById(ResourceIds.ViewIds.btn_quit_experiment).setVisibility(View.GONE);
        }
        //fetch sdk version
        sdkVersionText.setText(String.format("SDK版本号：%s", AdhocTracker.getVersion()));
        // Runs after the version label is set; the callback may only make the new-version hint
        // visible, never hide it.
        checkNewVersion();
    }

    /**
     * 加入实验
     */
    private void joinExperiment(String experiment) {
        // The progress dialog shown here is dismissed in handleMessage, which handles both the
        // success (what 1) and failure (what 0) messages sent below.
        showProgress(getString(ResourceIds.StringIds.adhoc_dialog_loading));
        ExperimentEditor.joinExperiment(experiment, new ExperimentCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String experiment = jsonObject.optString("experiment_name");
                    String experimentID = jsonObject.optString("experiment_id");
                    // Falls back from experiment_name to experiment_id and then to "unknown", so
                    // the name stored and displayed is never empty; a reply with neither field
                    // still counts as a join.
                    if (TextUtils.isEmpty(experiment)) {
                        experiment = experimentID;
                    }
                    if (TextUtils.isEmpty(experiment)) {
                        experiment = "unknown";
                    }
                    Message message = Message.obtain();
                    Bundle data = new Bundle();
                    data.putString("exp", experiment);
                    message.what = 1;
                    message.setData(data);
                    handler.sendMessage(message);
                } catch (JSONException e) {
                    // A reply that is not valid JSON is reported through the same failure path, so
                    // the user sees the parser's message in the join-failed toast.
                    onFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(String reason) {
                Bundle data = new Bundle();
                // The key "reson" must match the one handleMessage reads in case 0, or the reason
                // comes back null.
                data.putString("reson", reason);
                Message message = handler.obtainMessage();
                message.what = 0;
                message.setData(data);
                handler.sendMessage(message);
            }
        });
    }

    private void updateEditorButton() {
        // Hiding the button does not stop the label update below, so the text still reflects the
        // current editor state.
        if (ExperimentEditor.isEditorUnavailable()) {
            editorButton.setVisibility(View.GONE);
        }
        editorButton.setText(ExperimentEditor.isEditorEnabled()
                ? ResourceIds.StringIds.adhoc_tester_editor_out : ResourceIds.StringIds.adhoc_tester_editor_in);
    }

    private void startCapture() {
        Intent intent = new Intent(AdhocDebugActivity.this, AdhocCaptureActivity.class);
        // Request code 1 is the same value used for the camera permission request;
        // onActivityResult does not check the code, only resultCode.
        startActivityForResult(intent, 1);
    }

    /**
     * Load Device ID
     */
    private void loadDeviceId() {
        deviceId = AdhocTracker.getDeviceId();
        // Without a device ID the screen closes right away, after telling the user why; this runs
        // after initViews, so the views and version check have already been set up.
        if (TextUtils.isEmpty(deviceId)) {
            ToastUtil.show(appContext, getString(ResourceIds.StringIds.adhoc_client_id_empty_tips));
            finish();
        }
    }

    /**
     * 检测新版本
     */
    private void checkNewVersion() {
        ExperimentEditor.fetchLatestRelease(new ExperimentCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String json) {
                try {
                    // Skips the update if the activity is already finishing, so a late reply does
                    // not touch a closing screen.
                    if (isFinishing()) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(json);
                    String newVersion = jsonObject.optString("tag_name");
                    //check version
                    if (!TextUtils.isEmpty(newVersion) && ExperimentEditor.isNewerVersion(AdhocTracker.getVersion(), newVersion)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                newVersionText.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String reason) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);

        // Only request code 1, the camera request, is handled; any other code is ignored here.
        if (requestCode == 1) {
            // An empty result array, which happens when the request is interrupted, is treated the
            // same as a denial.
            if (permissions.length == 0 || grantResults.length == 0) {
                showNoCameraPermission();
                return;
            }

            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showNoCameraPermission();
                return;
            }

            startCapture();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are forwarded, so a cancelled scan leaves the previous scan text
        // unchanged.
        if (resultCode == RESULT_OK) {
            handleScanResult(resultCode, data);
        }
    }

    private void exitExperiment() {
        showProgress(getString(ResourceIds.StringIds.adhoc_dialog_loading));
        ExperimentEditor.exitExperiment(new ExperimentCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String json) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissProgress();
                            // Clearing the stored name to an empty string is what makes initViews
                            // show the idle state on the next launch.
                            ExperimentStorage.getInstance().set(appContext, CURRENT_EXPERIMENT_KEY, "");
                            statusTipText.setText(ResourceIds.StringIds.adhoc_tester_tips_1);
                            statusText.setText(ResourceIds.StringIds.adhoc_no_experiments);
                            findViewById(ResourceIds.ViewIds.btn_quit_experiment).setVisibility(View.GONE);
                            ToastUtil.show(appContext, getString(ResourceIds.StringIds.adhoc_exit_experiment_success));
                        } catch (Exception e) {
                            DebugLog.exception(e);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String reason) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dismissProgress();

                            // The failure string is a format whose placeholder receives the reason
                            // given by exitExperiment's callback.
                            String message = String.format(
                                    getString(ResourceIds.StringIds.adhoc_exit_experiment_failed),
                                    reason
                            );
                            ToastUtil.show(appContext, message);

                        } catch (Exception e) {
                            DebugLog.exception(e);
                        }
                    }
                });
            }
        });
    }

    private void showNoCameraPermission() {
        ToastUtil.show(this, getString(ResourceIds.StringIds.adhoc_camera_no_permission_tip));
    }

    /**
     * Any message closes the progress dialog first, so case 1 reopens it with a new text for the
     * flag fetch. Codes: 0 join failed, 1 joined, 2 flags fetched, 3 flag fetch failed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        dismissProgress();
        switch (msg.what) {
            case 0:
                //fail
                Bundle data = msg.getData();
                String message;
                if (data != null) {
                    String reason = data.getString("reson");
                    message = String.format(getString(ResourceIds.StringIds.adhoc_join_experiment_failed), reason);
                } else {
                    // A message without data still produces a readable toast by substituting the
                    // generic unknown-failure text for the reason.
                    message = String.format(getString(ResourceIds.StringIds.adhoc_join_experiment_failed), getString(ResourceIds.StringIds.adhoc_failed_unknown));
                }
                ToastUtil.show(appContext, message);
                break;
            case 1:
                Bundle bundle = msg.getData();
                String experiment = "";
                if (bundle != null) {
                    experiment = bundle.getString("exp");
                }
                statusTipText.setText(ResourceIds.StringIds.adhoc_tester_tips_3);
                statusText.setText(getExperimentTip(experiment));
                //success
                ExperimentStorage.getInstance().set(appContext, CURRENT_EXPERIMENT_KEY, experiment);
                ToastUtil.show(appContext, getString(ResourceIds.StringIds.adhoc_joined_experiment));
                showProgress(getString(ResourceIds.StringIds.adhoc_get_flag_tip_message));
                AdhocTracker.fetch(new ResultCallback() {
                    @Override
                    public void onResult(ExperimentResult result) {
                        Log.e("AdhocDebugActivity", "onReceivedData: update success ");
                        // The fetch counts as successful only when the result's experiment ID
                        // equals the literal "EXPERIMENT_OK"; the outcome goes back through the
                        // Handler as message 2 or 3.
                        boolean succ = result.getExperimentId().equals("EXPERIMENT_OK");
                        handler.sendEmptyMessage(succ ? 2 : 3);
                    }
                });
                break;
            case 2:
                ToastUtil.show(appContext, getString(ResourceIds.StringIds.adhoc_common_success));
                // On a successful fetch the tester screen closes; a failed fetch (case 3) keeps it
                // open so the user can retry.
                finish();
                break;
            case 3:
                ToastUtil.show(appContext,
                        getString(ResourceIds.StringIds.adhoc_commmon_failed));
                break;
        }
        // Returning false tells Handler the message was not fully consumed; with no subclass
        // override, nothing further handles it.
        return false;
    }

    public void dismissProgress() {
        // Dismissing is skipped while finishing, and it is a no-op until showProgress has created
        // the dialog.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void showProgress(String message) {
        if (!isFinishing()) {
            // One dialog is created lazily and reused, so repeated calls only change its message.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(AdhocDebugActivity.this);
            }
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.ViewIds.btn_editor) {
            ExperimentEditor.setEditorEnabled(!ExperimentEditor.isEditorEnabled());
            updateEditorButton();
            // Toggling the editor closes this screen at once, so the updated button label is only
            // seen if the activity is shown again.
            finish();

        } else if (id == ResourceIds.ViewIds.btn_scan) {

            try {
                if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                    startCapture();
                } else {
                    // When the system says a rationale should be shown, the custom dialog explains
                    // first; otherwise the permission is requested directly with code 1.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                        requestCameraPermission(Manifest.permission.CAMERA, 1);
                    } else {
                        PermissionUtil.requestPermission(this, Manifest.permission.CAMERA, 1);
                    }
                }
            } catch (Throwable e) {
                // If the permission check itself throws, the scanner is opened anyway without a
                // permission decision.
                startCapture();
            }

        } else if (id == ResourceIds.ViewIds.btn_quit_experiment) {
            exitExperiment();

        }
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.activity_adhoc_debug);
        ActivityStyler.apply(this);
        initViews();
        // Runs after initViews, so a missing device ID finishes an activity whose views and
        // callbacks are already in place.
        loadDeviceId();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
