/*
 * Declares the Utils class, which has no fields or methods.
 */
package com.NormeTor.Teleported.util;

public class Utils {

}
