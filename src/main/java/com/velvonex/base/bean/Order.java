/*
 * A mutable order that the game fills and ChannelApi.pay sends to the server. velvonexOrderId is
 * set from the server's placeOrder response before the order is queued for polling and handed to
 * the payment side. OrderDao writes it to its table and rebuilds it from there.
 */
package com.velvonex.base.bean;

import java.io.Serializable;

/**
 * 订单信息，金额单位为分
 */
public class Order implements Serializable {
    /**
     * Empty until pay gets a successful placeOrder response; OrderDao stores it as order_id, the
     * key for arrival and retry updates.
     */
    private String velvonexOrderId;
    private String cpOrderId;
    /**
     * In fen, so 6.00 is stored as 600.
     */
    private int money;
    /**
     * May be null; OrderDao then leaves pay_type to the table default.
     */
    private String payType;
    private String productId;
    private String productName;
    private String productDescription;
    private int productCount;
    private String notifyUrl;
    private String payExtraData;
    /**
     * Has only a setter; OrderDao sets it to false on each order it loads.
     */
    private boolean arrived;

    public String getVelvonexOrderId() {
        return velvonexOrderId;
    }

    public void setVelvonexOrderId(String velvonexOrderId) {
        this.velvonexOrderId = velvonexOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getPayExtraData() {
        return payExtraData;
    }

    public void setPayExtraData(String payExtraData) {
        this.payExtraData = payExtraData;
    }

    public void setArrived(boolean arrived) {
        this.arrived = arrived;
    }
}
