/*
 * Stores one item's dotted path, its value and the raw "path: value" string in a three-slot array.
 */
package mxml;

public class MXMLitem {
	private String[] item = new String[3];

	public MXMLitem(String path, String value) {
		this.item[0] = path.trim();
		this.item[1] = value.trim();
		this.item[2] = "";
	}

	public MXMLitem(String path, String value, String original_path) {
		this.item[0] = path.replace("/", ".").trim().substring(1).replace("@", "");
		this.item[1] = value.trim();
		this.item[2] = original_path.trim();
	}

	public final String getPath() {
		return this.item[0];
	}

	public final String getValue() {
		return this.item[1];
	}

	public final void setValue(String value) {
		this.item[1] = value;
	}

	public final String getPathAndValue() {
		return this.item[0] + ": " + this.item[1];
	}

	public final String getOriginalPath() {
		return this.item[2];
	}
}
