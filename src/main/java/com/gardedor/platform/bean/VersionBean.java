/*
 * Holds a version name, a version_code and a url, all as Strings, so comparing codes numerically
 * requires parsing them first.
 */
package com.gardedor.platform.bean;

public class VersionBean extends Bean{

	private static final long serialVersionUID = 8754884716223896481L;
	public String url;
	public String version;
	public String version_code;
	@Override
	public String toString() {
		return "VersionBean [url=" + url + ", version=" + version
				+ ", version_code=" + version_code + "]";
	}
	
	
}
