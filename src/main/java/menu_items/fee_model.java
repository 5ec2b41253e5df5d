package menu_items;

public class fee_model {
    public String invoice_id,receipt,fee_category,amount,balance,status;

    public void set_values(String invoice_id, String receipt, String fee_category, String amount, String balance, String status) {
        this.invoice_id=invoice_id;
        this.receipt=receipt;
        this.fee_category=fee_category;
        this.amount=amount;
        this.balance=balance;
        this.status=status;
    }

}
