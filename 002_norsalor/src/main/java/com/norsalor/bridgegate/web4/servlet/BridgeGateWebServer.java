package com.norsalor.bridgegate.web4.servlet;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleState;
import org.apache.catalina.startup.Tomcat;

import standin.sso.SignInServlet;

/**
 * Hosts the BridgeGate web application in an embedded Tomcat 9: context /portal with its servlets and the web
 * service receiver at /services and the SSO sign-in stand-in at the root ({@link #addPortal}, the one place where they
 * are registered) and the start-up listener.
 * Arguments: [port] (default 8080); the install root comes from the BRIDGEGATE_ROOT system property.
 */
public class BridgeGateWebServer {

	/** Adds the /portal context with its servlets (without the start-up listener). */
	public static Context addPortal(Tomcat tomcat) {
		Context ctx = tomcat.addContext("/portal", new File(".").getAbsolutePath());
		Tomcat.addServlet(ctx, "gui", new GUIServlet());
		ctx.addServletMappingDecoded("/gui", "gui");
		Tomcat.addServlet(ctx, "translate", new TranslateServlet());
		ctx.addServletMappingDecoded("/translate", "translate");
		Tomcat.addServlet(ctx, "executeworkflow", new ExecuteWorkflowServlet());
		ctx.addServletMappingDecoded("/executeworkflow", "executeworkflow");
		Context services = tomcat.addContext("/services", new File(".").getAbsolutePath());
		Tomcat.addServlet(services, "services", new WebServiceReceiverServlet());
		services.addServletMappingDecoded("/*", "services");
		Context signIn = tomcat.addContext("", new File(".").getAbsolutePath()); // the SSO login's sign-in pages
		Tomcat.addServlet(signIn, "signin", new SignInServlet());
		// The empty pattern matches the context root alone; other root paths reach this servlet
		// only under /bridgegate/.
		signIn.addServletMappingDecoded("", "signin");
		signIn.addServletMappingDecoded("/bridgegate/*", "signin");
		return ctx;
	}

	public static void main(String[] args) throws Exception {
		Tomcat tomcat = new Tomcat();
		// Tomcat's work files go under the temp directory, not the working directory.
		tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "bridgegate-tomcat").getPath());
		tomcat.setPort(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		// In embedded Tomcat 9 this call creates the default HTTP connector on the port set above;
		// without it nothing listens.
		tomcat.getConnector();
		Context ctx = addPortal(tomcat);
		// Not part of addPortal, which can set up the contexts without starting BridgeGate.
		ctx.addApplicationListener(BridgeGateStartupListener.class.getName());
		tomcat.start();
		// A listener that throws, as the policy does without a licence, leaves this context failed
		// while Tomcat itself runs, so the process stops and exits with 1.
		if (ctx.getState() != LifecycleState.STARTED) {
			tomcat.stop();
			tomcat.destroy();
			System.exit(1);
		}
		tomcat.getServer().await();
	}
}
