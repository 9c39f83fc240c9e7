/*
 * Supplies the folder list and paged photo lists for the picking screen, converting local media
 * pages into Panorama pages. Each call returns a new LiveData holding a Result: code 1 with the
 * data on success, or code 0 with the throwable's message on failure, set through the UI scheduler
 * transformer. getPanoramas reads the selected folder from a LiveData, so setFolder must come
 * before refreshPanoramas or loadMorePanoramas. refreshPanoramas restarts at page 1 and
 * loadMorePanoramas asks for the page after the last one that succeeded. Starting a page request
 * disposes any previous one still pending.
 */
package com.drarenia.library.kkcamera.ui.uploading;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.drarenia.library.kkcamera.CameraModuleInstaller;
import com.drarenia.library.kkcamera.base.BaseSingleObserver;
import com.drarenia.library.kkcamera.base.BaseViewModel;
import com.drarenia.library.kkcamera.data.DataRepository;
import com.drarenia.library.kkcamera.entity.Page;
import com.drarenia.library.kkcamera.entity.Panorama;
import com.drarenia.library.kkcamera.entity.Result;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.entity.LocalMediaFolder;
import com.fenmenex.library.appkit.rxjava.SingleObserverUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemAlbumPickingViewModel extends BaseViewModel {

    /*当前的文件夹对象*/
    private MutableLiveData<LocalMediaFolder> folderSelectedLiveData = new MutableLiveData<>();
    /*当前加载的页码*/
    private int pageIndex;
    /*用于中断加载页码的对象*/
    private BaseSingleObserver panoramasObserver;
    /*数据仓库*/
    private DataRepository dataRepository = CameraModuleInstaller.dataRepository;

    public SystemAlbumPickingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 获取文件夹列表
     *
     * @return 返回文件夹列表的集合
     */
    public MutableLiveData<Result<List<LocalMediaFolder>>> getImageFolders() {
        // A fresh LiveData per call, so each caller observes only the result of its own request.
        MutableLiveData<Result<List<LocalMediaFolder>>> liveData = new MutableLiveData<>();
        dataRepository.photoLocalDataSource()
                .getLocalImageFolders()
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(new BaseSingleObserver<List<LocalMediaFolder>>() {
                    @Override
                    public void onSuccess(List<LocalMediaFolder> localMediaFolders) {
                        super.onSuccess(localMediaFolders);
                        liveData.setValue(new Result<>(1, "获取成功", localMediaFolders));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        liveData.setValue(new Result<>(0, throwable.getMessage()));
                    }
                });
        return liveData;
    }

    /**
     * 获取默认文件夹对象
     *
     * @return 返回 bucketId 为 -1 的文件夹，没有时返回第一个文件夹，列表为空时为空
     */
    public MutableLiveData<LocalMediaFolder> getDefaultFolder(List<LocalMediaFolder> folders) {
        MutableLiveData<LocalMediaFolder> liveData = new MutableLiveData<>();

        LocalMediaFolder defaultFolder = null;
        if (folders != null) {
            for (int i = 0; i < folders.size(); i++) {
                LocalMediaFolder folder = folders.get(i);
                // The first folder is kept as a fallback until a folder with bucket id -1 is
                // found. Example: [X(5), Y(-1), Z] first takes X, then Y matches and the loop
                // stops, giving Y. With no -1 the result is X, and a null or empty list gives
                // null.
                if (i == 0) {
                    defaultFolder = folder;
                }
                if (folder.getBucketId() == -1) {
                    defaultFolder = folder;
                    break;
                }
            }
        }

        // Set synchronously, so an observer added right after this call receives the folder at
        // once.
        liveData.setValue(defaultFolder);
        return liveData;
    }

    /**
     * 获取当前显示的文件夹对象
     */
    public MutableLiveData<LocalMediaFolder> getFolder() {
        return folderSelectedLiveData;
    }

    /**
     * 设置当前显示的文件夹对象
     */
    public void setFolder(LocalMediaFolder folder) {
        this.folderSelectedLiveData.setValue(folder);
    }

    /**
     * 获取指定页码的全景照片
     *
     * @param pageIndex 页码
     * @return 返回对应的页面数据
     */
    private MutableLiveData<Result<Page<Panorama>>> getPanoramas(int pageIndex) {

        // Only one page request is kept: a pending one is disposed so it cannot deliver after a
        // newer request starts.
        if (panoramasObserver != null) {
            if (!panoramasObserver.isDisposed()) {
                panoramasObserver.dispose();
            }
            panoramasObserver = null;
        }

        MutableLiveData<Result<Page<Panorama>>> liveData = new MutableLiveData<>();

        // 找到当前目录
        LocalMediaFolder folder = folderSelectedLiveData.getValue();
        // The folder is read when the request starts, so a folder must have been set before
        // paging.
        dataRepository.photoLocalDataSource()
                .getLocalImagePage(folder.getBucketId(), pageIndex)
                .map(localMediaPage -> {
                    Page<Panorama> panoramaPage = new Page<>();
                    panoramaPage.setCurrentPage(localMediaPage.getCurrentPage());
                    panoramaPage.setMore(localMediaPage.isMore());

                    List<Panorama> panoramas = new ArrayList<>();

                    List<LocalMedia> localMedias = localMediaPage.getList();
                    if (localMedias != null) {
                        for (LocalMedia localMedia : localMedias) {
                            Panorama panorama = new Panorama();
                            // Each local media item becomes a Panorama with the scene name "未命名"
                            // and the media's real path; a null media list gives a page with an
                            // empty list.
                            panorama.setScene("未命名");
                            panorama.setPath(localMedia.getRealPath());
                            panoramas.add(panorama);
                        }
                    }

                    panoramaPage.setList(panoramas);
                    return panoramaPage;
                })
                .compose(SingleObserverUtils.applyUIScheduler(this))
                .subscribe(panoramasObserver = new BaseSingleObserver<Page<Panorama>>() {
                    @Override
                    public void onSuccess(Page<Panorama> panoramaPage) {
                        super.onSuccess(panoramaPage);
                        // Cleared on completion so the next request does not try to dispose a
                        // finished observer.
                        panoramasObserver = null;

                        // 暂存当前页码
                        SystemAlbumPickingViewModel.this.pageIndex = panoramaPage.getCurrentPage();

                        liveData.setValue(new Result<>(1, "获取成功", panoramaPage));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        panoramasObserver = null;
                        liveData.setValue(new Result<>(0, throwable.getMessage()));
                    }
                });

        return liveData;
    }

    /**
     * 重新加载第一页的数据
     */
    public MutableLiveData<Result<Page<Panorama>>> refreshPanoramas() {
        // The page number is reset before the request, so after a failed refresh the next
        // load-more asks for page 2.
        pageIndex = 1;
        return getPanoramas(pageIndex);
    }

    /**
     * 加载下一页的数据
     */
    public MutableLiveData<Result<Page<Panorama>>> loadMorePanoramas() {
        // The page number is not changed here; it moves only when this page succeeds.
        return getPanoramas(pageIndex + 1);
    }
}
