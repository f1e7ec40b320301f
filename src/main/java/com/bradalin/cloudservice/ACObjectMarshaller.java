/*
 * Converts an ACObject to JSON bytes and back with a Jackson streaming generator and parser.
 * marshal walks the keys recursively: nested ACObjects become JSON objects and Lists become
 * arrays. unmarshal reads tokens through unmarshallObject and unmarshalField, and unmarshalValue
 * maps each scalar token to a Java value. A top-level JSON array is stored under the key
 * "defaultKey". Both directions use the platform default charset.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACObject;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.MappingJsonFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

public class ACObjectMarshaller {
    public static byte[] marshal(ACObject acObject) throws IOException {
        // MappingJsonFactory supplies an ObjectMapper codec, which writeObject and
        // writeObjectField need to serialize values that are not plain JSON scalars.
        JsonFactory jsonFactory = new MappingJsonFactory();
        StringWriter stringWriter = new StringWriter();
        JsonGenerator generator = jsonFactory.createGenerator(stringWriter);
        marshalObject(acObject, generator);
        // The generator buffers its output, so without this flush the StringWriter could hold an
        // incomplete document.
        generator.flush();
        // getBytes uses the default charset, the same one unmarshal's new String(data) uses to
        // decode.
        return stringWriter.toString().getBytes();
    }

    private static void marshalObject(ACObject obj, JsonGenerator generator) throws IOException {
        generator.writeStartObject();
        for (String key : obj.getKeys()) {
            Object subObj = obj.get(key);
            // There are three cases: a nested ACObject recurses, a List becomes a JSON array, and
            // anything else, including null, is written as a plain field.
            if (subObj instanceof ACObject) {
                generator.writeFieldName(key);
                marshalObject((ACObject) subObj, generator);
            } else if (subObj instanceof List<?>) {
                generator.writeArrayFieldStart(key);
                List<?> objects = (List<?>) subObj;
                for (Object object : objects) {
                    if (object instanceof ACObject) {
                        marshalObject((ACObject) object, generator);
                    } else {
                        // Elements that are not ACObject are handed to the mapping codec, so they
                        // do not go through marshalObject's own key handling.
                        generator.writeObject(object);
                    }
                }
                generator.writeEndArray();
            } else {
                generator.writeObjectField(key, subObj);
            }
        }
        generator.writeEndObject();
    }

    public static void unmarshal(ACObject acObject, byte[] data) throws IOException {
        // Null data leaves acObject untouched. Empty data yields no first token and ends in the
        // "wrong json format" IOException.
        if (data == null) {
            return;
        }
        JsonFactory jsonFactory = new MappingJsonFactory();
        JsonParser parser = jsonFactory.createParser(new StringReader(new String(data)));
        JsonToken token = parser.nextToken();
        if (JsonToken.START_OBJECT == token) {
            unmarshallObject(acObject, parser);
        } else if (JsonToken.START_ARRAY == token) {
            // Each top-level array element is stored under "defaultKey" via add, the same call
            // unmarshalField uses for array fields. For example, [1,{"a":2}] gives Long 1 and then
            // an ACObject holding a=2.
            while (true) {
                token = parser.nextToken();
                if (JsonToken.END_ARRAY == token) {
                    break;
                } else if (JsonToken.START_OBJECT == token) {
                    ACObject defaultKey = new ACObject();
                    unmarshallObject(defaultKey, parser);
                    acObject.add("defaultKey", defaultKey);
                } else {
                    Object object = unmarshalValue(token, parser);
                    acObject.add("defaultKey", object);
                }
            }
        } else {
            throw new IOException("wrong json format");
        }
    }

    /**
     * Expects START_OBJECT already consumed. Each pass reads a FIELD_NAME token and lets
     * unmarshalField consume its value, until the matching END_OBJECT.
     */
    private static void unmarshallObject(ACObject acObject, JsonParser parser) throws IOException {
        while (true) {
            JsonToken token = parser.nextToken();
            if (JsonToken.END_OBJECT == token) {
                return;
            }
            unmarshalField(acObject, parser);
        }
    }

    private static void unmarshalField(ACObject acObject, JsonParser parser) throws IOException {
        // The name must be read while the parser still sits on FIELD_NAME, before it advances to
        // the value.
        String fieldName = parser.getCurrentName();
        JsonToken token = parser.nextToken();
        if (JsonToken.START_OBJECT == token) {
            ACObject subACObject = new ACObject();
            unmarshallObject(subACObject, parser);
            acObject.put(fieldName, subACObject);
        } else if (JsonToken.START_ARRAY == token) {
            // Each array element is appended to the field with add, while scalars and objects
            // outside arrays use put.
            while (true) {
                token = parser.nextToken();
                if (JsonToken.END_ARRAY == token) {
                    break;
                } else if (JsonToken.START_OBJECT == token) {
                    ACObject subACObject = new ACObject();
                    unmarshallObject(subACObject, parser);
                    acObject.add(fieldName, subACObject);
                } else {
                    Object object = unmarshalValue(token, parser);
                    acObject.add(fieldName, object);
                }
            }
        } else {
            Object object = unmarshalValue(token, parser);
            acObject.put(fieldName, object);
        }
    }

    /**
     * Integers become Long and decimals become Double, so 3 gives 3L and 3.5 gives 3.5d. JSON null
     * and any other token give null.
     */
    private static Object unmarshalValue(JsonToken token, JsonParser parser) throws IOException {
        if (JsonToken.VALUE_STRING == token) {
            return parser.getValueAsString();
        } else if (JsonToken.VALUE_TRUE == token || JsonToken.VALUE_FALSE == token) {
            return parser.getValueAsBoolean();
        } else if (JsonToken.VALUE_NUMBER_INT == token) {
            return parser.getValueAsLong();
        } else if (JsonToken.VALUE_NUMBER_FLOAT == token) {
            return parser.getValueAsDouble();
        }
        return null;
    }
}
