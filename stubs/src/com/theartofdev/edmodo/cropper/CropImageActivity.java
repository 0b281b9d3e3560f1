// Small replacement for Android-Image-Cropper's crop screen (not served by the registry): it lets the
// user pick an image (ACTION_GET_CONTENT, image/*) unless one was given, cuts the largest centred
// piece of the fixed aspect ratio if one is set (no crop handles are drawn), scales it down to fit
// the requested size, writes it to the output Uri and returns CropImage's result: RESULT_OK, or
// RESULT_CANCELED when nothing was picked, or CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {
    static final int PICK_IMAGE_REQUEST_CODE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CharSequence title = getIntent().getCharSequenceExtra(CropImage.EXTRA_TITLE);
        if (title != null && title.length() > 0) setTitle(title);
        if (savedInstanceState != null) return;
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        if (source != null) {
            crop(source);
        } else {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(pick, PICK_IMAGE_REQUEST_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_IMAGE_REQUEST_CODE) return;
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            crop(data.getData());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void crop(Uri source) {
        Intent options = getIntent();
        Uri output = options.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        try {
            Bitmap bitmap;
            try (InputStream in = openRead(source)) {
                // This stub decodes at full size and ignores EXIF orientation, unlike the library,
                // which samples large images down and rotates them by EXIF, so a photo stored
                // sideways stays sideways here.
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) throw new IOException("Failed to decode image: " + source);
            if (options.getBooleanExtra(CropImage.EXTRA_FIXED, false) && options.hasExtra(CropImage.EXTRA_RATIO_X)) {
                bitmap = cutCentred(bitmap, options.getIntExtra(CropImage.EXTRA_RATIO_X, 1), options.getIntExtra(CropImage.EXTRA_RATIO_Y, 1));
            }
            bitmap = fitInside(bitmap, options.getIntExtra(CropImage.EXTRA_WIDTH, 0), options.getIntExtra(CropImage.EXTRA_HEIGHT, 0));
            String format = options.getStringExtra(CropImage.EXTRA_FORMAT);
            if (output == null) output = Uri.fromFile(File.createTempFile("cropped", ".jpg", getCacheDir()));
            try (OutputStream out = openWrite(output)) {
                bitmap.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format), 90, out);
            }
            finishWith(RESULT_OK, new CropImage.ActivityResult(source, output, null));
        } catch (Exception e) {
            finishWith(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new CropImage.ActivityResult(source, null, e));
        }
    }

    private InputStream openRead(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileInputStream(uri.getPath());
        return getContentResolver().openInputStream(uri);
    }

    private OutputStream openWrite(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) return new FileOutputStream(uri.getPath());
        return getContentResolver().openOutputStream(uri);
    }

    private void finishWith(int resultCode, CropImage.ActivityResult result) {
        setResult(resultCode, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, result));
        finish();
    }

    private static Bitmap cutCentred(Bitmap bitmap, int ratioX, int ratioY) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int cutWidth = Math.min(width, height * ratioX / ratioY);
        int cutHeight = Math.min(height, cutWidth * ratioY / ratioX);
        return Bitmap.createBitmap(bitmap, (width - cutWidth) / 2, (height - cutHeight) / 2, cutWidth, cutHeight);
    }

    private static Bitmap fitInside(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (maxWidth <= 0 || maxHeight <= 0) return bitmap;
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
