/*
 * Delivers configuration change events, each a tuple of three strings, to observers and lets each
 * observer be limited to chosen property names. addListener with a name attaches a PropertyFilter
 * to the listener through the base manager, or adds the name to the filter it already has. A null
 * name makes that filter accept every event. ManagerForProperty fixes one name so callers can
 * register without repeating it. setFilterForListener refuses any non-null filter that is not a
 * PropertyFilter, because the named addListener casts the stored filter to that type.
 */
package de.fendedor.ivi.common.tools.properties;

import de.fendedor.ivi.common.dataStructures.collections.Tuple3;
import de.fendedor.ivi.common.filter.Filter;
import de.fendedor.ivi.common.observers.MessagesObserver;
import de.fendedor.ivi.common.observers.MessagesObserverManager;
import de.fendedor.ivi.common.tools.threads.ReentrantNotifyingLock;

import java.util.HashSet;
import java.util.Set;

public class ConfigurationPropertiesObserverManager extends MessagesObserverManager<Object, Tuple3<String, String, String>>{
	private class PropertyFilter implements Filter<Tuple3<String, String, String>>{
		/**
		 * Once true, every event passes and the set of names is ignored, even for names added
		 * later.
		 */
		private boolean all=false;
		private final Set<String> okFilters=new HashSet<>();

		public void addProperty(String property) {
			if(property==null) {
				all=true;
				okFilters.clear();
			}else {
				okFilters.add(property);
			}
		}

		@Override
		public boolean isOk(Tuple3<String, String, String> event) {
			if(all)
				return true;
			// Compares the event's getO1 value against the set; with all false and no names, every
			// event is rejected.
			return okFilters.contains(event.getO1());
		}
	}
	
	public ConfigurationPropertiesObserverManager(Object source, ReentrantNotifyingLock lockToWait) {
		super(source, lockToWait);
	}

	public ConfigurationPropertiesObserverManager(Object source) {
		super(source);
	}

	
	@SuppressWarnings("resource")
	public void addListener(String property, MessagesObserver<Object, Tuple3<String, String, String>> listener, boolean synchron, boolean strongRef) {
		// The current filter is read before registering, so calls with "a" and then "b" for one
		// listener extend a single filter rather than replacing it.
		PropertyFilter f = (PropertyFilter) getFilterForListener(listener);
		super.addListener(listener, synchron, strongRef);
		if(f==null)
			f = new PropertyFilter();
		setFilterForListener(listener, f);
		
		f.addProperty(property);
	}
	
	@Override
	public void addListener(MessagesObserver<Object, Tuple3<String, String, String>> listener, boolean synchron, boolean strongRef) {
		// With no property name, the listener receives events for all properties.
		addListener(null, listener, synchron, strongRef);
	}
	
	@Override
	public boolean setFilterForListener(MessagesObserver<Object, Tuple3<String, String, String>> listener, Filter<Tuple3<String, String, String>> f) {
		// The cast in the named addListener depends on this check; null is passed on unchecked.
		if(f!=null && !(f instanceof PropertyFilter))
			throw new IllegalArgumentException();
		return super.setFilterForListener(listener, f);
	}
	
	public class ManagerForProperty {
		private final String property;
		
		public ManagerForProperty(String property) {
			this.property=property;
		}
		
		public void addListener(MessagesObserver<Object, Tuple3<String, String, String>> listener, boolean synchron, boolean strongRef) {
			ConfigurationPropertiesObserverManager.this.addListener(property, listener, synchron, strongRef);
			
		}

		public String getProperty() {
			return property;
		}
		
		public Object getSource() {
			return ConfigurationPropertiesObserverManager.this.getSource();
		}
	}
	
	/**
	 * Each call returns a new object that holds only the name and delegates to this manager.
	 */
	public ManagerForProperty getManagerForProperty(String property) {
		return new ManagerForProperty(property);
	}

	@Override
	public void notifyListeners(Tuple3<String, String, String> event) {
		super.notifyListeners(event);
	}

}
