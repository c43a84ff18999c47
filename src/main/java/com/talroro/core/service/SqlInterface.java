/*
 * Contract for running a mapped statement by namespace and id.
 */
package com.talroro.core.service;

import com.talroro.core.exception.ExceptionCenter;

import java.util.Map;

public interface SqlInterface {
    Object excuteSql(String namespace, String sqlid, Map param) throws ExceptionCenter;
}
