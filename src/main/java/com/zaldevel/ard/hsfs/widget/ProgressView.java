/*
 * Draws a horizontal progress bar shaped as a wedge that widens from 20 px tall at the left edge
 * to the full view height at the right. onDraw fills the whole wedge in grey, then fills the part
 * up to progress times the width with a pink-to-red gradient, and rounds that part's right end
 * with a semicircle. setProgress stores a new fraction and requests a redraw.
 */
package com.zaldevel.ard.hsfs.widget;

import com.zaldevel.ard.hsfs.utils.AppUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.zaldevel.ard.hsfs.R;

public class ProgressView extends View {

    /**
     * Fraction of the width to fill; it is 0.8 until setProgress is called.
     */
    double progress = 0.8f;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setProgress(double progress) {
        // An unchanged value skips the redraw, and a value of 1 or more is ignored, so the
        // previous fill stays.
        if(this.progress == progress || progress>=1)
            return;
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double w = getWidth();
        double h = getHeight() / 2;
        double r = w * progress;
        float circleRadius = 10;

        float startY = (float) (h - circleRadius);

        // half height of the filled part at its right end
        double pzH = h - (w - r) * startY / w;
        // With a view 400 px wide and 100 px tall at progress 0.5: h = 50, startY = 40, r = 200,
        // and pzH = 50 - 200*40/400 = 30, so the cap spans x 170 to 230 and y 20 to 80.
        double right = r + pzH;
        double left = r - pzH;
        double topY = h - pzH;
        double bottomY = h + pzH;

        Paint p = new Paint();
        Path path = new Path();
        //底部灰色
        p.setStyle(Paint.Style.FILL);//设置填满
        p.setColor(AppUtils.getColor(R.color.app_bg_deep_glay));
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        path.rMoveTo(0, startY);//设置起点
        path.rLineTo((float) w, -startY);//第一条直线的终点
        path.rLineTo(0, (float) (h * 2));
        // This ends at (0, h + 10), so the left edge is 20 px tall and centred vertically.
        path.rLineTo((float) -w, -startY);
        path.close();
        canvas.drawPath(path, p);
        float finalR = (float) r;
        int midY = (int) h;
        float rightX = (float) right;
        float leftX = (float) left;
        p.reset();
        path.reset();
        LinearGradient mShader = new LinearGradient(1, midY, (int) rightX, midY, Color.parseColor("#f5dfdd"),
                Color.parseColor("#e04d54"), Shader.TileMode.CLAMP);
        p.setStyle(Paint.Style.FILL);//设置填满
        p.setShader(mShader);
        p.setAntiAlias(true);// 设置画笔的锯齿效果
        path.rMoveTo(0, startY);//设置起点
        path.rLineTo(finalR, -(float) (startY - topY));//第一条直线的终点
        path.rLineTo(0, (float) (pzH * 2));
        // This returns to (0, h + 10), matching the left edge of the grey wedge.
        path.rLineTo(-finalR, -(float) (pzH - circleRadius));
        path.close();
        canvas.drawPath(path, p);
        RectF oval = new RectF(leftX - 1, (float) topY, rightX - 1, (float) bottomY);// 设置个新的长方形
        // This draws the right half of a circle of radius pzH centred near x = r, which rounds the
        // filled end in the same gradient.
        canvas.drawArc(oval, -90, 180, true, p);
    }
}
