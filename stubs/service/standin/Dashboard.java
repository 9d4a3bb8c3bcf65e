package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the services behind the account dashboards: the user's accounts
 * (myaccservices getUserAccountInfo), the user's feature flags (getUserAllInfo) and the Etrieve
 * dashboard counts (getDashBoardService/customerInfo for a
 * business account, /licenseInfo for a customer known by driver licence).
 *
 * The rental data the counts come from live in data.json under "contracts", "reservations" and
 * "invoices", each keyed by customer: the account number, or "<licence state>:<licence number>" for
 * a customer without an account. The counts are worked out from them as the back end's nightly
 * snapshot does: a contract is overdue when its estimated return came before the snapshot date
 * (its lastDateUpd), on pick-up when one of its items has a pick-up ticket, an invoice is open
 * while its status is OPEN. Feature flags live under "features", keyed by user id.
 */
final class Dashboard {

    private Dashboard() {
    }

    static void register(ServiceStandIn server) {
        server.route("getUserAccountInfo", Dashboard::accounts);
        server.route("getUserAllInfo", Dashboard::features);
        server.route("customerInfo", Dashboard::counts);
        server.route("licenseInfo", Dashboard::counts);
    }

    private static ServiceStandIn.Reply accounts(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode user = Accounts.signedIn(call, server);
        if (user == null) {
            return ServiceStandIn.Reply.json(Accounts.status("401", "Please sign in again."));
        }
        ObjectNode reply = Accounts.status("200", "Success");
        ArrayNode data = reply.putArray("Data");
        for (JsonNode account : user.path("Accounts")) {
            data.addObject().put("AccountName", account.path("AccountName").asText())
                    .put("AccountNumber", account.path("AccountNumber").asText());
        }
        return ServiceStandIn.Reply.json(reply);
    }

    private static ServiceStandIn.Reply features(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode user = Accounts.find(server, call.param("UserId"));
        if (user == null) {
            return ServiceStandIn.Reply.json(Accounts.status("404", "We could not find this user."));
        }
        ObjectNode reply = Accounts.status("200", null);
        reply.put("IsSuccess", "true");
        JsonNode flags = server.data().path("features").path(user.path("UserID").asText());
        if (flags.isObject()) {
            reply.setAll((ObjectNode) flags.deepCopy());
        }
        return ServiceStandIn.Reply.json(reply);
    }

    private static ServiceStandIn.Reply counts(ServiceStandIn.Call call, ServiceStandIn server) {
        String customer = customer(server, call);
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        if (customer == null) {
            reply.put("isSuccess", "False");
            reply.put("returnMsg", "Customer not found");
            return ServiceStandIn.Reply.json(reply);
        }
        int onRent = 0;
        int overdue = 0;
        int pickups = 0;
        String updated = "";
        for (JsonNode contract : server.data().path("contracts").path(customer)) {
            onRent += onRent(contract);
            overdue += isOverdue(contract) ? 1 : 0;
            pickups += isOnPickup(contract) ? 1 : 0;
            if (contract.path("lastDateUpd").asText().compareTo(updated) > 0) {
                updated = contract.path("lastDateUpd").asText();
            }
        }
        int openInvoices = 0;
        for (JsonNode invoice : server.data().path("invoices").path(customer)) {
            openInvoices += "OPEN".equals(invoice.path("status").asText()) ? 1 : 0;
        }
        reply.put("isSuccess", "True");
        reply.put("equipOnRentCount", String.valueOf(onRent));
        reply.put("openResCount", String.valueOf(server.data().path("reservations").path(customer).size()));
        reply.put("overdueCount", String.valueOf(overdue));
        reply.put("onPickupCount", String.valueOf(pickups));
        reply.put("openInvCount", String.valueOf(openInvoices));
        reply.put("lastDateUpd", updated.isEmpty() ? "0" : updated);
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * The customer key an Etrieve request names: its customerNumber when that is an account of a
     * user of the company (companyCode), else its licenseState and licenseNumber when those are a
     * user's driver licence in that company; null when neither is known.
     */
    static String customer(ServiceStandIn server, ServiceStandIn.Call call) {
        String company = call.param("companyCode");
        String number = call.param("customerNumber");
        String state = call.param("licenseState");
        String licence = call.param("licenseNumber");
        for (JsonNode user : server.data().withArray("accounts")) {
            if (!user.path("Country").asText().equals(company)) {
                continue;
            }
            for (JsonNode account : user.path("Accounts")) {
                if (account.path("AccountNumber").asText().equals(number)) {
                    return number;
                }
            }
            if (number == null && state != null && licence != null
                    && state.equalsIgnoreCase(user.path("DlState").asText())
                    && licence.equalsIgnoreCase(user.path("DlNumber").asText())) {
                return user.path("DlState").asText() + ":" + user.path("DlNumber").asText();
            }
        }
        return null;
    }

    /** The quantity of a contract's items still on rent. */
    static int onRent(JsonNode contract) {
        int quantity = 0;
        for (JsonNode item : contract.path("items")) {
            quantity += item.path("qtyCurrOnRent").asInt();
        }
        return quantity;
    }

    /** Overdue: the estimated return (yyyy-MM-dd) came before the snapshot date. */
    static boolean isOverdue(JsonNode contract) {
        return contract.path("estReturnDate").asText().compareTo(contract.path("lastDateUpd").asText()) < 0;
    }

    /** On pick-up: a release has been asked for one of its items, which then holds a ticket. */
    static boolean isOnPickup(JsonNode contract) {
        for (JsonNode item : contract.path("items")) {
            String ticket = item.path("pickupTicket").asText("0");
            if (!ticket.isEmpty() && !ticket.equals("0")) {
                return true;
            }
        }
        return false;
    }
}
