/*
 * Fills the scene table with twelve room names for testing and reports the result in a toast. The
 * insert runs on the IO scheduler, and its result comes back on the main thread, where the toast
 * is shown.
 */
package com.drarenia.library.kkcamera.utils;

import android.app.Application;

import com.hjq.toast.ToastUtils;
import com.drarenia.library.kkcamera.room.RoomModule;
import com.drarenia.library.kkcamera.room.dao.SceneDao;
import com.drarenia.library.kkcamera.room.entity.SceneEntity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.observers.DisposableSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class TestUtils {

    public static void prefillDb(Application app){
        // Each call opens the database file kkcamera.db through a new RoomModule.
        SceneDao dao = new RoomModule(app).createAppDatabase("kkcamera.db").sceneDao();

        String[] names = {"玄关","客厅","餐厅","厨房","卧室","主卫","次卫","大厅","儿童房","次卧","主卧","儿童房"};
        List<SceneEntity> entities = new ArrayList<>();
        // Each entity gets only a name, and its other fields keep their defaults.
        for(int i=0;i<names.length;i++){
            String name = names[i];
            SceneEntity entity = new SceneEntity();
            entity.name = name;
            entities.add(entity);
        }

        dao.insert(entities)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableSingleObserver<List<Long>>() {
                    @Override
                    public void onSuccess(List<Long> rowIds) {
                        // rowIds holds one id per inserted entity, so a full insert reports 12.
                        ToastUtils.show("填充完成, 一共" + rowIds.size() + "个数据");
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The message comes from the Throwable, so the toast shows only whatever
                        // text the error carries.
                        ToastUtils.show("填充失败, 原因:" + e.getMessage());
                    }
                });
    }

}
