/*
 * Turns a free-text search into a geocode lookup followed by a form post. startSearch stores the
 * context and calls callService, which encodes the term into a Google geocoding URL and has
 * HttpGetLoader fetch it on a new thread. The callback parses the JSON results into searchTerm,
 * googleResults and v pairs and passes them to doPost on that same thread, against the
 * application's domain. handleResponseDocument turns the XML reply into CustomGeocodeResult
 * objects for the responder. AddressParser separately maps a geocoder JSON object with
 * AddressDetails and Point keys onto an Address.
 */
package com.galbenia.android.net;

import android.content.Context;
import android.location.Address;
import android.util.Log;

import com.galbenia.android.CarlsonApplication;
import com.galbenia.android.models.CustomGeocodeResult;
import com.galbenia.android.util.LogUtil;
import com.galbenia.android.util.StringUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GeocodeRemoteService extends RemoteService<List<CustomGeocodeResult>> {

    /**
     * A new loader replaces this one on every search, and the loader keeps no state of its own.
     */
    private HttpGetLoader httpGetLoader = null;
    /**
     * startSearch sets this before the request starts. The response callback needs it to reach the
     * application domain, so callService must not run first.
     */
    protected Context context;

    public GeocodeRemoteService(RemoteServiceResponder responder) {
        super(responder);
    }

    public void startSearch(Context context, String searchTerm) {
        this.context = context;

        callService(searchTerm);
    }

    private void callService(final String searchTerm) {
        String url = "";
        try {
            // The search term is URL-encoded as UTF-8, so "New York" becomes "New+York" in the
            // address parameter.
            url = "http://maps.googleapis.com/maps/api/geocode/json?address=" +
                URLEncoder.encode(searchTerm, "UTF-8") +
                "&sensor=true";
        } catch (UnsupportedEncodingException e) {
            LogUtil.error(e, true);
        }
        // Form parameters for the follow-up post, a new list for each search. They are filled
        // inside the HTTP callback.
        final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        httpGetLoader = new HttpGetLoader();
        // The callback runs on the loader's background thread, so parsing and doPost also happen
        // off the calling thread.
        httpGetLoader.load(url, new GeocodeCallback() {
            @Override
            public void handleResponse(String responseBody) {

                String formattedAddress = null;
                JSONObject location = null;
                String country = "";
                // Added before parsing, so the post carries the term even when the body is empty
                // or is not valid JSON.
                params.add(new BasicNameValuePair("searchTerm", searchTerm));
                try {

                    // An empty body, which is what a failed request produces, makes this
                    // constructor throw, and the catch below then skips all results.
                    JSONObject json = new JSONObject(responseBody);
                    JSONArray search = json.getJSONArray("results");

                    for ( int i = 0, size = search.length(); i < size; i++ ) {
                        Object result = search.get(i);
                        // Reset for each entry, so values from an earlier result never carry into
                        // an entry that is not a JSONObject.
                        formattedAddress = null;
                        location = null;
                        country = "";
                        if ( result instanceof JSONObject) {

                            JSONObject newResult = (JSONObject)search.get(i);
                            if (newResult.getString("formatted_address") != null) {
                                formattedAddress = newResult.getString("formatted_address");
                            }
                            if(newResult.getJSONObject("geometry").getJSONObject("location") != null) {
                                location = newResult.getJSONObject("geometry").getJSONObject("location");
                            }
                            // Only results typed as a country get a country code. For all other
                            // results the country part stays empty.
                            if (isCountry(newResult)) {
                                country = getCountry(newResult);
                            }
                        }

                        // Entries lacking an address or a location add nothing. A missing key
                        // throws instead and ends the loop, but the pairs added so far are still
                        // posted.
                        if (formattedAddress != null && location != null) {
                            addParam(params, country,
                                location.getDouble("lat"),
                                location.getDouble("lng"),
                                formattedAddress
                            );
                        }
                    }

                } catch (JSONException e) {
                }
                // Appended after all googleResults pairs, so the post ends with v=2 whatever the
                // parse produced.
                params.add(new BasicNameValuePair("v", "2"));
                // The application context is cast to CarlsonApplication to get its domain, so
                // startSearch must be given a context belonging to that application.
                doPost(((CarlsonApplication)context.getApplicationContext()).getDomain() + "/mapp/gmaps/textsearch.do", params);
            }
        });
    }

    /**
     * Reads short_name from each address component in turn, so the result is the value from the
     * last component that has one. Missing or malformed components are skipped, and with no
     * components the result is empty.
     */
    private String getCountry(JSONObject newResult) {
        String country = "";
        JSONArray components = null;
        try {
            components = newResult.getJSONArray("address_components");
        } catch (JSONException jsonException) {
        }
        if (components != null) {
            JSONObject innerObject;
            for (int j=0, jsize = components.length(); j<jsize; j++ ) {
                try {
                    innerObject = components.getJSONObject(j);
                    country = innerObject.getString("short_name");
                } catch (JSONException jsonException) {
                }
            }
        }
        return country;
    }

    /**
     * Returns true once any entry of types equals "country". A missing types array or an
     * unreadable entry counts as not a country.
     */
    private boolean isCountry(JSONObject newResult) {
        boolean isCountry = false;
        JSONArray types = null;
        try {
            types = newResult.getJSONArray("types");
        } catch (JSONException jsonException) {
        }
        if (types == null) {
            return isCountry;
        }
        for (int k=0, ksize = types.length(); k<ksize; k++ ) {
            String type = "";
            try {
                type = types.getString(k);
            } catch (JSONException jsonException) {
            }
            if (type.equals("country")) {
                isCountry = true;
                break;
            }
        }

        return isCountry;
    }

    /**
     * Builds one googleResults value as country,lat,lng,address. For example, "US", 40.7, -74.0
     * and "New York, NY, USA" give US,40.7,-74.0,New York, NY, USA. The address keeps its own
     * commas, so only the first three commas separate fields.
     */
    private void addParam(ArrayList<NameValuePair> params, String country, Double lat, Double lng, String formattedAddress) {

        StringBuilder paramValue = new StringBuilder(country).append(",").append(lat).append(',').append(lng).append(',').append(formattedAddress);
        params.add(new BasicNameValuePair("googleResults", paramValue.toString()));
    }

    /**
     * Each element named result becomes one CustomGeocodeResult. Each child element goes to
     * setValue under its local name, or its node name when there is no local name, with its first
     * child's text, so every child element must have content. The whole list, which may be empty,
     * goes to responder.onResult.
     */
    protected void handleResponseDocument(Document document) {
        NodeList locationNodes = document.getElementsByTagName("result");
        ArrayList<CustomGeocodeResult> geocodePoints = new ArrayList<CustomGeocodeResult>();
        Node node;
        for ( int i =0, size = locationNodes.getLength(); i < size; i++ )
        {
            node = locationNodes.item(i);
            if ( node.getNodeType() == Node.ELEMENT_NODE ){
                NodeList resultProperties = node.getChildNodes();
                CustomGeocodeResult geocodeResult = new CustomGeocodeResult();

                for ( int j=0, jsize = resultProperties.getLength(); j<jsize; j++ )
                {
                    Node prop = resultProperties.item(j);
                    if ( prop.getNodeType() == Node.ELEMENT_NODE ) {
                        geocodeResult.setValue(prop.getLocalName() == null ? prop.getNodeName() : prop
                            .getLocalName(), prop.getFirstChild().getNodeValue());

                    }
                }
                geocodePoints.add(geocodeResult);
            }
        }
        responder.onResult(geocodePoints);

    }

    private class HttpGetLoader {

        /**
         * Starts a new thread for each call. Protocol or IO errors are printed and leave the body
         * empty, and sc.handleResponse runs in every case, on the new thread.
         */
        public void load(final String url, final GeocodeCallback sc) {
            new Thread(new Runnable() {
                public void run() {
                    String responseBody = "";
                    HttpGet httpget = new HttpGet(url);
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResp;
                    try {
                        httpResp = httpClient.execute(httpget);
                        HttpEntity responseEntity = httpResp.getEntity();
                        responseBody = StringUtil.generateFromInputStream(responseEntity.getContent());

                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    sc.handleResponse(responseBody);

                }
            }).start();
        }
    }

    /*
     * Parses a geocoder JSON result into an Address object
     */
    protected class AddressParser {

        /**
         * Follows AddressDetails, Country, AdministrativeArea and SubAdministrativeArea down to
         * LocalityName, and also reads the state name and the address line. Any missing key
         * throws, and the catch returns the Address with only the fields set before that point.
         */
        public Address getAddress(JSONObject addressJson) {
            Address address = new Address(Locale.ENGLISH);
            try {
                JSONObject addressDetails = addressJson.getJSONObject("AddressDetails").getJSONObject("Country")
                    .getJSONObject("AdministrativeArea");
                String city = addressDetails.getJSONObject("SubAdministrativeArea")
                    .getJSONObject("Locality")
                    .getString("LocalityName");
                String state = addressDetails.getString("AdministrativeAreaName");
                address.setAddressLine(0, addressJson.getString("address"));
                address.setLocality(city);
                address.setAdminArea(state);
                Double[] latlng = getCoordinates(addressJson.getJSONObject("Point"));
                // Without coordinates the position is left unset.
                if (latlng[0] != null) {
                    address.setLatitude(latlng[0]);
                    address.setLongitude(latlng[1]);
                }
                address.setLocality(city);

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return address;
        }

        /**
         * @param geometry
         * @return double array with the first two values of the coordinates array, in order
         */
        private Double[] getCoordinates(JSONObject geometry) {
            // Starts as two nulls, which getAddress treats as no coordinates when the coordinates
            // array is missing or has fewer than two entries.
            Double[] coords = new Double[2];
            try {

                JSONArray latlng = geometry.getJSONArray("coordinates");
                // The zero defaults apply when an entry is not numeric. For example, ["12.5","x"]
                // yields 12.5 and 0.0, because lat is assigned before parsing lng fails.
                Double lat = 0d;
                Double lng = 0d;
                try {
                    lat = Double.parseDouble(latlng.get(0).toString());
                    lng = Double.parseDouble(latlng.get(1).toString());
                } catch (NumberFormatException nfe) {
                    Log.e("GeocodeRemoteService", "Error parsing longitude/latitude", nfe);
                }
                coords[0] = lat;
                coords[1] = lng;
            } catch (JSONException e) {
            }
            return coords;
        }
    }
}
