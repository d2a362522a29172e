package com.calvotra.structures;

import java.io.Serializable;

/**
 * Serializable entity with every field held as a String, including flag-like fields such as
 * hasPIN, isLocked and isInMyContacts.
 */
public class Entity implements Serializable {
	
	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8285209060909148884L;
	private String entityID;
	private String participantID;
	private String entityType;
	private String ownerID;
	private String displayName;
	private String extension;
	private String emailAddress;
	private String tenant;
	private String memberStatus;
	private String memberMode;
	private String isInMyContacts;
	private String roomStatus;
	private String roomURL;
	private String roomPIN;
	private String hasPIN;
	private String moderatorPIN;
	private String isLocked;

	
	
	/**
	 * Every field starts as an empty string, so getters on a default instance return "" rather
	 * than null until a setter assigns null.
	 */
	public Entity(){
		this.entityID="";
		this.participantID="";
		this.entityType="";
		this.ownerID="";
		this.displayName="";
		this.extension="";
		this.emailAddress="";
		this.tenant="";
		this.memberStatus="";
		this.memberMode="";
		this.isInMyContacts="";
		this.roomStatus="";
		this.roomURL="";
		this.roomPIN="";
		this.hasPIN="";
		this.moderatorPIN="";
		this.isLocked="";
	}
	/**
	 * Seventeen String parameters are stored as given, nulls included; swapping two arguments
	 * still compiles, so the order must match the field list exactly.
	 */
	public Entity(String _entityID, String _participantID, String _entityType,String _ownerID, String _displayName, String _extension,String _emailAddress,String _tenant,String _memberStatus,String _memberMode,String _isInMyContacts, String _roomStatus,String _roomURL,String _roomPIN,String _hasPIN,String _moderatorPIN,String _isLocked){
		
		this.entityID=_entityID;
		this.participantID=_participantID;
		this.entityType=_entityType;
		this.ownerID=_ownerID;
		this.displayName=_displayName;
		this.extension=_extension;
		this.emailAddress = _emailAddress;
		this.tenant = _tenant;
		this.memberStatus = _memberStatus;
		this.memberMode = _memberMode;
		this.isInMyContacts = _isInMyContacts;
		this.roomStatus = _roomStatus;
		this.roomURL = _roomURL;
		this.roomPIN = _roomPIN;
		this.hasPIN=_hasPIN;
		this.moderatorPIN = _moderatorPIN;
		this.isLocked = _isLocked;
	}
	/**
	 * 
	 * Set the display name to custom values.
	 */
	public void setDisplayName(String name){
		this.displayName=name;
	}
	/**
	 * 
	 * Set the entityID with custom values.
	 */
	public void setEntityID(String ID){
		this.entityID=ID;
	}
	/**
	 * 
	 * Set the participantID.
	 */
	public void setParticipantID(String pID){
		this.participantID=pID;
	}
	/**
	 * 
	 * Set the entityType.
	 */
	public void setEntityType(String eType){
		this.entityType=eType;
	}
	/**
	 * 
	 * Set the ownerID.
	 */
	public void setOwnerID(String oID){
		this.ownerID=oID;
	}
	/**
	 * 
	 * Set the extension.
	 */
	public void setExtension(String ext){
		this.extension=ext;
	}
	/**
	 * 
	 * Set the tenant.
	 */
	public void setTenant(String tnt){
		this.tenant=tnt;
	}
	/**
	 * 
	 * Set the member status.
	 */
	public void setMemberStatus(String ms){
		this.memberStatus=ms;
	}
	/**
	 * 
	 * Set the member mode.
	 */
	public void setMemberMode(String mm){
		this.memberMode=mm;
	}

	/**
	 * 
	 * Set the RoomURL field.
	 */
	public void setRoomURL(String rURL){
		this.roomURL=rURL;
	}
	
	/**
	 * 
	 * Set the Room PIN value.
	 */
	public void setRoomPIN(String roomPIN){
		this.roomPIN=roomPIN;
	}
	
	/**
	 * 
	 * Set the Room has_PIN value.
	 */
	public void setHasPIN(String pin){
		this.hasPIN=pin;
	}
	/**
	 * 
	 * Set the Room Moderator PIN value.
	 */
	public void setModeratorPIN(String moderatorPIN){
		this.moderatorPIN=moderatorPIN;
	}
	
	/**
	 * 
	 * Returns the value of entityID
	 */
	public String getEntityID(){
		return this.entityID;
	}
	/**
	 * 
	 * Returns the value of participantID
	 */
	public String getParticipantID(){
		return this.participantID;
	}
	/**
	 * 
	 * Returns the value of entityType
	 */
	public String getEntityType(){
		return this.entityType;
	}
	/**
	 * 
	 * Returns the value of ownerID
	 */
	public String getOwnerID(){
		return this.ownerID;
	}
	/**
	 * 
	 * Returns the value of extension
	 */
	public String getExtension(){
		return this.extension;
	}
	
	/**
	 * 
	 * Returns the value of emailAddress
	 */
	public String getEmailAddress(){
		return this.emailAddress;
	}
	/**
	 * 
	 * Returns the value of tenant
	 */
	public String getTenant(){
		return this.tenant;
	}
	/**
	 * 
	 * Returns the value of memberStatus
	 */
	public String getMemberStatus(){
		return this.memberStatus;
	}
	/**
	 * 
	 * Returns the value of memberMode
	 */
	public String getMemberMode(){
		return this.memberMode;
	}
	/**
	 * 
	 * Returns the value of roomPIN
	 */
	public String getRoomPIN(){
		return this.roomPIN;
	}
	
	/**
	 * 
	 * Returns the value of moderatorPin
	 */
	public String getModeratorPIN(){
		return this.moderatorPIN;
	}
	
	/**
	 * 
	 * Returns the value of isLocked
	 */
	public String getIsLocked(){
		return this.isLocked;
	}
	
	/**
	 * 
	 * set value of isLocked
	 */
	public void setIsLocked(String isLocked){
		this.isLocked=isLocked;
	}
	/**
	 * 
	 * Returns the display name.
	 */
	public String getDisplayName(){
		return this.displayName;
	}
	
	/**Returns the RoomURL value.
	 * 
	 */
	public String getRoomURL(){
		return this.roomURL;
	}
	
	/**Returns the has_PIN value.
	 * 
	 */
	public String hasPIN(){
		return this.hasPIN;
	}
	/**set the isInMyContacts value.
	 * 
	 */
	public void setIsInMyContacts(String bool){
		this.isInMyContacts=bool;
	}
	public String getIsInMyContacts(){
		return this.isInMyContacts;
	}
	
    /**Returns the RoomStatus info.
	 * 
	 */
	public String getRoomStatus(){
		return this.roomStatus;
	}
	public void setRoomStatus(String status) {
		this.roomStatus=status;
	}

	/**
	 * Each value prints before its name, e.g. "42-> entityID, "; roomStatus, hasPIN and isLocked
	 * are not included.
	 */
	@Override
	public String toString() {
		return entityID+"-> entityID, "+participantID+"-> participantID, "+entityType+"-> entityType, "+ownerID+"-> ownerID, "+displayName+"-> displayName, "+extension+"-> extension, "+emailAddress+"-> emailAddress, "+tenant+"-> tenant, "+memberStatus+"-> memberStatus, "+memberMode+"-> memberMode, "+isInMyContacts+"-> isInMyContacts, "+roomURL+"-> roomURL, "+roomPIN+"-> roomPIN, "+moderatorPIN+"-> moderatorPIN";
	}
	
	
	
}
