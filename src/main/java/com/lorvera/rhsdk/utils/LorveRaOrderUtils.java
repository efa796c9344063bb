/*
 * Builds a payment order from the pay parameters and the logged-in user's token, signs it, and
 * posts it to the order endpoint on the SDK host. It then turns the JSON reply into a
 * LorveRaOrderBean. getOrder chooses the third-party channel id and pay method, fills a sorted
 * parameter map, signs it, and passes the response to parseOrderResult. Both methods return null
 * on any failure, and a failed server result also shows a tip to the user.
 */
package com.lorvera.rhsdk.utils;

import android.text.TextUtils;

import com.lorvera.rhsdk.MNWLogger;
import com.lorvera.rhsdk.MNWPayParams;
import com.lorvera.rhsdk.MNWSDK;
import com.lorvera.rhsdk.bean.LorveRaOrderBean;
import com.lorvera.rhsdk.plugin.MNWPay;
import com.lorvera.rhsdk.recreate.util.AppErrorUtil;
import com.lorvera.rhsdk.verify.UToken;

import java.util.TreeMap;

import org.json.JSONObject;

public class LorveRaOrderUtils {
	//创建订单url
	private static final String ORDER_URL;
	static {
		// Computed once when the class loads, so the SDK host must already be set before this
		// class is first used; later host changes are not seen.
		ORDER_URL = MNWSDK.getInstance().getHostURL() + "/json/order/createOrder";
	}
	
	/**
	 * 创建订单
	 * 
	 * @param payParams 订单参数
	 * @return 订单结果
	 */
	
	public static LorveRaOrderBean getOrder(MNWPayParams payParams) {
		try {
				UToken token = MNWSDK.getInstance().getUToken();
				// No order is requested without a token; callers get null, the same as for any
				// other failure.
				if (token == null) {
					MNWLogger.getInstance().e("The user now not logined. the token is null");
					return null ;
				}
				
				// TreeMap keeps keys in natural order, which gives the sorted parameter string
				// that is signed below.
				TreeMap<String, String> map = new TreeMap<String, String>();
				long current = System.currentTimeMillis();
				String thirdChannelId = ""; // 三方渠道 id;
				String method = "";         // 支付通道

				// Without "ownpay", only the current channel is used and method stays empty. With
				// it, the platform code picks the channel; an unlisted code such as 5 leaves both
				// values empty.
				if (!MNWSDK.getInstance().isUserSupport("ownpay") ) {
					//通用支付
					thirdChannelId = String.valueOf( MNWSDK.getInstance().getCurrChannel()  );
				}else{
					//CP自己控制支付
					if (payParams.getPayPlatform() == 1) {
						// 微信支付
						thirdChannelId = String.valueOf( MNWSDK.getInstance().getCurrChannel("WEIXIN_PAY") );
					} else if (payParams.getPayPlatform() == 2) {
						// 支付宝支付
						thirdChannelId = String.valueOf( MNWSDK.getInstance().getCurrChannel("ALI_PAY") ) ;
					} else if (payParams.getPayPlatform() == 3) {
						// 微信 H5 支付
						thirdChannelId =  "67" ;
						method = "wx_h5_ch" ;
					} else if (payParams.getPayPlatform() == 4) {
						// 谷歌支付
						thirdChannelId = String.valueOf( MNWSDK.getInstance().getCurrChannel("GOOGLE") ) ;
						method = "google_ch" ;
					} else if (payParams.getPayPlatform() == 6) {
						thirdChannelId = "105" ;
						method = "rustore_ch" ;
					} else if (payParams.getPayPlatform() == 11) {
					    // 微信扫码支付
					    thirdChannelId = "66" ;
					    method = "wx_native_ch" ;
					} else if (payParams.getPayPlatform() == 7) {
						// UPay支付
						thirdChannelId = "1011" ;
						method = "upay_wallet_ch" ;
						map.put("orderType", "outapp");
					} else if (payParams.getPayPlatform() == 8) {
						// PAYERMAX支付
						thirdChannelId = "1012" ;
						method = "payermax_ch" ;
						map.put("orderType", "outapp");
					}
				}

				// Platforms that set no method get one derived from the channel id. For example,
				// platform 2 takes the ALI_PAY channel id and looks up its method here.
				if ("".equals(method)) {
					method = MNWUtils.getPayMethod(thirdChannelId) ;
				}
				
				String currency = payParams.getCurrency();
				// A null or empty currency falls back to CNY.
				if (TextUtils.isEmpty(currency)) {
					currency = "CNY";
				}

				// 添加订单参数
				map.put("accountNum", token.getUserId()); //游戏帐号
				map.put("cpOrderId", payParams.getCpOrderId());//cp 订单号
				map.put("payMethod", method); //渠道方式
				map.put("productPrice", String.valueOf( payParams.getProductPrice() ));//商品价格
				map.put("amount", String.valueOf( payParams.wrapPayAmount() ));//支付价格
				map.put("currency", currency); // 支付币种
				map.put("productCode", payParams.getProductId() );// 商品 ID
				map.put("productName", payParams.getProductName() );// 商品名
				map.put("productCount", "1");//商品数量 默认为 1
				map.put("payExp", "");//过期时间
				map.put("attach", payParams.getAttach() ); // cp 自定义字段
				map.put("orderDesc", payParams.getProductDesc() );// 商品描述
				map.put("extension", MNWPay.getInstance().getPrepareOrder(payParams));
				map.put("timestamp", String.valueOf(current));
				map.put("cpUserId", payParams.getRoleId() ); //角色id. cp 的角色id . 不是游戏帐号

				// 参数签名：对排序后的参数做 md5
				String sign = EncryptUtils.md5( MNWUtils.payParamsSortFormat(map, "UTF-8") ) ;
				// The digest is lowercased before it is sent.
				sign = sign.toLowerCase();
				
				// These two keys are added after signing, so they are not part of the signed
				// string.
				map.put("thirdChannelId", thirdChannelId); // 三方渠道 id;
				map.put("componentId", "16");
				
				// The signature travels separately from the parameter map.
				String result = LorveRaHttpUtils.OwnChannelHttpPost(ORDER_URL, map, sign);
				
				// 解析结果
				return parseOrderResult( result, method );
			} catch (Exception e) {
				// Any exception, including a failed post, ends in the null return below.
				e.printStackTrace();
			}
		return null;
	}
	
	/**
	 * 解析订单结果
	 * 
	 * @param responseJson 返回的 json
	 * @param payMethod 支付方式
	 */
	private static LorveRaOrderBean parseOrderResult(String responseJson, String payMethod) {
		try {
			JSONObject json = new JSONObject(responseJson);
			// A missing or non-numeric tars_ret throws and yields null.
			int ret = json.getInt("tars_ret");
			if (ret == 0) {
				JSONObject data = json.getJSONObject("data");
				// Success needs all three string fields in data; a missing one throws and the
				// method returns null.
				return new LorveRaOrderBean(data.getString("mergeOrderId"), data.getString("cpOrderId"), data.getString("content") ) ;
			} else {
				MNWLogger.getInstance().t("--》get order failed. the state is :" + ret ) ; 
				String errorMsg = AppErrorUtil.getErrorMessage(ret);
				//解析结果说明尚未安装wx
				if("wx_native_ch".equals(payMethod) && ret == AppErrorUtil.AppError.CREATE_ORDER_2099.getCode()){
				    errorMsg = "您尚未安装微信，请先安装或选择其他支付方式";
				}
				// The tip is shown, but the caller still receives null.
				ResourceHelper.showTipStr(MNWSDK.getInstance().getContext(), errorMsg);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
