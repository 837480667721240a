/*
 * Encrypts local files, stores them on an HDFS depository, and records their metadata and
 * operation logs on a chain through ChainDataUtil. init must succeed first, because it sets the
 * config and HDFS client that every transfer method and async variant reads. upload encrypts the
 * file and pushes it to a URL built from the configured address and directory, then writes an
 * AES-encrypted ChainFile record under the caller's key. download reads that record back, fetches
 * the file into a local directory and decrypts it with the stored key. Each synchronous method
 * turns FEException and IOException into a failed OperationResult, and each async variant runs its
 * synchronous twin on the configured executor and passes the result to a callback.
 */
package com.alvovia.fe.manager;

import com.gyblockchain.servicecenter.hdfsservice.HDFSFileService;
import com.alvovia.fe.exception.FEException;
import com.alvovia.fe.model.ChainFile;
import com.alvovia.fe.model.ChainResult;
import com.alvovia.fe.model.ChainUploadParam;
import com.alvovia.fe.model.FileAuthorize;
import com.alvovia.fe.model.FileInfo;
import com.alvovia.fe.model.OperationResult;
import com.alvovia.fe.utils.ChainDataUtil;
import com.alvovia.fe.utils.EncryptionUtil;
import com.alvovia.fe.utils.FileUtil;
import com.alvovia.fe.utils.LogUtil;
import com.alvovia.fe.utils.StringUtil;

import java.io.File;
import java.io.IOException;

import javax.annotation.Nonnull;

//公开方法的登录校验由 Check 切面织入
public class FEServerImp implements FEService {
    /**
     * Set only by a successful init; until then it is null, so upload, download and the async
     * methods need init to have returned true.
     */
    private FEConfig mConfig;
    private HDFSFileService mHDFSFileService;
    /**
     * Both depository settings are validated before anything is stored, so a rejected config
     * returns false and leaves the previous fields as they were.
     */
    @Override
    public boolean init(@Nonnull FEConfig config) {
        if (!StringUtil.hdfsUrlValid(config.getDepositoryURL())) {
            printlnErr("未设置远程服务地址或该地址无效");
            return false;
        }
        if (!StringUtil.notEmpty(config.getDepositoryDirPath())) {
            printlnErr("未设置远程目录地址");
            return false;
        }
        mConfig = config;
        mHDFSFileService = new HDFSFileService();
        return true;
    }

