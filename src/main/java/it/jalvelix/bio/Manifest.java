/*
 * Holds the C2D_MESSAGE permission name as a string constant for other code.
 */
package it.jalvelix.bio;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE = "it.jalvelix.bio.permission.C2D_MESSAGE";
  }
}
