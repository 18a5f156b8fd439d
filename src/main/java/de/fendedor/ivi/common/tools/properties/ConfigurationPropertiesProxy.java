/*
 * Turns a plain Java interface into a typed view over a ConfigurationProperties store by backing
 * it with a JDK dynamic proxy. createConfigurationPropertiesProxy first checks every public method
 * of the interface against naming, signature and annotation rules, and only then builds the proxy
 * with this class as its InvocationHandler. At call time invoke routes each method by its name
 * prefix. Getters read a value whose default comes from annotations on the getter, default-methods
 * run that same getter against an empty store, setters write by the argument's runtime type, and
 * clear- and notifier-methods clear values or return observer managers. Cacheable getters share
 * valueCache with setters and clearers, which overwrite or reset its entries.
 */
package de.fendedor.ivi.common.tools.properties;

import com.google.gson.TypeAdapter;

import de.fendedor.ivi.common.general.ForwardedException;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.IncompleteAnnotationException;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

import proguard.annotation.KeepImplementations;

/**
 * ConfigurationPropertiesProxy doing all the reflection stuff to access a ConfigurationProperties-Implementation indirect.
 */
public class ConfigurationPropertiesProxy implements InvocationHandler {

    /**
     * Backing store for every getter, setter, clearer and notifier call; default-methods read
     * elsewhere.
     */
    private final ConfigurationProperties properties;

    /**
     * Read only by callDefault, so a default-method goes through the getter's annotations without
     * consulting the real store.
     */
    private final ConfigurationProperties.EmptyConfigurationProperties emptyProperties = new ConfigurationProperties.EmptyConfigurationProperties();

    /**
     * Interface the proxy implements; searched reflectively for matching getters and setters and
     * for the toString prefix.
     */
    private final Class<?> properiesInterface;

    /**
     * Cache for getters marked Cacheable, keyed by the bare property name (for example "Port" for
     * getPort), without any environment or alternative suffix; a null entry counts as not yet
     * loaded.
     */
    private final Map<String, Object> valueCache = new HashMap<>();

    /**
     * Performs no checks itself; the validation lives in createConfigurationPropertiesProxy, which
     * is the normal way to build an instance.
     */
    public ConfigurationPropertiesProxy(final ConfigurationProperties properties, final Class<?> properiesInterface) {
        this.properties = properties;
        this.properiesInterface = properiesInterface;
    }

