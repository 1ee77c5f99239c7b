package com.fendavex.control;

import android.content.Context;
import android.widget.ImageView;

/**
 * A bar with two thumbs that picks a range between an absolute minimum and maximum.
 */
public class RangeSeekBar<T extends Number> extends ImageView {
	public interface OnRangeSeekBarChangeListener<T> {
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
	}

	private final T absoluteMinValue, absoluteMaxValue;
	private T selectedMinValue, selectedMaxValue;
	private OnRangeSeekBarChangeListener<T> listener;

	public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
		super(context);
		this.absoluteMinValue = absoluteMinValue;
		this.absoluteMaxValue = absoluteMaxValue;
		selectedMinValue = absoluteMinValue;
		selectedMaxValue = absoluteMaxValue;
		// TODO(#9): draw the bar and thumbs, drag them and report to the listener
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
}
