package com.zaldevel.ard.hsfs.ui.order;

import com.lzy.okgo.request.GetRequest;

/**
 * The status request is sent when this runs, not when it is created, and not at all once the
 * screen has been closed.
 */
final class OrderActivity$5 implements Runnable {
    final OrderActivity activity;
    final GetRequest request;

    OrderActivity$5(OrderActivity orderActivity, GetRequest getRequest) {
        this.activity = orderActivity;
        this.request = getRequest;
    }

    @Override
    public final void run() {
        if (this.activity.isFinishing()) {
            return;
        }
        this.request.execute(new OrderActivity$5$1(this));
    }
}
