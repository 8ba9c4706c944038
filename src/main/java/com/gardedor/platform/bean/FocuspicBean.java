/*
 * Holds one picture entry with its type, its link URLs, a title, a description and a share URL,
 * all as Strings.
 */
package com.gardedor.platform.bean;

public class FocuspicBean extends Bean {
	private static final long serialVersionUID = -5106445661176056779L;
	public String type;
	public String url;
	public String web_url;
	public String pic;
	public String title;
	public String desc;
	public String share_url;
	/**
	 * share_url is left out of this output.
	 */
	@Override
	public String toString() {
		return "FocuspicBean [type=" + type + ", url=" + url + ", web_url="
				+ web_url + ", pic=" + pic + ", title=" + title + ", desc="
				+ desc + "]";
	}
	
}
