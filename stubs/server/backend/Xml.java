// Stands in for the app's backend: XML replies of the replacement server (a local server for runs
// and tests), written the way the app's parsers read them.
package backend;

/**
 * Builds a reply document with no whitespace between elements and no runs of whitespace in text:
 * the client deletes every run of two or more whitespace characters before parsing.
 */
class Xml {

    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

    Xml raw(String s) {
        sb.append(s);
        return this;
    }

    /** Opens an element; attrs are name, value pairs. */
    Xml open(String name, String... attrs) {
        sb.append('<').append(name);
        for (int i = 0; i + 1 < attrs.length; i += 2) {
            sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
        }
        sb.append('>');
        return this;
    }

    Xml close(String name) {
        sb.append("</").append(name).append('>');
        return this;
    }

    Xml empty(String name) {
        sb.append('<').append(name).append("/>");
        return this;
    }

    /** An element with text; null gives an empty element. */
    Xml el(String name, Object text) {
        if (text == null || text.toString().isEmpty()) {
            return empty(name);
        }
        return open(name).text(text.toString()).close(name);
    }

    /** An element whose text is HTML, in a CDATA section. */
    Xml cdata(String name, String html) {
        open(name);
        sb.append("<![CDATA[").append(squeeze(html == null ? "" : html).replace("]]>", "]]]]><![CDATA[>")).append("]]>");
        return close(name);
    }

    Xml text(String s) {
        sb.append(escape(squeeze(s)));
        return this;
    }

    /** An error list: messages without a field, then pairs of field name and message. */
    Xml errors(String message, String... fieldMessages) {
        open("mobileErrors");
        if (message != null) {
            open("mobileError").el("message", message).close("mobileError");
        }
        for (int i = 0; i + 1 < fieldMessages.length; i += 2) {
            open("mobileError", "field", fieldMessages[i]).el("message", fieldMessages[i + 1]).close("mobileError");
        }
        return close("mobileErrors");
    }

    /** A whole error document. */
    static String error(String root, String message) {
        return new Xml().open(root).errors(message).close(root).toString();
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    /** Every run of whitespace becomes one space. */
    static String squeeze(String s) {
        return s.replaceAll("\\s+", " ").trim();
    }

    static String escape(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            switch (c) {
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '&': out.append("&amp;"); break;
                case '"': out.append("&quot;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
