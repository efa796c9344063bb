/*
 * A plain mutable record of one completed store purchase: a provider fills it through setters, and
 * its consumer reads it through getters. It holds no logic and checks none of its values, so any
 * field may still be null when it is read.
 */
package cn.belretra.overseas.core.billing.model;

/**
 * Store-neutral purchase record a provider hands to PurchaseCallback.onSuccess.
 * productType: 0 for inapp, 2 for subs. accountId is the SDK user id, profileId the merge order id.
 */
public class PurchaseResult {
    private String packageName;
    private String productId;
    /**
     * An unset record reads 0 here, the same value as an in-app purchase.
     */
    private int productType;
    private String purchaseToken;
    private String accountId;
    private String profileId;
    private String invoiceId;

    /**
     * Leaves every String null and productType 0 until the setters run.
     */
    public PurchaseResult() {
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public void setInvoiceId(String invoiceId) {
        this.invoiceId = invoiceId;
    }

    @Override
    public String toString() {
        // Prints every field, purchaseToken included, with Strings in single quotes; a null field
        // prints as the text null between them, e.g. invoiceId='null'.
        return "PurchaseResult{" +
                "packageName='" + packageName + '\'' +
                ", productId='" + productId + '\'' +
                ", productType=" + productType +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", accountId='" + accountId + '\'' +
                ", profileId='" + profileId + '\'' +
                ", invoiceId='" + invoiceId + '\'' +
                '}';
    }
}
