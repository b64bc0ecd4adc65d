package com.zenlenor.lip.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import com.zenlenor.sadar.R;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView that loads its font from assets through the customFont attribute and, when adjustText
 * is set, shrinks its text size to fit the width.
 */
public class TextViewPlus extends TextView{
	private static final String TAG = "TextViewPlus";

	private Paint textPaint;

	private boolean adjustText;
	private float preferredTextSize;
	private float minTextSize;

	/**
	 * Static, so it is shared by all instances and keyed by asset path; each font file is loaded
	 * once per process.
	 */
	private static Map<String, Typeface> typefaces;

	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(final Context context, final AttributeSet attrs) {
		this(context, attrs, R.attr.autoScaleTextViewStyle);
	}

	public TextViewPlus(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		setCustomFont(context, attrs);

		// retrive attributes
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus, defStyle, 0);
		// Without adjustText the paint and sizes stay unset, and every resize hook returns early.
		if (a.getBoolean(R.styleable.TextViewPlus_adjustText, false)) {
			adjustText = a.getBoolean(R.styleable.TextViewPlus_adjustText, false);
			// init text paint
			textPaint = new Paint();
			// A default of 10 is taken as pixels, since getDimension returns the default
			// unconverted.
			minTextSize = a.getDimension(R.styleable.TextViewPlus_minTextSize, 10);

			// use standard text size, prepare for scale
			preferredTextSize = getTextSize();
		}
		a.recycle();
	}

	private void setCustomFont(final Context context, final AttributeSet attrs) {
		if (typefaces == null) {
			typefaces = new HashMap<String, Typeface>(3);
		}

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextViewPlus);
		final String customFont = a.getString(R.styleable.TextViewPlus_customFont);
		setCustomFont(context, customFont);
		a.recycle();
	}

	public boolean setCustomFont(final Context context, final String font) {
		Typeface typeface;
		// Failed loads are not cached, so a bad path is tried again on each call; on failure the
		// current typeface stays and false is returned.
		if (typefaces.containsKey(font)) {
			typeface = typefaces.get(font);
		} else {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), font);
				typefaces.put(font, typeface);
			} catch (final Exception e) {
				Log.e(TAG, "Could not get typeface: " + e.getMessage());
				return false;
			}
		}

		setTypeface(typeface);
		return true;
	}

	/**
	 * Set the minimum text size for this view
	 *
	 * @param minTextSize
	 *            The minimum text size
	 */
	public void setMinTextSize(final float minTextSize) {
		this.minTextSize = minTextSize;
	}

	/**
	 * Bisects between minTextSize and preferredTextSize until they are within 0.5px, then applies
	 * the lower bound, the largest probed size that fit. For bounds 40 and 10 the first probe is
	 * 25; if it fits, the range becomes 25 to 40. The range is kept in locals, so each refit starts
	 * from the full range again.
	 */
	private void refitText(final String text, final int textWidth) {
		if (!adjustText) return;

		// A width of zero means the view has not been laid out yet; onSizeChanged refits later.
		if (textWidth > 0 && text != null && text.length() != 0) {
			final int availableWidth = textWidth - getPaddingLeft() - getPaddingRight();
			textPaint.set(getPaint());
			float high = preferredTextSize;
			float low = minTextSize;

			while (high - low > 0.5f) {
				final float size = (high + low) / 2;
				textPaint.setTextSize(size);
				if (textPaint.measureText(text) >= availableWidth) {
					high = size;
				} else {
					low = size;
				}
			}

			setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		if (!adjustText) return;

		// getWidth() is 0 before the first layout, which makes refitText do nothing.
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldwidth, final int oldheight) {
		if (!adjustText) return;

		// Height-only changes need no refit, because the fit depends only on width.
		if (width != oldwidth) {
			refitText(getText().toString(), width);
		}
	}

	@Override
	public void setText(final CharSequence text, final BufferType type) {
		super.setText(text, type);
	}
}
