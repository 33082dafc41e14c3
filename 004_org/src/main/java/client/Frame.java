package client;

import com.github.cliftonlabs.json_simple.JsonObject;

/** The renamed JSON object of the json-simple library (CONCEPTS list c). */
public class Frame extends JsonObject {
}
