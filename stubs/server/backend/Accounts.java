// Stands in for the app's backend: the account endpoints of the replacement server (a local server
// for runs and tests): sign in and out, user refresh, password help, join, activation, profile,
// saved card, favourite hotels and the points statement.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

class Accounts {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");

    /**
     * Pairs each path with its handler. Every handler here answers XML except transactionHistory,
     * which answers JSON.
     */
    static void register(Server s) {
        s.route("/mapp/secure/login.do", Accounts::login);
        s.route("/mapp/secure/logout.do", Accounts::logout);
        s.route("/mapp/myaccount/secure/home.do", Accounts::refresh);
        s.route("/mapp/login/secure/loginemail.do", Accounts::forgotPassword);
        s.route("/mapp/profiles/secure/createaccount.do", Accounts::createAccount);
        s.route("/mapp/profiles/secure/updateaccount.do", Accounts::updateProfile);
        s.route("/mapp/profiles/secure/updateaccountcc.do", Accounts::paymentCard);
        s.route("/mapp/myaccount/secure/myFavoriteHotelToggle.do", Accounts::toggleFavorite);
        s.route("/mapp/myaccount/secure/loyalty/transactionHistory.do", Accounts::transactionHistory);
    }

    /** The user document UserParser reads (names of Guest.setValue and User.setValue). */
    static String userDoc(Server.Req q, Data.Account a) {
        Data d = q.data;
        // Element names and order follow the user document the app parses. The tier element
        // carries its key as an attribute and the tier's name as its text.
        Xml x = new Xml().open("user");
        x.el("title", a.title).el("firstName", a.firstName).el("lastName", a.lastName)
                .el("address1", a.address1).el("address2", a.address2).el("address3", a.address3)
                .el("city", a.city).el("state", a.state).el("postal", a.postal).el("country", a.country)
                .el("areaCode", a.areaCode).el("phoneNumber", a.phoneNumber).el("email", a.email)
                .el("preferredLanguage", a.preferredLanguage).el("gppNumber", a.loyaltyNo)
                .el("earningPreference", a.earningPreference).el("airline", a.airline)
                .el("freqFlyerNumber", a.freqFlyerNumber)
                .el("gppPoints", a.points)
                .open("tier", "key", a.tierKey).text(d.tierName(a.tierKey)).close("tier");
        // tierExp is written only when the account has one, turned into a date by d.date and
        // formatted as a US date.
        if (a.tierExp != null) {
            x.el("tierExp", d.date(a.tierExp).format(Data.US_DATE));
        }
        x.el("status", a.status).el("gpp4sme", a.business).el("charity", a.charity);
        // An empty alert message is left out the same way as a missing one.
        if (a.alertMessage != null && !a.alertMessage.isEmpty()) {
            x.el("alertMessage", a.alertMessage);
        }
        x.open("favoriteHotels");
        // Codes that d.hotel no longer knows are skipped, so the list can be shorter than the
        // account's favourites.
        for (String code : a.favoriteHotels) {
            Data.Hotel h = d.hotel(code);
            if (h != null) {
                x.open("hotel");
                Hotels.listItem(q, x, h);
                x.close("hotel");
            }
        }
        x.close("favoriteHotels");
        // Activities and destinations are always written, even when a list is empty.
        favorites(x, "favoriteActivities", "activity", a.favoriteActivities);
        favorites(x, "favoriteDestinations", "destination", a.favoriteDestinations);
        return x.close("user").toString();
    }

    /**
     * Each favourite becomes one item element holding its id, name and selected flag.
     */
    private static void favorites(Xml x, String list, String item, List<Data.Favorite> favorites) {
        x.open(list);
        for (Data.Favorite f : favorites) {
            x.open(item).el("id", f.id).el("name", f.name).el("selected", f.selected).close(item);
        }
        x.close(list);
    }

    /** Checks the password; with rememberMe=true also sets the remember-me cookies. */
    static void login(Server.Req q) {
        Data.Account a = q.data.accountByLogin(q.p("userId"));
        // An unknown user and a wrong password get the same message. Only an empty userId or
        // password gets the other one.
        if (a == null || !a.password.equals(q.p("password"))) {
            q.xml(Xml.error("login", q.p("userId").isEmpty() || q.p("password").isEmpty()
                    ? "Please enter your e-mail address and password."
                    : "The e-mail address or password you entered is incorrect. Please try again."));
            return;
        }
        // From here on the session identifies the member, which is what q.account() in the other
        // handlers relies on.
        q.session.accountId = a.id;
        // Only the exact string "true" turns remember-me on. The token goes into the account's
        // list, the session and a cookie, so logout can find it again.
        if ("true".equals(q.p("rememberMe"))) {
            String token = q.server.newToken("rm-");
            a.rememberMeTokens.add(token);
            q.session.ssuid = token;
            q.setCookie("ssuid", token);
            q.setCookie("rememberMe", "true");
        }
        q.xml(userDoc(q, a));
    }

