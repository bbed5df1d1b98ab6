package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.Entrevista;

public interface EntrevistaSocializer {
    public void likeEntrevista(Entrevista Entrevista);
    public void shareFb(Entrevista Entrevista);
    public void shareTw(Entrevista Entrevista);
}
