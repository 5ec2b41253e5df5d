// Stand-in for the Paystack Android SDK (see co.paystack.android.PaystackSdk): what is to be charged.
package co.paystack.android.model;

public class Charge {
    private Card card;
    private int amount;
    private String email, reference;

    public Charge setCard(Card card) {
        this.card = card;
        return this;
    }

    public Card getCard() {
        return card;
    }

    /** In the currency's smallest unit (kobo). */
    public Charge setAmount(int amount) {
        this.amount = amount;
        return this;
    }

    public int getAmount() {
        return amount;
    }

    public Charge setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public Charge setReference(String reference) {
        this.reference = reference;
        return this;
    }

    public String getReference() {
        return reference;
    }
}
