package com.obnovia.sdk.vo;

import q9.b_2;

public class AdForkVo {


    @b_2("categoryName")
    public String categoryName;
    @b_2("isFreeShipping")
    public Boolean isFreeShipping;
    @b_2("isRocket")
    public Boolean isRocket;
    @b_2("productId")
    public Long productId;
    @b_2("productImage")
    public String productImage;
    @b_2("productName")
    public String productName;
    @b_2("productPrice")
    public Integer productPrice;
    @b_2("productUrl")
    public String productUrl;
    @b_2("rank")
    public Integer rank;

    public String getCategoryName() {
        return categoryName;
    }

    public Boolean getIsFreeShipping() {
        return isFreeShipping;
    }

    public Boolean getIsRocket() {
        return isRocket;
    }

    public Long getProductId() {
        return productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductName() {
        return productName;
    }

    public Integer getProductPrice() {
        return productPrice;
    }

    public String getProductUrl() {
        return productUrl;
    }

    public Integer getRank() {
        return rank;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setIsFreeShipping(Boolean isFreeShipping) {
        this.isFreeShipping = isFreeShipping;
    }

    public void setIsRocket(Boolean isRocket) {
        this.isRocket = isRocket;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(Integer productPrice) {
        this.productPrice = productPrice;
    }

    public void setProductUrl(String productUrl) {
        this.productUrl = productUrl;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }
}
