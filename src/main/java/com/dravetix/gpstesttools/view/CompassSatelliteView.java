/*
 * Draws a square compass dial that also plots satellites as a sky view. The view always measures
 * to the smaller of its two allowed sizes. onDraw paints three ring bands and an inner disc fixed
 * on screen, then rotates the canvas by the current heading to draw the north marker, the tick
 * ring and the satellite icons, and finally draws an unrotated heading line at the top. setData
 * updates heading and satellite list together and requests a redraw, while the separate setters
 * only store values. Paints and bitmaps are built in initView, which each constructor calls.
 */
package com.dravetix.gpstesttools.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.View;

import com.dravetix.gpstesttools.R;
import com.dravetix.gpstesttools.util.PublicUtil;

import java.util.ArrayList;
import java.util.List;

public class CompassSatelliteView extends View {

    /**
     * Heading in degrees; onDraw rotates the dial by its negative.
     */
    private float mDegree = 0;
    /**
     * Held by reference, not copied, so changes the caller makes to the list show at the next
     * draw; null is allowed and draws the centre icon with no satellites.
     */
    private List<GpsSatellite> numSatelliteList = new ArrayList<>();

    private Paint mDegreePain;
    private Paint mNorthPain;
    private Paint mCircleLinePaint1;
    private Paint mCircleLinePaint2;
    private Paint mCircleLinePaint3;
    private Paint mCirclePaint1;
    private Paint mCirclePaint2;
    private Paint mCirclePaint3;
    private Paint mSmallerCirclePaint;
    private Paint mIconPaint;
    private Paint mLinepaint;
    private Paint mTagLinepaint;
    private Paint mRadarPain;

    /**
     * Centre image drawn only when there are no satellites; onDraw reassigns it to the result of
     * PublicUtil.changeBitmapSize each time it is shown.
     */
    private Bitmap iconBitmap;
    private Bitmap satelliteBitmap;

    public CompassSatelliteView(Context context) {
        super(context);
        initView();
    }

    public CompassSatelliteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CompassSatelliteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Replaces heading and list and invalidates, unlike setNumSatelliteList and setmDegree, which
     * only store the value and wait for some other redraw.
     */
    public void setData(float mDegree, List<GpsSatellite> numSatelliteList) {
        this.mDegree = mDegree;
        this.numSatelliteList = numSatelliteList;

        invalidate();
    }

    public List<GpsSatellite> getNumSatelliteList() {
        return numSatelliteList;
    }

    public void setNumSatelliteList(List<GpsSatellite> numSatelliteList) {
        this.numSatelliteList = numSatelliteList;
    }

    public float getmDegree() {
        return mDegree;
    }

