package com.drarenia.library.kkcamera.retrofit.api;

import com.google.gson.JsonObject;
import com.drarenia.library.kkcamera.entity.AppResponse;
import com.drarenia.library.kkcamera.entity.UploadPhotoResult;

import io.reactivex.rxjava3.core.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 应用自己的接口
 */
public interface AppService {

    //region 照片

    /**
     * 上传图片
     * @param url 接口地址
     * @param file 文件
     * @param imgName 文件名称
     * @return AppResponse
     */
    @Multipart
    @POST
    Single<AppResponse<UploadPhotoResult>> uploadPhoto(@Url String url, @Part MultipartBody.Part file, @Part("Imgname") RequestBody imgName);

    //endregion


    //region 照片组

    /**
     * 完成一组照片
     * @param url 接口地址
     * @param jsonObject 对象
     * @return AppResponse
     */
    @POST
    Single<AppResponse> completePhotoGroup(@Url String url,@Body JsonObject jsonObject);

    //endregion
}
