/*
 * Lazily builds a default-configured Gson on first call, then keeps returning that instance.
 */
package pt.ctt.d2.courier.preferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonProvider {
    private static Gson gson;

    public static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }

        return gson;
    }
}
