/*
 * Collects SDK settings through a Builder and applies them to the library's shared static state.
 * build checks that a context and a non-empty app key are present and takes the application
 * context; init then writes the context, app key and provider URI into global holders and pushes
 * the sandbox, tracking, logging, encryption, channel, extra-property and editor flags to their
 * managers. Because init only reads the instance's private fields, the Builder is the only way to
 * set them.
 */
package com.fentenor.init;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.ChannelManager;
import com.fentenor.EditorConfig;
import com.fentenor.EncryptionManager;
import com.fentenor.LaunchEventReporter;
import com.fentenor.ProviderConfig;
import com.fentenor.SandboxSettings;
import com.fentenor.SuperPropertyManager;
import com.fentenor.TrackSettings;
import com.fentenor.tracker.AdhocTracker;

import java.util.HashMap;

public class SdkConfig {
  /**
   * 宿主Application的Context
   */
  private Context context;
  private String appKey;
  private String channel;
  /**
   * 是否开启加密
   */
  private boolean enableEncryption;
  private HashMap<String, String> extras;
  /**
   * 是否采集自动事件
   */
  private boolean enableAutoTrack;
  /**
   * 是否开启Log输出
   */
  private boolean enableLogging;
  /**
   * 是否开启可视化编辑，默认false
   */
  private boolean enableEditor;
  /**
   * 是否必须设置渠道
   */
  private boolean requireChannel;
  /**
   * true-沙盒模式，false-正常模式
   */
  private boolean sandboxMode;

  /**
   * 私有构造方法,禁止外部实例化
   */
  private SdkConfig(Builder builder) {
    // Storing the application context rather than the passed one keeps the config from holding an
    // Activity; build has already rejected a null context.
    this.context = builder.context.getApplicationContext();
    this.appKey = builder.appKey;
    this.extras = builder.extras;
    this.channel = builder.channel;
    this.enableEncryption = builder.enableEncryption;
    this.enableAutoTrack = builder.enableAutoTrack;
    this.enableLogging = builder.enableLogging;
    this.enableEditor = builder.enableEditor;
    this.requireChannel = builder.requireChannel;
    this.sandboxMode = builder.sandboxMode;
  }

  public static boolean init(SdkConfig sdkConfig) {
    // When a channel is required but missing, init returns false before any global state is
    // written, so a failed call leaves the SDK untouched.
    if (sdkConfig.requireChannel) {
      if (TextUtils.isEmpty(sdkConfig.getChannel())) {
        return false;
      }
    }
    // The context must be set first, because every later step reads AdhocTracker.appContext.
    AdhocTracker.appContext = sdkConfig.getContext(); //全局Application Context
    AdhocTracker.clientId = sdkConfig.getAppKey();
    ProviderConfig.authority = AdhocTracker.appContext.getPackageName() + ".adhoc_provider";
    ProviderConfig.contentUri = "content://" + ProviderConfig.authority;

    //设置沙盒模式
    SandboxSettings.setSandboxMode(AdhocTracker.appContext, sdkConfig.isSandboxMode());
    // The launch event is reported only in normal mode; sandbox mode skips it.
    if (!sdkConfig.isSandboxMode()) {
      LaunchEventReporter.report(AdhocTracker.appContext);
    }
    //自动采集和打印日志
    TrackSettings.setAutoTrackEnabled(sdkConfig.isEnableAutoTrack());
    TrackSettings.setLoggingEnabled(sdkConfig.isEnableLogging());
    EncryptionManager.getInstance().setEnabled(sdkConfig.isEnableEncryption());
    //初始化渠道
    ChannelManager.getInstance(AdhocTracker.appContext).setChannel(sdkConfig.getChannel(), true);
    //设置超属性
    SuperPropertyManager.getInstance(AdhocTracker.appContext).setProperties(sdkConfig.getExtras());

    EditorConfig.setEnabled(sdkConfig.isEnableEditor());
    return true;
  }

  /**
   * 返回AppKey
   */
  private String getAppKey() {
    return appKey;
  }

  /**
   * 返回渠道标识
   */
  private String getChannel() {
    return channel;
  }

  /**
   * 返回客户自定义的设备属性信息
   */
  private HashMap<String, String> getExtras() {
    return extras;
  }

  /**
   * 返回是否开启加密
   */
  private boolean isEnableEncryption() {
    return enableEncryption;
  }

  /**
   * 返回是否采集自动事件
   */
  private boolean isEnableAutoTrack() {
    return enableAutoTrack;
  }

  /**
   * 返回是否打印日志
   */
  private boolean isEnableLogging() {
    return enableLogging;
  }

  /**
   * 返回是否开启可视化编辑
   */
  private boolean isEnableEditor() {
    return enableEditor;
  }

  /**
   * Get application context.
   */
  public Context getContext() {
    return context;
  }

  public boolean isSandboxMode() {
    return sandboxMode;
  }

  public static class Builder {
    /**
     * 全局Application Context
     */
    private Context context;
    /**
     * 内置参数，AppKey
     */
    private String appKey;
    /**
     * 渠道
     */
    private String channel;
    /**
     * 超属性
     */
    private HashMap<String, String> extras = new HashMap<>();
    /**
     * 开启数据加密
     */
    private boolean enableEncryption;
    /**
     * 是否采集自动事件
     */
    private boolean enableAutoTrack;
    /**
     * 是否开启Log打印
     */
    private boolean enableLogging;
    /**
     * 是否开启可视化编辑，默认false
     */
    private boolean enableEditor;
    /**
     * 是否必须设置渠道，默认false
     */
    private boolean requireChannel;
    /**
     * true-沙盒模式，false-正常模式
     */
    private boolean sandboxMode;


    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public Builder setAppKey(String appKey) {
      // A null key leaves the previous value; otherwise surrounding whitespace is removed, so "
      // abc " becomes "abc" and a key of only spaces becomes empty and is rejected by build.
      if (appKey != null) {
        this.appKey = appKey.trim(); //去除空格
      }
      return this;
    }

    public Builder setEnableEditor(boolean enableEditor) {
      this.enableEditor = enableEditor;
      return this;
    }

    public SdkConfig build() {
      // Both checks run before construction, so every SdkConfig has a context and a non-empty app
      // key.
      if (context == null) {
        throw new IllegalArgumentException("Context must be not empty!");
      }
      if (TextUtils.isEmpty(appKey)) {
        throw new IllegalArgumentException("Appkey must be not empty.");
      }
      return new SdkConfig(this);
    }
  }
}
