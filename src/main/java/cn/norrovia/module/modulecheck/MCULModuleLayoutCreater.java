/*
 * Static factories that build the check panel's widgets in code: a translucent vertical root,
 * horizontal rows, black labels, buttons and a scrollable callback text area. setInterceptListener
 * goes with the scrolling text, because that text sits inside the panel's outer ScrollView.
 */
package cn.norrovia.module.modulecheck;

import android.content.Context;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 模块检查面板的公共视图（代码创建）
 */
public class MCULModuleLayoutCreater {

  private static final String CALLBACK_HINT = "这里显示广告或者支付的回调信息(单击显示当前信息，长按显示历史信息)";

  /**
   * 模块检查界面的根布局：竖直排列
   */
  public static LinearLayout getModuleCommonLayout(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setPadding(10, 10, 10, 10);
    // Alpha 230 of 255 makes the white background about 90% opaque, so the game shows faintly
    // beneath it.
    layout.setBackgroundColor(Color.argb(230, 255, 255, 255));
    return layout;
  }

  /**
   * 回调信息文本：最多显示5行，可上下滚动
   */
  public static TextView getModuleCommonText(Context context) {
    TextView textView = new TextView(context);
    textView.setText(CALLBACK_HINT);
    textView.setTextSize(12);
    textView.setTextColor(Color.BLACK);
    textView.setBackgroundColor(Color.LTGRAY);
    textView.setMaxLines(5);
    // The movement method lets the text scroll once its content passes the five-line limit.
    textView.setMovementMethod(ScrollingMovementMethod.getInstance());
    return textView;
  }

  /**
   * 可滚动的视图在面板的ScrollView中：按下时不让外层拦截触摸
   */
  public static void setInterceptListener(View view) {
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
          // Asking the parent chain not to intercept from ACTION_DOWN onward keeps the outer
          // ScrollView from taking over the vertical drag.
          v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Returning false leaves the event unconsumed, so the view's own scrolling and click
        // handling still run.
        return false;
      }
    });
  }

  /**
   * 一行功能：水平排列
   */
  public static LinearLayout getSameLayout(Context context) {
    LinearLayout layout = new LinearLayout(context);
    layout.setOrientation(LinearLayout.HORIZONTAL);
    layout.setGravity(Gravity.CENTER_VERTICAL);
    return layout;
  }

  public static TextView getSameText(Context context, String text) {
    TextView textView = new TextView(context);
    textView.setText(text);
    textView.setTextColor(Color.BLACK);
    return textView;
  }

  public static Button getSameButton(Context context, String text) {
    Button button = new Button(context);
    button.setText(text);
    button.setAllCaps(false);
    return button;
  }
}
