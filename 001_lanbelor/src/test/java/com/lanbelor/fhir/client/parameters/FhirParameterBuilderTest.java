/*
 * Checks how FhirParameterBuilder turns HAPI search parameter objects into client criteria,
 * include lists and sort criteria. Each test renders a criterion as "name=value" through text(),
 * which casts it to ICriterionInternal and encodes its value against one shared R4 context. The
 * builder gets a recording logger, and the include test reads the lines that logger captured to
 * confirm an error was reported.
 */
package com.lanbelor.fhir.client.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.uhn.fhir.context.FhirContext;
import ca.uhn.fhir.model.api.Include;
import ca.uhn.fhir.rest.api.SortOrderEnum;
import ca.uhn.fhir.rest.api.SortSpec;
import ca.uhn.fhir.rest.gclient.ICriterion;
import ca.uhn.fhir.rest.gclient.ICriterionInternal;
import ca.uhn.fhir.rest.param.CompositeParam;
import ca.uhn.fhir.rest.param.DateParam;
import ca.uhn.fhir.rest.param.DateRangeParam;
import ca.uhn.fhir.rest.param.ParamPrefixEnum;
import ca.uhn.fhir.rest.param.QuantityParam;
import ca.uhn.fhir.rest.param.ReferenceParam;
import ca.uhn.fhir.rest.param.StringParam;
import ca.uhn.fhir.rest.param.TokenParam;
import ca.uhn.fhir.rest.param.UriParam;

