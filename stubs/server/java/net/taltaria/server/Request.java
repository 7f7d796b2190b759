package net.taltaria.server;

import java.util.Map;

/**
 * A request to the server replacement (stand-in for the app's unreachable server): the host and
 * path the app meant, its GET query and POST form fields, uploaded files, and the parameters the
 * form field {@code code} carried (decoded with the Authcode key named in {@link #key}).
 */
public class Request {
    /** e.g. "service.lottery.example" */
    public final String host;
    /** path after the host, e.g. "k3/issue/winlist.html" */
    public final String path;
    /** GET query and POST form fields, as sent */
    public final Map<String, String> fields;
    /** multipart files by field name */
    public final Map<String, byte[]> files;
    /** name=value pairs inside {@code code}; empty when the request has no code */
    public final Map<String, String> params;
    /** the Authcode key that decoded {@code code}, or null */
    public final String key;
    public final String userAgent;
    /** the caller's IP address */
    public final String address;

    Request(String host, String path, Map<String, String> fields, Map<String, byte[]> files,
            Map<String, String> params, String key, String userAgent, String address) {
        this.host = host;
        this.path = path;
        this.fields = fields;
        this.files = files;
        this.params = params;
        this.key = key;
        this.userAgent = userAgent;
        this.address = address;
    }

    /** A parameter from {@code code}, else the plain field of that name, else null. */
    public String param(String name) {
        String value = params.get(name);
        return value != null ? value : fields.get(name);
    }

    public int intParam(String name, int defaultValue) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }
}
