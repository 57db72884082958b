/*
 * Shows the server's list of bindings for one bind entry passed in the "item" extra, lets the user
 * switch the active binding, and opens BindActivity to add a new one. isInitRequired reads the
 * extras and builds the RecyclerView and BindListAdapter, plus a footer with a commit button
 * unless "only" is set. init loads the list and, depending on whether BindCache holds binds,
 * either downloads user info or marks the matching cached bind as bound. A successful switch
 * updates the adapter selection and TaskAdapter's shared user fields. A successful BindActivity
 * result marks the cache the same way and finishes with that result.
 */
package com.zaldevel.ard.hsfs.ui.wode

import com.zaldevel.ard.hsfs.utils.ValueUtils
import com.zaldevel.ard.hsfs.utils.AppUtils
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.cache.CacheMode
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.zaldevel.ard.hsfs.R
import com.zaldevel.ard.hsfs.base.BaseActivity
import com.zaldevel.ard.hsfs.network.ApiRequests
import com.zaldevel.ard.hsfs.network.callback.JsonCallback
import com.zaldevel.ard.hsfs.network.model.SimpleResponse
import com.zaldevel.ard.hsfs.network.model.VipResponse
import com.zaldevel.ard.hsfs.network.model.user_auth_getbindphoto.UserAuthGetbindphotoModel
import com.zaldevel.ard.hsfs.network.model.user_auth_userinfo.UserAuthUserinfoModel
import com.zaldevel.ard.hsfs.ui.task.TaskAdapter
import com.zaldevel.ard.hsfs.utils.ScreenUtils
import com.zaldevel.ard.hsfs.utils.StatUtils
import com.zaldevel.ard.hsfs.utils.StringUtils
import com.zaldevel.ard.hsfs.utils.cache.BindCache

class BindListActivity : BaseActivity(), View.OnClickListener {

    internal lateinit var bindItem: UserAuthUserinfoModel.Bind
    /**
     * Set from the "only" extra; when true no footer is inflated, so tipsView is never assigned
     * and any code touching it must be skipped in this mode, which is why init returns before
     * setting the tips text.
     */
    private var onlyView = false

    private lateinit var recyclerView: RecyclerView
    lateinit var adapter: BindListAdapter
    private lateinit var tipsView: TextView

    override fun getPageName(): String {
        return "绑定"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_bindlist
    }

