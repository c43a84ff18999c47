/*
 * Starts the Spring Boot application and places the authentication interceptor in front of the
 * handlers under /api; requests on other paths do not pass through it.
 */
package com.talroro;

import com.talroro.core.filter.Authentication.MyAuthenticationInterceptor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@SpringBootApplication
public class Application implements WebMvcConfigurer {
    @Autowired
    private MyAuthenticationInterceptor myAuthenticationInterceptor;

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(myAuthenticationInterceptor).addPathPatterns("/api/**");
    }
}
