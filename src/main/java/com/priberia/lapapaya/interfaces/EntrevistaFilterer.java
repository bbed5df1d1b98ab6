/*
 * Callback contract for applying a search text and a sort order to entrevistas.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.enums.Orden;

public interface EntrevistaFilterer {
    public void filterEntrevistas(String searchText, Orden orden);
}
