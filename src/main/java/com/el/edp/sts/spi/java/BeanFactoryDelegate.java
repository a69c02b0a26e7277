package com.el.edp.sts.spi.java;

import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

/**
 * Creates the task bean of a plan; an application may create its beans its own way.
 */
public class BeanFactoryDelegate {

    public Object createBean(Class<?> clazz, AutowireCapableBeanFactory beanFactory) {
        return beanFactory.createBean(clazz);
    }
}
