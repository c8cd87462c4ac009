/* The shown name of an opening line: the string opening_<id>, with the variation's ':' as '_'. */
package de.brirovex.moveapiece.ui;

import android.content.Context;

import de.brirovex.moveapiece.training.OpeningLine;

public abstract class OpeningNames {

  public static String displayName(Context context, OpeningLine line) {
    String name = "opening_" + line.id().replace(':', '_');
    int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
    return id == 0 ? line.id() : context.getString(id);
  }
}
