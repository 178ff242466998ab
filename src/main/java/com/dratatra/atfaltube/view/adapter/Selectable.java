/*
 * Lets a caller query and switch an adapter's selection mode.
 */
package com.dratatra.atfaltube.view.adapter;

public interface Selectable {
    boolean isSelectable();
    void setSelectable(boolean selectable);
}
