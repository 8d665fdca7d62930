// Stand-in for Bazaar's in-app billing helper class Purchase (the store's billing service cannot
// be had here): an owned item. The stand-in never sells one, so none is made.
package ir.cafebazaar.pardakht.InAppBillingService.util;

public class Purchase {
    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    private long purchaseTime;
    private String token;
    private String signature;

    public String getItemType() { return itemType; }

    public String getOrderId() { return orderId; }

    public String getPackageName() { return packageName; }

    public String getSku() { return sku; }

    public long getPurchaseTime() { return purchaseTime; }

    public String getToken() { return token; }

    public String getSignature() { return signature; }
}
