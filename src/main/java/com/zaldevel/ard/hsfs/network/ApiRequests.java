/*
 * Builds OkGo requests but never sends them; the caller calls execute. Each method goes through
 * get or post, which join the path to HttpUtils.getBaseUrl(), tag the request with the caller's
 * tag and cache it under the path in the caller's CacheMode. The method then chains its own
 * params. The generic return type fixes what the caller's JsonCallback must parse into, either a
 * VipResponse of a model or a bare SimpleResponse.
 */
package com.zaldevel.ard.hsfs.network;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.zaldevel.ard.hsfs.network.model.SimpleResponse;
import com.zaldevel.ard.hsfs.network.model.VipResponse;
import com.zaldevel.ard.hsfs.network.model.index_list.IndexListModel;
import com.zaldevel.ard.hsfs.network.model.notice_sys_list.NoticeSysListModel;
import com.zaldevel.ard.hsfs.network.model.order_auth_getorderstatusbyid.OrderAuthGetOrderStatusByIdModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_init_photo.TaskAuthInitPhotoModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_receive_award.TaskAuthReceiveAwardModel;
import com.zaldevel.ard.hsfs.network.model.task_auth_start_task.TaskAuthStartTaskModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_ordertask.TaskorderAuthOrdertaskModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_pconf.TaskorderAuthPconfModel;
import com.zaldevel.ard.hsfs.network.model.taskorder_auth_taskorder_list.TaskorderAuthTaskorderListModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_bindinfo.UserAuthBindinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_getbindphoto.UserAuthGetbindphotoModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tixian.UserAuthTixianModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tixian_conf.UserAuthTixianConfModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_tzpconf.UserAuthTzpconfModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel;
import com.zaldevel.ard.hsfs.network.model.user_auth_zhuanyongjin.UserAuthZhuanyongjinModel;
import com.zaldevel.ard.hsfs.network.model.user_login.UserLoginModel;
import com.zaldevel.ard.hsfs.network.model.user_yongji_rank.UserYongjiRankModel;
import com.zaldevel.ard.hsfs.network.model.yewu_list.YewuListModel;
import com.zaldevel.ard.hsfs.utils.HttpUtils;

/**
 * The requests of the phone-login, home, task, order, withdrawal and bound-work screens. Like
 * RequestFactory, each method only builds the request on HttpUtils.getBaseUrl(), tagged and cached
 * under its path in the given mode, and the caller runs it. Logging out is RequestFactory.logoutRequest.
 */
public class ApiRequests {

    /**
     * The software id: the `rj` value every request carries (HttpUtils.initHttp), for the pages
     * that are opened by URL.
     */
    public static final int softId = RequestFactory.loginPage;

    /**
     * The cache key is the path alone and leaves out the params, so every call to one path, such
     * as page 1 and page 2 of a list, reads and writes the same cached entry. OkGo groups requests
     * for cancelling by their tag.
     */
    private static <T> GetRequest<T> get(String tag, CacheMode mode, String path) {
        return OkGo.<T>get(HttpUtils.getBaseUrl() + path).tag(tag).cacheKey(path).cacheMode(mode);
    }

    /**
     * Same as get but a POST, so the params chained on later travel in the form body instead of
     * the query string.
     */
    private static <T> PostRequest<T> post(String tag, CacheMode mode, String path) {
        return OkGo.<T>post(HttpUtils.getBaseUrl() + path).tag(tag).cacheKey(path).cacheMode(mode);
    }

    //region 手机号登录

    /**
     * type 1 registers, 2 resets the password.
     */
    public static PostRequest<SimpleResponse> sendCode(String tag, CacheMode mode, String phone, int type) {
        // type is sent as its number, e.g. 1 when registering. The reply is a bare SimpleResponse,
        // so convertResponse never turns it into an error; a screen has to pass it to onError
        // itself to show code_str.
        return ApiRequests.<SimpleResponse>post(tag, mode, "user/send_code").params("phone", phone).params("type", type);
    }

    /**
     * The device id goes along with phone, password and code. The reply is parsed into the same
     * UserLoginModel that login returns.
     */
    public static PostRequest<VipResponse<UserLoginModel>> register(String tag, CacheMode mode, String deviceId, String pwd, String phone, String code) {
        return ApiRequests.<VipResponse<UserLoginModel>>post(tag, mode, "user/phone_register")
                .params("device_id", deviceId).params("password", pwd).params("phone", phone).params("code", code);
    }

