package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the cart checkout services of the app's back end: the reservation request of a
 * signed-in user (reservationService), the saved job sites of a business account
 * (getAccountJobsiteLocation, addJobLocation), the request a "requester" sends to the account's
 * admin for approval (cartReservationMobile), the mail to the job site of a booked reservation
 * (cartReservationOnsiteMailMobile) and the request of a guest (app.guestCheckoutMobile).
 *
 * Each request that reaches it is kept with what the app sent, under "reservationRequests",
 * "approvalRequests", "onsiteMails" and "guestRequests" of data(). A reservation booked from the
 * app (sourceID other than VALIDATE, which only checks the order for an approval request) joins
 * the customer's "reservations" that the dashboard and the rentals screens read, and earns the
 * user points in the Loyalty ledger: 200, times 1.5, 2 or 2.5 from a balance of 5,000, 10,000 or
 * 20,000 points. Saved job sites live under "jobSites", keyed by account number. The app escapes
 * the free-text job-site fields it saves (URL-encoding them inside the form), and the service
 * reads them back unescaped.
 */
final class Checkout {

    private Checkout() {
    }

    static void register(ServiceStandIn server) {
        server.route("reservationService", Checkout::reserve);
        server.route("getAccountJobsiteLocation", Checkout::jobSites);
        server.route("addJobLocation", Checkout::addJobSite);
        server.route("cartReservationMobile", Checkout::approval);
        server.route("cartReservationOnsiteMailMobile", Checkout::onsiteMail);
        server.route("guestCheckoutMobile", Checkout::guest);
    }

    /** The signed-in user of a request when it names that user (by e-mail or user id), else null. */
    private static ObjectNode user(ServiceStandIn.Call call, ServiceStandIn server, String named) {
        ObjectNode user = Accounts.signedIn(call, server);
        return user != null && user == Accounts.find(server, named) ? user : null;
    }

    /**
     * What is wrong with the period and the comma lists of equipment (categories, classes and
     * quantities of one length, each quantity 1 to 99) of a request; null when nothing is.
     */
    private static String orderProblem(String start, String end, String pattern, String categories, String classes,
                                       String quantities) {
        java.util.Date from = PurchaseOrders.date(start, pattern);
        java.util.Date to = PurchaseOrders.date(end, pattern);
        if (from == null || to == null || to.before(from)) {
            return "The rental dates are not valid.";
        }
        if (categories == null || classes == null || quantities == null || categories.isEmpty()) {
            return "There is no equipment in this request.";
        }
        String[] quantity = quantities.split(",");
        if (categories.split(",").length != quantity.length || classes.split(",").length != quantity.length) {
            return "The equipment of this request does not match.";
        }
        for (String each : quantity) {
            if (!each.matches("\\d{1,2}") || Integer.parseInt(each) < 1) {
                return "The equipment of this request does not match.";
            }
        }
        return null;
    }

    /** The next number of the series kept under a data key, starting from a seed. */
    private static String nextNumber(ServiceStandIn server, String key, int seed) {
        ObjectNode numbers = server.data().with("checkoutNumbers");
        int next = numbers.path(key).asInt(seed) + 1;
        numbers.put(key, next);
        return String.valueOf(next);
    }