    public void setmDegree(float mDegree) {
        this.mDegree = mDegree;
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
     * UNSPECIFIED yields 250 px, while EXACTLY and AT_MOST both yield the spec size, so a
     * wrap_content view takes its parent's limit on that axis; onMeasure then keeps the smaller
     * result, e.g. 1080 by 1500 becomes 1080 by 1080.
     */
    protected int measure(int origin) {
        int result = 250;
        int specMode = MeasureSpec.getMode(origin);
        int specSize = MeasureSpec.getSize(origin);

        if (specMode == MeasureSpec.UNSPECIFIED) {//未指定大小时
            result = 250;//使用固定的默认值
        } else {
            result = specSize;
        }

        return result;
    }

    /**
     * Colours come from app resources; each ring has a line paint for a 2 px stroke and a fill
     * paint drawn 2 px inside it.
     */
    protected void initView() {
        mDegreePain = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDegreePain.setColor(getResources().getColor(R.color.compass_degree));
        mDegreePain.setAntiAlias(true);
        mDegreePain.setStrokeWidth(9.0F);
        mDegreePain.setStyle(Paint.Style.STROKE);

        mNorthPain = new Paint(Paint.ANTI_ALIAS_FLAG);
        mNorthPain.setColor(getResources().getColor(R.color.compass_north));

        mCircleLinePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleLinePaint1.setColor(getResources().getColor(R.color.compass_circle_line1));
        mCircleLinePaint1.setAntiAlias(true);
        mCircleLinePaint1.setStrokeWidth(2.0F);
        mCircleLinePaint1.setStyle(Paint.Style.STROKE);

        mCirclePaint1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint1.setColor(getResources().getColor(R.color.compass_circle1));

        mCircleLinePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleLinePaint2.setColor(getResources().getColor(R.color.compass_circle_line2));
        mCircleLinePaint2.setAntiAlias(true);
        mCircleLinePaint2.setStrokeWidth(2.0F);
        mCircleLinePaint2.setStyle(Paint.Style.STROKE);

        mCirclePaint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint2.setColor(getResources().getColor(R.color.compass_circle2));

        mCircleLinePaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCircleLinePaint3.setColor(getResources().getColor(R.color.compass_circle_line3));
        mCircleLinePaint3.setAntiAlias(true);
        mCircleLinePaint3.setStrokeWidth(2.0F);
        mCircleLinePaint3.setStyle(Paint.Style.STROKE);

        mCirclePaint3 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint3.setColor(getResources().getColor(R.color.compass_circle3));

        mSmallerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSmallerCirclePaint.setColor(getResources().getColor(R.color.compass_circle4));

        mIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.compass_cencer_icon);
        satelliteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.satellite_icon);
        // The satellite icon is prepared once with the 40, 40 size arguments, and radarLocation
        // centres it on each satellite's point.
        satelliteBitmap = PublicUtil.changeBitmapSize(satelliteBitmap, 40, 40);

        mLinepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinepaint.setStrokeWidth(2.8F);
        mLinepaint.setColor(getResources().getColor(R.color.compass_line));

        mTagLinepaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTagLinepaint.setStrokeWidth(3F);
        mTagLinepaint.setColor(getResources().getColor(R.color.compass_tag_line));

        mRadarPain = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRadarPain.setColor(getResources().getColor(R.color.compass_radar));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getMeasuredWidth() / 2;
        int centerY = getMeasuredHeight() / 2;

        // The ticks end 100 px in from the edge, at radius degreeRadius - 100, and the outer ring
        // sits 10 px inside them; e.g. a 600 px view gives half-size 300, ring radii 190, 161 and
        // 95, and an inner disc of 57.
        int degreeRadius = Math.min(centerX, centerY);
        int imageRadius = 100;

        int circleRadius1 = degreeRadius - imageRadius - 10;
        int circleRadius2 = (int) (circleRadius1 * 0.85);
        int circleRadius3 = (int) (circleRadius1 * 0.5);
        int circleRadius4 = (int) (circleRadius1 * 0.3);

        //1、画卫星圆环
        canvas.drawCircle(centerX, centerY, circleRadius1, mCircleLinePaint1);
        canvas.drawCircle(centerX, centerY, circleRadius1 - 2, mCirclePaint1);

        canvas.drawCircle(centerX, centerY, circleRadius2, mCircleLinePaint2);
        canvas.drawCircle(centerX, centerY, circleRadius2 - 2, mCirclePaint2);

        canvas.drawCircle(centerX, centerY, circleRadius3, mCircleLinePaint3);
        canvas.drawCircle(centerX, centerY, circleRadius3 - 2, mCirclePaint3);

        //画里面最小的圆
        canvas.drawCircle(centerX, centerY, circleRadius4, mSmallerCirclePaint);

        //2、旋转画布画指南针和刻度
        canvas.save();
        // Everything up to the matching restore is in dial coordinates: rotating by -mDegree turns
        // the dial counter-clockwise, e.g. 90 puts north at the left.
        canvas.rotate(-mDegree, centerX, centerY);

