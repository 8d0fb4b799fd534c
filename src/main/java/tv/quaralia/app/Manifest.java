/*
 * Exposes the app-specific C2D_MESSAGE permission name as one string constant.
 */
package tv.quaralia.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "tv.quaralia.app.permission.C2D_MESSAGE";
  }
}
