package com.welririo.launcher.drawer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.model.ColorScheme;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Vertical strip of the drawer's section letters, "#" and A to Z. Touching or dragging over a
 * letter reports it to onLetterSelected.
 */
public final class LetterScrollbar extends View {
    private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Function1<Character, Unit> onLetterSelected;
    private int selectedIndex = -1;

    public LetterScrollbar(Context context) {
        this(context, null);
    }

    public LetterScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
    }

    public final Function1<Character, Unit> getOnLetterSelected() {
        return onLetterSelected;
    }

    public final void setOnLetterSelected(Function1<Character, Unit> onLetterSelected) {
        this.onLetterSelected = onLetterSelected;
    }

    public final void setTextColor(ColorScheme colorScheme) {
        paint.setColor(colorScheme == ColorScheme.BLACK ? Color.BLACK : Color.WHITE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slotHeight = (float) getHeight() / LETTERS.length();
        paint.setTextSize(Math.min(slotHeight * 0.8f, getWidth() * 0.8f));
        float x = getWidth() / 2f;
        for (int i = 0; i < LETTERS.length(); i++) {
            float y = slotHeight * i + (slotHeight - paint.ascent() - paint.descent()) / 2f;
            canvas.drawText(String.valueOf(LETTERS.charAt(i)), x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int index = (int) (event.getY() * LETTERS.length() / Math.max(getHeight(), 1));
            index = Math.max(0, Math.min(LETTERS.length() - 1, index));
            // Dragging within one letter reports it once.
            if (index != selectedIndex) {
                selectedIndex = index;
                if (onLetterSelected != null) {
                    onLetterSelected.invoke(LETTERS.charAt(index));
                }
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            selectedIndex = -1;
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
