// Part of the stand-in school server: fee invoices (sums from their particulars and payments), online payments
// and the payments' receipts.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

class FeeTags implements SchoolServer.Area {
    @Override
    public void register(SchoolServer server) {
        server.on("fees", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return fees(call);
            }
        });
        server.on("add_payment", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return addPayment(call);
            }
        });
        // receipts/<transaction row id>/<transaction id>.txt: the payment's receipt
        server.onFile("receipts", (store, path) -> {
            JSONObject t = store.find("fee_transactions", "id", path[0]);
            if (t == null) {
                return null;
            }
            JSONObject invoice = store.find("fee_invoices", "invoice_id", t.getString("invoice_id"));
            return SchoolServer.text("Receipt", "Transaction", t.getString("transaction_id"),
                    "Student", Store.fullName(store.find("students", "id", invoice.getString("student_id"))),
                    "Invoice", invoice.getString("invoice_id") + " (" + invoice.getString("category") + ")",
                    "Date", t.getString("date"), "Type", t.getString("type"), "Description", t.getString("description"),
                    "Amount", invoice.getString("currency") + " " + t.getString("amount"), "Status", t.getString("status"));
        });
    }

    /** The invoices of student_id (a student: own; a parent: own children's). */
    private JSONObject fees(Call call) throws Exception {
        JSONObject user = call.user();
        String studentId = call.param("student_id", "");
        if ("2".equals(user.getString("type"))) {
            studentId = user.optString("profile_id");
        }
        JSONObject student = call.store.find("students", "id", studentId);
        JSONArray invoices = new JSONArray();
        if (student != null && (!"1".equals(user.getString("type"))
                || student.getString("parent_id").equals(user.optString("profile_id")))) {
            for (JSONObject invoice : call.store.where("fee_invoices", "student_id", studentId)) {
                invoices.put(invoice(call, invoice, student));
            }
        }
        return new JSONObject().put("invoices", invoices);
    }

    private JSONObject invoice(Call call, JSONObject invoice, JSONObject student) throws Exception {
        Store store = call.store;
        String id = invoice.getString("invoice_id");
        String currency = invoice.getString("currency");
        double subtotal = 0, discount = 0, tax = 0, paid = 0;
        JSONArray particulars = new JSONArray();
        for (JSONObject p : store.where("fee_particulars", "invoice_id", id)) {
            double price = p.getDouble("unit_price"), off = p.getDouble("discount"), t = p.getDouble("tax");
            subtotal += price;
            discount += off;
            tax += t;
            particulars.put(new JSONObject().put("name", p.getString("name")).put("description", p.getString("description"))
                    .put("unit_price", money(price)).put("discount", money(off)).put("tax", money(t))
                    .put("amount", money(price - off + t)));
        }
        JSONArray transactions = new JSONArray();
        String lastPayment = "";
        for (JSONObject t : store.where("fee_transactions", "invoice_id", id)) {
            if ("Success".equals(t.getString("status"))) {
                paid += t.getDouble("amount");
                lastPayment = t.getString("date");
            }
            transactions.put(new JSONObject(t.toString()).put("currency", currency)
                    .put("file_path", call.link("receipts", t.getString("id"), t.getString("transaction_id") + ".txt")));
        }
        double total = subtotal - discount + tax;
        double balance = Math.max(0, total - paid);
        boolean cancelled = "1".equals(invoice.optString("cancelled"));
        String status = cancelled ? "Cancelled" : balance == 0 ? "Paid" : "Unpaid";
        JSONObject gateway = store.table("payment_gateways").isEmpty() ? null : store.table("payment_gateways").get(0);
        return new JSONObject().put("invoice_id", id)
                .put("receipt", Store.fullName(student))
                .put("fee_category", invoice.getString("category")).put("start_date", invoice.getString("start_date"))
                .put("duedate", invoice.getString("due_date")).put("currency", currency)
                .put("subtotal", money(subtotal)).put("discount", money(discount)).put("tax", money(tax))
                .put("amount", money(total)).put("adjustments", money(0)).put("payments_details", money(paid))
                .put("balance", money(balance)).put("amount_payable", money(balance))
                .put("last_payment_date", lastPayment).put("status", status).put("status_id", status.equals("Paid") ? "1" : "0")
                .put("paystack", status.equals("Unpaid") && gateway != null
                        ? new JSONObject().put("public_key", gateway.getString("public_key")).toString() : "")
                .put("particulars", particulars.toString()).put("transactions", transactions.toString());
    }

    /** Records a payment the payment service has approved (its reference) against the invoice's balance. */
    private JSONObject addPayment(Call call) throws Exception {
        JSONObject invoice = call.store.find("fee_invoices", "invoice_id", call.param("invoice_id", ""));
        if (invoice == null || "1".equals(invoice.optString("cancelled"))) {
            return new JSONObject().put("status", "error").put("message", "No such open invoice.");
        }
        JSONObject student = call.store.find("students", "id", invoice.getString("student_id"));
        JSONObject before = invoice(call, invoice, student);
        double amount = Double.parseDouble(call.param("amount", "0"));
        if (amount <= 0 || amount > before.getDouble("balance") + 0.001) {
            return new JSONObject().put("status", "error").put("message", "The amount does not match the balance.");
        }
        call.store.insert("fee_transactions", new JSONObject().put("invoice_id", invoice.getString("invoice_id"))
                .put("date", Store.now("yyyy-MM-dd")).put("type", "Online")
                .put("transaction_id", call.param("reference", "")).put("description", "Online payment")
                .put("amount", money(amount)).put("status", "Success"));
        return new JSONObject().put("status", "success")
                .put("balance", invoice(call, invoice, student).getString("balance"));
    }

    static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
