/*
 * Retrofit turns each method into a request. @FormUrlEncoded with @Field sends the arguments as a
 * form body, and the answer is parsed into a BaseResponse of the declared payload. Each call
 * returns an RxJava Observable, which is cold: nothing is sent until it is subscribed, and every
 * new subscription sends the request again. Paged lists take pageNum and pageSize and answer a
 * BasePageInfoBean of the item type.
 */
package hzy.app.networklibrary.base;

import java.util.List;

import hzy.app.networklibrary.basbean.BasePageInfoBean;
import hzy.app.networklibrary.basbean.BillInfoBean;
import hzy.app.networklibrary.basbean.NotifyListInfoBean;
import hzy.app.networklibrary.basbean.PersonInfoBean;
import hzy.app.networklibrary.basbean.XieyiBean;
import hzy.app.networklibrary.bean.CommentListInfo;
import hzy.app.networklibrary.bean.CommentTongjiInfo;
import hzy.app.networklibrary.bean.OrderInfoBean;
import hzy.app.networklibrary.bean.OrderPushInfoBean;
import hzy.app.networklibrary.bean.PredictOrderInfoBean;
import hzy.app.networklibrary.bean.SimpleNotifyInfoBean;
import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The backend's HTTP API. Every call is a form POST under api/ and answers
 * {"code":0,"msg":"...","data":...}; code 0 is success. The logged-in user's token goes in the
 * "token" header (see BaseRequestUtil).
 */
public interface HttpApi {

    /**
     * Answers a PersonInfoBean, the type whose token Prefs.setUserInfo stores for later calls.
     */
    @FormUrlEncoded
    @POST("api/user/login")
    Observable<BaseResponse<PersonInfoBean>> login(@Field("account") String account, @Field("password") String password);

    /**
     * Same payload type as login; when this answer has no token for the same id, Prefs.setUserInfo
     * carries the stored token over.
     */
    @FormUrlEncoded
    @POST("api/user/info")
    Observable<BaseResponse<PersonInfoBean>> userInfo(@Field("userId") int userId);

    /**
     * Update calls like this one answer a BaseResponse<String>, so success is read from code
     * rather than from a payload.
     */
    @FormUrlEncoded
    @POST("api/user/updateStatus")
    Observable<BaseResponse<String>> updateUserStatus(@Field("userId") int userId, @Field("status") int status,
                                                      @Field("listenDuration") long listenDuration, @Field("time") long time);

    /**
     * Coordinates travel as strings, as in every call here, so the caller decides their format and
     * precision.
     */
    @FormUrlEncoded
    @POST("api/user/updateLocation")
    Observable<BaseResponse<String>> updateLocation(@Field("userId") int userId, @Field("lat") String lat, @Field("lon") String lon,
                                                    @Field("province") String province, @Field("city") String city, @Field("county") String county);

    @FormUrlEncoded
    @POST("api/user/updateBaseInfoDj")
    Observable<BaseResponse<String>> updateBaseInfoDj(@Field("userId") int userId, @Field("headIcon") String headIcon,
                                                      @Field("name") String name, @Field("address") String address,
                                                      @Field("phone") String phone, @Field("cardFront") String cardFront,
                                                      @Field("cardBack") String cardBack, @Field("driveCertificateMain") String driveMain,
                                                      @Field("driveCertificateVice") String driveVice, @Field("type") Integer type);

    /**
     * Takes a position as lat and lon plus the paging fields; the items are PersonInfoBean.
     */
    @FormUrlEncoded
    @POST("api/user/driverList")
    Observable<BaseResponse<BasePageInfoBean<PersonInfoBean>>> driverList(@Field("lat") String lat, @Field("lon") String lon,
                                                                          @Field("pageNum") int pageNum, @Field("pageSize") int pageSize);

    /**
     * amount goes as a String, so its formatting, for example through AppUtil.formatPrice, is up
     * to the caller.
     */
    @FormUrlEncoded
    @POST("api/user/tixian")
    Observable<BaseResponse<String>> tixian(@Field("userId") int userId, @Field("amount") String amount, @Field("name") String name,
                                            @Field("account") String account, @Field("type") int type);

    /**
     * type is sent as given beside the paging fields; the items are BillInfoBean.
     */
    @FormUrlEncoded
    @POST("api/user/billList")
    Observable<BaseResponse<BasePageInfoBean<BillInfoBean>>> billList(@Field("userId") int userId, @Field("type") int type,
                                                                      @Field("pageNum") int pageNum, @Field("pageSize") int pageSize);

    @POST("api/comment/tongji")
    Observable<BaseResponse<CommentTongjiInfo>> commentTongji();

    /**
     * Paged CommentListInfo items for userId, each carrying its order and the user who commented.
     */
    @FormUrlEncoded
    @POST("api/comment/list")
    Observable<BaseResponse<BasePageInfoBean<CommentListInfo>>> commentList(@Field("userId") int userId, @Field("pageNum") int pageNum,
                                                                           @Field("pageSize") int pageSize);

