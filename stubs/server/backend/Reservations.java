// Stands in for the app's backend: the reservation endpoints of the replacement server (a local
// server for runs and tests): upcoming and past stays, details, look-up and the two cancel steps.
package backend;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

class Reservations {

    static final DateTimeFormatter DISPLAY_DATE = DateTimeFormatter.ofPattern("EEE, MMM d, yyyy", Locale.US);

    static void register(Server s) {
        s.route("/mapp/myaccount/secure/myCurrentReservations.do", q -> list(q, false));
        s.route("/mapp/myaccount/secure/viewRecentStayDetail.do", q -> list(q, true));
        s.route("/mapp/myaccount/secure/myReservationsAction.do", Reservations::details);
        s.route("/mapp/reservation/secure/adjustment/search.do", Reservations::lookup);
        s.route("/mapp/reservation/secure/cancel/entrance.do", Reservations::cancelEntrance);
        s.route("/mapp/reservation/secure/cancel/commit.do", Reservations::cancelCommit);
    }

    static String money(String symbol, double amount) {
        return symbol + new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    /** One reservation element as ConfirmedReservationParser reads it. */
    static void write(Server.Req q, Xml x, Data.Reservation r) {
        Data d = q.data;
        Data.Hotel h = d.hotel(r.hotel);
        String in = d.checkIn(r).format(DISPLAY_DATE);
        String out = d.checkOut(r).format(DISPLAY_DATE);
        boolean cancel = d.canCancel(r);
        int adults = 0, children = 0;
        for (Data.Room room : r.rooms) {
            adults += room.adults;
            children += room.children;
        }
        String summary = r.nights + (r.nights == 1 ? " night, " : " nights, ") + r.rooms.size()
                + (r.rooms.size() == 1 ? " room, " : " rooms, ") + adults + (adults == 1 ? " adult" : " adults")
                + (children > 0 ? ", " + children + (children == 1 ? " child" : " children") : "")
                + (r.cancelled ? ". Cancelled." : "");
        String policy = "<p>" + Xml.escape(rateName(r)) + ".</p><p>"
                + (r.cancelAllowed
                        ? "Cancel by 6 pm hotel time on " + d.checkIn(r).minusDays(h.cancelDays).format(DISPLAY_DATE)
                                + " to avoid a charge of one night."
                        : "This rate cannot be changed or cancelled.")
                + "</p><p>Check-in from 3 pm, check-out by 12 noon.</p>";
        x.open("reservation")
                .el("reservationNumber", r.number)
                .el("hotelCode", h.code).el("hotelName", h.name).el("thumbnail", q.server.url(h.thumbnail))
                .el("hotelAddress", h.address).el("hotelPhone", h.phone).el("hotelBrandCode", h.brandCode)
                .el("hotelLatitude", h.lat).el("hotelLongitude", h.lng)
                .el("checkInDate", in).el("checkOutDate", out)
                .el("totalCost", money(h.currencySymbol, d.totalCost(r)))
                .el("currencySymbol", h.currencySymbol).el("currencyType", h.currency)
                .el("totalPoints", d.totalPoints(r))
                .el("cancelAllowed", cancel)
                .el("cancelMessage", "Do you want to cancel reservation " + r.number + " at " + h.name + " (" + in + " - " + out + ")?")
                .cdata("policyDescription", policy)
                .el("reservationSummary", summary)
                .el("hideCost", false)
                .el("readOnly", r.cancelled || d.isPast(r))
                .el("editable", false)
                .open("rooms");
        int n = 1;
        for (Data.Room room : r.rooms) {
            Data.RoomType type = d.roomType(h, room.type);
            x.open("room").el("label", "Room " + n++)
                    .el("occupants", room.adults + (room.adults == 1 ? " adult" : " adults")
                            + (room.children > 0 ? ", " + room.children + (room.children == 1 ? " child" : " children") : ""))
                    .el("bedType", type.bed).el("roomType", type.type)
                    .el("guestName", room.guest == null ? r.firstName + " " + r.lastName : room.guest)
                    .el("checkInDate", in).el("checkOutDate", out)
                    .el("cancelAllowed", cancel).el("adjustAllowed", false)
                    .close("room");
        }
        x.close("rooms").close("reservation");
    }

    static String rateName(Data.Reservation r) {
        if (r.points) return "Reward night, paid with points";
        return r.ratePlan == null ? "Best Available Rate" : r.ratePlan;
    }

    static String doc(Server.Req q, List<Data.Reservation> list) {
        Xml x = new Xml().open("reservations");
        for (Data.Reservation r : list) {
            write(q, x, r);
        }
        return x.close("reservations").toString();
    }

    /** The upcoming or past stays of the signed-in member; cancelled stays are in neither. */
    static void list(Server.Req q, boolean past) {
        Data.Account a = q.account();
        if (a == null) {
            q.xml(Xml.error("reservations", "Please sign in to see your reservations."));
            return;
        }
        List<Data.Reservation> list = new ArrayList<>();
        for (Data.Reservation r : q.data.reservations) {
            if (a.id.equals(r.account) && !r.cancelled && q.data.isPast(r) == past) {
                list.add(r);
            }
        }
        Comparator<Data.Reservation> byDate = Comparator.comparing(q.data::checkIn);
        list.sort(past ? byDate.reversed() : byDate);
        q.xml(doc(q, list));
    }

    /** One upcoming stay of the member (or one this session looked up). */
    static void details(Server.Req q) {
        Data.Reservation r = q.data.reservation(q.p("confNo"));
        if (r == null || !mayView(q, r)) {
            q.xml(Xml.error("reservations", "We could not find reservation " + q.p("confNo") + "."));
            return;
        }
        q.session.reservations.add(r.number);
        q.xml(doc(q, List.of(r)));
    }

    private static boolean mayView(Server.Req q, Data.Reservation r) {
        Data.Account a = q.account();
        return (a != null && a.id.equals(r.account)) || q.session.reservations.contains(r.number);
    }

    /** Look-up by the guest's first and last name and a confirmation or itinerary number. */
    static void lookup(Server.Req q) {
        String conf = q.p("confNo");
        List<Data.Reservation> found = new ArrayList<>();
        boolean cancelled = false;
        for (Data.Reservation r : q.data.reservations) {
            if ((r.number.equals(conf) || conf.equals(r.itinerary))
                    && Data.fold(r.firstName).equals(Data.fold(q.p("firstName")))
                    && Data.fold(r.lastName).equals(Data.fold(q.p("lastName")))) {
                if (r.cancelled) {
                    cancelled = true;
                } else {
                    found.add(r);
                }
            }
        }
        if (found.isEmpty()) {
            q.xml(Xml.error("reservations", cancelled
                    ? "Reservation " + conf + " has been cancelled."
                    : "We could not find a reservation with this confirmation number and name. Please check them and try again."));
            return;
        }
        for (Data.Reservation r : found) {
            q.session.reservations.add(r.number);
        }
        q.xml(doc(q, found));
    }

    /** Checks the reservation can be cancelled and keeps it for the second step. */
    static void cancelEntrance(Server.Req q) {
        q.session.pendingCancel = null;
        Data.Reservation r = q.data.reservation(q.p("itinNo"));
        String error = cancelError(q, r, q.p("itinNo"));
        if (error != null) {
            q.xml(Xml.error("cancel", error));
            return;
        }
        q.session.pendingCancel = r.number;
        q.xml(new Xml().open("cancel").empty("mobileErrors").el("reservationNumber", r.number).close("cancel"));
    }

    /** Cancels the reservation of the first step; points spent on it go back to the member. */
    static void cancelCommit(Server.Req q) {
        Data.Reservation r = q.data.reservation(q.session.pendingCancel);
        q.session.pendingCancel = null;
        String error = r == null ? "Please start the cancellation again." : cancelError(q, r, r.number);
        if (error != null) {
            q.xml(Xml.error("cancel", error));
            return;
        }
        r.cancelled = true;
        Data.Account owner = r.account == null ? null : q.data.accountById(r.account);
        if (owner != null && r.points) {
            q.data.addTransaction(owner, "Points returned for cancelled reservation " + r.number,
                    q.data.totalPoints(r), "Cancelled reward night");
        }
        q.xml(new Xml().open("cancel").empty("mobileErrors").el("reservationNumber", r.number)
                .el("cancellationNumber", "CX" + r.number).close("cancel"));
    }

    private static String cancelError(Server.Req q, Data.Reservation r, String number) {
        if (r == null || !mayView(q, r)) {
            return "We could not find reservation " + number + ".";
        }
        if (r.cancelled) {
            return "Reservation " + r.number + " has already been cancelled.";
        }
        if (!q.data.canCancel(r)) {
            return "Reservation " + r.number + " can no longer be cancelled online. Please call the hotel.";
        }
        return null;
    }
}