        //画指南针(显示北方)
        Path pathNorth = new Path();
        // The north marker is a 42 px wide triangle pointing up, from y 58 to y 30, just outside
        // the ticks at y 68 to 100.
        pathNorth.moveTo(centerX - 21, 58);
        pathNorth.lineTo(centerX + 21, 58);
        pathNorth.lineTo(centerX, 30);
        pathNorth.close();
        canvas.drawPath(pathNorth, mNorthPain);

        // With no satellite data the centre icon is drawn instead, sized 2 * circleRadius4 - 30,
        // e.g. 84 px for a 57 px disc; it is centred on the rotation point, so turning does not
        // move it.
        if (numSatelliteList == null || numSatelliteList.size() == 0) {
            int bitmapWid = 2 * circleRadius4 - 30;
            iconBitmap = PublicUtil.changeBitmapSize(iconBitmap, bitmapWid, bitmapWid);
            canvas.drawBitmap(iconBitmap, centerX - iconBitmap.getWidth() / 2, centerY - iconBitmap.getHeight() / 2, mIconPaint);
        }
        //画刻度
        for (int i = 0; i < 180; i++) {
            //画线
            canvas.drawLine(centerX, 68, centerX, 100, mLinepaint);
            // Each of the 180 steps draws a tick at the top and then turns the canvas 2 degrees
            // counter-clockwise, so ticks are 2 degrees apart and the loop ends after a full 360,
            // back at the heading rotation; i % 15 marks every 30 degrees with the tag paint on
            // top.
            canvas.save();
            //画每隔15度的线
            if (i % 15 == 0) {
                canvas.drawLine(centerX, 68, centerX, 100, mTagLinepaint);
            }
            canvas.restore();
            //往左旋转2度
            canvas.rotate(-2, centerX, centerY);
        }

        // Satellites are drawn after the tick loop has turned a full circle, so each azimuth is
        // measured from the same rotated north as the marker.
        if (numSatelliteList != null) {
            for (GpsSatellite s : numSatelliteList) {
                float elevation = s.getElevation();//仰角
                float azimuth = s.getAzimuth();//方位角
                radarLocation(canvas, centerX, centerY, circleRadius1, elevation, azimuth);
            }
        }

        // Undoes the heading rotation so the next line stays fixed at the top of the view.
        canvas.restore();

        //3、画单独的固定度数
        canvas.save();
        // The fixed heading mark runs from the top edge down to y 100, across the tick ring.
        canvas.drawLine(centerX, 100, centerX, 0, mDegreePain);
    }

    /**
     * Width is the advance width from measureText; height is the tight bounds height of the
     * glyphs.
     */
    private float getTextWidth(Paint textPaint, String str) {
        return textPaint.measureText(str, 0, str.length());
    }

    private float getTextHeight(Paint textPaint, String str) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(str, 0, str.length(), bounds);
        return bounds.height();
    }

    /**
     * Maps elevation linearly to distance from the centre and azimuth to an angle clockwise from
     * the dial's north; e.g. radius 190, elevation 45 and azimuth 90 give 190 * 45 / 90 = 95 px
     * right of centre.
     */
    private void radarLocation(Canvas canvas, int centerX, int centerY, int radius, float elevation, float azimuth) {
        /*
         *点的轨迹方程：
         *X=X0+r*sin(α)   Y=Y0-r*cos(α)
         *X0,Y0:雷达所在位置坐标
         *r:雷达半径
         *α:弧度
         */
        // Overhead (90°) is the centre and the horizon (0°) the outer ring.
        double distance = radius * (90 - elevation);
        double radian = azimuth * Math.PI / 180; // 转换成弧度
        // distance carries an extra factor of 90 that the division here removes; the int casts
        // truncate toward zero.
        int x = centerX + (int) (distance * Math.sin(radian) / 90);
        int y = centerY - (int) (distance * Math.cos(radian) / 90);
        canvas.drawBitmap(satelliteBitmap, x - satelliteBitmap.getWidth() / 2, y - satelliteBitmap.getHeight() / 2, mIconPaint);
    }
}