    /**
     * The getter check comes first, so a name starting with "get" or "is" is always treated as a
     * getter. Object's equals, hashCode and toString are handled only after no configuration
     * prefix has matched.
     */
    @Override
    public Object invoke(final Object proxy, final Method method, final Object[] args) throws Throwable {
        final String name = method.getName();
        if (name.startsWith("get") || name.startsWith("is")) {
            return callGetter(method, args);
        } else if (name.startsWith("default")) {
            return callDefault(method, args);
        } else if (name.startsWith("set")) {
            return callSetter(method, args);
        } else if (name.startsWith("clear")) {
            return callClearer(method, args);
        } else if (name.startsWith("notifier")) {
            return callNotifier(method, args);
        } else if (method.getDeclaringClass() == Object.class) {
            if ("equals".equals(name)) {
                // Equality is identity of the proxy object, so two proxies over the same store and
                // interface are never equal.
                return proxy == args[0];
            } else if ("hashCode".equals(name)) {
                // Matches the identity-based equals, so equal proxies also share a hash code.
                return System.identityHashCode(proxy);
            } else if ("toString".equals(name)) {
                // Produces the interface name plus the identity hash in hex, for example
                // "com.example.MyProps@1b6d3586".
                return properiesInterface.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }

        // Any name that matches no recognized prefix and is not one of those three Object methods
        // ends here.
        throw new IllegalArgumentException();
    }

    /**
     * Removes the prefix to get the property name, for example getTimeout gives "Timeout" and
     * isEnabled gives "Enabled". Without Cacheable the store is read on every call.
     */
    private Object callGetter(final Method method, final Object[] args) {
        String property;
        if (method.getName().startsWith("get")) {
            property = method.getName().substring(3);
        } else {
            property = method.getName().substring(2);
        }

        if (method.isAnnotationPresent(Cacheable.class)) {
            Object cached = valueCache.get(property);
            // A null entry, whether the key is absent or was reset by a clearer or a null setter,
            // triggers a fresh read. A getter whose read yields null is therefore read again on
            // every call.
            if (cached == null) {
                cached = callGetterWithProperties(method, args, property, properties);
                valueCache.put(property, cached);
            }
            return cached;
        } else {
            return callGetterWithProperties(method, args, property, properties);
        }
    }

    /**
     * Strips "default", so defaultPort gives "Port", then finds the matching getter by trying
     * "get" first and "is" second. Its annotations decide the type, the default and the key
     * suffixes.
     */
    private Object callDefault(final Method method, final Object[] args) {
        final String property = method.getName().substring(7);
        Method getterMethod = null;

        try {
            // A null parameter-type array is treated by Class.getMethod as an empty one, so only
            // the no-argument getter matches.
            getterMethod = properiesInterface.getMethod("get" + property, null);
        } catch (NoSuchMethodException e) {
            // do nothing
        }

        try {
            if (getterMethod == null) {
                getterMethod = properiesInterface.getMethod("is" + property, null);
            }
        } catch (NoSuchMethodException e) {
            // do nothing
        }

        if (getterMethod == null) {
            // The factory already rejects default-methods that have no getter, so this is reached
            // only when the proxy is built directly through the constructor.
            throw new IllegalArgumentException("Getter noch found!");
        }

        // Passes emptyProperties instead of the real store, so the stored value is not consulted
        // and the result rests on the getter's annotations.
        return callGetterWithProperties(getterMethod, args, property, emptyProperties);
    }

    /**
     * Chooses a typed read on the configuration by the getter's declared return type and passes
     * the default from the matching annotation. The branch order matters: primitives, String and
     * UUID first, then the primitive and String arrays, then any Enum subtype, then File. Every
     * other type falls through to a JSON read. For each branch the factory has already checked
     * that its annotation is present, so defaultValue is not null there.
     */
    private Object callGetterWithProperties(final Method method, final Object[] args, String property,
            ConfigurationProperties configuration) {
        final Class<?> returnType = method.getReturnType();

        // Key suffixes are appended in a fixed order, environment first and alternative second.
        // For "Port" with both annotations the key becomes "Port" + EVIROMENT_PRE_DEFAULT + env
        // value + ALTERNATIV_PRE_DEFAULT + ref value.
        final EnviromentPreDefaultValue envDefault = method.getAnnotation(EnviromentPreDefaultValue.class);
        if (envDefault != null) {
            property += ConfigurationProperties.EVIROMENT_PRE_DEFAULT + envDefault.value();
        }

        final DefaultValueRef alt = method.getAnnotation(DefaultValueRef.class);
        if (alt != null) {
            property += ConfigurationProperties.ALTERNATIV_PRE_DEFAULT + alt.value();
        }

        // On a primitive class isAssignableFrom is true only for that same primitive, so a getter
        // returning Boolean does not land here and falls through to the JSON branch.
        if (boolean.class.isAssignableFrom(returnType)) {
            final BooleanDefaultValue defaultValue = method.getAnnotation(BooleanDefaultValue.class);
            return configuration.readBoolean(property, defaultValue.value());
        } else if (char.class.isAssignableFrom(returnType)) {
            final CharacterDefaultValue defaultValue = method.getAnnotation(CharacterDefaultValue.class);
            return configuration.readChar(property, defaultValue.value());
        } else if (byte.class.isAssignableFrom(returnType)) {
            final ByteDefaultValue defaultValue = method.getAnnotation(ByteDefaultValue.class);
            return configuration.readByte(property, defaultValue.value());
        } else if (short.class.isAssignableFrom(returnType)) {
            final ShortDefaultValue defaultValue = method.getAnnotation(ShortDefaultValue.class);
            return configuration.readShort(property, defaultValue.value());
        } else if (int.class.isAssignableFrom(returnType)) {
            final IntegerDefaultValue defaultValue = method.getAnnotation(IntegerDefaultValue.class);
            return configuration.readInteger(property, defaultValue.value());
        } else if (long.class.isAssignableFrom(returnType)) {
            final LongDefaultValue defaultValue = method.getAnnotation(LongDefaultValue.class);
            return configuration.readLong(property, defaultValue.value());
        } else if (float.class.isAssignableFrom(returnType)) {
            final FloatDefaultValue defaultValue = method.getAnnotation(FloatDefaultValue.class);
            return configuration.readFloat(property, defaultValue.value());
        } else if (double.class.isAssignableFrom(returnType)) {
            final DoubleDefaultValue defaultValue = method.getAnnotation(DoubleDefaultValue.class);
            return configuration.readDouble(property, defaultValue.value());
        } else if (String.class.isAssignableFrom(returnType)) {
            final StringDefaultValue defaultValue = method.getAnnotation(StringDefaultValue.class);
            return configuration.readString(property, defaultValue.value());
        } else if (UUID.class.isAssignableFrom(returnType)) {
            final UuidDefaultValue defaultValue = method.getAnnotation(UuidDefaultValue.class);
            return configuration.readUuid(property, defaultValue.value());
        } else if (byte[].class.isAssignableFrom(returnType)) {
            // to avoid incomplete annotation exception
            byte[] defaultValue;
            try {
                final ByteArrayDefaultValue defaultValueTmp = method.getAnnotation(ByteArrayDefaultValue.class);
                defaultValue = defaultValueTmp.value();
            } catch (final IncompleteAnnotationException e) {
                defaultValue = new byte[0];
            }

            return configuration.readByteArray(property, defaultValue);
        } else if (int[].class.isAssignableFrom(returnType)) {
            // to avoid incomplete annotation exception
            int[] defaultValue;
            try {
                final IntegerArrayDefaultValue defaultValueTmp = method.getAnnotation(IntegerArrayDefaultValue.class);
                defaultValue = defaultValueTmp.value();
            } catch (final IncompleteAnnotationException e) {
                defaultValue = new int[0];
            }

            return configuration.readIntegerArray(property, defaultValue);
        } else if (float[].class.isAssignableFrom(returnType)) {
            // to avoid incomplete annotation exception
            float[] defaultValue;
            try {
                final FloatArrayDefaultValue defaultValueTmp = method.getAnnotation(FloatArrayDefaultValue.class);
                defaultValue = defaultValueTmp.value();
            } catch (final IncompleteAnnotationException e) {
                defaultValue = new float[0];
            }

            return configuration.readFloatArray(property, defaultValue);
        } else if (double[].class.isAssignableFrom(returnType)) {
            // to avoid incomplete annotation exception
            double[] defaultValue;
            try {
                final DoubleArrayDefaultValue defaultValueTmp = method.getAnnotation(DoubleArrayDefaultValue.class);
                defaultValue = defaultValueTmp.value();
            } catch (final IncompleteAnnotationException e) {
                defaultValue = new double[0];
            }

            return configuration.readDoubleArray(property, defaultValue);
        } else if (String[].class.isAssignableFrom(returnType)) {
            // to avoid incomplete annotation exception
            String[] defaultValue;
            try {
                final StringArrayDefaultValue defaultValueTmp = method.getAnnotation(StringArrayDefaultValue.class);
                defaultValue = defaultValueTmp.value();
            } catch (final IncompleteAnnotationException e) {
                defaultValue = new String[0];
            }

            return configuration.readStringArray(property, defaultValue);
        } else if (Enum.class.isAssignableFrom(returnType)) {
            final EnumDefaultValue edv = method.getAnnotation(EnumDefaultValue.class);

            Enum<?> defaultValue = null;

            // valueCreatorClass defaults to the EnumDefaultValueCreatorClass interface itself,
            // which serves as a marker for "no creator". In that case the default passed to
            // readEnum stays null.
            if (edv.valueCreatorClass() != null && edv.valueCreatorClass() != EnumDefaultValueCreatorClass.class) {
                try {
                    // A new creator is built through its no-argument constructor on every read.
                    // setAccessible also lets a private constructor be used, and the property name
                    // is handed to the creator.
                    final Constructor<?> constructor = edv.valueCreatorClass().getDeclaredConstructor();
                    constructor.setAccessible(true);
                    final EnumDefaultValueCreatorClass creator = (EnumDefaultValueCreatorClass) constructor
                            .newInstance();
                    defaultValue = creator.getEnumDefaultValue(property);
                } catch (final Exception e) {
                    // A failure while building or calling the creator is passed to
                    // ForwardedException.forwardException, and defaultValue stays null for the
                    // read below.
                    ForwardedException.forwardException(e);
                }
            }

            return configuration.readEnum(property, defaultValue, edv.enumClass());
        } else if (File.class.isAssignableFrom(returnType)) {
            final FileDefaultValue fdv = method.getAnnotation(FileDefaultValue.class);
            // The annotation's string becomes the default File path, and the FileOptions check, or
            // NoCheck when it is absent, goes along to the store.
            return configuration.readFile(property, new File(fdv.value()), getFileCheck(method));
        } else {

            try {
                // Any other return type is read as JSON: jdv.value() is the default JSON text and
                // the raw return class is the target type. typeAdapters stays null when no
                // mappings are declared.
                final JsonDefaultValue jdv = method.getAnnotation(JsonDefaultValue.class);
                Map<Type, TypeAdapter<?>> typeAdapters = null;
                if (jdv.typeAdapterMappings().length > 0) {
                    typeAdapters = new HashMap<>(jdv.typeAdapterMappings().length);
                    for (final TypeAdapterMapping tam : jdv.typeAdapterMappings()) {
                        // Each adapter class is instantiated through its no-argument constructor
                        // on every read, keyed by the Java type it handles.
                        typeAdapters.put(tam.type(), tam.implmeentationClass().newInstance());
                    }
                }
                return configuration.readJsonObject(property, jdv.value(), (Type) returnType, typeAdapters);
            } catch (final Exception e) {
                // Any failure, including adapter instantiation or the read itself, is wrapped in
                // ForwardedException and thrown to the caller.
                throw new ForwardedException(e);
            }
        }
    }

    /**
     * The proxy hands primitive arguments in boxed form, so args[0] is an object and its runtime
     * class, not the declared parameter type, picks the write method.
     */
    private Object callSetter(final Method method, final Object[] args) {
        final String property = method.getName().substring(3);
        final Object arg = args[0];

        // The cache is only overwritten for a property that a Cacheable getter has already loaded.
        // An absent key stays absent, so later reads still go to the store.
        if (valueCache.containsKey(property)) {
            valueCache.put(property, arg);
        }

        // A null argument clears the stored value instead of writing it; any cache entry was set
        // to null just above, so the next Cacheable read reloads.
        if (arg == null) {
            properties.clearProperty(property);
            return null;
        }

        final Class<?> valueType = arg.getClass();

        if (Boolean.class.isAssignableFrom(valueType)) {
            properties.writeBoolean(property, (Boolean) arg);
        } else if (Character.class.isAssignableFrom(valueType)) {
            properties.writeChar(property, (Character) arg);
        } else if (Byte.class.isAssignableFrom(valueType)) {
            properties.writeByte(property, (Byte) arg);
        } else if (Short.class.isAssignableFrom(valueType)) {
            properties.writeShort(property, (Short) arg);
        } else if (Integer.class.isAssignableFrom(valueType)) {
            properties.writeInteger(property, (Integer) arg);
        } else if (Long.class.isAssignableFrom(valueType)) {
            properties.writeLong(property, (Long) arg);
        } else if (Float.class.isAssignableFrom(valueType)) {
            properties.writeFloat(property, (Float) arg);
        } else if (Double.class.isAssignableFrom(valueType)) {
            properties.writeDouble(property, (Double) arg);
        } else if (String.class.isAssignableFrom(valueType)) {
            properties.writeString(property, (String) arg);
        } else if (UUID.class.isAssignableFrom(valueType)) {
            properties.writeUuid(property, (UUID) arg);
        } else if (byte[].class.isAssignableFrom(valueType)) {
            properties.writeByteArray(property, (byte[]) arg);
        } else if (int[].class.isAssignableFrom(valueType)) {
            properties.writeIntegerArray(property, (int[]) arg);
        } else if (float[].class.isAssignableFrom(valueType)) {
            properties.writeFloatArray(property, (float[]) arg);
        } else if (double[].class.isAssignableFrom(valueType)) {
            properties.writeDoubleArray(property, (double[]) arg);
        } else if (String[].class.isAssignableFrom(valueType)) {
            properties.writeStringArray(property, (String[]) arg);
        } else if (Enum.class.isAssignableFrom(valueType)) {
            properties.writeEnum(property, (Enum<?>) arg);
        } else if (File.class.isAssignableFrom(valueType)) {
            // The setter's own FileOptions annotation, not the getter's, supplies the check passed
            // to writeFile.
            properties.writeFile(property, (File) arg, getFileCheck(method));
        } else {
            try {
                // Adapter mappings for JSON writes come from the JsonDefaultValue annotation on
                // the get-prefixed getter; only that prefix is searched here.
                final Method getterMethod = properiesInterface.getMethod("get" + method.getName().substring(3), null);
                final JsonDefaultValue jdv = getterMethod.getAnnotation(JsonDefaultValue.class);
                Map<Class<?>, TypeAdapter<?>> typeAdapters = null;
                if (jdv.typeAdapterMappings().length > 0) {
                    typeAdapters = new HashMap<>(jdv.typeAdapterMappings().length);
                    for (final TypeAdapterMapping tam : jdv.typeAdapterMappings()) {
                        typeAdapters.put(tam.type(), tam.implmeentationClass().newInstance());
                    }
                }
                properties.writeJsonObject(property, arg, typeAdapters);
            } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException e) {
                // Lookup and adapter instantiation failures are handed to
                // ForwardedException.forwardException; failures inside writeJsonObject are not
                // caught here.
                ForwardedException.forwardException(e);
            }
        }
        return null;
    }

