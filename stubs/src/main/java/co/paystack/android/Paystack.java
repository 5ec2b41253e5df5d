// Stand-in for the Paystack Android SDK (see PaystackSdk): the callback a charge answers, and the test hook.
package co.paystack.android;

public class Paystack {
    private static boolean approveNext;

    public interface TransactionCallback {
        void onSuccess(Transaction transaction);

        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }

    /** For a test only: the next charge (one) is approved; every other charge is declined. */
    public static synchronized void approveNextCharge() {
        approveNext = true;
    }

    static synchronized boolean takeApproval() {
        boolean approved = approveNext;
        approveNext = false;
        return approved;
    }
}
