// Stand-in for ActiveAndroid (not served by any registry), kept in this project's stubs/ folder.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String name();

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    /** SQLite ON CONFLICT actions, used by name in the column definition. */
    enum ConflictAction {
        FAIL, REPLACE
    }
}