    /**
     * Gives FileCheck.NoCheck for a method without FileOptions, and the annotated check otherwise.
     */
    private FileCheck getFileCheck(final Method method) {
        final FileOptions options = method.getAnnotation(FileOptions.class);
        if (options == null) {
            return FileCheck.NoCheck;
        }

        return options.check();
    }

    /**
     * A bare "clear" empties the whole cache and clears every property that has a set-prefixed
     * method. Properties with only a getter are left untouched. A name like clearPort handles just
     * "Port".
     */
    private Object callClearer(final Method method, final Object[] args) {
        final String proterty = method.getName().substring(5);
        if (proterty.length() == 0) {
            valueCache.clear();

            // clear every property that has a setter
            for (final Method m : properiesInterface.getMethods()) {
                if (m.getName().startsWith("set")) {
                    properties.clearProperty(m.getName().substring(3));
                }
            }

        } else {
            // Setting the entry to null rather than removing it keeps the key, so later setters
            // still update it, and the next Cacheable get reloads because null counts as not
            // loaded.
            if (valueCache.containsKey(proterty)) {
                valueCache.put(proterty, null);
            }

            properties.clearProperty(proterty);
        }

        return null;
    }

    /**
     * A bare "notifier" returns the store's observer manager for all properties, while
     * notifierPort returns the per-property manager for "Port". The factory requires the return
     * types to match.
     */
    private Object callNotifier(final Method method, final Object[] args) {
        final String proterty = method.getName().substring(8);
        if (proterty.length() == 0) {
            return properties.notifier();
        } else {
            return properties.notifier().getManagerForProperty(proterty);
        }
    }

