/*
 * Converts SDK data objects into the bean types the attribution plugin takes: role data into
 * RoleInfoBean and payment parameters into OrderInfoBean. Both methods also read the user id from
 * MNWSDK's current token, and the payment amount passes through fenToYuan on the way.
 */
package com.zentelio.open.attribution;

import com.miniw.sdk.bean.OrderInfoBean;
import com.miniw.sdk.bean.RoleInfoBean;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.UserExtraData;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DataAdapterHelper {

    public static final String ORDER_TYPE_NORMAL = "1"; //普通订单
    /**
     * Order type values that adapterPaymentData passes unchanged to OrderInfoBean.setOrderType.
     */
    public static final String ORDER_TYPE_CHEAT = "2";  //1表示普通订单，2表示疑似欺诈订单

    public static RoleInfoBean adapterRoleData(UserExtraData data) {
        RoleInfoBean roleInfoBean = new RoleInfoBean();
        // 将上报数据类型映射为归因角色上报类型
        switch (data.getDataType()) {
            // Data type 3 becomes role type 1, 2 stays 2, and 4 becomes 3; any other data type
            // leaves setType uncalled.
            case 3:
                roleInfoBean.setType(1);
                break;
            case 2:
                roleInfoBean.setType(2);
                break;
            case 4:
                roleInfoBean.setType(3);
                break;
        }
        roleInfoBean.setId(data.getRoleID());
        roleInfoBean.setLevel(data.getRoleLevel());
        roleInfoBean.setNickname(data.getRoleName());
        // Server id, create time and level-up time are turned into text with String.valueOf,
        // because the bean takes strings.
        roleInfoBean.setSid(String.valueOf(data.getServerID()));
        roleInfoBean.setUserId(MNWSDK.getInstance().getUToken().getUserId());
        roleInfoBean.setRoleCreateTime(String.valueOf(data.getRoleCreateTime()));
        roleInfoBean.setRoleLevelUpTime(String.valueOf(data.getRoleLevelUpTime()));
        roleInfoBean.setServerName(data.getServerName());

        return roleInfoBean;
    }

    public static OrderInfoBean adapterPaymentData(MNWPayParams params, String orderType) {
        OrderInfoBean orderInfoBean = new OrderInfoBean();
        orderInfoBean.setOrderID(params.getOrderID());
        orderInfoBean.setProductDesc(params.getProductDesc());
        // The amount arrives in fen and is stored as text in yuan, for example 1999 becomes 19.99.
        orderInfoBean.setCpOrderMoney(fenToYuan(params.getAmount()));
        orderInfoBean.setOther(params.getExtension());
        orderInfoBean.setProductName(params.getProductName());
        orderInfoBean.setProductId(params.getProductId());
        orderInfoBean.setUserid(MNWSDK.getInstance().getUToken().getUserId());
        orderInfoBean.setRoleId(params.getRoleId());
        orderInfoBean.setRoleLevel(String.valueOf(params.getRoleLevel()));
        orderInfoBean.setRoleName(params.getRoleName());
        orderInfoBean.setRoleServiceId(params.getServerId());
        orderInfoBean.setRoleServiceName(params.getServerName());
        orderInfoBean.setOrderType(orderType);
        return orderInfoBean;
    }

    /**
     * Divides by 100 to scale 2 with HALF_UP. An int number of fen has at most two decimal places
     * in yuan, so no rounding happens: 5 gives 0.05 and -150 gives -1.50. toPlainString keeps the
     * result free of exponent notation.
     */
    public static String fenToYuan(int fen) {
        BigDecimal fenAmount = new BigDecimal(fen);
        BigDecimal divisor = new BigDecimal(100);
        BigDecimal yuanAmount = fenAmount.divide(divisor, 2, RoundingMode.HALF_UP);
        return yuanAmount.toPlainString();
    }
}
