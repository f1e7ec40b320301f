package com.bradalin.service;

import com.bradalin.cloudservice.ACObjectMarshaller;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Key/value object carried by cloud messages; keys keep their insertion order, which is the JSON
 * field order when marshalled.
 */
public class ACObject implements Serializable {

    private static final long serialVersionUID = 0x1000010;

    /**
     * Insertion order is kept, so the same fields put in another order marshal to different text.
     */
    private Map<String, Object> data = new LinkedHashMap<>();

    public ACObject() {
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    /**
     * Appends value to the list stored under key, creating the list on first use.
     */
    @SuppressWarnings("unchecked")
    public void add(String key, Object value) {
        // A key that already holds a value that is not a List makes this cast throw
        // ClassCastException.
        List<Object> list = (List<Object>) data.get(key);
        if (list == null) {
            list = new ArrayList<>();
            data.put(key, list);
        }
        list.add(value);
    }

    /**
     * @return the raw value, or null when the key is missing
     */
    public Object get(String key) {
        return data.get(key);
    }

    public String getString(String key) {
        return (String) data.get(key);
    }

    // The numeric and boolean getters give 0/false for a missing key; any Number is accepted,
    // since the unmarshaller turns every JSON integer into a Long.
    public int getInt(String key) {
        Object value = data.get(key);
        // A value that is not a Number throws ClassCastException, and a long outside the int range
        // is truncated: 4294967297L gives 1.
        return value == null ? 0 : ((Number) value).intValue();
    }

    public long getLong(String key) {
        Object value = data.get(key);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public double getDouble(String key) {
        Object value = data.get(key);
        return value == null ? 0.0 : ((Number) value).doubleValue();
    }

    public boolean getBoolean(String key) {
        Object value = data.get(key);
        return value != null && (Boolean) value;
    }

    /**
     * An empty JSON array leaves no key behind, so a missing key gives an empty list.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> getList(String key) {
        List<T> list = (List<T>) data.get(key);
        // The empty list is immutable and not stored, so adding to it throws
        // UnsupportedOperationException; use add() to start a list.
        return list == null ? Collections.<T>emptyList() : list;
    }

    public ACObject getACObject(String key) {
        return (ACObject) data.get(key);
    }

    public Set<String> getKeys() {
        // A live view of the keys: removing through it removes the entry from this object.
        return data.keySet();
    }

    public void delete(String key) {
        data.remove(key);
    }

    public Map<String, Object> getObjectData() {
        // Returns the map itself, so changes to it change this object.
        return data;
    }

    public void setObjectData(Map<String, Object> data) {
        // Later puts go into the given map, so the field order then follows that map's own
        // iteration order.
        this.data = data;
    }

    @Override
    public String toString() {
        try {
            return new String(ACObjectMarshaller.marshal(this));
        } catch (IOException e) {
            // Marshalling failed; the map's own text keeps toString from throwing.
            return data.toString();
        }
    }
}
