package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the branch services of the app's back end (AEM servlets app.getNearByBranchNew,
 * getStateWiseBranchList, getBranchDetails, getFavouriteBranch, setBranchAsFavorite; the catalog,
 * cart and rentals screens call the same services under other prefixes). Branches come from the
 * "branches" list of data.json, postal codes with their coordinates from "postalCodes"; each
 * account's favourite branches are kept under "favouriteBranches" by e-mail.
 *
 * A branch is named by its code ("H101") or its number ("101"); the rental screens put the
 * company digit in front ("9101"): a code longer than three characters loses its first one.
 */
final class Branches {

    private Branches() {
    }

    static void register(ServiceStandIn server) {
        server.route("getNearByBranchNew", Branches::nearby);
        server.route("getStateWiseBranchList", Branches::byState);
        server.route("getBranchDetails", Branches::details);
        server.route("getFavouriteBranch", Branches::favourites);
        server.route("setBranchAsFavorite", Branches::setFavourite);
    }

    static String number(String code) {
        return code.length() > 3 ? code.substring(1) : code;
    }

    static ObjectNode find(ServiceStandIn server, String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        for (JsonNode branch : server.data().withArray("branches")) {
            if (number(branch.path("BRANCH_CODE").asText()).equals(number(code.trim()))) {
                return (ObjectNode) branch;
            }
        }
        return null;
    }

    /** The entry of the postal-code table for a code as typed ("K2P1L5", "k2p 1l5", or "K2P+1L5" as a form sends it encoded twice), or null. */
    static JsonNode postalCode(ServiceStandIn server, String code) {
        String wanted = code == null ? "" : code.replaceAll("[\\s+]+", "").toUpperCase();
        for (JsonNode entry : server.data().withArray("postalCodes")) {
            if (entry.path("postalCode").asText().replaceAll("\\s+", "").equals(wanted)) {
                return entry;
            }
        }
        return null;
    }

