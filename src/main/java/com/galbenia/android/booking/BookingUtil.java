/*
 * Builds the booking requests that leave the app. createBookUrl assembles a rate-search URL from
 * the search form's values as a single query string, and it takes each room's occupancy from
 * parallel arrays. addToCalendar reads reservation details from a URI's query parameters and turns
 * them into a calendar insert intent. That intent is started for a result under ADD_EVENT_REQUEST,
 * so the calling activity receives the outcome in its result callback. The two methods share no
 * state beyond the constants.
 */
package com.galbenia.android.booking;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.galbenia.android.CarlsonActivity;
import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.R;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BookingUtil {
    /**
     * Month, day and four-digit year, each zero-padded to its width; the same pattern is used for
     * both check-in and check-out dates.
     */
    private static final String DATE_FORMAT = "MM/dd/yyyy";
    /**
     * Package-visible so that booking code in the same package can match this request code when
     * the calendar result returns.
     */
    static final int ADD_EVENT_REQUEST = 1;

    /**
     * numAdults and numChildren must each hold at least numRooms entries, since the occupancy loop
     * indexes both arrays up to numRooms minus one.
     */
    public static String createBookUrl(
            CarlsonApplication application,
            String id,
            String city,
            String state,
            String country,
            boolean usedAutocomplete,
            SearchLocation.LocationType destinationSearchType,
            Date checkin,
            Date checkout,
            int numRooms,
            int[] numAdults,
            int[] numChildren,
            String hotelCodes,
            String latitude,
            String longitude,
            SearchOption.SearchOptionType searchOptionType,
            String searchOptionValue,
            boolean forRedemption) {
        final StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(application.getFullSite());
        urlBuilder.append("/mweb/reservation/cityRateSearch.do?inMobileApp=true");
        urlBuilder.append("&language=");
        urlBuilder.append(application.getLangCode());
        urlBuilder.append("&citySearchForm.cityId=");
        // An id that contains any non-digit character is sent as the single character 0 instead of
        // the id itself.
        urlBuilder.append(TextUtils.isDigitsOnly(id) ? id : '0');
        urlBuilder.append("&citySearchForm.city=");
        // The city is URL-encoded, but the state and country added below are appended exactly as
        // given.
        urlBuilder.append(URLEncoder.encode(city));
        urlBuilder.append("&citySearchForm.usedAutocomplete=");
        urlBuilder.append(Boolean.toString(usedAutocomplete));
        urlBuilder.append("&rateSearchForm.checkinDate=");
        urlBuilder.append(DateFormat.format(DATE_FORMAT, checkin));
        urlBuilder.append("&rateSearchForm.checkoutDate=");
        urlBuilder.append(DateFormat.format(DATE_FORMAT, checkout));
        urlBuilder.append("&rateSearchForm.numberRooms=");
        urlBuilder.append(numRooms);

        if (!TextUtils.isEmpty(state)) {
            urlBuilder.append("&citySearchForm.state=");
            urlBuilder.append(state);
        }

        if (!TextUtils.isEmpty(country)) {
            urlBuilder.append("&citySearchForm.country=");
            urlBuilder.append(country);
        }

        // One pair of parameters per room, indexed from zero; for example, numRooms 2, numAdults
        // {2,1} and numChildren {0,1} give occupancyForms[0].numberAdults=2, [0].numberChildren=0,
        // [1].numberAdults=1 and [1].numberChildren=1.
        for (int i = 0; i < numRooms; i++) {
            urlBuilder.append("&rateSearchForm.occupancyForms[");
            urlBuilder.append(i);
            urlBuilder.append("].numberAdults=");
            urlBuilder.append(numAdults[i]);
            urlBuilder.append("&rateSearchForm.occupancyForms[");
            urlBuilder.append(i);
            urlBuilder.append("].numberChildren=");
            urlBuilder.append(numChildren[i]);
        }


        // The parameter name is always sent, with an empty value when no search type is given.
        urlBuilder.append("&rateSearchForm.destinationSearchType=");
        if (destinationSearchType != null) {
            urlBuilder.append(destinationSearchType.toString());
        }

        // Like the search type, hotelCodes is always present as a key and is encoded only when it
        // is non-empty.
        urlBuilder.append("&rateSearchForm.hotelCodes=");
        if (!TextUtils.isEmpty(hotelCodes)) {
            urlBuilder.append(URLEncoder.encode(hotelCodes));
        }


        // If no city/state info was selected, pass along lat/long
        //--Latitude
        String lat = "";
        // Coordinates are used only when both id and city are empty, so a search with a city name
        // or id sends empty latitude and longitude values even when coordinates are supplied.
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(latitude))
                lat = latitude;
        }

        //--Longitude
        String lng = "";
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(city)) {
            if (!TextUtils.isEmpty(longitude))
                lng = longitude;
        }

        String rmc = "";
        String pac = "";
        String cid = "";
        // At most one of the three option values is filled. A corporate ID or promotion code uses
        // the encoded searchOptionValue, which must be non-null for those two types because
        // URLEncoder.encode rejects null. Every other type takes its fixed RMC code and ignores
        // searchOptionValue.
        if (searchOptionType != null) {
            switch (searchOptionType) {
                case CORPID:
                    cid = URLEncoder.encode(searchOptionValue);
                    break;
                case PAC:
                    pac = URLEncoder.encode(searchOptionValue);
                    break;
                default:
                    // Anything other than Promotion Code or Corporate ID goes in as the RMC here.
                    rmc = searchOptionType.getRmcCode();
                    break;
            }
        }

        if (forRedemption) {
            urlBuilder.append("&rateSearchForm.redemptionSearch=true");
        } else {
            urlBuilder.append("&rateSearchForm.redemptionSearch=false");
        }
        // All three option parameters are always sent, with empty values for the two that were not
        // chosen.
        urlBuilder.append("&rateSearchForm.rmcCode=");
        urlBuilder.append(rmc);

        urlBuilder.append("&rateSearchForm.promotionalCode=");
        urlBuilder.append(pac);

        urlBuilder.append("&rateSearchForm.corporateAccountID=");
        urlBuilder.append(cid);

        urlBuilder.append("&citySearchForm.latitude=");
        urlBuilder.append(lat);
        urlBuilder.append("&citySearchForm.longitude=");
        urlBuilder.append(lng);
        // Fixed flags close every URL, including the request for errors to come back as JSON.
        urlBuilder.append("&citySearchForm.singleTermSearch=true&citySearchForm.singleSearchDisabled=false&newSearch=true&returnErrorsAsJson=true");


        return urlBuilder.toString();
    }

    /**
     * Takes a URI whose query parameters carry the reservation details; any parameter may be
     * absent, and each absent or empty one is skipped.
     */
    public static void addToCalendar(CarlsonActivity activity, Uri uri) {
        // Starts from an insert into calendar events with availability set to free, so the stay is
        // not shown as a busy block.
        final Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);

        // getQueryParameter returns the decoded value, or null when the key is missing, and
        // TextUtils.isEmpty treats null as empty in the checks below.
        String hotelName = uri.getQueryParameter("hotelName");
        String addressLine1 = uri.getQueryParameter("addressLine1");
        String addressLine2 = uri.getQueryParameter("addressLine2");
        String addressLine3 = uri.getQueryParameter("addressLine3");
        String addressLine4 = uri.getQueryParameter("addressLine4");
        String addressLine5 = uri.getQueryParameter("addressLine5");
        String checkinPlain = uri.getQueryParameter("checkIn");
        String checkinFormatted = uri.getQueryParameter("checkInFormatted");
        String checkoutPlain = uri.getQueryParameter("checkOut");
        String checkoutFormatted = uri.getQueryParameter("checkOutFormatted");
        String confNo = uri.getQueryParameter("confNo");
        String hotelPhone = uri.getQueryParameter("hotelPhone");
        String numRoomsString = uri.getQueryParameter("numRooms");
        String roomDesc = uri.getQueryParameter("roomDesc");
        String totalCost = uri.getQueryParameter("totalCost");
        String hotelUri = uri.getQueryParameter("hotelUri");

        // Expects an ISO-style timestamp with a numeric zone offset, such as 2T15:00:00-0500
        // preceded by a four-digit year and month and day separated by dashes; Z here accepts
        // offsets like -0500.
        final SimpleDateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        if (!TextUtils.isEmpty(checkinPlain)) {
            try {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, inputDateFormat.parse(checkinPlain).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(checkoutPlain)) {
            try {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, inputDateFormat.parse(checkoutPlain).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        StringBuilder description = new StringBuilder();
        StringBuilder address = new StringBuilder();

        // The description is built as labelled lines in a fixed order: confirmation number, hotel
        // name, address, phone, dates, rooms, room type and cost.
        if (!TextUtils.isEmpty(confNo)) {
            description.append(activity.getString(R.string.ConfirmationNumber)).append(": ").append(confNo);
        }

        if (!TextUtils.isEmpty(hotelName)) {
            intent.putExtra(CalendarContract.Events.TITLE, hotelName);
            description.append('\n').append(activity.getString(R.string.HotelName)).append(": ").append(hotelName);
        }

        // Lines two to five are joined by newlines only when line one is present; without line
        // one, the address stays empty even if later lines exist.
        if (!TextUtils.isEmpty(addressLine1)) {
            address.append(addressLine1);

            if (!TextUtils.isEmpty(addressLine2)) {
                address.append('\n').append(addressLine2);
            }

            if (!TextUtils.isEmpty(addressLine3)) {
                address.append('\n').append(addressLine3);
            }

            if (!TextUtils.isEmpty(addressLine4)) {
                address.append('\n').append(addressLine4);
            }

            if (!TextUtils.isEmpty(addressLine5)) {
                address.append('\n').append(addressLine5);
            }
        }

        // The location extra is always set, even as an empty string when there is no first address
        // line.
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, address.toString());

        if (address.length() > 0) {
            description.append('\n').append(activity.getString(R.string.HotelAddress)).append(": ").append(address.toString());
        }

        if (!TextUtils.isEmpty(hotelPhone)) {
            description.append('\n').append(activity.getString(R.string.HotelPhone)).append(": ").append(hotelPhone);
        }

        if (!TextUtils.isEmpty(checkinFormatted)) {
            description.append('\n').append(activity.getString(R.string.CheckInDate)).append(": ").append(checkinFormatted);
        }

        if (!TextUtils.isEmpty(checkoutFormatted)) {
            description.append('\n').append(activity.getString(R.string.CheckOutDate)).append(": ").append(checkoutFormatted);
        }

        if (!TextUtils.isEmpty(numRoomsString)) {
            description.append('\n').append(activity.getString(R.string.NumberOfRooms)).append(": ").append(numRoomsString);
        }

        if (!TextUtils.isEmpty(roomDesc)) {
            description.append('\n').append(activity.getString(R.string.RoomType)).append(": ").append(roomDesc);
        }

        if (!TextUtils.isEmpty(totalCost)) {
            description.append('\n').append(activity.getString(R.string.TotalRoomCost)).append(": ").append(totalCost);
        }

        // The disclaimer is appended after a blank line whatever other fields are present, so the
        // description is never empty.
        description.append("\n\n*").append(activity.getString(R.string.CalendarDisclaimer));

        intent.putExtra(CalendarContract.Events.DESCRIPTION, description.toString());

        TextUtils.isEmpty(hotelUri);

        // The calendar app's reply arrives in the activity's result callback tagged with
        // ADD_EVENT_REQUEST.
        activity.startActivityForResult(intent, ADD_EVENT_REQUEST);
    }
}
