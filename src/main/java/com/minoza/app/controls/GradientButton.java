/*
 * Draws a fixed-size button, labelled with text or an icon, whose background is a gradient
 * drawable clipped to a shape that depends on where the button sits in a row of segments. The
 * constructors fix width and height and then call init, which builds the paints and, through
 * updateDrawables, the normal and pressed backgrounds from the base or highlight color. Each
 * onDraw asks getBitmap for a freshly composed bitmap for the current pressed state and then draws
 * the icon or text on top. onTouchEvent keeps the pressed state in step with touches and triggers
 * a redraw.
 */
package com.minoza.app.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.minoza.app.controls.drawable.CustomGradientDrawable;
import com.minoza.app.utils.Utils;

public class GradientButton extends View {

    String mText;
    public Paint mTextPaint;
    int mWidth, mHeight;
    int mBaseColor;
    /**
     * The normal background uses a darker shade of the active color, and the selected one, shown
     * while pressed, uses the color itself.
     */
    Drawable mBgDrawable, mBgDrawableSelected;
    Drawable mIcon;
    Paint mMaskFillPaint, mMaskPaint, mBorderPaint;
    int mRadius;
    /**
     * mFirst and mLast choose which corners getBitmap rounds; both true means a standalone button
     * with all four corners rounded.
     */
    boolean mFirst, mLast, mHighlighted;
    int mHighlightedColor;

    public GradientButton(Context context, int baseColor, int text, int height) {
        super(context);

        mBaseColor = baseColor;
        mText = context.getString(text);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // Text size follows the height, e.g. height 84 gives 40.
        mTextPaint.setTextSize(height / 2.1f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Utils.getContrastColor(mBaseColor));
        mTextPaint.setShadowLayer(1, 1, 1, Utils.getContrastColor(mTextPaint.getColor()));

        Rect tBounds = new Rect();
        mTextPaint.getTextBounds(mText, 0, mText.length(), tBounds);

        mHeight = height;
        // Width is the measured text width plus Utils.scale(16) on each side, while the icon
        // constructor takes its width directly.
        mWidth = tBounds.width() + Utils.scale(16) * 2;

        init();
    }

    public GradientButton(Context context, int baseColor, int icon, int width, int height) {
        super(context);

        mBaseColor = baseColor;
        mWidth = width;
        mHeight = height;

        // With icon 0, mIcon stays null, and mText is also null here, so nothing is drawn over the
        // background.
        if (icon != 0)
            mIcon = getContext().getResources().getDrawable(icon);

        init();
    }

    private void init() {
        mRadius = Utils.scale(6);

        // mHighlighted must be set before updateDrawables, which reads it to pick the color.
        mHighlighted = false;
        mHighlightedColor = 0xff3333dd;
        updateDrawables();

        mMaskFillPaint = new Paint();
        mMaskFillPaint.setColor(0xffffffff);
        mMaskFillPaint.setAntiAlias(true);
        mMaskFillPaint.setStyle(Paint.Style.FILL);
        mFirst = true; mLast = true;

        mMaskPaint = new Paint();
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mMaskPaint.setAntiAlias(true);

        mBorderPaint = new Paint();
        mBorderPaint.setColor(0x80000000);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setAntiAlias(true);
    }

    public void setBaseColor(int color) {
        mBaseColor = color;
        // There is no invalidate here, so the new color shows at the next redraw.
        updateDrawables();
    }

    public void setHighlightedColor(int color) {
        // The value is only stored, and the drawables pick it up at the next setHighlighted or
        // setBaseColor call.
        mHighlightedColor = color;
    }

    public void setHighlighted(boolean h) {
        mHighlighted = h;
        updateDrawables();
        invalidate();
    }

    private void updateDrawables() {
        int usedColor = mHighlighted ? mHighlightedColor : mBaseColor;

        mBgDrawable = new CustomGradientDrawable(Utils.getDarkerColor(usedColor));
        mBgDrawableSelected = new CustomGradientDrawable(usedColor);
    }

