/*
 * Holds the five data sources built at startup and hands each one out through an accessor of the
 * same name. It only stores references: it has no setters, so the set is fixed after construction,
 * and it adds no logic or caching of its own. CameraModuleInstaller builds one instance and keeps
 * it in a static field.
 */
package com.drarenia.library.kkcamera.data;

import com.drarenia.library.kkcamera.data.source.PhotoLocalDataSource;
import com.drarenia.library.kkcamera.data.source.PhotoRemoteDataSource;
import com.drarenia.library.kkcamera.data.source.ShootingLocalDataSource;
import com.drarenia.library.kkcamera.data.source.ThetaCameraDataSource;
import com.drarenia.library.kkcamera.data.source.XhwCameraDataSource;

public class DataRepository {
    private PhotoRemoteDataSource photoRemoteDataSource;
    private ThetaCameraDataSource thetaCameraDataSource;
    private XhwCameraDataSource xhwCameraDataSource;
    private PhotoLocalDataSource photoLocalDataSource;

    public PhotoRemoteDataSource photoRemoteDataSource() {
        return photoRemoteDataSource;
    }

    public ThetaCameraDataSource thetaCameraDataSource() {
        return thetaCameraDataSource;
    }

    public XhwCameraDataSource xhwCameraDataSource() {
        return xhwCameraDataSource;
    }

    public PhotoLocalDataSource photoLocalDataSource() {
        return photoLocalDataSource;
    }

    private ShootingLocalDataSource shootingLocalDataSource;

    public ShootingLocalDataSource shootingLocalDataSource() {
        return shootingLocalDataSource;
    }

    /**
     * Takes all five sources at once. None is checked for null, so a null argument shows up only
     * when the result of its accessor is used.
     */
    public DataRepository(PhotoRemoteDataSource photoRemoteDataSource, ThetaCameraDataSource thetaCameraDataSource, XhwCameraDataSource xhwCameraDataSource, PhotoLocalDataSource photoLocalDataSource, ShootingLocalDataSource shootingLocalDataSource) {
        this.photoRemoteDataSource = photoRemoteDataSource;
        this.thetaCameraDataSource = thetaCameraDataSource;
        this.xhwCameraDataSource = xhwCameraDataSource;
        this.photoLocalDataSource = photoLocalDataSource;
        this.shootingLocalDataSource = shootingLocalDataSource;
    }
}
