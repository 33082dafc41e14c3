package support;

import com.github.cliftonlabs.json_simple.JsonException;
import com.github.cliftonlabs.json_simple.JsonObject;
import com.github.cliftonlabs.json_simple.Jsoner;

/** json-simple's Jsoner under 003's name; a top-level object comes back as a {@link TokenMessage}. */
public final class MessageParser {
    private MessageParser() {}

    public static Object parse(String text) throws JsonException {
        Object value = Jsoner.deserialize(text);
        return value instanceof JsonObject ? new TokenMessage((JsonObject) value) : value;
    }
}
