package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the PO management tool of the app's back end (poservices): the PO # format rules of
 * an account (getPORules), its PO table (getPoList, searchPo, insertNewPo, importNewPo,
 * importAvailablePo, updatePO), the contracts linked to a PO (getContractsDataNew,
 * updatePOContracts), the change history (getPoAuditHistory), and the customer manager's open and
 * paid invoices of a PO (getOpenInvoices, getPaidInvoices).
 *
 * The PO table lives in data.json under "purchaseOrders", keyed by account number: the account's
 * "rules" and its "orders" (dates MM-dd-yyyy; "inRm" once the PO is synced with the rental system)
 * and the "history" of their changes, which the inserts, imports, updates and links here record.
 * The rental system's side is read from "contracts" (their purchaseOrder) and "invoices" (their
 * poNum): a PO number found there is known to the rental system, and its amounts come from there.
 * Every poservices request must come from the signed-in user for one of the user's accounts and
 * carry a poToolToken signed as RequestSigner signs (the account number followed by the PO number,
 * or by the company code for the list).
 */
final class PurchaseOrders {

    private static final int PAGE_SIZE = 10;

    private PurchaseOrders() {
    }

    static void register(ServiceStandIn server) {
        server.route("getPORules", PurchaseOrders::rules);
        server.route("getPoList", PurchaseOrders::list);
        server.route("searchPo", PurchaseOrders::search);
        server.route("getContractsDataNew", PurchaseOrders::contracts);
        server.route("updatePOContracts", PurchaseOrders::link);
        server.route("getPoAuditHistory", PurchaseOrders::history);
        server.route("insertNewPo", PurchaseOrders::insert);
        server.route("importNewPo", PurchaseOrders::importNew);
        server.route("importAvailablePo", PurchaseOrders::importAvailable);
        server.route("updatePO", PurchaseOrders::update);
        server.route("getOpenInvoices", PurchaseOrders::openInvoices);
        server.route("getPaidInvoices", PurchaseOrders::paidInvoices);
    }

    /**
     * The PO book (rules, orders, history) of the request's customerNumber when that is an account
     * of the signed-in user and, with a signed text, the poToolToken signs it; else null.
     */
    private static ObjectNode book(ServiceStandIn.Call call, ServiceStandIn server, String signedText) {
        ObjectNode user = Accounts.signedIn(call, server);
        String number = call.param("customerNumber");
        if (user == null || number == null || (signedText != null && !SignUp.signed(number + signedText, call.param("poToolToken")))) {
            return null;
        }
        return Accounts.hasAccount(user, number) ? server.data().with("purchaseOrders").with(number) : null;
    }

    /** GET companyCode, customerNumber: the account's PO # formats ('#' a digit, '*' a non-digit, '?' any). */
    private static ServiceStandIn.Reply rules(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode book = book(call, server, null);
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        if (book == null) {
            return ServiceStandIn.Reply.json(reply.put("isSuccess", "false"));
        }
        reply.put("isSuccess", "true");
        reply.put("hasPONumRules", book.path("rules").size() > 0 ? "True" : "False");
        reply.set("poFormatRules", book.withArray("rules").deepCopy());
        return ServiceStandIn.Reply.json(reply);
    }

