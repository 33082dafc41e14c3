package client;

import com.github.cliftonlabs.json_simple.JsonObject;

/** The renamed JSON object of the json-simple library (CONCEPTS list c); also the element of 004's flag arrays. */
public class Frame extends JsonObject implements org.lorvenor.Flags.Frame {
}
