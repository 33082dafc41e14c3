package support;

import com.github.cliftonlabs.json_simple.JsonObject;

/** A request's JSON body as a 003 TaskFactory receives it (json-simple's object, CONCEPTS list c). */
public class Guard extends JsonObject {
}
