// Stand-in for the Paystack Android SDK (see PaystackSdk): a charge's transaction reference.
package co.paystack.android;

public class Transaction {
    private final String reference;

    Transaction(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
