// Stand-in for ProGuard's marker annotation of the same name (not served by any registry here): it only marks code to keep.
package proguard.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface KeepImplementationsCode {
}
