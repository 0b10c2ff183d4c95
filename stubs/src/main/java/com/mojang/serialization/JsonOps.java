// Stand-in for DataFixerUpper's JsonOps (DynamicOps over gson trees); not the library's code.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement createNumeric(Number value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> fields) {
        JsonObject object = new JsonObject();
        fields.forEach(object::add);
        return object;
    }

    @Override
    public Number getNumberValue(JsonElement input) {
        // A boolean gives null in this stub, whereas DFU's JsonOps reads true and false as the
        // numbers 1 and 0.
        return input instanceof JsonPrimitive primitive && primitive.isNumber() ? primitive.getAsNumber() : null;
    }

    @Override
    public String getStringValue(JsonElement input) {
        return input instanceof JsonPrimitive primitive && primitive.isString() ? primitive.getAsString() : null;
    }

    @Override
    public List<JsonElement> getList(JsonElement input) {
        return input instanceof JsonArray array ? array.asList() : null;
    }

    @Override
    public JsonElement get(JsonElement input, String key) {
        return input instanceof JsonObject object ? object.get(key) : null;
    }
}
