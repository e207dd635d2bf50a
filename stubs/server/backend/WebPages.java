// Stands in for the app's backend: the web ("mweb") pages of the replacement server (a local server
// for runs and tests): booking search and results, room choice, booking confirmation, offers and
// the account summary.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

class WebPages {

    static final DateTimeFormatter CALENDAR = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    static void register(Server s) {
        s.route("/mweb/home.do", q -> searchForm(q, false));
        s.route("/mweb/reservation/itineraryEntrance.do", q -> searchForm(q, true));
        s.route("/mweb/reservation/cityRateSearch.do", WebPages::results);
        s.route("/mweb/reservation/rateSearch.do", WebPages::rooms);
        s.route("/mweb/reservation/secure/reserve.do", WebPages::book);
        s.route("/mweb/reservation/secure/displayConfirmation.do", WebPages::confirmation);
        s.route("/mweb/secure/offers/displayDetail.do", WebPages::offer);
        s.route("/mweb/myaccount/secure/mapp/accountSummary.do", WebPages::accountSummary);
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + h(title) + "</title></head><body><h1>" + h(title) + "</h1>" + body + "</body></html>";
    }

    static String h(String s) {
        return Xml.escape(s == null ? "" : s);
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** The search form (home page of the booking site, and the redeem entrance). */
    static void searchForm(Server.Req q, boolean redeem) {
        Data.Hotel hotel = q.data.hotel(Hotels.first(q, "hotelCode", "rateSearchForm.hotelCode"));
        String in = q.data.today().plusDays(1).format(Hotels.FORM_DATE);
        String out = q.data.today().plusDays(2).format(Hotels.FORM_DATE);
        StringBuilder b = new StringBuilder("<form method=\"get\" action=\"/mweb/reservation/cityRateSearch.do\">");
        hidden(b, "inMobileApp", "true");
        hidden(b, "language", q.p("language"));
        if (hotel != null) {
            b.append("<p>").append(h(hotel.name)).append(", ").append(h(hotel.address)).append("</p><p><a href=\"tel:")
                    .append(h(hotel.phone.replace(" ", ""))).append("\">").append(h(hotel.phone)).append("</a></p>");
            hidden(b, "rateSearchForm.hotelCodes", hotel.code);
            hidden(b, "rateSearchForm.destinationSearchType", "PROPERTY");
        } else if (!q.p("mobileAppLatitude").isEmpty()) {
            b.append("<p>Hotels near your location</p>");
            hidden(b, "citySearchForm.latitude", q.p("mobileAppLatitude"));
            hidden(b, "citySearchForm.longitude", q.p("mobileAppLongitude"));
        } else {
            b.append("<p><label>Destination <input name=\"citySearchForm.city\" value=\"\"></label></p>");
        }
        b.append("<p><label>Check-in <input name=\"rateSearchForm.checkinDate\" value=\"").append(in).append("\"></label> ")
                .append("<label>Check-out <input name=\"rateSearchForm.checkoutDate\" value=\"").append(out).append("\"></label></p>")
                .append("<p><label>Rooms <input name=\"rateSearchForm.numberRooms\" value=\"1\"></label> ")
                .append("<label>Adults <input name=\"rateSearchForm.occupancyForms[0].numberAdults\" value=\"1\"></label> ")
                .append("<label>Children <input name=\"rateSearchForm.occupancyForms[0].numberChildren\" value=\"0\"></label></p>")
                .append("<p><label>Promotional code <input name=\"rateSearchForm.promotionalCode\" value=\"")
                .append(h(Hotels.first(q, "promotionalCode", "rateSearchForm.promotionalCode"))).append("\"></label></p>");
        hidden(b, "rateSearchForm.redemptionSearch", Boolean.toString(redeem || "true".equals(q.p("rateSearchForm.redemptionSearch"))));
        b.append("<p><button type=\"submit\">").append(redeem ? "Find reward nights" : "Check availability").append("</button></p></form>");
        q.html(page(redeem ? "Book with points" : "Book a hotel", b.toString()));
    }

    private static void hidden(StringBuilder b, String name, String value) {
        b.append("<input type=\"hidden\" name=\"").append(h(name)).append("\" value=\"").append(h(value)).append("\">");
    }

    /** The parameters that repeat the search, for links and forms. */
    private static Map<String, String> searchParams(Hotels.Search s) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("inMobileApp", "true");
        p.put("rateSearchForm.checkinDate", s.checkIn.format(Hotels.FORM_DATE));
        p.put("rateSearchForm.checkoutDate", s.checkOut.format(Hotels.FORM_DATE));
        p.put("rateSearchForm.numberRooms", Integer.toString(s.rooms()));
        for (int i = 0; i < s.rooms(); i++) {
            p.put("rateSearchForm.occupancyForms[" + i + "].numberAdults", Integer.toString(s.adults[i]));
            p.put("rateSearchForm.occupancyForms[" + i + "].numberChildren", Integer.toString(s.children[i]));
        }
        p.put("rateSearchForm.redemptionSearch", Boolean.toString(s.points));
        p.put("rateSearchForm.rmcCode", s.plan.code);
        p.put("rateSearchForm.promotionalCode", s.promo);
        p.put("rateSearchForm.corporateAccountID", s.corporate == null ? "" : s.corporate.code);
        return p;
    }

