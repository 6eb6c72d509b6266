/*
 * Starts the Spring Boot application either standalone through main or inside a servlet container
 * through configure. It turns on caching, Feign clients, service discovery, MyBatis mappers and
 * transactions, and leaves out Boot's multipart auto-configuration. It also builds the two
 * scheduler beans by reflection from class names given in configuration, so the scheduling
 * strategy is picked by a property rather than by code.
 */
package com.ibm.xiaoM;

import com.ibm.xiaoM.core.schedule.CustomerScheduling;
import com.ibm.xiaoM.core.schedule.ServiceScheduling;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.web.MultipartAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.cache.annotation.EnableCaching;
import org.springframework.cloud.client.discovery.EnableDiscoveryClient;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.EnableTransactionManagement;

/**
 * 主启动包
 *
 */
@SpringBootApplication
@EnableCaching 	// 启用缓存
@EnableFeignClients
@EnableDiscoveryClient
@ComponentScan(value="com.ibm")
@MapperScan(value="com.ibm.xiaoM.mapper")
@EnableAutoConfiguration(exclude = {MultipartAutoConfiguration.class})
@EnableTransactionManagement
public class Application extends SpringBootServletInitializer {

	private static final Log logger = LogFactory.getLog(Application.class);

	// Fully qualified name of the ServiceScheduling implementation. The class must have a public
	// no-argument constructor, because it is built with newInstance.
	@Value("${scheduling.service.class}")
	private String servicerSchedulingClass;
	
	@Value("${scheduling.customer.class}")
	private String customerSchedulingClass;
	
	// Used only when the application runs as a WAR in a servlet container; it points the
	// container's startup at this class.
	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder builder) {
	    return builder.sources(Application.class);
	}
	
	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
	
	// Prototype scope gives every injection point or lookup a new instance of the configured
	// class. If the class is missing, cannot be built, or does not implement ServiceScheduling,
	// the error is logged as fatal and the JVM exits with status 1, so startup stops instead of
	// going on without a scheduler.
	@Bean
	@Scope("prototype")
	public ServiceScheduling serviceScheduling(){
		try {
			Class<?> clazz = Class.forName(servicerSchedulingClass);
			return (ServiceScheduling)clazz.newInstance();
		}catch (Exception e) {
			logger.fatal("客服调度器无法初始化，请确认配置的客服调度器是否正确");
			e.printStackTrace();
			System.exit(1);
		}
		return null;
	}
	
	// Uses the same reflective construction and the same exit on failure as serviceScheduling,
	// driven by scheduling.customer.class.
	@Bean
	@Scope("prototype")
	public CustomerScheduling customerScheduling(){
		try {
			Class<?> clazz = Class.forName(customerSchedulingClass);
			return (CustomerScheduling)clazz.newInstance();
		}catch (Exception e) {
			logger.fatal("用户调度器无法初始化，请确认配置的用户调度器是否正确");
			e.printStackTrace();
			System.exit(1);
		}
		return null;
	}

}
