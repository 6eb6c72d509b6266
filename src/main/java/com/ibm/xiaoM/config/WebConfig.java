/*
 * Registers the login interceptor for the protected URL spaces and exposes an XMDataContext
 * singleton bean.
 */
package com.ibm.xiaoM.config;

import com.ibm.xiaoM.core.XMDataContext;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurerAdapter;

@Configuration
public class WebConfig extends WebMvcConfigurerAdapter {

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Everything under /service and /login needs a token, except the login page and its check
        // endpoint. Without those exclusions the redirect to /service/login would be intercepted
        // again and never reach the form.
        registry.addInterceptor(new ServerSecurityInterceptor()).addPathPatterns("/service/**")
                .addPathPatterns("/login/**")
                .excludePathPatterns("/service/login/check")
                .excludePathPatterns("/service/login");

    }

    @Bean
    public XMDataContext getXMData(){
        return new XMDataContext();
    }

}
