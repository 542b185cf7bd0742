/* Stand-in for the OAID SDK's supplier of the device's ids. */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
	String getOAID();
}
