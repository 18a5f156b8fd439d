/*
 * Wraps a delegate in a dynamic proxy for one interface and turns any failing call into a
 * RuntimeException whose message comes from a template.
 */
package de.fendedor.ivi.common.tools;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class GenericProxyFactory {

	@SuppressWarnings("unchecked")
	public static <T> T getExeptionMessageProxy(Class<T> interfaceClass, final T delegate, final String message) {
		return (T) Proxy.newProxyInstance(delegate.getClass().getClassLoader(), new Class[] { interfaceClass }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				try {
					return method.invoke(delegate, args);

				} catch (Throwable e) {
					// Unwraps the reflection wrapper, so the template sees the delegate's own
					// error: "{method}: {error.message}" for save failing with "disk full" gives
					// "save: disk full".
					Throwable t = (e instanceof InvocationTargetException && e.getCause() != null) ? e.getCause() : e;
					String m = message;
					m = m.replace("{method}", method.getName());
					if (t.getMessage() != null) {
						m = m.replace("{error.message}", t.getMessage());
					} else {
						m = m.replace("{error.message}", "");
					}
					throw new RuntimeException(m, e);
				}
			}
		});
	}

}
