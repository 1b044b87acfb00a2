/*
 * Starts the Spring Boot application, which scans com.cf and its subpackages for components and
 * repositories.
 */
package com.cf;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class CfBack0Application {

	public static void main(String[] args) {
		SpringApplication.run(CfBack0Application.class, args);
	}

}