    /** GET companyCode, customerNumber, poToolToken: the account's PO table and the rental system's snapshot date. */
    private static ServiceStandIn.Reply list(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode book = book(call, server, call.param("companyCode"));
        if (book == null) {
            return refused();
        }
        String customer = call.param("customerNumber");
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ArrayNode records = reply.putArray("records");
        for (JsonNode order : book.withArray("orders")) {
            records.add(details(server, customer, order));
        }
        reply.put("totalresults", records.size());
        String updated = "";
        for (JsonNode contract : server.data().path("contracts").path(customer)) {
            if (contract.path("lastDateUpd").asText().compareTo(updated) > 0) {
                updated = contract.path("lastDateUpd").asText();
            }
        }
        reply.put("rmUpdatedDate", updated);
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * GET customerNumber, poNumber, startDate (MM-dd-yyyy), poToolToken: the PO of the table, or of
     * the rental system only, that starts on or after startDate. isSyncNeeded when the rental system
     * has the PO and the table does not hold it synced.
     */
    private static ServiceStandIn.Reply search(ServiceStandIn.Call call, ServiceStandIn server) {
        String number = call.param("poNumber");
        ObjectNode book = book(call, server, number);
        if (book == null) {
            return refused();
        }
        String customer = call.param("customerNumber");
        Date from = date(call.param("startDate"), "MM-dd-yyyy");
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ObjectNode found = reply.putObject("poDetails");
        JsonNode order = order(book, number);
        Date start = order != null ? date(order.path("startDate").asText(), "MM-dd-yyyy") : rentalStart(server, customer, number);
        boolean inRentals = rentalPos(server, customer).contains(number.toUpperCase(Locale.US));
        if (start == null || (from != null && start.before(from))) {
            return ServiceStandIn.Reply.json(reply.put("isSyncNeeded", false));
        }
        if (order != null) {
            found.setAll(details(server, customer, order));
            if (order.path("inRm").asBoolean() && inRentals) {
                reply.set("financialSummary", summary(server, customer, order));
            }
        }
        reply.put("isSyncNeeded", inRentals && (order == null || !order.path("inRm").asBoolean()));
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * GET customerNumber, poNumber, poToolToken: the contracts linked to the PO with their billed and
     * estimated amounts, and every contract of the account, page by page.
     */
    private static ServiceStandIn.Reply contracts(ServiceStandIn.Call call, ServiceStandIn server) {
        String number = call.param("poNumber");
        if (book(call, server, number) == null) {
            return refused();
        }
        String customer = call.param("customerNumber");
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        reply.put("status", "200");
        ArrayNode linked = ServiceStandIn.MAPPER.createArrayNode();
        StringBuilder appended = new StringBuilder();
        ObjectNode pages = ServiceStandIn.MAPPER.createObjectNode();
        int count = 0;
        for (JsonNode contract : server.data().path("contracts").path(customer)) {
            String contractNumber = contract.path("contractNumber").asText();
            pages.withArray("page" + (count++ / PAGE_SIZE + 1)).add(contractNumber);
            if (contract.path("purchaseOrder").asText().equalsIgnoreCase(number)) {
                double billed = billed(server, customer, contractNumber);
                double estimated = estimated(contract);
                linked.addObject().put("contractNumber", contractNumber)
                        .put("poNumber", contract.path("purchaseOrder").asText())
                        .put("Billed", amount(billed)).put("Estimated", amount(estimated))
                        .put("Total", amount(billed + estimated))
                        .put("startDate", reformat(contract.path("startDate").asText()))
                        .put("endDate", reformat(contract.path("estReturnDate").asText()))
                        .put("jobName", contract.path("jobname").asText())
                        .put("jobLocation", contract.path("jobLocation").asText());
                appended.append(contractNumber).append(',');
            }
        }
        reply.put("linkedContractsCount", linked.size());
        reply.put("appendedLinkedContracts", appended.toString());
        reply.put("totalPages", (count + PAGE_SIZE - 1) / PAGE_SIZE);
        reply.set("fullContractsList", pages);
        reply.set("linkedContracts", linked);
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * GET customerNumber, poNumber, contractList (comma-joined), poToolToken: the listed contracts of
     * the account are linked to the PO, the PO's other contracts are unlinked.
     */
    private static ServiceStandIn.Reply link(ServiceStandIn.Call call, ServiceStandIn server) {
        String number = call.param("poNumber");
        ObjectNode book = book(call, server, number);
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        if (book == null) {
            return ServiceStandIn.Reply.json(reply.put("isSuccess", "false").put("Message", "You cannot change the contracts of this account."));
        }
        JsonNode contracts = server.data().path("contracts").path(call.param("customerNumber"));
        Set<String> chosen = new LinkedHashSet<>();
        for (String contractNumber : call.param("contractList") == null ? new String[0] : call.param("contractList").split(",")) {
            if (contractNumber.trim().isEmpty()) {
                continue;
            }
            if (contract(contracts, contractNumber.trim()) == null) {
                return ServiceStandIn.Reply.json(reply.put("isSuccess", "false").put("Message", "Contract #" + contractNumber.trim() + " is not a contract of this account."));
            }
            chosen.add(contractNumber.trim());
        }
        List<String> linked = new ArrayList<>();
        List<String> unlinked = new ArrayList<>();
        for (JsonNode contract : contracts) {
            String contractNumber = contract.path("contractNumber").asText();
            boolean wasLinked = contract.path("purchaseOrder").asText().equalsIgnoreCase(number);
            if (chosen.contains(contractNumber) && !wasLinked) {
                ((ObjectNode) contract).put("purchaseOrder", number);
                linked.add(contractNumber);
            } else if (!chosen.contains(contractNumber) && wasLinked) {
                ((ObjectNode) contract).put("purchaseOrder", "");
                unlinked.add(contractNumber);
            }
        }
        if (!linked.isEmpty()) {
            record(call, server, book, number, "Contracts linked: " + String.join(", ", linked));
        }
        if (!unlinked.isEmpty()) {
            record(call, server, book, number, "Contracts unlinked: " + String.join(", ", unlinked));
        }
        return ServiceStandIn.Reply.json(reply.put("isSuccess", "true"));
    }

    /** GET customerNumber, poNumber, poToolToken: the recorded changes of the PO. */
    private static ServiceStandIn.Reply history(ServiceStandIn.Call call, ServiceStandIn server) {
        String number = call.param("poNumber");
        ObjectNode book = book(call, server, number);
        if (book == null) {
            return refused();
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ArrayNode events = reply.putArray("poAuditDetails");
        for (JsonNode event : book.withArray("history")) {
            if (event.path("poNum").asText().equalsIgnoreCase(number)) {
                events.addObject().put("eventType", event.path("eventType").asText())
                        .put("eventDateAndTime", event.path("eventDateAndTime").asText())
                        .put("performedBy", event.path("performedBy").asText());
            }
        }
        reply.put("size", events.size());
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * GET customerNumber, poNumber, poAmount, type, startDate, endDate (MM-dd-yyyy), poToolToken: a new
     * PO of the table, not yet synced with the rental system. Its number must be new and fit the
     * account's formats.
     */
    private static ServiceStandIn.Reply insert(ServiceStandIn.Call call, ServiceStandIn server) {
        String number = call.param("poNumber");
        ObjectNode book = book(call, server, number);
        if (book == null) {
            return status("500", "You cannot add POs to this account.");
        }
        if (order(book, number) != null) {
            return status("500", "PO #" + number + " is already in the PO Management Table.");
        }
        if (!fitsRules(book, number)) {
            return status("500", "");
        }
        ObjectNode order = book.withArray("orders").addObject().put("poNum", number);
        fill(order, call);
        order.put("createdDate", new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date()));
        order.put("inRm", false);
        record(call, server, book, number, "PO added");
        return status("200", null);
    }

    /**
     * GET customerNumber, poNumber, poAmount, type, startDate, endDate, poToolToken: a PO the rental
     * system has joins the table (or its entry there) synced.
     */
    private static ServiceStandIn.Reply importNew(ServiceStandIn.Call call, ServiceStandIn server) {
        String number = call.param("poNumber");
        ObjectNode book = book(call, server, number);
        if (book == null) {
            return status("500", "You cannot import POs into this account.");
        }
        if (!rentalPos(server, call.param("customerNumber")).contains(number.toUpperCase(Locale.US))) {
            return status("500", "PO #" + number + " is not in our internal system.");
        }
        if (!fitsRules(book, number)) {
            return status("500", "");
        }
        ObjectNode order = order(book, number);
        if (order == null) {
            order = book.withArray("orders").addObject().put("poNum", number)
                    .put("createdDate", new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(new Date()));
        }
        fill(order, call);
        order.put("inRm", true);
        record(call, server, book, number, "PO imported");
        return status("200", null);
    }

    /** GET customerNumber, poNumber, poToolToken: a PO of the table that the rental system has becomes synced. */
    private static ServiceStandIn.Reply importAvailable(ServiceStandIn.Call call, ServiceStandIn server) {
        String number = call.param("poNumber");
        ObjectNode book = book(call, server, number);
        ObjectNode order = book == null ? null : order(book, number);
        if (order == null || !rentalPos(server, call.param("customerNumber")).contains(number.toUpperCase(Locale.US))) {
            return status("500", null);
        }
        order.put("inRm", true);
        record(call, server, book, number, "PO imported");
        return status("200", null);
    }

    /**
     * GET customerNumber, oldPONum, poNumber, poAmount, poType, poStartDate, poEndDate (MM-dd-yyyy),
     * poToolToken (of the new number): the PO's new values, one change recorded for each.
     */
    private static ServiceStandIn.Reply update(ServiceStandIn.Call call, ServiceStandIn server) {
        String number = call.param("poNumber");
        String old = call.param("oldPONum");
        ObjectNode book = book(call, server, number);
        ObjectNode order = book == null ? null : order(book, old);
        if (order == null) {
            return status("500", "We could not find PO #" + old + ".");
        }
        if (!number.equalsIgnoreCase(old)) {
            if (order(book, number) != null) {
                return status("500", "PO #" + number + " is already in the PO Management Table.");
            }
            if (!fitsRules(book, number)) {
                return status("500", "");
            }
            for (JsonNode event : book.withArray("history")) {
                if (event.path("poNum").asText().equalsIgnoreCase(old)) {
                    ((ObjectNode) event).put("poNum", number);
                }
            }
        }
        String[][] fields = {{"poNum", "poNumber", "PO #"}, {"poAmount", "poAmount", "PO Amount"},
                {"startDate", "poStartDate", "Start Date"}, {"endDate", "poEndDate", "End Date"}, {"type", "poType", "Type"}};
        for (String[] field : fields) {
            String was = order.path(field[0]).asText();
            String now = call.param(field[1]);
            if (now != null && !now.equals(was)) {
                order.put(field[0], now);
                record(call, server, book, number, field[2] + " changed from " + was + " to " + now);
            }
        }
        return status("200", null);
    }

    private static ServiceStandIn.Reply openInvoices(ServiceStandIn.Call call, ServiceStandIn server) {
        return invoices(call, server, "OPEN");
    }

    private static ServiceStandIn.Reply paidInvoices(ServiceStandIn.Call call, ServiceStandIn server) {
        return invoices(call, server, "PAID");
    }

    /**
     * POST JSON custNum, poNum, startDt, endDt (yyyy-MM-dd): the account's invoices of the PO in
     * that status, invoiced within those dates.
     */
    private static ServiceStandIn.Reply invoices(ServiceStandIn.Call call, ServiceStandIn server, String status) {
        JsonNode body = call.json();
        String from = body.path("startDt").asText();
        String to = body.path("endDt").asText();
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ArrayNode invoices = reply.putArray("invoices");
        for (JsonNode invoice : server.data().path("invoices").path(body.path("custNum").asText())) {
            String date = invoice.path("invoiceDt").asText();
            if (invoice.path("status").asText().equals(status)
                    && invoice.path("poNum").asText().equalsIgnoreCase(body.path("poNum").asText())
                    && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                invoices.add(invoice.deepCopy());
            }
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** A PO as the table services send it; amounts and sync state from the rental system's data. */
    private static ObjectNode details(ServiceStandIn server, String customer, JsonNode order) {
        ObjectNode po = ServiceStandIn.MAPPER.createObjectNode();
        for (String field : new String[]{"poNum", "poAmount", "type", "startDate", "endDate", "createdDate"}) {
            po.put(field, order.path(field).asText());
        }
        Date end = date(order.path("endDate").asText(), "MM-dd-yyyy");
        boolean expired = end != null && end.before(new Date());
        po.put("poStatus", expired ? "Expired" : "Active");
        po.put("isExpired", expired);
        boolean inRentals = rentalPos(server, customer).contains(order.path("poNum").asText().toUpperCase(Locale.US));
        boolean synced = order.path("inRm").asBoolean();
        po.put("poAmountRemaining", synced && inRentals ? summary(server, customer, order).path("poAmountRemaining").asText() : "");
        po.put("noLongerAvailInRm", synced && !inRentals);
        return po;
    }

    /**
     * The money of a synced PO: paid and unpaid from its invoices, unbilled from what its linked
     * contracts still have on rent, and the PO amount left after all three.
     */
    private static ObjectNode summary(ServiceStandIn server, String customer, JsonNode order) {
        String number = order.path("poNum").asText();
        double paid = 0;
        double unpaid = 0;
        for (JsonNode invoice : server.data().path("invoices").path(customer)) {
            if (invoice.path("poNum").asText().equalsIgnoreCase(number)) {
                unpaid += invoice.path("balance").asDouble();
                paid += invoice.path("original").asDouble() - invoice.path("balance").asDouble();
            }
        }
        double unbilled = 0;
        for (JsonNode contract : server.data().path("contracts").path(customer)) {
            if (contract.path("purchaseOrder").asText().equalsIgnoreCase(number)) {
                unbilled += estimated(contract);
            }
        }
        ObjectNode summary = ServiceStandIn.MAPPER.createObjectNode();
        summary.put("paid", amount(paid));
        summary.put("unpaid", amount(unpaid));
        summary.put("unbilled", amount(unbilled));
        summary.put("poAmountRemaining", amount(order.path("poAmount").asDouble() - paid - unpaid - unbilled));
        return summary;
    }

    /** The rent not yet invoiced on a contract: a month of what it still has on rent. */
    private static double estimated(JsonNode contract) {
        double estimated = 0;
        for (JsonNode item : contract.path("items")) {
            estimated += item.path("qtyCurrOnRent").asInt() * item.path("monthlyRate").asDouble();
        }
        return estimated;
    }

    /** What the account's invoices of a contract came to. */
    private static double billed(ServiceStandIn server, String customer, String contractNumber) {
        double billed = 0;
        for (JsonNode invoice : server.data().path("invoices").path(customer)) {
            if (invoice.path("contractNum").asText().equals(contractNumber)) {
                billed += invoice.path("original").asDouble();
            }
        }
        return billed;
    }

    /** The PO numbers the rental system has for an account: those of its contracts and invoices. */
    private static Set<String> rentalPos(ServiceStandIn server, String customer) {
        Set<String> numbers = new LinkedHashSet<>();
        for (JsonNode contract : server.data().path("contracts").path(customer)) {
            numbers.add(contract.path("purchaseOrder").asText().toUpperCase(Locale.US));
        }
        for (JsonNode invoice : server.data().path("invoices").path(customer)) {
            numbers.add(invoice.path("poNum").asText().toUpperCase(Locale.US));
        }
        numbers.remove("");
        return numbers;
    }

    /** When the rental system's use of a PO began: its first contract or invoiced period; null when it has none. */
    private static Date rentalStart(ServiceStandIn server, String customer, String number) {
        String first = null;
        for (JsonNode contract : server.data().path("contracts").path(customer)) {
            if (contract.path("purchaseOrder").asText().equalsIgnoreCase(number)
                    && (first == null || contract.path("startDate").asText().compareTo(first) < 0)) {
                first = contract.path("startDate").asText();
            }
        }
        for (JsonNode invoice : server.data().path("invoices").path(customer)) {
            if (invoice.path("poNum").asText().equalsIgnoreCase(number)
                    && (first == null || invoice.path("invoiceFromDt").asText().compareTo(first) < 0)) {
                first = invoice.path("invoiceFromDt").asText();
            }
        }
        return first == null ? null : date(first, "yyyy-MM-dd");
    }

    /** A PO number fits a format when each character matches: '#' a digit, '*' a non-digit, '?' any, others themselves. */
    private static boolean fitsRules(JsonNode book, String number) {
        if (book.path("rules").size() == 0) {
            return true;
        }
        for (JsonNode rule : book.path("rules")) {
            String format = rule.asText();
            boolean fits = format.length() == number.length();
            for (int i = 0; fits && i < format.length(); i++) {
                char f = format.charAt(i);
                char c = number.charAt(i);
                fits = f == '?' || (f == '#' ? Character.isDigit(c) : f == '*' ? !Character.isDigit(c) : Character.toUpperCase(f) == Character.toUpperCase(c));
            }
            if (fits) {
                return true;
            }
        }
        return false;
    }

    private static void fill(ObjectNode order, ServiceStandIn.Call call) {
        order.put("poAmount", call.param("poAmount"));
        order.put("type", call.param("type"));
        order.put("startDate", call.param("startDate"));
        order.put("endDate", call.param("endDate"));
    }

    /** One change of a PO, made now by the signed-in user. */
    private static void record(ServiceStandIn.Call call, ServiceStandIn server, ObjectNode book, String number, String event) {
        book.withArray("history").addObject().put("poNum", number).put("eventType", event)
                .put("eventDateAndTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S", Locale.US).format(new Date()))
                .put("performedBy", Accounts.signedIn(call, server).path("Email").asText());
    }

    private static ObjectNode order(JsonNode book, String number) {
        for (JsonNode order : book.path("orders")) {
            if (order.path("poNum").asText().equalsIgnoreCase(number)) {
                return (ObjectNode) order;
            }
        }
        return null;
    }

    private static JsonNode contract(JsonNode contracts, String number) {
        for (JsonNode contract : contracts) {
            if (contract.path("contractNumber").asText().equals(number)) {
                return contract;
            }
        }
        return null;
    }

    /** A date in the given pattern, or null when it is not one. */
    static Date date(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** A yyyy-MM-dd date of the rental data as the PO services write dates, MM-dd-yyyy. */
    private static String reformat(String text) {
        Date date = date(text, "yyyy-MM-dd");
        return date == null ? text : new SimpleDateFormat("MM-dd-yyyy", Locale.US).format(date);
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static ServiceStandIn.Reply status(String status, String message) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode().put("Status", status);
        if (message != null) {
            reply.put("Message", message);
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** A request without the user's session, one of the user's accounts or a valid token. */
    private static ServiceStandIn.Reply refused() {
        return status("401", "This request is not allowed.");
    }
}
