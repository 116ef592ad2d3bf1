/*
 * Stand-in for AndBase's ORM @Id, not the real library: marks the @Column field that is the
 * auto-increment primary key (left out of inserts).
 */
package com.ab.db.orm.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
}