    /** Ends the session and forgets its remember-me token. */
    static void logout(Server.Req q) {
        Data.Account a = q.session.accountId == null ? null : q.data.accountById(q.session.accountId);
        if (a != null) {
            // Both the session's token and the cookie's token are removed, because either may be
            // the one in use.
            a.rememberMeTokens.remove(q.session.ssuid);
            a.rememberMeTokens.remove(q.cookies.get("ssuid"));
        }
        // All per-session state is cleared, including reservations and a pending cancellation, so
        // a later sign-in on the same session starts empty.
        q.session.accountId = null;
        q.session.ssuid = null;
        q.session.reservations.clear();
        q.session.pendingCancel = null;
        // The reply is the same success document even when no one was signed in.
        q.xml(new Xml().open("logout").empty("mobileErrors").close("logout"));
    }

    /** The user refresh (automatic re-login, points refresh): the signed-in member by session or
     * remember-me cookies. */
    static void refresh(Server.Req q) {
        Data.Account a = q.account();
        // Neither a session nor valid remember-me cookies found a member.
        if (a == null) {
            q.xml(Xml.error("user", "Your session has expired. Please sign in again."));
            return;
        }
        q.xml(userDoc(q, a));
    }

    /** Password help for the member with this e-mail address or member number. */
    static void forgotPassword(Server.Req q) {
        String userId = q.p("userId");
        Data.Account a = q.data.accountByLogin(userId);
        if (a == null) {
            q.xml(Xml.error("forgotPassword", "We could not find a member with the e-mail address " + userId + "."));
            return;
        }
        // The message names the account's stored e-mail, not the userId that was given.
        q.xml(new Xml().open("forgotPassword").empty("mobileErrors")
                .el("message", "We have sent an e-mail to " + a.email + " with a link to choose a new password.")
                .close("forgotPassword"));
    }

    /** Join (action=create-account) or activation (action=active-account). */
    static void createAccount(Server.Req q) {
        // Any other action, including a missing one, is treated as a join.
        if ("active-account".equals(q.p("action"))) {
            activate(q);
        } else {
            join(q);
        }
    }

    /** Creates an enrolled account from the join form. */
    static void join(Server.Req q) {
        Data d = q.data;
        List<String> errors = new ArrayList<>();
        // self is null here, so an address used by any existing account counts as taken.
        checkProfile(q, null, errors);
        checkPassword(q.p("password"), q.p("confirmPassword"), errors);
        Data.EnrollmentCode bonus = null;
        // An empty code is simply skipped. A code is matched without regard to case, and if
        // several match, the last one wins.
        if (!q.p("enrollmentCode").isEmpty()) {
            for (Data.EnrollmentCode c : d.enrollmentCodes) {
                if (c.code.equalsIgnoreCase(q.p("enrollmentCode"))) bonus = c;
            }
            if (bonus == null) {
                errors.add("enrollmentCode");
                errors.add("The promotion code " + q.p("enrollmentCode") + " is not valid.");
            }
        }
        // Unaccepted terms take precedence over field errors. With the terms accepted and no
        // errors, message becomes null and the account is created. With the terms accepted and,
        // say, an e-mail error, the generic message is sent together with the field pairs.
        String message = "Please correct the fields marked below.";
        if (!"true".equals(q.p("agreesWithTermsAndConditions")) || !"true".equals(q.p("agreesWithPrivacyPolicy"))) {
            message = "Please accept the terms and conditions and the privacy policy.";
        } else if (errors.isEmpty()) {
            message = null;
        }
        if (message != null) {
            // errors holds field name and message pairs one after another, as checkProfile and
            // checkPassword add them.
            q.xml(new Xml().open("user").errors(message, errors.toArray(new String[0])).close("user"));
            return;
        }
        Data.Account a = new Data.Account();
        a.id = d.nextAccountId();
        a.loyaltyNo = d.nextLoyaltyNo();
        a.password = q.p("password");
        applyProfile(q, a);
        // An empty earning preference defaults to "points".
        a.earningPreference = q.p("earningPreference").isEmpty() ? "points" : q.p("earningPreference");
        a.airline = q.p("airline");
        a.freqFlyerNumber = q.p("freqFlyerNumber");
        // Only the checkbox value "on" counts as checked.
        a.emailSpecialOffers = "on".equals(q.p("emailSpecialOffers"));
        // The field says whether a printed card is wanted.
        a.paperless = !"on".equals(q.p("sendPrintedCard"));
        a.tierExp = "+365";
        d.accounts.add(a);
        if (bonus != null) {
            d.addTransaction(a, "Promotion code " + bonus.code, bonus.points, "Enrolment bonus");
        }
        // The new member is not signed in: the session's account id is left as it was.
        q.xml(userDoc(q, a));
    }

