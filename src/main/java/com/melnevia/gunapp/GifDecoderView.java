/*
 * Draws an animated GIF at the view's top-left corner. Each draw picks the frame from the time
 * elapsed since the first draw, then requests the next draw, so the animation loops for as long as
 * the view is drawn.
 */
package com.melnevia.gunapp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.InputStream;

/**
 * Plays an animated GIF read from a stream, decoded by the platform's Movie decoder.
 */
public class GifDecoderView extends View {
	private final Movie movie;
	/**
	 * Zero means no frame has been drawn yet. The first onDraw sets it to the current uptime.
	 */
	private long movieStart;

	public GifDecoderView(Context context, InputStream stream) {
		super(context);
		// decodeStream returns null for data it can't decode; the view then draws nothing.
		movie = Movie.decodeStream(stream);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) {
			movieStart = now;
		}
		int duration = movie.duration();
		// The elapsed time wraps by the duration. For a 1000 ms animation, a draw 2500 ms after
		// the first one selects time 500. A duration of 0 pins the time at 0, which avoids a
		// division by zero.
		movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
		movie.draw(canvas, 0, 0);
		// Keep drawing for the next frame of the animation.
		invalidate();
	}
}
