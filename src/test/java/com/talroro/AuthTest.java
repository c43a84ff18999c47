/*
 * Runs with auth=true and checks the answers /api gives to different tokens. A token is a JWT
 * whose audience is the account and whose HMAC256 key is that account's password, so signing with
 * another password makes verification fail.
 */
package com.talroro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;

/**
 * DATABASE_TO_LOWER and NON_KEYWORDS let the H2 schema use lowercase names and the words key,
 * value and user as identifiers. Properties that differ from the other test classes give this
 * class its own context and in-memory database.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {"auth=true", "spring.datasource.url=jdbc:h2:mem:auth;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=KEY,VALUE,USER"})
class AuthTest {
    @Autowired
    private TestRestTemplate rest;

    @BeforeEach
    void bufferRequestBodies() {
        // A streamed POST that gets 401 makes the JDK client throw instead of answering.
        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setOutputStreaming(false);
        rest.getRestTemplate().setRequestFactory(factory);
    }

    private ResponseEntity<Object> call(HttpMethod method, String token) {
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.set("token", token);
        }
        return rest.exchange("/api/user.selectPasswordByUserid", method, new HttpEntity<>(Map.of("account", "admin"), headers), Object.class);
    }

    private static String token(String account, String password) {
        return JWT.create().withAudience(account).sign(Algorithm.HMAC256(password));
    }

    private void assertRefused(String token, String message) {
        ResponseEntity<Object> r = call(HttpMethod.POST, token);
        assertEquals(401, r.getStatusCodeValue());
        assertEquals(message, ((Map) r.getBody()).get("message"));
    }

    @Test
    void goodTokenGetsTheRows() {
        ResponseEntity<Object> r = call(HttpMethod.POST, token("admin", "admin123"));
        assertEquals(List.of("admin123"), r.getBody());
    }

    @Test
    void badTokensAreRefusedAndOptionsPasses() {
        // Refusals for no token, a string that is not a JWT, an unknown account, and a known
        // account signed with a different password; each answers 401 with its own message.
        assertRefused(null, "无token，请先登录");
        assertRefused("not-a-jwt", "身份认证异常，请重新登录");
        assertRefused(token("ghost", "x"), "用户名或密码错误");
        assertRefused(token("admin", "other"), "身份认证过期，请重新登录");
        // OPTIONS passes without a token and answers 200.
        assertEquals(200, call(HttpMethod.OPTIONS, null).getStatusCodeValue());
    }
}
