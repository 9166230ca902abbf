/*
 * Marks code for TraceAspect timing; BINARY retention keeps it in class files, not at runtime.
 */
package com.fennebex.airline.aop.annotation

/**
 * 标记需要记录执行耗时的方法和构造函数
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION,
        AnnotationTarget.CONSTRUCTOR,
        AnnotationTarget.PROPERTY_GETTER,
        AnnotationTarget.PROPERTY_SETTER)
annotation class DebugTrace
