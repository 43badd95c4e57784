/*
 * Loading this class initialises COBClassModelSusi, then registers FhirClient as "FhirClient" with
 * COBClassModel; calling the empty init() triggers that load.
 */
package com.lanbelor.fhir.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;

public class COBClassModelFhirClient {

  static {
    COBClassModelSusi.init();

    COBClassModel.instance().addClassDef("FhirClient", FhirClient.class, "the Hapi HL7 Fhir Client is able to process Fhir messages");
  }

  public static void init() {

  }

}
