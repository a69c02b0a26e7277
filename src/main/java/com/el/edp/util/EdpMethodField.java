/*
 * Maps an annotated accessor method to its property name and whether it reads it, using JavaBeans
 * naming; any other method yields an empty Optional.
 */
package com.el.edp.util;

import io.swagger.annotations.ApiModelProperty;

import java.beans.Introspector;
import java.lang.reflect.Method;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The property that a getter or setter with {@link ApiModelProperty} describes.
 */
@Getter
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class EdpMethodField {

    private final String name;

    private final boolean getter;

    public static Optional<EdpMethodField> of(Method method) {
        if (!method.isAnnotationPresent(ApiModelProperty.class)) {
            return Optional.empty();
        }
        String name = method.getName();
        int params = method.getParameterCount();
        boolean returns = method.getReturnType() != void.class;
        // A getter needs no parameters, a non-void return and a name longer than get, e.g.
        // getUserName gives userName, while getURL stays URL because Introspector.decapitalize
        // keeps a name whose first two letters are capitals.
        if (params == 0 && returns && name.startsWith("get") && name.length() > 3) {
            return Optional.of(new EdpMethodField(Introspector.decapitalize(name.substring(3)), true));
        }
        // Only a primitive boolean return counts here, so an isActive returning Boolean falls
        // through every check and yields empty.
        if (params == 0 && method.getReturnType() == boolean.class && name.startsWith("is") && name.length() > 2) {
            return Optional.of(new EdpMethodField(Introspector.decapitalize(name.substring(2)), true));
        }
        if (params == 1 && name.startsWith("set") && name.length() > 3) {
            return Optional.of(new EdpMethodField(Introspector.decapitalize(name.substring(3)), false));
        }
        return Optional.empty();
    }
}
