package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the rental services of the app's back end (Etrieve / customer manager): the open
 * reservations (uniqueReservationNumbersService) and one reservation's items
 * (retrieveOpenReservationDetails), the open contracts (getUniqueContractDetailService) and one
 * contract's items (getOpenRentalsDetailsService), both under /customerInfo for a business account
 * or /licenseInfo for a customer known by driver licence, the open rentals holding an item code
 * (AEM searchOpenRentalsByItemService...), the e-mailed contract (eMailRentalContractService), the
 * open invoice aging (getInvoiceAgingService), the telematics location API
 * (LocationAPI/api/Equipments/Location) that tells where a rented item is, and the AEM requests to
 * extend a contract (extendContractService) and to release its items for pick-up
 * (releaseEquipmentService), each rewarded with points in the loyalty ledger.
 *
 * The rentals are those Dashboard counts: "contracts", "reservations" and "invoices" of data.json,
 * keyed by customer, with the same rules for overdue and pick-up. Etrieve requests carry a key
 * signed for their service name (appid), checked as SignUp checks it. An item's position, when its
 * telematics unit reports one, is its "telematics" field; the location API takes the app's key
 * ("telematicsApiKey") in its x-api-key header. E-mailed contracts are kept in "contractEmails".
 * An extension moves the contract's estReturnDate; a release gives the released quantity of each
 * item a pick-up ticket with its release date and time (a part of an item's quantity becomes an
 * item of its own, on the same contract line).
 */
final class Rentals {

    private Rentals() {
    }

    static void register(ServiceStandIn server) {
        server.route("uniqueReservationNumbersService", Rentals::reservations);
        server.route("retrieveOpenReservationDetails", Rentals::reservationItems);
        // the contract services end in /customerInfo or /licenseInfo, as the dashboard counts do
        final ServiceStandIn.Handler customerCounts = server.handler("customerInfo");
        final ServiceStandIn.Handler licenceCounts = server.handler("licenseInfo");
        server.route("customerInfo", (call, standIn) -> contractServices(call, standIn, customerCounts));
        server.route("licenseInfo", (call, standIn) -> contractServices(call, standIn, licenceCounts));
        server.route("searchOpenRentalsByItemServiceCustomerInfo", Rentals::searchByItem);
        server.route("searchOpenRentalsByItemServiceLicenseInfo", Rentals::searchByItem);
        server.route("eMailRentalContractService", Rentals::emailContract);
        server.route("getInvoiceAgingService", Rentals::invoiceAging);
        server.route("Location", Rentals::telematics);
        server.route("extendContractService", Rentals::extendContract);
        server.route("releaseEquipmentService", Rentals::releaseItems);
    }

    private static ServiceStandIn.Reply contractServices(ServiceStandIn.Call call, ServiceStandIn server,
                                                         ServiceStandIn.Handler others) {
        if (call.path.contains("/getUniqueContractDetailService/")) {
            return contracts(call, server);
        }
        if (call.path.contains("/getOpenRentalsDetailsService/")) {
            return contractItems(call, server);
        }
        return others.handle(call, server);
    }

    /** The customer of a signed Etrieve request for this service, or null. */
    private static String customer(ServiceStandIn.Call call, ServiceStandIn server, String service) {
        return SignUp.signed(call) && service.equals(call.param("appid")) ? Dashboard.customer(server, call) : null;
    }