    private static String price(Data.Hotel h, Hotels.Search s, Data.RoomType t, int nights) {
        if (s.points) {
            return String.format(Locale.US, "%,d points", (long) t.points * nights * s.rooms());
        }
        double rate = Math.round(t.rate * (100 - s.discount(h))) / 100.0;
        return Reservations.money(h.currencySymbol, rate * nights * s.rooms());
    }

    private static String stay(Hotels.Search s) {
        return stay(s.checkIn, s.checkOut, s.nights, s.rooms(), s.guests());
    }

    private static String stay(LocalDate checkIn, LocalDate checkOut, int nights, int rooms, int guests) {
        return checkIn.format(Reservations.DISPLAY_DATE) + " - " + checkOut.format(Reservations.DISPLAY_DATE) + ": "
                + nights + (nights == 1 ? " night, " : " nights, ") + rooms + (rooms == 1 ? " room, " : " rooms, ")
                + guests + (guests == 1 ? " guest" : " guests");
    }

    /** Answers a failed search: JSON (ServerErrorMessage keys) when the app asks for it, else a page. */
    private static void searchError(Server.Req q, Hotels.Search s) {
        if ("true".equals(q.p("returnErrorsAsJson"))) {
            JsonObject error = new JsonObject();
            error.addProperty("errorMessage", "We could not search for hotels.");
            JsonArray fields = new JsonArray();
            JsonObject field = new JsonObject();
            field.addProperty("fieldName", s.field);
            field.addProperty("errorMessage", s.error);
            fields.add(field);
            error.add("formErrors", fields);
            q.json(200, error.toString());
        } else {
            q.html(page("Hotel search", "<p class=\"error\">" + h(s.error)
                    + "</p><p><a href=\"/mweb/reservation/itineraryEntrance.do\">New search</a></p>"));
        }
    }

