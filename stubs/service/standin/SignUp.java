package standin;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Stand-in for the sign-up services of the app's back end: the e-mail check (validateEmail), the
 * driver's licence check (verifyDL), the customer-manager check of an existing customer's account
 * number (verifyCustomerService, Etrieve), profile creation (createprofile), the first password
 * (setPassword) and the acceptance of the terms (termAndCondition).
 * A created profile waits in "signUps" until its password is set; then it joins "accounts", where
 * Accounts signs it in. Licences come from "driverLicences", account numbers from "customers" and
 * the points of a new account from "signUpPoints" in data.json.
 */
final class SignUp {

    /** The salt and the 100-second window of the app's RequestSigner. */
    private static final String SALT = "SIGNING_SALT_PLACEHOLDER";
    private static final long WINDOW = 100;

    /** The profile fields createprofile takes, kept under the names the sign-in reply carries. */
    private static final String[] PROFILE = {"Email", "UserID", "FirstName", "LastName", "Phone", "Title", "CompanyName",
            "StreetAddress", "AddressLine2", "City", "State", "ZipCode", "DlState", "DlNumber", "getEmailCheck", "Country"};

    private SignUp() {
    }

    static void register(ServiceStandIn server) {
        server.route("validateEmail", SignUp::validateEmail);
        server.route("verifyDL", SignUp::verifyLicence);
        server.route("verifyCustomerService", SignUp::verifyCustomer);
        server.route("createprofile", SignUp::createProfile);
        server.route("setPassword", SignUp::setPassword);
        server.route("termAndCondition", SignUp::acceptTerms);
    }

    /** Form (new customer) or query (existing customer): Email; an address held already is refused. */
    private static ServiceStandIn.Reply validateEmail(ServiceStandIn.Call call, ServiceStandIn server) {
        if (Accounts.find(server, call.param("Email")) != null) {
            ObjectNode reply = Accounts.status("409", "This e-mail address is already in use.");
            return ServiceStandIn.Reply.json(reply.put("EMAIL_EXIST", "YES"));
        }
        return ServiceStandIn.Reply.json(Accounts.status("200", null).put("EMAIL_EXIST", "NO"));
    }

    /** countryCode (HG/CR), dlState and dlNumber must name a valid licence of "driverLicences". */
    private static ServiceStandIn.Reply verifyLicence(ServiceStandIn.Call call, ServiceStandIn server) {
        for (JsonNode licence : server.data().withArray("driverLicences")) {
            if (licence.path("Country").asText().equals(call.param("countryCode"))
                    && licence.path("State").asText().equals(call.param("dlState"))
                    && licence.path("Number").asText().equalsIgnoreCase(call.param("dlNumber"))) {
                return ServiceStandIn.Reply.json("valid".equals(licence.path("Status").asText())
                        ? Accounts.status("200", null)
                        : Accounts.status("403", "This driver's license is " + licence.path("Status").asText() + "."));
            }
        }
        return ServiceStandIn.Reply.json(Accounts.status("404", "We could not verify this driver's license."));
    }

