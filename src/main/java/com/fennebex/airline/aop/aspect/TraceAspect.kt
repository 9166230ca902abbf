/*
 * Times every execution of a method or constructor marked @DebugTrace and logs the elapsed
 * milliseconds. The two empty @Pointcut functions only name the matches. aroundTrace combines
 * them, starts a StopWatch, runs the real body through proceed() and stops the watch. It then logs
 * under the declaring class's simple name and returns the body's result unchanged. If the body
 * throws, proceed() propagates the exception, so nothing is logged for that call.
 */
package com.fennebex.airline.aop.aspect

import com.fennebex.airline.utils.LogUtils
import com.fennebex.airline.utils.StopWatch
import org.aspectj.lang.ProceedingJoinPoint
import org.aspectj.lang.annotation.Around
import org.aspectj.lang.annotation.Aspect
import org.aspectj.lang.annotation.Pointcut
import org.aspectj.lang.reflect.CodeSignature

/**
 *  记录带 @DebugTrace 注解的方法和构造函数的执行耗时
 */
@Aspect
class TraceAspect {

    companion object {

        /**
         * A method named load taking 12 ms gives "Gintonic --> load --> [12ms]".
         */
        private fun buildMessage(methodName: String, stopWatch: Long): String {
            val sb = StringBuilder()
            sb.append("Gintonic --> ")
            sb.append(methodName)
            sb.append(" --> ")
            sb.append("[")
            sb.append(stopWatch)
            sb.append("ms")
            sb.append("]")
            return sb.toString()
        }

    }

    @Around(value = "methodAnnotatedWithDebugTrace() || constructorAnnotatedDebugTrace()")
    @Throws(Throwable::class)
    fun aroundTrace(joinPoint: ProceedingJoinPoint): Any? {
        val signature = joinPoint.signature as CodeSignature
        val cls = signature.declaringType
        val className = cls.simpleName
        val methodName = signature.name
        val stopWatch = StopWatch()
        stopWatch.start()
        val result = joinPoint.proceed()
        stopWatch.stop()
        LogUtils.log(className, buildMessage(methodName, stopWatch.getTotalTimeMillis()))
        return result
    }


    /**
     * 切入点：带 @DebugTrace 注解的方法，方法体不执行
     */
    @Pointcut("execution(@com.fennebex.airline.aop.annotation.DebugTrace * *(..))")
    fun methodAnnotatedWithDebugTrace() {
    }
    /**
     * 切入点：带 @DebugTrace 注解的构造函数，方法体不执行
     */
    @Pointcut("execution(@com.fennebex.airline.aop.annotation.DebugTrace *.new(..))")
    fun constructorAnnotatedDebugTrace() {
    }

}
