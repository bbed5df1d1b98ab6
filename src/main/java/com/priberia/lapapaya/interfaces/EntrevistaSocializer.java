/*
 * Callback contract for liking an Entrevista or sharing it through shareFb or shareTw.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.Entrevista;

public interface EntrevistaSocializer {
    public void likeEntrevista(Entrevista entrevista);
    public void shareFb(Entrevista entrevista);
    public void shareTw(Entrevista entrevista);
}
