// Stand-in for the Paystack Android SDK (see co.paystack.android.PaystackSdk): a payment card, checked
// locally the way the SDK does before charging (number checksum, month, CVC).
package co.paystack.android.model;

public class Card {
    private final String number, cvc;
    private final Integer expiryMonth, expiryYear;

    public Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
        this.number = number == null ? "" : number.replaceAll("\\s", "");
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc == null ? "" : cvc;
    }

    public boolean isValid() {
        return validNumber() && cvc.matches("\\d{3,4}") && expiryMonth != null && expiryMonth >= 1
                && expiryMonth <= 12 && expiryYear != null;
    }

    private boolean validNumber() {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
