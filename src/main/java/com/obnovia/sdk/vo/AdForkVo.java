/*
 * Carries one product entry that Gson fills from JSON; each SerializedName fixes the JSON key for
 * its field, and the getters and setters only read and write those fields. Every field uses a
 * reference or boxed type, so a key absent from the JSON leaves null rather than 0 or false.
 */
package com.obnovia.sdk.vo;

import com.google.gson.annotations.SerializedName;

public class AdForkVo {


    /**
     * The annotation value is the JSON key, so renaming the Java field keeps the mapping as long
     * as this value is unchanged.
     */
    @SerializedName("categoryName")
    public String categoryName;
    @SerializedName("isFreeShipping")
    public Boolean isFreeShipping;
    @SerializedName("isRocket")
    public Boolean isRocket;
    @SerializedName("productId")
    public Long productId;
    @SerializedName("productImage")
    public String productImage;
    @SerializedName("productName")
    public String productName;
    /**
     * Unboxing getProductPrice, getRank, getProductId or the Boolean getters into primitives
     * throws NullPointerException when the key was missing.
     */
    @SerializedName("productPrice")
    public Integer productPrice;
    @SerializedName("productUrl")
    public String productUrl;
    @SerializedName("rank")
    public Integer rank;

    /**
     * Plain field access; the fields are public too, so callers can skip these methods entirely.
     */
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
