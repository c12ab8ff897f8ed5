/*
 * Custom view that draws progress around a circle as tick lines, a filled pie or a stroked arc,
 * with a centred percentage label. The constructor reads styling from XML attributes.
 * onSizeChanged then derives the centre, radius and drawing rectangle, and rebuilds the gradient
 * shader that depends on that geometry. Each setter changes one field, refreshes any paint or
 * shader that field feeds, and calls invalidate so onDraw repaints from the shared fields. Only
 * progress is kept across a saved-state round trip.
 */
package com.eldelix.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.eldelix.R;

public class CircleProgressBar extends View {
    /**
     * Set in onSizeChanged from the padded bounds and zero until the first layout.
     */
    public float radius, centerY, centerX;
    /**
     * Drawn as progress/max of a full turn; neither value is clamped in this class.
     */
    public int progress;
    public int max = 100;
    /**
     * style 1 draws pie sectors, 2 a stroked arc and any other value tick lines. shaderType 0 is
     * linear, 1 radial, 2 sweep, and any other value means no shader. startDegree rotates all
     * shapes; the default of -90 puts zero at the top.
     */
    public int backgroundColor, textColor, style, lineCount, shaderType, startColor, endColor, blurRadius, startDegree;
    public float strokeWidth, textSize, lineWidth;
    public Paint.Cap cap;
    public ProgressFormatter formatter;
    public boolean drawBackgroundOutside;
    public BlurMaskFilter.Blur blurStyle;
    /**
     * progressRect is boundsRect inset by half the stroke width, so a stroke centred on its edge
     * stays inside the padded area.
     */
    public final RectF progressRect = new RectF(),
            boundsRect = new RectF();
    public final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Rect textBounds = new Rect();
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        formatter = new DefaultProgressFormatter();
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        lineCount = array.getInt(R.styleable.CircleProgressBar_line_count, 45);
        style = array.getInt(R.styleable.CircleProgressBar_progress_style, 0);
        shaderType = array.getInt(R.styleable.CircleProgressBar_progress_shader, 0);
        // The attribute holds an index into Paint.Cap.values(); without the attribute the cap is
        // BUTT.
        cap = array.hasValue(R.styleable.CircleProgressBar_progress_stroke_cap) ? Paint.Cap.values()[array.getInt(R.styleable.CircleProgressBar_progress_stroke_cap, 0)] : Paint.Cap.BUTT;
        // Defaults are converted from dp at the current density; for example, 4dp at density 2.0
        // gives 8px.
        lineWidth = array.getDimensionPixelSize(R.styleable.CircleProgressBar_line_width, dpToPx(getContext(), 4.0f));
        textSize = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progress_text_size, dpToPx(getContext(), 11.0f));
        strokeWidth = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progress_stroke_width, dpToPx(getContext(), 1.0f));
        startColor = array.getColor(R.styleable.CircleProgressBar_progress_start_color, Color.parseColor("#fff2a670"));
        endColor = array.getColor(R.styleable.CircleProgressBar_progress_end_color, Color.parseColor("#fff2a670"));
        textColor = array.getColor(R.styleable.CircleProgressBar_progress_text_color, Color.parseColor("#fff2a670"));
        backgroundColor = array.getColor(R.styleable.CircleProgressBar_progress_background_color, Color.parseColor("#ffe3e3e5"));
        startDegree = array.getInt(R.styleable.CircleProgressBar_progress_start_degree, -90);
        drawBackgroundOutside = array.getBoolean(R.styleable.CircleProgressBar_drawBackgroundOutsideProgress, false);
        blurRadius = array.getDimensionPixelSize(R.styleable.CircleProgressBar_progress_blur_radius, 0);
        blurStyle = toBlurStyle(array.getInt(R.styleable.CircleProgressBar_progress_blur_style, 0));
        array.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        // Style 1 fills the sectors; every other style strokes, which the tick style also relies
        // on for drawLine.
        progressPaint.setStyle(style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(startColor);
        progressPaint.setStrokeCap(cap);
        // Only the progress paint gets a blur; the background paint has no mask filter anywhere in
        // this class.
        updateBlurFilter();
        backgroundPaint.setStyle(style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeCap(cap);
    }

    /**
     * Unknown values fall back to NORMAL rather than failing.
     */
    private static BlurMaskFilter.Blur toBlurStyle(int value) {
        switch (value) {
            case 1:
                return BlurMaskFilter.Blur.SOLID;

            case 2:
                return BlurMaskFilter.Blur.OUTER;

            case 3:
                return BlurMaskFilter.Blur.INNER;

            default:
                return BlurMaskFilter.Blur.NORMAL;
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 11dp at density 2.75 is 30.25 and
     * gives 30, while 3dp at 2.5 is 7.5 and gives 8.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public final void updateBlurFilter() {
        BlurMaskFilter blurMaskFilter = null;
        // BlurMaskFilter is not drawn under hardware acceleration, so a software layer is set
        // before a blur is applied; a zero radius or null style leaves the filter null.
        if (blurStyle != null && blurRadius > 0) {
            setLayerType(LAYER_TYPE_SOFTWARE, progressPaint);
            blurMaskFilter = new BlurMaskFilter(blurRadius, blurStyle);
        }
        progressPaint.setMaskFilter(blurMaskFilter);
    }

    /**
     * Rebuilds the progress shader from the two colours and the current geometry. It must run
     * after centerX, centerY, radius and progressRect are set, so onSizeChanged and the colour,
     * stroke and shader setters call it.
     */
    public final void updateShader() {
        // Equal colours need no gradient, so the shader is removed and the flat start colour is
        // used.
        if (startColor != endColor) {
            Shader sweepGradient;
            switch (shaderType) {
                case 0:
                    // A top-to-bottom gradient over progressRect, turned a quarter turn about the
                    // centre so the colour change runs across the width instead.
                    sweepGradient = new LinearGradient(progressRect.left, progressRect.top, progressRect.left, progressRect.bottom, startColor, endColor, Shader.TileMode.CLAMP);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(90.0F, centerX, centerY);
                    sweepGradient.setLocalMatrix(matrix);
                    break;

                case 1:
                    sweepGradient = new RadialGradient(centerX, centerY, radius, startColor, endColor, Shader.TileMode.CLAMP);
                    break;

                case 2:
                    float degrees;
                    // Example: strokeWidth 4 and radius 100 give 4/π·2/100 ≈ 0.0255 rad, about
                    // 1.46°, so the sweep is rotated about 1.46° back from zero.
                    float angle = (float) (strokeWidth / Math.PI * 2.0D / radius);
                    // Butt-capped arcs in style 2 skip this offset and start the sweep exactly at
                    // zero.
                    if (cap == Paint.Cap.BUTT && style == 2) {
                        degrees = 0.0F;
                    } else {
                        degrees = (float) Math.toDegrees(angle);
                    }
                    float rot = -degrees;
                    sweepGradient = new SweepGradient(centerX, centerY, new int[]{startColor, endColor}, new float[]{0.0F, 1.0F});

                    Matrix sweepRot = new Matrix();
                    sweepRot.setRotate(rot, centerX, centerY);
                    sweepGradient.setLocalMatrix(sweepRot);
                    break;

                default:
                    // An unknown type removes the shader and leaves whatever colour the paint
                    // already had.
                    sweepGradient = null;
                    break;
            }
            progressPaint.setShader(sweepGradient);
        } else {
            progressPaint.setShader(null);
            progressPaint.setColor(startColor);
        }
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Saved so the startDegree rotation applies only to the progress shapes; the label is
        // drawn after the restore and stays upright.
        int canvasRestoreCount = canvas.save();

        canvas.rotate(startDegree, centerX, centerY);
        float rotationAngle, angle;
        RectF usedRect;
        switch (style) {
            case 1:
                angle = 360.0F;
                usedRect = progressRect;
                rotationAngle = 0.0F;
                // Example: progress 25 of 100 puts the progress over 0–90°. With this flag the
                // background covers only the remaining 90–360°; without it the background is a
                // full circle under the progress.
                if (drawBackgroundOutside) {
                    rotationAngle = progress * 360.0F / max;
                    angle = 360.0F - rotationAngle;
                    usedRect = progressRect;
                }
                // useCenter true makes both arcs wedges through the centre, giving the filled pie
                // look.
                canvas.drawArc(usedRect, rotationAngle, angle, true, backgroundPaint);
                canvas.drawArc(progressRect, 0.0F, progress * 360.0F / max, true, progressPaint);
                break;
            case 2:
                angle = 360.0F;
                usedRect = progressRect;
                rotationAngle = 0.0F;
                if (drawBackgroundOutside) {
                    rotationAngle = progress * 360.0F / max;
                    angle = 360.0F - rotationAngle;
                    usedRect = progressRect;
                }
                canvas.drawArc(usedRect, rotationAngle, angle, false, backgroundPaint);
                canvas.drawArc(progressRect, 0.0F, progress * 360.0F / max, false, progressPaint);
                break;
            default:
                // The gap between ticks is a full turn in radians divided by lineCount, so 45
                // ticks are 8° apart.
                float sweepAngleRad = (float) (6.283185307179586D / lineCount);

                float radiusInner = radius - lineWidth;

                // Truncated, so a tick is lit only when fully reached: 50 of 100 with 45 ticks
                // lights 22.
                int targetProgress = (int) ((float) progress / max * lineCount);
                for (int i = 0; i < lineCount; i++) {

                    // Each tick runs from radius − lineWidth out to radius. Negating the angle and
                    // subtracting the sine moves rising i downward from three o'clock, which is
                    // clockwise, matching drawArc.
                    float startX = centerX + radiusInner * (float) Math.cos(-i * sweepAngleRad);

                    float startY = centerY - radiusInner * (float) Math.sin(-i * sweepAngleRad);

                    float stopX = centerX + radius * (float) Math.cos(-i * sweepAngleRad);

                    float stopY = centerY - radius * (float) Math.sin(-i * sweepAngleRad);
                    // Lit ticks also get a background line underneath unless drawBackgroundOutside
                    // is set, in which case only unlit ticks get one.
                    if (!drawBackgroundOutside || i >= targetProgress) {
                        canvas.drawLine(startX, startY, stopX, stopY, backgroundPaint);
                    }
                    if (i < targetProgress) {
                        canvas.drawLine(startX, startY, stopX, stopY, progressPaint);
                    }

                }
        }
        canvas.restoreToCount(canvasRestoreCount);


        // A null formatter hides the label; otherwise the text is always the truncated integer
        // percentage, so 2 of 3 shows 66%.
        if (formatter != null) {
            int progress = (int) ((float) this.progress / max * 100.0f);
            String text = String.format("%d%%", progress);
            if (!TextUtils.isEmpty(text)) {
                textPaint.setTextSize(textSize);
                textPaint.setColor(textColor);
                textPaint.getTextBounds(String.valueOf(text), 0, text.length(), textBounds);
                // The text is centred horizontally by the paint's alignment; adding half the glyph
                // height to the baseline centres it vertically.
                canvas.drawText(text, 0, text.length(), centerX, centerY + (textBounds.height() / 2), textPaint);
            }
        }
    }


    @Override
    public final void onRestoreInstanceState(Parcelable parcelable) {
        ProgressSavedState progressSavedState = (ProgressSavedState) parcelable;
        super.onRestoreInstanceState(progressSavedState.getSuperState());
        // Goes through setProgress so the restored value is redrawn.
        setProgress(progressSavedState.progress);
    }

    @Override
    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        ProgressSavedState progressSavedState = new ProgressSavedState(superState);

        // Only progress is saved; max, colours and style come back from XML or the setters.
        progressSavedState.progress = progress;

        return progressSavedState;
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        boundsRect.left = getPaddingLeft();
        boundsRect.top = getPaddingTop();
        boundsRect.right = width - getPaddingRight();
        boundsRect.bottom = height - getPaddingBottom();
        centerX = boundsRect.centerX();
        centerY = boundsRect.centerY();
        // Uses half of the smaller padded side, so the circle fits a view that is not square.
        radius = Math.min(boundsRect.width(), boundsRect.height()) / 2.0f;
        progressRect.set(boundsRect);

        // Called before the inset, so the linear gradient spans the full padded bounds rather than
        // the inset rectangle.
        updateShader();
        progressRect.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);
    }


    public void setBlurRadius(int radius) {
        blurRadius = radius;
        updateBlurFilter();
        invalidate();
    }


    public void setBlurStyle(BlurMaskFilter.Blur blur) {
        blurStyle = blur;
        updateBlurFilter();
        invalidate();
    }


    public void setCap(Paint.Cap cap) {
        this.cap = cap;
        progressPaint.setStrokeCap(cap);
        backgroundPaint.setStrokeCap(cap);
        invalidate();
    }



    public void setDrawBackgroundOutsideProgress(boolean outside) {
        drawBackgroundOutside = outside;
        invalidate();
    }


    public void setLineCount(int count) {
        lineCount = count;
        invalidate();
    }


    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }


    public void setMax(int maximum) {
        max = maximum;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }


    public void setProgressBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPaint.setColor(color);
        invalidate();
    }


    public void setProgressEndColor(int color) {
        endColor = color;
        updateShader();
        invalidate();
    }


    public void setProgressFormatter(ProgressFormatter progressFormatter) {
        this.formatter = progressFormatter;
        invalidate();
    }


    public void setProgressStartColor(int color) {
        startColor = color;
        updateShader();
        invalidate();
    }


    public void setProgressStrokeWidth(float width) {
        strokeWidth = width;

        // Starting again from boundsRect keeps insets from piling up over repeated calls.
        progressRect.set(boundsRect);
        updateShader();
        progressRect.inset(strokeWidth / 2.0f, strokeWidth / 2.0f);
        invalidate();
    }


    public void setProgressTextColor(int color) {
        textColor = color;
        invalidate();
    }


    public void setProgressTextSize(float textSize) {
        // The new size reaches textPaint in onDraw, not here.
        this.textSize = textSize;
        invalidate();
    }


    public void setShader(int shaderType) {
        this.shaderType = shaderType;
        updateShader();
        invalidate();
    }


    public void setStartDegree(int startDegree) {
        this.startDegree = startDegree;
        invalidate();
    }


    public void setStyle(int style) {
        this.style = style;

        progressPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        backgroundPaint.setStyle(this.style == 1 ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidate();
    }

    public static final class DefaultProgressFormatter implements ProgressFormatter {
    }

    /**
     * The parcel holds the superclass state followed by one int for progress; the parcel
     * constructor reads them back in that same order.
     */
    public static final class ProgressSavedState extends BaseSavedState {
        public static final Creator<ProgressSavedState> CREATOR = new Creator<ProgressSavedState>() {

            @Override
            public final ProgressSavedState createFromParcel(Parcel parcel) {
                return new ProgressSavedState(parcel);
            }

            @Override
            public final ProgressSavedState[] newArray(int size) {
                return new ProgressSavedState[size];
            }
        };

        public int progress;

        public ProgressSavedState(Parcel parcel) {
            super(parcel);
            progress = parcel.readInt();
        }

        public ProgressSavedState(Parcelable parcelable) {
            super(parcelable);
        }


        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            super.writeToParcel(parcel, flags);
            parcel.writeInt(progress);
        }
    }

    public interface ProgressFormatter {
    }
}
