/*
 * Serializable font entry that pairs catalog strings with two local flags: whether the font is
 * downloaded and whether it is in use. The constructor sets every field.
 */
package com.evrovex.pps.bean;

import java.io.Serializable;

public class FontItem implements Serializable {

	public String id;
	public String unlockType;
	public String imageSign;
	public String name;
	public String download;
	public String size;

	public boolean isDownload;
	public boolean isUsed;

	public FontItem(String id, String unlockType, String imageSign, String name, String download, String size, boolean isDownload,
			boolean isUsed) {
		this.id = id;
		this.unlockType = unlockType;
		this.imageSign = imageSign;
		this.name = name;
		this.download = download;
		this.size = size;
		this.isDownload = isDownload;
		this.isUsed = isUsed;
	}

}
