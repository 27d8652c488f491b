/*
 * Runs Home once under Robolectric with the services it needs and reports what the screen shows.
 * The setup comes first, before Home is built: it names the JSON file that feeds the stub
 * database, registers Picasso's provider, and gives every media source a length. After the main
 * looper runs, the test prints the texts on Home and any open dialog. It then draws Home's window
 * into a PNG file.
 */
package com.ralretec.realkitt_conversations;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's start in its host, Robolectric (README: mvn -B test -Dtest=Start): does the host's
 * part, launches Home on stubs/database.json, prints what Home shows and saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // The stub database reads this file only when its single instance is first made, so the
        // property must be set before Home starts.
        System.setProperty("firebase.database", "stubs/database.json");
        // Picasso takes its context from this provider, so it must exist before Home loads images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // ShadowMediaPlayer needs media info for a data source before it can be prepared. This
        // answers every source with a 1000 ms length and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));

        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Runs main-looper work due within one second, which includes the stub database reads that
        // Query posts there.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        System.out.println("Home: progress " + home.pb.getProgress() + " of " + home.pb.getMax());
        print(home.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be null, or it may be dismissed already.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
        }

        View window = home.getWindow().getDecorView();
        // createBitmap throws if the decor view still has zero width or height.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw real pixels into the bitmap.
        window.draw(new Canvas(shot));
        // FileOutputStream fails if the target folder is missing.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }

    /** Prints the text of every shown TextView (buttons too) under view. */
    private static void print(View view) {
        // isShown also checks the view's ancestors, so text inside a hidden parent is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // The views are visited parent first, so the texts print in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
