/*
 * A shared helper for image files on device storage. It builds destination files under a
 * PhotoStudio folder in the public Pictures directory, writes bitmaps as JPEG, and decodes images
 * turned upright from their EXIF orientation. It also turns a content Uri into a readable file
 * path and removes files from, or announces them to, the media index. resolveImagePath ties
 * several of these together: when the media store has no path, it creates a file with
 * createImageFile and fills it through saveBitmap. Failures are mostly logged and turned into null
 * or false results rather than thrown.
 */
package com.LorlaRel.PhotoVideoEditorAndMaker.ads;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageFileHelper {

    private static ImageFileHelper instance;

    private ImageFileHelper() {

    }

    public static ImageFileHelper getInstance() {

        if (instance == null) {
            instance = new ImageFileHelper();
        }
        return instance;
    }


    /**
     * Returns true only when a non-null path names an existing file and File.delete succeeds; a
     * null path or a missing file gives false.
     */
    public boolean deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                return file.delete();
            }
        }
        return false;
    }

    /**
     * Deletes the media store entry whose DATA column equals the file's canonical path. If no row
     * matched and the absolute path differs, for example through a symbolic link, it tries again
     * with the absolute path.
     */
    public void deleteFromMediaStore(ContentResolver contentResolver, File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            // If resolution fails, both paths are the same, so the equality check below skips the
            // second attempt.
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri,
                MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }


    /**
     * Returns a File under Pictures/PhotoStudio, or under Pictures/PhotoStudio/folderName when
     * folderName is given. Only the directory is created, not the file itself. Returns null when
     * the directory is missing and cannot be made.
     */
    public File createImageFile(String fileName, String folderName, String suffix) {

        File mediaStorageDir;

        if (folderName != null) {

            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "PhotoStudio" + File.separator + folderName);
        } else {

            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoStudio");
        }

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The file name is the fileName argument or a second-resolution time stamp followed by
        // suffix, so two calls within the same second give the same name.
        String mediaFileName = "img_" + timeStamp + suffix;
        if (fileName != null) {

            // A given fileName replaces the time stamp but keeps suffix as its ending.
            mediaFileName = fileName + suffix;
        }

        return new File(mediaStorageDir.getPath() + File.separator + mediaFileName);
    }


    /**
     * Writes the bitmap as a JPEG to the given path.
     *
     * @param bitmap
     * @param path
     * @return the file's path, or null on any exception
     */
    public String saveBitmap(Bitmap bitmap, String path) {
        try {

            File file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG setting, and the format is JPEG whatever the
                // path's extension is.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                out.flush();
            } finally {
                // Closing in finally releases the stream even when compress or flush throws; the
                // outer catch then turns the error into null.
                out.close();
            }

            return file.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Decodes the whole file at full size and returns a mutable ARGB_8888 copy turned by rotation
     * degrees, or null if decoding gives no bitmap. A failure to open the file propagates as
     * IOException.
     */
    private Bitmap decodeRotated(String path, int rotation) throws IOException {
        File file = new File(path);
        BitmapFactory.Options o = new BitmapFactory.Options();

        o.inSampleSize = 1;
        o.inPurgeable = true;

        FileInputStream fis = new FileInputStream(file);
        Bitmap b = BitmapFactory.decodeStream(fis, null, o);
        fis.close();

        if (b != null) {
            int w = b.getWidth();
            int h = b.getHeight();
            Matrix mtx = new Matrix();
            mtx.postRotate(rotation);
            // createBitmap may return the source itself when the matrix changes nothing, for
            // example at rotation 0; the check keeps b from being recycled in that case.
            Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, w, h, mtx, false);
            if (rotatedBitmap != b) {
                b.recycle();
            }
            // keep a mutable copy and release the rotated bitmap
            b = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            rotatedBitmap.recycle();
        }
        return b;
    }

    /**
     * Same steps as decodeRotated, but decoding uses the caller's options, such as a sample size.
     * The caller's object is changed, because inPurgeable is set on it.
     */
    private Bitmap decodeRotatedWithOptions(String path, int rotation, BitmapFactory.Options options) throws IOException {

        File file = new File(path);

        options.inPurgeable = true;

        FileInputStream fis = new FileInputStream(file);
        Bitmap b = BitmapFactory.decodeStream(fis, null, options);
        fis.close();

        if (b != null) {
            int w = b.getWidth();
            int h = b.getHeight();
            Matrix mtx = new Matrix();
            mtx.postRotate(rotation);
            Bitmap rotatedBitmap = Bitmap.createBitmap(b, 0, 0, w, h, mtx, false);
            if (rotatedBitmap != b) {
                b.recycle();
            }
            // keep a mutable copy and release the rotated bitmap
            b = rotatedBitmap.copy(Bitmap.Config.ARGB_8888, true);
            rotatedBitmap.recycle();
        }
        return b;
    }

    public Bitmap getRotatedBitmap(String path) {

        Bitmap b = null;
        if (path == null) {
            return null;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            // A file without the orientation tag reads as ORIENTATION_NORMAL, which gives angle 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // -1 marks orientations with no rotation case here. The four flip and transpose
            // orientations keep it, and the method then returns null without decoding.
            int rotationAngle = -1;

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    rotationAngle = 0;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:

                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:

                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
            }

            Log.i("Exif", "Exif:rotation " + rotationAngle);
            // For example, ROTATE_90 sets 90, so the decoded image is turned 90 degrees, while
            // FLIP_HORIZONTAL leaves -1 and yields null.
            if (rotationAngle != -1) {


                b = decodeRotated(path, rotationAngle);

            }

        } catch (IOException e) {
            // An unreadable file or a failed read is logged, and the method returns b, which stays
            // null.
            e.printStackTrace();
        }

        return b;
    }


    /**
     * Uses the same orientation mapping as getRotatedBitmap, but decodes through
     * decodeRotatedWithOptions so the caller controls sampling and config.
     */
    public Bitmap getRotatedBitmapWithOptions(String path, BitmapFactory.Options options) {

        Bitmap b = null;
        if (path == null) {
            return null;
        }
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            int rotationAngle = -1;

            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                case ExifInterface.ORIENTATION_UNDEFINED:
                    rotationAngle = 0;
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:

                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:

                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
            }

            Log.i("Exif", "Exif:rotation " + rotationAngle);
            if (rotationAngle != -1) {

                b = decodeRotatedWithOptions(path, rotationAngle, options);

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return b;
    }


    /**
     * Returns a file path for the image behind uri, or null. It first reads the media store DATA
     * column. When that column is null, it copies the content into a new time-stamped file in
     * PhotoStudio/Images and returns that file's path.
     */
    public String resolveImagePath(Context context , Uri uri, String suffix) {

        String path = null;
        Cursor cursor = null;
        try {

            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            cursor = context.getContentResolver().query(uri,
                    filePathColumn, null, null, null);

            // With an empty cursor, getString throws and the catch leaves path as null; a null
            // cursor throws here in the same way.
            cursor.moveToFirst();

            path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
            if (path == null) {
                File file = createImageFile(null, "Images", suffix);
                if (file != null) {

                    path = file.getAbsolutePath();

                    ParcelFileDescriptor parcelFileDescriptor =
                            context.getContentResolver().openFileDescriptor(uri, "r");
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                    parcelFileDescriptor.close();
                    // The content is decoded and saved as JPEG into a file under the Images
                    // folder; a failed save leaves no path.
                    path = saveBitmap(image, path);


                }

            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        // Any path, whether from the cursor or from the copy, is returned only if a file exists
        // there.
        if (path != null) {
            if (!new File(path).exists()) {
                path = null;
            }
        }


        return path;
    }

    /**
     * Asks the media scanner, by broadcast, to index the file at path so that media queries can
     * find it.
     */
    public void scanFile(Context context,String path){

        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File file = new File(path);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

}
