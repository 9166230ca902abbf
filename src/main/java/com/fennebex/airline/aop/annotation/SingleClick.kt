/*
 * Marker for functions and property accessors, kept in class files, not at runtime.
 */
package com.fennebex.airline.aop.annotation

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER)
annotation class SingleClick
