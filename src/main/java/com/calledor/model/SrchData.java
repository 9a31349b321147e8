/*
 * One search history row: its srh_history id and the stored name, kept in text.
 */
package com.calledor.model;

public class SrchData {

	public int id;
	public String text;

	public SrchData(int id, String text) {
		this.id = id;
		this.text = text;
	}
}
