/*
 * Callback contract for attaching a text comment to a given Entrevista.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.Entrevista;

public interface EntrevistaCommentator {
    public void addComment(Entrevista entrevista, String comment);
}
