package com.callalin.npaccount.unityres;

public final class Manifest {
	public static final class permission {
		/**
		 * Same permission string as in the com.callalin.dos.live package.
		 */
		public static final String C2D_MESSAGE = "com.callalin.dos.live.permission.C2D_MESSAGE";
	}
}