    /**
     * These flags are read only inside getBitmap, so a change shows at the next draw.
     */
    public void setFirstLast(boolean first, boolean last) {
        mFirst = first;
        mLast = last;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mWidth, mHeight);
    }

    public int getCalculatedWidth() {
        return mWidth;
    }

    /**
     * Paints the background into one bitmap and the segment shape into an opaque mask, then draws
     * the mask with DST_IN so that only button pixels under the shape survive; the border strokes
     * are drawn before masking, so they are clipped too.
     */
    public Bitmap getBitmap(boolean pressing) {
        Drawable bg = pressing ? mBgDrawableSelected : mBgDrawable;

        Bitmap bmpButton = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas cButton = new Canvas(bmpButton);

        bg.setBounds(0, 0, mWidth, mHeight);
        bg.draw(cButton);

        Bitmap bmpMask = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas cMask = new Canvas(bmpMask);

        mMaskFillPaint.setColor(0x00000000);
        cMask.drawRect(0, 0, mWidth, mHeight, mMaskFillPaint);

        // For a single button, all four corners are rounded.
        if (mFirst && mLast) {
            mMaskFillPaint.setColor(0xff000000);
            cMask.drawRoundRect(new RectF(0, 0, mWidth, mHeight), mRadius, mRadius, mMaskFillPaint);

            mBorderPaint.setColor(0xff000000);
            cButton.drawRoundRect(new RectF(0, 0, mWidth, mHeight), mRadius, mRadius, mBorderPaint);
            
            mBorderPaint.setColor(0x80000000);
            // A second stroke at half alpha, shifted 1 pixel down, gives a soft lower edge.
            cButton.drawRoundRect(new RectF(0, 1, mWidth, mHeight + 1), mRadius, mRadius, mBorderPaint);
        }
        else if (mFirst && !mLast) {
            mMaskFillPaint.setColor(0xff000000);
            // The shape extends mRadius past the right edge so the right corners fall outside the
            // bitmap, leaving only the left corners rounded.
            cMask.drawRoundRect(new RectF(0, 0, mWidth + mRadius, mHeight), mRadius, mRadius, mMaskFillPaint);

            mBorderPaint.setColor(0xff000000);
            cButton.drawRoundRect(new RectF(0, 0, mWidth + mRadius, mHeight), mRadius, mRadius, mBorderPaint);
            // A vertical line on the right edge divides this segment from the next.
            cButton.drawLine(mWidth, 0, mWidth, mHeight, mBorderPaint);

            mBorderPaint.setColor(0x80000000);
            cButton.drawRoundRect(new RectF(0, 1, mWidth + mRadius, mHeight + 1), mRadius, mRadius, mBorderPaint);
        }
        else if (!mFirst && mLast) {
            mMaskFillPaint.setColor(0xff000000);
            // This mirrors the first case, extending to -mRadius so only the right corners stay
            // rounded.
            cMask.drawRoundRect(new RectF(-mRadius, 0, mWidth, mHeight), mRadius, mRadius, mMaskFillPaint);

            mBorderPaint.setColor(0xff000000);
            cButton.drawRoundRect(new RectF(-mRadius, 0, mWidth, mHeight), mRadius, mRadius, mBorderPaint);

            mBorderPaint.setColor(0x80000000);
            cButton.drawRoundRect(new RectF(-mRadius, 1, mWidth, mHeight + 1), mRadius, mRadius, mBorderPaint);
        }
        else if (!mFirst && !mLast) {
            mMaskFillPaint.setColor(0xff000000);
            // A middle segment has square corners, so the mask is a plain rectangle.
            cMask.drawRect(0, 0, mWidth, mHeight, mMaskFillPaint);

            mBorderPaint.setColor(0xff000000);
            // Starting at -1 pushes the left stroke outside the bitmap, and the previous segment's
            // right-edge line serves as the divider.
            cButton.drawRect(-1, 0, mWidth, mHeight, mBorderPaint);
            cButton.drawLine(mWidth, 0, mWidth, mHeight, mBorderPaint);

            mBorderPaint.setColor(0x80000000);
            cButton.drawRect(-1, 1, mWidth, mHeight + 1, mBorderPaint);
        }

        // Clip the button to the segment shape drawn in the mask
        cButton.drawBitmap(bmpMask, 0, 0, mMaskPaint);

        return bmpButton;
    }

    @Override
    protected void onDraw(Canvas c) {
        // A new bitmap is built on every draw and recycled right after it is copied to the canvas,
        // so no bitmap is kept between draws.
        Bitmap bmp = getBitmap(isPressed());

        c.drawBitmap(bmp, 0, 0, new Paint());

        bmp.recycle();

        if (mIcon != null) {
            // This centers the icon, nudged 1 pixel down; e.g. width 100 with a 24-wide icon gives
            // left 38 and right 62.
            mIcon.setBounds((mWidth - mIcon.getIntrinsicWidth()) / 2,
                    (mHeight - mIcon.getIntrinsicHeight()) / 2 + 1,
                    (mWidth + mIcon.getIntrinsicWidth()) / 2,
                    (mHeight + mIcon.getIntrinsicHeight()) / 2 + 1);
            mIcon.draw(c);
        } else if (mText != null) {
            Paint.FontMetricsInt metrics = mTextPaint.getFontMetricsInt();
            // The baseline centers the glyphs between ascent and descent; e.g. height 84, ascent
            // -38, descent 10 gives 42 + 19 - 5 = 56.
            c.drawText(mText, mWidth / 2, mHeight / 2 - metrics.ascent / 2 - metrics.descent / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base class updates the pressed state and fires clicks, UP and CANCEL clear pressed
        // explicitly, and each event schedules a redraw so the matching bitmap is shown.
        boolean rc = super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
            setPressed(false);

        postInvalidate();

        return rc;
    }

}
