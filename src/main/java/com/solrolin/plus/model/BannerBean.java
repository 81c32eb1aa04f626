package com.solrolin.plus.model;

/**
 * One banner picture of the classroom tab.
 */
public class BannerBean {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
