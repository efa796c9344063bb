// Stand-in for the attribution SDK's order bean (not the vendor's code).
package com.miniw.sdk.bean;

/**
 * Thirteen order fields, written only by setters and read only by toString, which
 * showSwitchPayment logs; unset fields print as 'null' inside quotes.
 */
public class OrderInfoBean {
    private String orderID;
    private String productDesc;
    private String cpOrderMoney;
    private String other;
    private String productName;
    private String productId;
    private String userid;
    private String roleId;
    private String roleLevel;
    private String roleName;
    private String roleServiceId;
    private String roleServiceName;
    private String orderType;

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setCpOrderMoney(String cpOrderMoney) {
        this.cpOrderMoney = cpOrderMoney;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleServiceId(String roleServiceId) {
        this.roleServiceId = roleServiceId;
    }

    public void setRoleServiceName(String roleServiceName) {
        this.roleServiceName = roleServiceName;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    @Override
    public String toString() {
        return "OrderInfoBean{orderID='" + orderID + "', productDesc='" + productDesc + "', cpOrderMoney='" + cpOrderMoney
                + "', other='" + other + "', productName='" + productName + "', productId='" + productId
                + "', userid='" + userid + "', roleId='" + roleId + "', roleLevel='" + roleLevel
                + "', roleName='" + roleName + "', roleServiceId='" + roleServiceId
                + "', roleServiceName='" + roleServiceName + "', orderType='" + orderType + "'}";
    }
}
