/*
 * Checks ConfigurationPropertiesProxy, which backs an interface with a
 * SimpleConfigurationProperties. Getters return annotated defaults until a setter stores a value
 * as text, under the property name after get or set. The second test registers a listener for the
 * Port property and one for all properties. It expects the Port event to be there right after the
 * set call, while the events for all properties arrive later and are awaited.
 */
package de.fendedor.ivi.common.tools.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.dataStructures.collections.Tuple3;
import de.fendedor.ivi.common.observers.MessagesObserver;
import de.fendedor.ivi.common.tools.properties.ConfigurationPropertiesObserverManager.ManagerForProperty;
import de.fendedor.ivi.common.tools.properties.ConfigurationPropertiesProxy.IntegerDefaultValue;
import de.fendedor.ivi.common.tools.properties.ConfigurationPropertiesProxy.StringDefaultValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class ConfigurationPropertiesProxyTest {

	/**
	 * The defaults come from the annotations; notifier returns the manager for all properties and
	 * notifierPort the manager for Port alone.
	 */
	public interface Settings {
		@IntegerDefaultValue(8080)
		int getPort();

		void setPort(int port);

		@StringDefaultValue("localhost")
		String getHost();

		void setHost(String host);

		ConfigurationPropertiesObserverManager notifier();

		ManagerForProperty notifierPort();
	}

	/**
	 * Events are kept in a CopyOnWriteArrayList, since delayed notices may arrive on another
	 * thread; the latch counts events, not calls, because one call can carry several.
	 */
	private static class Listener implements MessagesObserver<Object, Tuple3<String, String, String>> {
		final List<Tuple3<String, String, String>> events = new CopyOnWriteArrayList<>();
		final CountDownLatch received;

		Listener(int count) {
			received = new CountDownLatch(count);
		}

		@Override
		public Executor getNotifyMessagesExecutor() {
			return null;
		}

		@Override
		public void notifyMessages(Object source, List<Tuple3<String, String, String>> list) {
			events.addAll(list);
			for (int i = 0; i < list.size(); i++) {
				received.countDown();
			}
		}
	}

	@Test
	void readsDefaultsUntilSetAndStoresInTheProperties() {
		SimpleConfigurationProperties properties = new SimpleConfigurationProperties();
		Settings settings = ConfigurationPropertiesProxy.createConfigurationPropertiesProxy(properties, Settings.class);

		assertEquals(8080, settings.getPort());
		assertEquals("localhost", settings.getHost());
		settings.setPort(9090);
		assertEquals(9090, settings.getPort());
		// The int is stored as the string "9090" under the key "Port".
		assertEquals("9090", properties.getProperties().getProperty("Port"));
	}

	@Test
	void notifiesChangesToPropertyListenersAndDelayedToAllListeners() throws InterruptedException {
		Settings settings = ConfigurationPropertiesProxy.createConfigurationPropertiesProxy(new SimpleConfigurationProperties(), Settings.class);
		Listener portListener = new Listener(1);
		Listener allListener = new Listener(2);
		settings.notifierPort().addListener(portListener, true, true);
		settings.notifier().addListener(allListener, false, true);

		settings.setPort(9090);
		settings.setHost("example");
		// Setting the same value again sends no event, so the listener for all properties gets
		// exactly two.
		settings.setHost("example");

		List<Tuple3<String, String, String>> expected = new ArrayList<>();
		// Each event holds the property name, the old value and the new value; the old value is
		// null because the default was never stored.
		expected.add(new Tuple3<>("Port", null, "9090"));
		assertEquals(expected, portListener.events);
		// The events for all properties come later, so the test waits up to 5 seconds for both
		// before comparing.
		assertTrue(allListener.received.await(5, TimeUnit.SECONDS));
		expected.add(new Tuple3<>("Host", null, "example"));
		assertEquals(expected, allListener.events);
	}
}