    /**
     * Steps run in a fixed order: key check, local file check, chain existence check, encryption,
     * HDFS transfer, chain record, then log. A key already on the chain stops the call before any
     * encryption or transfer.
     */
    @Override
    public OperationResult<FileInfo> upload(@Nonnull ChainUploadParam chainUploadParam) {
        FileInfo fileInfo = new FileInfo();
        try {
            if (!StringUtil.notEmpty(chainUploadParam.getKey())) {
                throw new FEException("无效的文件唯一识别Key");
            }
            fileInfo.setKey(chainUploadParam.getKey());
            File localFile = chainUploadParam.getUploadFile();
            if (localFile == null) {
                throw new FEException("找不到本地文件");
            } else if (!localFile.exists()) {
                throw new FEException("找不到本地文件[" + localFile.getAbsolutePath() + "]");
            } else if (localFile.isDirectory()) {
                throw new FEException("无法上传文件夹[" + localFile.getAbsolutePath() + "]");
            }
            //记录上传文件本地路径
            fileInfo.setLocalPath(localFile.getAbsolutePath());
            //检查文件Key在链上是否存在
            final ChainResult chainResult = ChainDataUtil.checkFileOnTheChain(chainUploadParam.getKey(), FileEncryption.getInstance().getChain().getUserId());
            // A successful lookup means the key is already recorded, so only a failed lookup lets
            // the upload continue.
            if (!chainResult.failed()) {
                throw new FEException("文件[Key: " + chainUploadParam.getKey() + "]已上链");
            }
            //加密上传文件得到一个临时加密文件
            File uploadFileTemp = FileUtil.encFile(localFile, FileEncryption.getInstance().getFileEncryptKey());
            //上传文件到服务器
            final String fileURL = mConfig.getDepositoryURL()
                    + mConfig.getDepositoryDirPath()
                    + "/" + uploadFileTemp.getName();
            //服务器上已存在该文件时不再上传
            if (!mHDFSFileService.exists(fileURL)) {
                // A remote file with the same encrypted name is reused. Only when it is absent is
                // the temp file sent, and a false return aborts before anything is written to the
                // chain.
                if (!mHDFSFileService.upload(uploadFileTemp.getAbsolutePath(), fileURL)) {
                    throw new FEException("文件上传失败");
                }
            }
            //删除无用的文件
            uploadFileTemp.delete();
            //准备FileInfo上链
            final ChainFile chainFile = new ChainFile();
            // The record carries the file encryption key itself, which download later reads back
            // as the secret key. The whole record string is then AES-encrypted with the separate
            // file-info key before being stored under the caller's key.
            chainFile.setAppId(FileEncryption.getInstance().getChain().getAppId().toString());
            chainFile.setOwnerId(FileEncryption.getInstance().getChain().getUserId());
            // The temp file was deleted above, but File.getName only reads the stored path, so the
            // name is still available.
            chainFile.setFileName(uploadFileTemp.getName());
            chainFile.setFileURL(fileURL);
            chainFile.setSecretKey(FileEncryption.getInstance().getFileEncryptKey());
            String encryptData = EncryptionUtil.aesEncrypt(chainFile.toString(), FileEncryption.getInstance().getFileInfoEncryptKey());
            final ChainResult fileUpChainResult = ChainDataUtil.fileInfoUpChain(chainUploadParam.getKey(), encryptData);
            if (fileUpChainResult.failed())
                throw new FEException(fileUpChainResult.getErr());
            //记录日志上链
            final ChainResult uploadLogResult = ChainDataUtil.logFileUploadChain(uploadFileTemp.getName());
            if (uploadLogResult.failed())
                throw new FEException(uploadLogResult.getErr());
            // fileInfo holds the key and local path; on failure it carries whatever was set before
            // the error.
            return OperationResult.success(fileInfo);
        } catch (FEException e) {
            printlnErr(e);
            return OperationResult.failed(e.getMessage(), fileInfo);
        } catch (IOException e) {
            printlnErr(e);
            return OperationResult.failed("文件上传失败", fileInfo);
        }
    }

    /**
     * Returns at once; the upload and the callback both run on a thread of the configured
     * executor.
     */
    @Override
    public void uploadAsyn(@Nonnull ChainUploadParam chainUploadParam, @Nonnull FECallback callback) {
        mConfig.getExecutorService().execute(() -> {
            OperationResult<FileInfo> opr = upload(chainUploadParam);
            callback.uploadResult(opr);
        });
    }