    /** A copy of every field the app sent (form first), for the stored request. */
    private static ObjectNode sent(ServiceStandIn.Call call) {
        ObjectNode kept = ServiceStandIn.MAPPER.createObjectNode();
        for (Map<String, String> fields : java.util.Arrays.asList(call.query, call.form)) {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                kept.put(field.getKey(), field.getValue());
            }
        }
        return kept;
    }

    private static ServiceStandIn.Reply refused(String message) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        return ServiceStandIn.Reply.json(reply.put("isSuccess", "False").put("returnMsg", message));
    }

    /**
     * POST (form) userId, companyCode, customerNumber (business account) or licenseState and
     * licenseNumber, branchCode (branch number), the job site, startDate and estReturnDate
     * (yyyyMMdd), equipCatg, equipClass and equipQty (comma lists), sourceID, deliveryNotes...
     */
    private static ServiceStandIn.Reply reserve(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode user = user(call, server, call.param("userId"));
        if (user == null) {
            return refused("Please sign in again.");
        }
        String customer = Dashboard.customer(server, call);
        if (customer == null) {
            return refused("We could not find your account for this request.");
        }
        ObjectNode branch = Branches.find(server, call.param("branchCode"));
        if (branch == null || !branch.path("COMPANY").asText().equals(call.param("companyCode"))) {
            return refused("This branch does not take reservations for your account.");
        }
        String problem = orderProblem(call.param("startDate"), call.param("estReturnDate"), "yyyyMMdd",
                call.param("equipCatg"), call.param("equipClass"), call.param("equipQty"));
        if (problem != null) {
            return refused(problem);
        }
        String number = nextNumber(server, "reservation", 60230000);
        ObjectNode kept = sent(call).put("reservationNumber", number);
        server.data().withArray("reservationRequests").add(kept);

        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        reply.put("isSuccess", "True");
        reply.put("reservationNumber", number);
        if (!"VALIDATE".equals(call.param("sourceID"))) {
            book(server, customer, number, call);
            String email = user.path("Email").asText();
            int balance = Loyalty.balance(server, email);
            int points = (int) (200 * (balance >= 20000 ? 2.5 : balance >= 10000 ? 2 : balance >= 5000 ? 1.5 : 1));
            Loyalty.earn(server, email, "rental", points);
            reply.putObject("AddPointsJson").put("Status Code", "200").put("POINTS", String.valueOf(points));
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** The booked reservation joins the customer's open reservations, one item per cat-class. */
    private static void book(ServiceStandIn server, String customer, String number, ServiceStandIn.Call call) {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        ObjectNode reservation = ((ArrayNode) server.data().with("reservations").withArray(customer)).addObject()
                .put("resrvNumber", number)
                .put("startDate", iso.format(PurchaseOrders.date(call.param("startDate"), "yyyyMMdd")))
                .put("estReturnDate", iso.format(PurchaseOrders.date(call.param("estReturnDate"), "yyyyMMdd")))
                .put("jobCity", call.param("jobSiteCity"))
                .put("jobState", call.param("jobSiteState"))
                .put("branchCode", Branches.number(call.param("branchCode")))
                .put("orderedBy", call.param("orderedBy").toUpperCase(Locale.US));
        String[] categories = call.param("equipCatg").split(",");
        String[] classes = call.param("equipClass").split(",");
        String[] quantities = call.param("equipQty").split(",");
        ArrayNode items = reservation.putArray("items");
        for (int i = 0; i < quantities.length; i++) {
            String name = "";
            for (JsonNode item : Catalog.catalog(server).path("items")) {
                for (JsonNode spec : item.path("specs")) {
                    if (spec.path("catClass").asText().equals(categories[i] + "-" + classes[i])) {
                        name = (item.path("name").asText() + " " + spec.path("spec1").asText()).toUpperCase(Locale.US);
                    }
                }
            }
            items.addObject().put("equipDesc", name).put("equipCatg", categories[i]).put("equipClass", classes[i])
                    .put("qtyResv", Integer.parseInt(quantities[i]));
        }
    }

    /** POST (form) UserId and AccountNumber: the account's saved job sites. */
    private static ServiceStandIn.Reply jobSites(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode user = user(call, server, call.param("UserId"));
        if (user == null || !Accounts.hasAccount(user, call.param("AccountNumber"))) {
            return ServiceStandIn.Reply.json(Accounts.status("401", "Please sign in again."));
        }
        ObjectNode reply = Accounts.status("200", "Success");
        reply.set("records", server.data().with("jobSites").withArray(call.param("AccountNumber")).deepCopy());
        return ServiceStandIn.Reply.json(reply);
    }

    private static String unescaped(ServiceStandIn.Call call, String field) {
        String value = call.param(field);
        try {
            return value == null ? "" : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * POST (form) UserId, AccountId, JobLocationName, PhoneNum, AddressLine1, AddressLine2, City,
     * Country, State, ZipCode, Branch: saves a job site for the account; a name the account has
     * already saved is refused.
     */
    private static ServiceStandIn.Reply addJobSite(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode user = user(call, server, call.param("UserId"));
        if (user == null || !Accounts.hasAccount(user, call.param("AccountId"))) {
            return ServiceStandIn.Reply.json(Accounts.status("401", "Please sign in again."));
        }
        String name = unescaped(call, "JobLocationName");
        ArrayNode sites = server.data().with("jobSites").withArray(call.param("AccountId"));
        for (JsonNode site : sites) {
            if (site.path("LLocationName").asText().equalsIgnoreCase(name)) {
                return ServiceStandIn.Reply.json(Accounts.status("409", "A job site of this name is saved already."));
            }
        }
        sites.addObject()
                .put("LLocationName", name)
                .put("LAddress1", unescaped(call, "AddressLine1"))
                .put("LAddress2", unescaped(call, "AddressLine2"))
                .put("LCity", unescaped(call, "City"))
                .put("LCountry", call.param("Country"))
                .put("LState", call.param("State"))
                .put("LZip", unescaped(call, "ZipCode"))
                .put("LPhoneNum", call.param("PhoneNum"));
        return ServiceStandIn.Reply.json(Accounts.status("200", "Success"));
    }

    /**
     * GET UserID, AccountNumber, the job site, startDate and endDate (yyyy-MM-dd), equipCate,
     * equipClass, equipquantity, estimatedPrice, branchCode...: a requester's rental request, sent
     * to the account's admin for approval.
     */
    private static ServiceStandIn.Reply approval(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode user = user(call, server, call.param("UserID"));
        if (user == null) {
            return ServiceStandIn.Reply.json(Accounts.status("401", "Please sign in again."));
        }
        if (!Accounts.hasAccount(user, call.param("AccountNumber"))) {
            return ServiceStandIn.Reply.json(Accounts.status("400", "Requests for approval need a business account."));
        }
        String problem = orderProblem(call.param("startDate"), call.param("endDate"), "yyyy-MM-dd",
                call.param("equipCate"), call.param("equipClass"), call.param("equipquantity"));
        if (problem != null || Branches.find(server, call.param("branchCode")) == null) {
            return ServiceStandIn.Reply.json(Accounts.status("400", problem != null ? problem : "The branch of this request is not known."));
        }
        server.data().withArray("approvalRequests").add(sent(call));
        return ServiceStandIn.Reply.json(Accounts.status("200", "Your request was sent for approval."));
    }

    /** GET userid, reservationnum, AccountNumber, the job site...: mails a booked reservation to the job site. */
    private static ServiceStandIn.Reply onsiteMail(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode user = user(call, server, call.param("userid"));
        if (user == null || !Accounts.hasAccount(user, call.param("AccountNumber"))) {
            return ServiceStandIn.Reply.json(Accounts.status("401", "Please sign in again."));
        }
        boolean booked = false;
        for (JsonNode reservation : server.data().path("reservations").path(call.param("AccountNumber"))) {
            booked |= reservation.path("resrvNumber").asText().equals(call.param("reservationnum"));
        }
        if (!booked) {
            return ServiceStandIn.Reply.json(Accounts.status("404", "No reservation of this number."));
        }
        server.data().withArray("onsiteMails").add(sent(call));
        return ServiceStandIn.Reply.json(Accounts.status("200", "Mail sent."));
    }

    /**
     * GET FirstName, LastName, EmailId, contactNo, startDate and endDate (yyyy-MM-dd),
     * equipCategory, equipClass, equipQuantity, estimatedPrice, branchNum, city, state,
     * JobsiteCountry: a guest's rental request, answered with its request number.
     */
    private static ServiceStandIn.Reply guest(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode branch = Branches.find(server, call.param("branchNum"));
        String problem = orderProblem(call.param("startDate"), call.param("endDate"), "yyyy-MM-dd",
                call.param("equipCategory"), call.param("equipClass"), call.param("equipQuantity"));
        if (problem == null && (branch == null || !branch.path("COMPANY").asText().equals(call.param("JobsiteCountry")))) {
            problem = "This branch does not take requests from your country.";
        }
        if (problem != null) {
            return ServiceStandIn.Reply.json(Accounts.status("400", problem));
        }
        String number = nextNumber(server, "guest", 70410000);
        server.data().withArray("guestRequests").add(sent(call).put("ReservationNumber", number));
        return ServiceStandIn.Reply.json(Accounts.status("200", "Success").put("ReservationNumber", number));
    }
}
