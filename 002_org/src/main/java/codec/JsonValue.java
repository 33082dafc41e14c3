package codec;

import com.github.cliftonlabs.json_simple.Jsonable;
import java.io.IOException;
import java.io.Writer;

/** 002's name for json-simple's {@link Jsonable} (CONCEPTS list c): a value that writes itself as JSON. */
public interface JsonValue extends Jsonable {
    String toJsonString();

    void writeJson(Writer writer) throws IOException;

    @Override
    default String toJson() {
        return toJsonString();
    }

    @Override
    default void toJson(Writer writer) throws IOException {
        writeJson(writer);
    }
}
