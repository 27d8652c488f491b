/*
 * A VideoView for full-screen playback whose measured size comes from the parent's measure specs
 * rather than from the video. The three constructors only pass through to VideoView, so it can be
 * created in code or inflated from XML with or without a style attribute.
 */
package com.ralretec.realkitt_conversations.Internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import androidx.annotation.Nullable;

public class FullScreenVideo extends VideoView {
    public FullScreenVideo(Context context) {
        super(context);
    }

    public FullScreenVideo(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenVideo(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // stretch to the full size given by the parent, ignoring the video's aspect ratio
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
    }

}