    private static ServiceStandIn.Reply refused(String message) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        reply.put("isSuccess", false);
        reply.put("returnMsg", message);
        reply.putArray("items");
        return ServiceStandIn.Reply.json(reply);
    }

    private static String money(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** GET: each open reservation with its quantity and estimated rent summed over its items. */
    private static ServiceStandIn.Reply reservations(ServiceStandIn.Call call, ServiceStandIn server) {
        String customer = customer(call, server, "uniqueReservationNumbersService");
        if (customer == null) {
            return refused("Customer not found");
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ArrayNode items = reply.putArray("items");
        for (JsonNode reservation : server.data().path("reservations").path(customer)) {
            int quantity = 0;
            BigDecimal rent = BigDecimal.ZERO;
            for (JsonNode item : reservation.path("items")) {
                quantity += item.path("qtyResv").asInt();
                rent = rent.add(new BigDecimal(item.path("estRentalAmt").asText("0")));
            }
            ObjectNode row = items.addObject();
            for (String field : new String[]{"resrvNumber", "startDate", "estReturnDate", "jobCity", "jobState"}) {
                row.put(field, reservation.path(field).asText());
            }
            row.put("totalQtyResv", String.valueOf(quantity));
            row.put("totalEstRent", money(rent));
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** GET resvNumber: the items of one of the customer's open reservations. */
    private static ServiceStandIn.Reply reservationItems(ServiceStandIn.Call call, ServiceStandIn server) {
        String customer = customer(call, server, "retrieveOpenReservationDetails");
        if (customer == null) {
            return refused("Customer not found");
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ArrayNode items = reply.putArray("items");
        for (JsonNode reservation : server.data().path("reservations").path(customer)) {
            if (reservation.path("resrvNumber").asText().equals(call.param("resvNumber"))) {
                for (JsonNode item : reservation.path("items")) {
                    items.addObject().put("equipCatg", item.path("equipCatg").asText())
                            .put("equipClass", item.path("equipClass").asText())
                            .put("equipDesc", item.path("equipDesc").asText())
                            .put("qtyResv", item.path("qtyResv").asInt())
                            .put("estRentalAmt", item.path("estRentalAmt").asText());
                }
            }
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** An item may be called off (released) while it has no pick-up ticket yet. */
    private static boolean releasable(JsonNode item) {
        String ticket = item.path("pickupTicket").asText("0");
        return ticket.isEmpty() || ticket.equals("0");
    }

    /**
     * One contract as the contract lists take it. It can be extended and released while one of
     * its items is not called off yet.
     */
    private static ObjectNode contractRow(JsonNode contract) {
        ObjectNode row = ServiceStandIn.MAPPER.createObjectNode();
        for (String field : new String[]{"contractNumber", "estReturnDate", "purchaseOrder", "jobname", "orderedBy",
                "jobLocation", "lastDateUpd", "jobLocZip", "startDate"}) {
            row.put(field, contract.path(field).asText());
        }
        boolean open = false;
        for (JsonNode item : contract.path("items")) {
            open |= releasable(item);
        }
        row.put("qtyCurrOnRent", String.valueOf(Dashboard.onRent(contract)));
        row.put("isOverDue", Dashboard.isOverdue(contract));
        row.put("isOnPickup", Dashboard.isOnPickup(contract));
        row.put("showExtBut", open);
        row.put("showRelBut", open);
        return row;
    }

    /** GET: the customer's open contracts. */
    private static ServiceStandIn.Reply contracts(ServiceStandIn.Call call, ServiceStandIn server) {
        String customer = customer(call, server, "getUniqueContractDetailService");
        if (customer == null) {
            return refused("Customer not found");
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ArrayNode items = reply.putArray("items");
        for (JsonNode contract : server.data().path("contracts").path(customer)) {
            items.add(contractRow(contract));
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** GET contractNumber: the items of one of the customer's contracts, each with its branch and state. */
    private static ServiceStandIn.Reply contractItems(ServiceStandIn.Call call, ServiceStandIn server) {
        String customer = customer(call, server, "getOpenRentalsDetailsService");
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ArrayNode items = reply.putArray("items");
        JsonNode contract = customer == null ? null : contract(server.data().path("contracts").path(customer), call.param("contractNumber"));
        if (contract == null) {
            items.addObject().put("isSuccess", false).put("returnMsg", "Contract not found");
            return ServiceStandIn.Reply.json(reply);
        }
        for (JsonNode item : contract.path("items")) {
            ObjectNode row = items.addObject();
            row.put("isSuccess", true);
            for (String field : new String[]{"equipDesc", "equipNumber", "releaseDate", "releaseTime", "pickupTicket",
                    "dailyRate", "weeklyRate", "monthlyRate", "equipLine"}) {
                row.put(field, item.path(field).asText());
            }
            row.put("qtyCurrOnRent", item.path("qtyCurrOnRent").asInt() + ".0");
            row.put("maxReleaseQty", (releasable(item) ? item.path("qtyCurrOnRent").asInt() : 0) + ".0");
            row.put("branchCode", contract.path("branchCode").asText());
            row.put("isOverdue", Dashboard.isOverdue(contract));
            row.put("isOnPickUp", !releasable(item));
            row.put("allowRelease", releasable(item));
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** The customer keys of a company's users: their account numbers and "<licence state>:<licence number>". */
    private static List<String> customers(ServiceStandIn server, String company) {
        List<String> customers = new ArrayList<>();
        for (JsonNode user : server.data().withArray("accounts")) {
            if (user.path("Country").asText().equals(company)) {
                for (JsonNode account : user.path("Accounts")) {
                    customers.add(account.path("AccountNumber").asText());
                }
                customers.add(user.path("DlState").asText() + ":" + user.path("DlNumber").asText());
            }
        }
        return customers;
    }

    private static JsonNode contract(JsonNode contracts, String number) {
        for (JsonNode contract : contracts) {
            if (contract.path("contractNumber").asText().equals(number)) {
                return contract;
            }
        }
        return null;
    }

    /** GET itemSearch (no key): the customer's open contracts with an item whose number holds the code. */
    private static ServiceStandIn.Reply searchByItem(ServiceStandIn.Call call, ServiceStandIn server) {
        String customer = Dashboard.customer(server, call);
        String code = call.param("itemSearch") == null ? "" : call.param("itemSearch").trim();
        ArrayNode found = ServiceStandIn.MAPPER.createArrayNode();
        for (JsonNode contract : customer == null || code.isEmpty()
                ? ServiceStandIn.MAPPER.createArrayNode() : server.data().path("contracts").path(customer)) {
            for (JsonNode item : contract.path("items")) {
                if (item.path("equipNumber").asText().contains(code)) {
                    found.add(contractRow(contract));
                    break;
                }
            }
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ObjectNode result = reply.putArray("items").addObject();
        result.put("isSuccess", found.size() > 0 ? "True" : "False");
        result.set("openRentals", found);
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * GET companyCode, contractNumber, contactEmail, contactFirstName, contactLastName: a contract of
     * a customer of that company is sent to the contact, and the sending is kept.
     */
    private static ServiceStandIn.Reply emailContract(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        String email = call.param("contactEmail");
        JsonNode contract = null;
        if (SignUp.signed(call) && "eMailRentalContractService".equals(call.param("appid"))) {
            for (String customer : customers(server, call.param("companyCode"))) {
                JsonNode found = contract(server.data().path("contracts").path(customer), call.param("contractNumber"));
                contract = found != null ? found : contract;
            }
        }
        if (contract == null || email == null || !email.contains("@")) {
            reply.put("isSuccess", false);
            reply.put("returnMsg", "The contract could not be e-mailed.");
            return ServiceStandIn.Reply.json(reply);
        }
        server.data().withArray("contractEmails").addObject()
                .put("contractNumber", contract.path("contractNumber").asText())
                .put("contactEmail", email)
                .put("contactFirstName", call.param("contactFirstName"))
                .put("contactLastName", call.param("contactLastName"));
        reply.put("isSuccess", true);
        reply.put("returnMsg", "Contract " + contract.path("contractNumber").asText() + " was e-mailed to " + email + ".");
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * GET: the open invoices' balances summed, and by how long they are past due on the customer's
     * snapshot date (the contracts' lastDateUpd): not yet due, 1-30, 31-60, 61-90, 91-120 and over
     * 120 days.
     */
    private static ServiceStandIn.Reply invoiceAging(ServiceStandIn.Call call, ServiceStandIn server) {
        String customer = customer(call, server, "getInvoiceAgingService");
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        if (customer == null) {
            reply.put("isSuccess", false);
            reply.put("returnMsg", "Customer not found");
            return ServiceStandIn.Reply.json(reply);
        }
        String updated = "";
        for (JsonNode contract : server.data().path("contracts").path(customer)) {
            if (contract.path("lastDateUpd").asText().compareTo(updated) > 0) {
                updated = contract.path("lastDateUpd").asText();
            }
        }
        LocalDate snapshot = updated.isEmpty() ? LocalDate.now() : LocalDate.parse(updated);
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal[] buckets = {BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO};
        for (JsonNode invoice : server.data().path("invoices").path(customer)) {
            if (!"OPEN".equals(invoice.path("status").asText())) {
                continue;
            }
            BigDecimal balance = new BigDecimal(invoice.path("balance").asText("0"));
            long late = ChronoUnit.DAYS.between(LocalDate.parse(invoice.path("invoiceDueDt").asText()), snapshot);
            int bucket = late <= 0 ? 0 : (int) Math.min(5, (late + 29) / 30);
            buckets[bucket] = buckets[bucket].add(balance);
            total = total.add(balance);
        }
        reply.put("isSuccess", true);
        reply.put("openInvAmt", money(total));
        String[] fields = {"openInvAmtCurr", "openInvAmt30", "openInvAmt60", "openInvAmt90", "openInvAmt120", "openInvAmt150"};
        for (int i = 0; i < fields.length; i++) {
            reply.put(fields[i], money(buckets[i]));
        }
        reply.put("lastDateUpd", updated.isEmpty() ? snapshot.toString() : updated);
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * JSON POST {equipmentIC, division} with the x-api-key header: where a rented item of that
     * division (company) is, when its telematics unit reports a position.
     */
    private static ServiceStandIn.Reply telematics(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        if (!server.data().path("telematicsApiKey").asText().equals(call.header("x-api-key"))) {
            reply.put("message", "Forbidden");
            return new ServiceStandIn.Reply(403, reply.toString(), "application/json");
        }
        JsonNode body = call.json();
        JsonNode position = null;
        for (String customer : customers(server, body.path("division").asText())) {
            for (JsonNode contract : server.data().path("contracts").path(customer)) {
                for (JsonNode item : contract.path("items")) {
                    if (item.path("equipNumber").asText().equals(body.path("equipmentIC").asText()) && item.has("telematics")) {
                        position = item.get("telematics");
                    }
                }
            }
        }
        reply.put("status", 200);
        if (position == null) {
            reply.put("message", "No records found");
            return ServiceStandIn.Reply.json(reply);
        }
        reply.put("message", "Records found");
        ObjectNode payload = reply.putObject("payload");
        payload.set("latitude", position.get("latitude"));
        payload.set("longitude", position.get("longitude"));
        return ServiceStandIn.Reply.json(reply);
    }

    /** The signed-in user's open contract of this number in that company (companyCode), or null. */
    private static ObjectNode usersContract(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode user = Accounts.signedIn(call, server);
        if (user == null || !user.path("Country").asText().equals(call.param("companyCode"))) {
            return null;
        }
        List<String> keys = new ArrayList<>();
        for (JsonNode account : user.path("Accounts")) {
            keys.add(account.path("AccountNumber").asText());
        }
        keys.add(user.path("DlState").asText() + ":" + user.path("DlNumber").asText());
        for (String key : keys) {
            JsonNode found = contract(server.data().path("contracts").path(key), call.param("contractNumber"));
            if (found != null) {
                return (ObjectNode) found;
            }
        }
        return null;
    }

    /** A date the app sends as MMddyy, or null. */
    private static LocalDate serviceDate(String text) {
        try {
            return LocalDate.parse(String.valueOf(text), DateTimeFormatter.ofPattern("MMddyy"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The points a rewarded request earns, written to the loyalty ledger, as AddPointsJson. */
    private static ObjectNode reward(ServiceStandIn server, ServiceStandIn.Call call, String kind) {
        String email = Accounts.signedIn(call, server).path("Email").asText();
        int points = Loyalty.sharePoints(Loyalty.balance(server, email));
        Loyalty.earn(server, email, kind, points);
        return Accounts.status("200", null).put("POINTS", String.valueOf(points));
    }

    /**
     * POST userId, companyCode, modeFlag, contractNumber, newReturnDate (MMddyy), contact fields:
     * the contract's estimated return moves to the new date, from its current one up to a year
     * later; rentalAmount is the daily rent of its items on rent over the days added.
     */
    private static ServiceStandIn.Reply extendContract(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ObjectNode contract = usersContract(call, server);
        LocalDate date = serviceDate(call.param("newReturnDate"));
        LocalDate current = contract == null ? null : LocalDate.parse(contract.path("estReturnDate").asText());
        reply.put("rentalAmount", "0.00");
        if (contract == null || date == null || date.isBefore(current) || date.isAfter(current.plusYears(1))) {
            reply.put("isSuccess", "False");
            reply.put("returnMsg", contract == null ? "Contract not found" : "The new return date is not allowed.");
            return ServiceStandIn.Reply.json(reply);
        }
        BigDecimal daily = BigDecimal.ZERO;
        for (JsonNode item : contract.path("items")) {
            if (releasable(item)) {
                daily = daily.add(new BigDecimal(item.path("dailyRate").asText("0")).multiply(new BigDecimal(item.path("qtyCurrOnRent").asInt())));
            }
        }
        contract.put("estReturnDate", date.toString());
        reply.put("rentalAmount", money(daily.multiply(new BigDecimal(ChronoUnit.DAYS.between(current, date)))));
        reply.put("isSuccess", "True");
        reply.put("returnMsg", "Contract " + contract.path("contractNumber").asText() + " now ends " + date + ".");
        reply.set("AddPointsJson", reward(server, call, "extension"));
        return ServiceStandIn.Reply.json(reply);
    }

    /** The next pick-up ticket: one above the highest ticket number in the data. */
    private static String nextTicket(ServiceStandIn server) {
        long highest = 2208700;
        for (JsonNode contracts : server.data().path("contracts")) {
            for (JsonNode contract : contracts) {
                for (JsonNode item : contract.path("items")) {
                    String ticket = item.path("pickupTicket").asText("0").replaceAll("\\D", "");
                    highest = ticket.isEmpty() ? highest : Math.max(highest, Long.parseLong(ticket));
                }
            }
        }
        return "PT" + (highest + 1);
    }

    /**
     * POST userId, companyCode, contractNumber, releaseDate (MMddyy), releaseTime (Hmm), contact and
     * site fields, lineNumbers and lineQty (comma-joined, pair by pair): each line's quantity, from 1
     * up to what is still on rent and not called off, is called off under one new pick-up ticket.
     */
    private static ServiceStandIn.Reply releaseItems(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ObjectNode contract = usersContract(call, server);
        LocalDate date = serviceDate(call.param("releaseDate"));
        String[] lines = String.valueOf(call.param("lineNumbers")).split(",");
        String[] quantities = String.valueOf(call.param("lineQty")).split(",");
        List<ObjectNode> items = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        for (int i = 0; contract != null && i < lines.length && lines.length == quantities.length; i++) {
            for (JsonNode item : contract.path("items")) {
                int quantity = quantities[i].matches("\\d+") ? Integer.parseInt(quantities[i]) : 0;
                if (item.path("equipLine").asText().equals(lines[i]) && releasable(item)
                        && quantity >= 1 && quantity <= item.path("qtyCurrOnRent").asInt()) {
                    items.add((ObjectNode) item);
                    counts.add(quantity);
                }
            }
        }
        reply.put("pickupTicket", "0");
        if (contract == null || date == null || items.size() != lines.length) {
            reply.put("isSuccess", false);
            reply.put("returnMsg", contract == null ? "Contract not found" : "These items cannot be released.");
            return ServiceStandIn.Reply.json(reply);
        }
        String ticket = nextTicket(server);
        for (int i = 0; i < items.size(); i++) {
            ObjectNode item = items.get(i);
            int left = item.path("qtyCurrOnRent").asInt() - counts.get(i);
            if (left > 0) {
                item.put("qtyCurrOnRent", left);
                item = contract.withArray("items").addObject().setAll(item.deepCopy());
                item.put("qtyCurrOnRent", counts.get(i));
            }
            item.put("pickupTicket", ticket);
            item.put("releaseDate", date.toString());
            item.put("releaseTime", call.param("releaseTime"));
        }
        reply.put("pickupTicket", ticket);
        reply.put("isSuccess", true);
        reply.put("returnMsg", "Pick-up " + ticket + " requested.");
        reply.set("AddPointsJson", reward(server, call, "release"));
        return ServiceStandIn.Reply.json(reply);
    }
}
