/*
 * Holds one product's identity and price in public mutable fields, which a platform mapper fills
 * in. toString writes every field on one line.
 */
package cn.belretra.overseas.core.billing.model;

/**
 * 多渠道统一商品模型
 * 用于规范化不同渠道的商品信息
 */
public class UnifiedProduct {
    public String productId;
    public String type;
    public String name;
    public String title;
    public String description;
    public long priceMicros;      // Google micros
    public String currency;       // ISO 4217
    /**
     * GoogleProductMapper does not set this field, so products from that mapper keep the default
     * value 0.
     */
    public int price;
    public String formattedPrice; // Google formatted price string
    public String offerToken;     // Google offerToken

    /**
     * GoogleProductMapper sets this to the lower-case string "google", not to a BillingPlatform
     * constant.
     */
    public String platform;
    /**
     * Set by GoogleProductMapper to priceMicros divided by 10000, so 1,990,000 micros gives 199.
     */
    public int amount;

    @Override
    public String toString() {
        return "UnifiedProduct{" +
                "productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", priceMicros=" + priceMicros +
                ", currency='" + currency + '\'' +
                ", price=" + price +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", offerToken='" + offerToken + '\'' +
                ", platform='" + platform + '\'' +
                ", amount=" + amount +
                '}';
    }
}
