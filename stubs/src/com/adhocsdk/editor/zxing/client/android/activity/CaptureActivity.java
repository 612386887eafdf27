// Stand-in for the QR scanner's camera screen (the camera is a device): a scan result is handed in through onDecoded.
package com.adhocsdk.editor.zxing.client.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Stand-in for the AdHoc SDK's ZXing QR-code scanner screen. The camera is a device, so nothing decodes here:
 * the screen shows the subclass's layout with its scan line moving in the crop box, and whoever plays the
 * camera hands the decoded text to onDecoded, which returns it as the activity result (extra "result").
 */
public abstract class CaptureActivity extends Activity {

    /** layout of the screen */
    public abstract int a();

    /** camera preview */
    public abstract SurfaceView b();

    /** whole screen container */
    public abstract RelativeLayout c();

    /** crop box the code is scanned in */
    public abstract RelativeLayout d();

    /** scan line moving inside the crop box */
    public abstract ImageView e();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(a());
        b().setVisibility(View.VISIBLE);
        c().setKeepScreenOn(true);
        TranslateAnimation scan = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 1);
        scan.setDuration(1500);
        scan.setRepeatCount(Animation.INFINITE);
        d().setVisibility(View.VISIBLE);
        e().startAnimation(scan);
    }

    /** A decoded code: handed back to the caller, and the screen closes. */
    public void onDecoded(String text) {
        setResult(RESULT_OK, new Intent().putExtra("result", text));
        finish();
    }
}
