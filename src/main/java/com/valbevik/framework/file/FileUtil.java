/*
 * Reads and writes whole text files as UTF-8 through a lazily created shared instance that holds
 * no state, so each call works only from its arguments. Reads return null instead of throwing,
 * writes create missing parent directories first and only print failures, and deletion ignores a
 * null path.
 */
package com.valbevik.framework.file;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Des: 文件读写（单例）
 */
public class FileUtil {

    private static FileUtil instance;

    private FileUtil() {
    }

    public static FileUtil getInstance() {
        if (instance == null) {
            synchronized (FileUtil.class) {
                if (instance == null) {
                    instance = new FileUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 读取文件内容，文件不存在或读取失败返回 null
     */
    public String getData(String path) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory, so either case returns null
        // before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The bytes are collected first and decoded once at the end, so a multi-byte character
            // split across two 4096-byte reads still decodes whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 保存内容到文件（自动创建目录）
     */
    public void saveData(String path, String data) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void deleteFile(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}
