/*
 * Builds an object of the given class from a request's query string by reflection. It splits the
 * query into pairs, URL-decodes each name and value as UTF-8, and sets the matching public field.
 * A null query gives the object with its defaults.
 */
package binding;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;

import http.wrapper.HttpRequestInfo;

/**
 * Binds the parameters of a request's query string to a new object: each public String field whose
 * name matches a parameter gets that parameter's decoded value.
 */
public final class RequestBinder {

    private RequestBinder() {
    }

    public static Object bind(HttpRequestInfo request, Class clazz) {
        try {
            // The class needs an accessible no-argument constructor; otherwise the reflective
            // failure is wrapped below.
            Object obj = clazz.getDeclaredConstructor().newInstance();
            String query = request.getQueryString();
            if (query == null) return obj;
            // A pair without '=' binds its name to an empty value, so "flag" sets flag to "".
            // URLDecoder also turns '+' into a space.
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                Field field;
                try {
                    // getField finds only public fields, inherited ones included; unknown names
                    // are skipped.
                    field = clazz.getField(name);
                } catch (NoSuchFieldException e) {
                    continue;
                }
                // Only writable instance String fields are set. When a parameter repeats, the last
                // value wins.
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                    field.set(obj, value);
                }
            }
            return obj;
        } catch (ReflectiveOperationException | UnsupportedEncodingException e) {
            // A failed reflective call or decoding is reported as an IllegalArgumentException.
            throw new IllegalArgumentException("cannot bind request to " + clazz.getName(), e);
        }
    }
}
