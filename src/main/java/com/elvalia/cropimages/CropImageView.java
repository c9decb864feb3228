/*
 * Shows the picture and its crop frame. The frame lives in bitmap pixels, while drawing and
 * touches use view pixels. fit() works out the scale and offset between the two, and it is rerun
 * on every draw and touch so that a change in view size is picked up. ACTION_DOWN chooses a drag
 * mode, and each ACTION_MOVE applies the step since the last event, clamped to the picture.
 */
package com.elvalia.cropimages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture with a crop frame, kept in the picture's pixels. Dragging inside the frame moves
 * it; dragging its lower right corner resizes it, at a fixed width to height ratio when one is set.
 */
public class CropImageView extends View {
	private static final int NONE = 0;
	private static final int MOVE = 1;
	private static final int RESIZE = 2;
	/**
	 * This is the smallest side, in bitmap pixels, that resize clamps width and height to before
	 * any ratio is applied.
	 */
	private static final float MIN_SIDE = 16;

	Bitmap bitmap;
	RectF frame = new RectF();
	float ratio;
	float scale = 1;
	float left;
	float top;
	int dragMode = NONE;
	float lastX;
	float lastY;
	Paint framePaint = new Paint();
	Paint shadePaint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(3);
		framePaint.setColor(0xFFFFFFFF);
		shadePaint.setColor(0x99000000);
	}

	/** ratio is width / height, or 0 for a free frame; the frame starts as large as it can be. */
	public void setImage(Bitmap bitmap, float ratio) {
		this.bitmap = bitmap;
		this.ratio = ratio;
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		if (ratio > 0) {
			// For example, 900 by 600 with ratio 2 gives 1.5, which is below 2. Height becomes 900
			// / 2 = 450, and the centred frame is (0, 75, 900, 525).
			if (width / height > ratio) {
				width = height * ratio;
			} else {
				height = width / ratio;
			}
		}
		float x = (bitmap.getWidth() - width) / 2;
		float y = (bitmap.getHeight() - height) / 2;
		frame.set(x, y, x + width, y + height);
		invalidate();
	}

	public Rect getFrame() {
		Rect rect = new Rect();
		frame.round(rect);
		return rect;
	}

	private void fit() {
		// The whole picture fits the view. For example, 900 by 600 in a 1080 by 1920 view gives
		// scale min(1.2, 3.2) = 1.2, left 0, and top (1920 - 720) / 2 = 600.
		scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		left = (getWidth() - bitmap.getWidth() * scale) / 2;
		top = (getHeight() - bitmap.getHeight() * scale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		fit();
		RectF image = new RectF(left, top, left + bitmap.getWidth() * scale, top + bitmap.getHeight() * scale);
		canvas.drawBitmap(bitmap, null, image, null);
		RectF shown = new RectF(left + frame.left * scale, top + frame.top * scale,
				left + frame.right * scale, top + frame.bottom * scale);
		// Four bands shade the area outside the frame without overlapping: above and below it
		// across the full width, then left and right of it between its top and bottom.
		canvas.drawRect(image.left, image.top, image.right, shown.top, shadePaint);
		canvas.drawRect(image.left, shown.bottom, image.right, image.bottom, shadePaint);
		canvas.drawRect(image.left, shown.top, shown.left, shown.bottom, shadePaint);
		canvas.drawRect(shown.right, shown.top, image.right, shown.bottom, shadePaint);
		canvas.drawRect(shown, framePaint);
		canvas.drawCircle(shown.right, shown.bottom, 12, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		fit();
		float x = (event.getX() - left) / scale;
		float y = (event.getY() - top) / scale;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// 32 view pixels are converted to bitmap pixels, so the grip is the same size on
			// screen at any scale. The corner is tested first, so a touch near it that is inside
			// the frame resizes rather than moves.
			float grip = 32 / scale;
			if (Math.abs(x - frame.right) < grip && Math.abs(y - frame.bottom) < grip) {
				dragMode = RESIZE;
			} else if (frame.contains(x, y)) {
				dragMode = MOVE;
			} else {
				dragMode = NONE;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (dragMode == MOVE) {
				// Limits the step so the frame passes neither the left or top edge nor the right
				// or bottom edge.
				float dx = Math.max(-frame.left, Math.min(x - lastX, bitmap.getWidth() - frame.right));
				float dy = Math.max(-frame.top, Math.min(y - lastY, bitmap.getHeight() - frame.bottom));
				frame.offset(dx, dy);
			} else if (dragMode == RESIZE) {
				resize(frame.width() + x - lastX, frame.height() + y - lastY);
			}
			invalidate();
		}
		// These are stored on every event, ACTION_DOWN included, so the first move is measured
		// from the touch point.
		lastX = x;
		lastY = y;
		return true;
	}

	private void resize(float width, float height) {
		width = Math.max(MIN_SIDE, Math.min(width, bitmap.getWidth() - frame.left));
		height = Math.max(MIN_SIDE, Math.min(height, bitmap.getHeight() - frame.top));
		if (ratio > 0) {
			// With a ratio, width leads and height follows. If that height runs past the bottom,
			// height is cut to the room left and width is recomputed from it.
			height = width / ratio;
			if (frame.top + height > bitmap.getHeight()) {
				height = bitmap.getHeight() - frame.top;
				width = height * ratio;
			}
		}
		frame.right = frame.left + width;
		frame.bottom = frame.top + height;
	}
}
