/*
 * Implements picking a photo from the device gallery and converting it for the game.
 * PickImageFromGallery records the requested output name and launches the system picker. The
 * activity hands the result to onActivityResult, which resolves the image's file path and
 * orientation through the content resolver. It then starts a PickedImageTask thread that decodes
 * the image, scales it so its long side is 1024 pixels, rotates it, and writes a PNG into the
 * external cache directory. The outcome reaches RazorNativeActivity.PickImageFromGalleryResult,
 * either directly when resolving fails or from the worker thread.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileOutputStream;

class ImagePicker {

    /**
     * Set on each pick and read by the worker only when it builds the output name, so a new pick
     * made before that point changes the name used.
     */
    private String PickImageRequestedFilename = null;  // Those locations we set when the request is made

    // Shortcut function
    private static void Debug(String format, Object... args) {
        RazorNativeActivity.Debug(String.format(format, args));
    }

    // Get the orientation of an attached picture on a URI.
    private int GetOrientation(Context parent, Uri selectedImage) {
        // MediaStore orientation is given in degrees; a result other than exactly one row, or any
        // exception such as a null cursor, yields 0, meaning no rotation.
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        // try-with-resources closes the cursor on every return path.
        try (Cursor cur = parent.getContentResolver().query(selectedImage, orientationColumn, null, null, null)) {
            if (cur.getCount() != 1)
                return 0;
            cur.moveToFirst();
            return cur.getInt(0);
        } catch (Exception ex) {
            Debug("ImagePicker.GetOrientation failed: " + ex.getMessage());
        }

        return 0;
    }


    //  Start picking an image from device gallery
    public boolean PickImageFromGallery(Activity parent, String requestedFilename) {
        try {
            // Start an activity to get the picture
            PickImageRequestedFilename = requestedFilename;
            // ACTION_PICK on the external images collection lets the user choose one image from
            // shared storage.
            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The activity must route results for REQUEST_PHOTO_PICKER to onActivityResult below,
            // which does not check the code itself.
            parent.startActivityForResult(intent, RazorNativeActivity.REQUEST_PHOTO_PICKER);
        }
        catch (Exception ex) {
            Debug("PickImageFromGallery failed: " + ex.getMessage());
            return false;
        }

        return true;
    }


    private class PickedImageTask implements Runnable {

        String SourceImagePath = null;
        RazorNativeActivity Parent = null;
        int Orientation = 0;

        PickedImageTask(RazorNativeActivity parent, String sourcePath, int orientation) {
            Parent = parent;
            SourceImagePath = sourcePath;
            Orientation = orientation;
        }

        public void run()
        {
            // These are the failure defaults; path becomes the output file only once the PNG has
            // been written.
            boolean ok = false;
            String path = "NO IMAGE";

            Debug("Converting picked image....");
            if (SourceImagePath != null) {
                try {
                    String outputFilename = null;

                    // ok is raised before the work starts, and any exception below drops it back
                    // to false.
                    ok = true;

                    // Resample the picked image so its not so big
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // RGB_565 needs two bytes per pixel instead of four and has no alpha, which
                    // reduces decode memory.
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    // decodeFile returns null for an unreadable file, so getWidth then throws and
                    // the outer catch reports failure.
                    Bitmap bmp = BitmapFactory.decodeFile(SourceImagePath, options);

                    int actualWidth = bmp.getWidth();
                    int actualHeight = bmp.getHeight();

                    Debug("Picked image size %dx%d", actualWidth, actualHeight);

                    // The long side is always set to 1024, so small images are enlarged as well.
                    // For example, 3000x2000 gives a height of (int)(1024*0.6667) = 682 at width
                    // 1024, while a square 1000x1000 takes the else branch and becomes 1024x1024.
                    int maxSize = 1024;

                    if (actualWidth > actualHeight) {
                        actualHeight = (int) (maxSize * ((float) actualHeight / actualWidth));
                        actualWidth = maxSize;
                    } else {
                        actualWidth = (int) (maxSize * ((float) actualWidth / actualHeight));
                        actualHeight = maxSize;
                    }

                    Debug("Picked scaled image size %dx%d", actualWidth, actualHeight);

                    Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, actualWidth, actualHeight, true);

                    // Rotation is applied after scaling; a 90 degree turn swaps the sides, so
                    // 1024x682 becomes 682x1024.
                    if (Orientation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(Orientation);
                        scaledBmp = Bitmap.createBitmap(scaledBmp, 0, 0, scaledBmp.getWidth(), scaledBmp.getHeight(), matrix, true);
                    }

                    String storageDir = Parent.RZFile_GetExternalCacheDir();
                    // The output name is the requested filename plus .png in the cache directory,
                    // and an existing file of that name is overwritten.
                    outputFilename = storageDir + "/" + PickImageRequestedFilename + ".png";
                    FileOutputStream out = null;
                    boolean saved = false;

                    try {
                        out = new FileOutputStream(outputFilename);
                        // PNG is lossless, so the quality value of 100 has no effect.
                        scaledBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                        saved = true;
                    } catch (Exception es) {
                        Debug("HandlePickedImage failed to save to cache (" + outputFilename + ")\n" + es.getMessage());
                        ok = false;
                    } finally {
                        // The stream is closed here only after a failed write; a close that throws
                        // here falls through to the outer catch.
                        if (out != null && !saved)
                            out.close();
                    }

                    // Once the image is written, a failing close still reports the saved file
                    if (saved) {
                        path = outputFilename;
                        try {
                            out.close();
                        } catch (Exception ex) {
                            Debug("HandlePickedImage failed to load source file(" + SourceImagePath + ")\n" + ex.getMessage());
                        }
                    }
                } catch (Exception ex) {
                    Debug("HandlePickedImage failed to load source file(" + SourceImagePath + ")\n" + ex.getMessage());
                    ok = false;
                }
            }

            // In this path the result callback runs on the worker thread, not on the thread that
            // delivered the activity result.
            Parent.PickImageFromGalleryResult(ok, path);
        }

    }

    // Called when the activity sets up the result from this
    void onActivityResult(RazorNativeActivity parent, int resultCode, Intent data) {
        boolean ok = true;
        // Any non-OK result, such as the user cancelling the picker, skips the lookup and reports
        // failure at the end.
        if (resultCode != Activity.RESULT_OK) {
            ok = false;
        }

        if (ok) {

            try {
                // A null intent or null cursor throws here and is caught below as a failure.
                Uri selectedImage = data.getData();
                // The DATA column supplies the filesystem path that PickedImageTask passes to
                // decodeFile.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = parent.getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (cursor.moveToFirst()) {
                    String picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                    int orientation = GetOrientation(parent, selectedImage);

                    Runnable onProcess = new PickedImageTask(parent, picturePath, orientation);
                    // Decoding, scaling and writing run on a new thread, so the caller returns
                    // straight away.
                    Thread th = new Thread(onProcess);
                    th.start();
                } else {
                    ok = false;
                }
                cursor.close();
            } catch (Exception ex) {
                Debug("Getting a selected image from the user failed: " + ex.getMessage());
                ok = false;
            }
        }

        if (!ok) {  // If the converter thread was started this will be done on a thread
            parent.PickImageFromGalleryResult(false, "NO IMAGE");
        }
    }
}
