/*
 * Declares an empty public class with no fields or methods.
 */
package com.norsalor.bridgegate.gui.screen.testtemplate;

public class TestTemplateController {

	}
