/*
 * Reads text assets through AppManager's Context and renames files, replacing any existing target.
 * readAssetsFile is static and needs no instance; renameFile is called on the lazily created
 * singleton.
 */
package com.velvonex.base.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    private static volatile FileUtils mInstance;

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        if (mInstance == null) {
            synchronized (FileUtils.class) {
                if (mInstance == null) {
                    mInstance = new FileUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * 读取 assets 文件内容，失败时返回空内容（不返回 null）
     */
    public static StringBuilder readAssetsFile(String assetPath) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                AppManager.getInstance().getContext().getAssets().open(assetPath), StandardCharsets.UTF_8))) {
            String line;
            // readLine strips line endings, so '\n' is added back after each line. The result
            // therefore ends with a newline even when the asset does not: "a\r\nb" becomes
            // "a\nb\n".
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (Exception e) {
            Log.e("readAssetsFile " + assetPath + " error: " + e.getMessage());
        }
        return sb;
    }

    /**
     * 重命名文件，目标已存在时先删除
     */
    public boolean renameFile(String from, String to) {
        File src = new File(from);
        File dest = new File(to);
        // The delete result is not checked; only renameTo's result is returned.
        if (dest.exists()) {
            dest.delete();
        }
        return src.renameTo(dest);
    }
}
