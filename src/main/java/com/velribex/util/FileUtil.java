/*
 * Creates files under a base directory on external storage, writes streams or JPEG-encoded bitmaps
 * into them, and decodes bitmaps back out. Every path is built by plain string concatenation onto
 * the static SDPATH. SDPATH starts at the storage root and is moved to a preview subfolder by
 * refreshPreview(), and that change applies to every later call in the process. Most errors are
 * printed and turned into a null result instead of being thrown.
 */
package com.velribex.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * Ends with "/" so that file names can be appended directly. It can be changed, so the value
     * used depends on whether refreshPreview() has already run.
     */
    private static String SDPATH = Environment.getExternalStorageDirectory() + "/";
    private static String IMAGE_SCAN_NAME = "/PrivovelIpcam/preview/";

    public static String getSDPATH() {
        return SDPATH;
    }

    public static void refreshPreview() {
        // The root path has no trailing slash, so the leading "/" of IMAGE_SCAN_NAME supplies the
        // separator. No method here switches SDPATH back to the root.
        SDPATH = Environment.getExternalStorageDirectory() + IMAGE_SCAN_NAME;
    }


    /**
     * Only SDPATH itself is created here. Any subfolder inside fileName must already exist, or
     * createNewFile throws. If the file already exists, createNewFile leaves it as it is.
     */
    public static File createSDFile(String fileName) throws IOException {
        File dir = new File(SDPATH);
        if (!dir.exists()) {
            // 由于当创建的目录的父目录不存在时，mkdir 方法无法创建目录
            dir.mkdirs();
        }

        File file = new File(SDPATH + fileName);
        file.createNewFile();
        return file;
    }

    /**
     * mkdir creates a single level and its result is ignored, so a nested dirName whose parent is
     * missing is silently not created.
     */
    public static File createSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        dir.mkdir();
        return dir;
    }

    public static boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * Copies input into SDPATH + path + fileName in 4096-byte chunks and leaves input open for the
     * caller. On an error the partly written file is deleted and null is returned. If the output
     * stream never opened, dis is null and the close in finally throws, which is caught and
     * printed.
     */
    public static File saveUrlAs(String path, String fileName, InputStream input) {
        File file = null;
        DataOutputStream dis = null;

        try {
            // Runs before createSDFile because that method only creates SDPATH, not the subfolder
            // named by path.
            createSDDir(path);

            file = createSDFile(path + fileName);
            DataInputStream content = new DataInputStream(input);
            dis = new DataOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = content.read(buffer)) > 0) {
                dis.write(buffer, 0, read);
            }
        } catch (Exception e) {
            if (file != null) {
                file.delete();
            }
            // Callers treat a null result as failure, and the partial file has already been
            // removed.
            file = null;
        } finally {
            try {
                dis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * drawable must be a BitmapDrawable, or the cast throws ClassCastException. If createSDFile
     * fails, file stays null, the FileOutputStream constructor throws, and that error is printed,
     * so the method returns null.
     */
    public static File drawableTofile(Drawable drawable, String fileName)
            throws IOException {
        File file = null;
        try {
            file = createSDFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bm = ((BitmapDrawable) drawable).getBitmap();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes at JPEG quality 100 and holds the whole encoded image in memory before writing
        // it.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapdata = baos.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bitmapdata);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return file;
    }


    /**
     * Uses the same steps as drawableTofile, starting from a Bitmap. It returns null when the file
     * cannot be created.
     */
    public static File bitmapTofile(Bitmap bm, String fileName)
            throws IOException {
        File file = null;
        try {
            file = createSDFile(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bitmapdata = baos.toByteArray();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(bitmapdata);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return file;

    }

    /**
     * fileName is resolved against SDPATH. The result is null when the file is missing or
     * BitmapFactory cannot decode it.
     */
    public static Bitmap getLoacalBitmap(String fileName) {
        Bitmap bitmap = null;
        try {
            File f = new File(SDPATH, fileName);
            if (f.exists()) {
                FileInputStream fis = new FileInputStream(f);
                try {
                    bitmap = BitmapFactory.decodeStream(fis);
                } finally {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