    /** Gives a card member without a web login an e-mail address and password. The reply
     * always carries a message, and success true or false. */
    static void activate(Server.Req q) {
        Data d = q.data;
        // An empty member number skips the lookup and ends in the not-found failure.
        Data.Account a = q.p("loyaltyNo").isEmpty() ? null : d.accountByLoyaltyNo(q.p("loyaltyNo"));
        String failure = null;
        List<String> errors = new ArrayList<>();
        // The checks run in order and the first failure wins. A wrong number and a wrong name give
        // the same message.
        if (a == null || !Data.fold(a.firstName).equals(Data.fold(q.p("firstName")))
                || !Data.fold(a.lastName).equals(Data.fold(q.p("lastName")))) {
            failure = "We could not find a member with this name and member number.";
        } else if (a.activated) {
            failure = "This account is already activated. Please sign in with your e-mail address.";
        } else if (!EMAIL.matcher(q.p("email")).matches()) {
            failure = "Please enter a valid e-mail address.";
        } else if (d.accountByEmail(q.p("email")) != null) {
            failure = "An account with this e-mail address already exists.";
        } else {
            checkPassword(q.p("password"), q.p("confirmPassword"), errors);
            // checkPassword adds at most one field and message pair, so index 1 is its message.
            if (!errors.isEmpty()) failure = errors.get(1);
        }
        Xml x = new Xml().open("activateAccount");
        if (failure != null) {
            // The failure text goes through errors() alongside success false. On success the
            // confirmation travels the same way.
            x.el("success", false).errors(failure);
        } else {
            // Activation leaves the profile fields untouched and does not sign the member in.
            a.email = q.p("email");
            a.password = q.p("password");
            a.activated = true;
            x.el("success", true).errors("Your account is now activated. Sign in with " + a.email + " and your new password.");
        }
        q.xml(x.close("activateAccount"));
    }

    /** Profile update (UpdateProfileParameters): changes the signed-in member's profile. */
    static void updateProfile(Server.Req q) {
        Data.Account a = q.account();
        if (a == null) {
            q.xml(Xml.error("user", "Please sign in to update your profile."));
            return;
        }
        List<String> errors = new ArrayList<>();
        // An empty member number is accepted. Only a different one is rejected.
        if (!q.p("loyaltyNo").isEmpty() && !q.p("loyaltyNo").equals(a.loyaltyNo)) {
            errors.add("loyaltyNo");
            errors.add("The member number cannot be changed.");
        }
        // self is the signed-in account, so keeping one's own e-mail is not a conflict.
        checkProfile(q, a, errors);
        if (!errors.isEmpty()) {
            // Unlike join, no general message is sent, only the field pairs.
            q.xml(new Xml().open("user").errors(null, errors.toArray(new String[0])).close("user"));
            return;
        }
        // Every field that applyProfile sets is overwritten with what the form carries.
        applyProfile(q, a);
        q.xml(userDoc(q, a));
    }

    /** Checks the profile fields of the join and update forms; adds field, message pairs. */
    private static void checkProfile(Server.Req q, Data.Account self, List<String> errors) {
        Data d = q.data;
        if (q.p("firstName").isEmpty()) {
            errors.add("firstName");
            errors.add("Please enter your first name.");
        }
        if (q.p("lastName").isEmpty()) {
            errors.add("lastName");
            errors.add("Please enter your last name.");
        }
        String country = q.p("country");
        // The country must be known to d.country and not restricted. An empty country gets its own
        // message.
        if (d.country(country) == null || d.restrictedCountries.contains(country)) {
            errors.add("country");
            errors.add(country.isEmpty() ? "Please choose your country." : "Membership is not available in this country.");
        }
        String phone = q.p("phoneNumber");
        // The phone must be non-empty and made only of digits, spaces and hyphens: "555-0100"
        // passes, "(555) 0100" fails. The area code may be empty, but only digits and spaces are
        // allowed.
        if (phone.isEmpty() || !phone.matches("[0-9 -]+") || !q.p("areaCode").matches("[0-9 ]*")) {
            errors.add("phone");
            errors.add("Please enter your phone number (digits only).");
        }
        // The language must appear exactly in d.languages.
        if (!d.languages.contains(q.p("preferredLanguage"))) {
            errors.add("language");
            errors.add("Please choose your preferred language.");
        }
        String email = q.p("email");
        // An empty e-mail skips the lookup.
        Data.Account other = email.isEmpty() ? null : d.accountByEmail(email);
        // The format check comes first, so a malformed address never gets the duplicate message.
        if (!EMAIL.matcher(email).matches()) {
            errors.add("email");
            errors.add("Please enter a valid e-mail address.");
        } else if (other != null && other != self) {
            errors.add("email");
            errors.add("An account with this e-mail address already exists.");
        }
        // A frequent flyer number is required only when an airline is given.
        if (!q.p("airline").isEmpty() && q.p("freqFlyerNumber").isEmpty()) {
            errors.add("freqFlyerNumber");
            errors.add("Please enter your frequent flyer number.");
        }
    }

