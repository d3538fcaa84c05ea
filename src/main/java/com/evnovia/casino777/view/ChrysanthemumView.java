package com.evnovia.casino777.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evnovia.casino777.R;

/**
 * 菊花加载圈：lineCount 条辐条，颜色从 startColor 渐变到 endColor
 */
public class ChrysanthemumView extends View {
    private final int startColor;
    private final int endColor;
    private final int lineCount;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;

    public ChrysanthemumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChrysanthemumView);
        startColor = a.getColor(R.styleable.ChrysanthemumView_startColor, Color.WHITE);
        endColor = a.getColor(R.styleable.ChrysanthemumView_endColor, Color.GRAY);
        lineCount = Math.max(1, a.getInt(R.styleable.ChrysanthemumView_lineCount, 12));
        a.recycle();
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startAnimation(int durationMs) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> setRotation((float) animation.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        paint.setStrokeWidth(radius / 6f);
        for (int i = 0; i < lineCount; i++) {
            float t = lineCount == 1 ? 0f : (float) i / (lineCount - 1);
            paint.setColor(blend(startColor, endColor, t));
            canvas.save();
            canvas.rotate(360f * i / lineCount, cx, cy);
            canvas.drawLine(cx, cy - radius / 2f, cx, cy - radius + paint.getStrokeWidth() / 2f, paint);
            canvas.restore();
        }
    }

    private static int blend(int from, int to, float t) {
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * t),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * t),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * t),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t));
    }
}
