/*
 * Turns a namespace-aware DOM of a SOAP search reply into Entity objects, and separately reads
 * single text values out of such a DOM. getSoapValueOfSearch starts a recursive depth-first walk
 * in printNote. The walk carries the Entity currently being filled: field elements with an ns1: or
 * ns2: prefix write their text into it, and an appshare element appends it to the shared result
 * list. getSoapValue instead returns the first text child of the first element with a given local
 * name, in any namespace.
 */
package com.calvotra.data;

import com.calvotra.structures.Entity;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CalvotraParser {
	
	
	/**This function parsed an XML for search result and return the contacts as Entity objects
	 * @param doc the XML document of search result
	 * @return An arraylist of the users all as Entity
	 */
	public static ArrayList<Entity> getSoapValueOfSearch(Document doc) {
		// The walk starts at the document's own children with no current entity, so field elements
		// are only expected inside an Entity element.
		ArrayList <Entity> resyltArray=new ArrayList<Entity>();
		
		
		NodeList nl = doc.getChildNodes();
		resyltArray = printNote(nl,resyltArray,null);
		return resyltArray;
	}


	/**
	 * Depth-first walk over nodeList that returns the same list it was given, with entities
	 * appended. Non-element nodes such as text and comments are skipped. Unrecognised elements are
	 * descended into with the same current entity, which is how the walk gets through the SOAP
	 * Envelope and Body down to the Entity elements.
	 */
	private static ArrayList<Entity> printNote(NodeList nodeList,ArrayList <Entity> resyltArray,Entity entity) {

		for (int count = 0; count < nodeList.getLength(); count++) {

			Node tempNode = nodeList.item(count);

			// make sure it's element node.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
				// get node name and value

				if (tempNode.getNodeName().equals("ns1:Entity") || tempNode.getNodeName().equals("ns2:Entity"))
				{
					// The new Entity replaces the current one for its own children and for later
					// siblings in this loop. It reaches the result only when an appshare element
					// is met while it is current. For example, an Entity holding displayName,
					// extension and appshare is filled and then added once, while an Entity with
					// no appshare child is never added.
					entity = new Entity();
					
					
					// Recursing with the new entity makes its child field elements write into it.
					// The list is passed down and handed back, so entities are appended in
					// document order.
					resyltArray = printNote(tempNode.getChildNodes(),resyltArray,entity);
				}
				else if (tempNode.getNodeName().matches("ns1:displayName") || tempNode.getNodeName().matches("ns2:displayName"))
					entity.setDisplayName(tempNode.getTextContent());
					
				else if (tempNode.getNodeName().matches("ns1:entityID") || tempNode.getNodeName().matches("ns2:entityID"))
					entity.setEntityID(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:EntityType") || tempNode.getNodeName().matches("ns2:EntityType"))
					entity.setEntityType(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:participantID") || tempNode.getNodeName().matches("ns2:participantID"))
					entity.setParticipantID(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:extension") || tempNode.getNodeName().matches("ns2:extension"))
					entity.setExtension(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:tenant") || tempNode.getNodeName().matches("ns2:tenant"))
					entity.setTenant(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:MemberStatus") || tempNode.getNodeName().matches("ns2:MemberStatus"))
					entity.setMemberStatus(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:isInMyContacts") || tempNode.getNodeName().matches("ns2:isInMyContacts"))
					entity.setIsInMyContacts(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:RoomStatus") || tempNode.getNodeName().matches("ns2:RoomStatus"))
					entity.setRoomStatus(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:roomURL") || tempNode.getNodeName().matches("ns2:roomURL"))
					entity.setRoomURL(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:isLocked") || tempNode.getNodeName().matches("ns2:isLocked"))
            			entity.setIsLocked(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:hasPIN") || tempNode.getNodeName().matches("ns2:hasPIN")) 
    					   entity.setHasPIN(tempNode.getTextContent());
				else if (tempNode.getNodeName().matches("ns1:roomPIN") || tempNode.getNodeName().matches("ns2:roomPIN"))
    					   entity.setRoomPIN(tempNode.getTextContent());	   
    					   
        		else if (tempNode.getNodeName().matches("ns1:appshare") || tempNode.getNodeName().matches("ns2:appshare")) 
					resyltArray.add(entity);
				
				else
				{
					// get child nodes
					if (tempNode.hasChildNodes()) {

						// loop again if has child nodes
						resyltArray = printNote(tempNode.getChildNodes(),resyltArray,entity);

					}

				}

			}

		}
		// Returns the list object it received, never a copy.
		return resyltArray;

	}
	
	/**
	 * This function parses the XML document and extract the value of a given attribute.
	 * @param doc the xml document in which we want to find the value
	 * @param nodeName the name of the wanted node
	 * @return the value of the requested attribute
	 */
  	public static String getSoapValue(Document doc,String nodeName) {
  		NodeList nodes=null;
	    String value=null;

	    // The "*" wildcard matches any namespace, so nodeName is a local name without prefix, such
	    // as roomURL. Matching on local names needs a document parsed namespace-aware, as Search
	    // does.
	    nodes = doc.getElementsByTagNameNS("*",nodeName);
	    if (nodes.getLength() > 0) {
	      	// Only the first matching element is read, even when the reply holds several.
	      	Element roomNode =
        	(Element) nodes.item(0);
	      NodeList roomInfoNodes = 
	        roomNode.getChildNodes();
	      Node roomInfoNode =
	        roomInfoNodes.item(0);
	      // Only the first child node's value is returned. For an element holding just text, this
	      // is its text. An empty element has no child and gives null, and an element whose first
	      // child is another element gives that element's node value, which is null.
	      value = roomInfoNode == null ? null : roomInfoNode.getNodeValue();
	    }
	    return value;
  }
}
