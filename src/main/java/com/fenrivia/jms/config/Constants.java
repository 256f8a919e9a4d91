/*
 * Gathers the app's fixed strings in one place: local storage paths under the device's external
 * storage, and the server endpoint URLs used for requests. Almost every endpoint is built by
 * joining HOST with a path. All the static fields are therefore computed once, when the class is
 * first loaded, and cannot change afterwards. The storage fields call Environment at that same
 * moment, so they reflect the external storage directory as it was reported when the class was
 * first used.
 */
package com.fenrivia.jms.config;

import android.os.Environment;

public class Constants {
	/** SDCard路径 */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Ends with a slash so that names can be appended directly. BASE_IMAGE_CACHE does this to get
     * SD_PATH + "/JMS/cache/images/".
     */
    public static final String BASE_PATH = SD_PATH + "/JMS/";
    public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
    
    /**
     * Root of every endpoint below except LOGIN_PATH. Each URL is joined to it when the class
     * loads, so changing it moves all the HOST-based URLs at once.
     */
    public static final String HOST = "http://shop.example";
    
    public static final String GET_MYINFO_ID_PATH = HOST+"/mobile/person/getPersonInfo";
    public static final String CHANGE_MYINFO_ID_PATH = HOST+"/mobile/person/upPersonInfo";
    public static final String CHANGE_HEAD_PATH = HOST+"/mobile/person/upHeadPortrait";
    public static final String GET_EVALUATION_PATH = HOST + "/mobile/user/OrderEvaluation/load";
    public static final String SAVE_RATING_ORDER_PATH = HOST + "/mobile/user/OrderEvaluation/save";
    public static final String CANCEL_ORDER_PATH = HOST + "/mobile/order/cancelOrder";
    public static final String GET_LOGININFO_PHONE_PATH = HOST + "/mobile/user/getUserInfo";
    public static final String SHENQING_PATH = HOST + "/mobile/shouyiren/shouyirenApply/save";
    public static final String YUE_PAY_PATH = HOST + "/mobile/order/payOrderByBalance";
    public static final String DEL_RECORDER_PATH = HOST + "/mobile/order/deleteByCollecter";
    public static final String REGISTER_PATH = HOST + "/mobile/user/register";
    public static final String LOGIN_OUT_PATH = HOST + "/mobile/user/signOut";
    public static final String CHANGE_PWD_PATH = HOST + "/mobile/user/updatePwd";
    /**手机验证码*/
    public static final String GET_CODE_PATH = HOST + "/mobile/sms/getRegisterCode";
    public static final String CHECK_APKVERSION_PATH = HOST + "/mobile/JmsAppVersion/downNewVersion";
    public static final String FIND_PWD_PATH = HOST + "/mobile/user/updatePwdByFind";
    public static final String MY_YUE_PATH = HOST + "/mobile/user/userBalance/balance";
    public static final String MY_SCORE_PATH = HOST + "/mobile/user/integralDetail/find";
    public static final String FINISH_ORDER_PATH = HOST + "/mobile/order/finishOrder";
    public static final String MY_MONEY_PATH = HOST + "/mobile/user/userBalance/load";
    public static final String GET_ADDRESS_PATH = HOST + "/mobile/user/useraddress/load";
    public static final String SAVE_ADDRESS_PATH = HOST + "/mobile/user/useraddress/save";
    public static final String DEL_ADDRESS_PATH = HOST + "/mobile/user/useraddress/delete";
    /**
     * Ends with a query key but no value, so the caller appends the id. Appending "42" yields HOST
     * + "/mobile/messageSend?id=42".
     */
    public static final String PUSH_ULR_PATH = HOST + "/mobile/messageSend?id=";
    public static final String VALIPHONE_PATH = HOST + "/user/valiphone";
    public static final String CHONGZHI_PATH = HOST + "/mobile/recharge/createRecharge";
    public static final String DEL_ORDER_PATH = HOST + "/mobile/order/deleteOrder";
    public static final String CHANGE_USERNAME_PATH = HOST + "/mobile/user/upNickname";
    /**
     * Written as a full literal with its own scheme instead of being built from HOST, so editing
     * HOST does not move the login URL.
     */
    public static final String LOGIN_PATH="https://shop.example/mobile/user/login";
    public static final String GET_ORDER_PATH=HOST + "/mobile/order/getOrders";
    public static final String GET_USER_ORDERDETAIL_PATH = HOST + "/mobile/order/getOrderDetail";
    public static final String GET_GUANGGAO_PATH=HOST + "/mobile/setAdver/list";
    public static final String GET_PRODUCT_PATH = HOST + "/mobile/goods/goodsMessage/allGoodsMessage";
    public static final String GET_PRODUCT_TYPE_PATH = HOST + "/mobile/goods/goodsMessage/allGoodsType";
    public static final String GET_CART_TOTAL_PATH = HOST + "/mobile/shopCartCtrl/getShopCartCount";
    public static final String ADD_CART_PATH = HOST + "/mobile/shopCartCtrl/save";
    public static final String GET_CART_LIST_PATH = HOST + "/mobile/shopCartCtrl/getList";
    public static final String CART_CLEAR_PATH = HOST + "/mobile/shopCartCtrl/clear";
    public static final String GET_ADDRESSLIST_PATH=HOST + "/mobile/addressSelect/getAddress";
    public static final String SUBBIT_PRODUCT_PATH=HOST + "/mobile/order/saveOrder";
    public static final String PRODUCT_ADD_PATH=HOST + "/mobile/shopCartCtrl/addNum";
    public static final String PRODUCT_INCREASE_PATH=HOST + "/mobile/shopCartCtrl/subtractNum";
    public static final String PRODUCT_DEL_PATH=HOST + "/mobile/shopCartCtrl/delete";
    public static final String GET_XIAOQU_PATH=HOST + "/mobile/addressSelect/getXiaoqu";
    public static final String GET_QUXIAN_PATH=HOST + "/mobile/addressSelect/getQuxian";
    public static final String FEEDBACK_PATH = HOST + "/mobile/feedback/addFeedBack";
    public static final String REFUND_REQUEST = HOST + "/mobile/user/refundApply/save";
    public static final String REFUND_DETAIL = HOST + "/mobile/user/refundApply/load";
    //收益人
    public static final String SHOUYI_ALL_PATH = HOST + "/mobile/collecterBalance/queryBalance";
    public static final String SHOUYI_DETAIL_PATH = HOST + "/mobile/salaryManage/getSalaryStatistics";
    public static final String SHOUYI_ISCAN_TIXIAN = HOST + "/mobile/reflectDateSet/getTime";
    public static final String SHOUYI_TIXIAN_PATH = HOST + "/mobile/salaryTake/takeSalary";
    public static final String SHOUYI_TIXIANHISTORY_PATH = HOST + "/mobile/salaryTake/takeHistory";
    public static final String SHOUYI_ORDER_PATH = HOST + "/mobile/order/emplOrders";
    public static final String SHOUYI_ORDER_NUM = HOST + "/mobile/order/getOrderUnreadCount";
    public static final String SHOUYI_REC_PATH = HOST + "/mobile/order/receivingOrder";//接货
    
