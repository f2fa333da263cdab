/*
 * Declares an element-free marker for type uses and type parameters. Because it has source
 * retention, the compiler discards it, so it never reaches class files or reflection.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifier.Internal;
import qualifier.Options;
import qualifier.Strict;

@Documented
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Options({})
@Internal
@Strict
public @interface TypeUseMarker {
}
