package org.lorvenor.script;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ScriptManifest {
    String name();

    String category() default "";

    String[] authors() default {};

    double version() default 1.0;

    String description() default "";
}
