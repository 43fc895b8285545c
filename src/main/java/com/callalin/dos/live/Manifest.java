/*
 * Exposes the app's cloud-to-device message permission name as a constant.
 */
package com.callalin.dos.live;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.callalin.dos.live.permission.C2D_MESSAGE";
	}
}
