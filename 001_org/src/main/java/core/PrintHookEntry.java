package core;

import com.github.cliftonlabs.json_simple.JsonObject;
import java.util.Map;

/** A request's JSON body as a {@link org.lorvenor.ScriptHandler} receives it (json-simple's object, CONCEPTS list c). */
public class PrintHookEntry extends JsonObject {
    public PrintHookEntry() {
        super();
    }

    public PrintHookEntry(Map<String, ?> map) {
        super(map);
    }
}
