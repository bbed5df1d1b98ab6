/*
 * Callback contract for applying a chiste search text, an author filter and a sort order.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.enums.Orden;

public interface ChisteFilterer {
    public void filterChistes(String searchText, String autor, Orden orden);
}
