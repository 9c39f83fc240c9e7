/*
 * Builds Retrofit proxies for two HTTP APIs, each backed by its own new OkHttpClient with a
 * TLSSocketFactory, fixed timeouts, RxJava3 call adapting and Gson conversion. The constructor's
 * logEnabled flag decides, on every later create call, whether a logging interceptor is added that
 * sends each message to XLog under the tag "接口". Only the AppService client also gets
 * AppInterceptor. No client is cached, so each create call starts a separate connection pool.
 */
package com.drarenia.library.kkcamera.retrofit;

import com.elvishew.xlog.XLog;
import com.drarenia.library.kkcamera.retrofit.api.AppService;
import com.drarenia.library.kkcamera.retrofit.api.ThetaService;
import com.drarenia.library.kkcamera.retrofit.interceptor.AppInterceptor;
import com.fenmenex.library.appkit.http.interceptor.SdkLogInterceptor;
import com.fenmenex.library.appkit.http.tls.TLSSocketFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * retrofit 接口模块
 */
public class RetrofitModule {
    /**
     * 日志标记
     */
    private static final String LOG_TAG = "接口";

    /**
     * Set only by the constructor; it is read at build time, so it affects only clients created
     * after construction.
     */
    private boolean logEnabled;

    public RetrofitModule(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    /**
     * 构造 AppService 对象
     * @param baseUrl baseUrl
     * @return AppService
     */
    public AppService createAppService(String baseUrl) {
        // OkHttp runs application interceptors in the order they are added. The log interceptor is
        // added after AppInterceptor, so it sees requests as AppInterceptor passes them on.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS) // 设置超时时间为 60 秒
                .readTimeout(60, TimeUnit.SECONDS) // 设置超时时间为 60 秒
                .writeTimeout(60, TimeUnit.SECONDS) // 设置超时时间为 60 秒
                .sslSocketFactory(new TLSSocketFactory(), TLSSocketFactory.DEFAULT_TRUST_MANAGERS) // 设置证书
                .addInterceptor(new AppInterceptor()); // 设置自定义拦截器
        // With logging off, the client has only AppInterceptor, and nothing is written to XLog.
        if(logEnabled) {
            builder.addInterceptor(new SdkLogInterceptor() {
                @Override
                protected void log(String message) {
                    XLog.tag(LOG_TAG).d(message);
                }
            }); // 设置 log拦截器
        }

        OkHttpClient client = builder.build();

        // AppService methods take a full @Url, so baseUrl here mainly has to be a valid URL for
        // Retrofit.Builder, which rejects one that cannot be parsed.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())   // 添加 rxjava 适配器
                .addConverterFactory(GsonConverterFactory.create()) // 添加 Gson 转换器
                .build();

        return retrofit.create(AppService.class);
    }

    /**
     * 构造 Theta 服务接口
     * @param baseUrl baseUrl
     * @return ThetaService
     */
    public ThetaService createThetaService(String baseUrl) {
        // The connect timeout is 3 seconds rather than 60, so an unreachable camera address fails
        // quickly. Reads and writes still get 60 seconds, which gives room for streamed image
        // downloads.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .sslSocketFactory(new TLSSocketFactory(), TLSSocketFactory.DEFAULT_TRUST_MANAGERS);// 设置证书

        if(logEnabled) {
            builder.addInterceptor(new SdkLogInterceptor() {
                @Override
                protected void log(String message) {
                    XLog.tag(LOG_TAG).d(message);
                }
            }); // 设置 log拦截器
        }

        OkHttpClient client = builder.build();
        // ThetaService paths such as "osc/info" are relative and resolve against this baseUrl,
        // while downloadImage passes its own full URL.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .client(client)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())   // 添加 rxjava 适配器
                .addConverterFactory(GsonConverterFactory.create()) // 添加 Gson 转换器
                .build();

        return retrofit.create(ThetaService.class);
    }
}
