package de.fendedor.ivi.dortalio.updater.utils;

import java.text.Collator;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Properties whose key views and key enumeration are ordered by the default-locale Collator. Keys
 * must be Strings for that comparison.
 */
public class SortedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	private Collator collator = Collator.getInstance();
	
	public SortedProperties()
	{
		super();
	}

	/**
	 *  Returns the entries sorted by key.
	 */
	@Override
	public Set<Map.Entry<Object,Object>> entrySet()
	{
		// Returns a sorted copy, so changes through it do not reach this Properties.
		TreeMap<Object,Object> m = new TreeMap<>(collator);
		for (Map.Entry<Object, Object> e : super.entrySet()) {
			m.put(e.getKey(), e.getValue());
		}
		return m.entrySet();
	}

	/**
	 *  Returns the keys as a sorted Set.
	 */
	@Override
	public Set<Object> keySet()
	{
		// Sorted copy; removing from it leaves the properties unchanged.
		TreeSet<Object> s = new TreeSet<>(collator);
		s.addAll(super.keySet());
		return s;
	}

	/**
	 *
	 * @return Returns the keys of the Properites as a sorted Enumeration
	 */
	@Override
	public synchronized Enumeration keys()
	{
		Enumeration<Object> keysEnum = super.keys();
		Vector<Object> keyList = new Vector<>();
		while(keysEnum.hasMoreElements()){
		  keyList.add(keysEnum.nextElement());
		}
		Collections.sort(keyList, collator);
		return keyList.elements();
	}

	/**
	 *
	 * @return Returns the keys of the Properites as a sorted Set
	 */
	@Override
	public Set<String> stringPropertyNames() {
		TreeSet<String> h = new TreeSet<>(collator);
		// Lists only this table's keys, without any defaults. A non-String key throws
		// ClassCastException.
		for (Enumeration e = keys() ; e.hasMoreElements() ;) {
			h.add((String)e.nextElement());
		}
		return h;
	}
	

}
