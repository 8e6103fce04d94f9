package com.alsavo.baseui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for the app framework's screen base: its own action bar on top, the content below it.
 */
public class BaseActivity extends Activity {
    protected Context mContext;
    protected DDActionBar actionBar;
    private LinearLayout root;
    private FrameLayout content;
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        content = new FrameLayout(this);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        initActionBar();
    }

    protected void initActionBar() {
        actionBar = new DDActionBar(this);
        root.addView(actionBar, 0);
    }

    @Override
    public void setContentView(View view) {
        content.removeAllViews();
        content.addView(view);
    }

    /**
     * Called for a view registered with {@link DDActionBar#addMenu} when it is tapped.
     */
    public void onMenuClick(int id, View view) {
    }

    protected View getActionView(int drawableResId) {
        ImageView view = new ImageView(this);
        view.setImageResource(drawableResId);
        return view;
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public boolean activityIsNULL() {
        return isFinishing() || isDestroyed();
    }
}
