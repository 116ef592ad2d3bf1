/*
 * Turns integer request keys into the endpoint URLs the client calls, and holds the shared status
 * and dialog codes. A caller picks one of the positive URL_ keys and passes it to getUrl. Its
 * switch builds the address, in most branches by appending a resource path to the base URL that is
 * fixed when the class loads. The geocoder and WeChat branches instead read their own system
 * properties on every call and return absolute addresses. Any key with no branch, including the
 * negative status codes, yields an empty string.
 */
package com.zenralix.http;

/**
 * 地址数据
 * 
 */
public class HttpConstant {

    /**
     * Read once, during class initialization, from the lic.url system property, so the property
     * must be set before the class is first used; changing it later has no effect on this field.
     * Because the value comes from a method call, it is not a compile-time constant, and other
     * classes read it at run time instead of copying it. Every relative branch of getUrl appends a
     * path with no leading slash, so the value needs a trailing slash, as the default has. For key
     * 101 the result is the base followed by MemberWebResource/login.do.
     */
    public final static String URL = System.getProperty("lic.url", "http://203.0.113.42:8081/Near/services/");

    /** 百度地图地址解析接口 */
    public static final String URL_MAP = "http://api.map.baidu.com/geocoder/v2/?output=json&ak=YOUR_BAIDU_AK&address=";
    /** 微信授权接口 */
    public static final String URL_WEIXIN = "https://api.weixin.qq.com/sns/oauth2/access_token";

    /**
     * Shared timeout setting; the unit is set by the code that consumes it, not here. As a
     * compile-time int constant it is copied into each class that uses it, so changing it means
     * recompiling those classes as well.
     */
    public static final int TIME_OUT = 10000;// 网络超时时间

    /**
     * The status codes run from -1 down to -6, and every request key below is positive, so a
     * status code never equals a request key. getUrl returns an empty string for any of them,
     * because no case matches a negative value. Like the request keys, these are compile-time
     * constants, so callers hold copies of the numbers.
     */
    public static final int HTTP_SUCCESS = -1;
    public static final int HTTP_FAIL = -2;
    public static final int HTTP_START = -3;
    public static final int HTTP_FINISH = -4;
    public static final int NET_CONN_ERROR = -5;
    public static final int NET_CONN_TIMEOUT = -6;

    /**
     * Dialog button results continue the same negative sequence at -7 and -8, which keeps them
     * distinct from the six status codes above and from every request key.
     */
    public static final int DILOG_SURE = -7;// 点击确定
    public static final int DILOG_CANCEL = -8;// 点击取消

    /** 软件升级 */
    public static final int URL_VERSION_UPDATE = 1;
    /** 上传图片 */
    public static final int URL_UPLOAD_IMAGE = 2;
    /** 微信授权 */
    public static final int URL_WECHAT = 3;
    /** 获取经纬度 */
    public static final int URL_GET_LATLNG = 4;

    /** 普通成员注册 */
    public static final int URL_MEMBER_REGISTER = 100;
    /** 普通会员登陆 */
    public static final int URL_MEMBER_LOGIN = 101;
    /** 完善会员信息 */
    public static final int URL_PERFECT_MEMBER = 102;
    /** 推荐人扫描二维码 */
    public static final int URL_GET_INTRODUCER = 103;
    /** 获取会员二维码信息 */
    public static final int URL_GET_MY_QRCODE = 104;
    /** 第三方登陆 */
    public static final int URL_THIRD_LOGIN = 105;
    /** 更新会员信息 */
    public static final int URL_UPDATE_MEMBER_INFO = 106;
    /** 关注店铺 */
    public static final int URL_ATTENTION_SELLER = 107;
    /** 取消关注店铺 */
    public static final int URL_CANCEL_ATTENTION_SELLER = 108;
    /** 获取我关注的商家列表 */
    public static final int URL_MY_ATTENTION = 109;
    /** 获取我所属的店铺列表 */
    public static final int URL_MY_FIRM = 110;
    /** 帮人注册商家会员 */
    public static final int URL_HELP_SELLER = 111;
    /** 帮助注册的商家完善资料 */
    public static final int URL_PREFECT_HELPSELLER_INFO = 112;
    /** 获取商家详情 */
    public static final int URL_MY_FIRM_DETIAL = 113;
    /** 获取收信地址列表 */
    public static final int URL_GET_ADDR = 114;
    /** 获取用户订单信息 */
    public static final int URL_GET_MY_ORDER = 115;
    /** 添加收货地址 */
    public static final int URL_ADD_ADDR = 116;
    /** 更新收货地址 */
    public static final int URL_UPDATE_ADDR = 117;
    /** 删除收货地址 */
    public static final int URL_DEL_ADDR = 118;
    /** 发布交友信息 */
    public static final int URL_PUBLISH_PAL = 119;
    /** 发布求职信息 */
    public static final int URL_PUBLISH_RESUME = 120;
    /** 发布服务信息 */
    public static final int URL_PUBLISH_SERVICE = 121;
    /** 发布招聘信息 */
    public static final int URL_PUBLISH_JOB = 122;
    /** 验证用户密码 */
    public static final int URL_VERIFY_PSW = 123;