    private static void checkPassword(String password, String confirm, List<String> errors) {
        // "Passw0rd" passes (8 characters with a digit, a lower-case and an upper-case letter).
        // "password1" fails for want of an upper-case letter. The confirmation is compared only
        // once the password is strong enough.
        if (password.length() < 8 || !password.matches(".*[0-9].*") || !password.matches(".*[a-z].*")
                || !password.matches(".*[A-Z].*")) {
            errors.add("password");
            errors.add("Your password must have at least 8 characters, with a digit, a lower-case and an upper-case letter.");
        } else if (!password.equals(confirm)) {
            errors.add("password");
            errors.add("The passwords do not match.");
        }
    }

    /**
     * Leaves the password, member number and earning preference alone. join sets those itself.
     */
    private static void applyProfile(Server.Req q, Data.Account a) {
        a.title = q.p("title");
        a.firstName = q.p("firstName");
        a.lastName = q.p("lastName");
        a.address1 = q.p("address1");
        a.address2 = q.p("address2");
        a.address3 = q.p("address3");
        a.city = q.p("city");
        // UpdateProfileParameters sends the spaces of a state as '+'.
        a.state = q.p("state").replace('+', ' ');
        a.postal = q.p("postal");
        a.country = q.p("country");
        a.areaCode = q.p("areaCode");
        a.phoneNumber = q.p("phoneNumber");
        a.email = q.p("email");
        a.preferredLanguage = q.p("preferredLanguage");
    }

    /** The saved payment card (PaymentInformationParser's fields; Constants.PROFILE_* names).
     * An empty post reads it. A post of the card fields with lastCcDefaultFlag=true saves the
     * card: a new number, or the saved one when the number is empty or masked ("*1234") and its
     * last four digits match; with lastCcDefaultFlag=false the saved card is kept only if
     * retainProfileCcFlag=true. */
    static void paymentCard(Server.Req q) {
        Data.Account a = q.account();
        if (a == null) {
            q.xml(Xml.error("paymentInformation", "Please sign in to see your payment options."));
            return;
        }
        // A post is recognised by the presence of either card key, even with an empty value.
        // Otherwise the call only reads the saved card.
        boolean posted = q.form.containsKey("ccTypeCode") || q.form.containsKey("ccNumber");
        // Spaces and hyphens are dropped, so "4111 1111-1111 1111" becomes sixteen digits.
        String number = q.p("ccNumber").replaceAll("[ -]", "");
        // This path validates nothing. It then answers with whatever card remains, as a read
        // would.
        if (posted && "false".equals(q.p("lastCcDefaultFlag"))) {
            if (!"true".equals(q.p("retainProfileCcFlag"))) {
                a.card = null;
            }
        } else if (posted) {
            List<String> errors = new ArrayList<>();
            boolean known = false;
            // The card type must equal one of the codes in q.data.creditCards.
            for (Data.Code c : q.data.creditCards) {
                known |= c.code.equals(q.p("ccTypeCode"));
            }
            if (!known) {
                errors.add("ccTypeCode");
                errors.add("Please choose the card type.");
            }
            // For "*1234" the last four digits are "1234". For an empty number they come from
            // ccLastFourDigits. Either way there must be a saved card whose number ends with them,
            // and the saved number is reused.
            if (number.isEmpty() || number.startsWith("*")) {
                String lastFour = number.isEmpty() ? q.p("ccLastFourDigits") : number.substring(1);
                if (a.card == null || lastFour.isEmpty() || !a.card.number.endsWith(lastFour)) {
                    errors.add("ccNumber");
                    errors.add("Please enter the card number.");
                } else {
                    number = a.card.number;
                }
            } else if (!number.matches("[0-9]{13,19}") || !luhn(number)) {
                errors.add("ccNumber");
                errors.add("The card number is not valid.");
            }
            // toInt gives -1 for anything unparsable, which fails the range checks below.
            int month = toInt(q.p("ccExpirationMonth"));
            int year = toInt(q.p("ccExpirationYear"));
            // The month and year checks come first and short-circuit, so YearMonth.of only sees a
            // month from 1 to 12. A card expiring in the current month is still accepted.
            if (month < 1 || month > 12 || year < 1 || YearMonth.of(year, month).isBefore(YearMonth.from(q.data.today()))) {
                errors.add("ccExpirationMonth");
                errors.add("The card has expired or the expiry date is not valid.");
            }
            // All errors are gathered before answering, so one reply reports every bad field.
            if (!errors.isEmpty()) {
                q.xml(new Xml().open("paymentInformation").errors(null, errors.toArray(new String[0])).close("paymentInformation"));
                return;
            }
            Data.Card c = new Data.Card();
            c.type = q.p("ccTypeCode");
            c.number = number;
            // The month is zero-padded, so 3 is stored as "03".
            c.expMonth = String.format("%02d", month);
            c.expYear = Integer.toString(year);
            a.card = c;
        }
        // All three paths end here. Without a card every field is null and lastCCDefaultFlag is
        // false.
        Data.Card c = a.card;
        Xml x = new Xml().open("paymentInformation");
        x.el("ccLastFourDigits", c == null ? null : c.number.substring(c.number.length() - 4))
                .el("ccTypeCode", c == null ? null : c.type)
                .el("ccExpirationMonth", c == null ? null : c.expMonth)
                .el("ccExpirationYear", c == null ? null : c.expYear)
                .el("lastCCDefaultFlag", c != null);
        q.xml(x.close("paymentInformation"));
    }

