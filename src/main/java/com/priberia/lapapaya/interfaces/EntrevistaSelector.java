/*
 * Callback contract that receives the Entrevista the user has chosen.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.Entrevista;

public interface EntrevistaSelector {
    public void selectEntrevista(Entrevista entrevista);
}
