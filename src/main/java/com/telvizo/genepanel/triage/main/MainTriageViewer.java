/*
 * Launches the triage viewer as the framework's MainApp through the Swing Application Framework
 * and gives the rest of the program access to that application's Spring context.
 */
package com.telvizo.genepanel.triage.main;

import com.telvizo.framework.main.MainApp;

import org.jdesktop.application.Application;
import org.springframework.context.ApplicationContext;

/**
 * Starts the triage viewer.
 */
public class MainTriageViewer {

	public static void main(String[] args) {
		Application.launch(MainApp.class, args);
	}

	public static ApplicationContext getSpringAppContext() {
		return MainApp.getSpringAppContext();
	}
}
