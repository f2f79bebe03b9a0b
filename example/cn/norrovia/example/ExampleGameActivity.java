/*
 * A minimal game screen whose onCreate only shows one text view, giving the SDK a content view to
 * place its ads and panels over.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 示例游戏的主activity：sdk在它创建时接管广告，游戏本身不需要调用sdk
 */
public class ExampleGameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText("示例游戏");
        setContentView(textView);
    }
}
