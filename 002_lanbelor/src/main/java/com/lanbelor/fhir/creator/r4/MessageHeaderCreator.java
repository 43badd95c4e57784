/*
 * Collects the parts of an IHE PMIR MessageHeader and builds a new header from them on each
 * createMessageHeader call. One constructor builds source, sender and destination from plain
 * identifier strings; the other takes ready components and references. Fields stay unchanged after
 * construction, so every header built shares the same component objects.
 */
package com.lanbelor.fhir.creator.r4;

import com.lanbelor.fhir.util.CreatorUtil;

import java.util.UUID;

import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.MessageHeader;
import org.hl7.fhir.r4.model.Reference;
import org.hl7.fhir.r4.model.UriType;

public class MessageHeaderCreator {

	private String eventType = null;
	private MessageHeader.MessageSourceComponent source;
	private MessageHeader.MessageDestinationComponent destination;

	private Reference sender;
	private Reference enterer;
	private Reference author;

	public MessageHeaderCreator(String eventType, String senderDeviceName, 
			String sourceDeviceIdentifier, String sourceOrgIdentifier, 
            String destinationDeviceName, String destinationDeviceIdentifier, String destinationOrgIdentifier) {
		this.eventType =  eventType;
		// The source exists only when the source device identifier is given; that identifier
		// becomes the endpoint and senderDeviceName the name.
		if(sourceDeviceIdentifier != null ) {
			source = new MessageHeader.MessageSourceComponent();
			source.setEndpoint(sourceDeviceIdentifier);
			source.setName(senderDeviceName);
		}
		if(sourceOrgIdentifier != null) {
			sender = new Reference() ;
			// Identifiers built in this constructor all use the URI system "urn:ietf:rfc:3986".
			sender.setIdentifier(new Identifier().setValue(sourceOrgIdentifier).setSystem("urn:ietf:rfc:3986"));
		}
		// Without a destination organization identifier no destination is built, and the
		// destination device name and identifier are ignored. With it, the organization identifier
		// serves as both the endpoint and the receiver.
		if(destinationOrgIdentifier != null) {
			destination = new MessageHeader.MessageDestinationComponent();
			destination.setEndpoint(destinationOrgIdentifier);
			destination.setName(destinationDeviceName);
			final Reference organization = new Reference();
			organization.setIdentifier(new Identifier().setValue(destinationOrgIdentifier).setSystem("urn:ietf:rfc:3986"));
			destination.setReceiver(organization);
			if(destinationDeviceIdentifier != null) {
				destination.setTarget( new Reference().setIdentifier(new Identifier().setValue(destinationDeviceIdentifier).setSystem("urn:ietf:rfc:3986")));
			}
		}
	}

    public MessageHeaderCreator(String eventType, MessageHeader.MessageDestinationComponent destination, MessageHeader.MessageSourceComponent source,
                                Reference sender, Reference enterer, Reference author) {
        this.eventType = eventType;
        this.destination = destination;
        this.source = source;
        this.sender = sender;
        this.enterer = enterer;
        this.author = author;
    }

    public MessageHeader createMessageHeader()  {
		MessageHeader header = new MessageHeader();
		CreatorUtil.addProfile(header, "http://ihe.net/fhir/StructureDefinition/IHE.PMIR.MessageHeader");
		// Each header gets a fresh random id, so two calls give headers with different ids.
		header.setId(UUID.randomUUID().toString());
		// Source is set even when null, while the other parts are set only when present.
		header.setSource(source);
		
		if(destination != null) {
			header.addDestination(destination);
		}
		
		if(eventType !=null) {
			UriType eventCode = new UriType(eventType);
			header.setEvent(eventCode);
		}
		if(sender !=null) {
			header.setSender(sender);
		}

        if(enterer !=null) {
            header.setEnterer(enterer);
        }

        if(author !=null) {
            header.setAuthor(author);
        }

		return header;
	}

}
