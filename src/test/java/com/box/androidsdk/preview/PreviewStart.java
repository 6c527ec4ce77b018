package com.box.androidsdk.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.box.androidsdk.content.models.BoxFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Start command (not part of the test run): previews -Dpreview.file in the local folder
 * -Dpreview.folder the way a calling app starts it, prints each visible view (class, id name,
 * text) and the toolbar's menu items, and writes a PNG of the screen to -Dpreview.png (default
 * target/preview.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewStart {

    @Test
    public void start() throws Exception {
        // Robolectric's native graphics set up their JNI class references on the thread that
        // first decodes a file; that must be this one, not a request's pool thread.
        File probe = File.createTempFile("probe", ".png");
        FileOutputStream probeOut = new FileOutputStream(probe);
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, probeOut);
        probeOut.close();
        // The probe PNG exists only to be decoded on this thread before any request runs, and is
        // deleted right after.
        BitmapFactory.decodeFile(probe.getPath());
        probe.delete();

        // Without -Dpreview.folder the working directory is the local folder.
        PreviewHost host = new PreviewHost(new File(System.getProperty("preview.folder", ".")));
        BoxFolder folder = host.rootFolder();
        // -Dpreview.file has no default, unlike the folder and PNG properties.
        BoxPreviewActivity activity = host.start(host.file(System.getProperty("preview.file")), folder);

        for (String line : PreviewHost.describe(activity)) {
            System.out.println(line);
        }
        Menu menu = ((Toolbar) activity.findViewById(R.id.box_previewsdk_toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            // Hidden menu items are skipped, so only what a user could see is listed.
            if (menu.getItem(i).isVisible()) {
                System.out.println("MenuItem \"" + menu.getItem(i).getTitle() + "\"");
            }
        }
        // Only the most recent toast is printed; earlier ones in the same run are not.
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        // Printed so a preview that closed itself shows in the output.
        if (activity.isFinishing()) {
            System.out.println("(finished)");
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of 0 makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path resolves against the working directory, and its parent folder must
        // already exist or the stream cannot be opened.
        File png = new File(System.getProperty("preview.png", "target/preview.png"));
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
