/*
 * Draws a view with an optional background drawable and one line of centred text, all styled from
 * the default_bg XML attributes. Every constructor calls init, which reads the string, colour,
 * text size and drawable. init then caches the text width and the font's bottom metric through
 * invalidateTextPaintAndMeasurements. onDraw combines these cached values with the current padding
 * to place the text, so the setters for string, colour and size recompute them. The drawable
 * setter only stores the reference.
 */
package tv.quaralia.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class default_bg extends View
{
  private String mExampleString;
  private int mExampleColor = Color.RED;
  /**
   * Text size in pixels; it stays 0 unless the attribute supplies one.
   */
  private float mExampleDimension = 0;
  private Drawable mExampleDrawable;

  private TextPaint mTextPaint;
  private float mTextWidth;
  private float mTextHeight;

  public default_bg(Context context) {
    super(context);
    init(null, 0);
  }

  public default_bg(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(attrs, 0);
  }

  public default_bg(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(attrs, defStyle);
  }

  /**
   * Reads the attributes once; the fallback string is empty, the fallback colour is red and the
   * fallback text size is 0 when the attribute is absent.
   */
  private void init(AttributeSet attrs, int defStyle) {
    // Load attributes
    final TypedArray a = getContext().obtainStyledAttributes(
            attrs, R.styleable.default_bg, defStyle, 0);

    mExampleString = a.getString(
            R.styleable.default_bg_exampleString);
    if (mExampleString == null) {
      mExampleString = "";
    }
    mExampleColor = a.getColor(
            R.styleable.default_bg_exampleColor,
            mExampleColor);
    // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
    // values that should fall on pixel boundaries.
    mExampleDimension = a.getDimension(
            R.styleable.default_bg_exampleDimension,
            mExampleDimension);

    if (a.hasValue(R.styleable.default_bg_exampleDrawable)) {
      mExampleDrawable = a.getDrawable(
              R.styleable.default_bg_exampleDrawable);
      // The callback lets a changing or animated drawable ask this view to redraw.
      mExampleDrawable.setCallback(this);
    }

    // The TypedArray must be returned once reading is done, so no attribute can be read after this
    // point.
    a.recycle();

    // Set up a default TextPaint object
    mTextPaint = new TextPaint();
    mTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    mTextPaint.setTextAlign(Paint.Align.LEFT);

    // Update TextPaint and text measurements from attributes
    invalidateTextPaintAndMeasurements();
  }

  private void invalidateTextPaintAndMeasurements() {
    mTextPaint.setTextSize(mExampleDimension);
    mTextPaint.setColor(mExampleColor);
    mTextWidth = mTextPaint.measureText(mExampleString);

    Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
    // Only the bottom metric is kept, the distance below the baseline, which onDraw uses to shift
    // the baseline.
    mTextHeight = fontMetrics.bottom;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);


    int paddingLeft = getPaddingLeft();
    int paddingTop = getPaddingTop();
    int paddingRight = getPaddingRight();
    int paddingBottom = getPaddingBottom();

    int contentWidth = getWidth() - paddingLeft - paddingRight;
    int contentHeight = getHeight() - paddingTop - paddingBottom;


    // Centres the text horizontally. With padding 10, a content width of 300 and text 100 wide,
    // the text starts at x = 10 + 100 = 110.
    float valueX = paddingLeft + (contentWidth - mTextWidth) / 2;
    // Puts the baseline half the descent below the middle. With top padding 0, content height 200
    // and a bottom of 20, y = (200 + 20) / 2 = 110.
    float valueY = paddingTop + (contentHeight + mTextHeight) / 2;

    // The drawable fills the padded content area and is drawn before the text, so the text stays
    // on top.
    if (mExampleDrawable != null) {
      mExampleDrawable.setBounds(paddingLeft, paddingTop,
              paddingLeft + contentWidth, paddingTop + contentHeight);
      mExampleDrawable.draw(canvas);
    }

    canvas.drawText(mExampleString, valueX , valueY, mTextPaint);
  }

  public String getExampleString() {
    return mExampleString;
  }

  public void setExampleString(String exampleString) {
    // The string must not be null, because it is measured right after being set.
    mExampleString = exampleString;
    invalidateTextPaintAndMeasurements();
  }

  public int getExampleColor() {
    return mExampleColor;
  }

  public void setExampleColor(int exampleColor) {
    mExampleColor = exampleColor;
    invalidateTextPaintAndMeasurements();
  }

  public float getExampleDimension() {
    return mExampleDimension;
  }

  public void setExampleDimension(float exampleDimension) {
    mExampleDimension = exampleDimension;
    invalidateTextPaintAndMeasurements();
  }

  public Drawable getExampleDrawable() {
    return mExampleDrawable;
  }

  public void setExampleDrawable(Drawable exampleDrawable) {
    mExampleDrawable = exampleDrawable;
  }
}