    /** The hotels that match the search, with the stay's price at each. */
    static void results(Server.Req q) {
        Hotels.Search s = Hotels.search(q);
        if (s.error != null) {
            searchError(q, s);
            return;
        }
        StringBuilder b = new StringBuilder("<p class=\"stay\">").append(h(stay(s))).append("</p><ul class=\"hotels\">");
        for (Data.Hotel hotel : s.hotels) {
            Data.RoomType lowest = hotel.rooms.get(0);
            for (Data.RoomType t : hotel.rooms) {
                if (s.points ? t.points < lowest.points : t.rate < lowest.rate) lowest = t;
            }
            Map<String, String> p = searchParams(s);
            p.put("rateSearchForm.hotelCode", hotel.code);
            b.append("<li class=\"hotel\" id=\"hotel-").append(h(hotel.code)).append("\">")
                    .append("<img src=\"").append(h(q.server.url(hotel.thumbnail))).append("\" alt=\"\">")
                    .append("<h2><a href=\"/inAppHotelDetails/").append(h(hotel.code)).append("\">").append(h(hotel.name)).append("</a></h2>")
                    .append("<p class=\"address\">").append(h(hotel.address)).append("</p>")
                    .append("<p class=\"rate\">").append(h(s.rateName(hotel))).append(": from ")
                    .append(h(price(hotel, s, lowest, s.nights))).append(" for the stay</p>")
                    .append("<p><a class=\"select\" href=\"/mweb/reservation/rateSearch.do?").append(h(query(p)))
                    .append("\">Select</a></p></li>");
        }
        b.append("</ul><p><a href=\"/mweb/reservation/itineraryEntrance.do\">New search</a></p>");
        q.html(page(s.hotels.size() + (s.hotels.size() == 1 ? " hotel in " : " hotels in ") + s.destination, b.toString()));
    }

