/*
 * Exercises the read, search, delete, operation and transaction helpers against one shared
 * plain-http FHIR server. Each test instance draws a random identifier system, so identifier
 * searches never match patients from other tests or runs. stored creates a Patient and writes the
 * server id back. count asks for the Bundle total of patients with one identifier value. The
 * helpers return base resource types, which the tests cast to Bundle, Patient or Parameters.
 */
package com.lanbelor.fhir.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.rest.client.api.IGenericClient;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.NumberClientParam;
import ca.uhn.fhir.rest.gclient.TokenClientParam;
import ca.uhn.fhir.rest.param.DateRangeParam;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.server.exceptions.ResourceGoneException;

import com.lanbelor.fhir.client.interaction.FhirDeleteInteraction;
import com.lanbelor.fhir.client.interaction.FhirOperationInteraction;
import com.lanbelor.fhir.client.interaction.FhirReadInteraction;
import com.lanbelor.fhir.client.interaction.FhirSearchInteraction;
import com.lanbelor.fhir.client.interaction.FhirTransactionInteraction;
import com.lanbelor.fhir.client.parameters.FhirParameterBuilder;
import com.lanbelor.translog.log.msg.STL;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.hl7.fhir.r4.model.Bundle;
import org.hl7.fhir.r4.model.Organization;
import org.hl7.fhir.r4.model.Parameters;
import org.hl7.fhir.r4.model.Patient;
import org.hl7.fhir.r4.model.StringType;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class InteractionsTest {

    static IGenericClient client;
    /**
     * JUnit creates a new instance for each test method, so each test gets its own system.
     */
    final String system = "urn:test:" + UUID.randomUUID();

    @BeforeAll
    static void client() throws Exception {
        client = new FhirClient(StandIn.endpoint(StandIn.http(), null), "interactions", null, true).createClient();
    }

    private Patient stored(String value, String family) {
        Patient patient = new Patient();
        patient.addIdentifier().setSystem(system).setValue(value);
        patient.addName().setFamily(family);
        // Writes the server-assigned id back onto the object, so later update, read and delete
        // calls can address it.
        patient.setId(client.create().resource(patient).execute().getId());
        return patient;
    }

    private ICriterion<?> identifier(String value) {
        return new TokenClientParam("identifier").exactly().systemAndCode(system, value);
    }

    private int count(String value) {
        // Relies on the server filling in Bundle.total; a result of zero after deletes means no
        // match is left.
        return ((Bundle) FhirSearchInteraction.searchByUrl(client, "Patient", List.of(identifier(value)), null, null, Bundle.class)).getTotal();
    }

    @Test
    void readByIdUrlAndVersion() throws Exception {
        Patient patient = stored("r1", "First");
        String id = patient.getIdElement().getIdPart();
        // The update creates version 2, while version 1 keeps "First", as the versioned reads
        // below check.
        patient.getNameFirstRep().setFamily("Second");
        client.update().resource(patient).withId(id).execute();

        assertEquals("Second", ((Patient) FhirReadInteraction.readById(client, Patient.class, id)).getNameFirstRep().getFamily());
        assertEquals("Second", ((Patient) FhirReadInteraction.readById(client, "Patient", id)).getNameFirstRep().getFamily());
        // The Long overloads get the numeric form of the same id, which requires the server to
        // assign numeric ids.
        assertEquals(id, FhirReadInteraction.readById(client, Patient.class, Long.valueOf(id)).getIdElement().getIdPart());
        assertEquals(id, FhirReadInteraction.readById(client, "Patient", Long.valueOf(id)).getIdElement().getIdPart());
        String url = StandIn.http() + "/Patient/" + id;
        assertEquals(id, FhirReadInteraction.readByUrl(client, Patient.class, url).getIdElement().getIdPart());
        assertEquals(id, FhirReadInteraction.readByUrl(client, "Patient", url).getIdElement().getIdPart());
        assertEquals("First", ((Patient) FhirReadInteraction.readByIdAndVersion(client, Patient.class, id, "1")).getNameFirstRep().getFamily());
        assertEquals("Second", ((Patient) FhirReadInteraction.readByIdAndVersion(client, "Patient", id, "2")).getNameFirstRep().getFamily());
    }

    @Test
    void searchByClassTypeAllTypesAndUrlWithPaging() throws Exception {
        Patient first = stored("s1", "Search");
        stored("s2", "Search");
        stored("s2", "Search");
        Bundle byClass = (Bundle) FhirSearchInteraction.searchForResoures(client, Patient.class, List.of(identifier("s1")), null, null, Bundle.class);
        assertEquals(first.getIdElement().getIdPart(), byClass.getEntryFirstRep().getResource().getIdElement().getIdPart());

        // Neither include has matches here. The test only checks that both parameters reach the
        // URL, with the colon encoded as %3A.
        List<Include> includes = List.of(new Include("Patient:organization"));
        List<Include> revIncludes = List.of(new Include("Provenance:target"));
        // Two patients share the value "s2", so the total is 2.
        String output = StandIn.stdout(() -> assertEquals(2, ((Bundle) FhirSearchInteraction.searchForResoures(client, "Patient",
                List.of(identifier("s2")), includes, revIncludes, Bundle.class)).getTotal()));
        assertTrue(output.contains("_include=Patient%3Aorganization") && output.contains("_revinclude=Provenance%3Atarget"), output);

        // A search across all types, filtered by _id. Other types could share that id, so only the
        // Patient entry is looked for.
        Bundle allTypes = (Bundle) FhirSearchInteraction.searchForAllResources(client,
                List.of(new TokenClientParam("_id").exactly().code(first.getIdElement().getIdPart())), null, null, Bundle.class);
        assertTrue(allTypes.getEntry().stream().anyMatch(e -> e.getResource() instanceof Patient
                && e.getResource().getIdElement().getIdPart().equals(first.getIdElement().getIdPart())));
        assertEquals(1, count("s1"));

        // _count=1 limits each page to one entry. The server's "next" link then yields the other
        // "s2" patient, which must differ from the first.
        Bundle page = (Bundle) FhirSearchInteraction.searchForResoures(client, Patient.class,
                List.of(identifier("s2"), new NumberClientParam("_count").exactly().number(1)), null, null, Bundle.class);
        assertEquals(1, page.getEntry().size());
        Bundle next = (Bundle) FhirSearchInteraction.pagination(client, page.getLink("next").getUrl(), false, Bundle.class);
        assertEquals(1, next.getEntry().size());
        assertNotEquals(page.getEntryFirstRep().getResource().getIdElement().getIdPart(),
                next.getEntryFirstRep().getResource().getIdElement().getIdPart());
    }

    @Test
    void deleteByEachForm() throws Exception {
        Patient byResource = stored("d1", "Delete");
        FhirDeleteInteraction.deleteById(client, byResource);
        FhirDeleteInteraction.deleteById(client, "Patient", stored("d2", "Delete").getIdElement().getIdPart());
        // toUnqualifiedVersionless drops the base URL and the version, leaving the type and id.
        FhirDeleteInteraction.deleteById(client, stored("d3", "Delete").getIdElement().toUnqualifiedVersionless());
        stored("d4", "Delete");
        // The token is written as system, "|", value, the same form the identifier search uses.
        FhirDeleteInteraction.deleteByUrl(client, "Patient?identifier=" + system + "|d4");
        stored("d5", "Delete");
        FhirDeleteInteraction.deleteConditional(client, Patient.class, List.of(identifier("d5")));
        stored("d6", "Delete");
        FhirDeleteInteraction.deleteConditional(client, "Patient", List.of(identifier("d6")));
        stored("d7", "Delete");
        // LinkedHashMap keeps the parameters in insertion order. The output check shows the date
        // range expanded into two birthdate parameters, one with ge and one with le.
        Map<String, Serializable> params = new LinkedHashMap<>();
        params.put("identifier", new TokenParam(system, "d7"));
        params.put("birthdate", new DateRangeParam("2000-01-01", "2000-12-31"));
        String output = StandIn.stdout(() -> FhirDeleteInteraction.deleteConditional(client, "Patient",
                new FhirParameterBuilder(new STL()).buildClientParamtersFromList(params)));
        assertTrue(output.contains("birthdate=ge2000-01-01") && output.contains("birthdate=le2000-12-31"), output);

        // Every value counts zero, so each delete form removed its patient; the message names the
        // value that failed.
        for (String value : new String[]{"d1", "d2", "d3", "d4", "d5", "d6", "d7"}) {
            assertEquals(0, count(value), value);
        }
        // Reading a deleted resource throws ResourceGoneException instead of returning nothing.
        assertThrows(ResourceGoneException.class, () -> FhirReadInteraction.readById(client, Patient.class, byResource.getIdElement().getIdPart()));
    }

    @Test
    void typeOperationAnswersBundleAndServerExpungeDeletes() {
        // A random family name means $match can find only this patient and not the one named
        // "Other".
        String family = "Match" + UUID.randomUUID();
        Patient match = stored("o1", family);
        stored("o2", "Other");
        Parameters query = new Parameters();
        query.addParameter().setName("resource").setResource(new Patient().addName(new org.hl7.fhir.r4.model.HumanName().setFamily(family)));
        // $match takes the candidate Patient in a "resource" parameter and answers with a Bundle.
        Bundle found = (Bundle) FhirOperationInteraction.getResourcesUsingParamaters(client, Patient.class, "$match", query, Bundle.class);
        assertEquals(1, found.getTotal());
        assertEquals(match.getIdElement().getIdPart(), found.getEntryFirstRep().getResource().getIdElement().getIdPart());

        Parameters urls = new Parameters();
        urls.addParameter().setName("url").setValue(new StringType("Patient?identifier=" + system + "|o1"));
        urls.addParameter().setName("url").setValue(new StringType("Patient?identifier=" + system + "|o2"));
        // A null type sends the expunge to the server level. Each "url" parameter names one
        // conditional set, and "count" reports the two patients removed.
        Parameters result = (Parameters) FhirOperationInteraction.expungeResourcesUsingParameters(client, null, urls);
        assertEquals("2", result.getParameter("count").getValue().primitiveValue());
        assertEquals(0, count("o1") + count("o2"));
    }

    @Test
    void transactionReturnsResponseBundle() {
        Patient toDelete = stored("t2", "Transaction");
        Bundle bundle = new Bundle().setType(Bundle.BundleType.TRANSACTION);
        Patient patient = new Patient();
        patient.addIdentifier().setSystem(system).setValue("t1");
        bundle.addEntry().setResource(patient).getRequest().setMethod(Bundle.HTTPVerb.POST).setUrl("Patient");
        // A random id, so the PUT creates a fresh Organization on every run.
        String orgId = "org" + UUID.randomUUID().toString().substring(0, 8);
        bundle.addEntry().setResource(new Organization().setName("Org")).getRequest().setMethod(Bundle.HTTPVerb.PUT).setUrl("Organization/" + orgId);
        // The DELETE entry carries no resource, only its request.
        bundle.addEntry().getRequest().setMethod(Bundle.HTTPVerb.DELETE).setUrl("Patient/" + toDelete.getIdElement().getIdPart());

        Bundle response = (Bundle) FhirTransactionInteraction.transactionByBundle(client, bundle);
        assertEquals(Bundle.BundleType.TRANSACTIONRESPONSE, response.getType());
        // Response entries follow the order of the request entries, so entry 0 answers the POST.
        assertEquals("201 Created", response.getEntry().get(0).getResponse().getStatus());
        assertEquals(1, count("t1"));
        assertEquals("Org", client.read().resource(Organization.class).withId(orgId).execute().getName());
        assertEquals(0, count("t2"));
    }
}
