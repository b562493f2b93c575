/*
 * Runs PickImageFromGallery end to end. The activity asks for ACTION_PICK with request 1002, and
 * the test answers through onActivityResult with a content URI served by Gallery, which gives a
 * file path and an orientation. The picker answers from its own thread, so result polls the call
 * log for PickImageFromGalleryResult. One test checks that the saved image is scaled and turned;
 * the other that a cancel or a file that is not an image gives NO IMAGE.
 */
package com.tordeno.dev.raz0r;

import static com.tordeno.dev.engine.ShadowRazorNativeActivity.calls;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

// Real decoding, as on a device: a file that is no image decodes to nothing
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    // Plays the gallery: content://gallery/<orientation>/<file> answers DATA and ORIENTATION
    public static class Gallery extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each query gets one row holding only the first projected column. DATA answers with
            // the file path segment; any other column, the orientation, answers with the first
            // segment.
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean data = projection[0].equals(MediaStore.Images.Media.DATA);
            cursor.addRow(new Object[] {data ? uri.getPathSegments().get(1) : uri.getPathSegments().get(0)});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    // The first answer logged from the engine call numbered from on: the picker answers from its own thread
    private static String result(int from) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart (about 10 s), before giving up with "none".
        for (int i = 0; i < 500; i++) {
            List<String> calls = calls();
            // Starting at from skips answers left in the log by earlier picks.
            for (String call : calls.subList(from, calls.size())) {
                if (call.startsWith("PickImageFromGalleryResult")) {
                    return call;
                }
            }
            Thread.sleep(20);
        }
        return "none";
    }

    private static void pick(RazorNativeActivity activity, int orientation, File picture) {
        activity.onActivityResult(RazorNativeActivity.REQUEST_PHOTO_PICKER, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/" + orientation + "/" + Uri.encode(picture.getPath()))));
    }

    @Test
    public void pickedImageIsScaledTurnedAndSaved() throws Exception {
        // Registers Gallery under the authority "gallery", so the content URIs built by pick
        // resolve to it.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        RazorNativeActivity activity = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
        activity.PickImageFromGallery("avatar");
        IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(1002, gallery.requestCode);

        File picture = new File(activity.getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 200 by 100 PNG, wider than tall, so a 90 degree turn shows in the saved size.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = calls().size();
        pick(activity, 90, picture);
        // The picked image is saved as PNG in the external cache directory, under the name passed
        // to PickImageFromGallery.
        String saved = activity.RZFile_GetExternalCacheDir() + "/avatar.png";
        assertEquals("PickImageFromGalleryResult(true, " + saved + ")", result(before));
        Bitmap bitmap = BitmapFactory.decodeFile(saved);
        // Turned 90 degrees, the 200 by 100 picture is 100 by 200; it is saved at 512 by 1024,
        // keeping that 1:2 shape.
        assertEquals(512, bitmap.getWidth());
        assertEquals(1024, bitmap.getHeight());
    }

    @Test
    public void aCancelledOrUnreadablePickGivesNoImage() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        RazorNativeActivity activity = Robolectric.buildActivity(RazorNativeActivity.class).setup().get();
        // A cancel with null data answers false with NO IMAGE.
        activity.onActivityResult(RazorNativeActivity.REQUEST_PHOTO_PICKER, Activity.RESULT_CANCELED, null);
        assertEquals("PickImageFromGalleryResult(false, NO IMAGE)", result(0));

        File text = new File(activity.getCacheDir(), "notes.txt");
        new FileOutputStream(text).close();
        int before = calls().size();
        // The empty text file decodes to no bitmap, so the answer is again false with NO IMAGE.
        pick(activity, 0, text);
        assertEquals("PickImageFromGalleryResult(false, NO IMAGE)", result(before));
    }
}
