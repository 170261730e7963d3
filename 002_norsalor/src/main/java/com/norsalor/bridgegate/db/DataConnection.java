package com.norsalor.bridgegate.db;

import com.norsalor.util.log.Log;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DataConnection implements Serializable, Comparable {

	private static final long serialVersionUID = -4516396606151370779L;
	HashMap<String, String> props = new HashMap<String, String>();
	String name;
	String direction;

	public DataConnection(String n) {
		name = n;
	}

	public DataConnection(String name, String direction, Map<String, String> properties) {
		this.name = name;
		this.direction = direction;
		props = (properties==null)?new HashMap<String, String>():new HashMap<String, String>(properties);
	}

	public DataConnection(String name, String direction, String properties) {
		this.name = name;
		this.direction = direction;
		parseProperties(properties);
	}

	public DataConnection(String n, String properties) {

		// split an optional leading direction off the properties string
		if (properties.contains("\u001E")) {
			if (properties.contains("{")) {
				if (properties.indexOf("\u001E") < properties.indexOf("{")) {
					this.direction = properties.substring(0, properties.indexOf("\u001E"));
					properties = properties.substring(properties.indexOf("\u001E") + 1);
					if ("null".equals(this.direction))
						this.direction = null;
				}
			}
		}
		this.name = n;
		parseProperties(properties);
	}

	private void parseProperties(String properties) {
		/*
		 * each piece of properties is separated by commas
		 * for example: format=X12,transaction=837,separator=0377
		 * or
		 * format=GENERAL TEXT,Is748=true,importSeparator=9
		 */
		if (properties.startsWith("{") && properties.contains("}")) {
			properties = properties.substring(1);
			properties = properties.substring(0, properties.lastIndexOf("}"));
			properties = substituteCommasInParameters(properties);
			String pair;

			while (properties.contains(",")) {
				pair = properties.substring(0, properties.indexOf(","));
				int index = pair.indexOf("=");
				if (index != -1) {
					String key = pair.substring(0, index);
					String value = pair.substring(index+1);
					value = value.replace('\u001a', ',');
					props.put(key.trim(), value);
					properties = properties.substring(
							properties.indexOf(",")+1);
				} else {
					Log.println(this.getClass(), "Key/Value lost: " + pair);
					properties = properties.substring(
							properties.indexOf(",")+1);
				}
			}
			pair = properties;
			int index = pair.indexOf("=");
			if (index != -1) {
				String key = pair.substring(0, index);
				String value = pair.substring(index+1);
				value = value.replace('\u001a', ',');
				props.put(key.trim(), value);
			} else {
				Log.println(this.getClass(), "Key/Value lost: " + pair);
			}
		} else {
			Log.warn(this.getClass(), "Invalid data connection properties for " + this.name);
			Log.debug(this.getClass(), properties);
		}
	}


	/**
	 * <p>
	 * This method is here to handle a particular scenario in which a comma shows up as part of a conn prop's value and we have to deal with
	 * that comma in a different manner so that it doesn't get removed.
	 * </p>
	 * <p>
	 * Explanation regarding the problem case we are trying to deal with:
	 * <br>
	 * <br> If there are multiple commas in a connection string, one right after another, without an equals sign immediately prior to the first one,
	 * then we cannot substitute all of the multiple commas (otherwise, we might impact a property key or a property value pair).
	 * <br> -- If there are multiple commas in a string then the only one we are allowed to substitute (ever) is the one that appears last.  We substitute
	 * that one because we know that would be the least likely to be part of a key or pair value. If more than one comma comes immediately
	 * after an equal sign then we know that the comma was part of some text that has been entered (and it shouldn't actually be substituted).
	 * </p>
	 * @param parameters - a string representation of the definition/properties area of a DataConnection
	 * @return - an adjusted version of this definition string where some commas have been re-done
	 */
	public static String substituteCommasInParameters(String parameters) {
		// walk the characters, tracking whether the last separator seen was an equals sign or a comma
		int lastChar = 0;
		final int EQUALS = 1;
		final int COMMA = 2;
		boolean multipleCommasFound = false;
		StringBuilder returnBuf = new StringBuilder();
		StringBuilder tempBuf = new StringBuilder();
		for (int i = 0; i < parameters.length(); i++) {
			char c = parameters.charAt(i);
			if (c == '=') {
				if (lastChar == 0) {
					returnBuf.append(tempBuf);
					tempBuf.setLength(0);
					returnBuf.append("=");
				} else if (lastChar == COMMA) {
					if (multipleCommasFound) {
						// if there were multiple contiguous commas then we keep only the last one (which is determined by finding the last comma).
						String pre = tempBuf.substring(0, tempBuf.lastIndexOf(","));
						String post = tempBuf.substring(tempBuf.lastIndexOf(","));
						pre = pre.replace(',', '\u001a'); // replace those bad boy commas with a hex code (note that it is escape character 26!)
						tempBuf.setLength(0);
						tempBuf.append(pre);
						tempBuf.append(post);
					} else {
						if (tempBuf.indexOf("") > -1 ) {
							try {
								String s = tempBuf.toString();
								int jdbcIdx = tempBuf.lastIndexOf("");
								if (jdbcIdx > -1) {
									int schemaIdx = tempBuf.lastIndexOf("/", tempBuf.length() - 1 );
									if (schemaIdx > -1 ) {
										String pre = s.substring(0, jdbcIdx);
										String url = s.substring(jdbcIdx, schemaIdx);
										if (url.indexOf(",") > -1) {
											// commas inside the url were entered by the user; substitute them so they are kept
											url = url.replace(',', '\u001a'); // replace those bad boy commas with a hex code (note that it is escape character 26!)
										}
										String post = s.substring(schemaIdx);
										tempBuf.setLength(0);
										tempBuf.append(pre);
										tempBuf.append(url);
										tempBuf.append(post);
									}
								}
							} catch (Exception ex ) {
								ex.printStackTrace();
							}
						}
					}
					multipleCommasFound = false;
					returnBuf.append(tempBuf);
					tempBuf.setLength(0);
					returnBuf.append("=");
				} else {
					// unknown case, we will take default of appending
					tempBuf.append(c);
				}
				lastChar = EQUALS;
			} else if (c == ',') {
				if (lastChar == EQUALS) {
					lastChar = COMMA;
				} else if (lastChar == COMMA) {
					multipleCommasFound = true;
				}
				tempBuf.append(c);
			} else {
				tempBuf.append(c);
			}
		}

		if (tempBuf.indexOf(",") > -1) {
			String s = tempBuf.toString();
			s = s.replace(',', '\u001a'); // replace those bad boy commas with a hex code (note that it is escape character 26!)
			tempBuf.setLength(0);
			tempBuf.append(s);
		}

		returnBuf.append(tempBuf);

		return returnBuf.toString();
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getDirection() {
		return direction;
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public String getType() {

		String type = this.props.get("ADAPTER_TYPE");
		if (type==null) {
			return "FTP";
		}
		return type;
	}
	

	public HashMap<String, String> getProps(){
		return this.props;
	}
	public Map<String, String> getProperties(){
		return this.props;
	}
	
	public void setProps(HashMap<String, String> hm) {
		this.props = hm;
	}

	public String toString() {
		return this.getType() + " - " + this.name;
	}

	public int compareTo(Object obj) {
		DataConnection dc2 = (DataConnection)obj;
		// By name, then by direction with no direction first, so that 0 means equals
		int byName = this.getName().compareTo(dc2.getName());
		return byName != 0 ? byName : Comparator.nullsFirst(Comparator.<String>naturalOrder()).compare(this.getDirection(), dc2.getDirection());
	}

	public int hashCode() {
		StringBuilder dcStr = new StringBuilder(this.getName());
		dcStr.append(this.getDirection());
		return dcStr.toString().hashCode();
	}

	public boolean equals(Object obj) {
		if (obj instanceof DataConnection) {
			DataConnection comparee = (DataConnection)obj;
			if (!this.getName().equals(comparee.getName())) {
				return false;
			}
			if (!Objects.equals(this.getDirection(), comparee.getDirection())) {
				return false;
			}
			return true;
		}
		return false;
	}

	public boolean hasPropsContaining(String searchString) {
		boolean retVal = false;

		try {
			for (String key : this.getProperties().keySet()) {
				String value = this.getProperties().get(key);
				if (value.toLowerCase().contains(searchString.toLowerCase())) {
					retVal = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return retVal;
	}
}
