/*
 * Lets the ImageView this touch listener is attached to be dragged around as a window-manager
 * overlay, and remembers where it was dropped. The constructor caches the window manager and the
 * system touch slop and starts the remembered position at the right screen edge, top row; the
 * listener moves the view's layout params during a drag and copies the final x and y into posX and
 * posY on release.
 */
package com.fentenor.editor;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

public class AdhocFloatWindowManager {

  private ImageView floatView;
  private Context context;
  private WindowManager windowManager;
  private int touchSlop;

  public AdhocFloatWindowManager(Context context) {
    this.context = context;
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    posX = context.getResources().getDisplayMetrics().widthPixels;
    posY = 0;
  }


  View.OnTouchListener touchListener = new View.OnTouchListener() {

    boolean moved = false;
    int downX;
    int downY;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

      // The floating view is the ImageView this listener is set on. Anything else passes the event on.
      floatView = view instanceof ImageView ? (ImageView) view : null;
      if (windowManager == null || floatView == null || motionEvent == null) {
        return false;
      }
      int action = motionEvent.getAction();
      int rawX = (int) motionEvent.getRawX();
      int rawY = (int) motionEvent.getRawY();

      switch (action) {
        case MotionEvent.ACTION_DOWN:
          moved = false;
          downX = rawX;
          downY = rawY;
          break;
        case MotionEvent.ACTION_UP:
          if (moved) {
            // 拖动结束后记住悬浮窗位置
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
            posY = params.y;
            posX = params.x;
          }
          break;
        case MotionEvent.ACTION_MOVE:
          int moveX = rawX - downX;
          int moveY = rawY - downY;
          // A drag starts only once horizontal plus vertical travel from the down point exceeds
          // the slop: with slop 16, moving 10 right and 8 down (18) counts, while 10 and 5 does
          // not.
          if (Math.abs(moveX) + Math.abs(moveY) > touchSlop) {
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) view.getLayoutParams();
            // Puts the view's bottom-right corner under the finger: rawX 500 with a width of 120
            // gives x 380.
            layoutParams.x = rawX - view.getWidth();
            layoutParams.y = rawY - view.getHeight();
            windowManager.updateViewLayout(floatView, layoutParams);
            moved = true;
          }
          break;
      }
      // Returning true only after a drag consumes the event, so a plain tap still falls through to
      // click handling.
      return moved;
    }
  };

  int posX;
  int posY;
}
