/*
 * Parses a device's file-list reply into either a flat list of file names or a list of photo
 * records, and stores it in protected fields. It then notifies the subclass through onListUpdated,
 * followed by onCommandFinished. The reply's version field picks the format: versions 1 and 2 read
 * a fileList array of objects, and any other value, including a missing one read as 0, reads a
 * fileName array of strings. Failures are handled by the base class before handleResponse runs.
 */
package com.bralelor.camera.library.handler;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bralelor.camera.library.cameramanager.HZCameraEvent;
import com.bralelor.camera.library.cameramanager.HZCameraManager;
import com.bralelor.camera.library.cameramanager.HZFirmwareInfoModel;
import com.bralelor.camera.library.cameramanager.HZICameraCommandResultCallback;
import com.bralelor.camera.library.command.CameraUtils;
import com.bralelor.camera.library.connection.JsonResponse;
import com.bralelor.camera.library.connection.Protocol;
import com.bralelor.camera.library.connection.Response2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理FileList协议
 * <p/>
 */
public abstract class FileListHandler  extends CommandResultHandler {

    /**
     * Set only by flat-format replies; a photo-list reply leaves the previous value in place, so
     * subclasses should read the field that matches the last reply.
     */
    protected ArrayList<String> fileNames = null;
    /**
     * Set only by version 1 or 2 replies; a flat-format reply does not clear it.
     */
    protected ArrayList<HZCameraManager.HZPhotoName> photoNames = null;

    protected abstract void onListUpdated();

    protected abstract void onCommandFinished(HZCameraEvent event);

    protected FileListHandler(HZICameraCommandResultCallback.IFailureCallback callback) {
        super(callback);
    }

    @Override
    public boolean handleResponse(Protocol.Incoming incoming) {
        Response2 resp = (Response2) incoming;

        // 当且仅当是消息回复的时候处理
        if (resp.getType() != 5) {
            // Other reply types are consumed without touching either list or calling the subclass
            // hooks.
            return true;
        }

        JSONObject json = ((JsonResponse) resp).json;

        int version = json.optInt("version", 0);
        if (version == 2) {
            this.photoNames = this.parsePhotoList(json);
        } else if (version == 1) {
            this.photoNames = this.parsePhotoList(json);
        } else {
            // Empty or missing entries are dropped, and a missing array gives an empty list rather
            // than null.
            JSONArray jsonFileNames = json.optJSONArray("fileName");
            ArrayList<String> fileNames = new ArrayList<String>();
            if (jsonFileNames != null) {
                for (int i = 0; i < jsonFileNames.length(); ++i) {
                    String name = jsonFileNames.optString(i);
                    if (!TextUtils.isEmpty(name)) {
                        fileNames.add(name);
                    }
                }
            }
            this.fileNames = fileNames;
        }

        // The fields are assigned before this call, so onListUpdated sees the new data.
        onListUpdated();

        HZCameraEvent event = CameraUtils.toCameraEvent(resp.getMessageName());
        onCommandFinished(event);
        return true;
    }

    /**
     * Builds one HZPhotoName per object in fileList, skipping non-object entries and entries
     * without a fileName; a missing fileList gives an empty list. imgType defaults to normal.
     */
    private ArrayList<HZCameraManager.HZPhotoName> parsePhotoList(JSONObject json) {
        JSONArray jsonPhotoList = json.optJSONArray("fileList");
        ArrayList<HZCameraManager.HZPhotoName> result = new ArrayList<HZCameraManager.HZPhotoName>();
        if (jsonPhotoList != null) {
            for (int i = 0; i < jsonPhotoList.length(); ++i) {
                JSONObject photo = jsonPhotoList.optJSONObject(i);
                if (photo != null) {
                    String name = photo.optString("fileName", "");
                    String type = photo.optString("imgType", "normal");

                    String extText = null;
                    // photoInfo holds Base64 text without line wrapping; if it is absent or cannot
                    // be decoded, mExtText stays null and the photo is still listed.
                    String base64ExtText = photo.optString("photoInfo", "");
                    if (!TextUtils.isEmpty(base64ExtText)) {
                        try {
                            byte[] bytes = Base64.decode(base64ExtText, Base64.NO_WRAP);
                            extText = CameraUtils.bytesToString(bytes);
                        } catch (IllegalArgumentException e) {
                            Log.w("PhotoListParser", "Invalid extension text format.");
                        }
                    }

                    // With no default given, optString returns an empty string when thumbnail is
                    // missing.
                    String base64Thumbnail = photo.optString("thumbnail");

                    ArrayList<String> multipleFileNameArr = null;
                    String singleFileName = null;
                    // getPicType maps loading-mode values, written as decimal strings, to arrays
                    // of file names. Only the first non-empty name of the kSingle array is kept,
                    // while the kMultiple array is kept whole. If getPicType or a key is missing,
                    // the matching field stays null.
                    JSONObject jsonGetPicType = photo.optJSONObject("getPicType");
                    if (jsonGetPicType != null) {
                        JSONArray singleJsonArr = jsonGetPicType.optJSONArray(String.valueOf(HZFirmwareInfoModel.HZPhotoLoadingMode.kSingle.getValue()));
                        ArrayList<String>  singleFileNameArr = this.parseFileNameList(singleJsonArr);
                        if (singleFileNameArr != null && singleFileNameArr.size() > 0) {
                            singleFileName = singleFileNameArr.get(0);
                        }

                        JSONArray multipleJsonArr = jsonGetPicType.optJSONArray(String.valueOf(HZFirmwareInfoModel.HZPhotoLoadingMode.kMultiple.getValue()));
                        multipleFileNameArr = this.parseFileNameList(multipleJsonArr);
                    }

                    HZCameraManager.HZPhotoName item = new HZCameraManager.HZPhotoName();
                    item.mName = name;
                    item.setType(type);
                    item.mExtText = extText;
                    item.mBase64Thumbnail = base64Thumbnail;
                    item.mMultipleFileNameArr = multipleFileNameArr;
                    item.mSingleFileName = singleFileName;

                    if (!TextUtils.isEmpty(name)) {
                        result.add(item);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns null for a null array but an empty list for an array with no non-empty strings, so
     * an absent key stays distinct from an empty one; for example ["a", "", "b"] gives [a, b].
     */
    private ArrayList<String> parseFileNameList(JSONArray jsonArr) {
        ArrayList<String> result = null;
        if (jsonArr != null) {
            result = new ArrayList<String>();
            for (int ii = 0; ii < jsonArr.length(); ii++) {
                String fileName = jsonArr.optString(ii);
                if (!TextUtils.isEmpty(fileName)) {
                    result.add(fileName);
                }
            }
        }

        return result;
    }
}
