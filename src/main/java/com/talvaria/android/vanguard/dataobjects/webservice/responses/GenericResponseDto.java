/*
 * A serializable type with no fields or methods of its own.
 */
package com.talvaria.android.vanguard.dataobjects.webservice.responses;

import java.io.Serializable;

public class GenericResponseDto implements Serializable {
}