    /**
     * shopId is an Integer, so a null leaves it out of the form; makeTime is a String the caller
     * formats. Answers the created OrderInfoBean.
     */
    @FormUrlEncoded
    @POST("api/order/create")
    Observable<BaseResponse<OrderInfoBean>> createOrder(@Field("startLat") String startLat, @Field("startLon") String startLon,
                                                        @Field("startAddr") String startAddr, @Field("startCity") String startCity,
                                                        @Field("endLat") String endLat, @Field("endLon") String endLon,
                                                        @Field("endAddr") String endAddr, @Field("endCity") String endCity,
                                                        @Field("type") int type, @Field("tel") String tel, @Field("shopId") Integer shopId,
                                                        @Field("authorType") int authorType, @Field("name") String name,
                                                        @Field("makeTime") String makeTime);

    /**
     * orderId is a String, the same type as OrderInfoBean.id.
     */
    @FormUrlEncoded
    @POST("api/order/info")
    Observable<BaseResponse<OrderInfoBean>> orderInfo(@Field("orderId") String orderId);

    /**
     * status is an Integer, so null sends the request with no status field, while type, userId and
     * requestType are always sent.
     */
    @FormUrlEncoded
    @POST("api/order/list")
    Observable<BaseResponse<BasePageInfoBean<OrderInfoBean>>> orderList(@Field("keyword") String keyword, @Field("pageNum") int pageNum,
                                                                       @Field("type") int type, @Field("status") Integer status,
                                                                       @Field("userId") int userId, @Field("pageSize") int pageSize,
                                                                       @Field("requestType") int requestType);

    @FormUrlEncoded
    @POST("api/order/delete")
    Observable<BaseResponse<String>> deleteOrder(@Field("orderId") String orderId);

    /**
     * status is sent as an int, the same type as OrderInfoBean.status.
     */
    @FormUrlEncoded
    @POST("api/order/updateStatus")
    Observable<BaseResponse<String>> updateOrderStatus(@Field("orderId") String orderId, @Field("status") int status);

    /**
     * isWait and waitDuration share their names and types with the fields of
     * OrderInfoBean.OrderDriver.
     */
    @FormUrlEncoded
    @POST("api/order/wait")
    Observable<BaseResponse<String>> orderWait(@Field("orderId") String orderId, @Field("isWait") int isWait,
                                               @Field("waitDuration") int waitDuration);

    /**
     * isStarting is an int flag sent with the driver's position and city.
     */
    @FormUrlEncoded
    @POST("api/order/route")
    Observable<BaseResponse<String>> routeOrder(@Field("orderId") String orderId, @Field("userId") int userId, @Field("lat") String lat,
                                                @Field("lon") String lon, @Field("city") String city, @Field("isStarting") int isStarting);

    /**
     * Sends url for the order; OrderInfoBean carries a matching recordUrl field.
     */
    @FormUrlEncoded
    @POST("api/order/record")
    Observable<BaseResponse<String>> recordOrder(@Field("orderId") String orderId, @Field("url") String url);

    /**
     * driverId is an Integer, so null omits it; answers PredictOrderInfoBean, the estimate for the
     * new order.
     */
    @FormUrlEncoded
    @POST("api/order/yugu")
    Observable<BaseResponse<PredictOrderInfoBean>> yuguOrderInfo(@Field("startLat") String startLat, @Field("startLon") String startLon,
                                                                 @Field("endLat") String endLat, @Field("endLon") String endLon,
                                                                 @Field("driverId") Integer driverId);

    /**
     * Paged OrderPushInfoBean items for userId, sent with type as given.
     */
    @FormUrlEncoded
    @POST("api/order/pushList")
    Observable<BaseResponse<BasePageInfoBean<OrderPushInfoBean>>> orderListPaidan(@Field("userId") int userId, @Field("pageNum") int pageNum,
                                                                                 @Field("type") int type, @Field("pageSize") int pageSize);

    /**
     * orderPushId is an int, the same type as OrderPushInfoBean.id.
     */
    @FormUrlEncoded
    @POST("api/order/updatePushStatus")
    Observable<BaseResponse<String>> updateOrderStatusPush(@Field("orderPushId") int orderPushId, @Field("status") int status);

    @FormUrlEncoded
    @POST("api/common/xieyi")
    Observable<BaseResponse<XieyiBean>> getXieyi(@Field("type") int type);

    /**
     * Unpaged: the data is a plain List of SimpleNotifyInfoBean. Like commentTongji, it has no
     * fields and so no form encoding.
     */
    @POST("api/notify/simpleList")
    Observable<BaseResponse<List<SimpleNotifyInfoBean>>> simpleNotifyList();

    /**
     * The paged counterpart, with NotifyListInfoBean items.
     */
    @FormUrlEncoded
    @POST("api/notify/list")
    Observable<BaseResponse<BasePageInfoBean<NotifyListInfoBean>>> notifyList(@Field("pageNum") int pageNum, @Field("pageSize") int pageSize);
}