    /**
     * Like register without the SMS code: phone and password, plus the device id.
     */
    public static PostRequest<VipResponse<UserLoginModel>> login(String tag, CacheMode mode, String deviceId, String pwd, String phone) {
        return ApiRequests.<VipResponse<UserLoginModel>>post(tag, mode, "user/phone_login")
                .params("device_id", deviceId).params("password", pwd).params("phone", phone);
    }

    /**
     * The code is the one sendCode sent with type 2. The reply is a plain SimpleResponse, not a
     * VipResponse, so a refusal still arrives in onSuccess.
     */
    public static PostRequest<SimpleResponse> resetPassword(String tag, CacheMode mode, String pwd, String phone, String code) {
        return ApiRequests.<SimpleResponse>post(tag, mode, "user/reset_password")
                .params("password", pwd).params("phone", phone).params("code", code);
    }

    public static PostRequest<VipResponse<UserAuthUserinfoModel>> userInfo(String tag, CacheMode mode) {
        // With no params to chain, the return type lets Java infer T for post. The methods that
        // call .params first have to spell T out as ApiRequests.<...>post, because a chained call
        // gives the compiler no target type to infer from.
        return post(tag, mode, "user/auth_userinfo");
    }

    //endregion

    //region 首页、通知

    /**
     * The system notices; the newest is the home screen's placard.
     */
    public static PostRequest<VipResponse<NoticeSysListModel>> getSysNotices(String tag, CacheMode mode) {
        return post(tag, mode, "notice/sys_list");
    }

    /**
     * Parsed into the same NoticeSysListModel as the system notices, so one reading path serves
     * both lists.
     */
    public static PostRequest<VipResponse<NoticeSysListModel>> getUserNotices(String tag, CacheMode mode) {
        return post(tag, mode, "notice/user_list");
    }

    public static GetRequest<VipResponse<UserAuthBindinfoModel>> getBindInfo(String tag, CacheMode mode) {
        return get(tag, mode, "user/auth_bindinfo");
    }

    /**
     * The home tab: notices and the kinds of commission tasks.
     */
    public static GetRequest<VipResponse<IndexListModel>> getIndexList(String tag, CacheMode mode) {
        return get(tag, mode, "index/list");
    }

    /**
     * The services one can order, by category.
     */
    public static GetRequest<VipResponse<YewuListModel>> getYewuList(String tag, CacheMode mode) {
        return get(tag, mode, "yewu/list");
    }

    //endregion

    //region 做任务

    public static GetRequest<VipResponse<TaskAuthStartTaskModel>> startTask(String tag, CacheMode mode, String pid, long page) {
        // pid and page go in the query. page is sent as its decimal text, so page 2 becomes "2";
        // all pages share one cache key.
        return ApiRequests.<VipResponse<TaskAuthStartTaskModel>>get(tag, mode, "task/auth_start_task")
                .params("pid", pid).params("page", String.valueOf(page));
    }

    /**
     * initPhoto and receiveAward take the same toid, so the id a screen holds for one task order
     * serves both requests.
     */
    public static GetRequest<VipResponse<TaskAuthInitPhotoModel>> initPhoto(String tag, CacheMode mode, String toid) {
        return ApiRequests.<VipResponse<TaskAuthInitPhotoModel>>get(tag, mode, "task/auth_init_photo").params("toid", toid);
    }

    public static GetRequest<VipResponse<TaskAuthReceiveAwardModel>> receiveAward(String tag, CacheMode mode, String toid) {
        return ApiRequests.<VipResponse<TaskAuthReceiveAwardModel>>get(tag, mode, "task/auth_receive_award").params("toid", toid);
    }

    //endregion

    //region 下订单

    public static GetRequest<VipResponse<TaskorderAuthPconfModel>> getOrderConfig(String tag, CacheMode mode, String ywId) {
        // yw_id is the service id, the same value the five-argument createOrder sends.
        return ApiRequests.<VipResponse<TaskorderAuthPconfModel>>get(tag, mode, "taskorder/auth_pconf").params("yw_id", ywId);
    }

    /**
     * Without a yw_id and num: the team-leader order.
     */
    public static PostRequest<VipResponse<TaskorderAuthOrdertaskModel>> createOrder(String tag, CacheMode mode, String type) {
        return ApiRequests.<VipResponse<TaskorderAuthOrdertaskModel>>post(tag, mode, "taskorder/auth_ordertask").params("type", type);
    }

    /**
     * Builds the team-leader request first and then adds yw_id and num, so the request carries
     * type, yw_id and num. Both overloads share one path and therefore one cache key.
     */
    public static PostRequest<VipResponse<TaskorderAuthOrdertaskModel>> createOrder(String tag, CacheMode mode, String ywId, String num, String type) {
        return createOrder(tag, mode, type).params("yw_id", ywId).params("num", num);
    }

