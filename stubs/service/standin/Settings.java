package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Stand-in for the settings services of the app's back end (myaccservices): the profile update the
 * edit-profile screen sends signed in (createprofile), the check whether an e-mail address is taken
 * (validateEmail), the password change (updatePassword) and the account deletion (deleteAccount).
 * They change the "accounts" list that Accounts signs in against, so a later sign-in sees them.
 */
final class Settings {

    /** The profile fields the edit-profile screen sends, kept under the names the sign-in reply carries. */
    private static final String[] PROFILE = {"Email", "FirstName", "LastName", "Phone", "Title", "CompanyName",
            "StreetAddress", "AddressLine2", "City", "State", "ZipCode", "DlState", "DlNumber", "getEmailCheck", "Country"};

    private Settings() {
    }

    /**
     * Register after the sign-up handlers: the sign-up screens create a profile through the same
     * service (without a session), so a createprofile request without a session goes on to theirs,
     * and their e-mail check, when there is one, is kept.
     */
    static void register(ServiceStandIn server) {
        final ServiceStandIn.Handler created = server.handler("createprofile");
        server.route("createprofile", (call, s) -> Accounts.signedIn(call, s) != null || created == null
                ? updateProfile(call, s) : created.handle(call, s));
        if (server.handler("validateEmail") == null) {
            server.route("validateEmail", Settings::validateEmail);
        }
        server.route("updatePassword", Settings::changePassword);
        server.route("deleteAccount", Settings::deleteAccount);
    }

    private static ServiceStandIn.Reply updateProfile(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.signedIn(call, server);
        if (account == null) {
            return ServiceStandIn.Reply.status(403);
        }
        ObjectNode other = Accounts.find(server, call.param("Email"));
        if (other != null && other != account) {
            return ServiceStandIn.Reply.json(Accounts.status("500", "This e-mail address is already in use."));
        }
        for (String field : PROFILE) {
            if (call.param(field) != null) {
                account.put(field, call.param(field));
            }
        }
        return ServiceStandIn.Reply.json(Accounts.status("200", "Your profile has been updated."));
    }

    private static ServiceStandIn.Reply validateEmail(ServiceStandIn.Call call, ServiceStandIn server) {
        if (Accounts.find(server, call.param("Email")) != null) {
            ObjectNode reply = Accounts.status("409", "This e-mail address is already in use.");
            return ServiceStandIn.Reply.json(reply.put("EMAIL_EXIST", "YES"));
        }
        return ServiceStandIn.Reply.json(Accounts.status("200", null).put("EMAIL_EXIST", "NO"));
    }

    /** The old and new passwords arrive as typed in the form body (the user id in the query), not Base64. */
    private static ServiceStandIn.Reply changePassword(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.signedIn(call, server);
        if (account == null || account != Accounts.find(server, call.param("UserID"))) {
            return ServiceStandIn.Reply.json(Accounts.status("500", "We could not find your account."));
        }
        if (!account.path("Password").asText().equals(call.param("OldPassword"))) {
            return ServiceStandIn.Reply.json(Accounts.status("500", "The old password is incorrect."));
        }
        account.put("Password", call.param("NewPassword"));
        return ServiceStandIn.Reply.json(Accounts.status("200", "Your password has been changed."));
    }

    /** No user id is sent: the account is the signed-in one, and its password must match. */
    private static ServiceStandIn.Reply deleteAccount(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.signedIn(call, server);
        if (account == null || !account.path("Password").asText().equals(call.param("Password"))) {
            return ServiceStandIn.Reply.json(Accounts.status("500", "The password is incorrect."));
        }
        ArrayNode accounts = server.data().withArray("accounts");
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (accounts.get(i) == account) {
                accounts.remove(i);
            }
        }
        ArrayNode sessions = server.data().withArray("sessions");
        for (int i = sessions.size() - 1; i >= 0; i--) {
            JsonNode session = sessions.get(i);
            if (Accounts.find(server, session.path("Email").asText()) == null) {
                sessions.remove(i);
            }
        }
        return ServiceStandIn.Reply.json(Accounts.status("200", "Your account has been deleted."));
    }
}
