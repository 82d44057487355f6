package unnamed;

import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

/**
 * An object that writes its state to a JSON object and reads it back.
 */
public interface JsonConvertible {

    /** adds this object's values to the builder; false if it could not be written */
    boolean toJson(JsonObjectBuilder builder);

    /** reads this object's values from the JSON object; false if they could not be read */
    boolean fromJson(JsonObject json);
}
