/*
 * Callback contract that receives the TemaMeme the user has chosen.
 */
package com.priberia.lapapaya.interfaces;

import com.priberia.lapapaya.dto.TemaMeme;

public interface TemaMemeSelector {
    public void selectTemaMeme(TemaMeme tema);
}
