/*
 * Builds the JSON for an Execution by reflection over the fields Execution declares, handing each
 * exposed value to the Gson context so nested lists and dates get Gson's normal handling.
 */
package com.talnora.vbu.testrecorder.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.Expose;
import com.talnora.vbu.testrecorder.helper.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Custom serializer for {@link Execution}. It will serialize only the {@link Execution} if it has finished its recording.
 * 
 *
 */
public class ExecutionSerializer implements JsonSerializer<Execution> {
    @Override
    public JsonElement serialize(Execution exec, Type typeOfExec, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();
        if (exec.isWritingFinished() && !exec.isSynchronized() && !exec.isSerialized()) {
            // getDeclaredFields covers only fields declared in Execution itself; fields without
            // the annotation, such as parentProject, idCounter and the three flags, are skipped.
            for (Field field : Execution.class.getDeclaredFields()) {
                if (field.isAnnotationPresent(Expose.class)) {
                    try {
                        // Field.get works without setAccessible because the exposed fields are
                        // protected and this class is in the same package; a field that still
                        // fails is logged and left out while the rest are written.
                        jsonObject.add(field.getName(), context.serialize(field.get(exec)));
                    } catch (IllegalArgumentException e) {
                        Logger.logError("Cannot serialize Json " + jsonObject, e);
                    } catch (IllegalAccessException e) {
                        Logger.logError("Cannot serialize Json " + jsonObject, e);
                    }
                }
            }
            return jsonObject;
        } else {
            return new JsonObject();
        }
    }
}
