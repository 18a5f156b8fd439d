package de.fendedor.ivi.common.tools;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Werkzeugkasten für Bean Operationen
 *
 */
public class BeanTools {

	/**
	 * Ermittelt den Wert einer Bean Eigenschaft.
	 * @param bean Zielobjekt
	 * @param property Eigenschaft
	 * @return Wert der Eigenschaft
	 */
	public static Object getValue(Object bean, String property)
	{
		if (bean == null) 
			throw new IllegalArgumentException("No src bean specified");
		if (property == null) 
			throw new IllegalArgumentException("No property specified");

		@SuppressWarnings("unchecked")
		Class<? extends Object> c = (Class<? extends Object>) bean.getClass();

		// Capitalises the first letter, so "name" looks up getName and isName. An empty property
		// looks up plain "get" and "is".
		String pName = property.isEmpty() ? property : property.substring(0, 1).toUpperCase() + property.substring(1);

		Method m = null;

		//XXX hier werden Exceptions verschluckt
		try{m = c.getMethod("get"+pName);} 		catch (NoSuchMethodException | SecurityException e) {}
		// Runs after the get lookup, so an is-accessor wins when both exist. A failed lookup
		// leaves m as it was.
		try{m = c.getMethod("is"+pName);} 		catch (NoSuchMethodException | SecurityException e) {}

		// A missing accessor and a failing call both give null, like a null property value.
		if (m == null) return null;
		try{return m.invoke(bean);}	catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {return null;}
	}

	/**
	 * Kopiere die Daten von <code>src</code> nach <code>dst</code>. <code>src</code> und <code>dst</code> müssen Instanzen
	 * der gleichen Klasse sein.
	 * 
	 * @param src das beschreibende Objekt
	 * @param dst das zu beschreibende Objekt
	 */
	public static <T> void copyProperties(T src, T dst)
	{
		// Requires the exact same class; a subclass instance is rejected.
		if (!src.getClass().equals(dst.getClass()))
			throw new IllegalArgumentException("Classes of src und dst must be equal!");
		copyProperties(src, dst, src.getClass());
	}

	/**
	 * Kopiere die Eigenschaften von <code>src</code> nach <code>dst</code>. <code>src</code> und <code>dst</code> müssen 
	 * Instanzen der gleichen Klasse sein. Beide müssen von <code>clazz</code> ableiten.
	 * 
	 * @param src das beschreibende Objekt
	 * @param dst das zu beschreibende Objekt
	 * @param clazz von dieser Klasse müssen src und dst ableiten
	 */
	public static <T> void copyProperties(T src, T dst, Class<? extends T> clazz)
	{
		copyProperties(src, dst, clazz, true);
	}

	/**
	 * Kopiere die Eigenschaften von <code>src</code> nach <code>dst</code>. <code>src</code> und <code>dst</code> müssen 
	 * Instanzen der gleichen Klasse sein. Wenn <code>checkClassType</code> den Wert <code>true</code> hat, müssen beide von 
	 * <code>clazz</code> ableiten.
	 * 
	 * @param src das beschreibende Objekt
	 * @param dst das zu beschreibende Objekt
	 */
	public static <T> void copyProperties(T src, T dst, Class<? extends T> clazz, boolean checkClassType)
	{
		if (src == null) 
			throw new IllegalArgumentException("No src bean specified");
		if (dst == null) 
			throw new IllegalArgumentException("No dst bean specified");

		if (checkClassType)
		{
			if (!clazz.isAssignableFrom(src.getClass()))
				throw new IllegalArgumentException("Src has wrong class");
			if (!clazz.isAssignableFrom(dst.getClass()))
				throw new IllegalArgumentException("Dst has wrong class");
		}
		// getMethods includes inherited public methods, e.g. getClass, which has no matching
		// setter and is skipped.
		for (Method m : clazz.getMethods())
		{
			if (m.getReturnType() == void.class) continue;
			String setterName;
			if (m.getName().startsWith("is"))
				setterName = "set" + m.getName().substring(2);
			else if (m.getName().startsWith("get"))
				setterName = "set" + m.getName().substring(3);
			else
				continue;

			try {
				// The setter must take exactly the getter's return type, otherwise the property is
				// skipped.
				Method setter = clazz.getMethod(setterName, m.getReturnType());
				if (setter != null)
				{
					setter.invoke(dst, m.invoke(src));
				}
			} catch (NoSuchMethodException e) {
			} catch (SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				// A failure is printed, and the remaining properties are still copied.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies every one-argument setter of dst for which src has a get or is accessor with an
	 * assignable type. src and dst may be of different classes.
	 */
	public static <S, D> void copyMatchingProperties(S src, D dst)
	{
		for (Method m : dst.getClass().getMethods())
		{
			if (!m.getName().startsWith("set") || m.getParameterTypes().length != 1) continue;

			String propName = m.getName().substring(3);
			try
			{
				Method getter = null;
				try {
					getter = src.getClass().getMethod("get" + propName, null);
				} catch (NoSuchMethodException e) {
				}

				// A get accessor is preferred over an is accessor.
				if (getter == null)
					try {
						getter = src.getClass().getMethod("is" + propName, null);
					} catch (NoSuchMethodException e) {
					}


				if (getter != null)
				{
					Class<?> type = getter.getReturnType();
					// Primitive and wrapper types do not match each other here, e.g. int and
					// Integer.
					if (type != null && m.getParameterTypes()[0].isAssignableFrom(type))
					{
						m.invoke(dst, getter.invoke(src));
					}
				}
			} catch (SecurityException | IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
				e.printStackTrace();
			}
		}

	}
}
