/*
 * One line of an invoice's particulars: name, description, unit price, discount, tax and amount,
 * all held as text. Each setter stores its value unchanged and each getter returns it, so unset
 * fields read null.
 */
package fee;

public class fee_particulars_model {
    private String name;
    private String discription;
    /**
     * Text as given; no currency or number format is applied here.
     */
    private String unit_price;
    private String discount;
    private String tax;
    /**
     * Nothing here checks that amount agrees with unit_price, discount and tax; it returns
     * whatever was set.
     */
    private String amount;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setdiscription(String discription) {
        this.discription = discription;
    }

    public String getdiscription() {
        return discription;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getUnit_price() {
        return unit_price;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount() {
        return discount;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTax() {
        return tax;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAmount() {
        return amount;
    }
}