    override fun isInitRequired(): Boolean {
        // The "item" extra is required. Without it the screen finishes with RESULT_CANCELED and
        // initViews reports failure.
        val item = intent.getSerializableExtra("item") as UserAuthUserinfoModel.Bind?
        onlyView = intent.getBooleanExtra("only", false)
        if (ValueUtils.isNull(item)) {
            finishWithResult(Activity.RESULT_CANCELED, intent)
            return false
        }
        bindItem = item!!
        val toolbar_cent_tv = findViewById<TextView>(R.id.toolbar_cent_tv)
        val toolbar_right_tv = findViewById<TextView>(R.id.toolbar_right_tv)
        // An empty bind_title falls back to the fixed list title.
        toolbar_cent_tv.text = if (ValueUtils.isEmptyString(bindItem.bind_title)) "绑定列表" else bindItem.bind_title
        // The right toolbar text closes the screen with RESULT_CANCELED, the same result used when
        // the item extra is missing.
        toolbar_right_tv.setOnClickListener { finishWithResult(Activity.RESULT_CANCELED, intent) }
        recyclerView = findViewById(R.id.recycler_rv)
        val dividerBuilder = com.divider.decoration.DividerDecoration.with(this).color(AppUtils.getColor(R.color.app_bg_glay)).size(1)
        // Both padding values are converted from 10dp to pixels for the current screen density.
        dividerBuilder.padding = com.divider.decoration.DividerDecoration.Padding(ScreenUtils.dp2px(this, 10f), ScreenUtils.dp2px(this, 10f))
        dividerBuilder.build().addTo(recyclerView)
        recyclerView.setHasFixedSize(true)
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.itemAnimator = DefaultItemAnimator()
        adapter = BindListAdapter()
        adapter.bindToRecyclerView(recyclerView)
        // Only clicks on child views registered by the adapter start a switch; the listener
        // receives the row position.
        adapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View, position: Int -> onItemChildClick(adapter, view, position) }
        if (!onlyView) {
            // The footer is inflated against the list's parent without attaching, because the
            // adapter adds it itself.
            val footer = LayoutInflater.from(BaseActivity.getInstance()).inflate(R.layout.footer_bindlist, recyclerView.parent as ViewGroup, false)
            tipsView = footer.findViewById(R.id.tips_tv)
            footer.findViewById<View>(R.id.commit_cv).setOnClickListener(this)
            adapter.addFooterView(footer)
        }
        return true
    }

    override fun refresh() {}

    override fun release() {}

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Type and bid of the clicked row are the two values switchBind sends to the server.
        val api_type = this.adapter.getItem(position)!!.type
        val bindid = this.adapter.getItem(position)!!.bid
        ApiRequests.switchBind("绑定", CacheMode.NO_CACHE, api_type, bindid)
                .execute(object : JsonCallback<VipResponse<SimpleResponse>>() {

                    override fun onStart(request: Request<VipResponse<SimpleResponse>, *>) {
                        super.onStart(request)
                        showLoadingDialog("切换中...")
                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: Response<VipResponse<SimpleResponse>>?) {
                        // Only body code 1 counts as success; a null response, null body or any
                        // other code is passed to onError and the selection stays unchanged.
                        if (response == null || response.body() == null || response.body().code != 1) {
                            onError(response)
                            return
                        }
                        // The selection moves only after the server confirms the switch, and
                        // notifyDataSetChanged redraws every row so the previously selected row is
                        // cleared.
                        this@BindListActivity.adapter.selectedPosition = position
                        // TaskAdapter's static userName and headerImage take the switched
                        // account's values, so they hold the last successful switch.
                        TaskAdapter.userName = this@BindListActivity.adapter.getItem(position)!!.user_name
                        TaskAdapter.headerImage = this@BindListActivity.adapter.getItem(position)!!.header_img
                        this@BindListActivity.adapter.notifyDataSetChanged()
                    }

                    override fun onFailure(response: Response<VipResponse<SimpleResponse>>?, e: Throwable?) {
                        super.onFailure(response, e)
                    }
                })
    }

    override fun init() {
        // The list is always fetched without cache, keyed by the entry's bind_api_type.
        val requestRun = ApiRequests.getBindList("绑定", CacheMode.NO_CACHE, bindItem.bind_api_type)
        requestRun.execute(object : JsonCallback<VipResponse<UserAuthGetbindphotoModel>>() {

            override fun onStart(request: Request<VipResponse<UserAuthGetbindphotoModel>, *>) {
                super.onStart(request)
                showRequestDialog()
            }

            override fun onFinish() {
                super.onFinish()
                dismissLoadingDialog()
            }

            public override fun onSuccess(response: Response<VipResponse<UserAuthGetbindphotoModel>>?) {
                if (response == null || response.body() == null || response.body().code != 1) {
                    onError(response)
                    return
                }
                // The selection is reset before new data arrives, so no row is highlighted until a
                // switch succeeds.
                adapter.selectedPosition = -1
                adapter.setNewData(response.body().data!!.items)

                // With no cached binds there is nothing to mark, so user info is fetched instead,
                // cache first and then from the network, and saved; this path returns without
                // marking any bind.
                if (ValueUtils.isEmptyList(BindCache.getBinds())) {
                    // 下载最新的绑定信息
                    val request = ApiRequests.userInfo("绑定", CacheMode.FIRST_CACHE_THEN_REQUEST)
                    request.execute(object : JsonCallback<VipResponse<UserAuthUserinfoModel>>() {

                        override fun onSuccess(response: Response<VipResponse<UserAuthUserinfoModel>>?) {
                            if (response == null || response.body() == null || response.body().code != 1) {
                                onError(response)
                                return
                            }
                            val model = response.body().data
                            this@BindListActivity.saveUserInfo(model)
                        }

                        override fun onFailure(response: Response<VipResponse<UserAuthUserinfoModel>>?, e: Throwable?) {
                            // A failed background request is dropped; it is not sent again.
                        }
                    })
                    return
                }
                // An empty server list leaves the cached binds untouched.
                if (ValueUtils.isEmptyList(response.body().data!!.items)) return
                // Marks the first cached bind whose yid equals the entry's yid; for example, with
                // cached yids A, B, B and bindItem.yid B, only the second element gets is_bind
                // "1". If nothing matches, the list is still stored and persisted unchanged.
                for (item in BindCache.getBinds()!!) {
                    if (ValueUtils.equalsNullSafe(item.yid, bindItem.yid)) {
                        item.is_bind = "1"
                        break
                    }
                }
                // The same list is stored back and then written out, so the new is_bind value
                // outlives this screen.
                BindCache.setBinds(BindCache.getBinds())
                BindCache.persist(BaseActivity.getInstance())
            }

            override fun onFailure(response: Response<VipResponse<UserAuthGetbindphotoModel>>?, e: Throwable?) {
                // The failure is reported once; the list request is not sent again.
                showToast("网络出错了！")
            }
        })
        if (onlyView) return
        // The description is rendered as HTML; a null value becomes an empty string first.
        tipsView.text = Html.fromHtml(StringUtils.nullToEmpty(bindItem.bind_list_desc))
    }

    override fun refreshOnResume() {
        // Event 26 is recorded on every resume, not just the first display.
        StatUtils.trackEvent(26)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.commit_cv) {
            val intent = Intent(this, BindActivity::class.java)
            intent.putExtra("item", bindItem)
            // Request code 10005 is the value onActivityResult checks for.
            startActivityForResult(intent, 10005)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other result, such as a cancel from BindActivity, leaves this screen open and the
        // cache unchanged.
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {
            // Uses the same first-match marking as init; a null BindCache list fails here.
            for (item in BindCache.getBinds()!!) {
                if (ValueUtils.equalsNullSafe(item.yid, bindItem.yid)) {
                    item.is_bind = "1"
                    break
                }
            }
            BindCache.setBinds(BindCache.getBinds())
            BindCache.persist(BaseActivity.getInstance())
            // Passes BindActivity's result code and data through unchanged to whoever opened this
            // screen.
            finishWithResult(resultCode, data)
        }
    }

}
