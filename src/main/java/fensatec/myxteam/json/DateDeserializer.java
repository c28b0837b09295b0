package fensatec.myxteam.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.regex.Pattern;

public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement element, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
    	// Strips a wrapper of the form "/Date(1500000000000+0700)/" down to its digits,
    	// "1500000000000"; any offset after "+" or "-" is dropped, not applied. Input that does not match
    	// passes through unchanged.
    	String timestamp = Pattern.compile("\\/(Date\\((-?.*?)([+-].*)?\\))\\/")
                .matcher(element.getAsJsonPrimitive().getAsString())
                .replaceAll("$2");
        // Throws NumberFormatException if what remains is not a plain number of milliseconds.
        return new Date(new Long(timestamp));
    }
}