    /**
     * Empty or non-numeric text gives -1, which callers treat as invalid.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Counting from the rightmost digit, every second digit is doubled and reduced by 9 when it
     * exceeds 9. "79927398713" sums to 70 and passes. Callers pass digits only.
     */
    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Adds or removes the hotel and answers the changed user. */
    static void toggleFavorite(Server.Req q) {
        Data.Account a = q.account();
        if (a == null) {
            q.xml(Xml.error("user", "Please sign in to save favourite hotels."));
            return;
        }
        // An unknown code is refused even if it is among the favourites, so such a code cannot be
        // removed here.
        Data.Hotel h = q.data.hotel(q.p("hotelCode"));
        if (h == null) {
            q.xml(Xml.error("user", "Unknown hotel " + q.p("hotelCode") + "."));
            return;
        }
        // remove reports whether the code was there. If it was not, it is added, so each call
        // flips the hotel's membership.
        if (!a.favoriteHotels.remove(h.code)) {
            a.favoriteHotels.add(h.code);
        }
        q.xml(userDoc(q, a));
    }

    /** The statement as JSON (TransactionHistory, MemberResult, Transaction, AwardDetail keys). */
    static void transactionHistory(Server.Req q) {
        Data.Account a = q.account();
        JsonObject reply = new JsonObject();
        // A missing member gets HTTP 401 with only an errorMessage property.
        if (a == null) {
            reply.addProperty("errorMessage", "Please sign in to see your statement.");
            q.json(401, reply.toString());
            return;
        }
        JsonArray results = new JsonArray();
        Gson gson = new Gson();
        List<Data.Statement> statements = new ArrayList<>();
        // The member's own statement comes first, and only when there is a member number. Linked
        // statements follow, so memberResults can be empty.
        if (a.loyaltyNo != null && !a.loyaltyNo.isEmpty()) {
            Data.Statement own = new Data.Statement();
            own.loyaltyNumber = a.loyaltyNo;
            // The statement shares the account's own transaction list rather than a copy of it.
            own.transactions = a.transactions;
            statements.add(own);
        }
        statements.addAll(a.linkedStatements);
        for (Data.Statement s : statements) {
            JsonObject result = new JsonObject();
            result.addProperty("loyaltyNumber", s.loyaltyNumber);
            JsonArray transactions = new JsonArray();
            // Newest first.
            for (int i = s.transactions.size() - 1; i >= 0; i--) {
                Data.Transaction t = s.transactions.get(i);
                // Gson names the properties after the transaction's fields. postedDate is then
                // replaced by its formatted US date.
                JsonObject o = gson.toJsonTree(t).getAsJsonObject();
                o.addProperty("postedDate", q.data.date(t.postedDate).format(Data.US_DATE));
                transactions.add(o);
            }
            result.add("transactions", transactions);
            results.add(result);
        }
        reply.add("memberResults", results);
        q.json(200, reply.toString());
    }
}
