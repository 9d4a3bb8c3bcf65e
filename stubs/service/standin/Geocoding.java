package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for Google's Geocoding API (maps.googleapis.com/maps/api/geocode/json), answered from
 * the "postalCodes" table of data.json: ?latlng=<lat>,<lng> gives the nearest postal code,
 * ?address=... the postal code named in the address (or else the first whose city it names) with its
 * coordinates. The reply has Google's
 * shape as far as the app reads it: results[].formatted_address, address_components[] (long_name,
 * short_name, types) and geometry.location.
 */
final class Geocoding {

    private Geocoding() {
    }

    static void register(ServiceStandIn server) {
        server.route("geocode", Geocoding::geocode);
    }

    private static ServiceStandIn.Reply geocode(ServiceStandIn.Call call, ServiceStandIn server) {
        JsonNode found = null;
        String latlng = call.param("latlng");
        String address = call.param("address");
        if (latlng != null) {
            String[] parts = latlng.split(",");
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            double nearest = Double.MAX_VALUE;
            for (JsonNode entry : server.data().withArray("postalCodes")) {
                double miles = Branches.miles(lat, lng, entry.path("lat").asDouble(), entry.path("lng").asDouble());
                if (miles < nearest) {
                    nearest = miles;
                    found = entry;
                }
            }
        } else if (address != null) {
            String words = address.replaceAll("[\\s+]", "").toUpperCase();
            for (JsonNode entry : server.data().withArray("postalCodes")) {
                if (words.contains(entry.path("postalCode").asText().replaceAll("\\s+", ""))) {
                    found = entry;
                }
            }
            for (JsonNode entry : server.data().withArray("postalCodes")) {
                if (found == null && words.contains(entry.path("city").asText().replaceAll("\\s+", "").toUpperCase())) {
                    found = entry;
                }
            }
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ArrayNode results = reply.putArray("results");
        // With neither latlng nor address the status is ZERO_RESULTS, where Google's Geocoding API
        // answers INVALID_REQUEST; this stub also asks for no API key and returns at most one
        // result.
        reply.put("status", found == null ? "ZERO_RESULTS" : "OK");
        if (found != null) {
            ObjectNode result = results.addObject();
            result.put("formatted_address", found.path("city").asText() + ", " + found.path("state").asText() + " "
                    + found.path("postalCode").asText() + ", " + ("CA".equals(found.path("country").asText()) ? "Canada" : "USA"));
            ArrayNode components = result.putArray("address_components");
            component(components, found.path("city").asText(), "locality", "political");
            component(components, found.path("state").asText(), "administrative_area_level_1", "political");
            component(components, found.path("country").asText(), "country", "political");
            component(components, found.path("postalCode").asText(), "postal_code");
            result.putObject("geometry").putObject("location")
                    .put("lat", found.path("lat").asDouble()).put("lng", found.path("lng").asDouble());
        }
        return ServiceStandIn.Reply.json(reply);
    }

    private static void component(ArrayNode components, String name, String... types) {
        // long_name and short_name are always the same string here, unlike Google, which gives a
        // short form where one exists, such as a state or country code beside its full name.
        ArrayNode list = components.addObject().put("long_name", name).put("short_name", name).putArray("types");
        for (String type : types) {
            list.add(type);
        }
    }
}
