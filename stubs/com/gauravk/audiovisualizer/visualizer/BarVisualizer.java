package com.gauravk.audiovisualizer.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small replacement for the audio visualizer library, which is not served: a View that draws one
 * bar per byte it was last given, as tall as the byte's size.
 */
public class BarVisualizer extends View {
    private final Paint paint = new Paint();
    private byte[] bytes;

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Always red; the library takes its colour from layout attributes.
        paint.setColor(Color.RED);
    }

    public void setRawAudioBytes(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bytes == null) return;
        float width = getWidth() / (float) bytes.length;
        for (int i = 0; i < bytes.length; i++) {
            float height = getHeight() * Math.abs(bytes[i]) / 128f;
            canvas.drawRect(i * width, getHeight() - height, (i + 1) * width - 1, getHeight(), paint);
        }
    }
}
