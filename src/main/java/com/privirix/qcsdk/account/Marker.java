/*
 * Declares no methods or constants, so implementing it adds no behaviour.
 */
package com.privirix.qcsdk.account;

public interface Marker
{
}