    /** 申请岗位 */
    public static final int URL_APPLY_JOB = 124;
    /** 获取我的评价列表 */
    public static final int URL_GET_MY_EVALUTE = 125;
    /** 获取首页广告图片 */
    public static final int URL_GET_ADIMG = 126;

    /** 注册商家 */
    public static final int URL_SELLER_REGISTER = 200;
    /** 商家登陆 */
    public static final int URL_SELLER_LOGIN = 201;
    /** 商品上传 */
    public static final int URL_PUBLISH_PRODUCT = 202;
    /** 完成订单 */
    public static final int URL_COMPLETE_ORDER = 203;
    /** 员工登陆 */
    public static final int URL_EMPLOYEE_LOGIN = 204;
    /** 员工扫描买家二维码 */
    public static final int URL_EMPLOYEE_SCAN = 205;
    /** 获取我的商品列表 */
    public static final int URL_GET_MY_PRODUCT_UP = 206;
    /** 获取我的商品列表 */
    public static final int URL_GET_MY_PRODUCT_DOWN = 2061;
    /** 商品上架 */
    public static final int URL_PRODUCT_PUT_AWAY = 207;
    /** 商品下架 */
    public static final int URL_PRODUCT_SOLD_OUT = 208;
    /** 变更商品 */
    public static final int URL_UPDATE_PRODUCT = 209;
    /** 获取员工列表 */
    public static final int URL_GET_EMPLOYEE = 210;
    /** 添加员工账号 */
    public static final int URL_ADD_EMPLOYEE = 211;
    /** 删除员工账号 */
    public static final int URL_DEL_EMPLOYEE = 212;
    /** 完善商家信息 */
    public static final int URL_PERFECT_SELLER_INFO = 213;
    /** 获取商家信息 */
    public static final int URL_GET_SELLER_INFO = 214;
    /** 更新商家信息 */
    public static final int URL_UPDATE_SELLER_INFO = 215;

    /** 获取用户反馈列表 */
    public static final int URL_GET_FEEDBACK = 300;
    /** 获取用户反馈详情 */
    public static final int URL_GET_FEEDBACK_DETAIL = 301;
    /** 删除反馈意见 */
    public static final int URL_DEL_FEEDBACK = 302;
    /** 获取用户收入明细 */
    public static final int URL_MY_BILL = 303;
    /** 提现 */
    public static final int URL_WITHDRAW_DEPOSIT = 304;
    /* 忘记密码获取验证码 */
    public static final int URL_GET_MOBILE_CAPTCHA = 305;
    /** 提交反馈意见 */
    public static final int URL_ADD_FEEDBACK = 306;
    /** 忘记密码 */
    public static final int URL_FORGET_PSW = 307;
    /** 找回密码 */
    public static final int URL_RESET_PSW = 308;
    /** 用户注销 */
    public static final int URL_LOGIN_OUT = 309;
    /** 找回登录密码 */
    public static final int URL_RESET_LOHIN_PSW = 310;
    /** 验证提现密码 */
    public static final int URL_VALIDAT_CASH = 311;
    /** 重设提现密码 */
    public static final int URL_RESET_CASH_PSW = 312;
    /** 删除消息 */
    public static final int URL_DEL_MSG = 406;

    /** 获取广告列表 */
    public static final int URL_GET_AD = 400;
    /** 发布广告 */
    public static final int URL_PUBLISH_AD = 401;
    /** 获取发布的广告列表 */
    public static final int URL_GET_MY_AD = 402;
    /** 删除广告 */
    public static final int URL_DEL_AD = 403;
    /** 获取用户消息列表 */
    public static final int URL_GET_MSG = 404;
    /** 查看消息 */
    public static final int URL_VIEW_MSG = 405;
    /** 清空消息列表 */
    public static final int URL_CLEAR_MSG = 407;

