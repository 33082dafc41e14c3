package client;

import com.github.cliftonlabs.json_simple.JsonObject;

/** A JSON object (json-simple's {@link JsonObject}), the request body a {@link org.lorvenor.Presenter} gets; also the element of the flag arrays. */
public class Frame extends JsonObject implements org.lorvenor.Flags.Frame {
}
