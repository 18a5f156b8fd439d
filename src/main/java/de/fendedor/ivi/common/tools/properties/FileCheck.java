/*
 * Names the checks or actions that can be requested for a file path.
 */
package de.fendedor.ivi.common.tools.properties;

public enum FileCheck {
	NoCheck,
	MustExist,
	MustBeFile,
	MustBeDir,
	CreateDir;
}
