/*
 * Keeps the latest corners, colour and picture aspect ratio set through show, and redraws after
 * each call. onDraw maps the unit corners into the rectangle a fit-center preview of that ratio
 * fills inside the view, then strokes a closed four-sided path through them.
 */
package de.brirovex.moveapiece.vision;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the live board outline over the photo preview: the four board corners with lines between
 * them, drawn at the preview's fit-center rectangle so that they stay on the board. The corners come
 * from a low resolution feed; the point is feedback, not a pixel exact trace.
 */
public final class BoardOutlineView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path path = new Path();
    public float[] corners;
    /**
     * Width over height of the picture; 0.75 until the first show.
     */
    public float aspect = 0.75f;

    public BoardOutlineView(final Context context, final AttributeSet attributes) {
        super(context, attributes);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // Four density-independent pixels wide on any screen.
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** Outline in unit coordinates, or null to draw nothing; green when the board is placed well. */
    public void show(final float[] corners, final float aspect, final boolean steady) {
        this.corners = corners;
        this.aspect = aspect;
        // Green for a good board, amber otherwise.
        paint.setColor(steady ? 0xFF4CAF50 : 0xFFFFC107);
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (corners == null) {
            return;
        }
        // letterboxed like a fit-center preview of the picture's aspect ratio
        final var fitted = Math.min(getWidth(), getHeight() * aspect);
        // The spare width and height are halved into the left and top margins.
        final var spareWidth = getWidth() - fitted;
        final var height = fitted / aspect;
        final var spareHeight = getHeight() - height;
        final var left = spareWidth / 2f;
        final var top = spareHeight / 2f;
        // Rewind clears the path but keeps its memory for the next frame.
        path.rewind();
        for (var i = 0; i < 4; i++) {
            final var x = left + corners[2 * i] * fitted;
            final var y = top + corners[2 * i + 1] * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Closing joins the fourth corner back to the first.
        path.close();
        canvas.drawPath(path, paint);
    }
}
