/*
 * Callback contract for one web service call's lifecycle: its start, its success with the response
 * text, or its failure with an exception.
 */
package com.priberia.lapapaya.interfaces;

public interface WSResponseProcess {

    public void processStart();

    public void processSuccess(String responseText);

    public void processFailed(Exception e);

}
