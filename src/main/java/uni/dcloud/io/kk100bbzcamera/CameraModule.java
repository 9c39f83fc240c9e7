/*
 * Exposes three JS-callable methods that each store the caller's callback in its own field and
 * open MainActivity for a result with a different Action. onActivityResult uses the request code
 * to pick which stored callback to invoke, passing an object whose only key, "result", is a status
 * string derived from the activity's result code. CameraModuleInstaller.onCreateDelay runs before
 * every launch. A second call to the same method before the first returns overwrites the stored
 * callback.
 */
package uni.dcloud.io.kk100bbzcamera;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.entity.UploadingArgs;
import com.drarenia.library.kkcamera.ui.main.Action;
import com.drarenia.library.kkcamera.ui.main.MainActivity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

public class CameraModule extends UniDestroyableModule {
    /**
     * Request codes given to startActivityForResult; onActivityResult switches on them to route
     * each result to the matching callback.
     */
    private static final int REQUEST_SHOOT = 1;
    private static final int REQUEST_OPEN_ALBUM = 2;
    private static final int REQUEST_CREATE_PANO = 3;

    /**
     * Each callback stays stored after it is invoked and is only replaced by the next call to the
     * same method.
     */
    private UniJSCallback shootCallback;
    private UniJSCallback openAlbumCallback;
    private UniJSCallback createPanoCallback;

    // 拍摄照片
    @UniJSMethod(uiThread = true)
    public void shoot(com.alibaba.fastjson.JSONObject param, UniJSCallback callback) {
        // Without an Activity context startActivityForResult is unavailable, so the call does
        // nothing and the callback is never invoked.
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity ){

            shootCallback = callback;
            CameraModuleInstaller.onCreateDelay();

            Intent intent = MainActivity.buildIntent(mUniSDKInstance.getContext(), Action.SHOOTING,null);
            ((Activity)mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_SHOOT);
        }
    }

    // 打开相册
    @UniJSMethod(uiThread = true)
    public void openAlbum(com.alibaba.fastjson.JSONObject param, UniJSCallback callback) {
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity ){

            openAlbumCallback = callback;
            CameraModuleInstaller.onCreateDelay();

            Intent intent = MainActivity.buildIntent(mUniSDKInstance.getContext(), Action.PANORAMA_MANAGEMENT,null);
            ((Activity)mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_OPEN_ALBUM);
        }
    }

    // 发布全景
    @UniJSMethod(uiThread = true)
    public void createPano(com.alibaba.fastjson.JSONObject param, UniJSCallback callback) {
        if(mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity ){

            createPanoCallback = callback;
            CameraModuleInstaller.onCreateDelay();

            // panoInfo travels as its own JSON string: {"panoInfo":{"id":1}} gives panoInfoSource
            // {"id":1}, and a missing key leaves it null.
            JSONObject panoInfo = param.containsKey("panoInfo") ? param.getJSONObject("panoInfo") : null;
            String panoInfoSource = panoInfo != null ? panoInfo.toJSONString() : null;
            // The whole param is bound to UploadingArgs by field name, and panoInfoSource is then
            // set explicitly, replacing whatever the binding produced.
            UploadingArgs uploadingArgs = JSONObject.parseObject(param.toJSONString(),UploadingArgs.class);
            uploadingArgs.setPanoInfoSource(panoInfoSource);

            Intent intent = MainActivity.buildIntent(mUniSDKInstance.getContext(), Action.PANORAMA_UPLOADING, uploadingArgs);
            ((Activity)mUniSDKInstance.getContext()).startActivityForResult(intent, REQUEST_CREATE_PANO);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for request codes not listed here are ignored.
        switch (requestCode){
            case REQUEST_SHOOT:
                if(shootCallback != null){

                    com.alibaba.fastjson.JSONObject result = resultCode2Result(resultCode,data);
                    shootCallback.invoke(result);
                }
                break;
            case REQUEST_OPEN_ALBUM:
                if(openAlbumCallback != null){

                    com.alibaba.fastjson.JSONObject result = resultCode2Result(resultCode,data);
                    openAlbumCallback.invoke(result);
                }
                break;
            case REQUEST_CREATE_PANO:
                if(createPanoCallback != null){

                    com.alibaba.fastjson.JSONObject result = resultCode2Result(resultCode,data);
                    createPanoCallback.invoke(result);
                }
                break;
        }
    }

    /**
     * Only the result code is mapped; data is not read. For example, resultCode -100 yields
     * {"result":"-100"}.
     */
    private com.alibaba.fastjson.JSONObject resultCode2Result(int resultCode, Intent data){

        com.alibaba.fastjson.JSONObject result = new com.alibaba.fastjson.JSONObject();
        // Activity.RESULT_OK maps to "1". RESULT_CANCELED (0) and any unlisted code map
        // to "0".
        if(resultCode == Activity.RESULT_OK){
            result.put("result","1");
        }else if(resultCode == -100){
            result.put("result","-100");
        }else {
            result.put("result","0");
        }
        return result;
    }

    /**
     * Nothing is released here, so the stored callbacks stay referenced for as long as the module
     * object lives.
     */
    @Override
    public void destroy() {

    }
}
