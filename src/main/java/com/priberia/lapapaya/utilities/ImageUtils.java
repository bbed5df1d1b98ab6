package com.priberia.lapapaya.utilities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.priberia.lapapaya.PapayaApp;

import java.io.File;

public class ImageUtils {

    /**
     * The camera writes its picture here, shared through the app's FileProvider.
     */
    public static Uri getTmpCameraImage() {
        File dir = new File(PapayaApp.getContext().getCacheDir(), "camera");
        dir.mkdirs();
        return FileProvider.getUriForFile(PapayaApp.getContext(),
                PapayaApp.getContext().getPackageName() + ".fileprovider", new File(dir, "meme.jpg"));
    }

    /**
     * A chooser between picking a picture from the gallery and taking one with the camera, under
     * the request code AddMemeFragment.onActivityResult handles.
     */
    public static void openImageIntent(Fragment fragment) {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        camera.putExtra(MediaStore.EXTRA_OUTPUT, getTmpCameraImage());
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");

        Intent chooser = Intent.createChooser(gallery, "Elige una imagen");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        fragment.startActivityForResult(chooser, 9815);
    }

    /**
     * Decodes at the smallest power-of-two reduction that keeps it at least reqWidth x reqHeight,
     * then scales it down so that its longer side is at most max. Null when the file can't be
     * decoded.
     */
    public static Bitmap decodeScaledBitmapFromPath(String path, int reqWidth, int reqHeight, int max) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= max) {
            return bitmap;
        }
        float scale = (float) max / longer;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * The file behind a media content URI, or the URI's own path when the provider gives none.
     */
    public static String getRealPathFromURI(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = PapayaApp.getContext().getContentResolver().query(uri, projection, null, null, null);
        String path = uri.getPath();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * {left, top, width, height} of the bitmap as drawn inside the ImageView, from its image
     * matrix; all 0 without a drawable.
     */
    public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
        int[] ret = new int[4];
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return ret;
        }
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        int width = Math.round(drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X]);
        int height = Math.round(drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y]);
        ret[0] = Math.round(values[Matrix.MTRANS_X]);
        ret[1] = Math.round(values[Matrix.MTRANS_Y]);
        ret[2] = width;
        ret[3] = height;
        return ret;
    }
}
