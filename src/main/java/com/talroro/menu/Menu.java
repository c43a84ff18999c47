/*
 * Exposes one HTTP endpoint that returns the whole menu tree, built by MenuService.getAll, inside
 * a single-entry map. The request body chooses the map key (listKey if present, otherwise "list")
 * and the property name under which child nodes are nested (childName).
 */
package com.talroro.menu;

import com.talroro.core.exception.ExceptionCenter;
import com.talroro.core.util.ParamUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class Menu {

    @Autowired
    private MenuService menuService;

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * The domain and sqlid path variables are matched but never read, so every matching URL
     * returns the same tree.
     */
    @RequestMapping({"/api/menu/{domain}.{sqlid}"})
    public Object controller(@RequestBody Map<String, Object> paramMap, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map retMap = new HashMap();
        try {
            if (paramMap.get("listKey") != null) {
                retMap.put(paramMap.get("listKey"), this.menuService.getAll((String) paramMap.get("childName")));
            }else{
                retMap.put("list", this.menuService.getAll((String) paramMap.get("childName")));
            }
            return retMap;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and rethrown as ExceptionCenter with status 500 and the
            // message from ParamUtil.getError.
            throw new ExceptionCenter(HttpStatus.INTERNAL_SERVER_ERROR, ParamUtil.getError(e));
        }
    }
}
