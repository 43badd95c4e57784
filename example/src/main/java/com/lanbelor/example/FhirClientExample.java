/*
 * Plays the host's part for FhirClient: registers it, creates it by name, hands it its attributes
 * and an "endpoint", then uses it as a caller would to store, find, read and delete a patient.
 * Usage: FhirClientExample baseUrl identifierSystem identifierValue family given [truststore password]
 */
package com.lanbelor.example;

import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.param.TokenParam;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfig;
import com.lanbelor.fhir.client.COBClassModelFhirClient;
import com.lanbelor.fhir.client.FhirClient;
import com.lanbelor.fhir.client.interaction.FhirDeleteInteraction;
import com.lanbelor.fhir.client.interaction.FhirReadInteraction;
import com.lanbelor.fhir.client.interaction.FhirSearchInteraction;
import com.lanbelor.fhir.client.interaction.FhirTransactionInteraction;
import com.lanbelor.fhir.client.parameters.FhirParameterBuilder;
import com.lanbelor.fhir.creator.r4.BundleCreator;
import com.lanbelor.fhir.creator.r4.PatientCreator;
import com.lanbelor.fhir.extractor.r4.PatientExtractor;
import com.lanbelor.translog.log.msg.STL;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.HumanName;
import org.hl7.fhir.r4.model.Identifier;
import org.hl7.fhir.r4.model.Patient;

public class FhirClientExample {

    /**
     * The arguments are base URL, identifier system, identifier value, family name and given name.
     * TLS is used only when more than six arguments supply both a truststore path and its
     * password; with exactly six, the endpoint gets no SSL settings.
     */
    public static void main(String[] args) throws Exception {
        String system = args[1];
        String value = args[2];

        // the host's part
        COBClassModelFhirClient.init();
        // The client class is looked up by its registered name, so init must run first; otherwise
        // classDef returns null and this line fails.
        FhirClient fhirClient = (FhirClient) COBClassModel.instance().classDef("FhirClient").getDeclaredConstructor().newInstance();
        SSLConfig ssl = args.length > 6
                ? new SSLConfig("TLSv1.2", null, new SSLConfig.TrustStore(SSLConfig.read(Path.of(args[5])), args[6])) : null;
        // The attributes and the endpoint are passed through configure before createClient builds
        // the client below.
        fhirClient.configure(Map.of("name", "example", "encoding", "JSON"),
                Map.of("endpoint", new WSE(args[0], 10000, 30000, ssl, null)));

        // a caller's part
        IGenericClient client = fhirClient.createClient();
        PatientCreator creator = new PatientCreator();
        creator.addPatientIdentifier(system, value, Identifier.IdentifierUse.OFFICIAL);
        creator.addPatientName(args[3], args[4], HumanName.NameUse.OFFICIAL);
        // The patient is posted inside a transaction bundle, and the first response entry reports
        // the location the server assigned.
        Bundle response = (Bundle) FhirTransactionInteraction.transactionByBundle(client,
                BundleCreator.transactionBundleByResourceCreator(List.of(creator.getResource()), "POST"));
        System.out.println("stored: " + response.getEntryFirstRep().getResponse().getLocation());

        // The builder turns one parameter map into the separate search parameters, includes and
        // revincludes that the search call takes.
        FhirParameterBuilder builder = new FhirParameterBuilder(new STL());
        Map<String, Serializable> params = Map.of("identifier", new TokenParam(system, value));
        Bundle found = (Bundle) FhirSearchInteraction.searchForResoures(client, Patient.class,
                builder.buildClientParamtersFromList(params), builder.buildClientIncludes(params),
                builder.buildClientRevincludes(params), Bundle.class);
        // The logical id is taken from the first match, so this line expects the search to find at
        // least one patient.
        String id = found.getEntryFirstRep().getResource().getIdElement().getIdPart();
        System.out.println("found: " + found.getTotal() + " patient(s), Patient/" + id);

        // The identifier lookup receives the system without its urn:oid: prefix, which is how the
        // extractor matches identifiers.
        PatientExtractor extractor = new PatientExtractor((Patient) FhirReadInteraction.readById(client, Patient.class, id));
        System.out.println("read: " + extractor.extractPatientFamilyName() + ", " + extractor.extractPatientGivenName()
                + ", identifier " + extractor.extractPatientIdentifier(system.replace("urn:oid:", "")));

        // The patient is deleted by type and id, so each run removes the record it stored.
        FhirDeleteInteraction.deleteById(client, "Patient", id);
        System.out.println("deleted: Patient/" + id);
    }
}
