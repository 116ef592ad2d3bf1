/*
 * Turns each screen call into one network round trip whose parsed reply goes back to that screen's
 * handler. The public methods only choose a key, a reply class and the field names. post and get
 * pass these to request, which shows the optional dialog on the calling thread. Then, on a new
 * thread, it uploads any picture list with uploadImages, sends the form through form and execute,
 * and ends in reply, which runs on the main looper. description and dialog are shared by all calls
 * on one instance, so a loading text set by one call stays for later ones.
 */
package com.zenralix.http;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.Window;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenralix.entity.AdEntity;
import com.zenralix.entity.AdImgEntity;
import com.zenralix.entity.AgreementEntity;
import com.zenralix.entity.AreaListByIdEntity;
import com.zenralix.entity.AttentionEntity;
import com.zenralix.entity.AuctionDetailEntity;
import com.zenralix.entity.AuctionListEntity;
import com.zenralix.entity.AuctionRecordEntity;
import com.zenralix.entity.BaseEntity;
import com.zenralix.entity.BeanEntity;
import com.zenralix.entity.BillEntity;
import com.zenralix.entity.CartEntity;
import com.zenralix.entity.EmployeeEntity;
import com.zenralix.entity.EmployeeListEntity;
import com.zenralix.entity.FeedbackDetailEntity;
import com.zenralix.entity.FeedbackEntity;
import com.zenralix.entity.JobBySnEntity;
import com.zenralix.entity.LocationEntity;
import com.zenralix.entity.LoginSellerEntity;
import com.zenralix.entity.MakeFriendBySnEntity;
import com.zenralix.entity.MemberEntity;
import com.zenralix.entity.MessageEntity;
import com.zenralix.entity.MyAdEntity;
import com.zenralix.entity.MyOrderEntity;
import com.zenralix.entity.MyProductEntity;
import com.zenralix.entity.MyPublishAuctionEntity;
import com.zenralix.entity.MySellerDetailEntity;
import com.zenralix.entity.NearJobEntity;
import com.zenralix.entity.NearMakeFriendEntity;
import com.zenralix.entity.NearMemberDetailEntity;
import com.zenralix.entity.NearMemberEntity;
import com.zenralix.entity.NearProductDetailEntity;
import com.zenralix.entity.NearProductEntity;
import com.zenralix.entity.NearResumeEntity;
import com.zenralix.entity.NearSellerEntity;
import com.zenralix.entity.NearServerBySnEntity;
import com.zenralix.entity.NearServerEntity;
import com.zenralix.entity.OperateCategoryEntity;
import com.zenralix.entity.OrderEntity;
import com.zenralix.entity.PublishInfoEntity;
import com.zenralix.entity.ReceiverListEntity;
import com.zenralix.entity.ResumeAttrEntity;
import com.zenralix.entity.ResumeByJobEntity;
import com.zenralix.entity.ResumeBySnEntity;
import com.zenralix.entity.SellerMemberInfoEntity;
import com.zenralix.entity.VersionEntity;
import com.zenralix.entity.WeChatEntity;
import com.zenralix.lic.BaseApplication;
import com.zenralix.lic.R;
import com.zenralix.util.Constant;

/**
 * 网络请求. Each method sends one request on a background thread through BaseApplication's HttpClient:
 * a POST of a UTF-8 form (UrlEncodedFormEntity) to HttpConstant.getUrl(key), whose reply Gson parses into
 * the entity the screens' handlers cast it to; the handler then gets, on the main looper, a Message with
 * what = key and obj = the entity, or what = HttpConstant.NET_CONN_ERROR (-5) with no obj when the
 * request fails. A non-null description shows a loading dialog (dialog_loading, text in tv_loading)
 * from the call until the reply is handed over; null is silent.
 * <p>
 * Form fields are named as the callers' argument variables. A null value is not sent. Where callers
 * name an argument differently or pass a literal: thirdPartyLogin (openid, loginType), getBills
 * (apiKey, dateType), resetCashPassword (password, newPassword), delOrder (orderSn), updateVersion
 * (versionNum, the app's version name), getMobileCaptcha's "0" register / "1" forgot password (type),
 * the service "0" / other "1" argument of getMyServices, getNearServer, addNearServer and
 * updateNearServer (type), getAds' "0" flow / "1" merchant (adCategory), getResumeBySn's second
 * argument (apiKey). getMyUpProducts / getMyDownProducts go to the same address and add
 * isMarketable "1" / "0".
 * <p>
 * Pictures: the methods taking a list of local picture paths first send them with uploadImages
 * (key 2): one POST whose form carries each picture as a field "images" holding the file's bytes in
 * Base64 (no line breaks), answered by a BeanEntity whose bean is the comma-separated list of the
 * stored addresses. That list is then sent under the list's own name (imagePaths, or paths for
 * resumes). A failed upload ends the call: its BeanEntity is handed over under the method's key. These
 * methods take their loading text as the last argument.
 * <p>
 * Keys 3 and 4 are GETs of outside services at the addresses getUrl builds: the WeChat access_token
 * address with appid, secret, code and grant_type, and the Baidu geocoder address, which ends in
 * "address=", followed by the encoded address.
 */
public class HttpResult {

    /**
     * Used only to build the loading dialog, so it must be a context that can show a window, such
     * as an Activity.
     */
    private Context context;
    /**
     * Receives every outcome as a Message; its what is the request's key or NET_CONN_ERROR, which
     * is how one handler tells apart several requests made through the same instance.
     */
    private Handler handler;
    /**
     * Loading text read by every request of this instance. The picture methods overwrite it, so
     * after one of them, later calls on the same instance also show a dialog with that text.
     */
    private String description;
    /**
     * The dialog of the most recent request that showed one; each new loading request replaces it,
     * and reply dismisses whatever it holds when reply runs.
     */
    private Dialog dialog;

    /**
     * description may be null for silent requests; handler must not be null, since reply sends
     * every outcome through it.
     */
    public HttpResult(Context context, Handler handler, String description) {
        this.context = context;
        this.handler = handler;
        this.description = description;
    }

