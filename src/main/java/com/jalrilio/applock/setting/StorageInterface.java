/*
 * Declares a typed key-value contract for settings: each supported type has a save and a load that
 * takes a default, and getAll exposes every entry; SimpleStorageInterface implements it in memory.
 */
package com.jalrilio.applock.setting;

import java.util.Map;

abstract public class StorageInterface {
    abstract public Map<String, ?> getAll();

    abstract public void save(String key, Boolean value);

    /**
     * Returns a primitive boolean, unlike the other loads, which return boxed values.
     */
    abstract public boolean load(String key, Boolean dft);

    abstract public void save(String key, String value);

    abstract public String load(String key, String dft);

    abstract public void save(String key, Integer value);

    abstract public Integer load(String key, Integer dft);

    abstract public void save(String key, Float value);

    abstract public Float load(String key, Float dft);

    abstract public void save(String key, Long value);

    abstract public Long load(String key, Long dft);
}