    /**
     * Validates every public method of the interface, inherited ones included, before any proxy
     * exists, so naming or annotation mistakes fail at creation rather than on first use. The
     * prefix order mirrors invoke, so getDefault, for example, is checked as a getter. The first
     * violation throws IllegalArgumentException naming the method.
     */
    @Nonnull
    public static <T> T createConfigurationPropertiesProxy(final ConfigurationProperties properties,
            final Class<T> properiesInterface) {
        for (final Method method : properiesInterface.getMethods()) {
            if (method.getName().startsWith("get") || method.getName().startsWith("is")) {
                if (method.getParameterTypes() != null && method.getParameterTypes().length > 0) {
                    throw new IllegalArgumentException("Getter must not have parameters");
                }
                if (method.getReturnType() == void.class) {
                    throw new IllegalArgumentException("Getter must have a return value");
                }

                String property;
                if (method.getName().startsWith("get")) {
                    property = method.getName().substring(3);
                } else {
                    property = method.getName().substring(2);
                }

                // Rejects methods named just "get" or "is", whose property name would be empty.
                if (property.length() == 0) {
                    throw new IllegalArgumentException(
                            "Getter name must have more than 3 characters - " + method.getName());
                }

                final Class<?> returnType = method.getReturnType();

                // These checks follow the same branch order as callGetterWithProperties, which
                // reads the annotation without a null check and relies on this step to guarantee
                // it exists.
                if (boolean.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(BooleanDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing BooleanDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (char.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(CharacterDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing CharacterDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (byte.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(ByteDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing ByteDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (short.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(ShortDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing ShortDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (int.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(IntegerDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing IntegerDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (long.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(LongDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing LongDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (float.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(FloatDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing FloatDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (double.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(DoubleDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing DoubleDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (String.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(StringDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing StringDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (UUID.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(UuidDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing UuidDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (byte[].class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(ByteArrayDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing ByteArrayDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (int[].class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(IntegerArrayDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing IntegerArrayDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (float[].class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(FloatArrayDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing FloatArrayDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (double[].class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(DoubleArrayDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing DoubleArrayDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (String[].class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(StringArrayDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing StringArrayDefaultValue-Annotation! - " + method.getName());
                    }
                } else if (Enum.class.isAssignableFrom(returnType)) {
                    final EnumDefaultValue edv = method.getAnnotation(EnumDefaultValue.class);
                    if (edv == null) {
                        throw new IllegalArgumentException(
                                "Missing EnumDefaultValue-Annotation! - " + method.getName());
                    }
                    // The creator is built and called once here, only to surface a missing
                    // no-argument constructor, a wrong class or a throwing creator as an
                    // IllegalArgumentException at creation time. The value it returns is
                    // discarded.
                    if (edv.valueCreatorClass() != null && edv.valueCreatorClass() != EnumDefaultValueCreatorClass.class) {
                        try {
                            final Constructor<?> constructor = edv.valueCreatorClass().getDeclaredConstructor();
                            constructor.setAccessible(true);
                            final EnumDefaultValueCreatorClass creator = (EnumDefaultValueCreatorClass) constructor
                                    .newInstance();
                            creator.getEnumDefaultValue(property);
                        } catch (final Throwable e) {
                            throw new IllegalArgumentException("Illegal EnumDefaultValue Annotation! - " + method.getName()
                                    + " \n valueCreatorClass muss be null or a class "
                                    + " implementing EnumDefaultValueCreatorClass and with a default constructor", e);
                        }
                    }
                } else if (File.class.isAssignableFrom(returnType)) {
                    if (method.getAnnotation(FileDefaultValue.class) == null) {
                        throw new IllegalArgumentException(
                                "Missing FileDefaultValue-Annotation! - " + method.getName());
                    }
                } else {
                    // A return type outside the built-in list is accepted only when it carries
                    // JsonDefaultValue, which marks it for JSON storage.
                    if (method.getAnnotation(JsonDefaultValue.class) == null) {
                        throw new IllegalArgumentException("Unsupported return type (" + returnType
                                + ") for getter: " + returnType.getName() + ". JsonDefaultValue missing?");
                    }
                }

                // FileOptions on a getter is allowed only when the getter returns a File.
                if (method.getAnnotation(FileOptions.class) != null && !File.class.isAssignableFrom(returnType)) {
                    throw new IllegalArgumentException(
                            "The 'FileMustExist' annotation only makes sense for getters which return files! - "
                                    + method.getName());
                }

            } else if (method.getName().startsWith("set")) {
                // Cacheable belongs on getters only; callGetter is the sole place that reads it.
                if (method.isAnnotationPresent(Cacheable.class)) {
                    throw new IllegalArgumentException(
                            "Getter can have Cacheable annotation, not setter - " + method.getName());
                }
                if (method.getParameterTypes() == null || method.getParameterTypes().length != 1) {
                    throw new IllegalArgumentException("Setter must  have one parameter - " + method.getName());
                }
                if (method.getReturnType() != void.class) {
                    throw new IllegalArgumentException("Setter must not have return values - " + method.getName());
                }

                final String proterty = method.getName().substring(3);
                if (proterty.length() == 0) {
                    throw new IllegalArgumentException(
                            "Setter must have more the 3 funktion name characters - " + method.getName());
                }

                final Class<?> parameterType = method.getParameterTypes()[0];
                if (!boolean.class.isAssignableFrom(parameterType) && !char.class.isAssignableFrom(parameterType)
                        && !byte.class.isAssignableFrom(parameterType) && !short.class.isAssignableFrom(parameterType)
                        && !int.class.isAssignableFrom(parameterType) && !long.class.isAssignableFrom(parameterType)
                        && !float.class.isAssignableFrom(parameterType) && !double.class.isAssignableFrom(parameterType)
                        && !String.class.isAssignableFrom(parameterType) && !byte[].class.isAssignableFrom(parameterType)
                        && !int[].class.isAssignableFrom(parameterType) && !float[].class.isAssignableFrom(parameterType)
                        && !double[].class.isAssignableFrom(parameterType)
                        && !String[].class.isAssignableFrom(parameterType) && !Enum.class.isAssignableFrom(parameterType)
                        && !File.class.isAssignableFrom(parameterType)) {
                    // any other parameter type is written as JSON
                }

                // FileOptions on a setter is allowed only when its parameter is a File, since
                // callSetter passes it to writeFile.
                if (method.getAnnotation(FileOptions.class) != null && !File.class.isAssignableFrom(parameterType)) {
                    throw new IllegalArgumentException(
                            "The 'FileMustExist' annotation only makes sense for setters for file-parameters! - "
                                    + method.getName());
                }

                // The setter's getter is looked up as get+name first and is+name second, matching
                // the order used by callDefault.
                Method getterMethod = null;
                try {
                    getterMethod = properiesInterface.getMethod("get" + method.getName().substring(3), null);
                } catch (final NoSuchMethodException e) {
                    // do nothing
                }
                try {
                    if (getterMethod == null) {
                        getterMethod = properiesInterface.getMethod("is" + method.getName().substring(3), null);
                    }
                } catch (final NoSuchMethodException e) {
                    // do nothing
                }

                if (getterMethod == null) {
                    throw new IllegalArgumentException("No Getter for Setter - " + method.getName());
                }

                // Types must match exactly: a getter returning int paired with a setter taking
                // Integer is rejected, even though boxing would connect them.
                if (!getterMethod.getReturnType().equals(method.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Getter for Setter has a different type ("
                            + getterMethod.getReturnType() + "/" + method.getParameterTypes()[0] + ") - "
                            + method.getName());
                }

            } else if (method.getName().startsWith("default")) {
                // Default-methods take no parameters, return a value of the getter's exact type
                // and cannot be Cacheable.
                if (method.isAnnotationPresent(Cacheable.class)) {
                    throw new IllegalArgumentException(
                            "Getter can have Cacheable annotation, not defaulter - " + method.getName());
                }
                if (method.getParameterTypes() != null && method.getParameterTypes().length > 0) {
                    throw new IllegalArgumentException(
                            "Default value method must not have parameters - " + method.getName());
                }
                if (method.getReturnType() == void.class) {
                    throw new IllegalArgumentException(
                            "Default value method must have return values - " + method.getName());
                }

                final String proterty = method.getName().substring(7);
                if (proterty.isEmpty()) {
                    throw new IllegalArgumentException(
                            "Default value method muss have a corresponding Getter - " + method.getName());
                }

                Method getterMethod = null;
                try {
                    getterMethod = properiesInterface.getMethod("get" + proterty, null);
                } catch (final NoSuchMethodException e) {
                    // do nothing
                }
                try {
                    if (getterMethod == null) {
                        getterMethod = properiesInterface.getMethod("is" + proterty, null);
                    }
                } catch (final NoSuchMethodException e) {
                    // do nothing
                }

                if (getterMethod == null) {
                    throw new IllegalArgumentException(
                            "Default value methode muss have a corresponding Getter - " + method.getName());
                }

                // Exact equality again, so defaultPort must return the same class as getPort or
                // isPort.
                if (!getterMethod.getReturnType().equals(method.getReturnType())) {
                    throw new IllegalArgumentException("Getter for Default has a different type ("
                            + getterMethod.getReturnType() + "/" + method.getReturnType() + ") - " + method.getName());
                }

            } else if (method.getName().startsWith("clear")) {
                if (method.isAnnotationPresent(Cacheable.class)) {
                    throw new IllegalArgumentException(
                            "Getter can have Cacheable annotation, not clearer - " + method.getName());
                }
                if (method.getParameterTypes() != null && method.getParameterTypes().length > 0) {
                    throw new IllegalArgumentException("Clearer must not have parameters - " + method.getName());
                }
                if (method.getReturnType() != void.class) {
                    throw new IllegalArgumentException("Clearer must not have return values - " + method.getName());
                }

                // if proterty is empty all properties will be cleared
                final String proterty = method.getName().substring(5);
                // A named clearer such as clearPort needs some method called setPort, because a
                // setter is taken to mark a property as writable. findMethodWithName compares
                // names only, not signatures.
                if (!proterty.isEmpty()) {
                    final Method foundMethode = findMethodWithName(properiesInterface, "set" + proterty);
                    if (foundMethode == null) {
                        throw new IllegalArgumentException("No Setter for Clearer - " + method.getName());
                    }
                }
            } else if (method.getName().startsWith("notifier")) {
                if (method.isAnnotationPresent(Cacheable.class)) {
                    throw new IllegalArgumentException(
                            "Getter can have Cacheable annotation, not notifier - " + method.getName());
                }
                if (method.getParameterTypes() != null && method.getParameterTypes().length > 0) {
                    throw new IllegalArgumentException("notifier must not have parameters - " + method.getName());
                }

                final String proterty = method.getName().substring(8);
                // The return type picks the level: a bare notifier must return
                // ConfigurationPropertiesObserverManager, and a named one must return its
                // ManagerForProperty and have a matching setter.
                if (proterty.length() == 0) {
                    // Register to all Properties
                    if (method.getReturnType() != ConfigurationPropertiesObserverManager.class) {
                        throw new IllegalArgumentException(
                                "notifier must have ConfigurationPropertiesObserverManager return values - " + method.getName());
                    }
                } else {
                    // Register to a single property
                    if (method.getReturnType() != ConfigurationPropertiesObserverManager.ManagerForProperty.class) {
                        throw new IllegalArgumentException(
                                "notifier for property must have ManagerForProperty return values - "
                                        + method.getName());
                    }
                    final Method foundMethode = findMethodWithName(properiesInterface, "set" + proterty);
                    if (foundMethode == null) {
                        throw new IllegalArgumentException("No Setter for notifier - " + method.getName());
                    }
                }
            } else {
                // Any public method without a recognized prefix makes proxy creation fail,
                // including default interface methods and methods inherited from super-interfaces.
                throw new IllegalArgumentException(
                        "Unsupported Function name: " + method.getDeclaringClass().getName() + "." + method.getName());
            }
        }

        // The proxy is defined in the class loader of the concrete store class;
        // Proxy.newProxyInstance requires the interface to be visible from that loader. The cast
        // to T is unchecked.
        return (T) Proxy.newProxyInstance(properties.getClass().getClassLoader(), new Class[] { properiesInterface },
                new ConfigurationPropertiesProxy(properties, properiesInterface));
    }

    /**
     * Returns the first public method with the given name in getMethods order, whatever its
     * parameters, or null when none exists.
     */
    private static Method findMethodWithName(final Class<?> properiesInterface, final String name) {
        for (final Method m : properiesInterface.getMethods()) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /**
     * Annotation to mark the method as cacheable.
     * 
     */
    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface Cacheable {
    }

    /**
     * TypeAdpater for {@link JsonDefaultValue} to handle special java types.
     * 
     */
    @Retention(RetentionPolicy.RUNTIME)
    public static @interface TypeAdapterMapping {
        /**
         * Java type that the adapter handles, used as the map key for the JSON read or write.
         */
        Class<?> type();

        /**
         * Adapter class instantiated through its no-argument constructor each time a JSON property
         * is read or written.
         */
        Class<? extends TypeAdapter<?>> implmeentationClass();
    }

    /**
     * Marks a getter whose type is stored as JSON; setters also take their adapter mappings from
     * this annotation on the matching getter.
     */
    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface JsonDefaultValue {
        // JSON text passed to readJsonObject as the default when nothing is stored.
        String value() default "";

        // When empty, null instead of an adapter map is passed to the store.
        TypeAdapterMapping[] typeAdapterMappings() default {};
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface BooleanDefaultValue {
        // Default returned by readBoolean for an unset property, and also the result of the
        // matching default-method.
        boolean value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface ByteDefaultValue {
        byte value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface CharacterDefaultValue {
        char value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface ShortDefaultValue {
        short value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface IntegerDefaultValue {
        int value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface LongDefaultValue {
        long value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface FloatDefaultValue {
        float value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface DoubleDefaultValue {
        double value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface StringDefaultValue {
        // Default text passed to readString for an unset property.
        String value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface UuidDefaultValue {
        // Default passed as a string to readUuid; the store does the parsing.
        String value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface ByteArrayDefaultValue {
        // If this value cannot be read at runtime, the getter falls back to an empty byte array.
        byte[] value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface IntegerArrayDefaultValue {
        int[] value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface FloatArrayDefaultValue {
        float[] value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface DoubleArrayDefaultValue {
        double[] value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface StringArrayDefaultValue {
        // If this value cannot be read at runtime, the getter falls back to an empty String array.
        String[] value();
    }

    /**
     * Implementations are created reflectively through a no-argument constructor, once at
     * validation and again on each enum read. KeepImplementations tells ProGuard to keep them,
     * since nothing refers to them directly.
     */
    @KeepImplementations
    public static interface EnumDefaultValueCreatorClass {
        /**
         * Receives the bare property name without suffixes and returns the enum default for it;
         * returning null is allowed.
         */
        public Enum<?> getEnumDefaultValue(final String property);
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface EnumDefaultValue {
        // Enum class passed to readEnum to parse the stored value.
        Class<? extends Enum<?>> enumClass();

        // The default is the interface itself, which callGetterWithProperties and the factory
        // treat as "no creator", leaving the enum default null.
        Class<? extends EnumDefaultValueCreatorClass> valueCreatorClass() default EnumDefaultValueCreatorClass.class;
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface FileOptions {
        // Check passed to readFile and writeFile; without this annotation FileCheck.NoCheck is
        // used.
        FileCheck check();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface FileDefaultValue {
        // Path string turned into the File default for readFile.
        String value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface DefaultValueRef {
        // Appended to the property key after ALTERNATIV_PRE_DEFAULT and after any environment
        // suffix, changing the key passed to the store.
        String value();
    }

    @Target({ ElementType.METHOD })
    @Retention(RetentionPolicy.RUNTIME)
    @Inherited
    public static @interface EnviromentPreDefaultValue {
        // Appended to the property key after EVIROMENT_PRE_DEFAULT, ahead of any DefaultValueRef
        // suffix.
        String value();
    }

}
