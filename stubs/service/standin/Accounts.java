package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

/**
 * Stand-in for the account services of the app's back end (myaccservices): sign-in, the session
 * check made before each signed-in request, and the password reset request. Accounts come from the
 * "accounts" list of data.json; each holds the fields the sign-in reply carries, plus its password.
 */
final class Accounts {

    private Accounts() {
    }

    static void register(ServiceStandIn server) {
        server.route("userAuthenticate", Accounts::signIn);
        server.route("validateRequest", Accounts::validate);
        server.route("forgotPassword", Accounts::forgotPassword);
    }

    /** The account whose e-mail (or user id) is given, ignoring case only; null when there is none. */
    static ObjectNode find(ServiceStandIn server, String email) {
        if (email == null) {
            return null;
        }
        for (JsonNode account : server.data().withArray("accounts")) {
            if (email.equalsIgnoreCase(account.path("Email").asText())
                    || email.equalsIgnoreCase(account.path("UserID").asText())) {
                return (ObjectNode) account;
            }
        }
        return null;
    }

    /** The app sends passwords Base64-encoded (DialogHelper.encodePassword). */
    static String password(String encoded) {
        try {
            return new String(Base64.getDecoder().decode(encoded == null ? "" : encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    /** Whether the user holds the business account of this number. */
    static boolean hasAccount(JsonNode user, String number) {
        for (JsonNode account : user.path("Accounts")) {
            if (account.path("AccountNumber").asText().equals(number)) {
                return true;
            }
        }
        return false;
    }

    static ObjectNode status(String code, String message) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        reply.put("Status Code", code);
        if (message != null) {
            reply.put("Status Message", message);
        }
        return reply;
    }

    private static ServiceStandIn.Reply signIn(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = find(server, call.param("Email"));
        if (account == null || !account.path("Password").asText().equals(password(call.param("Password")))) {
            return ServiceStandIn.Reply.json(status("401", "The e-mail or password you entered is incorrect."));
        }
        ObjectNode reply = account.deepCopy();
        reply.remove("Password");
        reply.put("Status Code", "200");
        reply.put("EARNED_POINTS", String.valueOf(Loyalty.balance(server, account.path("Email").asText())));
        // one session per account: a sign-in elsewhere ends the earlier one
        ArrayNode sessions = (ArrayNode) server.data().withArray("sessions");
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i).path("Email").asText().equals(account.path("Email").asText())) {
                sessions.remove(i);
            }
        }
        String token = UUID.randomUUID().toString();
        sessions.addObject()
                .put("token", token).put("Email", account.path("Email").asText());
        reply.put("userToken", token);
        return ServiceStandIn.Reply.json(reply);
    }

    /** The signed-in account of a request, from its "Authorization: Bearer <token>" header. */
    static ObjectNode signedIn(ServiceStandIn.Call call, ServiceStandIn server) {
        String header = call.header("Authorization");
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String token = header.substring("Bearer ".length());
        for (JsonNode session : server.data().withArray("sessions")) {
            if (session.path("token").asText().equals(token)) {
                return find(server, session.path("Email").asText());
            }
        }
        return null;
    }

    private static ServiceStandIn.Reply validate(ServiceStandIn.Call call, ServiceStandIn server) {
        return signedIn(call, server) == null
                ? ServiceStandIn.Reply.status(403)
                : ServiceStandIn.Reply.json(status("200", null));
    }

    private static ServiceStandIn.Reply forgotPassword(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = find(server, call.param("UserID"));
        if (account == null) {
            return ServiceStandIn.Reply.json(status("404", "We could not find an account with that user ID."));
        }
        ((ArrayNode) server.data().withArray("passwordResets")).add(account.path("Email").asText());
        return ServiceStandIn.Reply.json(status("200", "Password reset instructions have been sent."));
    }
}
