// Stand-in for the Paystack Android SDK (see co.paystack.android.PaystackSdk): a refused charge.
package co.paystack.android.exceptions;

public class ChargeException extends RuntimeException {
    public ChargeException(String message) {
        super(message);
    }
}
