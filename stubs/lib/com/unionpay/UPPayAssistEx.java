// Stand-in for the UnionPay payment plug-in's launcher. The plug-in is a separate app that cannot be had here:
// it starts the stand-in plug-in screen com.unionpay.uppay.PayActivity for result (requestCode 10), which at once
// answers "pay_result" = "cancel" (unpaid).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
    }
}
