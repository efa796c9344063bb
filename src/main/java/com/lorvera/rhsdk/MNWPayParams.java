/*
 * Serializable holder for payment request data: product, role, server, order and pricing fields
 * with getters and setters. Most String setters log an error through MNWLogger when given null,
 * but they still store the null. wrapPayAmount resolves the charge in cents, falling back to the
 * deprecated price. getServerNotifyUrl pulls a notification address out of the JSON remark, and
 * info builds a multi-line dump of the fields for logging.
 */
package com.lorvera.rhsdk;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 类：MNWPayParams 支付参数
 * 描述：游戏客户端支付使用的商品或账户相关参数 .
 */
public class MNWPayParams implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized objects be read back as long as the fields stay
     * compatible. Changing it breaks reading objects written under the old value.
     */
    private static final long serialVersionUID = 12L;

    private int payType; // 支付方式
    private int amount; // 总金额，单位/分 优先于price
    private String currency;

    @Deprecated
    private int price;
    private int buyNum;           // 计费-购买物品的数量
    private int coinNum;          // 计费-兑换币的数量
    private int ratio;            // 计费-兑换比例,即游戏币与rmb的兑换比例

    private int roleLevel;        // 角色等级

    private String orderID;       // 订单号
    private int payModel;
    private int payPlatform;      // 支付平台
    private String productId;      // 计费-道具id/礼包id
    private String productName;    // 计费-道具/礼包的名称，如200元宝
    private String productDesc;    // 计费-道具/礼包的说明
    private String serverId;       // 服务器id
    private String serverName; // 服务器名字

    private String roleId;        // 角色id
    private String roleName;      // 角色名称
    private String payNotifyUrl;   // 支付结果通知的url
    private String attach;        // 透传数据
    private String extension;     // 扩展参数
    private String vip;           // VIP等级
    private String remark;

    private String prePayId;
    private String cpOrderId;//cp的订单
    /**
     * Stored only through its setter and getter; neither wrapPayAmount nor info reads it.
     */
    private int productPrice;

    public MNWPayParams() {

    }

    /**
     * Creates and catches a Throwable only to read back its message. The net effect is one
     * MNWLogger.e line such as "error:productId is null", logged whatever the debug flag. It never
     * throws, so the caller's assignment always runs.
     */
    private void logIfNull(String param, String name) { // 参数为null时输出错误日志
        if (param == null) {
            try {
                throw new Throwable("error:" + name);
            } catch (Throwable throwable) {
                String message = throwable.getMessage();
                MNWLogger.getInstance().e(message);
            }
        }
    }

    public String getProductId() {
        return productId;
    }

    /**
     * 设置道具ID
     *
     * @param productId 道具ID
     */
    public void setProductId(String productId) {
        logIfNull(productId, "productId is null");
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    /**
     * 设置商品名称
     *
     * @param productName 商品名称
     */
    public void setProductName(String productName) {
        logIfNull(productName, "productName is null");
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    /**
     * 设置道具/礼包的说明
     */
    public void setProductDesc(String productDesc) {
        logIfNull(productDesc, "productDesc is null");
        this.productDesc = productDesc;
    }

    @Deprecated
    public void setPrice(int price) {
        this.price = price;
    }

    @Deprecated
    public int getPrice() {
        return price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    /**
     * 设置商品的数量
     *
     * @param buyNum
     */
    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getCoinNum() {
        return coinNum;
    }

    /**
     * 设置道具/礼包对应的游戏币数
     *
     * @param coinNum
     */
    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * 设置充值游戏服务器ID
     *
     * @param serverId 服务器ID
     */
    public void setServerId(String serverId) {
        logIfNull(serverId, "serverId is null");
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    /**
     * 设置角色id
     *
     * @param roleId 角色id
     */
    public void setRoleId(String roleId) {
        logIfNull(roleId, "roleId is null");
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    /**
     * 设置角色名称
     *
     * @param roleName 角色名称
     */
    public void setRoleName(String roleName) {
        logIfNull(roleName, "roleName is null");
        this.roleName = roleName;
    }

    /**
     * 设置充值的游戏角色等级
     *
     * @param roleLevel 角色等级
     */
    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getAttach() {
        return attach;
    }

    /**
     * 设置透传数据
     *
     * @param attach
     */
    public void setAttach(String attach) {
        // Unlike most String setters here, this one and setExtension, setCpOrderId, setPrePayId
        // and setCurrency accept null without logging.
        this.attach = attach;
    }

    public String getExtension() {
        return extension;
    }

    /**
     * 设置扩展数据
     *
     * @param extension 透传数据字段
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getRatio() {
        return ratio;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        logIfNull(serverName, "serverName is null");
        this.serverName = serverName;
    }

    public String getVip() {
        return vip;
    }

    /**
     * 设置角色VIP等级
     *
     * @param vip
     */
    public void setVip(String vip) {
        logIfNull(vip, "vip is null");
        this.vip = vip;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    /**
     * 设置支付结果异步通知的url
     */
    public void setPayNotifyUrl(String payNotifyUrl) {
        logIfNull(payNotifyUrl, "payNotifyUrl is null");
        this.payNotifyUrl = payNotifyUrl;
    }

    public String getOrderID() {
        return orderID;
    }

    /**
     * 设置订单id
     */
    public void setOrderID(String orderID) {
        logIfNull(orderID, "orderID is null");
        this.orderID = orderID;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * 设置订单备注信息，json格式，其中 notify_url 为服务器通知地址
     *
     * @param remark
     */

    public void setRemark(String remark) {
        // getServerNotifyUrl later parses this value as JSON, so a remark that is not a JSON
        // object yields no notify address.
        logIfNull(remark, "remark is null");
        this.remark = remark;
    }

    public int getPayType() {
        return payType;
    }

    /**
     * 设置支付方式
     *
     * @param payType 支付方式
     */
    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayPlatform() {
        return payPlatform;
    }

    /**
     * 设置支付平台
     *
     * @param payPlatform 支付平台
     */
    public void setPayPlatform(int payPlatform) {
        this.payPlatform = payPlatform;
    }

    public int getPayModel() {
        return payModel;
    }

    /**
     * 设置支付模式
     *
     * @param payModel 支付模式
     */

    public void setPayModel(int payModel) {
        this.payModel = payModel;
    }

    private boolean isNewPay;

    public boolean isNewPay() {
        return isNewPay;
    }

    public void setNewPay(boolean newPay) {
        isNewPay = newPay;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getPrePayId() {
        return prePayId;
    }

    /**
     * 设置支付的预支付订单id
     *
     * @param prePayId
     */
    public void setPrePayId(String prePayId) {
        this.prePayId = prePayId;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * 设置币种，如“CNY”，“USD”
     *
     * @param currency
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * 设置支付金额，单位/分
     *
     * @param amount
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * 获取Pay实体，每个字段以\n 分割的键值对
     *
     * @return Pay实体字符串形式
     */
    public String info() {
        // Each field goes on its own line, for example "支付参数：\n productId=p1\n productName=null";
        // unset Strings print as "null" and unset ints as 0. remark and productPrice are not part
        // of the dump.
        String info = "支付参数：";

        info = info.concat("\n productId=" + productId);
        info = info.concat("\n productName=" + productName);
        info = info.concat("\n productDesc=" + productDesc);
        info = info.concat("\n price=" + price);
        info = info.concat("\n ratio=" + ratio);
        info = info.concat("\n buyNum=" + buyNum);
        info = info.concat("\n coinNum=" + coinNum);

        info = info.concat("\n serverId=" + serverId);
        info = info.concat("\n serverName=" + serverName);
        info = info.concat("\n roleId=" + roleId);
        info = info.concat("\n roleName=" + roleName);
        info = info.concat("\n roleLevel=" + roleLevel);

        info = info.concat("\n payNotifyUrl=" + payNotifyUrl);
        info = info.concat("\n vip=" + vip);
        info = info.concat("\n orderID=" + orderID);
        info = info.concat("\n attach=" + attach);
        info = info.concat("\n extension=" + extension);

        info = info.concat("\n payType=" + payType);
        info = info.concat("\n payPlatform=" + payPlatform);
        info = info.concat("\n payModel=" + payModel);
        info = info.concat("\n isNewPay=" + isNewPay);
        info = info.concat("\n cpOrderId=" + cpOrderId);

        info = info.concat("\n prePayId=" + prePayId);
        info = info.concat("\n currency=" + currency);

        info = info.concat("\n amount=" + amount);
        return info;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public int getProductPrice() {
        return productPrice;
    }

    /**
     * 获取支付金额，未设置amount时按price换算为分
     *
     * @return
     */
    public int wrapPayAmount() {
        // With no amount set, the deprecated price is taken as whole units and scaled by 100; for
        // example, price 6 gives 600. The result is written back to amount, so later getAmount
        // calls return it too. An explicit amount is returned unchanged even when price is also
        // set.
        if (amount == 0) {
            amount = price * 100;
        }
        return amount;
    }


    /**
     * 从remark中读取服务器通知地址 notify_url
     * @return
     */

    public String getServerNotifyUrl() {
        // Returns "" when remark is empty, is not valid JSON, or has no "notify_url" key; parse
        // errors are printed and swallowed. A found value is logged through MNWLogger.t, which
        // ignores the debug flag.
        String snu = "";
        try {
            if (!TextUtils.isEmpty(remark)) {
                JSONObject js = new JSONObject(remark);
                snu = js.optString("notify_url");
                MNWLogger.getInstance().t("snu:" + snu);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return snu;
    }


}
