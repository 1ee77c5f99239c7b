/*
 * Draws a track with two draggable thumbs and turns touch positions into a selected range. Values
 * pass through a 0..1 position: normalize maps a value to it, toX maps it to pixels, and toNorm
 * and toValue map a touch back. onTouchEvent picks a thumb on press and moves it on each move and
 * on release without letting it cross the other. The listener is told after every such step.
 */
package com.fendavex.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.fendavex.common.R;

/**
 * A bar with two thumbs that picks a range between an absolute minimum and maximum.
 * Values picked by dragging come back as Double.
 */
public class RangeSeekBar<T extends Number> extends ImageView {
	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private static final int NONE = 0, MIN = 1, MAX = 2;

	/**
	 * The two absolute bounds must differ: normalize divides by their gap.
	 */
	private final T absoluteMinValue, absoluteMaxValue;
	private T selectedMinValue, selectedMaxValue;
	private OnRangeSeekBarChangeListener<T> listener;
	private final Drawable thumb, thumbPressed;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Which thumb the current touch drags: NONE, MIN or MAX.
	 */
	private int pressed = NONE;

	@SuppressWarnings("deprecation")
	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		selectedMinValue = absoluteMinValue;
		selectedMaxValue = absoluteMaxValue;
		thumb = context.getResources().getDrawable(R.drawable.seek_thumb_normal);
		thumbPressed = context.getResources().getDrawable(R.drawable.seek_thumb_pressed);
	}

	public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
		this.listener = listener;
	}

	public T getSelectedMinValue() {
		return selectedMinValue;
	}

	public void setSelectedMinValue(T value) {
		selectedMinValue = value;
		invalidate();
	}

	public T getSelectedMaxValue() {
		return selectedMaxValue;
	}

	public void setSelectedMaxValue(T value) {
		selectedMaxValue = value;
		invalidate();
	}

	/** 0..1 position of a value between the absolute minimum and maximum. */
	private double normalize(T value) {
		double min = absoluteMinValue.doubleValue();
		// e.g. bounds 0..200 and value 50 give 0.25.
		return (value.doubleValue() - min) / (absoluteMaxValue.doubleValue() - min);
	}

	@SuppressWarnings("unchecked")
	private T toValue(double norm) {
		double min = absoluteMinValue.doubleValue();
		// The unchecked cast holds because T erases to Number; e.g. 0.25 on bounds 0..200 gives
		// 50.0.
		return (T) Double.valueOf(min + norm * (absoluteMaxValue.doubleValue() - min));
	}

	private float toX(double norm) {
		float half = thumb.getIntrinsicWidth() / 2f;
		// Keeps half a thumb of margin at each end so a thumb at 0 or 1 is drawn whole; e.g. a 40
		// px thumb on a 440 px view puts 0 at x 20 and 1 at x 420.
		return (float) (half + norm * (getWidth() - 2 * half));
	}

	private double toNorm(float x) {
		float half = thumb.getIntrinsicWidth() / 2f;
		double width = getWidth() - 2 * half;
		// Clamped to 0..1; a view no wider than one thumb gives 0.
		return width <= 0 ? 0 : Math.min(1, Math.max(0, (x - half) / width));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the given width, or 200 px when unconstrained, and exactly the thumb's height.
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, thumb.getIntrinsicHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float y = getHeight() / 2f;
		float x1 = toX(normalize(selectedMinValue)), x2 = toX(normalize(selectedMaxValue));
		paint.setStrokeWidth(y / 3);
		paint.setColor(Color.GRAY);
		canvas.drawLine(toX(0), y, toX(1), y, paint);
		paint.setColor(Color.rgb(0x42, 0xA5, 0xF5));
		canvas.drawLine(x1, y, x2, y, paint);
		drawThumb(canvas, x1, pressed == MIN);
		drawThumb(canvas, x2, pressed == MAX);
	}

	private void drawThumb(Canvas canvas, float x, boolean isPressed) {
		Drawable d = isPressed ? thumbPressed : thumb;
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds((int) (x - w / 2f), 0, (int) (x - w / 2f) + w, h);
		d.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		double n = toNorm(event.getX());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// the nearer thumb is dragged; on a tie, the one on the side of the touch
			double a = normalize(selectedMinValue), b = normalize(selectedMaxValue);
			double da = Math.abs(n - a), db = Math.abs(n - b);
			// e.g. both thumbs at 0.3: a touch at 0.1 picks MIN and one at 0.5 picks MAX, so
			// stacked thumbs can still be pulled apart.
			pressed = da < db || (da == db && n < a) ? MIN : MAX;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Each thumb is clamped to the other's position, so min never passes max; the stored
			// value becomes a Double.
			if (pressed == MIN)
				selectedMinValue = toValue(Math.min(n, normalize(selectedMaxValue)));
			else if (pressed == MAX)
				selectedMaxValue = toValue(Math.max(n, normalize(selectedMinValue)));
			if (pressed != NONE && listener != null)
				listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
			// The release still moves the thumb and reports before the drag ends.
			if (event.getAction() == MotionEvent.ACTION_UP)
				pressed = NONE;
			break;
		default:
			// Cancel and other actions end the drag without a report.
			pressed = NONE;
			break;
		}
		invalidate();
		// Consumes every touch so the MOVE and UP events keep coming to this view.
		return true;
	}
}
