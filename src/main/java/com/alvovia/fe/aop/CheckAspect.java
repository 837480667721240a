/*
 * Wraps each method annotated with @Check: before the method body runs, it checks that the
 * FileEncryption singleton has a logged-in user, and throws FEException instead of proceeding if
 * there is none.
 */
package com.alvovia.fe.aop;

import com.alvovia.fe.exception.FEException;
import com.alvovia.fe.manager.FileEncryption;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

/**
 * 登录校验：未登录时拒绝调用带{@link Check}的方法
 */
@Aspect
public class CheckAspect {

    @Around("execution(@com.alvovia.fe.aop.Check * *(..))")
    public Object check(ProceedingJoinPoint joinPoint) throws Throwable {
        // A null userId is the logged-out state, because the initial ChainModel has none and login
        // sets it only on success.
        if (FileEncryption.getInstance().getChain().getUserId() == null) {
            throw new FEException("用户未登录");
        }
        return joinPoint.proceed();
    }
}
