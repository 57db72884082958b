/*
 * Builds, but never sends, the OkGo requests the app makes to its backend. Each static method
 * joins HttpUtils.getBaseUrl() with an endpoint path, attaches the caller's tag, sets a cache key
 * and cache mode, and adds query or form parameters. Callers execute the returned GetRequest or
 * PostRequest themselves, and can later drop every request built with one tag through cancelTag.
 * Builders read shared state at build time: the static channelId and loginPage fields, values held
 * on MainApplication, and the uid stored in UserPrefs. Those must hold the intended values before
 * a builder runs. Most requests use NO_CACHE; the paged list endpoints use
 * REQUEST_FAILED_READ_CACHE.
 */
package com.zaldevel.ard.hsfs.network;

import com.zaldevel.ard.hsfs.base.BaseActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.zaldevel.ard.hsfs.MainApplication;
import com.zaldevel.ard.hsfs.utils.AppUtils;
import com.zaldevel.ard.hsfs.utils.HttpUtils;
import com.zaldevel.ard.hsfs.utils.UserPrefs;

/**
 * 网络请求工厂类,统一管理所有的网络请求
 */
public class RequestFactory {

    //渠道id,由 authChannelIdRequest 提交
    public static String channelId;

    /**
     * Read only by publicLoginRequest, which puts it in the cache key, not in a sent parameter. It
     * starts at 0, and because it is static it is shared by every caller.
     */
    public static int loginPage = 0;

    /**
     * The new value appears only in requests built after this call, because publicLoginRequest
     * reads the field while building.
     */
    public static void setLoginPage(int page) {
        loginPage = page;
    }

    /**
     * Besides the caller's values, the login post always sends reg_type "1" plus reg_device and
     * ditch_id, which are read from MainApplication when the request is built. The cache key is
     * fixed, so every login shares one key.
     */
    public static PostRequest loginRequest(String TAG, String login_type, String nickname, String figureurl_qq_1, String openid) {
        return OkGo.post(HttpUtils.getBaseUrl() + "user/login")
                .tag(TAG)
                .cacheKey("user/login")
                .cacheMode(CacheMode.NO_CACHE)
                .params("login_type", login_type)
                .params("nickname", nickname)
                .params("reg_type", "1")
                .params("reg_device", MainApplication.regDevice)
                .params("ditch_id", MainApplication.ditchId)
                .params("figureurl_qq_1", figureurl_qq_1)
                .params("openid", openid);
    }

    /**
     * Sends the same fixed fields as loginRequest but no nickname or avatar, so only login_type
     * and openid come from the caller.
     */
    public static PostRequest autoLoginRequest(String TAG, String login_type, String openid) {
        return OkGo.post(HttpUtils.getBaseUrl() + "user/auto_login")
                .tag(TAG)
                .cacheKey("user/auto_login")
                .cacheMode(CacheMode.NO_CACHE)
                .params("login_type", login_type)
                .params("reg_type", "1")
                .params("reg_device", MainApplication.regDevice)
                .params("ditch_id", MainApplication.ditchId)
                .params("openid", openid);
    }

