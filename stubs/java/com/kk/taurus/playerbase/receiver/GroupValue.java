// Stand-in for PlayerBase 3.3.x receiver.GroupValue: values shared by the receivers of one group
// and the page ("complete_show", "data_source", "controller_top_enable" ...). Listeners hear about
// changes of the keys they filter on.
package com.kk.taurus.playerbase.receiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupValue {

    private final Map<String, Object> mValues = new HashMap<>();
    private final List<IReceiverGroup.OnGroupValueUpdateListener> mListeners = new ArrayList<>();

    public void putBoolean(String key, boolean value) {
        putObject(key, value);
    }

    /**
     * Each put tells every listener filtering on the key; the library also has puts that take a
     * flag to skip telling listeners.
     */
    public void putObject(String key, Object value) {
        mValues.put(key, value);
        for (IReceiverGroup.OnGroupValueUpdateListener listener : new ArrayList<>(mListeners)) {
            if (Arrays.asList(listener.filterKeys()).contains(key)) {
                listener.onValueUpdate(key, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        return (T) mValues.get(key);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = mValues.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void registerOnGroupValueUpdateListener(IReceiverGroup.OnGroupValueUpdateListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterOnGroupValueUpdateListener(IReceiverGroup.OnGroupValueUpdateListener listener) {
        mListeners.remove(listener);
    }

    public void clear() {
        mValues.clear();
    }
}
