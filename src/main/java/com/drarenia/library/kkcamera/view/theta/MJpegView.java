/*
 * Shows a live MJPEG preview by reading frames on one background thread and drawing each to the
 * surface, scaled to fit and centred on black. The thread waits on the view's lock until setSource
 * hands it a stream, and a stream that throws is cleared so the thread waits again. The thread and
 * source fields are read and changed only under that lock; stopPlay interrupts the thread and
 * clears the source.
 */
package com.drarenia.library.kkcamera.view.theta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Draws the frames of an MJpegInputStream, fitted and centred, on a background thread. play starts
 * the thread, which waits for setSource; stopPlay ends it. A failed stream is dropped until the
 * next setSource.
 */
public class MJpegView extends SurfaceView {

    private Thread playThread;
    private MJpegInputStream source;

    public MJpegView(Context context) {
        super(context);
    }

    /**
     * At most one thread runs; calling play again while it runs does nothing.
     */
    public synchronized void play() {
        if (playThread == null) {
            playThread = new Thread(this::drawFrames, "MJpegView");
            playThread.start();
        }
    }

    public synchronized void stopPlay() {
        if (playThread != null) {
            // The interrupt wakes a thread blocked in waitSource; one blocked inside readFrame
            // goes on reading until its stream returns or fails.
            playThread.interrupt();
            playThread = null;
        }
        source = null;
    }

    public synchronized boolean isPreviewing() {
        return playThread != null && source != null;
    }

    public synchronized void setSource(MJpegInputStream source) {
        this.source = source;
        notifyAll();
    }

    private synchronized MJpegInputStream waitSource() throws InterruptedException {
        while (source == null) {
            wait();
        }
        return source;
    }

    /**
     * Clears the source only if it is still the failed stream, so a newer stream set in the
     * meantime is kept.
     */
    private synchronized void dropSource(MJpegInputStream failed) {
        if (source == failed) {
            source = null;
        }
    }

    private void drawFrames() {
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        RectF dst = new RectF();
        SurfaceHolder holder = getHolder();
        while (!Thread.currentThread().isInterrupted()) {
            MJpegInputStream in;
            try {
                in = waitSource();
            } catch (InterruptedException e) {
                return;
            }
            Bitmap frame;
            try {
                frame = in.readFrame();
            } catch (IOException e) {
                dropSource(in);
                continue;
            }
            // A frame that does not decode, or a surface that cannot be locked yet, skips drawing
            // and the loop reads the next frame.
            Canvas canvas = frame == null ? null : holder.lockCanvas();
            if (canvas == null) {
                continue;
            }
            // Fit scale example: a 1920x960 frame on a 1080x1920 canvas gives min(0.5625, 2.0) =
            // 0.5625, so it is drawn 1080x540 with top (1920 - 540) / 2 = 690.
            float scale = Math.min((float) canvas.getWidth() / frame.getWidth(), (float) canvas.getHeight() / frame.getHeight());
            float left = (canvas.getWidth() - frame.getWidth() * scale) / 2;
            float top = (canvas.getHeight() - frame.getHeight() * scale) / 2;
            dst.set(left, top, left + frame.getWidth() * scale, top + frame.getHeight() * scale);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(frame, null, dst, paint);
            holder.unlockCanvasAndPost(canvas);
            // Each frame is a new bitmap drawn once, so it is recycled right after posting.
            frame.recycle();
        }
    }
}
