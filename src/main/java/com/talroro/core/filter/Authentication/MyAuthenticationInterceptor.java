/*
 * Spring MVC interceptor that checks requests only when the auth property is "true". A request is
 * then admitted only if its token header holds a JWT whose first audience entry names an account,
 * and whose signature checks out against that account's stored password. The password is looked up
 * through FirstService. Each failure ends the request by throwing ExceptionCenter with 401.
 * OPTIONS requests pass straight through, and so does every request when auth is off.
 */
package com.talroro.core.filter.Authentication;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.talroro.core.exception.ExceptionCenter;
import com.talroro.core.service.FirstService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 身份验证拦截器
 */
@Component
public class MyAuthenticationInterceptor implements HandlerInterceptor {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private FirstService   firstService;

    /**
     * 身份验证开关，为"true"时开启验证
     */
    @Value("${auth:false}")
    private String         auth;

    /**
     * 拦截器，请求接口之前进行身份验证验证
     */
    @Override
    @ResponseBody
    public boolean preHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o) throws ExceptionCenter {
        String method=httpServletRequest.getMethod();
        if("OPTIONS".equals(method)) return true;
        String token = httpServletRequest.getHeader("token");// 从 http 请求头中取出 token
        // 未开启身份验证时直接通过
        if("true".equals(auth)) {
            if (token == null) {
                throw new ExceptionCenter(HttpStatus.UNAUTHORIZED,"无token，请先登录");
            }
            // 获取 token 中的 account
            String account;
            try {
                // Decoding reads the claims without checking the signature, which is why the
                // verification against the looked-up password must still follow.
                account = JWT.decode(token).getAudience().get(0);
            } catch (JWTDecodeException j) {
                throw new ExceptionCenter(HttpStatus.UNAUTHORIZED,"身份认证异常，请重新登录");
            }
            //  根据account 获取数据库密码，作为验证 token 的密钥
            String password = (String)firstService.selectOne("user", "selectPasswordByUserid","account",account);
            if (null == password || "".equals(password)) {
                throw new ExceptionCenter(HttpStatus.UNAUTHORIZED,"用户名或密码错误");
            }
            // 验证token是否有效
            JWTVerifier jwtVerifier = JWT.require(Algorithm.HMAC256(password)).build();
            try {
                // verify checks the signature and, by the library's defaults, time claims such as
                // exp; any mismatch becomes a 401.
                jwtVerifier.verify(token); // 验证 token
            } catch (JWTVerificationException e) {
                e.printStackTrace();
                throw new ExceptionCenter(HttpStatus.UNAUTHORIZED,"身份认证过期，请重新登录");
            }
        }
        // Returning true lets the handler run; a request is rejected only by an exception, never
        // by returning false.
        return true;
    }

    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object o, Exception e) throws Exception {

    }
}
