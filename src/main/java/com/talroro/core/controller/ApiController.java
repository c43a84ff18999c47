/*
 * Exposes HTTP endpoints that pass a namespace, a statement id and the JSON request body to
 * FirstService and return its result unchanged. One more endpoint exists only to throw.
 */
package com.talroro.core.controller;

import com.talroro.core.exception.ExceptionCenter;
import com.talroro.core.service.FirstService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ApiController {
    @Autowired
    private FirstService  firstService;

    @RequestMapping("/error/error2")
    public Object error() throws Exception{
        throw new Exception("222");

    }

    /**
     * The path segment is split at the dot, so /api/user.list gives namespace user and sqlid list.
     * No HTTP method is set, so every method maps here.
     */
    @RequestMapping("/api/{namespace}.{sqlid}")
    public Object request(@PathVariable String namespace, @PathVariable String sqlid, @RequestBody Map paramMap) throws ExceptionCenter {

        return firstService.excuteSql(namespace,sqlid,paramMap);

    }

    @RequestMapping("/api/kv/{namespace}.{sqlid}")
    public Object kv(@PathVariable String namespace, @PathVariable String sqlid, @RequestBody Map paramMap) throws ExceptionCenter {

        return firstService.kv(namespace,sqlid,paramMap);

    }
}
