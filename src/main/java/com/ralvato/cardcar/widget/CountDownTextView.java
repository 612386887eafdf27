/*
 * A text button for requesting a verification code that switches between a normal state and a
 * 60-second countdown. startCountDown disables it and queues one handler message per second; each
 * message decrements secondsLeft and rewrites the text until zero, when the view resets and
 * notifies the stop listener. An optional linked EditText, found after layout, enables the view
 * only while its text passes InputValidator. setEnable adds a second permission that both paths
 * respect.
 */
package com.ralvato.cardcar.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.ralvato.cardcar.R;
import com.ralvato.cardcar.util.InputValidator;

/**
 * 倒计时的内容的控件,两个状态倒计时和正常，正常时，发送验证码，倒计时时，显示剩余秒数
 *
 */
public class CountDownTextView extends AppCompatTextView {

    private Handler handler;

    private int secondsLeft = 60;
    private String format = "%ss";

    /**
     * Stays null until the linked EditText first changes; while it is null, the end of a countdown
     * re-enables the view on enableAllowed alone.
     */
    private String inputText = null;

    private OnCountDownStopListener stopListener;

    private boolean counting = false;

    private int width;

    /**
     * Permission set by setEnable; while it is false the view stays disabled, whatever the input
     * says.
     */
    private boolean enableAllowed = true;

    public CountDownTextView(Context context) {
        // This constructor reads no attributes, so no EditText is linked and only the timer is set
        // up.
        super(context);
        init();
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownTextView, defStyleAttr, 0);
        // phoneEditText holds an EditText id; it is -1 when absent, and then no watcher is added.
        // The lookup waits for layout so the EditText is attached under the content root.
        final int resourceId = typedArray.getResourceId(R.styleable.CountDownTextView_phoneEditText, -1);
        typedArray.recycle();
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // A missing id (-1) skips the lookup; the listener still removes itself below, so
                // this runs on the first layout only.
                if (resourceId > 0) {
                    ViewGroup root = getRoot();
                    if (root != null) {
                        EditText editText = root.findViewById(resourceId);
                        if (editText != null) {
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Spaces are removed before validation, so text typed in
                                    // groups is checked as one run of characters.
                                    inputText = !TextUtils.isEmpty(s) ? s.toString().replaceAll(" ", "").trim() : "";
                                    // During a countdown only the text is recorded; the enabled
                                    // state is settled when the countdown ends.
                                    if (counting) {
                                        return;
                                    }
                                    setEnabled(InputValidator.isValid(inputText) && enableAllowed);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                }
                            });
                        }
                    }
                }
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        init();
    }

    /**
     * 初始化计时器
     */
    private void init() {
        // The no-argument Handler binds to the looper of the thread that builds the view, so every
        // tick and setText runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the count has reached zero do nothing.
                if (secondsLeft <= 0) {
                    return;
                }
                setText(String.format(format, (--secondsLeft)) + "后重新获取");
                // Example: startCountDown shows 60s; the next tick, a second later, shows 59s and
                // so on. The tick that shows 0s, with the view still disabled, ends the countdown
                // and replaces the text.
                if (secondsLeft <= 0 && !isEnabled()) {
                    counting = false;
                    // Enabled unless input was typed and fails validation, or setEnable forbade
                    // it; && binds tighter than ||.
                    setEnabled(!(inputText != null && !InputValidator.isValid(inputText) || !enableAllowed));
                    setText("重新发送");
                    handler.removeMessages(0);
                    if (stopListener != null) {
                        stopListener.onCountDownStop();
                    }
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
                }
            }
        };
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                width = getWidth();
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    /**
     * Walks up to the android.R.id.content ancestor. Returns null if no parent view has that id.
     */
    private ViewGroup getRoot() {
        ViewParent parent = getParent();
        while (parent instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) parent;
            if (root.getId() == android.R.id.content) {
                return root;
            }
            parent = parent.getParent();
        }
        return null;
    }

    public void startCountDown() {
        // A call during a countdown is ignored, so only one chain of ticks is ever queued by this
        // method.
        if (counting) {
            return;
        }
        counting = true;
        secondsLeft = 60;
        setEnabled(false);
        // The full 60 is shown at once; the first decrement comes one second later.
        setText(String.format(format, (secondsLeft)) + "后重新获取");
        handler.sendMessageDelayed(handler.obtainMessage(0), 1000);
    }

    /**
     * Cancels pending ticks and ends the countdown, so it can start again. The text and the
     * enabled state stay as they are.
     */
    public void stopCountDown() {
        if (handler != null) {
            handler.removeMessages(0);
        }
        counting = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setEnable(boolean enable) {
        // While counting, only the permission is stored; the countdown's end applies it.
        enableAllowed = enable;
        if (counting) {
            return;
        }
        setEnabled(enable);
    }

    /**
     * The format gets the remaining seconds as its single argument, and the retry suffix is added
     * after it.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public void setOnCountDownStopListeners(OnCountDownStopListener listener) {
        stopListener = listener;
    }


    /**
     * 倒计时停止是发生变化
     *
     */
    public interface OnCountDownStopListener {
        void onCountDownStop();
    }

}
