package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Replacement for the touch gallery's zoomable image: shown fitted to the view; a pinch zooms (up to 3x), a double
 * tap zooms to 2x at the tap or back to fitted, a drag pans while zoomed, and a single tap clicks the view.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					zoomBy(1f / scale, e.getX(), e.getY());
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	private void zoomBy(float factor, float x, float y) {
		float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		if (next == 1f) {
			scale = 1f;
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		if (scale == 1f) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		float f = next / scale;
		scale = next;
		matrix.postScale(f, f, x, y);
		setImageMatrix(matrix);
	}

	/** The pager may turn pages only while the image is not zoomed in. */
	public boolean pagerCanScroll() {
		return scale == 1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
