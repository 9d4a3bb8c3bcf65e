package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the loyalty (incentives) services of the app's back end: the points balance
 * (getEarnPoints), the swag catalogue (getSwagDetailsExtended), sharing the app for points
 * (shareApp) and redeeming swag (redeemPoints). The catalogue is the "swagCatalogue" list of
 * data.json. A user's balance is never stored: it is the sum of the user's entries in the
 * "pointsLedger" list (points earned at sign-up, for shares and for rentals) less the points of
 * the user's orders in "swagOrders".
 */
public final class Loyalty {

    /** Friends one user can share the app with for points. */
    static final int SHARE_LIMIT = 5;

    private Loyalty() {
    }

    static void register(ServiceStandIn server) {
        server.route("getEarnPoints", Loyalty::earnPoints);
        server.route("getSwagDetailsExtended", Loyalty::swag);
        server.route("shareApp", Loyalty::share);
        server.route("redeemPoints", Loyalty::redeem);
    }

    /** Points earned less points spent. */
    public static int balance(ServiceStandIn server, String email) {
        int balance = 0;
        for (JsonNode entry : server.data().withArray("pointsLedger")) {
            if (entry.path("Email").asText().equalsIgnoreCase(email)) {
                balance += entry.path("Points").asInt();
            }
        }
        for (JsonNode order : server.data().withArray("swagOrders")) {
            if (order.path("Email").asText().equalsIgnoreCase(email)) {
                balance -= order.path("Points").asInt();
            }
        }
        return balance;
    }

    private static int shares(ServiceStandIn server, String email) {
        int shares = 0;
        for (JsonNode entry : server.data().withArray("pointsLedger")) {
            if (entry.path("Email").asText().equalsIgnoreCase(email) && entry.path("Kind").asText().equals("share")) {
                shares++;
            }
        }
        return shares;
    }

    /** What one share earns: more at the higher tiers (5,000, 10,000 and 20,000 points). */
    /** Records points a user earned; returns the new balance. */
    public static int earn(ServiceStandIn server, String email, String kind, int points) {
        ((ArrayNode) server.data().withArray("pointsLedger")).addObject()
                .put("Email", email).put("Kind", kind).put("Points", points);
        return balance(server, email);
    }

    /** Points one rewarded action earns at a balance: 100 below 5,000, 150, 200, 250 from 20,000. */
    static int sharePoints(int balance) {
        return balance >= 20000 ? 250 : balance >= 10000 ? 200 : balance >= 5000 ? 150 : 100;
    }

    private static ServiceStandIn.Reply unknown() {
        return ServiceStandIn.Reply.json(Accounts.status("404", "No rewards account was found for this user."));
    }

    private static ServiceStandIn.Reply earnPoints(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.find(server, call.param("UserName"));
        if (account == null) {
            return unknown();
        }
        ObjectNode reply = Accounts.status("200", null);
        reply.put("EARNED_POINTS", String.valueOf(balance(server, account.path("Email").asText())));
        return ServiceStandIn.Reply.json(reply);
    }

    private static ServiceStandIn.Reply swag(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.find(server, call.param("UserName"));
        if (account == null) {
            return unknown();
        }
        ObjectNode reply = Accounts.status("200", null);
        reply.put("showBanner", shares(server, account.path("Email").asText()) < SHARE_LIMIT);
        reply.set("results", server.data().withArray("swagCatalogue").deepCopy());
        return ServiceStandIn.Reply.json(reply);
    }

    private static ServiceStandIn.Reply share(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.find(server, call.param("UserName"));
        if (account == null) {
            return unknown();
        }
        String email = account.path("Email").asText();
        String friend = call.param("Email");
        for (JsonNode entry : server.data().withArray("pointsLedger")) {
            if (entry.path("Email").asText().equalsIgnoreCase(email) && friend.equalsIgnoreCase(entry.path("Friend").asText())) {
                return ServiceStandIn.Reply.json(Accounts.status("500", "You have already shared the app with " + friend + "."));
            }
        }
        ObjectNode reply = Accounts.status("200", null);
        if (shares(server, email) >= SHARE_LIMIT) {
            reply.put("isLimitCrossed", true);
            reply.put("Status Message", "You have shared the app " + SHARE_LIMIT + " times, the most that earns points.");
            return ServiceStandIn.Reply.json(reply);
        }
        int points = sharePoints(balance(server, email));
        ((ArrayNode) server.data().withArray("pointsLedger")).addObject()
                .put("Email", email).put("Kind", "share").put("Friend", friend).put("Points", points);
        reply.put("isLimitCrossed", false);
        reply.put("POINTS", String.valueOf(points));
        reply.put("Balance", String.valueOf(balance(server, email)));
        return ServiceStandIn.Reply.json(reply);
    }

    private static ServiceStandIn.Reply redeem(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.find(server, call.param("UserName"));
        if (account == null) {
            return unknown();
        }
        String email = account.path("Email").asText();
        JsonNode item = null;
        for (JsonNode swag : server.data().withArray("swagCatalogue")) {
            if (swag.path("SWAG_NAME").asText().equals(call.param("ItemName"))) {
                item = swag;
            }
        }
        int quantity;
        try {
            quantity = Integer.parseInt(call.param("Quantity"));
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (item == null || quantity < 1) {
            return ServiceStandIn.Reply.json(Accounts.status("400", "This item cannot be ordered."));
        }
        int cost = item.path("SWAG_REDEEM_POINTS").asInt() * quantity;
        if (cost > balance(server, email)) {
            return ServiceStandIn.Reply.json(Accounts.status("400", "You do not have enough points for this order."));
        }
        ObjectNode order = ((ArrayNode) server.data().withArray("swagOrders")).addObject()
                .put("Email", email).put("ItemName", item.path("SWAG_NAME").asText()).put("Quantity", quantity).put("Points", cost);
        for (String field : new String[] {"ReceiverName", "ReceiverCompany", "ReceiverAddress", "ReceiverAddress2",
                "ReceiverCity", "ReceiverState", "ReceiverPostalCode", "ReceiverPhoneNumber", "ReceiverNotes"}) {
            order.put(field, call.param(field));
        }
        ObjectNode reply = Accounts.status("200", null);
        reply.put("Balance", String.valueOf(balance(server, email)));
        return ServiceStandIn.Reply.json(reply);
    }
}
