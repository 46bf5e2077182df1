/*
 * Keeps one process-wide PersonalInfo in a static field, which stays null until something assigns
 * it.
 */
package com.NormeTor.Teleported.common;

import com.NormeTor.Teleported.entity.PersonalInfo;

public class Cache {
	public static PersonalInfo personalInfo = null;
	
}
