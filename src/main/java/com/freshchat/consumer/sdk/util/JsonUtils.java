/*
 * Holds one shared Gson that serialises by reflection and reads MessageFragment polymorphically.
 * The registered deserializer runs only where the declared type is exactly MessageFragment, such
 * as list elements, and dispatches on the fragmentType property written from the base class field.
 * The type passed to fromJson decides the shape, and the caller casts the returned Object.
 */
package com.freshchat.consumer.sdk.util;

import com.freshchat.consumer.sdk.beans.fragment.MessageFragment;
import com.freshchat.consumer.sdk.beans.fragment.QuickReplyButtonFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Shared gson. A MessageFragment is read back as the subclass that its fragmentType names.
 */
public final class JsonUtils {

  private static final JsonUtils INSTANCE = new JsonUtils();

  private final Gson gson = new GsonBuilder()
      .registerTypeAdapter(MessageFragment.class, new JsonDeserializer<MessageFragment>() {
        @Override
        public MessageFragment deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
          // getAsJsonObject throws if the element is not a JSON object.
          JsonElement fragmentType = json.getAsJsonObject().get("fragmentType");
          if (fragmentType != null && QuickReplyButtonFragment.FRAGMENT_TYPE.equals(fragmentType.getAsString())) {
            // Delegating with the concrete class does not re-enter this deserializer, because the
            // adapter is registered for MessageFragment only.
            return context.deserialize(json, QuickReplyButtonFragment.class);
          }
          // A missing fragmentType or any other value fails the whole parse; the message shows the
          // element, or null.
          throw new JsonParseException("Unknown message fragment type: " + fragmentType);
        }
      })
      .create();

  private JsonUtils() {
  }

  public static JsonUtils getInstance() {
    return INSTANCE;
  }

  public String toJson(Object object) {
    return gson.toJson(object);
  }

  public Object fromJson(String json, Type type) {
    return gson.fromJson(json, type);
  }
}
