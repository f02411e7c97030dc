/*
 * A ProgressBar that draws its progress as a whole-number percentage in white, centered over the
 * bar. setProgress computes the text before passing the value on to ProgressBar, and onDraw draws
 * the bar first, then measures and paints that text on top.
 */
package com.torrono.ott.lib.universal.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class UpdateProgressBar extends ProgressBar {
    /**
     * Percentage label, written only by setText(int) from setProgress.
     */
    String text;
    Paint mPaint;

    public UpdateProgressBar(Context context){
        super(context);
        System.out.println("1");
        initText();
    }
    public UpdateProgressBar(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        System.out.println("2");
        initText();
    }
    public UpdateProgressBar(Context context, AttributeSet attrs){
        super(context,attrs);
        System.out.println("3");
        initText();
    }
    public synchronized void setProgress(int progress){
        setText(progress);
        super.setProgress(progress);
    }
    protected synchronized  void onDraw(Canvas canvas){
        super.onDraw(canvas);
        Rect rect = new Rect();
        this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Subtracts the bounds' center from the view's center. For example, bounds of 0..60 by
        // -16..0 (center 30,-8) in a 300x40 bar give a draw origin of (120,28).
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text,x,y,this.mPaint);

    }
    private void initText(){
        this.mPaint = new Paint();
        this.mPaint.setColor(Color.WHITE);
    }
    private void setText(){
        setText(getProgress());
    }
    private void setText(int progress){
        // Integer division truncates: a progress of 37 with a max of 120 gives 3700/120 = 30%.
        int i = (progress * 100)/ getMax();
        this.text = String.valueOf(i) + "%";
    }
}
