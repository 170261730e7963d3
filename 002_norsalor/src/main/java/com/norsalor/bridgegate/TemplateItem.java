/*
 * Base for items in a Template: it holds a name, the owning template, the enclosing loop, a map
 * repetition index kept as text and an auto-corrected flag. getParentLoop never returns null: when
 * no loop is set, it creates a Loop marked as a null loop and keeps it, so later calls return that
 * same placeholder until setParentLoop replaces it.
 */
package com.norsalor.bridgegate;

public abstract class TemplateItem {
	/**
	 * Public and writable by any caller; it starts at 0.
	 */
	public long structureIndex = 0;
	private String name = "";
	private Template parentTemplate;
	private Loop parentLoop = null;
	private String mapRepetitionIndex;
	private boolean autoCorrectedMapping;

	public String getMapRepetitionIndex() {
		return mapRepetitionIndex;
	}

	public void setMapRepetitionIndex(String string) {
		this.mapRepetitionIndex = string;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Template getParentTemplate() {
		return parentTemplate;
	}

	public void setParentTemplate(Template parentTemplate) {
		this.parentTemplate = parentTemplate;
	}

	public Loop getParentLoop() {
		if (parentLoop == null) {
			parentLoop = new Loop();
			parentLoop.setNullLoop(true);
		}
		return parentLoop;
	}

	public void setParentLoop(Loop loop) {
		this.parentLoop = loop;
	}

	public boolean isAutoCorrectedMapping() {
		return autoCorrectedMapping;
	}

	public void setAutoCorrectedMapping(boolean autoCorrectedMapping) {
		this.autoCorrectedMapping = autoCorrectedMapping;
	}
}
