/*
 * Draws a rotating compass card with ticks and labels every 30 degrees, a crosshair and a fixed
 * heading mark, plus a tappable lock label in the top-right corner. setmDegree feeds the heading
 * and redraws unless the view is locked. Tapping the label or calling setLock flips that state,
 * but only the tap path notifies the LockListener. The tag list filled at construction supplies
 * the twelve labels that onDraw takes in order as its tick loop runs. The view always measures
 * square.
 */
package com.dravetix.gpstesttools.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dravetix.gpstesttools.R;

import java.util.ArrayList;
import java.util.List;

public class CompassView extends View {
    /**
     * Told of the new lock state only when the user taps the label.
     */
    private LockListener lockListener;

    private float mDegree = 0;//旋转的角度

    private Paint mDegreePain;
    private Paint mNorthPain;
    private Paint mSmallerCirclePaint;
    private Paint mLinepaint;
    private Paint mTagLinepaint;
    private Paint mTextTagPaint;
    private Paint mCenterLineLongPaint;
    private Paint mCenterLineShortPaint;
    private Paint mLockPaint;

    private List<String> mTagList = new ArrayList<>();

    /**
     * Its measured width and height fix both where it is drawn and the area onTouchEvent accepts.
     */
    private String lockStr = "锁定";
    /**
     * While true, setmDegree drops incoming headings so the card stays still.
     */
    private boolean isLock = false;

    public CompassView(Context context) {
        super(context);
        initView();
        initTextTag();
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initTextTag();
    }

