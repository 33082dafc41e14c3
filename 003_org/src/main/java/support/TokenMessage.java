package support;

import com.github.cliftonlabs.json_simple.JsonObject;
import java.util.Map;

/** A token's JSON body as 003 TokenDecoder parses it (json-simple's object, CONCEPTS list c). */
public class TokenMessage extends JsonObject {
    public TokenMessage(Map<String, ?> map) {
        super(map);
    }
}
