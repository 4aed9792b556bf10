/*
 * Declares no members, so implementing it adds no methods or behavior.
 */
package com.vector.ctrl.grid.style;

public interface IColorScheme {

	
}
