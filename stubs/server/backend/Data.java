// Stands in for the app's backend: the data of the replacement server (a local server for runs and
// tests), read from data.json and changed in memory by the requests of a run.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Everything the server holds. Field names are those of data.json. */
class Data {

    static final String FILE = "backend/data.json";
    static final DateTimeFormatter US_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    Map<String, String> tiers;
    List<String> languages;
    List<EnrollmentCode> enrollmentCodes;
    List<Discount> ratePlans;
    List<Discount> corporateAccounts;
    List<Account> accounts;
    List<Reservation> reservations;
    List<City> cities;
    List<Place> airports;
    List<Place> attractions;
    List<Hotel> hotels;
    List<Code> categories;
    List<Country> countries;
    List<String> restrictedCountries;
    List<Code> creditCards;
    List<Code> airlines;
    List<Region> regions;
    Map<String, String> pages;
    Map<String, JsonObject> extras;

    /** The day relative dates ("+21") count from. */
    transient LocalDate today;

    static class EnrollmentCode { String code; int points; }

    static class Discount { String code; String name; int discount; }

    static class Code { String code; String name; }

    static class Country { String code; String name; String phonePrefix; }

    static class Region { String id; String name; List<String> countries; double lat; double lng; }

    static class City { String id; String name; String state; String country; double lat; double lng; }

    static class Place { String id; String name; String cityId; double lat; double lng; }

    static class Account {
        String id, email, password, loyaltyNo;
        boolean activated = true;
        String title = "", firstName = "", lastName = "", address1 = "", address2 = "", address3 = "";
        String city = "", state = "", postal = "", country = "", areaCode = "", phoneNumber = "";
        String preferredLanguage = "en", earningPreference = "points", airline = "", freqFlyerNumber = "";
        boolean emailSpecialOffers, paperless;
        int points;
        String tierKey = "1", tierExp, status = "OPEN", alertMessage;
        boolean business, charity;
        List<String> favoriteHotels = new ArrayList<>();
        List<Favorite> favoriteActivities = new ArrayList<>();
        List<Favorite> favoriteDestinations = new ArrayList<>();
        Card card;
        List<String> rememberMeTokens = new ArrayList<>();
        List<Transaction> transactions = new ArrayList<>();
        List<Statement> linkedStatements = new ArrayList<>();
    }

    static class Favorite { String id; String name; boolean selected; }

    static class Card { String type, number, expMonth, expYear; }

    static class Statement { String loyaltyNumber; List<Transaction> transactions = new ArrayList<>(); }

    static class Transaction {
        String postedDate, comments;
        int points;
        List<Award> awardDetails = new ArrayList<>();
    }

    static class Award { String description; int pointsQuantity; }

    static class Reservation {
        String number, itinerary, account, firstName, lastName, email, hotel, checkIn, ratePlan;
        int nights;
        boolean points, cancelled;
        boolean cancelAllowed = true;
        int discount;
        List<Room> rooms = new ArrayList<>();
    }

    static class Room { String type; int adults = 1; int children; String guest; }

    static class Hotel {
        String code, name, brandCode, brand, cityId, address, phone, currency, currencySymbol, description, thumbnail;
        double lat, lng;
        int cancelDays;
        List<String> images = new ArrayList<>();
        List<RoomType> rooms = new ArrayList<>();
        List<Section> sections = new ArrayList<>();
        List<Offer> offers = new ArrayList<>();
    }

    static class RoomType { String type; String bed; double rate; int points; }

    static class Section { String id; String name; String description; String image; }

    static class Offer { String id; String name; String description; String image; String promoCode; int discount; }

    /** Reads data.json from the class path (test resources), or from the source tree. */
    static Data load() {
        try (InputStream in = open()) {
            Data data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Data.class);
            data.today = LocalDate.now();
            return data;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + FILE, e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Data.class.getClassLoader().getResourceAsStream(FILE);
        if (in != null) {
            return in;
        }
        Path path = Paths.get("stubs/server").resolve(FILE);
        return Files.newInputStream(path);
    }

    /** A date of the data: yyyy-MM-dd, or +N / -N days from today. */
    LocalDate date(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        if (value.startsWith("+") || value.startsWith("-")) {
            return today.plusDays(Long.parseLong(value.startsWith("+") ? value.substring(1) : value));
        }
        return LocalDate.parse(value);
    }

    // ---- look-ups