    // 账户
    public void updateVersion(String versionNum) { post(HttpConstant.URL_VERSION_UPDATE, VersionEntity.class, "versionNum", versionNum); }
    /**
     * Only the authorization code is encoded, so a '&' or '=' in it cannot split the query; the
     * app id and secret are joined as they are. The query starts with '?', so the getUrl address
     * must carry no query of its own.
     */
    public void weChatLogin(String code) { get(HttpConstant.URL_WECHAT, WeChatEntity.class, "?appid=" + Constant.WECHAT_APP_ID + "&secret=" + Constant.WECHAT_SECRET + "&code=" + Uri.encode(code) + "&grant_type=authorization_code"); }
    /**
     * Uri.encode percent-encodes as UTF-8, so a space becomes %20 and each Chinese character
     * becomes three %XX groups before being appended.
     */
    public void getLatLng(String addr) { get(HttpConstant.URL_GET_LATLNG, LocationEntity.class, Uri.encode(addr)); }
    /**
     * Names are matched to values by position in the names string, not by argument name. Here
     * mobileNum, parentMobileNum, mobileCaptcha and password pair with the four values in that
     * order, and a null parentMobileNum is simply left out of the form.
     */
    public void registerPersonal(String mobileNum, String parentMobileNum, String mobileCaptcha, String password) { post(HttpConstant.URL_MEMBER_REGISTER, BaseEntity.class, "mobileNum,parentMobileNum,mobileCaptcha,password", mobileNum, parentMobileNum, mobileCaptcha, password); }
    /**
     * The handler for this key casts obj to MemberEntity, and must also expect a null obj when the
     * reply body was empty.
     */
    public void login(String mobileNum, String password, String cid, String loginLocation) { post(HttpConstant.URL_MEMBER_LOGIN, MemberEntity.class, "mobileNum,password,cid,loginLocation", mobileNum, password, cid, loginLocation); }
    /**
     * Nine names for nine values. If a name were added without its value, values[i] would run past
     * the end inside request, and the whole call would end as NET_CONN_ERROR.
     */
    public void addMemberInfo(String mobileNum, String password, String name, String cardNo, String bankName, String depositBank, String accountName, String bankAccount, String alipayAccount) { post(HttpConstant.URL_PERFECT_MEMBER, BaseEntity.class, "mobileNum,password,name,cardNo,bankName,depositBank,accountName,bankAccount,alipayAccount", mobileNum, password, name, cardNo, bankName, depositBank, accountName, bankAccount, alipayAccount); }
    public void scanForIntroducer(String code) { post(HttpConstant.URL_GET_INTRODUCER, BeanEntity.class, "code", code); }
    public void getMyQrCode(String apiKey) { post(HttpConstant.URL_GET_MY_QRCODE, BeanEntity.class, "apiKey", apiKey); }
    public void thirdPartyLogin(String openid, String loginType) { post(HttpConstant.URL_THIRD_LOGIN, MemberEntity.class, "openid,loginType", openid, loginType); }
    /**
     * Unlike addMemberInfo, this names the member by apiKey instead of mobileNum and password, and
     * adds tel; any null argument is left out of the form.
     */
    public void updateMemberInfo(String apiKey, String tel, String name, String cardNo, String bankName, String depositBank, String accountName, String bankAccount, String alipayAccount) { post(HttpConstant.URL_UPDATE_MEMBER_INFO, BaseEntity.class, "apiKey,tel,name,cardNo,bankName,depositBank,accountName,bankAccount,alipayAccount", apiKey, tel, name, cardNo, bankName, depositBank, accountName, bankAccount, alipayAccount); }
    public void attentionSeller(String apiKey, String sellerId) { post(HttpConstant.URL_ATTENTION_SELLER, BaseEntity.class, "apiKey,sellerId", apiKey, sellerId); }
    /**
     * Follow and unfollow send the same two fields to different addresses, so a screen tells their
     * replies apart only by the key in what.
     */
    public void cancelAttentionSeller(String apiKey, String sellerId) { post(HttpConstant.URL_CANCEL_ATTENTION_SELLER, BaseEntity.class, "apiKey,sellerId", apiKey, sellerId); }
    public void getAttentions(String apiKey, String pageNumber) { post(HttpConstant.URL_MY_ATTENTION, AttentionEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    public void getMySellers(String apiKey, String pageNumber) { post(HttpConstant.URL_MY_FIRM, NearMemberEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    public void helpRegisterSeller(List<String> imagePaths, String apiKey, String name, String businessLicence, String mobileNum, String operateCategoryId, String address, String introduction, String lat, String lng, String loadingText) { description = loadingText; post(HttpConstant.URL_HELP_SELLER, BaseEntity.class, "imagePaths,apiKey,name,businessLicence,mobileNum,operateCategoryId,address,introduction,lat,lng", imagePaths, apiKey, name, businessLicence, mobileNum, operateCategoryId, address, introduction, lat, lng); }
    public void perfectSellerMemberInfo(String mobileNum, String bankName, String depositBank, String accountName, String bankAccount, String alipayAccount, String freightType, String isNearShow, String postageLimit, String postage) { post(HttpConstant.URL_PREFECT_HELPSELLER_INFO, BaseEntity.class, "mobileNum,bankName,depositBank,accountName,bankAccount,alipayAccount,freightType,isNearShow,postageLimit,postage", mobileNum, bankName, depositBank, accountName, bankAccount, alipayAccount, freightType, isNearShow, postageLimit, postage); }
    /**
     * Pages with a field named page rather than pageNumber, like getMyOrder.
     */
    public void getMySellerDetail(String apiKey, String dateType, String sn, String page) { post(HttpConstant.URL_MY_FIRM_DETIAL, MySellerDetailEntity.class, "apiKey,dateType,sn,page", apiKey, dateType, sn, page); }
    public void validatPassword(String apiKey, String password) { post(HttpConstant.URL_VERIFY_PSW, BaseEntity.class, "apiKey,password", apiKey, password); }
    /**
     * An empty names string makes post pass zero names, so this sends a POST with an empty form
     * and the values array is never read.
     */
    public void getAdImgs() { post(HttpConstant.URL_GET_ADIMG, AdImgEntity.class, ""); }
    public void registerSeller(String mobileNum, String mobileCaptcha, String password) { post(HttpConstant.URL_SELLER_REGISTER, BaseEntity.class, "mobileNum,mobileCaptcha,password", mobileNum, mobileCaptcha, password); }
    /**
     * Mirrors login but parses the reply as LoginSellerEntity; registerSeller likewise mirrors
     * registerPersonal without parentMobileNum.
     */
    public void loginSeller(String mobileNum, String password, String cid, String loginLocation) { post(HttpConstant.URL_SELLER_LOGIN, LoginSellerEntity.class, "mobileNum,password,cid,loginLocation", mobileNum, password, cid, loginLocation); }
    public void getSellerMemberInfo(String apiKey, String password) { post(HttpConstant.URL_GET_SELLER_INFO, SellerMemberInfoEntity.class, "apiKey,password", apiKey, password); }
    /**
     * Twenty names pair with the twenty values before loadingText; loadingText only sets the
     * dialog text and is not a form field.
     */
    public void addSellerMemberInfo(List<String> imagePaths, String mobileNum, String password, String name, String businessLicence, String operateCategoryId, String address, String lat, String lng, String phone, String introduction, String bankName, String depositBank, String accountName, String bankAccount, String alipayAccount, String freightType, String isNearShow, String postageLimit, String postage, String loadingText) { description = loadingText; post(HttpConstant.URL_PERFECT_SELLER_INFO, BaseEntity.class, "imagePaths,mobileNum,password,name,businessLicence,operateCategoryId,address,lat,lng,phone,introduction,bankName,depositBank,accountName,bankAccount,alipayAccount,freightType,isNearShow,postageLimit,postage", imagePaths, mobileNum, password, name, businessLicence, operateCategoryId, address, lat, lng, phone, introduction, bankName, depositBank, accountName, bankAccount, alipayAccount, freightType, isNearShow, postageLimit, postage); }
    public void updateSellerMember(List<String> imagePaths, String apiKey, String name, String businessLicence, String operateCategoryId, String address, String lat, String lng, String phone, String introduction, String bankName, String depositBank, String accountName, String bankAccount, String alipayAccount, String freightType, String isNearShow, String postageLimit, String postage, String loadingText) { description = loadingText; post(HttpConstant.URL_UPDATE_SELLER_INFO, BaseEntity.class, "imagePaths,apiKey,name,businessLicence,operateCategoryId,address,lat,lng,phone,introduction,bankName,depositBank,accountName,bankAccount,alipayAccount,freightType,isNearShow,postageLimit,postage", imagePaths, apiKey, name, businessLicence, operateCategoryId, address, lat, lng, phone, introduction, bankName, depositBank, accountName, bankAccount, alipayAccount, freightType, isNearShow, postageLimit, postage); }

    // 用户中心: 密码, 提现, 反馈, 消息
    public void getFeedbacks(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_FEEDBACK, FeedbackEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    public void getFeedbackDetail(String apiKey, String sn) { post(HttpConstant.URL_GET_FEEDBACK_DETAIL, FeedbackDetailEntity.class, "apiKey,sn", apiKey, sn); }
    public void delFeedback(String apiKey, String sn) { post(HttpConstant.URL_DEL_FEEDBACK, BaseEntity.class, "apiKey,sn", apiKey, sn); }
    /**
     * A null mailbox is left out of the form.
     */
    public void addFeedback(String apiKey, String content, String mailbox) { post(HttpConstant.URL_ADD_FEEDBACK, BaseEntity.class, "apiKey,content,mailbox", apiKey, content, mailbox); }
    public void getBills(String apiKey, String dateType, String type, String pageNumber) { post(HttpConstant.URL_MY_BILL, BillEntity.class, "apiKey,dateType,type,pageNumber", apiKey, dateType, type, pageNumber); }
    public void withdrawDeposit(String apiKey, String withdrawalsPassword, String bankName, String depositBank, String accountName, String bankAccount, String alipayAccount, String type, String amount) { post(HttpConstant.URL_WITHDRAW_DEPOSIT, BaseEntity.class, "apiKey,withdrawalsPassword,bankName,depositBank,accountName,bankAccount,alipayAccount,type,amount", apiKey, withdrawalsPassword, bankName, depositBank, accountName, bankAccount, alipayAccount, type, amount); }
    public void getMobileCaptcha(String mobileNum, String type) { post(HttpConstant.URL_GET_MOBILE_CAPTCHA, BaseEntity.class, "mobileNum,type", mobileNum, type); }
    public void forgetPassword(String mobileNum, String mobileCaptcha, String memberCategory) { post(HttpConstant.URL_FORGET_PSW, BaseEntity.class, "mobileNum,mobileCaptcha,memberCategory", mobileNum, mobileCaptcha, memberCategory); }
    /**
     * forgetPassword and resetPassword are both keyed by mobileNum and memberCategory, and neither
     * keeps state here, so any link between the two calls rests with the caller and the server.
     */
    public void resetPassword(String mobileNum, String newPassword, String memberCategory) { post(HttpConstant.URL_RESET_PSW, BaseEntity.class, "mobileNum,newPassword,memberCategory", mobileNum, newPassword, memberCategory); }
    public void loginOut(String apiKey) { post(HttpConstant.URL_LOGIN_OUT, BaseEntity.class, "apiKey", apiKey); }
    public void resetLoginPassword(String apiKey, String password, String newPassword) { post(HttpConstant.URL_RESET_LOHIN_PSW, BaseEntity.class, "apiKey,password,newPassword", apiKey, password, newPassword); }
    public void validatCash(String apiKey) { post(HttpConstant.URL_VALIDAT_CASH, BeanEntity.class, "apiKey", apiKey); }
    public void resetCashPassword(String apiKey, String password, String newPassword) { post(HttpConstant.URL_RESET_CASH_PSW, BaseEntity.class, "apiKey,password,newPassword", apiKey, password, newPassword); }
    public void getMessageList(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MSG, MessageEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    public void viewMessage(String apiKey, String messageId) { post(HttpConstant.URL_VIEW_MSG, BeanEntity.class, "apiKey,messageId", apiKey, messageId); }
    /**
     * The message is named by id here, while viewMessage names it messageId.
     */
    public void deleteMessage(String apiKey, String id) { post(HttpConstant.URL_DEL_MSG, BaseEntity.class, "apiKey,id", apiKey, id); }
    public void clearMessage(String apiKey) { post(HttpConstant.URL_CLEAR_MSG, BaseEntity.class, "apiKey", apiKey); }

    // 商家, 员工, 商品
    public void addProduct(List<String> imagePaths, String apiKey, String lat, String lng, String name, String price, String cost, String marketPrice, String introduction, String loadingText) { description = loadingText; post(HttpConstant.URL_PUBLISH_PRODUCT, BaseEntity.class, "imagePaths,apiKey,lat,lng,name,price,cost,marketPrice,introduction", imagePaths, apiKey, lat, lng, name, price, cost, marketPrice, introduction); }
    /**
     * Like addProduct, but with sn in place of lat and lng. An empty imagePaths list sends no
     * imagePaths field at all, rather than an empty value.
     */
    public void updateProduct(List<String> imagePaths, String apiKey, String sn, String name, String price, String cost, String marketPrice, String introduction, String loadingText) { description = loadingText; post(HttpConstant.URL_UPDATE_PRODUCT, BaseEntity.class, "imagePaths,apiKey,sn,name,price,cost,marketPrice,introduction", imagePaths, apiKey, sn, name, price, cost, marketPrice, introduction); }
    public void completeOrder(String apiKey, String sn, String code) { post(HttpConstant.URL_COMPLETE_ORDER, BaseEntity.class, "apiKey,sn,code", apiKey, sn, code); }
    /**
     * Only the code is sent, with no apiKey or password.
     */
    public void employeeLogin(String code) { post(HttpConstant.URL_EMPLOYEE_LOGIN, EmployeeEntity.class, "code", code); }
    public void employeeScan(String sn, String code) { post(HttpConstant.URL_EMPLOYEE_SCAN, BaseEntity.class, "sn,code", sn, code); }
    public void getMyUpProducts(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MY_PRODUCT_UP, MyProductEntity.class, "apiKey,pageNumber,isMarketable", apiKey, pageNumber, "1"); }
    public void getMyDownProducts(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MY_PRODUCT_DOWN, MyProductEntity.class, "apiKey,pageNumber,isMarketable", apiKey, pageNumber, "0"); }
    public void productPutaway(String apiKey, String sn) { post(HttpConstant.URL_PRODUCT_PUT_AWAY, BaseEntity.class, "apiKey,sn", apiKey, sn); }
    /**
     * Putaway and soldout differ only in address; the product is named by sn in both.
     */
    public void productSoldout(String apiKey, String sn) { post(HttpConstant.URL_PRODUCT_SOLD_OUT, BaseEntity.class, "apiKey,sn", apiKey, sn); }
    public void getEmployeeList(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_EMPLOYEE, EmployeeListEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    public void addEmployee(String apiKey, String employeeName) { post(HttpConstant.URL_ADD_EMPLOYEE, BaseEntity.class, "apiKey,employeeName", apiKey, employeeName); }
    /**
     * Employees are added by employeeName but removed by employeeSn.
     */
    public void deleteEmployee(String apiKey, String employeeSn) { post(HttpConstant.URL_DEL_EMPLOYEE, BaseEntity.class, "apiKey,employeeSn", apiKey, employeeSn); }

    // 收货地址, 订单, 评价
    public void getReceiverList(String apiKey) { post(HttpConstant.URL_GET_ADDR, ReceiverListEntity.class, "apiKey", apiKey); }
    public void getMyOrder(String apiKey, String page) { post(HttpConstant.URL_GET_MY_ORDER, MyOrderEntity.class, "apiKey,page", apiKey, page); }
    public void addReceiver(String apiKey, String consignee, String phone, String areaId, String address, String isDefault) { post(HttpConstant.URL_ADD_ADDR, BaseEntity.class, "apiKey,consignee,phone,areaId,address,isDefault", apiKey, consignee, phone, areaId, address, isDefault); }
    /**
     * Same fields as addReceiver, plus receiverId to select the address to change.
     */
    public void updateReceiver(String apiKey, String receiverId, String consignee, String phone, String areaId, String address, String isDefault) { post(HttpConstant.URL_UPDATE_ADDR, BaseEntity.class, "apiKey,receiverId,consignee,phone,areaId,address,isDefault", apiKey, receiverId, consignee, phone, areaId, address, isDefault); }
    public void deleteReceiver(String apiKey, String receiverId) { post(HttpConstant.URL_DEL_ADDR, BaseEntity.class, "apiKey,receiverId", apiKey, receiverId); }
    /**
     * Parsed as MyOrderEntity, the same class as getMyOrder, though it pages with pageNumber
     * instead of page.
     */
    public void getMyEvaluate(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MY_EVALUTE, MyOrderEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    public void getAreaListById(String parentId) { post(HttpConstant.URL_GET_AREA, AreaListByIdEntity.class, "parentId", parentId); }
    public void addCart(String apiKey, String sn, String quantity) { post(HttpConstant.URL_ADD_CART, BeanEntity.class, "apiKey,sn,quantity", apiKey, sn, quantity); }
    public void getCart(String apiKey) { post(HttpConstant.URL_GET_CART, CartEntity.class, "apiKey", apiKey); }
    /**
     * cartItemIds goes out as one string, so the caller joins several ids itself; buildOrder and
     * createOrder take the same kind of string.
     */
    public void deleteCart(String apiKey, String cartItemIds) { post(HttpConstant.URL_DEL_CART, BeanEntity.class, "apiKey,cartItemIds", apiKey, cartItemIds); }
    public void updateCart(String apiKey, String cartItemId, String quantity) { post(HttpConstant.URL_UPDATE_CART, BeanEntity.class, "apiKey,cartItemId,quantity", apiKey, cartItemId, quantity); }
    public void buildOrder(String apiKey, String cartItemIds) { post(HttpConstant.URL_BUILD_ORDER, OrderEntity.class, "apiKey,cartItemIds", apiKey, cartItemIds); }
    /**
     * createOrder adds receiverId and remarks to the cart ids, while createOrderByProduct names
     * its note remark.
     */
    public void createOrder(String apiKey, String receiverId, String cartItemIds, String remarks) { post(HttpConstant.URL_CREATE_ORDER, BeanEntity.class, "apiKey,receiverId,cartItemIds,remarks", apiKey, receiverId, cartItemIds, remarks); }
    public void buildOrderByProduct(String apiKey, String productSn, String quantity) { post(HttpConstant.URL_BUILD_ORDER_BY_PRODUCT, OrderEntity.class, "apiKey,productSn,quantity", apiKey, productSn, quantity); }
    public void createOrderByProduct(String apiKey, String receiverId, String productSn, String quantity, String remark) { post(HttpConstant.URL_CREATE_ORDER_BY_PRODUCT, BeanEntity.class, "apiKey,receiverId,productSn,quantity,remark", apiKey, receiverId, productSn, quantity, remark); }
    public void delOrder(String apiKey, String orderSn) { post(HttpConstant.URL_DEL_ORDER, BaseEntity.class, "apiKey,orderSn", apiKey, orderSn); }
    /**
     * productSns and evaluateTypes are single strings, so several products and their ratings are
     * joined by the caller.
     */
    public void evaluateOrder(String apiKey, String orderSn, String productSns, String evaluateTypes) { post(HttpConstant.URL_EVALUATE_ORDER, BaseEntity.class, "apiKey,orderSn,productSns,evaluateTypes", apiKey, orderSn, productSns, evaluateTypes); }
    public void getOrderQecode(String sn) { post(HttpConstant.URL_ORDER_QRCODE, BeanEntity.class, "sn", sn); }

    // 广告
    public void getAds(String apiKey, String adCategory, String distance, String lat, String lng, String pageNumber) { post(HttpConstant.URL_GET_AD, AdEntity.class, "apiKey,adCategory,distance,lat,lng,pageNumber", apiKey, adCategory, distance, lat, lng, pageNumber); }
    public void addAd(List<String> imagePaths, String apiKey, String title, String address, String lat, String lng, String content, String adCategory, String loadingText) { description = loadingText; post(HttpConstant.URL_PUBLISH_AD, BaseEntity.class, "imagePaths,apiKey,title,address,lat,lng,content,adCategory", imagePaths, apiKey, title, address, lat, lng, content, adCategory); }
    public void getMyAd(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MY_AD, MyAdEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    /**
     * adSeparateIds is one string carrying the ids to delete.
     */
    public void deleteAd(String apiKey, String adSeparateIds) { post(HttpConstant.URL_DEL_AD, BaseEntity.class, "apiKey,adSeparateIds", apiKey, adSeparateIds); }

    // 周边信息: 交友, 求职, 招聘, 服务
    public void searchPublishInfo(String name, String distance, String latitude, String longitude) { post(HttpConstant.URL_SEARCH_PUBLIC_INFO, PublishInfoEntity.class, "name,distance,latitude,longitude", name, distance, latitude, longitude); }
    public void getNearMakeFriend(String key, String distance, String lat, String lng, String pageNumber) { post(HttpConstant.URL_GET_PAL, NearMakeFriendEntity.class, "key,distance,lat,lng,pageNumber", key, distance, lat, lng, pageNumber); }
    public void getMakeFriendBySn(String makeFriendSn) { post(HttpConstant.URL_GET_PAL_DETAIL, MakeFriendBySnEntity.class, "makeFriendSn", makeFriendSn); }
    public void getNearResume(String key, String distance, String lat, String lng, String pageNumber) { post(HttpConstant.URL_GET_RESUME, NearResumeEntity.class, "key,distance,lat,lng,pageNumber", key, distance, lat, lng, pageNumber); }
    public void getResumeBySn(String sn, String apiKey) { post(HttpConstant.URL_GET_RESUME_DETAIL, ResumeBySnEntity.class, "sn,apiKey", sn, apiKey); }
    /**
     * getNearMakeFriend, getNearResume and getNearJob send the same five fields and differ only in
     * address and reply class.
     */
    public void getNearJob(String key, String distance, String lat, String lng, String pageNumber) { post(HttpConstant.URL_GET_JOB, NearJobEntity.class, "key,distance,lat,lng,pageNumber", key, distance, lat, lng, pageNumber); }
    public void getJobBySn(String apiKey, String jobSn) { post(HttpConstant.URL_GET_JOB_DETAIL, JobBySnEntity.class, "apiKey,jobSn", apiKey, jobSn); }
    /**
     * tagId narrows the list by one tag, while addNearServer and updateNearServer send tagIds.
     */
    public void getNearServer(String key, String distance, String lat, String lng, String type, String tagId, String pageNumber) { post(HttpConstant.URL_GET_SERVICE, NearServerEntity.class, "key,distance,lat,lng,type,tagId,pageNumber", key, distance, lat, lng, type, tagId, pageNumber); }
    public void getNearServerBySn(String sn) { post(HttpConstant.URL_GET_SERVICE_DETAIL, NearServerBySnEntity.class, "sn", sn); }
    /**
     * Reuses OperateCategoryEntity as the reply class, so the handler casts obj to that type for
     * this key too.
     */
    public void getTag() { post(HttpConstant.URL_GET_SERVICE_TAG, OperateCategoryEntity.class, ""); }
    public void applyJob(String apiKey, String jobSn) { post(HttpConstant.URL_APPLY_JOB, BaseEntity.class, "apiKey,jobSn", apiKey, jobSn); }
    public void addMakeFriend(List<String> imagePaths, String apiKey, String name, String genderEnum, String birth, String address, String lat, String lng, String qq, String wechat, String declaration, String isPublish, String loadingText) { description = loadingText; post(HttpConstant.URL_PUBLISH_PAL, BaseEntity.class, "imagePaths,apiKey,name,genderEnum,birth,address,lat,lng,qq,wechat,declaration,isPublish", imagePaths, apiKey, name, genderEnum, birth, address, lat, lng, qq, wechat, declaration, isPublish); }
    /**
     * Same fields as addMakeFriend, plus makeFriendSn as the last field.
     */
    public void updateMakeFriend(List<String> imagePaths, String apiKey, String name, String genderEnum, String birth, String address, String lat, String lng, String qq, String wechat, String declaration, String isPublish, String makeFriendSn, String loadingText) { description = loadingText; post(HttpConstant.URL_UPDATE_PAL, BaseEntity.class, "imagePaths,apiKey,name,genderEnum,birth,address,lat,lng,qq,wechat,declaration,isPublish,makeFriendSn", imagePaths, apiKey, name, genderEnum, birth, address, lat, lng, qq, wechat, declaration, isPublish, makeFriendSn); }
    public void addResume(List<String> paths, String apiKey, String name, String genderEnum, String birth, String resumeEducationId, String resumeWorkExperienceId, String linkNum, String address, String lat, String lng, String workFormEnum, String resumeExpectedSalaryId, String resumeJobId, String jobAreaName, String evaluation, String isPublish, String loadingText) { description = loadingText; post(HttpConstant.URL_PUBLISH_RESUME, BaseEntity.class, "paths,apiKey,name,genderEnum,birth,resumeEducationId,resumeWorkExperienceId,linkNum,address,lat,lng,workFormEnum,resumeExpectedSalaryId,resumeJobId,jobAreaName,evaluation,isPublish", paths, apiKey, name, genderEnum, birth, resumeEducationId, resumeWorkExperienceId, linkNum, address, lat, lng, workFormEnum, resumeExpectedSalaryId, resumeJobId, jobAreaName, evaluation, isPublish); }
    public void updateResume(List<String> paths, String apiKey, String name, String genderEnum, String birth, String resumeEducationId, String resumeWorkExperienceId, String linkNum, String address, String lat, String lng, String workFormEnum, String resumeExpectedSalaryId, String resumeJobId, String jobAreaName, String evaluation, String isPublish, String sn, String loadingText) { description = loadingText; post(HttpConstant.URL_UPDATR_RESUME, BaseEntity.class, "paths,apiKey,name,genderEnum,birth,resumeEducationId,resumeWorkExperienceId,linkNum,address,lat,lng,workFormEnum,resumeExpectedSalaryId,resumeJobId,jobAreaName,evaluation,isPublish,sn", paths, apiKey, name, genderEnum, birth, resumeEducationId, resumeWorkExperienceId, linkNum, address, lat, lng, workFormEnum, resumeExpectedSalaryId, resumeJobId, jobAreaName, evaluation, isPublish, sn); }
    public void addNearServer(List<String> imagePaths, String apiKey, String title, String address, String lat, String lng, String linkMan, String linkNum, String introduction, String tagIds, String type, String loadingText) { description = loadingText; post(HttpConstant.URL_PUBLISH_SERVICE, BaseEntity.class, "imagePaths,apiKey,title,address,lat,lng,linkMan,linkNum,introduction,tagIds,type", imagePaths, apiKey, title, address, lat, lng, linkMan, linkNum, introduction, tagIds, type); }
    public void updateNearServer(List<String> imagePaths, String apiKey, String title, String address, String lat, String lng, String linkMan, String linkNum, String introduction, String tagIds, String type, String sn, String loadingText) { description = loadingText; post(HttpConstant.URL_UPDATE_SERVICE, BaseEntity.class, "imagePaths,apiKey,title,address,lat,lng,linkMan,linkNum,introduction,tagIds,type,sn", imagePaths, apiKey, title, address, lat, lng, linkMan, linkNum, introduction, tagIds, type, sn); }
    /**
     * The parameter description shadows the field, so this.description is the loading text while
     * the bare description is the job text sent as a form field. Writing description = loadingText
     * here would lose the job text and leave the dialog text unchanged.
     */
    public void addJob(List<String> imagePaths, String apiKey, String name, String companyName, String workFormEnum, String peopleNumber, String address, String lat, String lng, String resumeEducationId, String resumeWorkExperienceId, String resumeExpectedSalaryId, String description, String linkMan, String linkNum, String loadingText) { this.description = loadingText; post(HttpConstant.URL_PUBLISH_JOB, BaseEntity.class, "imagePaths,apiKey,name,companyName,workFormEnum,peopleNumber,address,lat,lng,resumeEducationId,resumeWorkExperienceId,resumeExpectedSalaryId,description,linkMan,linkNum", imagePaths, apiKey, name, companyName, workFormEnum, peopleNumber, address, lat, lng, resumeEducationId, resumeWorkExperienceId, resumeExpectedSalaryId, description, linkMan, linkNum); }
    /**
     * Same shadowing as addJob; sn is added after linkNum.
     */
    public void updateJob(List<String> imagePaths, String apiKey, String name, String companyName, String workFormEnum, String peopleNumber, String address, String lat, String lng, String resumeEducationId, String resumeWorkExperienceId, String resumeExpectedSalaryId, String description, String linkMan, String linkNum, String sn, String loadingText) { this.description = loadingText; post(HttpConstant.URL_UPDATE_JOB, BaseEntity.class, "imagePaths,apiKey,name,companyName,workFormEnum,peopleNumber,address,lat,lng,resumeEducationId,resumeWorkExperienceId,resumeExpectedSalaryId,description,linkMan,linkNum,sn", imagePaths, apiKey, name, companyName, workFormEnum, peopleNumber, address, lat, lng, resumeEducationId, resumeWorkExperienceId, resumeExpectedSalaryId, description, linkMan, linkNum, sn); }
    public void getMyJobs(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MY_JOB, NearJobEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    /**
     * Parsed as ResumeBySnEntity, the same class as getResumeBySn.
     */
    public void getResume(String apiKey) { post(HttpConstant.URL_GET_MY_RESUME, ResumeBySnEntity.class, "apiKey", apiKey); }
    public void getMyMakeFriend(String apiKey) { post(HttpConstant.URL_GET_MY_PAL, MakeFriendBySnEntity.class, "apiKey", apiKey); }
    public void getMyServices(String apiKey, String type, String pageNumber) { post(HttpConstant.URL_GET_MY_SERVICE, NearServerEntity.class, "apiKey,type,pageNumber", apiKey, type, pageNumber); }
    /**
     * Parsed as NearJobEntity, like getNearJob and getMyJobs.
     */
    public void getMyJobsByResume(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MYJOB_BY_RESUME, NearJobEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    public void getResumeByJob(String apiKey, String sn, String pageNumber) { post(HttpConstant.URL_GET_RESUME_BY_JOB, ResumeByJobEntity.class, "apiKey,sn,pageNumber", apiKey, sn, pageNumber); }

    // 公共数据, 周边商家与商品
    public void getResumeAttribute() { post(HttpConstant.URL_RESUME_ATTEIBUTE, ResumeAttrEntity.class, ""); }
    public void getNearProduct(String name, String distance, String lat, String lng, String orderType, String pageNumber) { post(HttpConstant.URL_GET_NEAR_PRODUCT, NearProductEntity.class, "name,distance,lat,lng,orderType,pageNumber", name, distance, lat, lng, orderType, pageNumber); }
    public void getNearSeller(String name, String distance, String lat, String lng, String operateCategoryId, String orderType, String pageNumber) { post(HttpConstant.URL_GET_NEAR_SELLER, NearSellerEntity.class, "name,distance,lat,lng,operateCategoryId,orderType,pageNumber", name, distance, lat, lng, operateCategoryId, orderType, pageNumber); }
    public void getNearProductDetail(String sn) { post(HttpConstant.URL_GET_NEAR_PRODUCT_DETAIL, NearProductDetailEntity.class, "sn", sn); }
    public void getNearMemberDetail(String sn, String apiKey) { post(HttpConstant.URL_GET_NEAR_SELLER_DETAIL, NearMemberDetailEntity.class, "sn,apiKey", sn, apiKey); }
    public void getOperateCategory() { post(HttpConstant.URL_OPERATE_CATEGORY, OperateCategoryEntity.class, ""); }
    public void getAgreement(String agreementMoldEnum) { post(HttpConstant.URL_GET_AGREEMENT, AgreementEntity.class, "agreementMoldEnum", agreementMoldEnum); }
    /**
     * Searches with nameKey, the same field name getAuctionList uses.
     */
    public void getNearSellerByProduct(String nameKey, String sn) { post(HttpConstant.URL_GET_PRODUCT_BY_MERCHANT, NearProductEntity.class, "nameKey,sn", nameKey, sn); }

    // 拍卖
    public void addAuctionByProduct(List<String> imagePaths, String apiKey, String name, String price, String startDate, String endDate, String address, String lat, String lng, String introduction, String loadingText) { description = loadingText; post(HttpConstant.URL_AUCTION_PRODUCT, BeanEntity.class, "imagePaths,apiKey,name,price,startDate,endDate,address,lat,lng,introduction", imagePaths, apiKey, name, price, startDate, endDate, address, lat, lng, introduction); }
    /**
     * Same as addAuctionByProduct, plus sellerId before introduction.
     */
    public void addAuctionBySeller(List<String> imagePaths, String apiKey, String name, String price, String startDate, String endDate, String address, String lat, String lng, String sellerId, String introduction, String loadingText) { description = loadingText; post(HttpConstant.URL_AUCTION_SELLER, BeanEntity.class, "imagePaths,apiKey,name,price,startDate,endDate,address,lat,lng,sellerId,introduction", imagePaths, apiKey, name, price, startDate, endDate, address, lat, lng, sellerId, introduction); }
    public void getAuctionList(String nameKey, String distance, String lat, String lng, String pageNumber) { post(HttpConstant.URL_GET_AUCTION, AuctionListEntity.class, "nameKey,distance,lat,lng,pageNumber", nameKey, distance, lat, lng, pageNumber); }
    public void getAuctionDetail(String sn, String apiKey, String type) { post(HttpConstant.URL_GET_AUCTION_DETAIL, AuctionDetailEntity.class, "sn,apiKey,type", sn, apiKey, type); }
    public void getAuctionRecord(String sn, String pageNumber) { post(HttpConstant.URL_GET_RECORD, AuctionRecordEntity.class, "sn,pageNumber", sn, pageNumber); }
    public void submitDesubmitDeposit(String apiKey, String receiverId, String name, String cardNo, String mobile, String deposit, String auctionId) { post(HttpConstant.URL_SUBMIT_DEPOSIT, BeanEntity.class, "apiKey,receiverId,name,cardNo,mobile,deposit,auctionId", apiKey, receiverId, name, cardNo, mobile, deposit, auctionId); }
    /**
     * The bid amount goes as the caller's string, unparsed here.
     */
    public void bid(String apiKey, String auctionId, String bid) { post(HttpConstant.URL_BID, BaseEntity.class, "apiKey,auctionId,bid", apiKey, auctionId, bid); }
    public void closeAuction(String apiKey, String auctionId) { post(HttpConstant.URL_CLOSE_AUCTION, BaseEntity.class, "apiKey,auctionId", apiKey, auctionId); }
    public void getMyPublishAuctions(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MY_PUBLISH_AUCTION, MyPublishAuctionEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    /**
     * Both auction lists parse into MyPublishAuctionEntity; only the address differs.
     */
    public void getMyparticipationAuctions(String apiKey, String pageNumber) { post(HttpConstant.URL_GET_MY_PARTICIPATION_AUCTION, MyPublishAuctionEntity.class, "apiKey,pageNumber", apiKey, pageNumber); }
    public void getAuctionQrCode(String apiKey, String auctionId) { post(HttpConstant.URL_GET_AUCTION_QRCODE, BeanEntity.class, "apiKey,auctionId", apiKey, auctionId); }
    /**
     * Same three fields as completeOrder, but sent to its own address.
     */
    public void payScan(String apiKey, String sn, String code) { post(HttpConstant.URL_PAY_SCAN, BaseEntity.class, "apiKey,sn,code", apiKey, sn, code); }
    public void submitPublishDeposit(String apiKey, String deposit, String auctionId, String payType) { post(HttpConstant.URL_SUBMIT_PUBLISH_DEPOSIT, BeanEntity.class, "apiKey,deposit,auctionId,payType", apiKey, deposit, auctionId, payType); }

    /** POST of the form names (comma-separated) = values; a List value is a list of local pictures, uploaded first. */
    private void post(int key, Class<?> entityClass, String names, Object... values) {
        // "".split(",") gives one empty name rather than none; with no values, request would then
        // read values[0] and fail the call as NET_CONN_ERROR, hence the explicit empty array. For
        // example, "apiKey,pageNumber" becomes two names paired with values[0] and values[1].
        request(key, entityClass, HttpConstant.getUrl(key), names.length() == 0 ? new String[0] : names.split(","), values);
    }

    /** GET of getUrl(key) followed by query (the outside services of keys 3 and 4). */
    private void get(int key, Class<?> entityClass, String query) {
        // Passing null names is what tells request to send a GET; the key still sets the Message's
        // what.
        request(key, entityClass, HttpConstant.getUrl(key) + query, null, null);
    }

    /**
     * Shows the dialog on the calling thread, then does all file and network work on a new thread
     * so the caller is not blocked; each path on that thread ends in a reply call.
     */
    private void request(final int key, final Class<?> entityClass, final String url, final String[] names, final Object[] values) {
        // The field is read at call time, so a loading text left by an earlier picture method
        // applies here too.
        if (description != null) {
            // A Dialog is built and shown on the UI thread, so the public methods are to be called
            // from the main thread whenever description is set.
            dialog = new Dialog(context);
            // No title bar, so the window shows only the dialog_loading layout.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            ((TextView) dialog.findViewById(R.id.tv_loading)).setText(description);
            // Back cannot close it; only reply dismisses it, so the screen stays covered until the
            // reply or the failure arrives.
            dialog.setCancelable(false);
            dialog.show();
        }
        // The thread is neither kept nor joined; if the screen goes away meanwhile, reply still
        // posts to the handler it holds.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any exception from here on ends as NET_CONN_ERROR with a null obj: a missing
                // picture file, a network failure, a body that is not JSON for the class, or too
                // few values for the names.
                try {
                    // GET path: no form and no pictures; the body is parsed straight into
                    // entityClass.
                    if (names == null) {
                        reply(key, execute(new HttpGet(url), entityClass));
                        return;
                    }
                    // Fields are added in name order; a skipped null leaves no gap, since the form
                    // is a list rather than fixed slots.
                    List<NameValuePair> form = new ArrayList<NameValuePair>();
                    for (int i = 0; i < names.length; i++) {
                        // values must hold at least as many entries as names; extra values past
                        // the names are ignored.
                        Object value = values[i];
                        // A List is the picture list; any other value is sent through toString, so
                        // Strings go as they are.
                        if (value instanceof List) {
                            // An empty list uploads nothing and leaves value null, so the field is
                            // dropped rather than sent empty.
                            BeanEntity uploaded = ((List<?>) value).isEmpty() ? null : uploadImages((List<?>) value);
                            // A null upload reply, which Gson gives for an empty body, is not
                            // treated as failure, and the field is just left out. A reply with
                            // success false stops here, before the main request is sent, and
                            // reaches the handler under this request's key.
                            if (uploaded != null && !uploaded.isSuccess()) {
                                reply(key, uploaded);
                                return;
                            }
                            // On success, the field carries the upload bean's address string in
                            // place of the local paths.
                            value = uploaded == null ? null : uploaded.getBean();
                        }
                        // Nulls, whether passed in or left by an empty upload, are never sent, so
                        // the server sees the field missing rather than empty.
                        if (value != null) {
                            form.add(new BasicNameValuePair(names[i], value.toString()));
                        }
                    }
                    // Reached only when every field was built; reply gets whatever Gson produced,
                    // which is null for an empty body.
                    reply(key, execute(form(url, form), entityClass));
                } catch (Exception e) {
                    // The key is dropped here, so the handler learns only that some request of
                    // this instance failed.
                    reply(HttpConstant.NET_CONN_ERROR, null);
                }
            }
        }).start();
    }

    /** 上传图片 (key 2): each local picture as a Base64 field "images"; the reply's bean lists the stored addresses. */
    private BeanEntity uploadImages(List<?> imagePaths) throws Exception {
        // All pictures go in one request, each as its own images field, in list order.
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        for (Object path : imagePaths) {
            // Each entry's toString is used as a local file path. A missing file reports length 0,
            // but FileInputStream then throws, so the whole call fails as NET_CONN_ERROR.
            File file = new File(path.toString());
            // The whole file is held in memory, and Base64 adds a third: a 300000-byte picture
            // becomes 400000 characters. URL-encoding then turns each '+', '/' and '=' into three
            // characters.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // readFully keeps reading until the buffer is full, so a short read cannot leave
                // zeros at the end; a file shorter than its reported length throws EOFException.
                in.readFully(bytes);
            } finally {
                // Closed in finally so a failed read does not leave the file open while the
                // exception ends the call.
                in.close();
            }
            form.add(new BasicNameValuePair("images", Base64.encodeToString(bytes, Base64.NO_WRAP)));
        }
        // Always posted to the upload address whichever request asked. The cast matches the class
        // passed to execute, and a null parse result passes through it as null.
        return (BeanEntity) execute(form(HttpConstant.getUrl(HttpConstant.URL_UPLOAD_IMAGE), form), BeanEntity.class);
    }

    /**
     * Shared by the upload and the main request; UTF-8 encoding makes Chinese values go out as
     * UTF-8 percent escapes.
     */
    private static HttpPost form(String url, List<NameValuePair> form) throws Exception {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        return post;
    }

    /**
     * Every request uses the application's single HttpClient. The status code is not read, so an
     * error page is parsed like any other body, and the call fails only if that body is not JSON
     * for entityClass.
     */
    private static Object execute(HttpUriRequest request, Class<?> entityClass) throws Exception {
        HttpResponse response = BaseApplication.getInstance().getHttpClient().execute(request);
        // The body is read fully as UTF-8 text before Gson sees it; fields missing from the JSON
        // keep their Java defaults, such as false for success and 0 for states.
        return new Gson().fromJson(EntityUtils.toString(response.getEntity(), "UTF-8"), entityClass);
    }

    /** Hands the reply to the handler on the main looper, after closing the loading dialog. */
    private void reply(final int what, final Object obj) {
        // A fresh Handler on the main looper moves both the dismissal and the Message onto the UI
        // thread, whichever thread called reply.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Dismissed before the Message is sent, so the handler's code runs with the dialog
                // closed; dialog is null only if no request on this instance has shown one.
                if (dialog != null) {
                    dialog.dismiss();
                }
                // obj is null for NET_CONN_ERROR and for an empty reply body, so handlers check it
                // before casting.
                handler.sendMessage(handler.obtainMessage(what, obj));
            }
        });
    }
}
