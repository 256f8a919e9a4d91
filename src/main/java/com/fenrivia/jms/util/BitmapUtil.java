/*
 * Writes the bitmap as JPEG at quality 100, first creating any missing parent folders. Every
 * failure ends as false: a null bitmap, a null path, a folder that can't be made (the open then
 * throws), or compress reporting failure. The finally block closes the stream whenever it was
 * opened.
 */
package com.fenrivia.jms.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把图片写到sd卡
 */
public class BitmapUtil {

    //以 JPEG 写入 path (覆盖), 成功返回 true
    public boolean writeSdcard(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
