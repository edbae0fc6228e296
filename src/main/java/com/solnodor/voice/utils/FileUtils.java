/*
 * Reads text from assets, absolute paths and streams, and writes text or stream data into the app
 * cache directory. It also deletes files recursively and measures or clears the cache. getCacheDir
 * uses the external cache when external storage is mounted and the internal cache otherwise. Every
 * cache-relative helper joins its path to that result with "/", so reads, writes and deletes agree
 * on one root only while the storage state stays the same. ASyncWriteFile wraps either write so it
 * can run on another thread. Sizing and clearing skip, or descend into, entries tied to an account
 * id kept in shared preferences. Caught I/O errors are printed or logged and become "", null or
 * false.
 */
package com.solnodor.voice.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {
    public static final String CUSTOM_PROGRAM_PATH = "program_guide/custom_program.json";
    public static final String IR_CODE_DIR = "ircode/";

    /**
     * Returns the asset's bytes decoded with the platform default charset, or "" when the asset
     * cannot be opened or read.
     */
    public static String readAssetsTxt(Context context, String path) {
        String text = "";
        try {
            //Return an AssetManager instance for your application's package
            InputStream is = context.getAssets().open(path);
            int size = is.available();
            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Convert the buffer into a string.
            text = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    /**
     * Returns null when the path is missing or is a directory. Because text is assigned only after
     * the read loop, a read error after opening also yields null. The context argument is not
     * used.
     */
    public static String readFileTxt(Context context, String path) {
        String text = null;

        File file = new File(path);

        if (file.exists() && !file.isDirectory()){
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);

                // Reads in 4 KB chunks into an in-memory buffer, so the whole file is held in
                // memory before decoding with the default charset.
                byte[] buf = new byte[1024 * 4];
                int len = -1;

                // The bytes are decoded once at the end, so a character split across two reads
                // stays whole.
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                while ((len = fileInputStream.read(buf)) != -1){
                    buffer.write(buf, 0, len);
                }

                text = buffer.toString();


            } catch (IOException e) {
                e.printStackTrace();
                Log.e("INFINEON_Util", "FileUtils: readFileCache: file read error " + e.getMessage());
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("INFINEON_Util", "FileUtils: readFileCache: file input stream close error");
                }
            }
        }

        return text;
    }

    /**
     * MD5 of a file as 32 lower-case hex digits, or null when it cannot be read.
     */
    public static String getFileMD5(String path) {
        try (FileInputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[1024 * 4];
            int len;
            while ((len = in.read(buf)) != -1) {
                digest.update(buf, 0, len);
            }
            // BigInteger(1, ...) reads the digest as a positive number, so a leading byte of 0x80
            // or more gives no minus sign. "%032x" adds back leading zeros: a digest that starts
            // 0x00 0x1f would otherwise print as "1f..." with only 30 digits.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. Their results
     * are ignored, so the return value only says whether path itself was removed, which is false
     * if any child remained.
     */
    public static boolean deleteFile(File path) {
        boolean isSuccess = false;

        if (!path.exists()) {
            //文件不存在则代表删除成功
            isSuccess = true;
        } else {
            if (path.isDirectory()) {
                //递归删除文件
                File[] childFiles = path.listFiles();
                // listFiles gives null when the directory cannot be listed; then no children are
                // removed, and deleting the directory fails if it still holds entries.
                if (childFiles != null) {
                    for (File childFile : childFiles) {
                        deleteFile(childFile);
                    }
                }
            }
            Log.i("INFINEON_Util", "FileUtils: deleteFile: file name : " + path.getName());
            isSuccess = path.delete();
        }
        return isSuccess;
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Returns an absolute path with no trailing slash, which callers extend with "/" and a
     * relative path. The root is chosen from the storage state at each call.
     */
    public static String getCacheDir(Context context) {
        String cacheDir = null;

        boolean isExistSD = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);//检测sdcard是否存在

        if (isExistSD) {
            cacheDir = context.getApplicationContext().getExternalCacheDir().getAbsolutePath();
        } else {
            cacheDir = context.getApplicationContext().getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }

    /**
     * 保存文本数据到cache目录下
     *
     * @param fileDir 需要保存的文件相对路径
     * @param text    需要保存的文本数据
     * @return 文件的绝对路径, 如果为null则代表保存失败
     */
    public static String writeFileCache(Context context, String fileDir, String text) {
        String fileAbsPath = null;

        // For fileDir "a/b.json" the parent is the cache's "a" directory; mkdirs creates it with
        // any missing ancestors so that createNewFile and the output stream do not fail on nested
        // paths.
        File parentDir = new File(getCacheDir(context)+ "/" + fileDir).getParentFile();//父目录，保证父目录存在
        File file = new File(getCacheDir(context) + "/" + fileDir);
        OutputStream fileOutStream = null;
        try {
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            // The text is encoded with the platform default charset, matching the decoding in
            // readFileTxt and readFileCache.
            byte[] bytes = text.getBytes();
            // Opening with append set to false truncates any existing file, so the new text
            // replaces the old content entirely.
            fileOutStream = new FileOutputStream(file, false);
            fileOutStream.write(bytes, 0, bytes.length);
            fileOutStream.flush();

            // Set only after the write and flush succeed, so any IOException above leaves the
            // returned path null.
            fileAbsPath = file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("INFINEON_Util", "FileUtils: writeFileCache: file write error");

        } finally {
            try {
                if (fileOutStream != null) {
                    fileOutStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("INFINEON_Util", "FileUtils: writeFileCache: file out stream close error");
            }
        }
        return fileAbsPath;
    }

    /**
     * 保存输入流数据到cache目录下
     *
     * @param fileDir 需要保存的文件相对路径
     * @param inputStream    需要保存的数据流
     * @return 文件的绝对路径, 如果为null则代表创建失败
     */
    public static String writeFileCache(Context context, String fileDir, InputStream inputStream) {
        // Copies the stream to its end but does not close it here; the caller keeps ownership of
        // inputStream.
        String fileAbsPath = null;

        File parentDir = new File(getCacheDir(context)+ "/" + fileDir).getParentFile();//父目录，保证父目录存在
        File file = new File(getCacheDir(context) + "/" + fileDir);
        OutputStream fileOutStream = null;
        try {
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutStream = new FileOutputStream(file, false);

            byte[] buffer = new byte[1024 * 4];

            int len = -1;
            // Copies 4 KB at a time until read returns -1; after a mid-copy failure the file may
            // hold a partial copy while the method returns null.
            while ((len = inputStream.read(buffer)) != -1) {
                fileOutStream.write(buffer, 0, len);
            }
            fileOutStream.flush();

            fileAbsPath = file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("INFINEON_Util", "FileUtils: writeFileCache: file write error " + e.getMessage());

        } finally {
            try {
                if (fileOutStream != null) {
                    fileOutStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("INFINEON_Util", "FileUtils: writeFileCache: file out stream close error");
            }
        }

        return fileAbsPath;
    }

    /**
     * Unlike the stream write helper, this closes the stream in finally, so the caller must not
     * reuse it. A read failure returns "" even if some bytes were read.
     */
    public static String streamToText(InputStream inputStream) {
        String text = "";

        try {
            byte[] buf = new byte[1024 * 4];
            int len = -1;
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while ((len = inputStream.read(buf)) != -1){
                buffer.write(buf, 0, len);
            }
            text = buffer.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("INFINEON_Util", "FileUtils: streamToText: stream transform error " + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

    /**
     * Returns an open stream that the caller must close, or null when the cache entry is missing,
     * is a directory or cannot be opened.
     */
    public static InputStream readCacheFileInputStream(Context context, String cacheFilePath) {
        InputStream returnStream = null;

        File cacheFile = new File(getCacheDir(context) + "/" + cacheFilePath);
        if (cacheFile.exists() && !cacheFile.isDirectory()) {
            try {
                returnStream = new FileInputStream(cacheFile);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("INFINEON_Util", "FileUtils: readFileInputStream: file read error " + e.getMessage());
            }
        }
        return returnStream;
    }

    /**
     * Same result rules as readFileTxt: null for a missing entry or a directory.
     */
    public static String readFileCache(Context context, String cacheFilePath) {
        return readFileTxt(context, getCacheDir(context) + "/" + cacheFilePath);
    }

    /**
     * Deletes recursively and returns true when the entry does not exist.
     */
    public static boolean deleteCacheFile(Context context, String cacheFilePath) {
        return deleteFile(getCacheDir(context) + "/" + cacheFilePath);
    }

    /**
     * Also returns true when the path names a directory.
     */
    public static boolean isExistCache(Context context, String path) {
        File file = new File(getCacheDir(context) + "/" + path);
        return file.exists();
    }

    /**
     * Only builds the path; the file is not checked or created.
     */
    public static String getCacheFileAbsolutePath(Context context, String path) {
        return getCacheDir(context) + "/" + path;
    }

    /**
     * 异步存储文件类
     */
    public static class ASyncWriteFile implements Runnable {

        /**
         * Selects which writeFileCache overload run calls. Each constructor sets only its own
         * payload, so the other one stays null.
         */
        private boolean isText = false;
        private Context context;
        private String path;
        private String text;
        private InputStream inputStream;

        /**
         * run leaves the stream open, so closing it is still up to the caller, after run has
         * finished.
         */
        public ASyncWriteFile(Context context, String fileDir, InputStream inputStream) {
            this.context = context;
            this.path = fileDir;
            this.inputStream = inputStream;
            this.isText = false;
        }

        public ASyncWriteFile(Context context, String fileDir, String text) {
            this.context = context;
            this.path = fileDir;
            this.text = text;
            this.isText = true;
        }

        /**
         * The path returned by writeFileCache is discarded, so a failed write shows only in the
         * log.
         */
        @Override
        public void run() {
            if (isText) {
                FileUtils.writeFileCache(context, path, text);
            } else {
                FileUtils.writeFileCache(context, path, inputStream);
            }
        }
    }

    /**
     * 获取整个cache目录大小
     */
    public static long getCacheSize(Context context) {
        // Top-level entries whose absolute path contains the stored account id are left out of the
        // total. With no id stored, every entry is counted.
        long size = 0;
        File cacheDir = new File(getCacheDir(context));
        File[] files = cacheDir.listFiles();

        if (files != null) {
            String accountUuid = SharedPreferenceUtils.getString(context, null, "account_uuid");
            for (File file : files) {
                //如果目录与account uuid一致，不进行计算
                if (!TextUtils.isEmpty(accountUuid) && file.getAbsolutePath().contains(accountUuid)) {
                    continue;
                }
                size += calcFileSize(file);
            }
        }
        return size;
    }

    /**
     * 清除cache
     */
    public static void clearCache(Context context) {
        // When the cache directory cannot be listed, files is null and nothing is deleted.
        File cacheDir = new File(getCacheDir(context));
        File[] files = cacheDir.listFiles();
        clearCache(context, files);
    }

    /**
     * 清除cache
     *
     * @param files   需要进行删除的目录
     */
    private static void clearCache(Context context, File[] files) {
        // The account id is read again at each level. For a stored id U, the U directory is kept
        // and descended into. Inside it, login_name and login_pwd are kept, while an entry such as
        // img is deleted. A top-level entry such as tmp is deleted too, and the keep rule for
        // those two names applies at every level.
        if (files != null) {
            String accountUuid = SharedPreferenceUtils.getString(context, null, "account_uuid");
            for (File file : files) {
                //如果目录与account uuid一致，进行清除子目录
                if (file.isDirectory() && TextUtils.equals(file.getName(), accountUuid)) {
                    clearCache(context, file.listFiles());
                } else {
                    if (!TextUtils.equals("login_name", file.getName()) && !TextUtils.equals("login_pwd", file.getName())) {
                        deleteFile(file);
                    }
                }
            }
        }
    }

    /**
     * 计算该目录下面所有文件的大小
     */
    public static long calcFileSize(String path) {
        return calcFileSize(new File(path));
    }

    /**
     * Anything that is not a regular file is treated as a directory. A missing path gives 0
     * because listFiles returns null, and a directory adds only the sizes of its contents.
     */
    public static long calcFileSize(File path) {
        long fileSize = 0;
        if (path.isFile()) {
            fileSize = path.length();
        } else {
            File[] listFiles = path.listFiles();

            if (listFiles != null) {
                for (File file : listFiles) {
                    fileSize += calcFileSize(file);
                }
            }
        }
        return fileSize;
    }

    /**
     * Works with a double, so 512 prints as "512.0B". 5,000,000 bytes becomes 4882.81 after the
     * first division and 4.76 after the second, printing "4.76M". Sizes of 1024 G or more stay in
     * G.
     */
    public static String getPrintSize(long size) {
        double value = size;
        // 如果字节数少于1024，则直接以B为单位，否则先除于1024
        if (value < 1024) {
            return String.valueOf(value) + "B";
        } else {
            // 每次除以1024后截断保留两位小数
            value = new BigDecimal(value / 1024.0).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
            // 如果原字节数除于1024之后，少于1024，则可以直接以KB作为单位
            // 因为还没有到达要使用另一个单位的时候
            // 接下去以此类推
            if (value < 1024) {
                return String.valueOf(value) + "K";
            } else {
                value = new BigDecimal(value / 1024.0).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                if (value < 1024) {
                    return String.valueOf(value) + "M";
                } else {
                    value = new BigDecimal(value / 1024.0).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
                    return String.valueOf(value) + "G";
                }
            }
        }
    }
}
