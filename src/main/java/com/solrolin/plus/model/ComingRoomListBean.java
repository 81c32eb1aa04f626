package com.solrolin.plus.model;

import java.util.List;

/**
 * Data of the upcoming-rooms answer: the rooms not yet over and the banners.
 */
public class ComingRoomListBean {
    private List<ClassRoomBean> testList;
    private List<BannerBean> bannerList;

    public List<ClassRoomBean> getTestList() {
        return testList;
    }

    public void setTestList(List<ClassRoomBean> testList) {
        this.testList = testList;
    }

    public List<BannerBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerBean> bannerList) {
        this.bannerList = bannerList;
    }
}
