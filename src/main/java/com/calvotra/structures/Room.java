/*
 * Holds a room name and lock flag. Only the three-argument constructor sets is_locked to anything
 * other than false, and the no-argument one leaves name null.
 */
package com.calvotra.structures;

public class Room {
	
	public String name;
	public boolean is_locked;
	
	public Room(){
		is_locked = false;
	}
	public Room(String name){
		this.name = name;
	}
	public Room(String name, boolean is_locked){
		this.name = name;
		this.is_locked = is_locked;
	}
}
