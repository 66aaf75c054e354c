package io.syteno.storysaverforinsta.data.remote;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The HTTP headers sent with every API request.
 */
public class Headers {

    public static class Client {

        private static final Map<String, String> headers = new LinkedHashMap<>();

        /**
         * Sets one header and returns a copy of all of them. clear drops the earlier headers
         * first; a null value removes the header, e.g. the cookie after sign-out.
         */
        public static synchronized Map<String, String> add(boolean clear, String name, String value) {
            if (clear) headers.clear();
            if (value == null) {
                headers.remove(name);
            } else {
                headers.put(name, value);
            }
            return new HashMap<>(headers);
        }
    }
}
