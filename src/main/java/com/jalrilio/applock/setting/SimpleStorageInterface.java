/*
 * Keeps settings in an in-memory HashMap and implements every typed save/load pair of
 * StorageInterface. Each load returns the stored value when the key is present and the caller's
 * default when it is absent; values last only as long as the instance.
 */
package com.jalrilio.applock.setting;

import java.util.HashMap;
import java.util.Map;

public class SimpleStorageInterface extends StorageInterface {
    /**
     * One map holds all types, so a key saved as one type and loaded as another fails its cast
     * with ClassCastException.
     */
    private HashMap<String, Object> mem = new HashMap<String, Object>();

    @Override
    public Map<String, ?> getAll() {
        // Returns the backing map itself, so changes made through it alter the stored settings.
        return mem;
    }

    @Override
    public void save(String key, Boolean value) {
        // Unboxing means a null value throws NullPointerException here; the Integer, Float and
        // Long saves behave the same way.
        mem.put(key, value.booleanValue());
    }

    @Override
    public boolean load(String key, Boolean dft) {
        // containsKey, not a null check, picks the branch; with a missing key and a null default,
        // unboxing into the boolean result throws NullPointerException.
        if (mem.containsKey(key)) {
            return (Boolean) mem.get(key);
        }
        return dft;
    }

    @Override
    public void save(String key, String value) {
        // A null value is stored as null, so load returns null for this key.
        mem.put(key, value);
    }

    @Override
    public String load(String key, String dft) {
        if (mem.containsKey(key)) {
            return (String) mem.get(key);
        }
        return dft;
    }

    @Override
    public void save(String key, Integer value) {
        mem.put(key, value.intValue());
    }

    @Override
    public Integer load(String key, Integer dft) {
        if (mem.containsKey(key)) {
            return (Integer) mem.get(key);
        }
        return dft;
    }

    @Override
    public void save(String key, Float value) {
        mem.put(key, value.floatValue());
    }

    @Override
    public Float load(String key, Float dft) {
        if (mem.containsKey(key)) {
            return (Float) mem.get(key);
        }
        return dft;
    }

    @Override
    public void save(String key, Long value) {
        mem.put(key, value.longValue());
    }

    @Override
    public Long load(String key, Long dft) {
        if (mem.containsKey(key)) {
            return (Long) mem.get(key);
        }
        return dft;
    }

}
