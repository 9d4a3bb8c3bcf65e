package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the back end's equipment catalogue: the catalog details servlet
 * (catalog.getCatalogDetails: a category's equipment and subcategories, or a subcategory's
 * equipment), the Solr site search (solrauto autosuggest and solrfulltext searchFilters of
 * SiteSearch, ProductSearch and EquipmentSearch) and the list of suggested (add-on) names that
 * search leaves out (app.getSuggestedList). Everything is computed from the "catalog" entry of
 * data.json: its categories with their subcategories, and its equipment items, each with its
 * category, subcategory, list texts and overview, image paths (the app puts its own *.example host
 * in front) and specs: two spec lines, the "cat-class" code (the app's SPEC3) and the cat-class
 * codes of the add-ons suggested with it. Items, subcategories and categories marked "addOn" are
 * the suggested add-ons.
 */
final class Catalog {

    private static final String[] FIELDS = {"MAJOR_CATEGORIES", "SUB_CATEGORY_NAME", "EQUIPMENT_NAME"};

    private Catalog() {
    }

    static void register(ServiceStandIn server) {
        server.route("getCatalogDetails", Catalog::details);
        server.route("searchString", Catalog::autosuggest);
        server.route("searchFilters", Catalog::search);
        server.route("getSuggestedList", Catalog::suggestedList);
    }

    static JsonNode catalog(ServiceStandIn server) {
        return server.data().path("catalog");
    }

    static String lower(String text) {
        return text == null ? "" : text.toLowerCase(Locale.ROOT);
    }

    private static JsonNode subcategory(ServiceStandIn server, String name) {
        for (JsonNode category : catalog(server).path("categories")) {
            for (JsonNode sub : category.path("subcategories")) {
                if (sub.path("name").asText().equalsIgnoreCase(name)) {
                    return sub;
                }
            }
        }
        return null;
    }

    /**
     * Type=category: the equipment filed straight under the category and its subcategories;
     * Type=subcategory: the equipment of the subcategory (of the category CatName, when given).
     */
    private static ServiceStandIn.Reply details(ServiceStandIn.Call call, ServiceStandIn server) {
        String name = call.param("Name");
        String type = call.param("Type");
        String parent = call.param("CatName");
        ArrayNode equipments = ServiceStandIn.MAPPER.createArrayNode();
        ArrayNode subcategories = ServiceStandIn.MAPPER.createArrayNode();
        for (JsonNode item : catalog(server).path("items")) {
            boolean listed = "category".equals(type)
                    ? item.path("category").asText().equalsIgnoreCase(name) && !item.has("subcategory")
                    : "subcategory".equals(type) && item.path("subcategory").asText().equalsIgnoreCase(name)
                            && (parent == null || item.path("category").asText().equalsIgnoreCase(parent));
            if (listed) {
                equipments.addObject()
                        .put("EQUIPMENT_NAME", item.path("name").asText())
                        .put("EQUIPMENT_DESCRIPTION", item.path("description").asText())
                        .put("EQUIPMENT_SUB_DESCRIPTION", item.path("subDescription").asText())
                        .put("EQUIPMENT_IMAGE", item.path("image").asText());
            }
        }
        if ("category".equals(type)) {
            for (JsonNode category : catalog(server).path("categories")) {
                if (category.path("name").asText().equalsIgnoreCase(name)) {
                    for (JsonNode sub : category.path("subcategories")) {
                        subcategories.addObject()
                                .put("SUBCATEGORY_NAME", sub.path("name").asText())
                                .put("SUBCATEGORY_IMAGE", sub.path("image").asText());
                    }
                }
            }
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        reply.put("totalRecords", equipments.size() + subcategories.size());
        reply.set("EQUIPMENTS", equipments);
        reply.set("SUB_CATEGORIES", subcategories);
        return ServiceStandIn.Reply.json(reply);
    }

    /** Categories, subcategories and equipment whose names hold the typed text. */
    private static ServiceStandIn.Reply autosuggest(ServiceStandIn.Call call, ServiceStandIn server) {
        String text = lower(call.param("searchString")).trim();
        ArrayNode docs = ServiceStandIn.MAPPER.createArrayNode();
        for (JsonNode category : catalog(server).path("categories")) {
            suggest(docs, category.path("name").asText(), "MAJOR_CATEGORIES", text);
            for (JsonNode sub : category.path("subcategories")) {
                suggest(docs, sub.path("name").asText(), "SUB_CATEGORY_NAME", text);
            }
        }
        for (JsonNode item : catalog(server).path("items")) {
            suggest(docs, item.path("name").asText(), "EQUIPMENT_NAME", text);
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ObjectNode response = reply.putObject("response");
        response.put("numFound", docs.size());
        response.set("docs", docs);
        return ServiceStandIn.Reply.json(reply);
    }

    private static void suggest(ArrayNode docs, String name, String type, String text) {
        if (!text.isEmpty() && lower(name).contains(text)) {
            docs.addObject().put("AUTOCOMPLETE", name).put("CATTYPE", type);
        }
    }

    /**
     * searchString "FIELD:value" (MAJOR_CATEGORIES, SUB_CATEGORY_NAME, EQUIPMENT_NAME) finds the
     * equipment whose category, subcategory or name is the value; any other text finds the
     * equipment whose name and descriptions hold every word of it. The answer is Solr's grouped
     * form: by equipment name, and by subcategory when any found item has one.
     */
    private static ServiceStandIn.Reply search(ServiceStandIn.Call call, ServiceStandIn server) {
        String query = call.param("searchString");
        query = query == null ? "" : query.trim();
        String field = null;
        for (String known : FIELDS) {
            if (query.startsWith(known + ":")) {
                field = known;
                query = query.substring(known.length() + 1).trim();
            }
        }
        List<JsonNode> found = new ArrayList<>();
        for (JsonNode item : catalog(server).path("items")) {
            if (field != null ? fieldValue(item, field).equalsIgnoreCase(query) : holdsWords(item, query)) {
                found.add(item);
            }
        }
        Map<String, ArrayNode> byName = new LinkedHashMap<>();
        Map<String, ArrayNode> bySub = new LinkedHashMap<>();
        for (JsonNode item : found) {
            ObjectNode doc = ServiceStandIn.MAPPER.createObjectNode()
                    .put("EQUIPMENT_NAME", item.path("name").asText())
                    .put("EQUIPMENT_LIST_VIEW_DESCRIPTION", item.path("description").asText())
                    .put("EQUIPMENT_LIST_VIEW_SUB_DESCRIPTION", item.path("subDescription").asText())
                    .put("EQUIPMENT_IMAGE", item.path("image").asText())
                    .put("MAJOR_CATEGORIES", item.path("category").asText());
            if (item.has("subcategory")) {
                doc.put("SUB_CATEGORY_NAME", item.path("subcategory").asText());
                doc.put("SOLR_SUBCAT_IMAGE", subcategory(server, item.path("subcategory").asText()).path("image").asText());
            }
            byName.computeIfAbsent(item.path("name").asText(), k -> ServiceStandIn.MAPPER.createArrayNode()).add(doc);
            bySub.computeIfAbsent(item.has("subcategory") ? item.path("subcategory").asText() : null,
                    k -> ServiceStandIn.MAPPER.createArrayNode()).add(doc);
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        ObjectNode grouped = reply.putObject("grouped");
        grouped.set("EQUIPMENT_NAME_STRING", groups(byName, found.size()));
        if (bySub.keySet().stream().anyMatch(k -> k != null)) {
            grouped.set("SUB_CATEGORY_NAME_STRING", groups(bySub, found.size()));
        }
        return ServiceStandIn.Reply.json(reply);
    }

    private static String fieldValue(JsonNode item, String field) {
        switch (field) {
            case "MAJOR_CATEGORIES":
                return item.path("category").asText();
            case "SUB_CATEGORY_NAME":
                return item.path("subcategory").asText();
            default:
                return item.path("name").asText();
        }
    }

    private static boolean holdsWords(JsonNode item, String query) {
        String text = lower(item.path("name").asText() + " " + item.path("description").asText() + " "
                + item.path("subDescription").asText());
        String[] words = lower(query).split("\\s+");
        for (String word : words) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return words.length > 0 && !words[0].isEmpty();
    }

    private static ObjectNode groups(Map<String, ArrayNode> byValue, int matches) {
        ObjectNode grouping = ServiceStandIn.MAPPER.createObjectNode();
        grouping.put("matches", matches);
        ArrayNode groups = grouping.putArray("groups");
        for (Map.Entry<String, ArrayNode> entry : byValue.entrySet()) {
            ObjectNode group = groups.addObject();
            if (entry.getKey() == null) {
                group.putNull("groupValue");
            } else {
                group.put("groupValue", entry.getKey());
            }
            ObjectNode doclist = group.putObject("doclist");
            doclist.put("numFound", entry.getValue().size());
            doclist.set("docs", entry.getValue());
        }
        return grouping;
    }

    /** The add-on names, comma-separated: categories (Major), subcategories (Sub), equipment (Equip). */
    private static ServiceStandIn.Reply suggestedList(ServiceStandIn.Call call, ServiceStandIn server) {
        List<String> major = new ArrayList<>();
        List<String> sub = new ArrayList<>();
        List<String> equip = new ArrayList<>();
        for (JsonNode category : catalog(server).path("categories")) {
            if (category.path("addOn").asBoolean()) {
                major.add(category.path("name").asText());
            }
            for (JsonNode subcategory : category.path("subcategories")) {
                if (subcategory.path("addOn").asBoolean()) {
                    sub.add(subcategory.path("name").asText());
                }
            }
        }
        for (JsonNode item : catalog(server).path("items")) {
            if (item.path("addOn").asBoolean()) {
                equip.add(item.path("name").asText());
            }
        }
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        reply.put("Major", String.join(",", major));
        reply.put("Sub", String.join(",", sub));
        reply.put("Equip", String.join(",", equip));
        return ServiceStandIn.Reply.json(reply);
    }
}
