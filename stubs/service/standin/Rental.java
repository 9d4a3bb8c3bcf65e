package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the rental side of the catalogue in the app's back end: the reservation interval
 * (svc.getReservationInterval), an item's master product with its variants (svc.getMasterProductById),
 * the Etrieve rental rates of one cat-class at a branch for a period (EtrieveItRestService/getRentalRates,
 * signed with the app's RequestSigner key), the add-ons suggested with an item
 * (catalog.getSuggestedCartList) and the equipment favourites of an account (svc.addToFavorites
 * to add or remove one, app.getFavorites to list them).
 *
 * Items and their variants ("specs", each with its cat-class code "300-2040" = category 300, class
 * 2040, and the cat-classes suggested with it) come from "catalog" in data.json. Rates come from
 * "rentalRates": "rates" holds the day, week and 4-week rate of each cat-class, "branchRates" what a
 * branch quotes otherwise (null: the branch quotes no rate, the user calls it), "accountRates" the
 * customer rates of a business account; "reservationInterval" is the number of days a rental
 * starts from today at the earliest. Favourite equipment is kept by account e-mail under
 * "favouriteItems" as cat-class codes.
 */
final class Rental {

    private Rental() {
    }

    static void register(ServiceStandIn server) {
        server.route("getReservationInterval", Rental::interval);
        server.route("getMasterProductById", Rental::masterProduct);
        server.route("getRentalRates", Rental::rates);
        server.route("getSuggestedCartList", Rental::suggested);
        server.route("addToFavorites", Rental::favourite);
        server.route("getFavorites", Rental::favouriteList);
    }

    private static JsonNode rentalRates(ServiceStandIn server) {
        return server.data().path("rentalRates");
    }

    private static ServiceStandIn.Reply interval(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode reply = Accounts.status("200", null);
        reply.put("ReservationInterval", rentalRates(server).path("reservationInterval").asText());
        return ServiceStandIn.Reply.json(reply);
    }

    /** The catalogue item of a name, ignoring case; null when there is none. */
    private static JsonNode item(ServiceStandIn server, String name) {
        for (JsonNode item : Catalog.catalog(server).path("items")) {
            if (item.path("name").asText().equalsIgnoreCase(name)) {
                return item;
            }
        }
        return null;
    }

    /** The item and its variant of a cat-class ("300-2040"): {item, spec}, or null. */
    private static JsonNode[] variant(ServiceStandIn server, String catClass) {
        for (JsonNode item : Catalog.catalog(server).path("items")) {
            for (JsonNode spec : item.path("specs")) {
                if (spec.path("catClass").asText().equals(catClass)) {
                    return new JsonNode[]{item, spec};
                }
            }
        }
        return null;
    }

    /** The cat-class codes an account keeps as favourites (created empty). */
    private static ArrayNode favourites(ServiceStandIn server, JsonNode account) {
        return server.data().with("favouriteItems").withArray(account.path("Email").asText());
    }

    private static boolean contains(ArrayNode codes, String code) {
        for (JsonNode each : codes) {
            if (each.asText().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * EquipmentName names the item; user (or "null") tells whose favourites mark the variants.
     * Each variant is one DETAILS row: SPEC3 is its cat-class code, HAS_SUGGESTED_ITEMS "Y" when
     * add-ons are suggested with it.
     */
    private static ServiceStandIn.Reply masterProduct(ServiceStandIn.Call call, ServiceStandIn server) {
        JsonNode item = item(server, call.param("EquipmentName"));
        if (item == null) {
            return ServiceStandIn.Reply.json(Accounts.status("404", "No equipment of this name."));
        }
        JsonNode account = Accounts.find(server, call.param("user"));
        ObjectNode reply = Accounts.status("200", "Success");
        ObjectNode equipment = reply.putArray("EQUIPMENT").addObject();
        equipment.put("EQUIPMENT_NAME", item.path("name").asText());
        equipment.put("EQUIPMENT_DESCRIPTION", item.path("overview").asText());
        ArrayNode images = equipment.putArray("EQUIPMENT_IMAGEARRAY");
        for (JsonNode image : item.path("images")) {
            images.addObject().put("IMAGE_PATH", image.asText());
        }
        ArrayNode details = reply.putArray("DETAILS");
        for (JsonNode spec : item.path("specs")) {
            String catClass = spec.path("catClass").asText();
            String[] parts = catClass.split("-");
            details.addObject()
                    .put("SPEC1", spec.path("spec1").asText())
                    .put("SPEC2", spec.path("spec2").asText())
                    .put("SPEC3", catClass)
                    .put("EQUIPMENT_CAT", parts[0])
                    .put("EQUIPMENT_CLASS", parts[1])
                    .put("isMyFavorite", account != null && contains(favourites(server, account), catClass))
                    .put("HAS_SUGGESTED_ITEMS", spec.path("suggested").size() > 0 ? "Y" : "N");
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * The day, week and 4-week rate of a cat-class at a branch for a customer: the account's
     * customer rates first, then the branch's, then the general ones. Null when no rate is quoted.
     */
    private static JsonNode rateOf(ServiceStandIn server, String catClass, JsonNode branch, String customer) {
        JsonNode account = rentalRates(server).path("accountRates").path(customer == null ? "" : customer);
        if (account.has(catClass)) {
            return account.get(catClass);
        }
        JsonNode atBranch = rentalRates(server).path("branchRates").path(branch.path("BRANCH_CODE").asText());
        if (atBranch.has(catClass)) {
            return atBranch.get(catClass).isNull() ? null : atBranch.get(catClass);
        }
        JsonNode rate = rentalRates(server).path("rates").path(catClass);
        return rate.isMissingNode() ? null : rate;
    }

    private static boolean customerRate(ServiceStandIn server, String catClass, String customer) {
        return customer != null && rentalRates(server).path("accountRates").path(customer).has(catClass);
    }

    /** Rental days between two MMddyy dates (at least one), or -1 when either is not a date. */
    private static long days(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("MMddyy", Locale.US);
        format.setLenient(false);
        try {
            long millis = format.parse(end).getTime() - format.parse(start).getTime();
            return Math.max(1, Math.round(millis / 86400000.0));
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * The estimate of one unit for a number of days, as the counter works it out: whole 4-week
     * periods at the 4-week rate, whole weeks at the week rate, days at the day rate; odd days never
     * cost more than a week, nor the part after the 4-week periods more than 4 weeks.
     */
    private static double amount(JsonNode rate, long days) {
        double day = rate.path("day").asDouble();
        double week = rate.path("week").asDouble();
        double month = rate.path("month").asDouble();
        long rest = days % 28;
        return (days / 28) * month + Math.min((rest / 7) * week + Math.min((rest % 7) * day, week), month);
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * GET companyCode, branchCode (the branch number only: a full code is refused), startDate and endDate (MMddyy), equipCatg,
     * equipClass, equipQty, customerNumber (business accounts), appid and key (RequestSigner).
     * A cat-class the branch quotes no rate for answers rentalAmt 0.00.
     */
    private static ServiceStandIn.Reply rates(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        if (!SignUp.signed(call) || !"getRentalRates".equals(call.param("appid"))) {
            return ServiceStandIn.Reply.json(reply.put("isSuccess", "False").put("returnMsg", "Invalid key."));
        }
        ObjectNode branch = Branches.find(server, call.param("branchCode"));
        long days = days(call.param("startDate"), call.param("endDate"));
        if (branch == null || !Branches.number(branch.path("BRANCH_CODE").asText()).equals(call.param("branchCode"))
                || !branch.path("COMPANY").asText().equals(call.param("companyCode")) || days < 0) {
            return ServiceStandIn.Reply.json(reply.put("isSuccess", "False").put("returnMsg", "No rates for this request."));
        }
        String catClass = call.param("equipCatg") + "-" + call.param("equipClass");
        String customer = call.param("customerNumber");
        JsonNode rate = rateOf(server, catClass, branch, customer);
        int quantity = Integer.parseInt(call.param("equipQty") == null ? "1" : call.param("equipQty"));
        reply.put("isSuccess", "True");
        reply.put("dayRate", money(rate == null ? 0 : rate.path("day").asDouble()));
        reply.put("weekRate", money(rate == null ? 0 : rate.path("week").asDouble()));
        reply.put("monthRate", money(rate == null ? 0 : rate.path("month").asDouble()));
        reply.put("rentalAmt", money(rate == null ? 0 : amount(rate, days) * quantity));
        reply.put("discountRates", customerRate(server, catClass, customer) ? "Y" : "N");
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * The add-ons suggested with the variant equipCatg-equipClass, each priced for one unit at the
     * branch (branchNumber) for startDate to endDate (MMddyy), at the customer's rates when
     * customerNumber is given; isPriceFetched is false where the branch quotes no rate.
     */
    private static ServiceStandIn.Reply suggested(ServiceStandIn.Call call, ServiceStandIn server) {
        JsonNode[] main = variant(server, call.param("equipCatg") + "-" + call.param("equipClass"));
        if (main == null) {
            return ServiceStandIn.Reply.json(Accounts.status("404", "No equipment of this cat-class."));
        }
        ObjectNode branch = Branches.find(server, call.param("branchNumber"));
        long days = days(call.param("startDate"), call.param("endDate"));
        ObjectNode reply = Accounts.status("200", "Success");
        ArrayNode list = reply.putArray("List");
        for (JsonNode code : main[1].path("suggested")) {
            JsonNode[] addOn = variant(server, code.asText());
            if (addOn == null) {
                continue;
            }
            JsonNode rate = branch == null || days < 0 ? null : rateOf(server, code.asText(), branch, call.param("customerNumber"));
            list.addObject()
                    .put("title", addOn[0].path("name").asText())
                    .put("spec1", addOn[1].path("spec1").asText())
                    .put("spec2", addOn[1].path("spec2").asText())
                    .put("catClass", code.asText())
                    .put("imgUrl", addOn[0].path("image").asText())
                    .put("isPriceFetched", rate != null)
                    .put("price", rate == null ? "" : money(amount(rate, days)));
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** user (e-mail or user id), update 1 (add) or 2 (remove), details: the variant's cat-class. */
    private static ServiceStandIn.Reply favourite(ServiceStandIn.Call call, ServiceStandIn server) {
        JsonNode account = Accounts.find(server, call.param("user"));
        if (account == null) {
            return ServiceStandIn.Reply.json(Accounts.status("401", "Please sign in to keep favorites."));
        }
        String catClass = call.param("details");
        if (catClass == null || variant(server, catClass) == null) {
            return ServiceStandIn.Reply.json(Accounts.status("404", "No equipment of this cat-class."));
        }
        ArrayNode codes = favourites(server, account);
        if ("1".equals(call.param("update"))) {
            if (!contains(codes, catClass)) {
                codes.add(catClass);
            }
        } else if ("2".equals(call.param("update"))) {
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (codes.get(i).asText().equals(catClass)) {
                    codes.remove(i);
                }
            }
        } else {
            return ServiceStandIn.Reply.json(Accounts.status("400", "Unknown update."));
        }
        return ServiceStandIn.Reply.json(Accounts.status("200", null).put("updated", "1"));
    }

    /**
     * The favourites of the signed-in user (the session of the Authorization header), oldest
     * first: each with its item's name and picture, the variant's two spec lines and its cat-class
     * (SPEC3). "size" tells how many there are.
     */
    private static ServiceStandIn.Reply favouriteList(ServiceStandIn.Call call, ServiceStandIn server) {
        JsonNode account = Accounts.signedIn(call, server);
        if (account == null) {
            return ServiceStandIn.Reply.json(Accounts.status("401", "Please sign in to see your favorites."));
        }
        ObjectNode reply = Accounts.status("200", "Success");
        ArrayNode items = reply.putArray("items");
        for (JsonNode code : favourites(server, account)) {
            JsonNode[] found = variant(server, code.asText());
            if (found != null) {
                items.addObject()
                        .put("EQUIPNAME", found[0].path("name").asText())
                        .put("SPEC1", found[1].path("spec1").asText())
                        .put("SPEC2", found[1].path("spec2").asText())
                        .put("SPEC3", code.asText())
                        .put("EQUIPIMAGE", found[0].path("image").asText());
            }
        }
        reply.put("size", items.size());
        return ServiceStandIn.Reply.json(reply);
    }
}
