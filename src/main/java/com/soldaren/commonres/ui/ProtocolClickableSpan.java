/*
 * Clickable text span that forwards taps to a View.OnClickListener and draws its text in the
 * paint's link color, underlined only when the constructor asks for it.
 */
package com.soldaren.commonres.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 协议文字的点击 span: 链接色, 可选下划线
 */
public class ProtocolClickableSpan extends ClickableSpan {
    private final View.OnClickListener listener;
    private final boolean underline;

    public ProtocolClickableSpan(View.OnClickListener listener, boolean underline) {
        this.listener = listener;
        this.underline = underline;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The underline follows the constructor flag rather than the default ClickableSpan
        // drawing.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(underline);
    }
}