    public static final String SAOMA_SHOUYI_PATH = HOST + "/mobile/order/getReceivingOrderDetail";
    public static final String SAOMA_SUBBIT_PATH = HOST + "/mobile/order/confirmReceiving";
   
    public static final String SHOUYI_ONLINE_CHANGE = HOST + "/mobile/user/online";//收益人改变状态

    public static final String SHOUYI_LOCATION_PATH = HOST + "/mobile/employee/employeeXy/save";//上传位置
    public static final String GET_LOCATIONSHOUYI_PATH = HOST + "/mobile/employee/employeeXy/nearbyShouyi";//获取附近的收益人
    /**
     * Joins to exactly the same URL as GET_EVALUATION_PATH. The two constants are separate, so
     * editing one leaves the other unchanged.
     */
    public static final String SHOUYI_RATING_PATH = HOST + "/mobile/user/OrderEvaluation/load";//获取评价
    public static final String RATING_ORDER_PATH = HOST + "/mobile/user/OrderEvaluation/load2";
   
    
	/**
	 * Also read from Environment at class load, but through toString instead of getAbsolutePath.
	 * It holds the File's path as given, not the absolute form used by SD_PATH.
	 */
	public static final String BASE_SD = Environment.getExternalStorageDirectory().toString();
	/**
	 * A single fixed file name under the camera folder of external storage, so every user of this
	 * constant refers to the same one file.
	 */
	public static final String IMAGEHEAD=BASE_SD+"/DCIM/head.jpg";
	
}
