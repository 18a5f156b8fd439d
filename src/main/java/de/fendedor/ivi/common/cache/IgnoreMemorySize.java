package de.fendedor.ivi.common.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Instruct this object to ignore this for {@link ObjectSizeEstimater#computeSizeInBytesOfObject(Object)}
 *
 */
@Target({ ElementType.FIELD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface IgnoreMemorySize {

}
