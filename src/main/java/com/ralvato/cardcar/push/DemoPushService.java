/*
 * A bare service that exists only to be started; onBind returns null, so binding to it is refused.
 */
package com.ralvato.cardcar.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 个推SDK运行所在的服务(PushManager.initialize传入)，不提供绑定
 */
public class DemoPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
