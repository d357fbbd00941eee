/*
 * Runtime-retained marker annotation without members, readable through reflection.
 */
package com.zalrevio.superapplib.orm.dsl;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Ignore {
}
