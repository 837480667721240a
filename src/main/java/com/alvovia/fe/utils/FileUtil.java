/*
 * File helpers for naming and transforming local files: resolving names from paths or URLs,
 * building a content-addressed remote name from a file's MD5, and XOR-ing a file byte by byte into
 * another file. encFile builds a timestamped sibling path and hands it to xorCalculation. Because
 * XOR with the same key is its own inverse, running xorCalculation again on the output with the
 * same key restores the original bytes.
 */
package com.alvovia.fe.utils;

import com.alvovia.fe.aop.Check;
import com.alvovia.fe.manager.FileEncryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import org.apache.commons.codec.digest.DigestUtils;

public class FileUtil {

    /**
     * 获取文件名，包含后缀名
     *
     * @param localPath 本地文件路径
     * @return fileName
     */
    public static String obtainFileName(String localPath) {
        // Returns null both for a blank path and for a path that does not exist, so callers cannot
        // tell the two cases apart.
        if (localPath == null || localPath.trim().length() == 0) return null;
        File file = new File(localPath);
        if (file.exists())
            return file.getName();
        return null;
    }

    /**
     * 生成远程文件名
     *
     * @param appId   当前应用包名
     * @param srcFile 本地文件
     * @return 远程文件名
     */
    public static String generateRemoteFileName(String appId, File srcFile) {
        // Returns null when the file is missing or when reading it for the MD5 fails.
        if (!srcFile.exists()) return null;
        try (FileInputStream in = new FileInputStream(srcFile.getAbsolutePath())) {
            String fileMD5 = DigestUtils.md5Hex(in);

            String remoteFileName = srcFile.getName();
            // Only the part after the last dot is kept as the extension, e.g. "report.tar.gz"
            // becomes appId_<md5>.gz; a name without a dot gets no extension.
            if (remoteFileName.contains(".")) {
                remoteFileName = appId + "_" + fileMD5 + remoteFileName.substring(remoteFileName.lastIndexOf("."));
            } else {
                remoteFileName = appId + "_" + fileMD5;
            }
            return remoteFileName;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 从URL中获取文件名，即最后一个 / 之后的部分
     *
     * @param href 文件href地址
     * @return fileName
     */
    public static String obtainFileNameFromURL(String href) {
        if (href == null || href.trim().length() == 0) return null;
        // E.g. ".../docs/a.txt" gives "a.txt"; a trailing slash gives an empty string, and a
        // string without slashes is returned unchanged.
        if (href.contains("/")) {
            href = href.substring(href.lastIndexOf("/") + 1);
        }
        return href;
    }

    /**
     * 将源文件的每个字节与key异或后写入目标文件
     *
     * @param srcFile 源文件
     * @param enc     目标文件
     * @param key     异或使用的字节
     * @return 目标文件
     * @throws IOException 读写失败
     */
    @Check
    public static File xorCalculation(File srcFile, File enc, byte key) throws IOException {
        String logPre = "文件异或计算失败![{}]";
        // A missing source or a target that cannot be created is only logged, and enc is returned
        // unwritten, so the return value alone does not signal failure.
        if (!srcFile.exists()) {
            LogUtil.e(logPre, "找不到源文件");
            return enc;
        }
        if (!enc.exists()) {
            try {
                if (!enc.createNewFile()) {
                    LogUtil.e(logPre, "无法创建文件");
                    return enc;
                }
            } catch (IOException e) {
                LogUtil.e(logPre, "无法创建文件");
                return enc;
            }
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            // FileOutputStream truncates an existing target, so any earlier contents of enc are
            // replaced.
            out = new FileOutputStream(enc);
            int l;
            byte[] bufferBefore = new byte[1024];
            // A separate output buffer leaves the read buffer intact. Only the first l bytes are
            // XOR-ed and written, so a short final read of, e.g., 300 bytes writes exactly 300.
            byte[] bufferAfter = new byte[1024];
            while ((l = in.read(bufferBefore)) > -1) {
                for (int i = 0; i < l; i++) {
                    bufferAfter[i] = (byte) (bufferBefore[i] ^ key);
                }
                out.write(bufferAfter, 0, l);
            }
            out.flush();
        } catch (Exception e) {
            LogUtil.e(logPre, e.getMessage());
            // Read and write errors are logged and rethrown, while the finally block still closes
            // both streams.
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return enc;
    }

    public static File encFile(File srcFile, byte key) throws IOException {
        String encFileName = String.format(Locale.CHINA, "%s_%d_%s",
                FileEncryption.getInstance().getChain().getAppId(),
                System.currentTimeMillis(),
                srcFile.getName());
        // The target sits beside the source and is named appId_millis_originalName, e.g.
        // app1_<millis>_a.txt, so calls made in different milliseconds do not overwrite each
        // other.
        String encFilePath = srcFile.getParentFile().getAbsolutePath() + "/" + encFileName;

        return xorCalculation(srcFile, new File(encFilePath), key);
    }
}