    Account accountById(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) return a;
        }
        return null;
    }

    /** The account signing in with this id: its e-mail address or its member number. */
    Account accountByLogin(String userId) {
        if (userId == null || userId.trim().isEmpty()) return null;
        String id = userId.trim();
        for (Account a : accounts) {
            if (a.activated && (id.equalsIgnoreCase(a.email) || id.equals(a.loyaltyNo))) return a;
        }
        return null;
    }

    Account accountByEmail(String email) {
        for (Account a : accounts) {
            if (a.email != null && !a.email.isEmpty() && a.email.equalsIgnoreCase(email.trim())) return a;
        }
        return null;
    }

    Account accountByLoyaltyNo(String no) {
        for (Account a : accounts) {
            if (a.loyaltyNo != null && !a.loyaltyNo.isEmpty() && a.loyaltyNo.equals(no.trim())) return a;
        }
        return null;
    }

    Account accountByToken(String token) {
        for (Account a : accounts) {
            if (a.rememberMeTokens.contains(token)) return a;
        }
        return null;
    }

    Hotel hotel(String code) {
        if (code == null) return null;
        for (Hotel h : hotels) {
            if (h.code.equalsIgnoreCase(code.trim())) return h;
        }
        return null;
    }

    City city(String id) {
        for (City c : cities) {
            if (c.id.equals(id)) return c;
        }
        return null;
    }

    String countryName(String code) {
        for (Country c : countries) {
            if (c.code.equals(code)) return c.name;
        }
        return code;
    }

    Country country(String code) {
        for (Country c : countries) {
            if (c.code.equals(code)) return c;
        }
        return null;
    }

    Reservation reservation(String number) {
        if (number == null) return null;
        for (Reservation r : reservations) {
            if (r.number.equals(number.trim())) return r;
        }
        return null;
    }

    RoomType roomType(Hotel hotel, String type) {
        for (RoomType t : hotel.rooms) {
            if (t.type.equals(type)) return t;
        }
        return hotel.rooms.get(0);
    }

    String tierName(String key) {
        String name = tiers.get(key);
        return name == null ? tiers.get("1") : name;
    }

    /** Every image path named in the data, served by the image handler. */
    Set<String> imagePaths() {
        Set<String> paths = new LinkedHashSet<>();
        for (Hotel h : hotels) {
            paths.add(h.thumbnail);
            paths.addAll(h.images);
            for (Section s : h.sections) {
                if (s.image != null) paths.add(s.image);
            }
            for (Offer o : h.offers) {
                if (o.image != null) paths.add(o.image);
            }
        }
        return paths;
    }

    // ---- derived values of a reservation

    LocalDate checkIn(Reservation r) {
        return date(r.checkIn);
    }

    LocalDate checkOut(Reservation r) {
        return date(r.checkIn).plusDays(r.nights);
    }

    boolean isPast(Reservation r) {
        return !checkOut(r).isAfter(today());
    }

    /** Whether the stay can still be cancelled today: not past, not cancelled, allowed by its rate and hotel deadline. */
    boolean canCancel(Reservation r) {
        Hotel h = hotel(r.hotel);
        return !r.cancelled && r.cancelAllowed && !isPast(r)
                && !today().isAfter(checkIn(r).minusDays(h.cancelDays));
    }

    /** Price of one night in one room, after the reservation's discount. */
    double nightlyRate(Reservation r, Room room) {
        double rate = roomType(hotel(r.hotel), room.type).rate;
        return Math.round(rate * (100 - r.discount)) / 100.0;
    }

    double totalCost(Reservation r) {
        if (r.points) return 0;
        double total = 0;
        for (Room room : r.rooms) {
            total += nightlyRate(r, room) * r.nights;
        }
        return total;
    }

    int totalPoints(Reservation r) {
        if (!r.points) return 0;
        int total = 0;
        for (Room room : r.rooms) {
            total += roomType(hotel(r.hotel), room.type).points * r.nights;
        }
        return total;
    }

    LocalDate today() {
        return today;
    }

    // ---- new records

    String nextLoyaltyNo() {
        long max = 600100200300L;
        for (Account a : accounts) {
            if (a.loyaltyNo != null && !a.loyaltyNo.isEmpty()) max = Math.max(max, Long.parseLong(a.loyaltyNo));
            for (Statement s : a.linkedStatements) max = Math.max(max, Long.parseLong(s.loyaltyNumber));
        }
        return Long.toString(max + 1);
    }

    String nextReservationNo() {
        long max = 41920000L;
        for (Reservation r : reservations) {
            max = Math.max(max, Long.parseLong(r.number));
        }
        return Long.toString(max + 1);
    }

    String nextAccountId() {
        return "account" + (accounts.size() + 1);
    }

    void addTransaction(Account a, String comments, int points, String award) {
        Transaction t = new Transaction();
        t.postedDate = today().toString();
        t.comments = comments;
        t.points = points;
        Award d = new Award();
        d.description = award;
        d.pointsQuantity = points;
        t.awardDetails.add(d);
        a.transactions.add(t);
        a.points += points;
    }

    /** Lower case without accents, for matching typed text ("zurich" finds "Zürich"). */
    static String fold(String s) {
        if (s == null) return "";
        String n = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return n.toLowerCase(Locale.ROOT).trim();
    }

    static Map<String, Integer> brandCounts(List<Hotel> hotels) {
        Map<String, Integer> counts = new HashMap<>();
        for (Hotel h : hotels) {
            counts.merge(h.brandCode, 1, Integer::sum);
        }
        return counts;
    }
}
