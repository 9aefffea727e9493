/*
 * Writes an object of an abstract field type as a wrapper holding its runtime class name and its
 * fields, and reads it back by loading that class and letting Gson fill an instance of it.
 * serialize and deserialize both hand the inner work to the Gson context with the concrete class.
 * deserialize asks getInstanceClass which class to build, and subclasses may override that method.
 */
package com.telvizo.genepanel.utility;

import java.lang.reflect.Type;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * A Gson adapter for a field declared with an abstract type. It writes the object as
 * <pre>
 * { "CLASSNAME": "the object's class", "INSTANCE": { the object's fields } }
 * </pre>
 * and reads it back as an object of the class named there. Register it for the abstract type,
 * for example {@code gsonBuilder.registerTypeAdapter(AbstractSureCallDataFile.class, adapter)}.
 *
 * @param <T> the abstract type
 */
public abstract class AbstractAdapter<T> implements JsonSerializer<T>, JsonDeserializer<T> {

	/**
	 * The member that names the object's class.
	 */
	public static final String CLASS_NAME = "CLASSNAME";

	/**
	 * The member that holds the object's fields.
	 */
	public static final String INSTANCE = "INSTANCE";

	@Override
	public JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context) {
		JsonObject result = new JsonObject();
		result.addProperty(CLASS_NAME, src.getClass().getName());
		// Serialising with the runtime class rather than typeOfSrc makes Gson use that class's own
		// mapping, so this adapter, registered for the abstract type, is not called again for the
		// same object.
		result.add(INSTANCE, context.serialize(src, src.getClass()));
		return result;
	}

	@Override
	public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject jsonObject = json.getAsJsonObject();
		Class<?> instanceClass = getInstanceClass(jsonObject, typeOfT);
		// An object without an INSTANCE member is read as the fields themselves, provided it still
		// names its class.
		JsonElement instance = jsonObject.has(INSTANCE) ? jsonObject.get(INSTANCE) : jsonObject;
		return context.deserialize(instance, instanceClass);
	}

	/**
	 * Gives the class to read the object as: the class named by the CLASSNAME member.
	 *
	 * @param jsonObject the object as written
	 * @param typeOfT the declared type of the field being read
	 * @return the class
	 * @throws JsonParseException when the class is not named or not found
	 */
	protected Class<?> getInstanceClass(JsonObject jsonObject, Type typeOfT) throws JsonParseException {
		JsonElement className = jsonObject.get(CLASS_NAME);
		if (className == null || className.isJsonNull()) {
			throw new JsonParseException("No " + CLASS_NAME + " member for " + typeOfT);
		}
		try {
			// The name is loaded as a fully qualified class name, the form serialize writes with
			// getName().
			return Class.forName(className.getAsString());
		} catch (ClassNotFoundException e) {
			throw new JsonParseException(e);
		}
	}
}
