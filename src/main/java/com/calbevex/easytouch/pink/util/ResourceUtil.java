package com.calbevex.easytouch.pink.util;

import android.content.Context;

/**
 * Looks up a resource of this app by type and name at run time, for example
 * getIdentifier(context, "style", "MyDialog"). Returns 0 when there is none.
 */
public final class ResourceUtil {

	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
