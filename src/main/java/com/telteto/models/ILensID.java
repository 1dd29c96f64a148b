/*
 * Minimal contract for a lens model that exposes a numeric id.
 */
package com.telteto.models;

public interface ILensID {
    public int getId();
}
