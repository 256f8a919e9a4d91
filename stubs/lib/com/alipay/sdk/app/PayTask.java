// Stand-in for the Alipay mobile SDK's PayTask (old single-argument pay). The Alipay app cannot be had here:
// every payment ends unpaid, as if the user cancelled in the Alipay screen.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
