package com.alvovia.fe.manager;

import com.alvovia.fe.model.ChainUploadParam;
import com.alvovia.fe.model.FileAuthorize;
import com.alvovia.fe.model.FileInfo;
import com.alvovia.fe.model.OperationResult;

import javax.annotation.Nonnull;

/**
 * 文件加密存储服务：上传、下载与授权
 */
public interface FEService {

    /**
     * 设置远程存储
     *
     * @param config 配置。参照{@link FEConfig}
     * @return 配置有效与否
     */
    boolean init(@Nonnull FEConfig config);

    /**
     * 加密文件，保存到远程存储，文件信息与日志上链
     *
     * @param chainUploadParam 上传参数
     * @return 操作结果
     */
    OperationResult<FileInfo> upload(@Nonnull ChainUploadParam chainUploadParam);

    void uploadAsyn(@Nonnull ChainUploadParam chainUploadParam, @Nonnull FECallback callback);

    /**
     * 从链上取得文件信息，下载并解密到本地目录
     *
     * @param key             文件唯一识别Key
     * @param fileOwnerId     文件拥有者的用户id
     * @param downloadDirPath 本地目录
     * @return 操作结果
     */
    OperationResult<FileInfo> download(@Nonnull String key, @Nonnull String fileOwnerId, @Nonnull String downloadDirPath);

    void downloadAsyn(@Nonnull String key, @Nonnull String fileOwnerId, @Nonnull String downloadDirPath,
                      @Nonnull FECallback callback);

    /**
     * 授权其他用户访问文件
     *
     * @param fileAuthorize 授权信息
     * @return 操作结果
     */
    OperationResult<Boolean> authorize(@Nonnull FileAuthorize fileAuthorize);

    void authorizeAsyn(@Nonnull FileAuthorize fileAuthorize, @Nonnull FECallback callback);
}
