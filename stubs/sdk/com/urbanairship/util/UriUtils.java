/*
 * Stand-in for the Urban Airship SDK's URI helper (push service, com.urbanairship.util), which no
 * registry here serves.
 */
package com.urbanairship.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UriUtils {

    /**
     * Parses the query of the uri into each name's decoded values, in order ("+" reads as a space;
     * a name without "=" gets an empty value). Returns null when the uri has no query.
     */
    public static Map<String, List<String>> getQueryParameters(Uri uri) {
        String query = uri.getEncodedQuery();
        if (query == null || query.length() == 0) {
            return null;
        }
        Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = decode(equals < 0 ? pair : pair.substring(0, equals));
            String value = equals < 0 ? "" : decode(pair.substring(equals + 1));
            List<String> values = parameters.get(name);
            if (values == null) {
                values = new ArrayList<String>();
                parameters.put(name, values);
            }
            values.add(value);
        }
        return parameters;
    }

    private static String decode(String encoded) {
        return Uri.decode(encoded.replace('+', ' '));
    }
}
