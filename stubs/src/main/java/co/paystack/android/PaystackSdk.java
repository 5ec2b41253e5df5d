// Stand-in for the Paystack Android SDK (the payment service can't be had here). It charges nothing:
// every charge is declined, except one that a test has allowed with Paystack.approveNextCharge().
// No start, setting, key, card or date makes it approve on its own.
package co.paystack.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import co.paystack.android.exceptions.ChargeException;
import co.paystack.android.model.Charge;

public final class PaystackSdk {
    private PaystackSdk() {
    }

    /** Starts afresh: any approval a test allowed earlier is dropped. */
    public static void initialize(Context context) {
        Paystack.takeApproval();
    }

    public static void setPublicKey(String key) {
    }

    /** Answers on the main thread, as the SDK does after talking to the service. */
    public static void chargeCard(Activity activity, Charge charge, final Paystack.TransactionCallback callback) {
        final Transaction transaction = new Transaction("T" + System.nanoTime());
        final boolean approved = Paystack.takeApproval();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.beforeValidate(transaction);
                if (approved) {
                    callback.onSuccess(transaction);
                } else {
                    callback.onError(new ChargeException("Declined"), transaction);
                }
            }
        });
    }
}