    /** The RequestSigner key of a service name for the 100-second window holding the given time. */
    static String key(String service, long epochSeconds) {
        String signed = service + (epochSeconds - epochSeconds % WINDOW) + SALT;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signed.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A key signed in this window or the one before. */
    static boolean signed(ServiceStandIn.Call call) {
        return signed(call.param("appid"), call.param("key"));
    }

    /** A RequestSigner signature of this text made in this window or the one before. */
    static boolean signed(String text, String given) {
        long now = System.currentTimeMillis() / 1000;
        return given != null && (given.equals(key(text, now)) || given.equals(key(text, now - WINDOW)));
    }

    /** GET companyCode, customerNumber, appid, key: the company of an account number of "customers". */
    private static ServiceStandIn.Reply verifyCustomer(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode reply = ServiceStandIn.MAPPER.createObjectNode();
        JsonNode customer = signed(call) && "verifyCustomerService".equals(call.param("appid"))
                ? customer(server, call.param("companyCode"), call.param("customerNumber")) : null;
        if (customer == null) {
            return ServiceStandIn.Reply.json(reply.put("isSuccess", "False"));
        }
        reply.put("isSuccess", "True");
        for (String field : new String[]{"companyName", "companyAddr1", "companyAddr2", "companyCity", "companyZip", "companySt"}) {
            reply.put(field, customer.path(field).asText());
        }
        return ServiceStandIn.Reply.json(reply);
    }

    /** The customer of an account number, of the given company code (HG/CR) or, when null, of any. */
    private static JsonNode customer(ServiceStandIn server, String companyCode, String number) {
        for (JsonNode customer : server.data().withArray("customers")) {
            if ((companyCode == null || customer.path("companyCode").asText().equals(companyCode))
                    && customer.path("AccountNumber").asText().equals(number)) {
                return customer;
            }
        }
        return null;
    }

    /**
     * The new customer's profile with DlState and DlNumber, or the existing customer's with the
     * AccountNumber of a known customer (the company of the account number, with any country).
     * Replies with the points the new account earns.
     */
    private static ServiceStandIn.Reply createProfile(ServiceStandIn.Call call, ServiceStandIn server) {
        String email = call.param("Email");
        if (email == null || email.trim().isEmpty() || Accounts.find(server, email.trim()) != null) {
            return ServiceStandIn.Reply.json(Accounts.status("500", "An account with this e-mail address already exists."));
        }
        ObjectNode profile = ServiceStandIn.MAPPER.createObjectNode();
        for (String field : PROFILE) {
            if (call.param(field) != null) {
                profile.put(field, call.param(field).trim());
            }
        }
        ArrayNode accounts = profile.putArray("Accounts");
        String number = call.param("AccountNumber");
        if (number != null) {
            JsonNode customer = customer(server, null, number);
            if (customer == null) {
                return ServiceStandIn.Reply.json(Accounts.status("500", "We could not find this account number."));
            }
            accounts.addObject().put("AccountNumber", number).put("AccountName", customer.path("companyName").asText());
        }
        String points = server.data().path("signUpPoints").asText("0");
        profile.put("IsTandCselected", "false");
        // an earlier profile of this address that never got its password is replaced
        ArrayNode pending = server.data().withArray("signUps");
        for (int i = pending.size() - 1; i >= 0; i--) {
            if (pending.get(i).path("Email").asText().equalsIgnoreCase(profile.path("Email").asText())) {
                pending.remove(i);
            }
        }
        pending.add(profile);
        ObjectNode reply = Accounts.status("200", "Your profile has been created.");
        reply.put("POINTS", points);
        reply.put("Balance", points);
        return ServiceStandIn.Reply.json(reply);
    }

    /** Email and the Base64 NewPassword of a created profile: it becomes an account, signed in. */
    private static ServiceStandIn.Reply setPassword(ServiceStandIn.Call call, ServiceStandIn server) {
        ArrayNode pending = server.data().withArray("signUps");
        for (int i = 0; i < pending.size(); i++) {
            ObjectNode account = (ObjectNode) pending.get(i);
            if (account.path("Email").asText().equalsIgnoreCase(call.param("Email"))) {
                String password = Accounts.password(call.param("NewPassword"));
                if (password.isEmpty()) {
                    break;
                }
                pending.remove(i);
                account.put("Password", password);
                server.data().withArray("accounts").add(account);
                Loyalty.earn(server, account.path("Email").asText(), "sign-up", server.data().path("signUpPoints").asInt());
                String token = UUID.randomUUID().toString();
                ((ArrayNode) server.data().withArray("sessions")).addObject()
                        .put("token", token).put("Email", account.path("Email").asText());
                ObjectNode details = account.deepCopy();
                details.remove("Password");
                details.put("Status Code", "200");
                details.put("EARNED_POINTS", String.valueOf(Loyalty.balance(server, account.path("Email").asText())));
                details.put("userToken", token);
                ObjectNode reply = Accounts.status("200", null);
                reply.put("IS_VALIDATION", "PASS");
                reply.set("Log In Details", details);
                return ServiceStandIn.Reply.json(reply);
            }
        }
        return ServiceStandIn.Reply.json(Accounts.status("500", "We could not set the password of this profile."));
    }

    /** UserID and IsTandCselected=True of a signed-in account. */
    private static ServiceStandIn.Reply acceptTerms(ServiceStandIn.Call call, ServiceStandIn server) {
        ObjectNode account = Accounts.signedIn(call, server);
        if (account == null || account != Accounts.find(server, call.param("UserID"))) {
            return ServiceStandIn.Reply.json(Accounts.status("500", "We could not find your account."));
        }
        account.put("IsTandCselected", "True".equalsIgnoreCase(call.param("IsTandCselected")) ? "true" : "false");
        return ServiceStandIn.Reply.json(Accounts.status("200", null));
    }
}
