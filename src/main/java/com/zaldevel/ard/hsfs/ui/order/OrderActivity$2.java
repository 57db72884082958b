package com.zaldevel.ard.hsfs.ui.order;

import com.zaldevel.ard.hsfs.utils.ValueUtils;
import android.text.Editable;
import android.text.TextWatcher;

import com.zaldevel.ard.hsfs.utils.StringUtils;

import java.math.BigDecimal;

/**
 * Watches the custom amount field and recomputes prices as it changes.
 */
final class OrderActivity$2 implements TextWatcher {
    final OrderActivity activity;

    OrderActivity$2(OrderActivity orderActivity) {
        this.activity = orderActivity;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Empty text is skipped, so clearing the field never triggers repricing.
        if (!ValueUtils.isEmptyString(charSequence.toString())) {
            if (!ValueUtils.isEmptyString(charSequence.toString())) {
                // BigDecimal throws on text it can't parse; intValue drops any fraction, so "12.9"
                // becomes 12.
                int intValue = new BigDecimal(charSequence.toString().trim()).intValue();
                if (this.activity.pInfo != null) {
                    // An amount over the maximum is cut to it, with the cursor after it so typing goes
                    // on at the end; one under the minimum stays as typed (the server refuses it).
                    if (this.activity.pInfo.max < intValue) {
                        this.activity.otherEt.setText(String.valueOf(this.activity.pInfo.max));
                        this.activity.otherEt.setSelection(this.activity.otherEt.length());
                        return;
                    }
                    // Repricing only happens once the config has loaded pInfo.
                    this.activity.orderPayAdapter.notifyDataSetChanged();
                    this.activity.refreshPrices();
                }
            }
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
