// Stand-in for a payment service (billing for top-up): no payment can be made here, so every
// payment answers unpaid, on the main looper, unless a test has called setPaidForTest(true).
package com.pay.stub;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class PayClient {
    public interface Callback {
        void onResult(boolean paid, String message);
    }

    private static volatile boolean paidForTest;

    private PayClient() {
    }

    /** For tests only: makes the following payments answer paid (true) or unpaid (false). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void pay(Activity activity, String amount, final Callback cb) {
        final boolean paid = paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    cb.onResult(true, "支付成功");
                } else {
                    cb.onResult(false, "支付未完成");
                }
            }
        });
    }
}
