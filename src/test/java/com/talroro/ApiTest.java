/*
 * Runs the whole application on a random port and checks the statement endpoint, the key-value
 * fold, the menu tree and error bodies against the database's seeded rows. Its properties match
 * UploadTest's, so Spring's test context cache can give both classes one application and one
 * database. For that reason each test inserts accounts with its own prefix (api, dup, kv), and the
 * kv query filters by that prefix.
 */
package com.talroro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talroro.menu.MenuService;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = "file.uploadDir=target/uploads/")
class ApiTest {
    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private MenuService menuService;

    private ResponseEntity<Object> post(String url, Map body) {
        return rest.postForEntity(url, body, Object.class);
    }

    @Test
    void errorRouteAnswers500WithItsMessage() {
        ResponseEntity<Map> r = rest.getForEntity("/error/error2", Map.class);
        assertEquals(500, r.getStatusCodeValue());
        assertEquals("222", r.getBody().get("message"));
    }

    @Test
    void selectAnswersRowsAndInsertAnswersCount() {
        // A select of one column answers a list of bare values, and an insert answers the
        // changed-row count, 1.
        assertEquals(List.of("admin123"), post("/api/user.selectPasswordByUserid", Map.of("account", "admin")).getBody());
        assertEquals(1, post("/api/test.insertUser", Map.of("account", "api1", "password", "p1")).getBody());
        assertEquals(List.of(Map.of("account", "api1", "password", "p1")), post("/api/test.selectUser", Map.of("account", "api1")).getBody());
    }

    @Test
    void unknownStatementAndSqlErrorAnswerTheirText() {
        ResponseEntity<Object> r = post("/api/nope.x", Map.of());
        assertEquals(500, r.getStatusCodeValue());
        assertTrue(((Map) r.getBody()).get("message").toString().contains("nope.x"));
        // Inserting the same account twice breaks the primary key, and the database's text is
        // passed through as the body's "message".
        post("/api/test.insertUser", Map.of("account", "dup", "password", "p"));
        r = post("/api/test.insertUser", Map.of("account", "dup", "password", "p"));
        assertEquals(500, r.getStatusCodeValue());
        assertTrue(((Map) r.getBody()).get("message").toString().contains("primary key violation"));
    }

    @Test
    void kvFoldsRowsIntoOneObject() {
        post("/api/test.insertUser", Map.of("account", "kv1", "password", "a"));
        post("/api/test.insertUser", Map.of("account", "kv2", "password", "b"));
        // The "prefix" value kv% picks only this test's rows, and each row's key and value become
        // one JSON object.
        assertEquals(Map.of("kv1", "a", "kv2", "b"), post("/api/kv/test.passwords", Map.of("prefix", "kv%")).getBody());
    }

    @Test
    void menuTreeNestsUnderChildNameAndListKey() {
        // Without listKey the top level sits under "list"; childName names the nested key at every
        // depth.
        Map body = (Map) post("/api/menu/x.y", Map.of("childName", "children")).getBody();
        Map root = (Map) ((List) body.get("list")).get(0);
        assertEquals(1, root.get("key"));
        Map system = (Map) ((List) root.get("children")).get(0);
        assertEquals(List.of(3, 4), ((List<Map>) system.get("children")).stream().map(m -> m.get("key")).toList());
        // listKey renames the top-level list.
        body = (Map) post("/api/menu/x.y", Map.of("childName", "sub", "listKey", "menus")).getBody();
        assertEquals(2, ((List<Map>) ((List<Map>) body.get("menus")).get(0).get("sub")).size());
    }

    @Test
    void roleMenuHoldsOnlyTheRolesMenus() {
        List<Map> tree = menuService.gemenuByRoleid(1, "children");
        Map system = (Map) ((List) tree.get(0).get("children")).get(0);
        assertEquals(1, ((List) tree.get(0).get("children")).size());
        assertEquals(List.of(3), ((List<Map>) system.get("children")).stream().map(m -> m.get("key")).toList());
        assertEquals(1, ((List) menuService.gemenuByRoleid(1).get(0).get("routes")).size());
    }
}
