/*
 * Inflates ams_title_bar, wires both buttons once in the constructor, applies the theme, then
 * draws the default buttons: back on the left, none on the right. Each setter stores a button type
 * and redraws that button. Each click reports the type stored at that moment, so one listener can
 * tell back from menu or search from clear. Colours and font are read only once, so AMSColorUtils
 * must be set before the bar is created; the top padding is read again on every measure.
 */
package com.obvomex.baselibrary.titlebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.baselibrary.R;
import com.obvomex.baselibrary.utils.AMSColorUtils;
import com.obvomex.baselibrary.utils.AMSViewUtils;

/**
 * The library's title bar: a left button (back arrow, menu or none), a heading and a right button
 * (search, clear or none). Its colours come from AMSColorUtils: the background from
 * titleBackColorValue and the text and icons from secondaryColor, the header text colour. The
 * status bar height (AMSColorUtils.titleHeight) is added on top, since the app draws under a
 * transparent status bar.
 */
public class AMSTitleBar extends FrameLayout {

    public enum LeftButtonType { BACK, MENU, NONE }

    public enum RightButtonType { SEARCH, NONE, CLEAR }

    private final ImageView leftButtonView;
    private final ImageView rightButtonView;
    private final TextView headingView;
    private String titleBarHeading = "";
    private LeftButtonType leftButton = LeftButtonType.BACK;
    private RightButtonType rightButton = RightButtonType.NONE;
    /**
     * May stay null, and clicks are then ignored.
     */
    private AMSTitleBarListener titleBarListener;

    public AMSTitleBar(Context context) {
        this(context, null);
    }

    public AMSTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ams_title_bar, this, true);
        leftButtonView = findViewById(R.id.ams_title_left_button);
        rightButtonView = findViewById(R.id.ams_title_right_button);
        headingView = findViewById(R.id.ams_title_heading);
        // The listener and the button type are read at click time, not captured here, so later
        // setter calls take effect without rewiring.
        leftButtonView.setOnClickListener(v -> {
            if (titleBarListener != null) {
                titleBarListener.onLeftButtonClick(leftButton);
            }
        });
        rightButtonView.setOnClickListener(v -> {
            if (titleBarListener != null) {
                titleBarListener.onRightButtonClick(rightButton);
            }
        });
        // The colour filter set in applyTheme stays on both ImageViews, so images set later by
        // updateLeftButton and updateRightButton are tinted too.
        applyTheme();
        updateLeftButton();
        updateRightButton();
    }

    private void applyTheme() {
        // Java cannot use the Kotlin default radius here, so 0f is passed. Kotlin objects are
        // reached through INSTANCE.
        Drawable background = AMSViewUtils.INSTANCE.getDrawable(AMSColorUtils.INSTANCE.getTitleBackColorValue(), 0f);
        setBackground(background != null ? background : new ColorDrawable(Color.WHITE));
        int textColor = AMSViewUtils.INSTANCE.getColor(AMSColorUtils.INSTANCE.getSecondaryColor(), Color.BLACK);
        headingView.setTextColor(textColor);
        // SRC_IN keeps each icon's shape and replaces its colours with the text colour.
        leftButtonView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        rightButtonView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        String fontName = AMSColorUtils.INSTANCE.getTitleFontName();
        // An empty font name keeps the typeface from the layout.
        if (!fontName.isEmpty()) {
            headingView.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The status bar height may arrive after this view was built.
        int top = (int) Math.max(0f, AMSColorUtils.INSTANCE.getTitleHeight());
        // setPadding requests a layout, so it runs only when the height changed. A height of 24.9
        // gives 24, and a negative height gives 0.
        if (getPaddingTop() != top) {
            setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void updateLeftButton() {
        switch (leftButton) {
            case BACK:
                leftButtonView.setImageResource(R.drawable.ams_ic_back);
                leftButtonView.setContentDescription(getResources().getString(R.string.ams_back));
                leftButtonView.setVisibility(View.VISIBLE);
                break;
            case MENU:
                leftButtonView.setImageResource(R.drawable.ams_ic_menu);
                leftButtonView.setContentDescription(getResources().getString(R.string.ams_menu));
                leftButtonView.setVisibility(View.VISIBLE);
                break;
            default:
                // NONE drops the image and the spoken label and uses GONE, so the hidden button
                // takes no space and is not announced.
                leftButtonView.setImageDrawable(null);
                leftButtonView.setContentDescription(null);
                leftButtonView.setVisibility(View.GONE);
                break;
        }
    }

    private void updateRightButton() {
        switch (rightButton) {
            case SEARCH:
                rightButtonView.setImageResource(R.drawable.ams_ic_search);
                rightButtonView.setContentDescription(getResources().getString(R.string.ams_search));
                rightButtonView.setVisibility(View.VISIBLE);
                break;
            case CLEAR:
                rightButtonView.setImageResource(R.drawable.ams_ic_clear);
                rightButtonView.setContentDescription(getResources().getString(R.string.ams_clear));
                rightButtonView.setVisibility(View.VISIBLE);
                break;
            default:
                rightButtonView.setImageDrawable(null);
                rightButtonView.setContentDescription(null);
                rightButtonView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Returns the last heading passed to setTitleBarHeading, or an empty string; it is never null.
     */
    public String getTitleBarHeading() {
        return titleBarHeading;
    }

    public void setTitleBarHeading(String titleBarHeading) {
        this.titleBarHeading = titleBarHeading != null ? titleBarHeading : "";
        headingView.setText(this.titleBarHeading);
    }

    public LeftButtonType getLeftButton() {
        return leftButton;
    }

    public void setLeftButton(LeftButtonType leftButton) {
        // A null type counts as NONE, which hides the button.
        this.leftButton = leftButton != null ? leftButton : LeftButtonType.NONE;
        updateLeftButton();
    }

    public RightButtonType getRightButton() {
        return rightButton;
    }

    public void setRightButton(RightButtonType rightButton) {
        // A null type counts as NONE here as well.
        this.rightButton = rightButton != null ? rightButton : RightButtonType.NONE;
        updateRightButton();
    }

    public AMSTitleBarListener getTitleBarListener() {
        return titleBarListener;
    }

    /**
     * Only one listener is kept, so setting another replaces it.
     */
    public void setTitleBarListener(AMSTitleBarListener titleBarListener) {
        this.titleBarListener = titleBarListener;
    }
}
