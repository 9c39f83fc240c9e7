/*
 * Connects to the Theta camera in two chained steps and reports progress through LiveData. The
 * first step connects through the repository's Theta data source. The second step runs only after
 * the first succeeds and sets camera options from a request whose first field is "image" and whose
 * other fields are null. The observer publishes a connecting state on start, code 1 with a success
 * message when both steps succeed, and code 0 with the error's message if either step fails.
 */
package com.drarenia.library.kkcamera.ui.shooting.theta;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.ConnectResult;
import com.drarenia.library.kkcamera.entity.ThetaSetOptionsRequest;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

public class ThetaConnectorViewModel extends BaseViewModel {

    /**
     * This is read from the static CameraModuleInstaller field when the view model is constructed,
     * so that field must be set before then.
     */
    private DataRepository dataRepository;

    public ThetaConnectorViewModel(Application application) {
        super(application);
        dataRepository = CameraModuleInstaller.dataRepository;
    }

    public MutableLiveData<ConnectResult> connect() {
        // Each call builds its own LiveData and starts a new connection, so callers should observe
        // the returned instance and not call again for updates.
        MutableLiveData<ConnectResult> liveData = new MutableLiveData<>();
        dataRepository.thetaCameraDataSource()
                .connectCamera()
                .flatMap(o -> {
                    ThetaSetOptionsRequest request = new ThetaSetOptionsRequest(
                            "image",
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                    );
                    return dataRepository.thetaCameraDataSource().setCameraOptions(request);
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<Object>() {

                    @Override
                    protected void onStart() {
                        super.onStart();
                        // The connecting state is published first, so the screen has a message
                        // before any result arrives.
                        liveData.setValue(new ConnectResult(ConnectResult.CONNECTING, "连接相机中"));
                    }

                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        liveData.setValue(new ConnectResult(1, "相机已连接成功"));
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // The message comes straight from the throwable and may be null.
                        liveData.setValue(new ConnectResult(0, t.getMessage()));
                    }

                });
        return liveData;
    }

}
