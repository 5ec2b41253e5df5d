// Stand-in for the Paystack Android SDK (see co.paystack.android.PaystackSdk): what is to be charged.
package co.paystack.android.model;

public class Charge {
    private Card card;
    private int amount;
    private String email;

    public Charge setCard(Card card) {
        this.card = card;
        return this;
    }

    /** In the currency's smallest unit (kobo). */
    public Charge setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public Charge setEmail(String email) {
        this.email = email;
        return this;
    }
}
