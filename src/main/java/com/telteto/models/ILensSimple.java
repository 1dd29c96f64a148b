/*
 * Adds an image path and a display name to the id contract.
 */
package com.telteto.models;

public interface ILensSimple extends ILensID {
    public String getImagePath();
    public String getName();
}
