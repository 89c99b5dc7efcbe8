/*
 * A horizontal progress bar that paints its own percentage label centered over the bar. Every
 * setProgress call first rebuilds the label from the new progress and the current max, then lets
 * ProgressBar store the value and redraw. onDraw draws the bar through super and then the label on
 * top, so the label shows the last value passed through setProgress.
 */
package com.drameria.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class WanghaoAdMyProgress extends ProgressBar {
	String text;
    Paint mPaint;
 
    public WanghaoAdMyProgress(Context context) {
        super(context);
        initText();
    }
 
    public WanghaoAdMyProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }
    public WanghaoAdMyProgress(Context context, AttributeSet attrs, int defStyle){
    	super(context, attrs, defStyle);
    	initText();
        }
        
 
    private void initText(){
        this.mPaint = new Paint();
        this.mPaint.setColor(Color.BLACK);
        this.mPaint.setTextSize(10);
        this.mPaint.setStrokeWidth(5);
        this.mPaint.setAntiAlias(true);
    }
 
    private void setText(){
        this.setText(this.getProgress());
    }
 
    private void setText(int progress) {
        // Integer math truncates: progress 37 with max 200 gives 3700 / 200 = 18, so the label
        // reads "18%".
        int i = (progress * 100)/this.getMax();
        this.text = String.valueOf(i) + "%";
    }
 
    @Override
        protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();  
        this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
        // getTextBounds measures from the text origin, so subtracting the bounds' center from the
        // view's center centers the glyphs on both axes.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, this.mPaint);
    }
 
    @Override
        public synchronized void setProgress(int progress) {
        // The label is rebuilt before super.setProgress so that the redraw which follows already
        // sees the new text.
        setText(progress);
        super.setProgress(progress);
 
    }
}
