package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the back end's solutions content (solutions.getSolutionDetails): one solution
 * (industry) by name, with its description and picture, its web pages, documents and videos, and
 * the equipment it suggests. The solutions come from "solutions" in data.json; the equipment they
 * name are items of "catalog", whose list texts and picture the reply gives.
 */
final class Solutions {

    private Solutions() {
    }

    static void register(ServiceStandIn server) {
        server.route("getSolutionDetails", Solutions::details);
    }

    /** SolutionName names the solution, ignoring case. */
    private static ServiceStandIn.Reply details(ServiceStandIn.Call call, ServiceStandIn server) {
        JsonNode solution = null;
        for (JsonNode each : server.data().path("solutions")) {
            if (each.path("name").asText().equalsIgnoreCase(call.param("SolutionName"))) {
                solution = each;
            }
        }
        if (solution == null) {
            return ServiceStandIn.Reply.json(Accounts.status("404", "No solution of this name."));
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        reply.put("SOLUTION_NAME", solution.path("name").asText());
        reply.put("SOLUTION_DESCRIPTION", solution.path("description").asText());
        reply.put("SOLUTION_IMAGE", solution.path("image").asText());
        links(reply.putArray("SOLUTION_WEBSITE_LINKARRAY"), solution.path("websites"), "SOLUTION_WEBSITE_NAME", "SOLUTION_WEBSITE_LINK");
        links(reply.putArray("SOLUTION_DOCUMENT_ARRAY"), solution.path("documents"), "SOLUTION_DOCUMENT_NAME", "SOLUTION_DOCUMENT_LINK");
        links(reply.putArray("SOLUTION_VIDEO_ARRAY"), solution.path("videos"), "SOLUTION_VIDEO_NAME", "SOLUTION_VIDEO_LINK");
        ArrayNode equipments = reply.putArray("EQUIPMENTS");
        for (JsonNode name : solution.path("equipment")) {
            for (JsonNode item : Catalog.catalog(server).path("items")) {
                if (item.path("name").asText().equals(name.asText())) {
                    equipments.addObject()
                            .put("EQUIPMENT_NAME", item.path("name").asText())
                            .put("EQUIPMENT_ICON_IMAGE", item.path("image").asText())
                            .put("EQUIPMENT_LIST_VIEW_DESCRIPTION", item.path("description").asText())
                            .put("EQUIPMENT_LIST_VIEW_SUB_DESCRIPTION", item.path("subDescription").asText());
                }
            }
        }
        return ServiceStandIn.Reply.json(reply);
    }

    private static void links(ArrayNode to, JsonNode links, String nameField, String linkField) {
        for (JsonNode link : links) {
            to.addObject().put(nameField, link.path("name").asText()).put(linkField, link.path("link").asText());
        }
    }
}