    static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 3958.8 * 2 * Math.asin(Math.sqrt(a));
    }

    /** One branch as the list services give it (the screens read ZIP_CODE or ZIPCODE, PHONE1). */
    private static ObjectNode record(JsonNode branch) {
        ObjectNode record = ServiceStandIn.MAPPER.createObjectNode();
        for (String field : new String[]{"BRANCH_CODE", "BRANCH_NAME", "ADRESS1", "ADRESS2", "CITY", "STATE", "ZIP_CODE",
                "LATITUDE", "LONGITUDE", "BRANCH_DESCRIPTION", "BRANCH_IMG_URL", "BRANCH_IMG_URL_THUMBNAIL"}) {
            if (branch.has(field)) {
                record.set(field, branch.get(field));
            }
        }
        record.set("ZIPCODE", branch.get("ZIP_CODE"));
        record.put("PHONE1", branch.path("PHONE_NUMBERS").path(0).asText(""));
        record.set("CATEGORIES", branch.get("CATEGORIES"));
        return record;
    }

    private static ObjectNode list(List<JsonNode> branches) {
        ObjectNode reply = Accounts.status("200", "Success");
        reply.put("totalresults", String.valueOf(branches.size()));
        ArrayNode records = reply.putArray("records");
        for (JsonNode branch : branches) {
            records.add(record(branch));
        }
        return reply;
    }

    /** The branches of the postal code's country within nearbyBranchMiles of it, nearest first. */
    private static ServiceStandIn.Reply nearby(ServiceStandIn.Call call, ServiceStandIn server) {
        JsonNode place = postalCode(server, call.param("Zipcode"));
        List<JsonNode> found = new ArrayList<>();
        if (place != null) {
            final double lat = place.path("lat").asDouble();
            final double lng = place.path("lng").asDouble();
            String company = "CA".equals(place.path("country").asText()) ? "CR" : "HG";
            for (JsonNode branch : server.data().withArray("branches")) {
                if (company.equals(branch.path("COMPANY").asText())
                        && distance(branch, lat, lng) <= server.data().path("nearbyBranchMiles").asDouble()) {
                    found.add(branch);
                }
            }
            found.sort(Comparator.comparingDouble(branch -> distance(branch, lat, lng)));
        }
        return ServiceStandIn.Reply.json(list(found));
    }

    private static double distance(JsonNode branch, double lat, double lng) {
        return miles(lat, lng, branch.path("LATITUDE").asDouble(), branch.path("LONGITUDE").asDouble());
    }

    /** The branches of one company ("HG", "CR") grouped by state, states in the order met. */
    private static ServiceStandIn.Reply byState(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode reply = Accounts.status("200", "Success");
        ArrayNode states = reply.putArray("statewiselist");
        for (JsonNode branch : server.data().withArray("branches")) {
            if (!branch.path("COMPANY").asText().equals(call.param("Country"))) {
                continue;
            }
            ObjectNode state = null;
            for (JsonNode seen : states) {
                if (seen.path("STATE").asText().equals(branch.path("STATE").asText())) {
                    state = (ObjectNode) seen;
                }
            }
            if (state == null) {
                state = states.addObject().put("STATE", branch.path("STATE").asText());
                state.putArray("branches");
            }
            state.withArray("branches").add(record(branch));
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** The favourites of an account by e-mail (created empty), as branch codes in the order added. */
    private static ObjectNode favouritesOf(ServiceStandIn server, ObjectNode account) {
        ObjectNode all = server.data().with("favouriteBranches");
        String email = account.path("Email").asText();
        if (!all.has(email)) {
            all.putObject(email).putArray("branches");
            all.with(email).putArray("rewarded");
        }
        return all.with(email);
    }

    private static boolean contains(JsonNode codes, String code) {
        for (JsonNode each : codes) {
            if (each.asText().equals(code)) {
                return true;
            }
        }
        return false;
    }

    private static ServiceStandIn.Reply details(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode branch = find(server, call.param("BranchNumber"));
        if (branch == null) {
            ObjectNode reply = Accounts.status("404", "Branch not found.");
            reply.put("Status", "404");
            return ServiceStandIn.Reply.json(reply);
        }
        String code = branch.path("BRANCH_CODE").asText();
        ObjectNode reply = Accounts.status("200", "Success");
        reply.put("Status", "200");
        reply.put("BRANCH_CODE", code);
        reply.put("BRANCH_NAME", branch.path("BRANCH_NAME").asText());
        reply.put("BRANCH_ZIPCODE", branch.path("ZIP_CODE").asText());
        reply.put("BRANCH_IMAGE", branch.path("BRANCH_IMG_URL").asText());
        for (String field : new String[]{"BRANCH_FAX", "BRANCH_DESCRIPTION", "BRANCH_MANAGER", "BRANCH_MANAGER_PHONE"}) {
            reply.put(field, branch.path(field).asText(""));
        }
        for (String field : new String[]{"PHONE_NUMBERS", "BRANCH_TYPE", "BRANCH_TYPE_PHONE", "OPEN_HOURS", "CLOSE_HOURS"}) {
            reply.set(field, branch.get(field));
        }
        reply.putArray("LOCATION_INFO_DESCRIPTION").add(branch.path("ADRESS1").asText()).add(branch.path("ADRESS2").asText())
                .add(branch.path("CITY").asText()).add(branch.path("STATE").asText()).add(branch.path("ZIP_CODE").asText());
        ObjectNode account = Accounts.find(server, call.param("UserName"));
        boolean favourite = false;
        boolean banner = false;
        if (account != null) {
            ObjectNode favourites = favouritesOf(server, account);
            favourite = contains(favourites.get("branches"), code);
            banner = !contains(favourites.get("rewarded"), code)
                    && favourites.get("rewarded").size() < server.data().path("favouriteRewardLimit").asInt();
        }
        reply.put("InFavorites", favourite ? "Yes" : "No");
        reply.put("showBanner", banner);
        return ServiceStandIn.Reply.json(reply);
    }

    private static ServiceStandIn.Reply favourites(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.find(server, call.param("UserName"));
        List<JsonNode> found = new ArrayList<>();
        if (account != null) {
            for (JsonNode code : favouritesOf(server, account).get("branches")) {
                found.add(find(server, code.asText()));
            }
        }
        return ServiceStandIn.Reply.json(list(found));
    }

    /**
     * Flag=true adds the branch to the account's favourites, Flag=false takes it off. The first
     * favouriteRewardLimit branches added earn points once each, by the balance's tier (the
     * app's banner shows the same 100/150/200/250); after that isLimitCrossed is set.
     */
    private static ServiceStandIn.Reply setFavourite(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.find(server, call.param("UserName"));
        if (account == null) {
            return ServiceStandIn.Reply.json(Accounts.status("401", "Please sign in to keep favorite branches."));
        }
        ObjectNode branch = find(server, call.param("BranchNumber"));
        if (branch == null) {
            return ServiceStandIn.Reply.json(Accounts.status("404", "Branch not found."));
        }
        String code = branch.path("BRANCH_CODE").asText();
        ObjectNode favourites = favouritesOf(server, account);
        ArrayNode branches = (ArrayNode) favourites.get("branches");
        ArrayNode rewarded = (ArrayNode) favourites.get("rewarded");
        ObjectNode reply;
        if ("true".equals(call.param("Flag"))) {
            if (!contains(branches, code)) {
                branches.add(code);
            }
            if (contains(rewarded, code)) {
                reply = Accounts.status("200", "Branch added to your favorites.");
            } else if (rewarded.size() >= server.data().path("favouriteRewardLimit").asInt()) {
                reply = Accounts.status("200", "Branch added to your favorites. You have earned all the points favorites give.");
                reply.put("isLimitCrossed", true);
            } else {
                String email = account.path("Email").asText();
                int points = Loyalty.sharePoints(Loyalty.balance(server, email));
                Loyalty.earn(server, email, "favourite branch", points);
                rewarded.add(code);
                reply = Accounts.status("200", "Branch added to your favorites. You earned " + points + " pts.");
                reply.put("POINTS", String.valueOf(points));
            }
        } else {
            for (int i = branches.size() - 1; i >= 0; i--) {
                if (branches.get(i).asText().equals(code)) {
                    branches.remove(i);
                }
            }
            reply = Accounts.status("200", "Branch removed from your favorites.");
        }
        reply.put("FAVOURITES", "ENABLED");
        return ServiceStandIn.Reply.json(reply);
    }
}
