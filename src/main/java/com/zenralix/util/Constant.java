/*
 * Holds app-wide constants: toast texts, intent action strings, type keys, negative message codes
 * for handlers, status enums and the option lists behind filter menus. Only getDistance and
 * getStr_distance hold logic; they convert between the distance labels in str_distances and meter
 * values kept as strings.
 */
package com.zenralix.util;

public class Constant {
	
	/**分割字符串标志*/
	public static final String STR_INTERVAL="#@@@#";
	/**验证码不能为空提示*/
	public static final String TOAST_CODE_NULL="验证码不能为空!";
	/**手机号不能为空*/
	public static final String TOAST_MOBILE_NULL="手机号不能为空!";
	/**手机号格式不正确*/
	public static final String TOAST_MOBILE_FORMAT_ERROR="手机号格式错误!";
	/**密码不能为空*/
	public static final String TOAST_PSW_NULL="密码不能为空!";
	/**密码格式错误*/
	public static final String TOAST_PSW_FORMAT_ERROR="密码格式错误!";
	/**两次密码不一致*/
	public static final String TOAST_PSW_INCONFORMITY="两次密码不一致,请重新输入!";
	/**访问网络异常*/
	public static final String NET_CONN_ERROR="网络连接异常！";
	/**户名不能空*/
	public static final String TOAST_ACCOUNTNAME_NULL="户名不能空";
	/**姓名不能空*/
	public static final String TOAST_NAME_NULL="姓名不能空";
	/**卡号不能空*/
	public static final String TOAST_BANKACCOUNT_NULL="卡号不能空";
	/**银行名称不能空*/
	public static final String TOAST_BANKNAME_NULL="银行名称不能空";
	/**身份证号不能空*/
	public static final String TOAST_CARDNO_NULL="身份证号不能空";
	/**开户行不能空*/
	public static final String TOAST_DEPOSITBANK_NULL="开户行不能空";
	
	
	
	/**待上架的拍品*/
	public static final int TYPE_PUTAWAY=10000;
	/**已下架的拍品*/
	public static final int TYPE_SOLDOUT=20000;
	
	/**微信AppID*/
	public static final String WECHAT_APP_ID="YOUR_WECHAT_APP_ID";
	/**微信秘钥*/
	public static final String WECHAT_SECRET="YOUR_WECHAT_SECRET";
	
	/**QQ AppID*/
	public static final String QQ_APP_ID="YOUR_QQ_APP_ID";
	
	
	
	/****************************微博*****************************/
	// 应用的APP_KEY
	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	// 应用的回调页
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	// 应用申请的高级权限
	public static final String SCOPE = "";
	
	
	/***********************Intent_Action*****************************************/
	/**首页刷新界面*/
	public static final String ACTIVE_HOME="active_home";
	/**首页刷新广告数据*/
	public static final String ACTIVE_AD="active_ad";
	/**网站首页*/
	public static final String ACTIVE_MAIN="active_main";
	/**用户中心*/
	public static final String ACTIVE_OTHER="active_other";
	/**刷新地图数据*/
    public static final String ACTIVE_MAP="active_map";
    /**刷新吃喝玩乐类别*/
    public static final String ACTIVE_CART="active_cart";
    /**刷新生活服务类别*/
    public static final String ACTIVE_SERVICE="active_service";
    /**刷新休闲伙伴类别*/
    public static final String ACTIVE_PAL="active_pal";
    /**刷新订单类别*/
    public static final String ACTIVE_ORDER="active_order";
    /**刷新简历中心*/
    public static final String ACTIVE_RESUME="active_resume";
    /**刷新招聘中心*/
    public static final String ACTIVE_RECUIT="active_recuit";
    /**刷新拍品界面*/
    public static final String ACTIVE_AUCTION_PRODUCT="active_auction_product";
    /**刷新完善拍品信息（保证金、服务费等）*/
    public static final String ACTIVE_PERFECT_AUCTION="active_perfect_auction";
    /**刷新拍卖详情界面*/
    public static final String ACTIVE_AUCTION_DETAIL="active_auction_detail";
    /**商户详情界面*/
    public static final String ACTIVE_MERCHANT="active_merchant";
    /**商家基本信息*/
    public static final String ACTIVE_MERCHANT_BASIC="active_merchant_basic";
    /**商家购物车*/
    public static final String ACTIVE_MERCHANT_CART="active_merchant_cart";
    /**附近商户界面*/
    public static final String ACTIVE_NEAR_MERCHANT="active_near_merchant";
    /**附近商户产品*/
    public static final String ACTIVE_NEAR_MERCHANT_PRODUCT="active_near_merchant_product";
    /**商户商品*/
    public static final String ACTIVE_PRODUCT="active_product";
    /**购物车*/
    public static final String ACTIVE_COMMODITY_CART="active_commodity_cart";
    
    /**************************Type****************************************/
    /**广告流水*/
    public static final String TYPE_AD_FLOW="type_ad_flow";
    /**广告消费、充值记录*/
    public static final String TYPE_AD_MERCHANT="type_ad_merchant";
    /**拍卖详情*/
    public static final String TYPE_AUCTION_DETAIL="type_auction_detail";
    /**竞拍记录*/
    public static final String TYPE_BID_RECORD="type_bid_record";
    
