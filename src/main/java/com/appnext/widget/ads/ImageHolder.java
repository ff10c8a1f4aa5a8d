/*
 * Downloads ad icons into a folder under the app's files directory and decodes them as bitmaps,
 * reusing a file already on disk instead of downloading it again. getBitmapFromURL builds the file
 * name from the URL and can first trim the folder to its 30 newest files. It then rejects names
 * that resolve outside the folder, downloads and decodes. Each failure is logged and gives null.
 */
package com.appnext.widget.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.appnext.widget.core.Wrapper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ImageHolder {
    private String absolutePath;
    /**
     * The number of newest files that clearOverflowImages keeps.
     */
    private final int MAX_ITEMS = 30;

    public ImageHolder(Context context) {
        absolutePath = context.getFilesDir().getAbsolutePath();
    }

    public Bitmap getBitmapFromURL(String path, String customPath, boolean shouldClean) {
        try {
            // customPath is appended as text, so it must start and end with a separator, as
            // AdsProvider's "/data/img/" does.
            String f_path = absolutePath + customPath;

            // Trimming happens before the new file is written, so the folder can hold 31 files
            // after this call.
            if (shouldClean) clean(f_path);

            String file_name = extractFileNameFromPath(path);

            File f = new File(f_path + file_name);
            // The canonical check rejects names that climb out of the folder, such as "..".
            if (!isInsideFolder(f, f_path)) {
                Wrapper.log("image file name outside of image folder: " + file_name);
                return null;
            }
            if (f.exists()) {
                // A cached file is decoded directly and no network request is made.
                return BitmapFactory.decodeFile(f_path + file_name);
            } else {
                downloadImageTo(path, f_path, file_name);
                // A failed download leaves no file or a partial one; decodeFile then gives null,
                // the ad is skipped and the file goes, so the next call downloads it again.
                Bitmap bitmap = BitmapFactory.decodeFile(f_path + file_name);
                if (bitmap == null) f.delete();
                return bitmap;
            }
        } catch (Throwable t) {
            Wrapper.logException(t);
            return null;
        }
    }

    private void downloadImageTo(String path, String f_path, String file_name) {
        HttpURLConnection urlConnection = null;
        FileOutputStream fileOutput = null;
        InputStream inputStream = null;
        try {
            Wrapper.log("downloading " + path);
            File pictureDir = new File(f_path);
            pictureDir.mkdirs();
            URL url = new URL(path);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(5 * 1000);
            // Sets five-second limits for connecting and for each read wait on this connection.
            urlConnection.setConnectTimeout(5 * 1000);

            int responseCode = urlConnection.getResponseCode();
            // A non-200 status is thrown and caught below, so no file is created.
            if (responseCode != HttpURLConnection.HTTP_OK)
                throw new HttpRetryException("download error", responseCode, path);

            inputStream = new BufferedInputStream(url.openStream(), 1024);
            fileOutput = new FileOutputStream(f_path + file_name);

            byte[] buffer = new byte[1024];
            int bufferLength;

            while ((bufferLength = inputStream.read(buffer)) != -1) {
                fileOutput.write(buffer, 0, bufferLength);
            }
        } catch (Throwable t) {
            Wrapper.logException(t);
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
            if (fileOutput != null) {
                try {
                    fileOutput.flush();
                    fileOutput.close();
                } catch (IOException e) {
                    Wrapper.logException(e);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Wrapper.logException(e);
                }
            }
        }

    }


    private boolean isInsideFolder(File file, String folder) throws IOException {
        // Adding the separator keeps a sibling folder whose name only starts with this one, such
        // as img2 beside img, from passing the prefix test.
        String folderPath = new File(folder).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    private void clean(final String f_path) {
        try {
            File file = new File(f_path);
            clearOverflowImages(file);
        } catch (Throwable t) {
            Wrapper.logException(t);
        }
    }


    private void clearOverflowImages(final File f) {
        if (f.exists()) {
            File[] files = f.listFiles();
            // listFiles gives null for a missing folder or on an I/O error. With 30 or fewer files
            // nothing is deleted.
            if (files != null && files.length > MAX_ITEMS) {
                Arrays.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(final File lhs, final File rhs) {
                        // The negated comparison sorts newest first, so index 30 and above hold
                        // the oldest files.
                        return -Long.valueOf(lhs.lastModified()).compareTo(rhs.lastModified());
                    }
                });
                List<File> arrFiles = new ArrayList<>(Arrays.asList(files));

                // Deletes from index 30 until 30 remain; for example, 33 files lose the 3 oldest.
                // Each entry leaves the list even if its delete fails, so the loop always ends.
                while (arrFiles.size() > MAX_ITEMS) {
                    File f_ = arrFiles.get(MAX_ITEMS);
                    f_.delete();
                    arrFiles.remove(MAX_ITEMS);
                }

            }
        }
    }


    private String extractFileNameFromPath(String path) {
        String str = path;
        // Takes the text after the last slash and cuts any query. A URL ending in /icon.png?rnd=7
        // gives icon.png here and icon_7.png below.
        str = str.substring(str.lastIndexOf("/") + 1);

        if (str.contains("?")) {
            str = str.substring(0, str.indexOf("?"));
        }
        try {
            Uri uri = Uri.parse(path);
            String rnd = uri.getQueryParameter("rnd");

            if (rnd != null && !rnd.equals("")) {
                // For a name without a dot, lastIndexOf gives -1 and substring throws. The catch
                // then keeps the name without the rnd part.
                String prefix = str.substring(0, str.lastIndexOf('.'));
                String suffix = str.substring(str.lastIndexOf('.'));
                str = prefix + "_" + rnd + suffix;
            }
        } catch (Throwable e) {
        }

        return str;
    }
}
