/*
 * Checks that a Gson instance with DateDeserializer registered for Date reads each form of server
 * date string into the same epoch milliseconds.
 */
package fensatec.myxteam.json;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.util.Date;
import org.junit.Test;

public class DateDeserializerTest {

    @Test
    public void readsServerDatesWithAndWithoutOffset() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        assertEquals(1500000000000L, gson.fromJson("\"/Date(1500000000000)/\"", Date.class).getTime());
        // A trailing signed four-digit offset leaves the result unchanged for either sign,
        // matching the plain /Date(n)/ form.
        assertEquals(1500000000000L, gson.fromJson("\"/Date(1500000000000+0700)/\"", Date.class).getTime());
        assertEquals(1500000000000L, gson.fromJson("\"/Date(1500000000000-0700)/\"", Date.class).getTime());
        // Bare quoted digits without the /Date( )/ wrapper are also read as milliseconds.
        assertEquals(1500000000000L, gson.fromJson("\"1500000000000\"", Date.class).getTime());
    }
}
