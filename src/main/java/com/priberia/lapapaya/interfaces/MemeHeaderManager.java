/*
 * Callback contract for adding a meme, with or without a preset TemaMeme, and for showing a full
 * TemaMeme list.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.TemaMeme;

import java.util.ArrayList;

public interface MemeHeaderManager {
    void addMeme();
    void addMemeWithTema(TemaMeme tema);
    void verTodoTemas(ArrayList<TemaMeme> temasList);
}
