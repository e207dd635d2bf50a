// Stands in for the app's backend: the start-up data, content pages, Extras catalogue and images of
// the replacement server (a local server for runs and tests).
package backend;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class Site {

    static void register(Server s) {
        s.route("/mapp/bootstrap.do", Site::bootstrap);
        s.route("/mapp/sectiontemplate.do", q -> page(q, q.p("section")));
        s.route("/mapp/customerservice/contactus.do", q -> page(q, "contactus"));
        s.route("/mapp/extras/extraData.do", Site::extras);
        s.route("/images/", Site::image);
    }

    /** The lists BootstrapUtils.processBootstrapDoc reads through getElementById, which the
     * JDK's DOM answers only for attributes declared of type ID. */
    static void bootstrap(Server.Req q) {
        Data d = q.data;
        Xml x = new Xml().raw("<!DOCTYPE bootstrap [<!ATTLIST list id ID #IMPLIED>]>").open("bootstrap");
        x.open("list", "id", "categories");
        for (Data.Code c : d.categories) {
            x.open("category").el("code", c.code).el("name", c.name).close("category");
        }
        x.close("list").open("list", "id", "worldMarkers");
        for (Data.Region r : d.regions) {
            List<Data.Hotel> hotels = new ArrayList<>();
            for (Data.Hotel h : d.hotels) {
                if (r.countries.contains(d.city(h.cityId).country)) hotels.add(h);
            }
            marker(x, r.id, r.name, r.lat, r.lng, hotels);
        }
        x.close("list").open("list", "id", "regionalMarkers");
        for (Data.City c : d.cities) {
            List<Data.Hotel> hotels = new ArrayList<>();
            for (Data.Hotel h : d.hotels) {
                if (h.cityId.equals(c.id)) hotels.add(h);
            }
            marker(x, c.id, c.name, c.lat, c.lng, hotels);
        }
        x.close("list").open("list", "id", "creditCards");
        for (Data.Code c : d.creditCards) {
            x.open("creditCard").el("type", c.code).el("description", c.name).close("creditCard");
        }
        // The profile form takes position 0 as "no country" and maps a chosen state to its country
        // by the index in this list, so the list starts with a placeholder (the app drops entries
        // without a code) and leaves out the restricted countries the form's spinner leaves out.
        x.close("list").open("list", "id", "countries");
        x.open("country").el("code", "--").el("name", "--Choose--").close("country");
        for (Data.Country c : d.countries) {
            if (d.restrictedCountries.contains(c.code)) continue;
            x.open("country").el("code", c.code).el("name", c.name).el("phonePrefix", c.phonePrefix).close("country");
        }
        x.close("list").open("list", "id", "gppRestrictedCountries");
        for (String code : d.restrictedCountries) {
            x.open("country").el("code", code).el("name", d.countryName(code)).close("country");
        }
        x.close("list").open("list", "id", "airlines");
        for (Data.Code c : d.airlines) {
            x.open("airline").el("name", c.name).el("code", c.code).close("airline");
        }
        q.xml(x.close("list").close("bootstrap"));
    }

    private static void marker(Xml x, String id, String title, double lat, double lng, List<Data.Hotel> hotels) {
        x.open("marker").el("id", id).el("title", title)
                .el("desc", hotels.size() + (hotels.size() == 1 ? " hotel" : " hotels"))
                .el("lat", lat).el("lng", lng);
        for (Map.Entry<String, Integer> e : Data.brandCounts(hotels).entrySet()) {
            x.el(e.getKey(), e.getValue());
        }
        x.close("marker");
    }

    /** A page always has a content element, even an error reply (PageContentParser reads it first). */
    static void page(Server.Req q, String section) {
        String html = q.data.pages.get(section);
        Xml x = new Xml().open("page");
        if (html == null) {
            String message = "The page " + section + " was not found.";
            x.cdata("content", "<p>" + Xml.escape(message) + "</p>").errors(message);
        } else {
            x.cdata("content", html);
        }
        q.xml(x.close("page"));
    }

    /** The catalogue in the requested language (ExtrasData, ExtraCategory, ExtraDetail keys), else in English. */
    static void extras(Server.Req q) {
        String language = q.p("language");
        JsonObject catalogue = q.data.extras.get(language);
        if (catalogue == null && language.length() > 2) {
            catalogue = q.data.extras.get(language.substring(0, 2));
        }
        if (catalogue == null) {
            catalogue = q.data.extras.get("en");
        }
        q.json(200, catalogue.toString());
    }

    /** A small generated PNG for each image path of the data. */
    static void image(Server.Req q) throws IOException {
        String path = q.ex.getRequestURI().getPath();
        if (!q.data.imagePaths().contains(path)) {
            q.reply(404, "text/plain", "No such image");
            return;
        }
        q.reply(200, "image/png", png(path.hashCode(), 120, 80));
    }

    /** A width x height PNG with diagonal stripes in two shades of a colour taken from seed. */
    static byte[] png(int seed, int width, int height) throws IOException {
        int r = 64 + (seed & 0x7f), g = 64 + ((seed >> 8) & 0x7f), b = 64 + ((seed >> 16) & 0x7f);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < height; y++) {
                z.write(0);
                for (int x = 0; x < width; x++) {
                    int shade = ((x + y) / 10) % 2 == 0 ? 0 : 40;
                    z.write(Math.min(255, r + shade));
                    z.write(Math.min(255, g + shade));
                    z.write(Math.min(255, b + shade));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(width);
        h.writeInt(height);
        h.write(new byte[] {8, 2, 0, 0, 0});
        chunk(data, "IHDR", header.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(body.length);
        byte[] t = type.getBytes("US-ASCII");
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        out.writeInt((int) crc.getValue());
    }
}