    /**
     * Posts with no parameters of its own; the tag and the fixed cache key are all it sets.
     */
    public static PostRequest authInviteRequest(String TAG) {
        return OkGo.post(HttpUtils.getBaseUrl() + "user/auth_invite")
                .tag(TAG)
                .cacheKey("user/auth_invite")
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 提交渠道id
     *
     * @param TAG
     * @return
     */
    public static PostRequest authChannelIdRequest(String TAG) {
        // Reads the static channelId when the request is built, not when it is sent. The field
        // starts as null, so it has to be assigned first or channel_id is given a null value.
        return OkGo.post(HttpUtils.getBaseUrl() + "user/auth_channelid")
                .tag(TAG)
                .cacheKey("user/auth_channelid")
                .cacheMode(CacheMode.NO_CACHE)
                .params("channel_id", channelId);
    }

    /**
     * 获取用户信息
     *
     * @param TAG
     * @return
     */
    public static GetRequest userInfoRequest(String TAG) {
        // The cache key carries MainApplication.appUpnum, but the request sends no parameters, so
        // app_upnum exists only in the key.
        return OkGo.get(HttpUtils.getBaseUrl() + "user/userInfoDDD")
                .tag(TAG)
                .cacheKey("user/userInfoDDD?app_upnum=" + MainApplication.appUpnum)
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 退出登录
     *
     * @param TAG
     * @return
     */
    public static PostRequest logoutRequest(String TAG) {
        // Only builds the logout post; nothing local is changed here.
        return OkGo.post(HttpUtils.getBaseUrl() + "user/loginout")
                .tag(TAG)
                .cacheKey("user/loginout")
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 平台列表
     *
     * @param TAG
     * @return
     */
    public static GetRequest platformRequest(String TAG) {
        // No parameters and a fixed key, so every call builds an identical request.
        return OkGo.get(HttpUtils.getBaseUrl() + "product/platform")
                .tag(TAG)
                .cacheKey("product/platform")
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 产品列表
     *
     * @param TAG
     * @return
     */
    public static GetRequest productListRequest(String TAG) {
        return OkGo.get(HttpUtils.getBaseUrl() + "product/list")
                .tag(TAG)
                .cacheKey("product/list")
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 获取用户余额
     *
     * @param TAG
     * @return
     */
    public static GetRequest authCashRequest(String TAG) {
        return OkGo.get(HttpUtils.getBaseUrl() + "user/auth_cash")
                .tag(TAG)
                .cacheKey("user/auth_cash")
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 获取一些分享信息
     *
     * @param TAG
     * @return
     */
    public static GetRequest authShareRequest(String TAG) {
        // The key ends in a bare "?", the same "path?" prefix the parameterised builders below put
        // before their pairs.
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_share";

        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey("user/auth_share?")
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 开始任务
     *
     * @param TAG
     * @param user_task_id
     * @return
     */
    public static GetRequest taskAuthStartRequest(String TAG, String user_task_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "task/auth_start";
        // Keys from here on follow one pattern: path, "?", each name=value pair, then a trailing
        // "&". For user_task_id "42" this gives "task/auth_start?user_task_id=42&". Java string
        // concatenation turns a null id into the text "null" in the key.
        String cacheKey = "task/auth_start?" + "user_task_id=" + user_task_id + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_task_id", user_task_id);
    }

    /**
     * 获取验证码
     *
     * @param tag
     * @param cellphone
     * @return
     */
    public static GetRequest authCodeRequest(String tag, String cellphone) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_code";
        // The cellphone goes into both the key and the query, so each number gets its own key.
        String cacheKey = "user/auth_code?" + "cellphone=" + cellphone + "&";
        return OkGo.get(baseUrl)
                .tag(tag)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("cellphone", cellphone);
    }

    /**
     * 绑定手机号
     *
     * @param tag
     * @param cellphone
     * @param code
     * @return
     */
    public static PostRequest authCellphoneRequest(String tag, String cellphone, String code) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_cellphone";
        // Only the cellphone goes into the key, not the code. Two attempts with different codes
        // for one number therefore share a key, while both values are posted.
        String cacheKey = "user/auth_cellphone?" + "cellphone=" + cellphone + "&";
        return OkGo.post(baseUrl)
                .tag(tag)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("cellphone", cellphone)
                .params("code", code);
    }

    /**
     * 在线反馈
     *
     * @param TAG
     * @param qq
     * @param content
     * @return
     */
    public static PostRequest feedbackRequest(String TAG, String qq, String content) {
        // qq and content are posted as form fields rather than put in the URL, and the key stays
        // fixed whatever they hold.
        String baseUrl = HttpUtils.getBaseUrl() + "user/feedback";
        return OkGo.post(baseUrl)
                .tag(TAG)
                .cacheKey("user/feedback?")
                .cacheMode(CacheMode.NO_CACHE)
                .params("qq", qq)
                .params("content", content);
    }

    /**
     * 任务提交
     *
     * @param TAG
     * @param user_task_id
     * @return
     */
    public static GetRequest taskReportRequest(String TAG, String user_task_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "task/report";
        // Built the same way as taskAuthStartRequest; only the path differs, with user_task_id in
        // both the key and the query.
        String cacheKey = "task/report?" + "user_task_id=" + user_task_id + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_task_id", user_task_id);
    }

    /**
     * 任务失败
     *
     * @param TAG
     * @param user_task_id
     * @return
     */
    public static GetRequest taskFailRequest(String TAG, String user_task_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "task/fail";
        // Mirrors taskReportRequest under the task/fail path.
        String cacheKey = "task/fail?" + "user_task_id=" + user_task_id + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_task_id", user_task_id);
    }

    /**
     * 任务完成
     *
     * @param TAG
     * @param user_task_id
     * @param is_top
     * @return
     */
    public static GetRequest taskAuthFinishRequest(String TAG, String user_task_id, String is_top) {
        String baseUrl = HttpUtils.getBaseUrl() + "task/auth_finish";
        // Both values go into the key and the query. For "42" and "1" the key is
        // "task/auth_finish?user_task_id=42&is_top=1&". Here is_top is a String, while
        // taskAuthAddRequest takes it as an int.
        String cacheKey = "task/auth_finish?" + "user_task_id=" + user_task_id + "&is_top=" + is_top
                + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_task_id", user_task_id)
                .params("is_top", is_top);
    }

    /**
     * 置顶任务
     *
     * @param TAG
     * @param user_task_id
     * @return
     */
    public static GetRequest authTaskTopRequest(String TAG, String user_task_id) {
        // Uses the user/ path rather than task/, but keys and sends user_task_id the same way as
        // the task builders.
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_task_top";
        String cacheKey = "user/auth_task_top?" + "user_task_id=" + user_task_id + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("user_task_id", user_task_id);
    }

    /**
     * 领取邀请奖励
     *
     * @param TAG
     * @param invite_id
     * @return
     */
    public static GetRequest inviteAuthReceiveRequest(String TAG, String invite_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "invite/auth_receive";
        // The key and query both carry invite_id, and no uid is added.
        String cacheKey = "invite/auth_receive?" + "invite_id=" + invite_id + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("invite_id", invite_id);
    }

    /**
     * 邀请记录
     *
     * @param TAG
     * @param page
     * @return
     */
    public static GetRequest inviteAuthLogRequest(String TAG, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "invite/auth_log";
        // The uid is read from UserPrefs for the key only; the server receives just page. With the
        // uid in the key, two accounts on one device get different keys for the same page.
        String cacheKey = "invite/auth_log?" + "page=" + page + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("page", page);
    }

    /**
     * 账户列表
     *
     * @param TAG
     * @param page
     * @return
     */
    public static GetRequest servantAuthRequest(String TAG, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_servant";
        // Same split as inviteAuthLogRequest: page is sent, while page and uid make up the key.
        String cacheKey = "user/auth_servant?" + "page=" + page + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("page", page);
    }

    /**
     * 任务列表
     *
     * @param TAG
     * @param platform_id
     * @param page
     * @return
     */
    public static GetRequest taskListRequest(String TAG, String platform_id, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "task/list";
        // Read once into a local, so the key and the query carry the same uid even if the stored
        // value changes mid-build.
        String uid = UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid);
        // With platform_id "3", page 2 and uid "7" the key is
        // "task/list?platform_id=3&page=2&uid=7&". Every page and platform therefore caches apart.
        String cacheKey = "task/list?" + "platform_id=" + platform_id + "&page=" + page + "&uid=" + uid + "&";
        // With REQUEST_FAILED_READ_CACHE, a failed call falls back to the response last saved
        // under this key. A page that was loaded earlier can still show offline, while a page
        // never fetched has nothing to fall back on.
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("platform_id", platform_id)
                .params("page", page)
                .params("uid", uid);
    }

    /**
     * 任务置顶列表
     *
     * @param TAG
     * @param platform_id
     * @param remove
     * @return
     */
    public static GetRequest taskAuthTopRequest(String TAG, String platform_id, String remove) {
        String baseUrl = HttpUtils.getBaseUrl() + "task/auth_top";
        String uid = UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid);
        // The key holds platform_id, uid and remove, but not limit. limit is always the literal
        // "2", so leaving it out does not merge differing requests.
        String cacheKey = "task/auth_top?" + "platform_id=" + platform_id + "&uid=" + uid + "&remove=" + remove + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("platform_id", platform_id)
                .params("uid", uid)
                .params("limit", "2")
                .params("remove", remove);
    }

    /**
     * 会员支付信息
     *
     * @param TAG
     * @param recharge_option_id
     * @return
     */
    public static GetRequest vipPaymentRequest(String TAG, String recharge_option_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "vip/payment";
        // Only recharge_option_id is sent; the uid is added to the key alone.
        String cacheKey = "vip/payment?" + "recharge_option_id=" + recharge_option_id + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("recharge_option_id", recharge_option_id);
    }

    /**
     * 生成订单
     *
     * @param TAG
     * @param pay_type
     * @param recharge_option_id
     * @return
     */
    public static PostRequest vipAuthRechargeRequest(String TAG, String pay_type, String recharge_option_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "vip/auth_recharge";
        // pay_type, option and uid form the key. The post also sends pay_client as the constant
        // "1", which the key omits.
        String cacheKey = "vip/auth_recharge?" + "pay_type=" + pay_type + "&recharge_option_id=" + recharge_option_id + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.post(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("pay_client", "1")
                .params("recharge_option_id", recharge_option_id)
                .params("pay_type", pay_type);
    }

    /**
     * 检测是否充值成功
     *
     * @param TAG
     * @param oid
     * @return
     */
    public static GetRequest vipCheckPayedRequest(String TAG, String oid) {
        String baseUrl = HttpUtils.getBaseUrl() + "vip/auth_check_payed";
        // Each call builds a fresh request for one oid, so a caller checking several times calls
        // this again each time. NO_CACHE keeps an old answer from being reused.
        String cacheKey = "vip/auth_check_payed?" + "oid=" + oid + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("oid", oid);
    }

    /**
     * 添加任务
     *
     * @param TAG
     * @param product_id
     * @param target_url
     * @param quantity
     * @param is_top
     * @return
     */
    public static PostRequest taskAuthAddRequest(String TAG, String product_id, String target_url, int quantity, int is_top) {
        String baseUrl = HttpUtils.getBaseUrl() + "task/auth_add";
        // The key holds only the uid, so every add by one user shares a key. product_id,
        // target_url, quantity and is_top travel only in the post body, and the two ints go
        // through OkGo's int params overload.
        String cacheKey = "task/auth_add?" + "uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.post(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("product_id", product_id)
                .params("target_url", target_url)
                .params("quantity", quantity)
                .params("is_top", is_top);
    }

    /**
     * 提现日志
     *
     * @param TAG
     * @param page
     * @return
     */
    public static GetRequest cashLogRequest(String TAG, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_cash_log";
        // Paged like the other uid-keyed lists, and on failure it shows the last saved copy of the
        // same page for the same uid.
        String cacheKey = "user/auth_cash_log?" + "page=" + page + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("page", page);
    }

    /**
     * 我的抽奖列表
     *
     * @param TAG
     * @param page
     * @return
     */
    public static GetRequest lotteryAuthRequest(String TAG, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_lottery";
        // Same paging and fallback rule as cashLogRequest, under user/auth_lottery.
        String cacheKey = "user/auth_lottery?" + "page=" + page + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("page", page);
    }

    /**
     * 可参与抽奖列表
     *
     * @param TAG
     * @param page
     * @return
     */
    public static GetRequest lotteryListRequest(String TAG, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "lottery/list";
        // Same page-plus-uid key and fallback as the other list builders; only the path differs.
        String cacheKey = "lottery/list?" + "page=" + page + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("page", page);
    }

    /**
     * 领取奖品
     *
     * @param TAG
     * @param lottery_id
     * @return
     */
    public static PostRequest lotteryAuthReceiveRequest(String TAG, String lottery_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "lottery/auth_receive";
        // Posts lottery_id alone; the uid in the key is not sent.
        String cacheKey = "lottery/auth_receive?" + "lottery_id=" + lottery_id + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.post(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("lottery_id", lottery_id);
    }

    /**
     * 参与抽奖
     *
     * @param TAG
     * @param lottery_id
     * @return
     */
    public static PostRequest lotteryAuthJoinRequest(String TAG, String lottery_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "lottery/auth_join";
        // Same shape as lotteryAuthReceiveRequest, so receive and join build different keys for
        // the same lottery only through their paths.
        String cacheKey = "lottery/auth_join?" + "lottery_id=" + lottery_id + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.post(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("lottery_id", lottery_id);
    }

    /**
     * 抽奖详情
     *
     * @param TAG
     * @param lottery_id
     * @return
     */
    public static GetRequest lotteryAuthDetailRequest(String TAG, String lottery_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "lottery/auth_detail";
        // A GET, unlike the two lottery posts above, but it keys and sends lottery_id the same
        // way.
        String cacheKey = "lottery/auth_detail?" + "lottery_id=" + lottery_id + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("lottery_id", lottery_id);
    }

    /**
     * 可领取奖品列表
     *
     * @param TAG
     * @return
     */
    public static GetRequest authGiftRequest(String TAG) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_gift";
        // Takes no parameters, so the uid in the key is the only part that varies between calls.
        String cacheKey = "user/auth_gift?" + "uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 会员特权列表
     *
     * @param TAG
     * @return
     */
    public static GetRequest vipListRequest(String TAG) {
        String baseUrl = HttpUtils.getBaseUrl() + "vip/list";
        // Same form as authGiftRequest: a uid-only key and no parameters.
        String cacheKey = "vip/list?" + "uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 会员充值选项
     *
     * @param TAG
     * @return
     */
    public static GetRequest vipAuthOptionRequest(String TAG) {
        String baseUrl = HttpUtils.getBaseUrl() + "vip/auth_option";
        // Again a uid-only key with no parameters and no cache fallback.
        String cacheKey = "vip/auth_option?" + "uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 我完成的任务
     *
     * @param TAG
     * @param page
     * @return
     */
    public static GetRequest authTaskFinishedRequest(String TAG, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_task_finished";
        // Paged, with the page and uid key and the fallback to the saved copy on failure.
        String cacheKey = "user/auth_task_finished?" + "page=" + page + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("page", page);
    }

    /**
     * 我发布的任务
     *
     * @param TAG
     * @param page
     * @return
     */
    public static GetRequest authTaskRequest(String TAG, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_task";
        // Matches authTaskFinishedRequest except for the path.
        String cacheKey = "user/auth_task?" + "page=" + page + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("page", page);
    }

    /**
     * 我的 vtask 任务列表
     *
     * @param TAG
     * @param page
     * @return
     */
    public static GetRequest authVtaskRequest(String TAG, int page) {
        String baseUrl = HttpUtils.getBaseUrl() + "user/auth_vtask";
        // Same paged, uid-keyed fallback as the two task lists above.
        String cacheKey = "user/auth_vtask?" + "page=" + page + "&uid=" + UserPrefs.getString(BaseActivity.getAppContext(), UserPrefs.uid) + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                .params("page", page);
    }

    /**
     * 获取产品详情
     *
     * @param TAG
     * @param product_id
     * @return
     */
    public static GetRequest productDetailRequest(String TAG, String product_id) {
        String baseUrl = HttpUtils.getBaseUrl() + "product/auth_detail";
        // Unlike most auth_ builders, the key has no uid, so the same product_id gives the same
        // key for every account.
        String cacheKey = "product/auth_detail?" + "product_id=" + product_id + "&";
        return OkGo.get(baseUrl)
                .tag(TAG)
                .cacheKey(cacheKey)
                .cacheMode(CacheMode.NO_CACHE)
                .params("product_id", product_id);
    }

    public static PostRequest publicLoginRequest(String tag) {
        // loginPage appears only in the key, giving "public/loginC?p=0" until setLoginPage is
        // called. The post itself carries no parameters.
        return OkGo.post(HttpUtils.getBaseUrl() + "public/loginC")
                .tag(tag)
                .cacheKey("public/loginC?p=" + loginPage)
                .cacheMode(CacheMode.NO_CACHE);
    }

    /**
     * 按标签取消请求
     */
    public static void cancelTag(String TAG) {
        // This cancels every queued or running request whose tag equals TAG, so callers must pass
        // the same string they gave to .tag().
        OkGo.getInstance().cancelTag(TAG);
    }
}
