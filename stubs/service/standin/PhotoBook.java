package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.UUID;

/**
 * Stand-in for the photo book services of the app's back end (jobsite.getJobSiteAlbumsAWS,
 * createJobsiteMobileAWS, deleteJobAWS) and for the photo store that serves the pictures back.
 * Each user's job sites (albums) and their photos live under "photoBook" in data.json, keyed by
 * user name; a photo keeps its path on the photo host and its bytes (Base64 in the seed data).
 * "photoBookRules" holds the largest picture taken and how many uploads earn points.
 */
final class PhotoBook {

    /** Where the photo store serves pictures; photo URLs are this host plus the photo's path. */
    static final String PHOTO_HOST = "https://photobook.example";
    static final String PHOTO_FOLDER = "/jobsites/photos/";

    private PhotoBook() {
    }

    static void register(ServiceStandIn server) {
        server.route("getJobSiteAlbumsAWS", PhotoBook::albums);
        server.route("createJobsiteMobileAWS", PhotoBook::change);
        server.route("deleteJobAWS", PhotoBook::deleteAlbum);
        server.route(PHOTO_FOLDER, PhotoBook::photo);
    }

    /** One user's photo book: {"albums": [{"name", "photos": [{"path", "content"}]}], "rewardedPhotos"}. */
    private static ObjectNode book(ServiceStandIn server, String user) {
        ObjectNode books = server.data().with("photoBook");
        ObjectNode book = books.with(user == null ? "" : user.toLowerCase());
        book.withArray("albums");
        return book;
    }

    private static ObjectNode album(ObjectNode book, String name) {
        for (JsonNode album : book.withArray("albums")) {
            if (album.path("name").asText().equals(name)) {
                return (ObjectNode) album;
            }
        }
        return null;
    }

    private static int photoCount(ObjectNode book) {
        int count = 0;
        for (JsonNode album : book.withArray("albums")) {
            count += album.path("photos").size();
        }
        return count;
    }

