/*
 * Inflates the header layout and always shows its debug-mode label, since that label is set to
 * VISIBLE each time the view is built.
 */
package com.welririo.client.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dcmglobal.client.testing.R;

public class Header extends LinearLayout {
    public Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.view_header, this);
        findViewById(R.id.tv_debug_mode).setVisibility(View.VISIBLE);
    }
}
