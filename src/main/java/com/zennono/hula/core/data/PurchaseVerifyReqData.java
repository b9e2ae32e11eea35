package com.zennono.hula.core.data;

/**
 * A store purchase to verify: {code, poid, signature, autoRenewing, packageName, productId,
 * purchaseTime, purchaseState, orderId, purchaseToken}. code is the billing result code.
 */
public class PurchaseVerifyReqData extends CommonGeneralReqData {

    public void setCode(String code) {
        put("code", code);
    }

    public void setPoid(int poid) {
        put("poid", poid);
    }

    public void setSignature(String signature) {
        put("signature", signature);
    }

    public void setAutoRenewing(boolean autoRenewing) {
        put("autoRenewing", autoRenewing);
    }

    public void setPackageName(String packageName) {
        put("packageName", packageName);
    }

    public void setProductId(String productId) {
        put("productId", productId);
    }

    public void setPurchaseTime(long purchaseTime) {
        put("purchaseTime", purchaseTime);
    }

    public void setPurchaseState(int purchaseState) {
        put("purchaseState", purchaseState);
    }

    public void setOrderId(String orderId) {
        put("orderId", orderId);
    }

    public void setPurchaseToken(String purchaseToken) {
        put("purchaseToken", purchaseToken);
    }

}