    public CompassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initTextTag();
    }

    public float getmDegree() {
        return mDegree;
    }

    /**
     * Ignored while locked, so the last heading before locking stays on screen; dropped values are
     * not kept for later.
     */
    public void setmDegree(float mDegree) {
        if (isLock)
            return;
        this.mDegree = mDegree;

        invalidate();
    }

    public boolean isLock() {
        return isLock;
    }

    /**
     * Redraws so the label colour follows the new state, but does not call lockListener.
     */
    public void setLock(boolean lock) {
        isLock = lock;
        invalidate();
    }

    public void setLockListener(LockListener listener) {
        this.lockListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measure(widthMeasureSpec);
        int height = measure(heightMeasureSpec);

        //取最小的宽和高作为控件的宽高
        int min = Math.min(width, height);
        setMeasuredDimension(min, min);
    }

    /**
     * UNSPECIFIED gives 250 px, while any other mode gives the spec size; onMeasure keeps the
     * smaller of the two axes.
     */
    protected int measure(int origin) {
        int result = 250;
        int specMode = MeasureSpec.getMode(origin);
        int specSize = MeasureSpec.getSize(origin);

        if (specMode == MeasureSpec.UNSPECIFIED) {//未指定大小时
            return result;
        } else {
            return specSize;
        }
    }

    /**
     * 初始化名字刻度
     */
    private void initTextTag() {
        // Twelve labels in clockwise order from north, one per 30 degrees; onDraw reads them by
        // index as the tagged ticks come round, so the count must match those 12 ticks.
        mTagList.add("北");
        mTagList.add("30°");
        mTagList.add("60°");

        mTagList.add("东");
        mTagList.add("120°");
        mTagList.add("150°");

        mTagList.add("南");
        mTagList.add("210°");
        mTagList.add("240°");

        mTagList.add("西");
        mTagList.add("300°");
        mTagList.add("330°");
    }

    /**
     * The lock paint's colour is set again on every draw from isLock, and drawTextTag resets
     * mTextTagPaint's size and colour for each label.
     */
    protected void initView() {
        mLockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLockPaint.setColor(getResources().getColor(R.color.white));
        mLockPaint.setTextSize(43);
        mLockPaint.setAntiAlias(true);

        mDegreePain = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDegreePain.setColor(getResources().getColor(R.color.compass_degree));
        mDegreePain.setAntiAlias(true);
        mDegreePain.setStrokeWidth(10.0F);
        mDegreePain.setStyle(Paint.Style.STROKE);

        mNorthPain = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNorthPain.setColor(getResources().getColor(R.color.compass_north));

        mSmallerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSmallerCirclePaint.setColor(Color.parseColor("#242424"));

        mLinepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinepaint.setStrokeWidth(2.8F);
        mLinepaint.setColor(getResources().getColor(R.color.compass_line));

        mTagLinepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTagLinepaint.setStrokeWidth(3F);
        mTagLinepaint.setColor(getResources().getColor(R.color.compass_tag_line));

        mTextTagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextTagPaint.setColor(getResources().getColor(R.color.white));
        mTextTagPaint.setTextSize(50);
        mTextTagPaint.setAntiAlias(true);

        mCenterLineLongPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterLineLongPaint.setStrokeWidth(1.8F);
        mCenterLineLongPaint.setColor(Color.parseColor("#474747"));

        mCenterLineShortPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterLineShortPaint.setStrokeWidth(2.5F);
        mCenterLineShortPaint.setColor(Color.parseColor("#888888"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;

        int imageRadius = 100;
        // degreeRadius is where the ticks end, 100 px in from the edge, and the inner disc is 40%
        // of it; e.g. a 600 px view gives 200 and 80.
        int degreeRadius = Math.min(centerX, centerY) - imageRadius;

        int circleRadius4 = (int) (degreeRadius * 0.4);

        //画里面最小的圆
        canvas.drawCircle(centerX, centerY, circleRadius4, mSmallerCirclePaint);

        //画“锁定”文字
        mLockPaint.setColor(Color.parseColor(isLock ? "#FB3E30" : "#CBCBCB"));
        // The label's right edge meets the view's right edge and its baseline sits at the text
        // height, so the glyphs fill roughly the top-right rectangle that onTouchEvent tests.
        canvas.drawText(lockStr, getMeasuredWidth() - getTextWidth(mLockPaint, lockStr), getTextHeight(mLockPaint, lockStr), mLockPaint);

        //1、旋转画布画指南针和刻度
        canvas.save();
        // Rotating by -mDegree turns the card counter-clockwise, so a heading of 90 puts the north
        // label at the left.
        canvas.rotate(-mDegree, centerX, centerY);

        //画指南针(显示北方)
        Path pathNorth = new Path();
        pathNorth.moveTo(centerX - 21, 58);
        pathNorth.lineTo(centerX + 21, 58);
        pathNorth.lineTo(centerX, 30);
        pathNorth.close();
        canvas.drawPath(pathNorth, mNorthPain);

        //画刻度
        for (int i = 0, j = 0; i < 180; i++) {
            //画线
            canvas.drawLine(centerX, 68, centerX, 100, mLinepaint);
            // Ticks step 2 degrees clockwise over 180 steps, a full circle; every 15th step, every
            // 30 degrees, adds a stronger tick and the next label, so j runs from 0 to 11 and the
            // card ends where it started.
            canvas.save();
            //画每隔15度的线和文字刻度
            if (i % 15 == 0) {
                canvas.drawLine(centerX, 68, centerX, 100, mTagLinepaint);
                // Labels are drawn in the rotated frame, so they turn with the card and sit 25 px
                // inside the inner end of their tick.
                drawTextTag(canvas, mTagList.get(j++), centerX, 100, 25);
            }
            canvas.restore();
            //往右旋转2度
            canvas.rotate(2, centerX, centerY);
        }
        //画中央线
        degreeRadius = degreeRadius - 25;//防止线穿过文字刻度
        // The width uses the paint size left by the last drawTextTag call, the 38 px size of
        // "330°", so it depends on the loop order; the horizontal line stops one label width short
        // of the shortened radius on each side.
        float x = degreeRadius - getTextWidth(mTextTagPaint, mTagList.get(mTagList.size() - 1));
        canvas.drawLine(centerX - x, centerY, centerX + x, centerY, mCenterLineLongPaint);//横线
        // The vertical line reaches only 5 px past the inner disc on each side.
        canvas.drawLine(centerX, centerY - circleRadius4 - 5, centerX, centerY + circleRadius4 + 5, mCenterLineLongPaint);//竖线

        // Short arms are 23% of the disc radius, e.g. 18 px for an 80 px disc, drawn thicker and
        // lighter over the long lines.
        int dis = (int) (circleRadius4 * 0.23);
        canvas.drawLine(centerX - dis, centerY, centerX + dis, centerY, mCenterLineShortPaint);//横短线
        canvas.drawLine(centerX, centerY - dis, centerX, centerY + dis, mCenterLineShortPaint);//竖短线

        //2、画单独的固定度数
        canvas.restore();
        canvas.save();
        canvas.drawLine(centerX, 100, centerX, 0, mDegreePain);
    }

    /**
     * 画文字刻度
     *
     * @param str     刻度名称
     * @param offsetY 在原有高度上，偏移的值
     */
    private void drawTextTag(Canvas canvas, String str, int x, int y, int offsetY) {
        //根据情况更改颜色
        if (str.equals("东") || str.equals("南") || str.equals("西") || str.equals("北")) {
            // Cardinal letters get white 48 px text and degree labels gray 38 px; the paint is
            // shared, so these settings remain after the call.
            mTextTagPaint.setColor(getResources().getColor(R.color.white));
            mTextTagPaint.setTextSize(48);
        } else {
            mTextTagPaint.setColor(Color.parseColor("#A2A2A2"));
            mTextTagPaint.setTextSize(38);
        }
        // Centred on x; the baseline is pushed down by the text's own height, so the label's top
        // sits about offsetY below y, near 125 for y 100.
        canvas.drawText(str, x - getTextWidth(mTextTagPaint, str) / 2, y + getTextHeight(mTextTagPaint, str) + offsetY, mTextTagPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN inside the label rectangle toggles the lock; ACTION_UP is always
        // consumed, and other events go to View's default handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // Toggles the lock when the tap falls inside the lock label's rectangle. The
                // listener receives the new state.
                if (x >= getMeasuredWidth() - getTextWidth(mLockPaint, lockStr) && y <= getTextHeight(mLockPaint, lockStr)) {
                    setLock(!isLock);
                    if (lockListener != null)
                        lockListener.onLock(isLock);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                return true;
            default:
        }
        return super.onTouchEvent(event);
    }

    /**
     * 获取文本宽度
     */
    private float getTextWidth(Paint textPaint, String str) {
        // Advance width of the whole string at the paint's current size.
        return textPaint.measureText(str, 0, str.length());
    }

    /**
     * 获取文本高度
     */
    private float getTextHeight(Paint textPaint, String str) {
        // Tight glyph bounds, so the height depends on the characters and not on the font's full
        // line height.
        Rect bounds = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.height();
    }

    /**
     * isLock is the state after the toggle.
     */
    public interface LockListener {
        void onLock(boolean isLock);
    }
}
