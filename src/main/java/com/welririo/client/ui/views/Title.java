/*
 * Inflates a title row and fills its title, summary and icon, either from XML attributes at
 * construction or later through the setters. A setter overwrites whatever the attributes set.
 */
package com.welririo.client.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dcmglobal.client.testing.R;

import ui.model.Styleables;

/**
 * A combined view for title id, summary and optional icon.
 */
public class Title extends LinearLayout {
    private TextView titleView;
    private TextView summaryView;
    private ImageView iconView;

    public Title(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.view_title, this);
        titleView = findViewById(R.id.tv_title);
        summaryView = findViewById(R.id.tv_summary);
        iconView = findViewById(R.id.img_title);

        // When attrs is null, the three views keep what the layout gives them until a setter is
        // called.
        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.Title, 0, 0);
            try {
                // Indexes 2, 1 and 0 follow the attribute order of Styleables.Title. A resource id
                // of 0 means the attribute was absent, so that view is left unchanged.
                int title = a.getResourceId(2, 0);
                if (title != 0) {
                    titleView.setText(title);
                }

                int summary = a.getResourceId(1, 0);
                if (summary != 0) {
                    summaryView.setText(summary);
                }

                int icon = a.getResourceId(0, 0);
                if (icon != 0) {
                    iconView.setImageResource(icon);
                }
            } finally {
                // The typed array is recycled in finally, so it is released even if one of the
                // setters throws.
                a.recycle();
            }
        }
    }

    public void setIcon(int icon) {
        iconView.setImageResource(icon);
    }

    public void setSummary(int id) {
        summaryView.setText(id);
    }

    public void setTitle(int id) {
        titleView.setText(id);
    }

    public void setSummary(String text) {
        summaryView.setText(text);
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }
}
