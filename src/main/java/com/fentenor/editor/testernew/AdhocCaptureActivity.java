package com.fentenor.editor.testernew;

import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fentenor.resources.ResourceIds;
import com.adhocsdk.editor.zxing.client.android.activity.CaptureActivity;

/**
 * Each override hands the base class a resource from ResourceIds. The views are cast, so the layout
 * must hold views of these types. findViewById returns null if an id is absent.
 */
public class AdhocCaptureActivity extends CaptureActivity {
    @Override
    public int a() {
        return ResourceIds.LayoutIds.adhoc_activity_capture;
    }

    @Override
    public SurfaceView b() {
        return findViewById(ResourceIds.ViewIds.capture_preview);
    }

    @Override
    public RelativeLayout c() {
        return findViewById(ResourceIds.ViewIds.capture_container);
    }

    @Override
    public RelativeLayout d() {
        return findViewById(ResourceIds.ViewIds.capture_crop_view);
    }

    @Override
    public ImageView e() {
        return findViewById(ResourceIds.ViewIds.capture_scan_line);
    }

}
