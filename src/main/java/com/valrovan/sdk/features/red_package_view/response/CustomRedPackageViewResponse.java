/*
 * Wraps a gateway reply whose data may be a JSON tree or a string holding JSON, and gives views of
 * it as raw text, a parsed tree, an object or an array.
 */
package com.valrovan.sdk.features.red_package_view.response;

import com.google.gson.annotations.ln.SerializedName;
import com.google.gson.ln.JsonArray;
import com.google.gson.ln.JsonElement;
import com.google.gson.ln.JsonObject;
import com.google.gson.ln.JsonParser;
import com.valrovan.sdk.dto.BaseResponse;

public class CustomRedPackageViewResponse extends BaseResponse {

    @SerializedName("method")
    public String method;

    @SerializedName("data")
    public JsonElement data;

    public String getMethod() {
        return method;
    }

    public JsonElement getData() {
        return data;
    }

    /**
     * A string primitive comes back unquoted; anything else, such as {"a":1}, is serialized back
     * to its JSON text.
     */
    public String getDataAsString() {
        if (data == null) {
            return null;
        }
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return data.getAsString();
        }
        return data.toString();
    }

    public JsonElement getParsedData() {
        if (data == null) {
            return null;
        }
        // data may arrive as a JSON-encoded string; parse it into a tree
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            try {
                JsonParser parser = new JsonParser();
                return parser.parse(data.getAsString());
            } catch (Exception e) {
                // Unparseable text returns null, the same result as a missing data field, so
                // callers cannot tell the two apart.
                return null;
            }
        }
        return data;
    }

    /**
     * Returns null for non-objects; for data holding the string "[1,2]" this returns null while
     * getDataAsJsonArray returns the array.
     */
    public JsonObject getDataAsJsonObject() {
        JsonElement parsedData = getParsedData();
        if (parsedData != null && parsedData.isJsonObject()) {
            return parsedData.getAsJsonObject();
        }
        return null;
    }

    /**
     * Re-parses string data on every call rather than caching the result.
     */
    public JsonArray getDataAsJsonArray() {
        JsonElement parsedData = getParsedData();
        if (parsedData != null && parsedData.isJsonArray()) {
            return parsedData.getAsJsonArray();
        }
        return null;
    }

}
