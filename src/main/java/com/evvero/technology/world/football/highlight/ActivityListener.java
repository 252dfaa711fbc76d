/*
 * A screen hands over, for a given context, the class names of the screens it can open.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;

/**
 * A screen that opens other screens by class name.
 */
public interface ActivityListener {
    String[] getClassNamesArray(Context context);
}
