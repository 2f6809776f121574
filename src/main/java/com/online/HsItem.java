/*
 * Pairs a grid image path with whether it is already stored locally.
 */
package com.online;

public class HsItem
{

	public String path;
	public boolean isAvailable;
	
	public HsItem(String path,boolean isAvail)
	{
		this.path=path;
		this.isAvailable=isAvail;
	}
}
