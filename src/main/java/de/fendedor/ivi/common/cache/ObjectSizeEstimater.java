package de.fendedor.ivi.common.cache;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Deque;
import java.util.Set;

/**
 * Provides access to the assumed size of objects in bytes.
 *
 */
public class ObjectSizeEstimater {

	/**
	 * At most one pooled set and one deque per processor are kept. When all are handed out, as in a
	 * nested walk started by a size-aware object, new ones are created instead of waiting.
	 */
	private static FlyWeightObjectCache<Set<Object>> visistedSetCache = new FlyWeightObjectCache<Set<Object>>(Runtime.getRuntime().availableProcessors(), new IdentityHashMapSupport(), StrongCacheReferenceFactory.getGlobalInstance());
	private static FlyWeightObjectCache<Deque<Object>> dequeCache = new FlyWeightObjectCache<Deque<Object>>(Runtime.getRuntime().availableProcessors(), new DequeSupport(), StrongCacheReferenceFactory.getGlobalInstance());

	/**
	 * Private constructor.
	 */
	private ObjectSizeEstimater() {
	}

	/**
	 * Get the assumed size of objects of this class not including its references to other objects
	 */
	public static long computeSizeInBytesOfClassInstance(final Class<?> clazz) {
		ClassMetadata metadata = ClassMetadata.getClassMetadata(clazz);
		return metadata.shellSize;
	}

	/**
	 * Gets the (assumed) size of an object in bytes. This includes all references except {@link IgnoreMemorySize} annotated fields,
	 * Enum instances and java.lang.Class instances. All references inside this object to the base object itself are ignored.
	 *
	 * @param baseObject
	 *            object to get size of
	 * @return the size in bytes
	 */
	public static long computeSizeInBytesOfObject(final Object baseObject) {
		if (baseObject == null) {
			return 0;
		}

		Set<Object> visited = visistedSetCache.getObject(false);
		Deque<Object> queue = dequeCache.getObject(false);

		try {
			// The base object is marked visited first, so references back to it are not counted
			// again.
			visited.add(baseObject);
			queue.add(baseObject);

			long result = 0;

			while (!queue.isEmpty()) {
				Object obj = queue.removeFirst();

				Class<?> objClass = obj.getClass();
				
				// Handle all types of classes
				if (obj instanceof MemorySizeAware) {
					result += ((MemorySizeAware) obj).getSizeInBytes();
				}
				else if (objClass.isArray()) {
					final int arrayLength = Array.getLength(obj);
					final Class<?> componentType = objClass.getComponentType();
					result += ClassMetadata.sizeofArrayShell(arrayLength, componentType);
					// only arrays of object references need to be traversed
					if (!componentType.isPrimitive()) {
						for (int i = 0; i < arrayLength; i++) {
							final Object ref = Array.get(obj, i);
							if (ref != null && !visited.contains(ref)) {
								visited.add(ref);
								// Pushed at the front, so the traversal is depth first.
								queue.addFirst(ref);
							}
						}
					}
				} else {
					final ClassMetadata metadata = ClassMetadata
							.getClassMetadata(objClass);
					final Field[] fields = metadata.refFields;
					result += metadata.shellSize;
					for (int f = 0, fLimit = fields.length; f < fLimit; f++) {
						final Field field = fields[f];
						Object ref;
						try {
							ref = field.get(obj);
						} catch (Exception e) {
							throw new RuntimeException("cannot get field ["
									+ field.getName() + "] of class ["
									+ field.getDeclaringClass().getName() + "]: "
									+ e.toString());
						}
						// The identity check stops shared objects and cycles from being counted
						// twice.
						if (ref != null && !visited.contains(ref)) {
							visited.add(ref);
							queue.addFirst(ref);
						}
					}
				}
			}
			return result;
		} finally {
			// Returned in finally so that a failed estimate does not leave the pools short and
			// block later callers.
			visistedSetCache.returnObject(visited);
			dequeCache.returnObject(queue);
		}
	}
}