import com.lanbelor.fhir.client.StandIn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class FhirParameterBuilderTest {

    /**
     * Built once for the whole class and used only by text() to encode criterion values.
     */
    static final FhirContext CONTEXT = FhirContext.forR4Cached();
    /**
     * JUnit makes a new test instance for each test method by default, so the recorded lines never
     * carry over from another test.
     */
    final StandIn.RecordingSTL stl = new StandIn.RecordingSTL();
    final FhirParameterBuilder builder = new FhirParameterBuilder(stl);

    /**
     * Callers pass only criteria they expect to be non-null, because a null criterion fails in the
     * cast before any assertion can report it.
     */
    static String text(ICriterion<?> criterion) {
        ICriterionInternal internal = (ICriterionInternal) criterion;
        return internal.getParameterName() + "=" + internal.getParameterValue(CONTEXT);
    }

    @Test
    void mapOfParameterValuesBecomesCriteria() {
        // A LinkedHashMap keeps insertion order, which the expected list at the end depends on,
        // since the builder's output is compared in that same order.
        Map<String, Serializable> params = new LinkedHashMap<>();
        params.put("name", new StringParam("Doe"));
        params.put("identifier", new TokenParam("urn:oid:1.2", "42"));
        params.put("gender", new TokenParam(null, "female"));
        params.put("birthdate", new DateParam(ParamPrefixEnum.GREATERTHAN_OR_EQUALS, "2020-01-02"));
        params.put("url", new UriParam("http://x.example"));
        params.put("_count", 5);
        params.put("organization", new ReferenceParam("Organization/7"));
        params.put("code-value", new CompositeParam<>(new TokenParam("sys", "c"), new StringParam("v")));
        // Four entries produce no criterion at all: this null value, the page number, the date
        // range and the token-quantity composite. The map path skips them instead of failing.
        params.put("missing", null);
        params.put("page", 2);
        params.put("date", new DateRangeParam(new DateParam(ParamPrefixEnum.GREATERTHAN_OR_EQUALS, "2020-01-02T03:04"), null));
        params.put("code-value-quantity", new CompositeParam<>(new TokenParam("sys", "c"), new QuantityParam("5")));

        List<String> criteria = new ArrayList<>();
        builder.buildClientParamtersFromList(params).forEach(c -> criteria.add(text(c)));
        // Worked values: a token with a system encodes as "urn:oid:1.2|42" and one without a
        // system as just "female". The ge prefix is put in front of the date, and the composite
        // joins its two parts with "$".
        assertEquals(List.of("name=Doe", "identifier=urn:oid:1.2|42", "gender=female", "birthdate=ge2020-01-02",
                "url=http://x.example", "_count=5", "organization=Organization/7", "code-value=sys|c$v"), criteria);
    }

    @Test
    void datesMapEachPrecisionAndPrefix() {
        // Each row pairs an input with a marker. "." expects the milliseconds to be kept, "T"
        // expects seconds with no fraction, and "-" expects a day-only value with no time.
        String[][] precisions = {{"2020-01-02T03:04:05.678Z", "."}, {"2020-01-02T03:04:05Z", "T"}, {"2020-01-02", "-"}};
        for (String[] precision : precisions) {
            for (ParamPrefixEnum prefix : new ParamPrefixEnum[]{null, ParamPrefixEnum.EQUAL, ParamPrefixEnum.LESSTHAN,
                    ParamPrefixEnum.LESSTHAN_OR_EQUALS, ParamPrefixEnum.GREATERTHAN, ParamPrefixEnum.GREATERTHAN_OR_EQUALS}) {
                String value = text(builder.buildClientParameter("date", new DateParam(prefix, precision[0])));
                // A missing or EQUAL prefix sends no prefix text. Every other prefix sends its
                // short code, for example "lt" or "ge".
                String code = prefix == null || prefix == ParamPrefixEnum.EQUAL ? "" : prefix.getValue();
                assertTrue(value.startsWith("date=" + code + "2020-01-02"), value);
                assertEquals(!precision[1].equals("-"), value.contains("T"), value);
                assertEquals(precision[1].equals("."), value.contains(".678"), value);
            }
            // NOT_EQUAL is not mapped at any precision, so the builder returns null.
            assertNull(builder.buildClientParameter("date", new DateParam(ParamPrefixEnum.NOT_EQUAL, precision[0])));
        }
        // A value given only to the month gives null even with EQUAL.
        assertNull(builder.buildClientParameter("date", new DateParam(ParamPrefixEnum.EQUAL, "2020-01")));
    }

    @Test
    void dateRangeGivesOneCriterionPerMappedBound() {
        // Each pair is a lower and an upper prefix. The EQUAL row instead builds a range from a
        // single date.
        ParamPrefixEnum[][] pairs = {{ParamPrefixEnum.GREATERTHAN_OR_EQUALS, ParamPrefixEnum.LESSTHAN},
                {ParamPrefixEnum.GREATERTHAN, ParamPrefixEnum.LESSTHAN_OR_EQUALS}, {ParamPrefixEnum.EQUAL, ParamPrefixEnum.EQUAL}};
        for (String day : new String[]{"2020-01-02T03:04:05.678Z", "2020-01-02T03:04:05Z", "2020-01-02"}) {
            for (ParamPrefixEnum[] pair : pairs) {
                // The upper bound is the same instant one year later, so both bounds start with
                // "202" in the check below.
                List<ICriterion<?>> bounds = builder.buildClientParameterList("date", pair[0] == ParamPrefixEnum.EQUAL
                        ? new DateRangeParam(new DateParam(pair[0], day)) : new DateRangeParam(new DateParam(pair[0], day), new DateParam(pair[1], day.replace("2020", "2021"))));
                // The test expects two criteria even for the single EQUAL date, and both carry no
                // prefix.
                assertEquals(2, bounds.size());
                for (int i = 0; i < 2; i++) {
                    String code = pair[i] == ParamPrefixEnum.EQUAL ? "" : pair[i].getValue();
                    assertTrue(text(bounds.get(i)).startsWith("date=" + code + "202"), text(bounds.get(i)));
                    // Inputs longer than the ten-character day form have a time part, and only
                    // those should produce a "T" in the output.
                    assertEquals(day.length() > 10, text(bounds.get(i)).contains("T"), text(bounds.get(i)));
                }
            }
        }
        // A range with no upper bound yields exactly one criterion, the lower one.
        List<ICriterion<?>> lowerOnly = builder.buildClientParameterList("date",
                new DateRangeParam(new DateParam(ParamPrefixEnum.GREATERTHAN, "2020-01-02"), null));
        assertEquals(List.of("date=gt2020-01-02"), List.of(text(lowerOnly.get(0))));
        // A value that is not a date range gives null, not an empty list.
        assertNull(builder.buildClientParameterList("date", new StringParam("x")));
    }

    @Test
    void sortSendsTheParameterNameDescendingWithMinus() {
        // A descending sort puts "-" in front of the field name. An ascending sort, or one with no
        // order at all, sends the bare name.
        assertEquals("_sort=-birthdate", text(builder.buildClientParameter("_sort", new SortSpec("birthdate", SortOrderEnum.DESC))));
        assertEquals("_sort=family", text(builder.buildClientParameter("_sort", new SortSpec("family", SortOrderEnum.ASC))));
        assertEquals("_sort=name", text(builder.buildClientParameter("_sort", new SortSpec("name"))));
    }

    @Test
    void unmappedValuesGiveNull() {
        // A reference under "patient" is not mapped, although one under "organization" is, so the
        // mapping depends on the parameter name and not only on the value type.
        assertNull(builder.buildClientParameter("patient", new ReferenceParam("Patient/1")));
        // An integer under "page" gives null, while under "_count" it became a criterion in the
        // map test.
        assertNull(builder.buildClientParameter("page", 5));
        assertNull(builder.buildClientParameter("x", new DateRangeParam()));
        assertNull(builder.buildClientParameter("x", null));
    }

    @Test
    void includesAndRevincludesArePickedFromTheirKeys() {
        Map<String, Serializable> params = new LinkedHashMap<>();
        // The values are wrapped in HashSet because the map's value type is Serializable, and
        // Set.of does not declare that type.
        params.put("_include", new HashSet<>(Set.of(new Include("Patient:organization"))));
        params.put("_revinclude", new HashSet<>(Set.of(new Include("Provenance:target"))));
        // The "other" key is ignored. Only "_include" and "_revinclude" are read.
        params.put("other", new HashSet<>(Set.of(new Include("Patient:link"))));
        assertEquals(List.of(new Include("Patient:organization")), builder.buildClientIncludes(params));
        assertEquals(List.of(new Include("Provenance:target")), builder.buildClientRevincludes(params));
        // A null map gives empty lists rather than null.
        assertTrue(builder.buildClientIncludes(null).isEmpty());
        assertTrue(builder.buildClientRevincludes(null).isEmpty());

        // A set whose elements are not Include objects yields an empty list and a logged error
        // line, not an exception.
        params.put("_include", new HashSet<>(Set.of("not an include")));
        assertTrue(builder.buildClientIncludes(params).isEmpty());
        assertTrue(stl.lines.stream().anyMatch(l -> l.startsWith("ERROR Value expected is of type [Set<Include>]")), stl.lines.toString());
    }
}