    /** 交友信息查询 */
    public static final int URL_SEARCH_PUBLIC_INFO = 500;
    /** 附近的交友信息列表 */
    public static final int URL_GET_PAL = 501;
    /** 交友信息详情 */
    public static final int URL_GET_PAL_DETAIL = 502;
    /** 附近的人才列表 */
    public static final int URL_GET_RESUME = 503;
    /** 人才详情 */
    public static final int URL_GET_RESUME_DETAIL = 504;
    /** 附近的招聘列表 */
    public static final int URL_GET_JOB = 505;
    /** 招聘详情 */
    public static final int URL_GET_JOB_DETAIL = 506;
    /** 附近的服务列表 */
    public static final int URL_GET_SERVICE = 507;
    /** 服务详情 */
    public static final int URL_GET_SERVICE_DETAIL = 508;
    /** 查询服务标签 */
    public static final int URL_GET_SERVICE_TAG = 509;

    /** 求职属性模板 */
    public static final int URL_RESUME_ATTEIBUTE = 600;
    /** 获取省市区数据 */
    public static final int URL_GET_AREA = 601;
    /** 周边商品 */
    public static final int URL_GET_NEAR_PRODUCT = 602;
    /** 周边商家 */
    public static final int URL_GET_NEAR_SELLER = 603;
    /** 周边商品详情 */
    public static final int URL_GET_NEAR_PRODUCT_DETAIL = 604;
    /** 周边商家详情 */
    public static final int URL_GET_NEAR_SELLER_DETAIL = 605;
    /** 经营品类 */
    public static final int URL_OPERATE_CATEGORY = 606;
    /** 获取协议 */
    public static final int URL_GET_AGREEMENT = 607;
    /** 查找商品返回商家(按商品) */
    public static final int URL_GET_PRODUCT_BY_MERCHANT = 608;

    /** 加入购物车 */
    public static final int URL_ADD_CART = 700;
    /** 获取我的购物车 */
    public static final int URL_GET_CART = 701;
    /** 删除购物车 */
    public static final int URL_DEL_CART = 702;
    /** 更新购物车 */
    public static final int URL_UPDATE_CART = 703;
    /** 生成订单 */
    public static final int URL_BUILD_ORDER = 704;
    /** 创建订单 */
    public static final int URL_CREATE_ORDER = 705;
    /** 生成订单(直接购买) */
    public static final int URL_BUILD_ORDER_BY_PRODUCT = 706;
    /** 创建订单(直接购买) */
    public static final int URL_CREATE_ORDER_BY_PRODUCT = 707;
    /** 删除订单 */
    public static final int URL_DEL_ORDER = 708;
    /** 评价订单 */
    public static final int URL_EVALUATE_ORDER = 709;
    /** 生成订单二维码 */
    public static final int URL_ORDER_QRCODE = 710;

    /** 拍卖产品上架 */
    public static final int URL_AUCTION_PRODUCT = 800;
    /** 商家发布拍卖品 */
    public static final int URL_AUCTION_SELLER = 801;
    /** 获取拍卖品列表 */
    public static final int URL_GET_AUCTION = 802;
    /** 获取拍卖品详情 */
    public static final int URL_GET_AUCTION_DETAIL = 803;
    /** 获取拍卖竞拍记录 */
    public static final int URL_GET_RECORD = 804;
    /** 提交竞拍押金(参与竞拍) */
    public static final int URL_SUBMIT_DEPOSIT = 805;
    /** 竞拍 */
    public static final int URL_BID = 806;
    /** 关闭拍卖 */
    public static final int URL_CLOSE_AUCTION = 807;
    /** 我发布的拍卖品 */
    public static final int URL_GET_MY_PUBLISH_AUCTION = 808;
    /** 我参与的拍卖品 */
    public static final int URL_GET_MY_PARTICIPATION_AUCTION = 809;
    /** 确认收货(拍卖) */
    public static final int URL_AFFIRM_TAKEGOOD = 810;
    /** 获取拍卖订单二维码信息 */
    public static final int URL_GET_AUCTION_QRCODE = 811;
    /** 支付完成(扫一扫) */
    public static final int URL_PAY_SCAN = 812;
    /** 提交押金(发布拍卖品) */
    public static final int URL_SUBMIT_PUBLISH_DEPOSIT = 813;

    /** 获取我的招聘列表 */
    public static final int URL_GET_MY_JOB = 900;
    /** 更新招聘信息 */
    public static final int URL_UPDATE_JOB = 901;
    /** 获取我的求职列表 */
    public static final int URL_GET_MY_RESUME = 902;

