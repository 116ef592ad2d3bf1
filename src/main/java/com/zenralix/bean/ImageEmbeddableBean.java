package com.zenralix.bean;

/**
 * One picture attached to an item; thumbnail is its address.
 */
public class ImageEmbeddableBean {
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }
}
