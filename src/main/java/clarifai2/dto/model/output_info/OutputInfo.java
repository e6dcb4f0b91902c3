/*
 * Gives Gson one entry point for reading any model output info. The class-level JsonAdapter sends
 * every OutputInfo read through Adapter, whose deserializer first checks that the element is a
 * JSON object. It returns null for a body that carries a message or holds only a type. Otherwise
 * ModelType picks a concrete info class from the object, and the same element is parsed again as
 * that class. The package-private constructor keeps subclasses inside this package.
 */
package clarifai2.dto.model.output_info;

import clarifai2.dto.model.ModelType;
import clarifai2.internal.InternalUtil;
import clarifai2.internal.JSONAdapterFactory;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;

@JsonAdapter(OutputInfo.Adapter.class) public abstract class OutputInfo {

    OutputInfo() {
    }

    static class Adapter extends JSONAdapterFactory<OutputInfo> {

        @Override protected Deserializer<OutputInfo> deserializer() {
            return new Deserializer<OutputInfo>() {
                @Override public OutputInfo deserialize(
                        final JsonElement json, final TypeToken<OutputInfo> type, final Gson gson) {
                    JsonObject jsonObject = InternalUtil.assertJsonIs(json, JsonObject.class);
                    if (jsonObject.has("message")) {
                        // no output info to parse here
                        return null;
                    } else if (jsonObject.has("type") && jsonObject.size() == 1) {
                        // only the type is present, which is not enough to build an OutputInfo
                        return null;
                    }
                    // An object such as {"type": ..., "output_config": ...} has more than one key,
                    // so it gets past the checks above and reaches here.
                    final ModelType modelType = ModelType.determineModelType(jsonObject);
                    return InternalUtil.fromJson(gson, json, modelType.infoType());
                }
            };
        }

        @Override protected TypeToken<OutputInfo> typeToken() {
            return new TypeToken<OutputInfo>() {
            };
        }
    }

}