    /** 修改求职 */
    public static final int URL_UPDATR_RESUME = 903;
    /** 获取我的交友列表 */
    public static final int URL_GET_MY_PAL = 904;
    /** 编辑交友 */
    public static final int URL_UPDATE_PAL = 905;
    /** 获取我的服务列表 */
    public static final int URL_GET_MY_SERVICE = 906;
    /** 编辑我的服务 */
    public static final int URL_UPDATE_SERVICE = 907;
    /** 根据我的简历查询招聘列表(用于匹配) */
    public static final int URL_GET_MYJOB_BY_RESUME = 908;
    /** 根据招聘信息查询简历列表 */
    public static final int URL_GET_RESUME_BY_JOB = 909;

    /**
     * 获取url,未知类型返回空串
     */
    public static String getUrl(int key) {
        // Starts as the empty string, so a key with no matching case returns an empty string,
        // never null. Since nothing is thrown for an unknown key, an empty result is the only sign
        // that the key had no endpoint.
        String url = "";
        // Each case label is one of the int constants above. Java rejects duplicate case values at
        // compile time, so no key can reach two branches, but two different keys may still map to
        // the same path, as 206 and 2061 do. The order of the cases does not affect dispatch,
        // which is why keys from different blocks can appear out of numeric sequence below.
        switch (key) {
        // 软件升级
        case URL_VERSION_UPDATE:
            // Builds a new string on each call by concatenation; with the default base the result
            // is the services root followed by CommonWebResource/getSoftUpdate.do.
            url = URL + "CommonWebResource/getSoftUpdate.do";
            break;
        // 上传图片
        case URL_UPLOAD_IMAGE:
            // Image uploads go to uploadWebResource, a resource prefix that no other branch uses.
            url = URL + "uploadWebResource/uploadImages.do";
            break;
        // 百度地图转换接口
        case URL_GET_LATLNG:
            // Unlike the relative branches, this returns an absolute address taken from the
            // lic.baidu.geocoder property. The property is read on every call, so a change to it
            // takes effect on the next call, unlike the base URL. The default ends with an empty
            // address query parameter, so the address text is appended directly after the returned
            // string.
            url = System.getProperty("lic.baidu.geocoder", "http://api.map.baidu.com/geocoder/v2/?output=json&ak=YOUR_BAIDU_AK&address=");
            break;
        // 微信授权接口
        case URL_WECHAT:
            // Also absolute and independent of URL: the lic.wechat.token property is looked up on
            // each call and falls back to the WeChat OAuth access token endpoint when it is unset.
            // Keys 3 and 4 are the only branches whose result does not begin with the base URL.
            url = System.getProperty("lic.wechat.token", "https://api.weixin.qq.com/sns/oauth2/access_token");
            break;
        // 普通成员注册
        case URL_MEMBER_REGISTER:
            // Every member key from 100 to 125 resolves under MemberWebResource; key 126, the
            // advertising images, is the one key in that block that uses ServeWebResource instead.
            url = URL + "MemberWebResource/registerPersonal.do";
            break;
        // 普通成员登录
        case URL_MEMBER_LOGIN:
            url = URL + "MemberWebResource/login.do";
            break;
        // 完善普通会员信息
        case URL_PERFECT_MEMBER:
            url = URL + "MemberWebResource/addMemberInfo.do";
            break;
        // 推荐人扫描二维码
        case URL_GET_INTRODUCER:
            url = URL + "MemberWebResource/scanForIntroducer.do";
            break;
        // 获取我的二维码信息
        case URL_GET_MY_QRCODE:
            url = URL + "MemberWebResource/getMyQrCode.do";
            break;
        // 第三方登陆
        case URL_THIRD_LOGIN:
            url = URL + "MemberWebResource/thirdPartyLogin.do";
            break;
        // 更新用户信息
        case URL_UPDATE_MEMBER_INFO:
            url = URL + "MemberWebResource/updateMemberInfo.do";
            break;
        // 关注店铺
        case URL_ATTENTION_SELLER:
            url = URL + "MemberWebResource/attentionSeller.do";
            break;
        // 取消关注店铺
        case URL_CANCEL_ATTENTION_SELLER:
            url = URL + "MemberWebResource/cancelAttentionSeller.do";
            break;
        // 获取我关注的商家列表
        case URL_MY_ATTENTION:
            url = URL + "MemberWebResource/getAttentions.do";
            break;
        // 查询我的商家列表
        case URL_MY_FIRM:
            url = URL + "MemberWebResource/getMySellers.do";
            break;
        // 帮人注册商家会员
        case URL_HELP_SELLER:
            url = URL + "MemberWebResource/helpRegisterSeller.do";
            break;
        // 帮助完善商家资料
        case URL_PREFECT_HELPSELLER_INFO:
            url = URL + "MemberWebResource/perfectSellerMemberInfo.do";
            break;
        // 获取商家详情
        case URL_MY_FIRM_DETIAL:
            url = URL + "MemberWebResource/getMySellerDetail.do";
            break;
        // 获取用户收信地址列表
        case URL_GET_ADDR:
            url = URL + "MemberWebResource/getReceiverList.do";
            break;
        // 获取用户订单信息
        case URL_GET_MY_ORDER:
            url = URL + "MemberWebResource/getMyOrder.do";
            break;
        // 添加收货地址
        case URL_ADD_ADDR:
            url = URL + "MemberWebResource/addReceiver.do";
            break;
        // 更新收货地址
        case URL_UPDATE_ADDR:
            url = URL + "MemberWebResource/updateReceiver.do";
            break;
        // 删除收货地址
        case URL_DEL_ADDR:
            url = URL + "MemberWebResource/deleteReceiver.do";
            break;
        // 发布交友信息
        case URL_PUBLISH_PAL:
            url = URL + "MemberWebResource/addMakeFriend.do";
            break;
        // 发布求职信息
        case URL_PUBLISH_RESUME:
            url = URL + "MemberWebResource/addResume.do";
            break;
        // 发布服务信息
        case URL_PUBLISH_SERVICE:
            url = URL + "MemberWebResource/addNearServer.do";
            break;
        // 发布招聘信息
        case URL_PUBLISH_JOB:
            url = URL + "MemberWebResource/addJob.do";
            break;
        // 验证密码
        case URL_VERIFY_PSW:
            url = URL + "MemberWebResource/validatPassword.do";
            break;
        // 申请岗位
        case URL_APPLY_JOB:
            url = URL + "MemberWebResource/applyJob.do";
            break;
        // 获取用户评价列表
        case URL_GET_MY_EVALUTE:
            url = URL + "MemberWebResource/getMyEvaluate.do";
            break;
         //获取广告图片
        case URL_GET_ADIMG:
            url = URL + "ServeWebResource/getAdImgs.do";
            break;
        // 注册商家
        case URL_SELLER_REGISTER:
            // Seller keys in the 200 block share the MemberWebResource prefix with the member
            // keys. Seller registration and login differ from member registration and login only
            // in the final path segment.
            url = URL + "MemberWebResource/registerSeller.do";
            break;
        // 商家登陆
        case URL_SELLER_LOGIN:
            url = URL + "MemberWebResource/loginSeller.do";
            break;
        // 商品上传
        case URL_PUBLISH_PRODUCT:
            url = URL + "MemberWebResource/addProduct.do";
            break;
        // 完成订单
        case URL_COMPLETE_ORDER:
            url = URL + "MemberWebResource/completeOrder.do";
            break;
        // 员工登陆
        case URL_EMPLOYEE_LOGIN:
            url = URL + "MemberWebResource/employeeLogin.do";
            break;
        // 员工扫描二维码
        case URL_EMPLOYEE_SCAN:
            url = URL + "MemberWebResource/employeeScan.do";
            break;
        // 获取上架商品列表
        case URL_GET_MY_PRODUCT_UP:
            // Keys 206 and 2061 resolve to the identical getMyProducts path here and in the next
            // branch, so the returned URL alone does not say whether on-shelf or off-shelf
            // products are wanted. Any difference between the two lists has to come from what is
            // sent with the request. Key 2061 also sits outside the 200 to 215 numbering of the
            // seller block, but the switch matches it by value all the same.
            url = URL + "MemberWebResource/getMyProducts.do";
            break;
        // 获取下架商品列表
        case URL_GET_MY_PRODUCT_DOWN:
            url = URL + "MemberWebResource/getMyProducts.do";
            break;
        // 商品上架
        case URL_PRODUCT_PUT_AWAY:
            // Changing a product's shelf state uses two separate endpoints, productPutaway and
            // productSoldout, even though listing products in either state shares one path.
            url = URL + "MemberWebResource/productPutaway.do";
            break;
        // 商品下架
        case URL_PRODUCT_SOLD_OUT:
            url = URL + "MemberWebResource/productSoldout.do";
            break;
        // 修改商品信息
        case URL_UPDATE_PRODUCT:
            url = URL + "MemberWebResource/updateProduct.do";
            break;
        // 获取员工列表
        case URL_GET_EMPLOYEE:
            url = URL + "MemberWebResource/getEmployeeList.do";
            break;
        // 添加员工
        case URL_ADD_EMPLOYEE:
            url = URL + "MemberWebResource/addEmployee.do";
            break;
        // 删除员工
        case URL_DEL_EMPLOYEE:
            url = URL + "MemberWebResource/deleteEmployee.do";
            break;
        // 完善商家信息
        case URL_PERFECT_SELLER_INFO:
            url = URL + "MemberWebResource/addSellerMemberInfo.do";
            break;
        // 获取商家信息
        case URL_GET_SELLER_INFO:
            url = URL + "MemberWebResource/getSellerMemberInfo.do";
            break;
        // 更新商家信息
        case URL_UPDATE_SELLER_INFO:
            url = URL + "MemberWebResource/updateSellerMember.do";
            break;
        // 获取用户反馈列表
        case URL_GET_FEEDBACK:
            // The account keys from 300 to 312 all resolve under MemberWebResource. Key 406,
            // deleting a message, is declared among them but is matched further down with the
            // other message keys, which changes nothing because the switch dispatches by value.
            url = URL + "MemberWebResource/getFeedbacks.do";
            break;
        // 获取用户反馈详情
        case URL_GET_FEEDBACK_DETAIL:
            url = URL + "MemberWebResource/getFeedbackDetail.do";
            break;
        // 删除反馈意见
        case URL_DEL_FEEDBACK:
            url = URL + "MemberWebResource/delFeedback.do";
            break;
        // 获取我的收入明细
        case URL_MY_BILL:
            url = URL + "MemberWebResource/getBills.do";
            break;
        // 提现
        case URL_WITHDRAW_DEPOSIT:
            url = URL + "MemberWebResource/withdrawDeposit.do";
            break;
        // 忘记密码获取验证码
        case URL_GET_MOBILE_CAPTCHA:
            // Password recovery is spread over keys 305, 307, 308 and 310, each with its own path.
            // This method only names the endpoints and does not enforce any order between the
            // steps.
            url = URL + "MemberWebResource/getMobileCaptcha.do";
            break;
        // 提交反馈意见
        case URL_ADD_FEEDBACK:
            url = URL + "MemberWebResource/addFeedback.do";
            break;
        // 忘记密码
        case URL_FORGET_PSW:
            url = URL + "MemberWebResource/forgetPassword.do";
            break;
        // 重置密码
        case URL_RESET_PSW:
            url = URL + "MemberWebResource/resetPassword.do";
            break;
        // 用户注销
        case URL_LOGIN_OUT:
            url = URL + "MemberWebResource/loginOut.do";
            break;
        // 重设登录密码
        case URL_RESET_LOHIN_PSW:
            url = URL + "MemberWebResource/resetLoginPassword.do";
            break;
        // 验证提现密码
        case URL_VALIDAT_CASH:
            // The cash password has its own verify and reset endpoints, 311 and 312, kept apart
            // from the login password keys 123 and 310.
            url = URL + "MemberWebResource/validatCash.do";
            break;
        // 重设提现密码
        case URL_RESET_CASH_PSW:
            url = URL + "MemberWebResource/resetCashPassword.do";
            break;
        // 获取广告列表
        case URL_GET_AD:
            // Listing ads is a ServeWebResource call, while publishing, listing one's own and
            // deleting ads all go through MemberWebResource.
            url = URL + "ServeWebResource/getAds.do";
            break;
        // 发布广告
        case URL_PUBLISH_AD:
            url = URL + "MemberWebResource/addAd.do";
            break;
        // 获取自己的广告列表
        case URL_GET_MY_AD:
            url = URL + "MemberWebResource/getMyAd.do";
            break;
        // 删除广告
        case URL_DEL_AD:
            url = URL + "MemberWebResource/deleteAd.do";
            break;
        // 获取用户消息列表
        case URL_GET_MSG:
            // The message keys 404 to 407 all resolve under MemberWebResource, including 406,
            // whose constant is declared in the account block.
            url = URL + "MemberWebResource/getMessageList.do";
            break;
        // 查看消息
        case URL_VIEW_MSG:
            url = URL + "MemberWebResource/viewMessage.do";
            break;
        // 删除消息
        case URL_DEL_MSG:
            url = URL + "MemberWebResource/deleteMessage.do";
            break;
        // 清空消息
        case URL_CLEAR_MSG:
            url = URL + "MemberWebResource/clearMessage.do";
            break;
        // 查询交友信息
        case URL_SEARCH_PUBLIC_INFO:
            // Most lookups in the 500 block use ServeWebResource. The exception is key 506, job
            // detail, which resolves under MemberWebResource.
            url = URL + "ServeWebResource/searchPublishInfo.do";
            break;
        // 获取附近交友信息列表
        case URL_GET_PAL:
            url = URL + "ServeWebResource/getNearMakeFriend.do";
            break;
        // 查看交友信息详情
        case URL_GET_PAL_DETAIL:
            url = URL + "ServeWebResource/getMakeFriendBySn.do";
            break;
        // 获取附近人才列表
        case URL_GET_RESUME:
            url = URL + "ServeWebResource/getNearResume.do";
            break;
        // 获取人才详情
        case URL_GET_RESUME_DETAIL:
            url = URL + "ServeWebResource/getResumeBySn.do";
            break;
        // 获取附近招聘列表
        case URL_GET_JOB:
            url = URL + "ServeWebResource/getNearJob.do";
            break;
        // 查看招聘详情
        case URL_GET_JOB_DETAIL:
            url = URL + "MemberWebResource/getJobBySn.do";
            break;
        // 获取附近服务列表
        case URL_GET_SERVICE:
            url = URL + "ServeWebResource/getNearServer.do";
            break;
        // 获取服务详情
        case URL_GET_SERVICE_DETAIL:
            url = URL + "ServeWebResource/getNearServerBySn.do";
            break;
        // 获取服务标签
        case URL_GET_SERVICE_TAG:
            url = URL + "ServeWebResource/getTag.do";
            break;
        // 提交押金(发布拍卖品)
        case URL_SUBMIT_PUBLISH_DEPOSIT:
            // Key 813 belongs to the auction block, but its case sits here. Because a switch
            // matches by value, this placement gives the same result as putting it beside the
            // other auction keys.
            url = URL + "MemberWebResource/submitPublishDeposit.do";
            break;
        // 求职属性模板
        case URL_RESUME_ATTEIBUTE:
            // Reference data such as resume attributes, areas, operating categories and agreements
            // comes from CommonWebResource, the same prefix as the version check for key 1.
            url = URL + "CommonWebResource/getResumeAttribute.do";
            break;
        // 获取省市区数据
        case URL_GET_AREA:
            url = URL + "CommonWebResource/getAreaListById.do";
            break;
        // 获取周边商品列表
        case URL_GET_NEAR_PRODUCT:
            // Nearby product and seller lists, product detail and the product-to-seller search use
            // ServeWebResource. Key 605, seller detail, resolves to
            // MemberWebResource/getNearMemberDetail.do instead.
            url = URL + "ServeWebResource/getNearProduct.do";
            break;
        // 获取周边商家列表
        case URL_GET_NEAR_SELLER:
            url = URL + "ServeWebResource/getNearSeller.do";
            break;
        // 查询周边商品详情
        case URL_GET_NEAR_PRODUCT_DETAIL:
            url = URL + "ServeWebResource/getNearProductDetail.do";
            break;
        // 查询周边商家详情
        case URL_GET_NEAR_SELLER_DETAIL:
            url = URL + "MemberWebResource/getNearMemberDetail.do";
            break;
        // 查询经营品类
        case URL_OPERATE_CATEGORY:
            url = URL + "CommonWebResource/getOperateCategory.do";
            break;
        // 获取协议
        case URL_GET_AGREEMENT:
            url = URL + "CommonWebResource/getAgreement.do";
            break;
        // 查找商品返回商家(按商品)
        case URL_GET_PRODUCT_BY_MERCHANT:
            url = URL + "ServeWebResource/getNearSellerByProduct.do";
            break;
        // 加入购物车
        case URL_ADD_CART:
            // Every cart and order key from 700 to 710 resolves under MemberWebResource. The cart
            // path (704, 705) and the direct purchase path (706, 707) each have their own build
            // and create endpoints.
            url = URL + "MemberWebResource/addCart.do";
            break;
        // 获取我的购物车
        case URL_GET_CART:
            url = URL + "MemberWebResource/getCart.do";
            break;
        // 删除购物车
        case URL_DEL_CART:
            url = URL + "MemberWebResource/deleteCart.do";
            break;
        // 更新购物车
        case URL_UPDATE_CART:
            url = URL + "MemberWebResource/updateCart.do";
            break;
        // 生成订单
        case URL_BUILD_ORDER:
            url = URL + "MemberWebResource/buildOrder.do";
            break;
        // 创建订单
        case URL_CREATE_ORDER:
            url = URL + "MemberWebResource/createOrder.do";
            break;
        // 生成订单(直接购买)
        case URL_BUILD_ORDER_BY_PRODUCT:
            url = URL + "MemberWebResource/buildOrderByProduct.do";
            break;
        // 创建订单(直接购买)
        case URL_CREATE_ORDER_BY_PRODUCT:
            url = URL + "MemberWebResource/createOrderByProduct.do";
            break;
        // 删除订单
        case URL_DEL_ORDER:
            url = URL + "MemberWebResource/delOrder.do";
            break;
        // 评价订单
        case URL_EVALUATE_ORDER:
            url = URL + "MemberWebResource/evaluateOrder.do";
            break;
        //获取订单二维码信息
        case URL_ORDER_QRCODE:
            url = URL + "MemberWebResource/getOrderQecode.do";
            break;
        // 拍卖产品上架
        case URL_AUCTION_PRODUCT:
            // Auction keys 800 to 813 use MemberWebResource, except the auction list (802) and the
            // bid record (804), which use ServeWebResource. Auction detail (803) therefore sits
            // under a different prefix from the list it is reached from.
            url = URL + "MemberWebResource/addAuctionByProduct.do";
            break;
        // 商家发布拍卖品
        case URL_AUCTION_SELLER:
            url = URL + "MemberWebResource/addAuctionBySeller.do";
            break;
        // 获取拍卖品列表
        case URL_GET_AUCTION:
            url = URL + "ServeWebResource/getAuctionList.do";
            break;
        // 获取拍卖品详情
        case URL_GET_AUCTION_DETAIL:
            url = URL + "MemberWebResource/getAuctionDetail.do";
            break;
        // 获取竞拍记录
        case URL_GET_RECORD:
            url = URL + "ServeWebResource/getAuctionRecord.do";
            break;
        // 提交拍卖押金
        case URL_SUBMIT_DEPOSIT:
            url = URL + "MemberWebResource/submitDesubmitDeposit.do";
            break;
        // 竞拍
        case URL_BID:
            url = URL + "MemberWebResource/bid.do";
            break;
        // 关闭拍卖
        case URL_CLOSE_AUCTION:
            url = URL + "MemberWebResource/CloseAuction.do";
            break;
        // 我发起的拍卖品
        case URL_GET_MY_PUBLISH_AUCTION:
            url = URL + "MemberWebResource/getMyPublishAuctions.do";
            break;
        // 我参与的拍卖品
        case URL_GET_MY_PARTICIPATION_AUCTION:
            url = URL + "MemberWebResource/getMyparticipationAuctions.do";
            break;
        // 确认收货(拍卖)
        case URL_AFFIRM_TAKEGOOD:
            url = URL + "MemberWebResource/affirmTakeGoods.do";
            break;
        // 获取拍卖品二维码信息
        case URL_GET_AUCTION_QRCODE:
            url = URL + "MemberWebResource/getAuctionQrCode.do";
            break;
        // 支付完成(扫一扫)
        case URL_PAY_SCAN:
            url = URL + "MemberWebResource/payScan.do";
            break;
        // 获取我的招聘列表
        case URL_GET_MY_JOB:
            // The personal listing and editing keys from 900 to 909 all resolve under
            // MemberWebResource, including the two matching lookups 908 and 909.
            url = URL + "MemberWebResource/getMyJobs.do";
            break;
        // 修改招聘信息
        case URL_UPDATE_JOB:
            url = URL + "MemberWebResource/updateJob.do";
            break;
        // 获取我的求职列表
        case URL_GET_MY_RESUME:
            url = URL + "MemberWebResource/getResume.do";
            break;
        // 求职修改
        case URL_UPDATR_RESUME:
            url = URL + "MemberWebResource/updateResume.do";
            break;
        // 获取我的交友列表
        case URL_GET_MY_PAL:
            url = URL + "MemberWebResource/getMyMakeFriend.do";
            break;
        // 修改交友信息
        case URL_UPDATE_PAL:
            url = URL + "MemberWebResource/updateMakeFriend.do";
            break;
        // 获取我的服务列表
        case URL_GET_MY_SERVICE:
            url = URL + "MemberWebResource/MyServices.do";
            break;
        // 编辑我的服务
        case URL_UPDATE_SERVICE:
            url = URL + "MemberWebResource/updateNearServer.do";
            break;
        // 根据我的简历查询招聘列表(用于匹配)
        case URL_GET_MYJOB_BY_RESUME:
            url = URL + "MemberWebResource/getMyJobsByResume.do";
            break;
        // 根据招聘信息查询简历列表
        case URL_GET_RESUME_BY_JOB:
            url = URL + "MemberWebResource/getResumeByJob.do";
            break;
        // Reached by any int without a case, for example 0, 5, 127 or a status code such as
        // HTTP_FAIL, and leaves url as the empty string assigned at the start.
        default:
            break;
        }

        // Single exit point: every branch only assigns url and breaks. The value returned is
        // therefore one concatenated path, one property value (or its default), or the empty
        // string.
        return url;
    }
}
