// Stand-in for the Mobile Ads SDK banner view: no ad network here, so it draws a plain grey box.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final int defaultHeight;
    private AdRequest adRequest;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The height is always 50 dp here, while the SDK's AdView takes its size from the AdSize
        // set on it.
        defaultHeight = Math.round(50 * density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0xFFEEEEEE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1f, density));
        borderPaint.setColor(0xFFBDBDBD);
    }

    /** Keeps the request; nothing is loaded. */
    public void loadAd(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    /** The last request passed to loadAd, or null. */
    public AdRequest getAdRequest() {
        return adRequest;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = borderPaint.getStrokeWidth() / 2;
        canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, borderPaint);
    }
}
