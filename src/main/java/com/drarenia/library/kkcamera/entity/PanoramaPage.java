/*
 * One page of a paged panorama listing: the items on it, its page number, whether further pages
 * remain, and whether fetching it succeeded.
 */
package com.drarenia.library.kkcamera.entity;

import com.drarenia.library.kkcamera.base.BaseBean;

import java.util.List;

public class PanoramaPage extends BaseBean {

    private List<Panorama> panoramas;
    private int currentPage;
    private boolean more;
    private boolean success;

    /**
     * Stores the list reference as given, without copying it.
     */
    public PanoramaPage(List<Panorama> panoramas, int currentPage, boolean more, boolean success) {
        this.panoramas = panoramas;
        this.currentPage = currentPage;
        this.more = more;
        this.success = success;
    }

    /**
     * Leaves panoramas null, currentPage 0 and both flags false, so a bare instance reads as a
     * failed page with nothing after it.
     */
    public PanoramaPage() {

    }

    public List<Panorama> getPanoramas() {
        return panoramas;
    }

    public void setPanoramas(List<Panorama> panoramas) {
        this.panoramas = panoramas;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