    private static ObjectNode status(String key, String code, String messageKey, String message) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        reply.put(key, code);
        if (message != null) {
            reply.put(messageKey, message);
        }
        return reply;
    }

    /** The user's albums, each with its photo URLs oldest first, and whether a first album or photo is still to come. */
    private static ServiceStandIn.Reply albums(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode book = book(server, call.param("UserName"));
        ObjectNode reply = status("Status Code", "200", null, null);
        ArrayNode albums = reply.putArray("albums");
        for (JsonNode album : book.withArray("albums")) {
            ObjectNode entry = albums.addObject().put("JOBSITE_ALBUM_NAME", album.path("name").asText());
            ArrayNode urls = entry.putArray("JOBSITE_ALBUMS");
            for (JsonNode photo : album.path("photos")) {
                urls.add(PHOTO_HOST + photo.path("path").asText());
            }
        }
        reply.put("isFirstAlbum", albums.size() == 0);
        reply.put("isFirstPhoto", photoCount(book) == 0);
        return ServiceStandIn.Reply.json(reply);
    }

    /** Action "post" creates an album, or with a file part "content" adds a photo; "modify" renames; "delete" removes a photo. */
    private static ServiceStandIn.Reply change(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode book = book(server, call.param("UserName"));
        String name = call.param("FolderName");
        ObjectNode album = album(book, name);
        String action = call.param("Action");
        if ("modify".equals(action)) {
            String newName = call.param("NewFolderName");
            if (album == null) {
                return ServiceStandIn.Reply.json(status("Status", "404", "Status_message", "The job site " + name + " was not found."));
            }
            if (album(book, newName) != null) {
                return ServiceStandIn.Reply.json(status("Status", "409", "Status_message", "A job site named " + newName + " already exists."));
            }
            album.put("name", newName);
            return ServiceStandIn.Reply.json(status("Status", "200", null, null));
        }
        if ("delete".equals(action)) {
            String path = call.param("FilePath");
            for (Iterator<JsonNode> photos = album == null ? null : album.withArray("photos").elements(); photos != null && photos.hasNext(); ) {
                if (photos.next().path("path").asText().equals(path)) {
                    photos.remove();
                    return ServiceStandIn.Reply.json(status("Status Code", "200", null, null));
                }
            }
            return ServiceStandIn.Reply.json(status("Status Code", "404", "Status Message", "The photo was not found."));
        }
        if (!"post".equals(action)) {
            return ServiceStandIn.Reply.status(400);
        }
        byte[] content = call.files.get("content");
        if (content == null) {
            if (album != null) {
                return ServiceStandIn.Reply.json(status("Status Code", "409", "Status_message", "A job site named " + name + " already exists."));
            }
            book.withArray("albums").addObject().put("name", name).putArray("photos");
            return ServiceStandIn.Reply.json(status("Status Code", "200", null, null));
        }
        if (album == null) {
            return ServiceStandIn.Reply.json(status("Status Code", "404", "Status_message", "The job site " + name + " was not found."));
        }
        ObjectNode rules = server.data().with("photoBookRules");
        ObjectNode reply = status("Status Code", "200", null, null);
        if (content.length > rules.path("maxPhotoBytes").asInt()) {
            return ServiceStandIn.Reply.json(reply.put("isMaxReached", "TRUE"));
        }
        boolean first = photoCount(book) == 0;
        String path = PHOTO_FOLDER + UUID.randomUUID().toString().substring(0, 8) + ".png";
        album.withArray("photos").addObject().put("path", path).put("content", content);
        reply.put("isMaxReached", "FALSE").put("IMAGE_PATH", PHOTO_HOST + path).put("isFirstPhoto", first);
        reply.set("LoyaltyPoints", points(server, book, call.param("UserName")));
        return ServiceStandIn.Reply.json(reply);
    }

    /**
     * Points for an upload: the same tiers the app shows for the balance (100 below 5000, 150, 200,
     * 250 from 20000), recorded in the loyalty ledger (Loyalty.earn), until the rewarded uploads reach the limit.
     */
    private static ObjectNode points(ServiceStandIn server, ObjectNode book, String user) {
        ObjectNode points = status("Status Code", "200", null, null);
        int rewarded = book.path("rewardedPhotos").asInt();
        if (rewarded >= server.data().with("photoBookRules").path("rewardedPhotos").asInt()) {
            return points.put("isLimitCrossed", true)
                    .put("Status Message", "You have earned the most points photo uploads can give.");
        }
        ObjectNode account = Accounts.find(server, user);
        String email = account == null ? user : account.path("Email").asText();
        int earned = Loyalty.sharePoints(Loyalty.balance(server, email));
        int balance = Loyalty.earn(server, email, "photo", earned);
        book.put("rewardedPhotos", rewarded + 1);
        return points.put("isLimitCrossed", false).put("POINTS", String.valueOf(earned))
                .put("Balance", String.valueOf(balance));
    }

    /** Action "deletejob": the album goes with its photos. */
    private static ServiceStandIn.Reply deleteAlbum(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode book = book(server, call.param("UserName"));
        for (Iterator<JsonNode> albums = book.withArray("albums").elements(); albums.hasNext(); ) {
            if (albums.next().path("name").asText().equals(call.param("FolderName"))) {
                albums.remove();
                return ServiceStandIn.Reply.json(status("Status Code", "200", null, null));
            }
        }
        return ServiceStandIn.Reply.json(status("Status Code", "404", "Status Message",
                "The job site " + call.param("FolderName") + " was not found."));
    }

    /** A stored picture by its path, as the photo host serves it. */
    private static ServiceStandIn.Reply photo(ServiceStandIn.Call call, ServiceStandIn server) {
        for (JsonNode book : server.data().with("photoBook")) {
            for (JsonNode album : book.path("albums")) {
                for (JsonNode photo : album.path("photos")) {
                    if (photo.path("path").asText().equals(call.path)) {
                        try {
                            byte[] bytes = photo.path("content").binaryValue();
                            return ServiceStandIn.Reply.bytes(bytes, bytes.length > 0 && bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg");
                        } catch (IOException e) {
                            return ServiceStandIn.Reply.status(500);
                        }
                    }
                }
            }
        }
        return ServiceStandIn.Reply.status(404);
    }
}