    private static String query(Map<String, String> params) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (b.length() > 0) b.append('&');
            b.append(enc(e.getKey())).append('=').append(enc(e.getValue()));
        }
        return b.toString();
    }

    /** The rooms of one hotel for the search, each with a form that books it. */
    static void rooms(Server.Req q) {
        Hotels.Search s = Hotels.search(q);
        if (s.error == null && s.hotels.size() != 1) {
            s.fail("rateSearchForm.hotelCode", "Please choose a hotel.");
        }
        if (s.error != null) {
            searchError(q, s);
            return;
        }
        Data.Hotel hotel = s.hotels.get(0);
        Data.Account a = q.account();
        StringBuilder b = new StringBuilder("<p>").append(h(hotel.address)).append("</p><p class=\"stay\">")
                .append(h(stay(s))).append("</p>");
        if (s.points && a == null) {
            b.append("<p class=\"error\">Please sign in to book with points.</p>");
        } else {
            for (Data.RoomType t : hotel.rooms) {
                b.append("<form class=\"room\" method=\"post\" action=\"/mweb/reservation/secure/reserve.do\">")
                        .append("<h2>").append(h(t.type)).append("</h2><p>").append(h(t.bed)).append("</p><p class=\"rate\">")
                        .append(h(s.rateName(hotel))).append(": ").append(h(price(hotel, s, t, s.nights))).append("</p>");
                Map<String, String> p = searchParams(s);
                p.put("rateSearchForm.hotelCode", hotel.code);
                p.put("roomType", t.type);
                for (Map.Entry<String, String> e : p.entrySet()) {
                    hidden(b, e.getKey(), e.getValue());
                }
                if (a == null) {
                    b.append("<p><label>First name <input name=\"firstName\"></label> <label>Last name <input name=\"lastName\"></label> ")
                            .append("<label>E-mail <input name=\"email\"></label></p>");
                }
                b.append("<p><button type=\"submit\">Book</button></p></form>");
            }
        }
        q.html(page(hotel.name, b.toString()));
    }

    /** Books the chosen room: a new reservation of the signed-in member (or of the guest named in
     * the form), paid with money or points, then sends the browser on to its confirmation page (a
     * GET, so that the app's web view client sees the confirmation URL). */
    static void book(Server.Req q) {
        Data d = q.data;
        Hotels.Search s = Hotels.search(q);
        Data.Account a = q.account();
        if (s.error == null && s.hotels.size() != 1) {
            s.fail("rateSearchForm.hotelCode", "Please choose a hotel.");
        }
        if (s.error == null && a == null && (q.p("firstName").isEmpty() || q.p("lastName").isEmpty() || !q.p("email").contains("@"))) {
            s.fail("firstName", "Please enter the guest's name and e-mail address.");
        }
        if (s.error == null && s.points && a == null) {
            s.fail("rateSearchForm.redemptionSearch", "Please sign in to book with points.");
        }
        Data.Hotel hotel = s.error == null ? s.hotels.get(0) : null;
        Data.RoomType type = hotel == null ? null : d.roomType(hotel, q.p("roomType"));
        int points = type == null ? 0 : type.points * s.nights * s.rooms();
        if (s.error == null && s.points && a.points < points) {
            s.fail("rateSearchForm.redemptionSearch", String.format(Locale.US, "This stay needs %,d points; you have %,d.", points, a.points));
        }
        if (s.error != null) {
            q.html(page("Reservation", "<p class=\"error\">" + h(s.error) + "</p>"));
            return;
        }
        Data.Reservation r = new Data.Reservation();
        r.number = d.nextReservationNo();
        r.account = a == null ? null : a.id;
        r.firstName = a == null ? q.p("firstName") : a.firstName;
        r.lastName = a == null ? q.p("lastName") : a.lastName;
        r.email = a == null ? q.p("email") : a.email;
        r.hotel = hotel.code;
        r.checkIn = s.checkIn.toString();
        r.nights = s.nights;
        r.points = s.points;
        r.discount = s.discount(hotel);
        r.ratePlan = s.rateName(hotel);
        for (int i = 0; i < s.rooms(); i++) {
            Data.Room room = new Data.Room();
            room.type = type.type;
            room.adults = s.adults[i];
            room.children = s.children[i];
            room.guest = r.firstName + " " + r.lastName;
            r.rooms.add(room);
        }
        d.reservations.add(r);
        q.session.reservations.add(r.number);
        if (r.points) {
            d.addTransaction(a, "Points redeemed for reservation " + r.number, -points,
                    "Reward night, " + r.nights + (r.nights == 1 ? " night at " : " nights at ") + hotel.name);
        }
        q.redirect("/mweb/reservation/secure/displayConfirmation.do?confNo=" + r.number);
    }

    /** The confirmation page of a reservation booked in this session, with the add-to-calendar link. */
    static void confirmation(Server.Req q) {
        Data d = q.data;
        Data.Reservation r = d.reservation(q.p("confNo"));
        if (r == null || !q.session.reservations.contains(r.number)) {
            q.html(page("Reservation", "<p class=\"error\">We could not find the reservation " + h(q.p("confNo")) + ".</p>"));
            return;
        }
        Data.Hotel hotel = d.hotel(r.hotel);
        Data.RoomType type = d.roomType(hotel, r.rooms.get(0).type);
        LocalDate checkIn = d.checkIn(r), checkOut = d.checkOut(r);
        int guests = 0;
        for (Data.Room room : r.rooms) guests += room.adults + room.children;
        String stay = stay(checkIn, checkOut, r.nights, r.rooms.size(), guests);
        String total = r.points ? String.format(Locale.US, "%,d points", d.totalPoints(r)) : Reservations.money(hotel.currencySymbol, d.totalCost(r));
        ZoneId zone = ZoneId.systemDefault();
        Map<String, String> cal = new LinkedHashMap<>();
        cal.put("hotelName", hotel.name);
        String[] lines = hotel.address.split(", ");
        for (int i = 0; i < lines.length && i < 5; i++) {
            cal.put("addressLine" + (i + 1), lines[i]);
        }
        cal.put("checkIn", checkIn.atTime(15, 0).atZone(zone).format(CALENDAR));
        cal.put("checkOut", checkOut.atTime(12, 0).atZone(zone).format(CALENDAR));
        cal.put("checkInFormatted", checkIn.format(Reservations.DISPLAY_DATE));
        cal.put("checkOutFormatted", checkOut.format(Reservations.DISPLAY_DATE));
        cal.put("confNo", r.number);
        cal.put("hotelPhone", hotel.phone);
        cal.put("numRooms", Integer.toString(r.rooms.size()));
        cal.put("roomDesc", type.type + ", " + type.bed);
        cal.put("totalCost", total);
        cal.put("hotelUri", q.server.url("/inAppHotelDetails/" + hotel.code));
        String body = "<p>Thank you, " + h(r.firstName) + ". Your confirmation number is <strong id=\"confNo\">" + h(r.number)
                + "</strong>.</p><p>" + h(hotel.name) + ", " + h(hotel.address) + "</p><p>" + h(stay) + "</p><p>"
                + h(type.type) + ", " + h(type.bed) + ". " + h(r.ratePlan) + ". Total: " + h(total) + "</p>"
                + "<p><a id=\"inAppAddToCalendarButton\" style=\"display:none\" href=\"mapp://appRequest/addToCal?"
                + h(query(cal)) + "\">Add to calendar</a></p>"
                + "<p><a href=\"/inAppResConfirmContinue\">Continue</a></p>"
                // The app shows the calendar button with $('#inAppAddToCalendarButton').show().
                + "<script>window.$=function(s){var e=document.querySelector(s);return{show:function(){if(e)e.style.display='';}};};</script>";
        q.html(page("Reservation confirmed", body));
    }

    /** An offer page of the push deep links: the offer and a link that books it. */
    static void offer(Server.Req q) {
        String id = q.p("offerId");
        for (Data.Hotel hotel : q.data.hotels) {
            for (Data.Offer o : hotel.offers) {
                if (o.id.equals(id) || (id.isEmpty() && hotel.code.equals(q.p("rateSearchForm.hotelCode")))) {
                    q.html(page(o.name, "<img src=\"" + h(q.server.url(o.image)) + "\" alt=\"\"><p>" + h(hotel.name) + "</p>"
                            + o.description + "<p>Promotional code: " + h(o.promoCode) + "</p><p><a href=\"/mweb/home.do?inMobileApp=true&amp;hotelCode="
                            + enc(hotel.code) + "&amp;promotionalCode=" + enc(o.promoCode) + "\">Check availability</a></p>"));
                    return;
                }
            }
        }
        StringBuilder b = new StringBuilder("<ul>");
        for (Data.Hotel hotel : q.data.hotels) {
            for (Data.Offer o : hotel.offers) {
                b.append("<li><a href=\"/mweb/secure/offers/displayDetail.do?inMobileApp=true&amp;offerId=").append(enc(o.id)).append("\">")
                        .append(h(o.name)).append("</a>, ").append(h(hotel.name)).append("</li>");
            }
        }
        q.html(page("Special offers", b.append("</ul>").toString()));
    }

    /** The signed-in member's account summary. */
    static void accountSummary(Server.Req q) {
        Data d = q.data;
        Data.Account a = q.account();
        if (a == null) {
            q.html(page("Account summary", "<p class=\"error\">Please sign in to see your account.</p>"));
            return;
        }
        int upcoming = 0;
        for (Data.Reservation r : d.reservations) {
            if (a.id.equals(r.account) && !r.cancelled && !d.isPast(r)) upcoming++;
        }
        String body = "<p>" + h(a.firstName + " " + a.lastName) + "</p>"
                + "<p>Member number: <span id=\"gppNumber\">" + h(a.loyaltyNo) + "</span></p>"
                + "<p>Tier: <span id=\"tier\">" + h(d.tierName(a.tierKey)) + "</span>"
                + (a.tierExp == null ? "" : ", until " + d.date(a.tierExp).format(Data.US_DATE)) + "</p>"
                + "<p>Points: <span id=\"points\">" + String.format(Locale.US, "%,d", a.points) + "</span></p>"
                + "<p>Upcoming stays: " + upcoming + "</p>";
        q.html(page("Account summary", body));
    }
}
