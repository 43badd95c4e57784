/*
 * Wraps an R4 Device, setting its manufacturer and adding model names; each non-null setModel call
 * appends another MODELNAME device name.
 */
package com.lanbelor.fhir.creator.r4;

import org.hl7.fhir.r4.model.Device;

public class DeviceCreator extends ResourceCreator<Device> {
	public DeviceCreator() {
		resource = new Device();
	}

	public void setManufacturer(String value) {
		resource.setManufacturer(value);
	}

	public void setModel(String value) {
		if (value != null) {
			resource.addDeviceName().setType(Device.DeviceNameType.MODELNAME).setName(value);
		}
	}
}