    /********************************************************************/
    /**网络异常*/
    public static final int WHAT_DELAYED=-10000;
    /**
     * The WHAT_ codes cover -10000 to -10028, each value used once, so one handler can switch on
     * them without clashes; their order here is not numeric, since -10017 sits before -10014.
     */
    public static final int WHAT_RECRUIT=-10001;
    public static final int WHAT_RESUME=-10002;
    public static final int WHAT_SERVICE=-10003;
    public static final int WHAT_PAL=-10004;
    public static final int WHAT_OTHER=-10005;
    /**删除图片消息*/
    public static final int WHAT_IMG_DEL=-10006;
    /**购物车清空或非空验证消息*/
    public static final int WHAT_CART_CHECK=-10007;
    /**修改送货地址消息*/
    public static final int WHAT_UPDATE_ADDR=-10008;
    /**选择生日消息*/
    public static final int WHAT_BIRTHDAY=-10009;
    /**选择起始日期*/
    public static final int WHAT_CLAO_DATE=-10010;
    /**选择结束日期*/
    public static final int WHAT_END_DATE=-10011;
    /**设置支付密码*/
    public static final int WHAT_ALIPAY_PSW=-10012;
    /**设置校验支付密码*/
    public static final int WHAT_ALIPAY_REPSW=-10013;
    /**两次支付密码不一致*/
    public static final int WHAT_ALIPAY_REPSW_AGAIN=-10017;
    /**计时*/
    public static final int WHAT_COUNT_DOWN=-10014;
    /**显示二维码*/
    public static final int WHAT_SHOW_STAFFCODE=-10015;
    /**评价消息*/
    public static final int WHAT_EVALUATE=-10016;
    /**添加助理商户*/
    public static final int WHAT_ASSIST_MERCHANT=-10018;
    /**拨打电话*/
    public static final int WHAT_CALL_TEL=-10019;
    /**删除购物车消息*/
    public static final int WHAT_CART_DEL=-10020;
    /**结束拍卖*/
    public static final int WHAT_CLOSE_AUCTION=-10021;
    /**修改购物车消息*/
    public static final int WHAT_CART_UPDATE=-10022;
    /**修改5圈圈*/
    public static final int WHAT_RIM_LABEL=-10023;
    /**确认简历*/
    public static final int WHAT_SURE_RESUME=-10024;
    /**确认休闲伙伴*/
    public static final int WHAT_SURE_PAL=-10025;
    /**删除消息*/
    public static final int WHAT_DEL_MSG=-10026;
    /**中标*/
    public static final int WHAT_BID_SUCCESS=-10027;
    /**竞标失败*/
    public static final int WHAT_BID_FAIL=-10028;
    
    
    /**************拍卖状态****************/
    public enum AuctionStatus{
    	/**
    	 * Declaration order fixes each constant's ordinal(), so inserting or reordering constants
    	 * changes ordinals and the order values() returns; the same holds for the enums below.
    	 */
    	unpublish,unstart,starting,successed,paid,completed,unsuccess
    }
    
    /**订单状态*/
    public enum OrderStatus{
    	unconfirmed,
    	confirmed,
    	completed,
    	cancelled
    }
    
    /**付款状态*/
    public enum PaymentStatus{
    	/**未付款*/
    	unpaid,
    	/**未完全付款*/
    	partialPayment,
    	/**付款*/
    	paid,
    	/**部分退款*/
    	partialRefunds,
    	/**退款*/
    	refunded
    }
    
    /**发货状态*/
    public enum ShippingStatus{
    	/**未发货*/
    	unshipped,
    	/**部分发货*/
    	partialShipment,
    	/**已发货*/
    	shipped,
    	/**部分退货*/
    	partialReturns,
		/**已退货*/
    	returned
    }
	
	/**会员分类*/
    public enum MemberCategory{
    	/**个人*/
    	personal,
    	/**卖家*/
    	seller
    }
    
    /**
     * Option lists for selection menus, read by position; in several of them the first entry is
     * the no-limit or all-categories choice.
     */
    public static String[] str_catgorys={"全部分类","餐饮","休闲娱乐","酒店住宿"};
    /**
     * Every entry here has a matching branch in getDistance, with the first, 不限, mapping to "-1".
     */
    public static String[] str_distances={"不限","1km","5km","10km","50km","100km"};
    public static String[] str_praises={"人气最高","评价最好"};
    public static String[] str_peoples={"不限","5人","10人","20人"};
    public static String[] str_educations={"不限","初中","高中","大专","本科","研究生","硕士","博士"};
    public static String[] str_suffers={"不限","1年","2年","5年"};
    public static String[] str_pays={"面议","1000~2000","2000~5000","5000~10000","10000以上"};
    public static String[] str_services={"洗车"};
    /**
     * A subset of str_catgorys without the all-categories entry.
     */
    public static String[] str_merchant_catgorys={"餐饮","酒店住宿"};
    /**
     * Here the last entry, not the first, is the one that covers every date.
     */
    public static String[] str_dates={"一周内","一月内","三月内","全部"};
    
    /**
     * Converts a label to meters as a string through chained equality checks: "5km" gives "5000",
     * "不限" gives "-1", and any unlisted label such as "20km" falls through to "100000". The
     * argument must not be null, because equals is called on it.
     */
    public static String getDistance(String str_distance){
    	return  str_distance.equals("1km")?"1000":
    		    str_distance.equals("5km")?"5000":
    		    str_distance.equals("10km")?"10000":		
    		    str_distance.equals("50km")?"50000":
    		    str_distance.equals("100km")?"100000":
    		    str_distance.equals("不限")?"-1":"100000";
    		   
    }
    
    /**
     * Reverses getDistance: "5000" gives "5km", "-1" gives "不限", and any other value falls back to
     * "100km". A round trip of any label in str_distances therefore returns the same label. A null
     * argument throws NullPointerException.
     */
    public static String getStr_distance(String distance){
    	return  distance.equals("1000")?"1km":
    		    distance.equals("5000")?"5km":
    		    distance.equals("10000")?"10km":		
    		    distance.equals("50000")?"50km":
    		    distance.equals("100000")?"100km":
    		    distance.equals("-1")?"不限":"100km";
    }
    
}
