/*
 * Loads images through one lazily built Picasso instance whose OkHttp downloader caches to a
 * picasso_cache folder on external storage, and reports or clears that folder. loadImage builds
 * the instance on first use, picks a remote URL or a local error image, and adds placeholders.
 * getCacheSize and clearCache work directly on the folder.
 */
package com.zaldevel.ard.hsfs.utils;

import android.content.Context;
import android.os.Environment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.OkHttp3Downloader;
import com.zaldevel.ard.hsfs.R;

import java.io.File;

/**
 * 图片加载框架
 */

public class PicassoUtils {
    /**
     * SD缓存文件夹名称
     */
    public final static String cacheSubPath = File.separator + "picasso_cache" + File.separator;
    /**
     * SD缓存文件夹路径
     */
    public final static String cacheDir = Environment.getExternalStorageDirectory() + cacheSubPath;

    /**
     * Null until the first loadImage call; only initPicasso assigns it.
     */
    private static Picasso picasso = null;

    /**
     * 初始化 -> 必执行
     */
    private static void initPicasso(Context context) {
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // An eighth of the VM heap limit, used as the disk cache size in bytes.
        final long maxSize = Runtime.getRuntime().maxMemory() / 8;
        picasso = new Picasso.Builder(context)
                .downloader(new OkHttp3Downloader(file, maxSize))
                .build();
    }

    /**
     * 清除所有缓存
     */
    public static void clearCache() {
        deleteFile(new File(cacheDir));
    }

    /**
     * 删除file
     */
    private static boolean deleteFile(File file) {
        // Deletes children depth-first, then the folder itself; it stops and returns false at the
        // first child that can't be deleted.
        boolean flag = false;
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                flag = deleteFile(new File(file, children[i]));
                if (!flag) {
                    return flag;
                }
            }
            flag = file.delete();
        } else {
            flag = file.delete();
        }
        return flag;
    }

    /**
     * 获取缓存大小，自动换算并拼接字符串
     */
    public static String getCacheSize() {
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        double len = getFileSize(new File(cacheDir));

        LogUtils.error("len=" + len);

        int index = 0;
        String[] units = {"B", "KB", "MB", "GB"};
        // Divides by 1024 per unit step and stops at GB: 3000000 bytes gives 2.86MB, while 2^41
        // bytes stops after three steps as 2048.00GB.
        while (len >= 1024) {
            len /= 1024;
            if (++index + 1 >= units.length) {
                break;
            }
        }

        // Formatted with the default locale, so the decimal separator can differ.
        return String.format("%.2f%s", len, units[index]);
    }

    /**
     * 获取文件大小
     */
    public static double getFileSize(File file) {
        double size = 0;
        if (file.exists()) {
            if (file.isDirectory()) {
                // listFiles returns null for an unreadable folder, which then counts as 0.
                File[] ff = file.listFiles();
                if (ff != null) {
                    for (File tmp : ff) {
                        size += getFileSize(tmp);
                    }
                }
            } else {
                size = file.length();
            }
        } else {
            System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
        }
        return size;
    }

    /**
     * 显示网络图片
     */
    public static RequestCreator loadImage(Context context, String url, int errorHolder, int loadingPlaceholder) {
        final int errorPlaceHolder = R.mipmap.picasso_error_v1h1;

        if (picasso == null) {
            initPicasso(context.getApplicationContext());
        }
        RequestCreator mCreator;
        // A null or blank URL loads the error image resource directly: errorHolder, or the default
        // when it is 0.
        if (url == null || url.trim().length() == 0) {// 本地图(加载错误显示的图片)--------------------------------------服务器返回的图片地址为null
            mCreator = picasso.load(errorHolder == 0 ? R.mipmap.picasso_error_v1h1 : errorHolder);
        } else {// 网络图
            mCreator = picasso.load(url);
        }

        // placeholder
        if (!(errorHolder == loadingPlaceholder && errorHolder == 0)) {
            int givenErrorPlaceHolder = errorHolder;
            if (givenErrorPlaceHolder == 0) {
                givenErrorPlaceHolder = errorPlaceHolder;
            }
            mCreator.placeholder(loadingPlaceholder == 0 ? R.mipmap.picasso_placeholder_v1h1 : loadingPlaceholder)
                    .error(givenErrorPlaceHolder)
                    .fit();
        }
        return mCreator;
    }

    /**
     * 显示网络图片
     */
    public static RequestCreator loadImage(Context context, String url, int errorHolder) {
        return loadImage(context, url, errorHolder, 0);
    }

    /**
     * 显示网络图片
     */
    public static RequestCreator loadImage(Context context, String url) {
        return loadImage(context, url, 0);
    }
}
