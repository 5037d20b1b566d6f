/*
 * Gets a picture for subclasses through the OnPhotoListener callbacks; the dialog is given this
 * activity as its listener. Each start is tagged with its request code, and onActivityResult turns
 * an OK result into one photoResult call. The camera path asks for CAMERA first and resumes
 * through onRequestPermissionsResult. The shot goes into a new file in the cache photo directory,
 * shared with the camera app through FileProvider. readPictureDegree, rotatingImageView and
 * bitmapToFile are separate helpers for undoing EXIF rotation and writing a bitmap to a JPEG in
 * that same directory.
 */
package com.valbevik.framework.ui.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import com.valbevik.framework.image.ist.OnPhotoListener;
import com.valbevik.framework.ui.FxActivity;
import com.valbevik.framework.widgets.dialog.PhotoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 选择图片: shows PhotoDialog (camera / album / cancel), starts the camera or the album and hands
 * the picture's Uri to photoResult. type is 1 for a camera shot (saved in selectedFile), 2 for an
 * album picture.
 */
public abstract class PhotoActivity extends FxActivity implements OnPhotoListener {

    /**
     * Used both for the permission request and for the capture result on the camera path.
     */
    private static final int REQUEST_CAMERA = 3001;
    private static final int REQUEST_PHOTO = 3002;

    protected PhotoDialog dialog;
    /**
     * The file the camera writes into. It is set in onCamera before the intent is sent and read in
     * onActivityResult.
     */
    protected File selectedFile;
    protected int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog needs an attached activity, so it is built here rather than with the field.
        dialog = new PhotoDialog(this, this);
        super.onCreate(savedInstanceState);
    }

    /**
     * 得到图片后回调
     */
    public abstract void photoResult(Uri cropUri);

    @Override
    public void onCamera() {
        // The manifest asks for CAMERA, so the capture intent needs it granted first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        // type changes only after the permission check passes, so a pending request leaves the
        // previous value.
        type = 1;
        File dir = new File(getCacheDir(), "photo");
        dir.mkdirs();
        // Names taken from the millisecond time keep a new shot from overwriting an earlier one.
        selectedFile = new File(dir, System.currentTimeMillis() + ".jpg");
        // The authority must match a FileProvider declared as package name plus .fileprovider
        // whose paths cover the cache photo directory; otherwise getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", selectedFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write the shot through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onPhoto() {
        type = 2;
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Picks from the shared image store; the chosen picture's Uri comes back in
        // data.getData().
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted camera request re-enters onCamera, which now passes the check and starts
        // the capture; a denial does nothing.
        if (requestCode == REQUEST_CAMERA && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onCamera();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // With EXTRA_OUTPUT the camera may return no data, so the result is the file set in
        // onCamera, passed on as a file Uri.
        if (requestCode == REQUEST_CAMERA && selectedFile != null) {
            photoResult(Uri.fromFile(selectedFile));
        } else if (requestCode == REQUEST_PHOTO && data != null && data.getData() != null) {
            photoResult(data.getData());
        }
    }

    /**
     * 读取图片的旋转角度
     */
    public int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal, so a picture without EXIF gives 0, as do the mirrored
            // orientations.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file also gives 0, the same value as an upright picture.
            return 0;
        }
    }

    /**
     * 旋转图片
     */
    public Bitmap rotatingImageView(int angle, Bitmap bitmap) {
        // Angle 0 returns the same Bitmap. Otherwise a new rotated bitmap is created and the input
        // is left unchanged; for example, 90 applied to 400x300 gives 300x400.
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 图片保存为 JPEG 文件
     */
    public File bitmapToFile(Bitmap bitmap) {
        File dir = new File(getCacheDir(), "photo");
        dir.mkdirs();
        File file = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
        // The file is written at JPEG quality 90 and returned; null is returned when opening or
        // writing throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
