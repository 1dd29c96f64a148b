/*
 * A Gson deserializer that creates an instance of the requested class by reflection and fills its
 * instance fields from a JSON object. Fields with @SerializedName take the member of that name,
 * decoded through the Gson context. Fields with @ArrayToMap are rebuilt from a JSON array into a
 * map of the same class as the field's current value. Static fields and fields with neither
 * annotation are left as the constructor set them, and any failure is rethrown as
 * JsonParseException.
 */
package com.telteto.extgson;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

public class JsonObjectSerializer<E> implements JsonDeserializer<E> {
    /**
     * Needs typeOfT to be a parameterized Map type such as Map<String, Integer>, and needs cl to
     * have a no-argument constructor. For [{"k":"a","v":1}] with keyName "k" and valueName "v" it
     * returns {a=1}. A later element with the same key replaces the earlier value.
     */
    public <K, V> Map<K, V> deserializeMap(JsonElement json, Type typeOfT, Class<?> cl, JsonDeserializationContext context, String keyName, String valueName) throws JsonParseException {
    	
    	JsonArray json_array = json.getAsJsonArray();
    	try {
        	ParameterizedType ptype = (ParameterizedType) typeOfT;
        	Type key_type = ptype.getActualTypeArguments()[0];
        	Type value_type = ptype.getActualTypeArguments()[1];

        	@SuppressWarnings("unchecked")
        	Map<K, V> result = (Map<K, V>)cl.newInstance();

        	for (JsonElement elem : json_array) {
        		JsonObject elem_obj = elem.getAsJsonObject();
        		
        		K obj_key = context.deserialize(elem_obj.get(keyName), key_type);
        		V obj_value = context.deserialize(elem_obj.get(valueName), value_type);
        		
        		result.put(obj_key, obj_value);    	
        	}
        	return result;
    	}
		catch (Exception e) {
			throw new JsonParseException(e);
		}
    }
   
    /**
     * A null value leaves the field unchanged, so a member missing from the JSON keeps the field's
     * default. The previous accessibility flag is restored afterwards.
     */
    void setField(Field field, Object object, Object value) throws Exception {
    	if (value != null) {
    		boolean accessible = field.isAccessible();
    		field.setAccessible(true);
    		try {
    			field.set(object, value);
    		}
    		catch (Exception ex) {
    			throw ex;
    		}
    		finally {
    			field.setAccessible(accessible);
    		}
    	}
    }    
    Object getField(Field field, Object object) throws Exception {
    	boolean accessible = field.isAccessible();
		field.setAccessible(true);
		try {
			return field.get(object);
		}
		catch (Exception ex) {
			throw ex;
		}
		finally {
			field.setAccessible(accessible);
		}
    }
    
	@Override
	public E deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		try {
			JsonObject json_object = json.getAsJsonObject();
			// typeOfT must be a plain Class with a no-argument constructor; a parameterized type
			// fails this cast.
			Class<?> metaClass = (Class<?>)typeOfT;
    		@SuppressWarnings("unchecked")
			E object = (E)metaClass.newInstance();
    	
    		// Only fields declared on the class itself are visited, not inherited ones. A field
    		// with both annotations is handled by @SerializedName alone.
    		for (Field f : metaClass.getDeclaredFields()) {
    			if (!Modifier.isStatic(f.getModifiers())) {
    				SerializedName an_sn = f.getAnnotation(SerializedName.class);    				
    				if (an_sn != null) {
    					String name = an_sn.value();
    					Log.i(JsonObjectSerializer.class.getName(), name);
    					Object value = context.deserialize(json_object.get(name), f.getGenericType());	    				
    					setField(f, object, value);
    					continue;
    				}
    			
    				ArrayToMap an_am = f.getAnnotation(ArrayToMap.class);
    				if (an_am != null) {
    					String keyName = an_am.keyName();
    					String valueName = an_am.valueName();
    					String name = an_am.name();

    					// The field must already hold a map instance, such as one set by a field
    					// initializer, because that map's class decides which map class is
    					// created.
    					Object currentValue = getField(f, object);
    			
    					if (currentValue == null) throw new RuntimeException("field " + f.getName() + " is null");
    					Map<?, ?> value = deserializeMap(json_object.get(name), f.getGenericType(), currentValue.getClass(), context, keyName, valueName);
    					if (value != null) {
    						setField(f, object, value);
    					}
    				}
    			}
    		}    	
    	
    		return object;
		}
		catch (Exception e) {
			throw new JsonParseException(e);
		}
	}
}
