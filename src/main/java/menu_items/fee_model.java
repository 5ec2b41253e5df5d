/*
 * Holds fee and invoice data as strings. set_values fills six core invoice fields in one call, and
 * the other public fields are assigned directly. date, type, transaction_id, description and
 * file_path are private and reachable only through their accessors.
 */
package menu_items;

import java.io.Serializable;

/**
 * Serializable lets an instance be written with Java serialization, for example into a Bundle;
 * every field is a String, which is itself serializable.
 */
public class fee_model implements Serializable {
    public String invoice_id,receipt,fee_category,amount,balance,status;
    public String start_date,currency,payments_details,paystack,transactions,particulars,adjustments,
            amount_payable,duedate,last_payment_date,status_id,subtotal,discount,tax;
    private String date,type,transaction_id,description,file_path;

    /**
     * Writes the same amount and status fields that setAmount and setStatus change, so whichever
     * runs last wins.
     */
    public void set_values(String invoice_id, String receipt, String fee_category, String amount, String balance, String status) {
        this.invoice_id=invoice_id;
        this.receipt=receipt;
        this.fee_category=fee_category;
        this.amount=amount;
        this.balance=balance;
        this.status=status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * amount is public as well, so it can also be read or written without this accessor.
     */
    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
