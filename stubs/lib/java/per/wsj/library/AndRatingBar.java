// Stand-in for AndRatingBar 1.0.x (per.wsj.library.AndRatingBar), with only what the app uses:
// the XML constructor and getRating/setRating; not the real library. It draws five stars, filled
// up to the rating in half-star steps; a touch sets the rating unless the layout gives
// android:isIndicator="true".
package per.wsj.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AndRatingBar extends View {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int NUM_STARS = 5;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private final boolean indicator;
    private float rating;

    public AndRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(0xFFE0E0E0);
        fillPaint.setColor(0xFFFFB400);
        // Only android:isIndicator is read from the layout here; android:numStars, android:rating
        // and android:stepSize, which Android's RatingBar (the library bar's base) applies from
        // XML, are ignored, so this bar always has five stars and starts at 0.
        indicator = attrs != null && attrs.getAttributeBooleanValue(ANDROID_NS, "isIndicator", false);
    }

    public float getRating() {
        return rating;
    }

    /** Sets the rating, 0 to 5 stars. */
    public void setRating(float rating) {
        // No snapping to a step happens here: a RatingBar rounds to its step size (0.5 by
        // default), so setRating(3.3f) shows 3.5 stars there, while this bar keeps 3.3 and fills
        // 3.3 stars.
        float r = clamp(rating);
        if (r != this.rating) {
            this.rating = r;
            invalidate();
        }
    }

    private static float clamp(float r) {
        if (Float.isNaN(r) || r < 0f) {
            return 0f;
        }
        return Math.min(r, NUM_STARS);
    }

    private float gap(float size) {
        return size / 5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int defSize = (int) (18 * density);
        int h = resolveSize(defSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        float size = Math.max(1, h - getPaddingTop() - getPaddingBottom());
        int wantW = (int) (NUM_STARS * size + (NUM_STARS - 1) * gap(size))
                + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), h);
    }

    private float starSize() {
        float byH = getHeight() - getPaddingTop() - getPaddingBottom();
        float byW = (getWidth() - getPaddingLeft() - getPaddingRight()) / (NUM_STARS + (NUM_STARS - 1) / 5f);
        return Math.max(1f, Math.min(byH, byW));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        float step = size + gap(size);
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        buildStar(size);
        for (int i = 0; i < NUM_STARS; i++) {
            float left = getPaddingLeft() + i * step;
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(star, emptyPaint);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0f) {
                canvas.clipRect(0, 0, size * fill, size);
                canvas.drawPath(star, fillPaint);
            }
            canvas.restore();
        }
    }

    private void buildStar(float size) {
        star.reset();
        float c = size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = (k % 2 == 0) ? outer : inner;
            float x = (float) (c + r * Math.cos(angle));
            float y = (float) (c + r * Math.sin(angle) + size * 0.05f);
            if (k == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indicator || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float size = starSize();
                float step = size + gap(size);
                float x = event.getX() - getPaddingLeft();
                // Half-star steps: a touch in the left half of a star gives .5, the right half 1.
                float stars = x / step;
                int whole = (int) Math.floor(stars);
                float within = (stars - whole) * step;
                float r = whole + (within <= size / 2f ? 0.5f : 1f);
                setRating(x <= 0 ? 0f : r);
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }
}
