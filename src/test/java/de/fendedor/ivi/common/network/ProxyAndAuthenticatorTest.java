/*
 * Replaces the JVM-wide ProxySelector before each test with one that always offers a single HTTP
 * proxy on port 9999, and restores it and the java.net.useSystemProxies property afterwards. The
 * tests reach both selectors only through ProxySelector.getDefault() and check which proxies they
 * return per mode and after connection failures. They also check which credentials
 * AuthenticatorManager and SwitchingProxySelector hand out for proxy and server requests.
 * Singletons and defaults that a test changes are reset in finally blocks, so later tests start
 * from the same state.
 */
package de.fendedor.ivi.common.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.fendedor.ivi.common.dataStructures.collections.Tuple2;
import de.fendedor.ivi.common.loginPromt.NutzerLogingAufforderung;
import de.fendedor.ivi.common.network.AllProxySelector.ProxyMode;

import java.io.IOException;
import java.net.Authenticator;
import java.net.Authenticator.RequestorType;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProxyAndAuthenticatorTest {

	/**
	 * The reserved .invalid domain cannot resolve, so no test reaches a real host.
	 */
	private static final URI REMOTE = URI.create("http://example.invalid:8080/pfad");
	/**
	 * Port 9999 marks the proxy from the replaced system selector, and port 3128 the manual proxy
	 * that the tests set.
	 */
	private static final Proxy SYSTEM = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9999));
	private static final Proxy MANUAL = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 3128));
	/**
	 * The expected result for a direct connection is a single NO_PROXY entry.
	 */
	private static final List<Proxy> DIRECT = Collections.singletonList(Proxy.NO_PROXY);

	private ProxySelector original;
	private String useSystemProxies;

	/** The selectors take the JVM-wide one as system selector: here a stand-in with one proxy. */
	@BeforeEach
	void installSystemStandIn() {
		// The old selector and property are saved so restore can put back exactly what was there,
		// including an unset property.
		original = ProxySelector.getDefault();
		useSystemProxies = System.getProperty("java.net.useSystemProxies");
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(SYSTEM);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
	}

	@AfterEach
	void restore() {
		ProxySelector.setDefault(original);
		// System.setProperty rejects a null value, so an unset property must be cleared instead.
		if (useSystemProxies == null) {
			System.clearProperty("java.net.useSystemProxies");
		} else {
			System.setProperty("java.net.useSystemProxies", useSystemProxies);
		}
	}

	@Test
	void allProxySelectorKeepsLocalHostsDirectAndSkipsFailedProxies() {
		AllProxySelector all = AllProxySelector.getInstance();
		ProxySelector selector = ProxySelector.getDefault();
		try {
			all.setManualProxy("127.0.0.1", 3128);
			all.setMode(ProxyMode.MANUAL);
			assertEquals(Arrays.asList(MANUAL), selector.select(REMOTE));
			// Even in MANUAL mode, localhost stays direct.
			assertEquals(DIRECT, selector.select(URI.create("http://localhost:8080/")));
			all.setIgnoreHosts("intern.example");
			// Ignored hosts match regardless of case.
			assertEquals(DIRECT, selector.select(URI.create("https://INTERN.example/")));
			all.setMode(ProxyMode.SYSTEM);
			assertEquals(Arrays.asList(SYSTEM), selector.select(REMOTE));
			all.setMode(ProxyMode.DIRECT);
			assertEquals(DIRECT, selector.select(REMOTE));

			all.setMode(ProxyMode.AUTO);
			// AUTO offers the system proxy, then the manual one, then a direct connection, in that
			// order, while the IPv6 loopback stays direct.
			assertEquals(Arrays.asList(SYSTEM, MANUAL, Proxy.NO_PROXY), selector.select(REMOTE));
			assertEquals(DIRECT, selector.select(URI.create("http://[::1]:8080/")));
			// Once the system proxy's address is reported as failed, AUTO leaves it out of later
			// lists.
			selector.connectFailed(REMOTE, SYSTEM.address(), new IOException("refused"));
			assertEquals(Arrays.asList(MANUAL, Proxy.NO_PROXY), selector.select(REMOTE));
		} finally {
			// The singleton is shared by every test in the JVM, so it goes back to AUTO with no
			// manual proxy and no ignored hosts.
			all.setMode(ProxyMode.AUTO);
			all.clearManualProxy();
			all.setIgnoreHosts((String[]) null);
		}
	}

	@Test
	void switchingProxySelectorChangesModePerTargetAfterAFailure() {
		SwitchingProxySelector switching = new SwitchingProxySelector();
		// init with a host and port gives true, and a following init without arguments on the same
		// object gives false.
		assertTrue(switching.init("127.0.0.1", 3128));
		assertFalse(switching.init());
		ProxySelector selector = ProxySelector.getDefault();
		assertEquals(Arrays.asList(SYSTEM), selector.select(REMOTE));
		selector.connectFailed(REMOTE, SYSTEM.address(), new IOException("refused"));
		// A failure switches only this target, host and port together: the same host on port 9090
		// still gets the system proxy.
		assertEquals(Arrays.asList(MANUAL), selector.select(REMOTE));
		assertEquals(Arrays.asList(SYSTEM), selector.select(URI.create("http://example.invalid:9090/")));
		// Each further failure steps to the next mode, from manual to direct and then back to
		// system.
		switching.notifyUriConnectFailed(REMOTE);
		assertEquals(DIRECT, selector.select(REMOTE));
		switching.notifyUriConnectFailed(REMOTE);
		assertEquals(Arrays.asList(SYSTEM), selector.select(REMOTE));

		// without a manual proxy a failure leads straight to a direct connection
		SwitchingProxySelector withoutManual = new SwitchingProxySelector();
		withoutManual.init();
		withoutManual.notifyUriConnectFailed(REMOTE);
		assertEquals(DIRECT, ProxySelector.getDefault().select(REMOTE));
	}

	@Test
	void switchingProxySelectorGivesItsCredentialsToTheProxyOnly() throws MalformedURLException {
		Authenticator before = Authenticator.getDefault();
		try {
			// This init also installs a default Authenticator, so the previous default is saved
			// and put back in finally.
			new SwitchingProxySelector().init("127.0.0.1", 3128, "proxy", "pw");
			URL url = new URL("http://example.invalid/");
			assertEquals("proxy", Authenticator.requestPasswordAuthentication("127.0.0.1", null, 3128, "http", "Proxy", "basic", url,
					RequestorType.PROXY).getUserName());
			assertNull(Authenticator.requestPasswordAuthentication("example.invalid", null, 80, "http", "Bereich", "basic", url,
					RequestorType.SERVER));
		} finally {
			Authenticator.setDefault(before);
		}
	}

	/**
	 * Asks the AuthenticatorManager directly, not the JVM default, for port 80 with realm Bereich
	 * and scheme basic.
	 */
	private static PasswordAuthentication request(String host, RequestorType type) throws MalformedURLException {
		return Authenticator.requestPasswordAuthentication(AuthenticatorManager.getInstance(), host, null, 80, "http", "Bereich", "basic",
				new URL("http://" + host + "/"), type);
	}

	@Test
	void authenticatorGivesProxyDefaultsAndAsksForServersOnTheSecondRequest() throws MalformedURLException {
		AuthenticatorManager auth = AuthenticatorManager.getInstance();
		List<String> prompts = new ArrayList<>();
		// a stand-in prompt that notes title, given user and the "invalid" flag
		auth.setUserLoginPromt((NutzerLogingAufforderung) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { NutzerLogingAufforderung.class }, (proxy, method, args) -> {
					// Each call is noted as one string; the given user is empty on the first
					// prompt and anna on the second.
					prompts.add(args[0] + " " + args[1] + " " + args[3]);
					return new Tuple2<>("anna", "geheim");
				}));
		auth.setDefaultProxyUsername("proxy");
		auth.setDefaultProxyPasswort("pw");
		try {
			// Proxy requests are answered from the default proxy user and password without any
			// prompt.
			PasswordAuthentication proxy = request("proxy.example", RequestorType.PROXY);
			assertEquals("proxy", proxy.getUserName());
			assertArrayEquals("pw".toCharArray(), proxy.getPassword());
			assertTrue(prompts.isEmpty());

			// The first server request prompts once but gives null; the second prompts again with
			// user anna and the invalid flag set, and returns anna; the third is answered without
			// a prompt.
			assertNull(request("server.example", RequestorType.SERVER));
			assertEquals("anna", request("server.example", RequestorType.SERVER).getUserName());
			assertArrayEquals("geheim".toCharArray(), request("server.example", RequestorType.SERVER).getPassword());
			assertEquals(Arrays.asList("Anmeldung am Server: Bereich (basic://server.example:80)  false",
					"Anmeldung am Server: Bereich (basic://server.example:80) anna true"), prompts);
		} finally {
			// The singleton keeps its prompt and defaults across tests, so they are reset here.
			auth.setUserLoginPromt(null);
			auth.setDefaultProxyUsername(null);
			auth.setDefaultProxyPasswort(null);
		}
	}
}
