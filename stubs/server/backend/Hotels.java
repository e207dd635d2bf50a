// Stands in for the app's backend: the hotel endpoints of the replacement server (a local server for
// runs and tests): hotel details, destination suggestions, and the hotel search both share.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class Hotels {

    static final DateTimeFormatter FORM_DATE = DateTimeFormatter.ofPattern("MM/dd/uuuu");

    static void register(Server s) {
        s.route("/mapp/webExtra.do", Hotels::details);
        s.route("/mweb/lcrExpSearch", Hotels::suggest);
    }

    /** The fields of a hotel in lists and favourites (Hotel.setValue names). */
    static void listItem(Server.Req q, Xml x, Data.Hotel h) {
        x.el("id", h.code).el("title", h.name).el("description", h.description)
                .el("brand", h.brand).el("brandCode", h.brandCode)
                .el("thumbnail", q.server.url(h.thumbnail)).el("address", h.address).el("phone", h.phone)
                .el("latitude", h.lat).el("longitude", h.lng);
    }

    /** The hotel document HotelParser and HotelDetailRemoteService read. */
    static void details(Server.Req q) {
        Data.Hotel h = q.data.hotel(q.p("hotelCode"));
        if (h == null) {
            q.xml(Xml.error("hotel", "We could not find the hotel " + q.p("hotelCode") + "."));
            return;
        }
        Xml x = new Xml().open("hotel");
        listItem(q, x, h);
        x.open("images");
        for (String image : h.images) {
            x.el("image", q.server.url(image));
        }
        x.close("images").open("subSections");
        for (Data.Section s : h.sections) {
            x.open("subSection").el("id", s.id).el("name", s.name).cdata("description", s.description);
            if (s.image != null) {
                x.el("image", q.server.url(s.image));
            }
            x.close("subSection");
        }
        StringBuilder rooms = new StringBuilder("<ul>");
        for (Data.RoomType t : h.rooms) {
            rooms.append("<li>").append(Xml.escape(t.type)).append(", ").append(Xml.escape(t.bed)).append("</li>");
        }
        x.open("subSection").el("id", "rooms").el("name", "Rooms").cdata("description", rooms.append("</ul>").toString())
                .close("subSection");
        if (!h.offers.isEmpty()) {
            x.open("subSection").el("id", "webextra_specials").el("name", "Special offers")
                    .cdata("description", "<p>Offers at " + Xml.escape(h.name) + "</p>").open("specials");
            for (Data.Offer o : h.offers) {
                x.open("special").el("id", o.id).el("name", o.name).cdata("description", o.description)
                        .el("image", q.server.url(o.image)).el("promoCode", o.promoCode).close("special");
            }
            x.close("specials").close("subSection");
        }
        q.xml(x.close("subSections").close("hotel"));
    }

    /** One destination: a city, hotel, airport or attraction, with the hotels it stands for. */
    static class Destination {
        String type, display, cityId, stateCode, countryCode, city, country, hotelCode, attractionId;
        List<Data.Hotel> hotels = new ArrayList<>();
    }

    /** Every destination of the data, grouped by type as the suggestion list shows them. */
    static List<Destination> destinations(Data d) {
        List<Destination> all = new ArrayList<>();
        for (Data.City c : d.cities) {
            Destination dest = destination(d, "CITY_STATE_COUNTRY", c, c.lat, c.lng);
            dest.display = cityDisplay(d, c);
            all.add(dest);
        }
        for (Data.Hotel h : d.hotels) {
            Data.City c = d.city(h.cityId);
            Destination dest = destination(d, "PROPERTY", c, h.lat, h.lng);
            dest.display = h.name + ", " + cityDisplay(d, c);
            dest.hotelCode = h.code;
            dest.hotels.clear();
            dest.hotels.add(h);
            all.add(dest);
        }
        for (Data.Place p : d.airports) {
            Data.City c = d.city(p.cityId);
            Destination dest = destination(d, "AIRPORT", c, p.lat, p.lng);
            dest.display = p.name + " (" + p.id + "), " + cityDisplay(d, c);
            all.add(dest);
        }
        for (Data.Place p : d.attractions) {
            Data.City c = d.city(p.cityId);
            Destination dest = destination(d, "ATTRACTION", c, p.lat, p.lng);
            dest.display = p.name + ", " + cityDisplay(d, c);
            dest.attractionId = p.id;
            all.add(dest);
        }
        return all;
    }

    private static Destination destination(Data d, String type, Data.City c, double lat, double lng) {
        Destination dest = new Destination();
        dest.type = type;
        dest.cityId = c.id;
        dest.city = c.name;
        dest.stateCode = c.state;
        dest.countryCode = c.country;
        dest.country = d.countryName(c.country);
        dest.hotels = near(d, c.id, lat, lng);
        return dest;
    }

    private static String cityDisplay(Data d, Data.City c) {
        return c.name + (c.state.isEmpty() ? "" : ", " + c.state) + ", " + d.countryName(c.country);
    }

    /** The hotels of a city, nearest to a point first. */
    private static List<Data.Hotel> near(Data d, String cityId, double lat, double lng) {
        List<Data.Hotel> hotels = new ArrayList<>();
        for (Data.Hotel h : d.hotels) {
            if (h.cityId.equals(cityId)) hotels.add(h);
        }
        hotels.sort(Comparator.comparingDouble(h -> km(lat, lng, h.lat, h.lng)));
        return hotels;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double a = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /** The destinations whose display has a word starting with the text (or whose airport code it is). */
    static List<Destination> matching(Data d, String text) {
        String t = Data.fold(text);
        List<Destination> found = new ArrayList<>();
        if (t.isEmpty()) {
            return found;
        }
        for (Destination dest : destinations(d)) {
            String display = Data.fold(dest.display);
            boolean match = false;
            for (int i = display.indexOf(t); i >= 0 && !match; i = display.indexOf(t, i + 1)) {
                match = i == 0 || !Character.isLetterOrDigit(display.charAt(i - 1));
            }
            if (match) found.add(dest);
        }
        return found;
    }

    /** Suggestions as a bare JSON array of SearchLocation. */
    static void suggest(Server.Req q) {
        int max = 15;
        try {
            max = Integer.parseInt(q.p("maxResults"));
        } catch (NumberFormatException e) {
            // the default
        }
        JsonArray rows = new JsonArray();
        for (Destination dest : matching(q.data, q.p("city"))) {
            if (rows.size() == max) break;
            JsonObject o = new JsonObject();
            o.addProperty("cityId", dest.cityId);
            o.addProperty("city", dest.city);
            o.addProperty("stateCode", dest.stateCode);
            o.addProperty("country", dest.country);
            o.addProperty("countryCode", dest.countryCode);
            o.addProperty("attractionId", dest.attractionId);
            o.addProperty("hotelCode", dest.hotelCode);
            o.addProperty("defaultToBrandSearch", false);
            // The app URL-decodes the display twice; the names of the data hold no '%' or '+'.
            o.addProperty("display", dest.display);
            o.addProperty("searchType", dest.type);
            o.addProperty("isCategoryLabel", false);
            rows.add(o);
        }
        q.json(200, rows.toString());
    }

    /** A hotel search as the booking form, the web pages and the deep links send it. */
    static class Search {
        String destination;
        List<Data.Hotel> hotels = new ArrayList<>();
        LocalDate checkIn, checkOut;
        int nights;
        int[] adults, children;
        boolean points;
        Data.Discount plan;
        Data.Discount corporate;
        String promo = "";
        /** The error that stops the search, with the form field at fault. */
        String error, field;

        int rooms() {
            return adults.length;
        }

        /** Discount in percent at this hotel: a promotion code of its offers, else the corporate or rate plan's. */
        int discount(Data.Hotel h) {
            if (points) return 0;
            for (Data.Offer o : h.offers) {
                if (!promo.isEmpty() && o.promoCode.equalsIgnoreCase(promo)) return o.discount;
            }
            return corporate != null ? corporate.discount : plan.discount;
        }

        String rateName(Data.Hotel h) {
            if (points) return "Reward night";
            for (Data.Offer o : h.offers) {
                if (!promo.isEmpty() && o.promoCode.equalsIgnoreCase(promo)) return o.name;
            }
            return corporate != null ? corporate.name + " corporate rate" : plan.name;
        }

        int guests() {
            int n = 0;
            for (int i = 0; i < adults.length; i++) n += adults[i] + children[i];
            return n;
        }

        void fail(String field, String message) {
            if (error == null) {
                this.field = field;
                this.error = message;
            }
        }
    }

    static Search search(Server.Req q) {
        Data d = q.data;
        Search s = new Search();
        String codes = first(q, "rateSearchForm.hotelCodes", "rateSearchForm.hotelCode", "hotelCode");
        String cityId = first(q, "citySearchForm.cityId", "rateSearchForm.cityId");
        String text = first(q, "citySearchForm.city", "city");
        String lat = first(q, "citySearchForm.latitude", "mobileAppLatitude");
        String lng = first(q, "citySearchForm.longitude", "mobileAppLongitude");
        if (!codes.isEmpty()) {
            for (String code : codes.split(",")) {
                Data.Hotel h = d.hotel(code);
                if (h != null) s.hotels.add(h);
            }
            s.destination = s.hotels.isEmpty() ? codes : s.hotels.get(0).name;
        } else if (cityId.matches("[0-9]+") && d.city(cityId) != null) {
            Data.City c = d.city(cityId);
            s.destination = cityDisplay(d, c);
            s.hotels = near(d, c.id, c.lat, c.lng);
        } else if (!text.isEmpty()) {
            s.destination = text;
            List<Destination> found = matching(d, text);
            Destination best = null;
            for (Destination dest : found) {
                if (Data.fold(dest.display).equals(Data.fold(text))) best = dest;
            }
            if (best == null && !found.isEmpty()) best = found.get(0);
            if (best != null) s.hotels = best.hotels;
        } else if (!lat.isEmpty() && !lng.isEmpty()) {
            s.destination = "your location";
            try {
                double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
                for (Data.Hotel h : d.hotels) {
                    if (km(la, lo, h.lat, h.lng) <= 100) s.hotels.add(h);
                }
                s.hotels.sort(Comparator.comparingDouble(h -> km(la, lo, h.lat, h.lng)));
            } catch (NumberFormatException e) {
                s.fail("citySearchForm.city", "Your location could not be read.");
            }
        } else {
            s.fail("citySearchForm.city", "Please enter a destination.");
        }
        if (s.hotels.isEmpty()) {
            s.fail("citySearchForm.city", "We found no hotels for " + s.destination + ".");
        }

        LocalDate today = d.today();
        s.checkIn = date(q.p("rateSearchForm.checkinDate"), today.plusDays(1));
        s.checkOut = date(q.p("rateSearchForm.checkoutDate"), s.checkIn == null ? null : s.checkIn.plusDays(1));
        if (s.checkIn == null || s.checkOut == null) {
            s.fail("rateSearchForm.checkinDate", "Please enter the dates as MM/dd/yyyy.");
        } else if (s.checkIn.isBefore(today)) {
            s.fail("rateSearchForm.checkinDate", "The check-in date cannot be in the past.");
        } else if (!s.checkOut.isAfter(s.checkIn)) {
            s.fail("rateSearchForm.checkoutDate", "The check-out date must be after the check-in date.");
        } else if (s.checkOut.isAfter(today.plusYears(3))) {
            s.fail("rateSearchForm.checkoutDate", "Reservations can be made up to three years ahead.");
        } else if (s.checkOut.toEpochDay() - s.checkIn.toEpochDay() > 30) {
            s.fail("rateSearchForm.checkoutDate", "Online reservations are limited to 30 nights.");
        }
        if (s.checkIn != null && s.checkOut != null) {
            s.nights = (int) (s.checkOut.toEpochDay() - s.checkIn.toEpochDay());
        }

        int rooms = number(q.p("rateSearchForm.numberRooms"), 1);
        if (rooms < 1 || rooms > 9) {
            s.fail("rateSearchForm.numberRooms", "Please choose from 1 to 9 rooms.");
            rooms = 1;
        }
        s.adults = new int[rooms];
        s.children = new int[rooms];
        for (int i = 0; i < rooms; i++) {
            s.adults[i] = number(first(q, "rateSearchForm.occupancyForms[" + i + "].numberAdults",
                    "rateSearchForm.occupancyForm[" + i + "].numberAdults"), 1);
            s.children[i] = number(first(q, "rateSearchForm.occupancyForms[" + i + "].numberChildren",
                    "rateSearchForm.occupancyForm[" + i + "].numberChildren"), 0);
            if (s.adults[i] < 1 || s.adults[i] > 4 || s.children[i] < 0 || s.children[i] > 4) {
                s.fail("rateSearchForm.occupancyForms[" + i + "].numberAdults",
                        "Each room takes 1 to 4 adults and up to 4 children.");
            }
        }

        s.points = "true".equals(q.p("rateSearchForm.redemptionSearch"));
        String rmc = q.p("rateSearchForm.rmcCode").isEmpty() ? "LOWESTWB" : q.p("rateSearchForm.rmcCode");
        for (Data.Discount p : d.ratePlans) {
            if (p.code.equals(rmc)) s.plan = p;
        }
        if (s.plan == null) {
            s.fail("rateSearchForm.rmcCode", "The rate " + rmc + " is not available.");
            s.plan = d.ratePlans.get(0);
        }
        String corp = q.p("rateSearchForm.corporateAccountID");
        if (!corp.isEmpty()) {
            for (Data.Discount c : d.corporateAccounts) {
                if (c.code.equalsIgnoreCase(corp)) s.corporate = c;
            }
            if (s.corporate == null) {
                s.fail("rateSearchForm.corporateAccountID", "The corporate ID " + corp + " is not valid.");
            }
        }
        s.promo = first(q, "rateSearchForm.promotionalCode", "promotionalCode");
        if (!s.promo.isEmpty()) {
            List<Data.Hotel> offering = new ArrayList<>();
            for (Data.Hotel h : s.hotels) {
                for (Data.Offer o : h.offers) {
                    if (o.promoCode.equalsIgnoreCase(s.promo)) offering.add(h);
                }
            }
            if (offering.isEmpty()) {
                s.fail("rateSearchForm.promotionalCode", "The promotional code " + s.promo + " is not valid for " + s.destination + ".");
            } else {
                s.hotels = offering;
            }
        }
        return s;
    }

    /** The first parameter of these names that is not empty. */
    static String first(Server.Req q, String... names) {
        for (String name : names) {
            if (!q.p(name).isEmpty()) return q.p(name);
        }
        return "";
    }

    private static LocalDate date(String text, LocalDate fallback) {
        if (text.isEmpty()) return fallback;
        try {
            return LocalDate.parse(text, FORM_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int number(String text, int fallback) {
        try {
            return text.isEmpty() ? fallback : Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