    public static GetRequest<VipResponse<OrderAuthGetOrderStatusByIdModel>> getOrderStatus(String tag, CacheMode mode, String oid) {
        return ApiRequests.<VipResponse<OrderAuthGetOrderStatusByIdModel>>get(tag, mode, "order/auth_getorderstatusbyid").params("oid", oid);
    }

    /**
     * page is sent as text, e.g. 3 becomes "3". As with startTask, every page is cached under the
     * one path.
     */
    public static GetRequest<VipResponse<TaskorderAuthTaskorderListModel>> getTaskorderList(String tag, CacheMode mode, long page) {
        return ApiRequests.<VipResponse<TaskorderAuthTaskorderListModel>>get(tag, mode, "taskorder/auth_taskorder_list").params("page", String.valueOf(page));
    }

    public static GetRequest<VipResponse<UserAuthTzpconfModel>> getVipOrder(String tag, CacheMode mode) {
        return get(tag, mode, "user/auth_tzpconf");
    }

    /**
     * The data GetFragment shows: userinfo with the team count and commission, payconf for the
     * team-leader offer, and share_center for the ways to invite.
     */
    public static GetRequest<VipResponse<UserAuthZhuanyongjinModel>> getZhuanyongjin(String tag, CacheMode mode) {
        return get(tag, mode, "user/auth_zhuanyongjin");
    }

    /**
     * Today's commission ranking.
     */
    public static GetRequest<VipResponse<UserYongjiRankModel>> getYongjiRank(String tag, CacheMode mode, long page) {
        // Unlike startTask, page goes in as a long through params' own overload instead of as
        // text; both reach the query as digits.
        return ApiRequests.<VipResponse<UserYongjiRankModel>>get(tag, mode, "user/yongji_rank").params("page", page);
    }

    //endregion

    //region 提现

    public static GetRequest<VipResponse<UserAuthTixianConfModel>> getTixianConf(String tag, CacheMode mode, int payType) {
        // pay_type is the same int that applyTixian and bindTixianInfo send, so one screen's
        // choice carries through all three requests.
        return ApiRequests.<VipResponse<UserAuthTixianConfModel>>get(tag, mode, "user/auth_tixian_conf").params("pay_type", payType);
    }

    /**
     * A GET even though it applies for a withdrawal, so pay_type and pid travel in the URL query.
     */
    public static GetRequest<VipResponse<UserAuthTixianModel>> applyTixian(String tag, CacheMode mode, int payType, String pid) {
        return ApiRequests.<VipResponse<UserAuthTixianModel>>get(tag, mode, "user/auth_tixian").params("pay_type", payType).params("pid", pid);
    }

    /**
     * Saves the withdrawal account of this pay_type.
     */
    public static GetRequest<SimpleResponse> bindTixianInfo(String tag, CacheMode mode, int payType, String realName, String payeeAccount) {
        // Also a GET, so real_name and payee_account are placed in the query string.
        return ApiRequests.<SimpleResponse>get(tag, mode, "user/auth_bind_tixian")
                .params("pay_type", payType).params("real_name", realName).params("payee_account", payeeAccount);
    }

    //endregion

    //region 绑定作品

    public static GetRequest<VipResponse<UserAuthGetbindphotoModel>> getBindList(String tag, CacheMode mode, String bindApiType) {
        // bind_api_type is the same value createBind takes for the kind of work being bound.
        return ApiRequests.<VipResponse<UserAuthGetbindphotoModel>>get(tag, mode, "user/auth_getbindphoto").params("bind_api_type", bindApiType);
    }

    /**
     * Makes the work bid the one used for its type.
     */
    public static PostRequest<VipResponse<SimpleResponse>> switchBind(String tag, CacheMode mode, String type, String bid) {
        // The reply type nests SimpleResponse inside VipResponse. A caller's callback must declare
        // that same nested type so that JsonCallback parses it into it.
        return ApiRequests.<VipResponse<SimpleResponse>>post(tag, mode, "user/auth_switch_bind").params("type", type).params("bid", bid);
    }

    /**
     * Binds a new work of this bind_api_type; the caller adds the upload page's params.
     */
    public static PostRequest<SimpleResponse> createBind(String tag, CacheMode mode, String bindApiType) {
        // Only the request is returned, unsent, so the caller's extra params are added by chaining
        // onto it before execute.
        return ApiRequests.<SimpleResponse>post(tag, mode, "user/auth_create_bind").params("bind_api_type", bindApiType);
    }

    //endregion
}
