/*
 * Returns keys and entries in the order of the default locale's Collator. Each call builds a new
 * sorted copy, so changes to a returned set or enumeration do not reach the properties.
 */
package de.fendedor.ivi.common.tools.properties;

import java.text.Collator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

public class SortedProperties extends Properties {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Collator compares keys as strings, so a key that is not a String makes sorting throw
	 * ClassCastException.
	 */
	private Collator collator=Collator.getInstance();
	
	@SuppressWarnings("unchecked")
	@Override
    public Set<Map.Entry<Object,Object>> entrySet() {
    	TreeMap<Object, Object> m = new TreeMap<>(collator);
    	for(Map.Entry<Object,Object> e : super.entrySet())
    		m.put(e.getKey(), e.getValue());
    	// The cast through Set<?> is needed because TreeMap's entry set type does not match the
    	// declared return type directly.
    	return (Set<Map.Entry<Object,Object>>)(Set<?>)m.entrySet();
    }
	
	@Override
    public Set<Object> keySet() {
    	TreeSet<Object> s = new TreeSet<>(collator);
    	s.addAll(super.keySet());
    	return s;
    }

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public synchronized Enumeration keys() {
	    Enumeration keysEnum = super.keys();
	    // Keys are copied into a Vector because its elements method supplies the Enumeration that
	    // is returned.
	    Vector keyList = new Vector();
	    while(keysEnum.hasMoreElements()){
	      keyList.add(keysEnum.nextElement());
	    }
	    Collections.sort(keyList, collator);
	    return keyList.elements();
	  }
	
	@Override
	public Set<String> stringPropertyNames() {
		TreeSet<String> h = new TreeSet<String>(collator);
		// Built from keys, so only this table's own keys appear, each cast to String.
		for (Enumeration<?> e = keys(); e.hasMoreElements() ;)
			h.add((String) e.nextElement());
		return h;
	}
}
