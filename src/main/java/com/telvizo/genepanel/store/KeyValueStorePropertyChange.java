/*
 * A string-keyed HashMap that can notify listeners: put stores a value without any event, while
 * firePropertyChange stores the value and then notifies each listener added through
 * addPropertyChangeListener.
 */
package com.telvizo.genepanel.store;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;

public class KeyValueStorePropertyChange<K extends String, V> extends HashMap<String, V>
{
    
    PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    @Override
    public V put(String key, V value)
    {
        get(key);
        // doTheActualPutIntoTheMapWithoutFiringThePropertyChangeEvent
        super.put(key, value);
        return super.put(key, value);
    }

    // call this method to actually add your items to the map
    public void firePropertyChange(String id,  V value)
    {
        put(id, value);
        // The old value is passed as null, so PropertyChangeSupport fires the event even when the
        // key already held an equal value.
        changeSupport.firePropertyChange(id, null, value);
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        changeSupport.addPropertyChangeListener(l);
    }
    
}
