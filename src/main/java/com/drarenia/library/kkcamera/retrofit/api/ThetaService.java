package com.drarenia.library.kkcamera.retrofit.api;

import com.drarenia.library.kkcamera.entity.ThetaCheckCaptureStatusRequest;
import com.drarenia.library.kkcamera.entity.ThetaCommandResponse;
import com.drarenia.library.kkcamera.entity.ThetaDeleteRequest;
import com.drarenia.library.kkcamera.entity.ThetaGetOptionsRequest;
import com.drarenia.library.kkcamera.entity.ThetaInfoResponse;
import com.drarenia.library.kkcamera.entity.ThetaListFilesRequest;
import com.drarenia.library.kkcamera.entity.ThetaSetOptionsRequest;
import com.drarenia.library.kkcamera.entity.ThetaStartSessionRequest;
import com.drarenia.library.kkcamera.entity.ThetaStateResponse;
import com.drarenia.library.kkcamera.entity.ThetaTakePictureRequest;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Theta 相机接口
 */
public interface ThetaService {

    //region 基础照相功能

    /**
     * 信息
     * @return ThetaInfoResponse
     */
    @GET("osc/info")
    Observable<ThetaInfoResponse> getInfo();


    /**
     * 状态
     * @return ThetaStateResponse
     */
    @POST("osc/state")
    Single<ThetaStateResponse> getState();

    /**
     * 开始会话
     * @param body 参数
     * @return ThetaCommandResponse
     */
    @POST("osc/commands/execute")
    Single<ThetaCommandResponse> startSession(@Body ThetaStartSessionRequest body);



    /**
     * 查询照相状态
     * @param body 参数
     * @return ThetaCommandResponse
     */
    @POST("osc/commands/status")
    Single<ThetaCommandResponse> checkCaptureStatus(@Body ThetaCheckCaptureStatusRequest body);

    //endregion


    //region 文件相关

    /**
     * 列出文件
     * @param body 参数
     * @return ThetaCommandResponse
     */
    @POST("osc/commands/execute")
    Single<ThetaCommandResponse> listFiles(@Body ThetaListFilesRequest body);

    /**
     * 下载图像
     * @param fileUrl 地址
     * @return 二进制
     */
    @Streaming
    @GET
    Single<ResponseBody> downloadImage(@Url String fileUrl);


    /**
     * 删除
     * @param body 参数
     * @return ThetaCommandResponse
     */
    @POST("osc/commands/execute")
    Single<ThetaCommandResponse> delete(@Body ThetaDeleteRequest body);
    //endregion


    //region 配置相关

    /**
     * 设置配置项
     * @param body 参数
     * @return ThetaCommandResponse
     */
    @POST("osc/commands/execute")
    Single<ThetaCommandResponse> setOptions(@Body ThetaSetOptionsRequest body);

    /**
     * 获取选项
     * @param body 参数
     * @return ThetaCommandResponse
     */
    @POST("osc/commands/execute")
    Single<ThetaCommandResponse> getOptions(@Body ThetaGetOptionsRequest body);
    //endregion


    //region 照相

    /**
     * 拍摄图片
     * @param body 拍摄的请求的参数
     * @return ThetaCommandResponse
     */
    @POST("osc/commands/execute")
    Single<ThetaCommandResponse> takePicture(@Body ThetaTakePictureRequest body);
    //endregion
}
