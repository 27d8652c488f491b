package com.ralretec.realkitt_conversations.Internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.ralretec.realkitt_conversations.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublicCallsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void colorChannelsPackAsOpaqueArgb() {
        assertEquals(0xFFFF8000, Process.getIntFromColor(1f, 0.5f, 0f));
    }

    @Test
    public void randomBoundsAreInclusiveAndMustDiffer() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) seen.add(Process.getRand(1, 3));
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), seen);
        assertThrows(IllegalArgumentException.class, () -> Process.getRand(2, 2));
    }

    @Test
    public void clipsPlayFromRawOrPodcastsAndAreNullWhenNotSetUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        assertTrue(Process.playClip(R.raw.ok, context).isPlaying());
        String podcasts = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PODCASTS + "/e/i/c/";
        assertEquals(DataSource.toDataSource(podcasts + "talk.mp3"), shadowOf(Process.playClip("talk.mp3", context)).getDataSource());
        ShadowMediaPlayer.addException(DataSource.toDataSource(podcasts + "missing.mp3"), new IOException("no such file"));
        assertNull(Process.playClip("missing.mp3", context));
    }

    /** A content provider whose every row is the image file at its uri's path. */
    public static class Images extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void imageBehindAContentUriIsSampledDownTowardTheTarget() throws Exception {
        File file = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Robolectric.setupContentProvider(Images.class, "images");
        Bitmap small = Process.resizeBitMapImage1(Uri.parse("content://images" + file.getPath()), context, 100, 100);
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        // No provider answers for this uri, so there is no cursor and no image.
        assertNull(Process.resizeBitMapImage1(Uri.parse("content://none" + file.getPath()), context, 100, 100));
    }

    @Test
    public void fullScreenVideoTakesTheSizeItsParentGives() {
        FullScreenVideo video = new FullScreenVideo(context);
        // A square video, which a plain VideoView would keep square.
        ReflectionHelpers.setField(video, "mVideoWidth", 100);
        ReflectionHelpers.setField(video, "mVideoHeight", 100);
        video.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        assertEquals(300, video.getMeasuredWidth());
        assertEquals(200, video.getMeasuredHeight());
    }
}
