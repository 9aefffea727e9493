/*
 * Each getter looks up its bean by name in MainApp's Spring context on every call, with no caching
 * here, so the context must be started before any of them is used. Spring's getBean with a name
 * and a type throws when no bean has that name or when the bean is of another type.
 */
package com.telvizo.genepanel.bean.utils;

import com.telvizo.auth.user.UserInfo;
import com.telvizo.framework.command.CommandManager;
import com.telvizo.framework.main.MainApp;
import com.telvizo.genepanel.entities.factory.IGPRFactory;

import java.util.Properties;

/**
 * The beans of the Spring context that most classes use.
 */
public class MostUsedBeans {

	public static UserInfo getUserInfo() {
		return MainApp.getSpringAppContext().getBean("userInfo", UserInfo.class);
	}

	public static IGPRFactory getIgprFactoryInstance() {
		return MainApp.getSpringAppContext().getBean("gprFactory", IGPRFactory.class);
	}

	public static CommandManager getCommandManager() {
		return MainApp.getSpringAppContext().getBean("commandManager", CommandManager.class);
	}

	/**
	 * @param name
	 *            the bean name of a properties bean
	 */
	public static Properties getConfigurationProperties(String name) {
		// Any bean of type Properties can be read this way, depending on the name given.
		return MainApp.getSpringAppContext().getBean(name, Properties.class);
	}
}
