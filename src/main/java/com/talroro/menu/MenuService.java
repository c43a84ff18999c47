/*
 * Turns flat menu rows fetched through FirstService into a tree of maps. Each public getter
 * selects rows with a named statement of the menu mapper, either all rows or those for one role
 * id. It then passes them to build, which nests children under a caller-chosen key and returns
 * only the nodes whose key equals 1 as roots.
 */
package com.talroro.menu;

import com.talroro.core.service.FirstService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MenuService {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private FirstService firstService;

    public List<Map> getAll(String childName) {
        List all = this.firstService.selectList("menu", "selectByPrimaryKey");
        return build(1, all, childName);
    }

    public List<Map> gemenuByRoleid(int roleid) {
        List menu = firstService.selectList("menu", "selectByRoleid", "roleid", roleid);
        return build(1, menu, "routes");
    }

    public List<Map> gemenuByRoleid(int roleid, String childName) {
        List menu = firstService.selectList("menu", "selectByRoleid", "roleid", roleid);
        return build(1, menu, childName);
    }

    public List<Map> build(int id, List<Map> treeNodes, String childName) {
        List<Map> trees = new ArrayList<>();
        // Nesting mutates the fetched maps in place, comparing every row against every row, so the
        // cost grows with the square of the row count.
        for (Map treeNode : treeNodes) {
            // The key must hold an Integer; a null key throws NullPointerException and a Long
            // throws ClassCastException.
            if (id == (int) treeNode.get("key")) {
                trees.add(treeNode);
            }
            for (Map it : treeNodes) {
                // Example: rows with keys 1 and 2, where row 2 has parentid 1, give row 1 a
                // childName list holding row 2, and only row 1 is returned.
                if (it.get("parentid").equals(treeNode.get("key"))) {
                    if (treeNode.get(childName) == null) {
                        treeNode.put(childName, new ArrayList<>());
                    }
                    List<Map> routes = (List<Map>) (treeNode.get(childName));
                    routes.add(it);
                    System.out.println("routes:" + routes);
                }
            }
        }
        return trees;
    }
}
