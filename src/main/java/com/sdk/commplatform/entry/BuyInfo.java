package com.sdk.commplatform.entry;

/**
 * An order of UniPay: the game's serial, the product, its price and count, and the texts shown
 * while paying.
 */
public class BuyInfo {

    private String serial;
    private String productId;
    private String productName;
    private double productPrice;
    private double productOrginalPrice;
    private int count;
    private String payDescription;
    private String description;

    public String getSerial() { return serial; }
    public void setSerial(String serial) { this.serial = serial; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }
    public double getProductPrice() { return productPrice; }
    public void setProductPrice(double productPrice) { this.productPrice = productPrice; }
    public double getProductOrginalPrice() { return productOrginalPrice; }
    public void setProductOrginalPrice(double productOrginalPrice) { this.productOrginalPrice = productOrginalPrice; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public String getPayDescription() { return payDescription; }
    public void setPayDescription(String payDescription) { this.payDescription = payDescription; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
