package com.zenralix.entity;

/**
 * The addresses of the home page's banner pictures.
 */
public class AdImgEntity extends BaseEntity {
    private String[] urls;

    public String[] getUrls() {
        return urls;
    }
}
