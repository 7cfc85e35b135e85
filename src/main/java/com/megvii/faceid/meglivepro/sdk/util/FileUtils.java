/*
 * Reads a whole file into a byte array and deletes a file or directory tree, printing errors
 * instead of throwing them; readBytes just delegates to readFileBytes.
 */
package com.megvii.faceid.meglivepro.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 从file中读取到bytes
     *
     * @param file
     * @return bytes
     */
    public static byte[] readFileBytes(File file) {
        // Null input, a missing file and an IOException all give null, so null does not say which
        // happened; an existing empty file gives an empty array.
        if (file == null) {
            return null;
        }

        try {
            if (!file.exists()) {
                return null;
            }
            FileInputStream inputStream = new FileInputStream(file);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream(4096);
            try {
                byte[] buffer = new byte[4096];
                int count = -1;
                // Writes only count bytes per chunk, so a short last read adds no leftover buffer
                // bytes.
                while ((count = inputStream.read(buffer)) != -1)
                    outputStream.write(buffer, 0, count);
            } finally {
                inputStream.close();
            }

            outputStream.close();

            return outputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty one;
     * delete results are ignored and true is returned on every path.
     */
    public static boolean deleteRecursively(String fileName) {
        try {
            File f = new File(fileName);
            // 是否是目录
            if (!f.isDirectory()) {
                // 删除硬盘的文件
                f.delete();
            } else if (f.isDirectory()) {
                String templist[] = f.list();
                File temp = null;
                for (int i = 0; i < templist.length; i++) {
                    temp = new File(fileName, templist[i]);
                    // 判断是文件还是目录
                    if (!temp.isDirectory()) {
                        temp.delete();
                        System.out.println(temp.getAbsolutePath() + "删除文件成功");
                    }
                    // 递归
                    else if (temp.isDirectory()) {
                        // Recurses with the child path so that subdirectory is emptied before its
                        // own delete.
                        deleteRecursively(fileName + "/" + templist[i]);
                    }
                }
                System.out.println(f.getAbsolutePath() + "删除成功");
                f.delete();
            }
        } catch (Exception e) {
            System.out.println("deletefile() Exception:" + e.getMessage());
        }

        return true;
    }

    public static byte[] readBytes(File file) {
        return readFileBytes(file);
    }
}