    /**
     * The order is directory check, chain record lookup, file-name check, HDFS fetch, download
     * log, XOR decryption, decode log, then the swap of the temp file into place.
     */
    @Override
    public OperationResult<FileInfo> download(@Nonnull String key, @Nonnull String fileOwnerId, @Nonnull String downloadDirPath) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setKey(key);
        try {
            //检查目录是否有效
            File directory = new File(downloadDirPath);
            if (!directory.exists() || !directory.isDirectory()) {
                throw new FEException("无效的下载路径[" + downloadDirPath + "]");
            }
            //获取信息
            final ChainFile chainFile = ChainDataUtil.queryFileChain(key, fileOwnerId);
            // The downloaded file and its decrypted copy both sit in the target directory and are
            // named from the chain record. The "temp_" prefix keeps the plaintext apart until the
            // final rename.
            final File fileTemp = new File(directory, chainFile.getFileName());
            final File fileDecTemp = new File(directory, "temp_" + chainFile.getFileName());
            // A recorded name such as "../x" resolves outside the directory and is rejected before
            // anything is fetched.
            if (!isInsideDirectory(directory, fileTemp) || !isInsideDirectory(directory, fileDecTemp)) {
                throw new FEException("无效的文件名[" + chainFile.getFileName() + "]");
            }
            //下载文件
            if (!mHDFSFileService.download(chainFile.getFileURL(), directory.getAbsolutePath())) {
                throw new FEException("文件下载失败");
            }
            //上报日志下载
            final ChainResult downloadLogResult = ChainDataUtil.logFileDownloadChain(chainFile.getFileName());
            if (downloadLogResult.failed())
                throw new FEException(downloadLogResult.getErr());
            //解密文件
            FileUtil.xorCalculation(fileTemp, fileDecTemp, chainFile.getSecretKey());
            //上报日志解密
            final ChainResult decodeLogResult = ChainDataUtil.logFileDecodeChain(chainFile.getFileName());
            if (decodeLogResult.failed())
                throw new FEException(decodeLogResult.getErr());
            // The encrypted copy is removed and the decrypted temp takes its name, so the returned
            // path is directory/fileName.
            fileTemp.delete();
            fileDecTemp.renameTo(fileTemp);
            fileInfo.setLocalPath(fileTemp.getAbsolutePath());
            return OperationResult.success(fileInfo);
        } catch (FEException e) {
            printlnErr(e);
            return OperationResult.failed(e.getMessage(), fileInfo);
        } catch (IOException e) {
            printlnErr(e);
            return OperationResult.failed("文件下载失败", fileInfo);
        }
    }

    @Override
    public void downloadAsyn(@Nonnull String key, @Nonnull String fileOwnerId, @Nonnull String downloadDirPath,
                             @Nonnull FECallback callback) {
        mConfig.getExecutorService().execute(() -> {
            OperationResult<FileInfo> opr = download(key,fileOwnerId,downloadDirPath);
            callback.downloadResult(opr);
        });
    }

    /**
     * Only an empty key is rejected locally; all other checks happen on the chain, and the result
     * value is true on success and false on failure.
     */
    @Override
    public OperationResult<Boolean> authorize(@Nonnull FileAuthorize fileAuthorize) {
        try {
            if (!StringUtil.notEmpty(fileAuthorize.getKey())) {
                throw new FEException("无效的文件唯一识别Key");
            }
            //向链端提交文件授权部分配置信息,如果通行则返回链上操作结果
            final ChainResult chainResult = ChainDataUtil.fileAuthorize(fileAuthorize);
            if (chainResult.failed())
                throw new FEException(chainResult.getErr());
            return OperationResult.success(true);
        } catch (FEException e) {
            printlnErr(e);
            return OperationResult.failed(e.getMessage(), false);
        }
    }

    @Override
    public void authorizeAsyn(@Nonnull FileAuthorize fileAuthorize, @Nonnull FECallback callback) {
        mConfig.getExecutorService().execute(() -> {
            OperationResult<Boolean> opr = authorize(fileAuthorize);
            callback.authorizeResult(opr);
        });
    }


    /**
     * Canonical paths resolve "..", "." and symlinks before the comparison. Path.startsWith
     * matches whole name elements, so with base /data the target /data/a.txt passes, while /data
     * itself, /data2/x and /data/../etc/x fail.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        File base = directory.getCanonicalFile();
        File target = file.getCanonicalFile();
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    /**
     * Logging depends on the singleton's mLogSwitch. When it is off, the error is not logged and
     * only the OperationResult carries the message.
     */
    private void printlnErr(String msg) {
        if (FileEncryption.getInstance().mLogSwitch)
            LogUtil.e("FileEncryptionError[{}]", msg);
    }

    /**
     * Unlike the String variant, this one also prints the stack trace to standard error.
     */
    private void printlnErr(Exception e) {
        if (FileEncryption.getInstance().mLogSwitch) {
            LogUtil.e("FileEncryptionError[{}]", e.getMessage());
            e.printStackTrace();
        }
    }
}
